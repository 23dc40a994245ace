/*
 * Holds one consignee record as public string fields and lets Android pass it between components
 * as a Parcel. writeToParcel and the private Parcel constructor handle the fields in the same
 * fixed sequence, and CREATOR rebuilds instances from that sequence.
 */
package lanritra.unity;

import android.os.Parcel;
import android.os.Parcelable;

public class Consignee implements Parcelable {

    public String id;
    public String owner;
    public String name;
    public String address;
    public String phone;
    public String region;
    public String zip;
    public String region_loc;
    public String latitude;
    public String now_position;
    public String sex;
    public String is_local;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here pairs with the readString at the same position in the Parcel
        // constructor. Every field is a String, so reordering one side without the other still
        // runs but puts values into the wrong fields. Null fields round-trip as null.
        dest.writeString(this.id);
        dest.writeString(this.owner);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.phone);
        dest.writeString(this.region);
        dest.writeString(this.zip);
        dest.writeString(this.region_loc);
        dest.writeString(this.latitude);
        dest.writeString(this.now_position);
        dest.writeString(this.sex);
        dest.writeString(this.is_local);
    }

    /**
     * Creates an empty record whose public fields are filled in afterwards by the caller.
     */
    public Consignee() {
    }

    /**
     * Only CREATOR calls this.
     */
    private Consignee(Parcel in) {
        this.id = in.readString();
        this.owner = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
        this.region = in.readString();
        this.zip = in.readString();
        this.region_loc = in.readString();
        this.latitude = in.readString();
        this.now_position = in.readString();
        this.sex = in.readString();
        this.is_local = in.readString();
    }

    /**
     * Android looks up this static CREATOR to unparcel the class; newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<Consignee> CREATOR = new Creator<Consignee>() {
        @Override
        public Consignee createFromParcel(Parcel source) {
            return new Consignee(source);
        }

        @Override
        public Consignee[] newArray(int size) {
            return new Consignee[size];
        }
    };
}
