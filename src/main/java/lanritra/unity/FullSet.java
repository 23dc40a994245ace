package lanritra.unity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the three string fields man, jian and dan and lets them travel as a Parcel. Seller keeps a
 * list of these objects and parcels that list with its other fields.
 */
public class FullSet implements Parcelable {

    public String man;
    public String jian;
    public String dan;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor must match this man, jian, dan sequence. All
        // three fields are strings, so a mismatch swaps values without failing.
        dest.writeString(this.man);
        dest.writeString(this.jian);
        dest.writeString(this.dan);
    }

    public FullSet() {
    }

    private FullSet(Parcel in) {
        this.man = in.readString();
        this.jian = in.readString();
        this.dan = in.readString();
    }

    /**
     * Seller's readArrayList passes FullSet's class loader so that Parcel can find this CREATOR
     * for each list element.
     */
    public static final Creator<FullSet> CREATOR = new Creator<FullSet>() {
        @Override
        public FullSet createFromParcel(Parcel source) {
            return new FullSet(source);
        }

        @Override
        public FullSet[] newArray(int size) {
            return new FullSet[size];
        }
    };
}
