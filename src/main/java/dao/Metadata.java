/*
 * Holds flat content descriptors for one video item as read by Gson from the keys named in each
 * SerializedName: eleven strings such as type, program, title, mediaURL and airdate, plus four
 * longs. It sits inside Dcr and is written into a Parcel whenever Dcr is. writeToParcel and
 * CREATOR must walk all fifteen fields in the same sequence, because a Parcel stores values by
 * position and carries no names.
 */
package dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Metadata implements Parcelable {

    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Kept as a primitive long, so an absent key leaves 0 rather than null. Readers cannot tell a
     * missing id from a zero one.
     */
    @SerializedName("assetid")
    @Expose
    private long assetid;
    /**
     * Stored as text, not as a boolean, so the JSON value is kept as given.
     */
    @SerializedName("isfullepisode")
    @Expose
    private String isfullepisode;
    @SerializedName("program")
    @Expose
    private String program;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Numeric like assetid, so an absent key reads as 0.
     */
    @SerializedName("length")
    @Expose
    private long length;
    @SerializedName("mediaURL")
    @Expose
    private String mediaURL;
    @SerializedName("segB")
    @Expose
    private String segB;
    @SerializedName("segC")
    @Expose
    private String segC;
    @SerializedName("crossId2")
    @Expose
    private String crossId2;
    @SerializedName("airdate")
    @Expose
    private String airdate;
    @SerializedName("adloadtype")
    @Expose
    private long adloadtype;
    /**
     * Held as a long, not a boolean, so any number the JSON carries is kept as given.
     */
    @SerializedName("hasAds")
    @Expose
    private long hasAds;
    @SerializedName("vcid")
    @Expose
    private String vcid;
    @SerializedName("site")
    @Expose
    private String site;

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return The assetid
     */
    public long getAssetid() {
        return assetid;
    }

    /**
     * @param assetid The assetid
     */
    public void setAssetid(long assetid) {
        this.assetid = assetid;
    }

    /**
     * @return The isfullepisode
     */
    public String getIsfullepisode() {
        return isfullepisode;
    }

    /**
     * @param isfullepisode The isfullepisode
     */
    public void setIsfullepisode(String isfullepisode) {
        this.isfullepisode = isfullepisode;
    }

    /**
     * @return The program
     */
    public String getProgram() {
        return program;
    }

    /**
     * @param program The program
     */
    public void setProgram(String program) {
        this.program = program;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return The length
     */
    public long getLength() {
        return length;
    }

    /**
     * @param length The length
     */
    public void setLength(long length) {
        this.length = length;
    }

    /**
     * @return The mediaURL
     */
    public String getMediaURL() {
        return mediaURL;
    }

    /**
     * @param mediaURL The mediaURL
     */
    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    /**
     * @return The segB
     */
    public String getSegB() {
        return segB;
    }

    /**
     * @param segB The segB
     */
    public void setSegB(String segB) {
        this.segB = segB;
    }

    /**
     * @return The segC
     */
    public String getSegC() {
        return segC;
    }

    /**
     * @param segC The segC
     */
    public void setSegC(String segC) {
        this.segC = segC;
    }

    /**
     * @return The crossId2
     */
    public String getCrossId2() {
        return crossId2;
    }

    /**
     * @param crossId2 The crossId2
     */
    public void setCrossId2(String crossId2) {
        this.crossId2 = crossId2;
    }

    /**
     * @return The airdate
     */
    public String getAirdate() {
        return airdate;
    }

    /**
     * @param airdate The airdate
     */
    public void setAirdate(String airdate) {
        this.airdate = airdate;
    }

    /**
     * @return The adloadtype
     */
    public long getAdloadtype() {
        return adloadtype;
    }

    /**
     * @param adloadtype The adloadtype
     */
    public void setAdloadtype(long adloadtype) {
        this.adloadtype = adloadtype;
    }

    /**
     * @return The hasAds
     */
    public long getHasAds() {
        return hasAds;
    }

    /**
     * @param hasAds The hasAds
     */
    public void setHasAds(long hasAds) {
        this.hasAds = hasAds;
    }

    /**
     * @return The vcid
     */
    public String getVcid() {
        return vcid;
    }

    /**
     * @param vcid The vcid
     */
    public void setVcid(String vcid) {
        this.vcid = vcid;
    }

    /**
     * @return The site
     */
    public String getSite() {
        return site;
    }

    /**
     * @param site The site
     */
    public void setSite(String site) {
        this.site = site;
    }

    public static final Parcelable.Creator<Metadata> CREATOR = new Creator<Metadata>() {

        public Metadata createFromParcel(Parcel source) {
            Metadata instance = new Metadata();
            // Each read must match the same position in writeToParcel, from type first to site
            // last. Adding a field to one method but not the other shifts every later value into
            // the wrong field, which usually fails a cast.
            instance.type = ((String) source.readValue((String.class.getClassLoader())));
            // writeValue boxed this long as a Long and the cast unboxes it. Values written by
            // writeToParcel are never null here, because a primitive always boxes to a non-null
            // Long.
            instance.assetid = ((long) source.readValue((long.class.getClassLoader())));
            instance.isfullepisode = ((String) source.readValue((String.class.getClassLoader())));
            instance.program = ((String) source.readValue((String.class.getClassLoader())));
            instance.title = ((String) source.readValue((String.class.getClassLoader())));
            instance.length = ((long) source.readValue((long.class.getClassLoader())));
            instance.mediaURL = ((String) source.readValue((String.class.getClassLoader())));
            instance.segB = ((String) source.readValue((String.class.getClassLoader())));
            instance.segC = ((String) source.readValue((String.class.getClassLoader())));
            instance.crossId2 = ((String) source.readValue((String.class.getClassLoader())));
            instance.airdate = ((String) source.readValue((String.class.getClassLoader())));
            // adloadtype and hasAds are unboxed from Long in the same way as assetid and length.
            instance.adloadtype = ((long) source.readValue((long.class.getClassLoader())));
            instance.hasAds = ((long) source.readValue((long.class.getClassLoader())));
            instance.vcid = ((String) source.readValue((String.class.getClassLoader())));
            instance.site = ((String) source.readValue((String.class.getClassLoader())));
            return instance;
        }

        // Returns an array of the requested size filled with nulls, as Parcel needs when it reads
        // typed arrays.
        public Metadata[] newArray(int size) {
            return (new Metadata[size]);
        }

    };

    /**
     * Returns 0 because none of the parcelled values is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A null string is written as a distinct null marker, so readValue returns null and unset
        // fields stay unset after the round trip.
        dest.writeValue(type);
        dest.writeValue(assetid);
        dest.writeValue(isfullepisode);
        dest.writeValue(program);
        dest.writeValue(title);
        dest.writeValue(length);
        dest.writeValue(mediaURL);
        dest.writeValue(segB);
        dest.writeValue(segC);
        dest.writeValue(crossId2);
        dest.writeValue(airdate);
        dest.writeValue(adloadtype);
        dest.writeValue(hasAds);
        dest.writeValue(vcid);
        dest.writeValue(site);
    }

}
