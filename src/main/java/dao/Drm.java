/*
 * Carries a single boolean flag from the JSON key allowsExternalPlayback, set by Gson and copied
 * through a Parcel.
 */
package dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Drm implements Parcelable {

    /**
     * A JSON object without this key leaves the field at its Java default of false.
     */
    @SerializedName("allowsExternalPlayback")
    @Expose
    private boolean allowsExternalPlayback;

    /**
     * @return The allowsExternalPlayback
     */
    public boolean isAllowsExternalPlayback() {
        return allowsExternalPlayback;
    }

    /**
     * @param allowsExternalPlayback The allowsExternalPlayback
     */
    public void setAllowsExternalPlayback(boolean allowsExternalPlayback) {
        this.allowsExternalPlayback = allowsExternalPlayback;
    }

    public static final Parcelable.Creator<Drm> CREATOR = new Creator<Drm>() {

        public Drm createFromParcel(Parcel source) {
            Drm instance = new Drm();
            // writeValue boxed the flag as a Boolean, so readValue returns a Boolean that this
            // cast unboxes. A value of any other type at this position would fail the cast.
            instance.allowsExternalPlayback = ((boolean) source.readValue((boolean.class.getClassLoader())));
            return instance;
        }

        public Drm[] newArray(int size) {
            return (new Drm[size]);
        }

    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(allowsExternalPlayback);
    }

}
