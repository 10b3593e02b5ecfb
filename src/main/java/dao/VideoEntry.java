/*
 * Describes one video entry from a JSON feed: a numeric id, title, thumbnail and content URL
 * strings, plus nested videos, ads, drm and dcr objects, each filled by Gson from its quoted key.
 * It travels through a Parcel as a tree. writeToParcel passes each nested object to
 * Parcel.writeValue, which for Drm and Dcr calls their own writeToParcel, and Dcr in turn writes
 * its Metadata. CREATOR reads the same eight values in the same order to rebuild the tree.
 */
package dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoEntry implements Parcelable {

    /**
     * The JSON uses snake_case keys here (entry_id, content_url), which SerializedName maps to
     * camelCase fields. Renaming a field keeps the JSON mapping, but changing the annotation
     * string breaks it.
     */
    @SerializedName("entry_id")
    @Expose
    private long entryId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("thumb")
    @Expose
    private String thumb;
    @SerializedName("content_url")
    @Expose
    private String contentUrl;
    @SerializedName("videos")
    @Expose
    private Video videos;
    @SerializedName("ads")
    @Expose
    private Ads ads;
    @SerializedName("drm")
    @Expose
    private Drm drm;
    @SerializedName("dcr")
    @Expose
    private Dcr dcr;

    /**
     * @return The entryId
     */
    public long getEntryId() {
        return entryId;
    }

    /**
     * @param entryId The entry_id
     */
    public void setEntryId(long entryId) {
        this.entryId = entryId;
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
     * @return The thumb
     */
    public String getThumb() {
        return thumb;
    }

    /**
     * @param thumb The thumb
     */
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * @return The contentUrl
     */
    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * @param contentUrl The content_url
     */
    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * @return The videos
     */
    public Video getVideos() {
        return videos;
    }

    /**
     * @param videos The videos
     */
    public void setVideos(Video videos) {
        this.videos = videos;
    }

    /**
     * @return The ads
     */
    public Ads getAds() {
        return ads;
    }

    /**
     * @param ads The ads
     */
    public void setAds(Ads ads) {
        this.ads = ads;
    }

    /**
     * @return The drm
     */
    public Drm getDrm() {
        return drm;
    }

    /**
     * @param drm The drm
     */
    public void setDrm(Drm drm) {
        this.drm = drm;
    }

    /**
     * @return The dcr
     */
    public Dcr getDcr() {
        return dcr;
    }

    /**
     * @param dcr The dcr
     */
    public void setDcr(Dcr dcr) {
        this.dcr = dcr;
    }

    public static final Parcelable.Creator<VideoEntry> CREATOR = new Creator<VideoEntry>() {

        public VideoEntry createFromParcel(Parcel source) {
            VideoEntry instance = new VideoEntry();
            // entryId is read first to match writeToParcel, and the cast unboxes the Long that
            // writeValue stored.
            instance.entryId = ((long) source.readValue((long.class.getClassLoader())));
            instance.title = ((String) source.readValue((String.class.getClassLoader())));
            instance.thumb = ((String) source.readValue((String.class.getClassLoader())));
            instance.contentUrl = ((String) source.readValue((String.class.getClassLoader())));
            // Nested objects are looked up through their own class loaders. A null written for a
            // missing child reads back as null, so getVideos, getAds, getDrm and getDcr can return
            // null after a round trip.
            instance.videos = ((Video) source.readValue((Video.class.getClassLoader())));
            instance.ads = ((Ads) source.readValue((Ads.class.getClassLoader())));
            instance.drm = ((Drm) source.readValue((Drm.class.getClassLoader())));
            instance.dcr = ((Dcr) source.readValue((Dcr.class.getClassLoader())));
            return instance;
        }

        public VideoEntry[] newArray(int size) {
            return (new VideoEntry[size]);
        }

    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout CREATOR expects, so keep both lists aligned when adding a
        // field.
        dest.writeValue(entryId);
        dest.writeValue(title);
        dest.writeValue(thumb);
        dest.writeValue(contentUrl);
        dest.writeValue(videos);
        dest.writeValue(ads);
        dest.writeValue(drm);
        dest.writeValue(dcr);
    }

}
