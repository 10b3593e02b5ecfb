/*
 * Maps the "dash" JSON array to a list of Dash renditions. The list crosses a parcel through
 * writeList and readList.
 */
package dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "videos" of a VideoEntry: its DASH renditions.
 */
public class Video implements Parcelable {

    @SerializedName("dash")
    @Expose
    private List<Dash> dash = new ArrayList<Dash>();

    /**
     * @return The dash renditions
     */
    public List<Dash> getDash() {
        return dash;
    }

    public static final Parcelable.Creator<Video> CREATOR = new Creator<Video>() {

        public Video createFromParcel(Parcel source) {
            Video instance = new Video();
            // readList appends to the existing list in place. Dash's class loader lets it find
            // Dash.CREATOR for each element.
            source.readList(instance.dash, (Dash.class.getClassLoader()));
            return instance;
        }

        public Video[] newArray(int size) {
            return (new Video[size]);
        }

    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(dash);
    }

}
