/*
 * Order record passed between screens through a Parcel. writeToParcel writes the twelve string
 * fields in one fixed order, and the private Parcel constructor, reached only through CREATOR,
 * reads them back in that order. The public no-argument constructor leaves every field null for a
 * reflective parser to fill, and writeString and readString carry null fields through unchanged.
 */
package lanritra.unity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One order. productname is the seller's name, img its picture; totalprice is the order total
 * and paymoney what is still to pay, both as number texts. buytime is epoch seconds. comment is
 * "1" while the order can be commented on. name, phone and address are the order's consignee.
 * Parcelable only: it is passed between screens as a Parcelable extra.
 */
public class Order implements Parcelable {

    public String orderid;
    public String productid;
    public String productname;
    public String img;
    public String totalprice;
    public String paymoney;
    public String buytime;
    public String processName;
    public String comment;
    public String name;
    public String phone;
    public String address;

    public Order() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The Parcel constructor reads the fields back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field needs a write here and a read at the same position in the constructor;
        // swapping only two writes, say paymoney and buytime, would land the buy time in paymoney.
        dest.writeString(this.orderid);
        dest.writeString(this.productid);
        dest.writeString(this.productname);
        dest.writeString(this.img);
        dest.writeString(this.totalprice);
        dest.writeString(this.paymoney);
        dest.writeString(this.buytime);
        dest.writeString(this.processName);
        dest.writeString(this.comment);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.address);
    }

    private Order(Parcel in) {
        this.orderid = in.readString();
        this.productid = in.readString();
        this.productname = in.readString();
        this.img = in.readString();
        this.totalprice = in.readString();
        this.paymoney = in.readString();
        this.buytime = in.readString();
        this.processName = in.readString();
        this.comment = in.readString();
        this.name = in.readString();
        this.phone = in.readString();
        this.address = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR when reading an Order from a
     * Parcel, so the name must stay.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            // Returns an array of nulls of the asked size, for parcelled Order arrays.
            return new Order[size];
        }
    };
}
