/*
 * Holds one cut entry (flag, cut, an enable switch and a description) and lets it travel as a
 * Parcel. The fields are written and read back in the same fixed order.
 */
package lanritra.unity;

import android.os.Parcel;
import android.os.Parcelable;

public class Cut implements Parcelable {

    public String flag;
    public String cut;

    public boolean enable;
    public String desc;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.flag);
        dest.writeString(this.cut);
        // Parcel has no boolean write here, so enable is stored as one byte, 1 for true and 0 for
        // false.
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeString(this.desc);
    }

    public Cut() {
    }

    private Cut(Parcel in) {
        this.flag = in.readString();
        this.cut = in.readString();
        // Any nonzero byte reads back as true, which matches the 1 written above.
        this.enable = in.readByte() != 0;
        this.desc = in.readString();
    }

    public static final Creator<Cut> CREATOR = new Creator<Cut>() {
        @Override
        public Cut createFromParcel(Parcel source) {
            return new Cut(source);
        }

        @Override
        public Cut[] newArray(int size) {
            return new Cut[size];
        }
    };
}
