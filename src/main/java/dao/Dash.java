/*
 * Holds one DASH rendition as two strings, its stream URL and the title shown for it, each read
 * only through a getter. Gson fills the exposed fields from JSON, and CREATOR rebuilds an instance
 * from a parcel that writeToParcel wrote. Both parcel methods must keep the same field order, src
 * first and then title.
 */
package dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One DASH rendition: its stream and the title the bitrate list shows.
 */
public class Dash implements Parcelable {

    @SerializedName("src")
    @Expose
    private String src;
    @SerializedName("title")
    @Expose
    private String title;

    /**
     * @return The src
     */
    public String getSrc() {
        return src;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    public static final Parcelable.Creator<Dash> CREATOR = new Creator<Dash>() {

        public Dash createFromParcel(Parcel source) {
            Dash instance = new Dash();
            // readValue returns values in the order writeToParcel wrote them, so src must be read
            // first. Swapping these two lines would swap the URL and the title.
            instance.src = ((String) source.readValue((String.class.getClassLoader())));
            instance.title = ((String) source.readValue((String.class.getClassLoader())));
            return instance;
        }

        public Dash[] newArray(int size) {
            return (new Dash[size]);
        }

    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(src);
        dest.writeValue(title);
    }

}
