package dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "ads" object of a VideoEntry; none of its fields is read, so it carries none.
 */
public class Ads implements Parcelable {

    public static final Parcelable.Creator<Ads> CREATOR = new Creator<Ads>() {

        public Ads createFromParcel(Parcel source) {
            return new Ads();
        }

        public Ads[] newArray(int size) {
            return (new Ads[size]);
        }

    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }

}
