package lanritra.unity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Carries a seller's listing data and lets Android pass it between components as a Parcel. That
 * data covers rating figures, contact and location strings, delivery fees and a list of FullSet
 * entries. writeToParcel and the private Parcel constructor must handle the fields in the same
 * sequence. Android uses CREATOR to rebuild Seller objects and arrays from that sequence.
 */
public class Seller implements Parcelable {

    public String commentnums;
    public String commentscore;
    public float average;
    public int count;
    public String id;
    public String userid;
    public String productid;
    public String sellername;
    public String sellermap;
    public String selleraddress;
    public String sellerphone;
    public String area;
    public String img;
    public String trade_time;
    public String longitude;
    public String latitude;
    public String lowest_deliver_fee;
    public String deliver_fee;
    public String newbie_cut;
    public List<FullSet> full_set;
    public String sell_out;
    public String gdistance;
    /**
     * Objects built with the three-argument constructor keep this default. Objects rebuilt from a
     * Parcel take whatever value was written for this field instead.
     */
    public String cut_flag = "full_cut";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence does not follow declaration order, because full_set is written after
        // gdistance. Only the match with the read sequence in the Parcel constructor matters. A
        // mismatch among the string fields shifts values without any error.
        dest.writeString(this.commentnums);
        dest.writeString(this.commentscore);
        // average and count are primitives, so they are written with writeFloat and writeInt and
        // read back with the matching readFloat and readInt calls.
        dest.writeFloat(this.average);
        dest.writeInt(this.count);
        dest.writeString(this.id);
        dest.writeString(this.userid);
        dest.writeString(this.productid);
        dest.writeString(this.sellername);
        dest.writeString(this.sellermap);
        dest.writeString(this.selleraddress);
        dest.writeString(this.sellerphone);
        dest.writeString(this.area);
        dest.writeString(this.img);
        dest.writeString(this.trade_time);
        dest.writeString(this.longitude);
        dest.writeString(this.latitude);
        dest.writeString(this.lowest_deliver_fee);
        dest.writeString(this.deliver_fee);
        dest.writeString(this.newbie_cut);
        dest.writeString(this.sell_out);
        dest.writeString(this.gdistance);
        // writeList stores the list size and then each element. It stores a null list as null, and
        // readArrayList then returns null.
        dest.writeList(this.full_set);
        dest.writeString(this.cut_flag);
    }

    /**
     * Private, so only CREATOR can build a Seller from a Parcel.
     */
    private Seller(Parcel in) {
        this.commentnums = in.readString();
        this.commentscore = in.readString();
        this.average = in.readFloat();
        this.count = in.readInt();
        this.id = in.readString();
        this.userid = in.readString();
        this.productid = in.readString();
        this.sellername = in.readString();
        this.sellermap = in.readString();
        this.selleraddress = in.readString();
        this.sellerphone = in.readString();
        this.area = in.readString();
        this.img = in.readString();
        this.trade_time = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.lowest_deliver_fee = in.readString();
        this.deliver_fee = in.readString();
        this.newbie_cut = in.readString();
        this.sell_out = in.readString();
        this.gdistance = in.readString();
        // FullSet's class loader lets Parcel resolve each element's class when it unparcels the
        // list.
        this.full_set = in.readArrayList(FullSet.class.getClassLoader());
        this.cut_flag = in.readString();
    }

    /**
     * This is the only public constructor, and the class has no no-argument constructor. It sets
     * id, sellername and lowest_deliver_fee. The other string fields and full_set stay null,
     * average and count stay zero, and cut_flag keeps "full_cut".
     */
    public Seller(String id, String sellername, String lowest_deliver_fee) {
        this.id = id;
        this.sellername = sellername;
        this.lowest_deliver_fee = lowest_deliver_fee;
    }

    /**
     * newArray returns an array of the requested size whose slots are all null.
     */
    public static final Creator<Seller> CREATOR = new Creator<Seller>() {
        @Override
        public Seller createFromParcel(Parcel source) {
            return new Seller(source);
        }

        @Override
        public Seller[] newArray(int size) {
            return new Seller[size];
        }
    };
}
