/*
 * Holds the dcr part of a JSON entry: a nested Metadata object and a customFields string, filled
 * by Gson through the quoted keys. It also passes between Android components as a Parcelable.
 * writeToParcel and CREATOR move both fields in one fixed order, metadata then customFields.
 */
package dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Dcr implements Parcelable {

    @SerializedName("metadata")
    @Expose
    private Metadata metadata;
    @SerializedName("customFields")
    @Expose
    private String customFields;

    /**
     * @return The metadata
     */
    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * @param metadata The metadata
     */
    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * @return The customFields
     */
    public String getCustomFields() {
        return customFields;
    }

    /**
     * @param customFields The customFields
     */
    public void setCustomFields(String customFields) {
        this.customFields = customFields;
    }

    public static final Parcelable.Creator<Dcr> CREATOR = new Creator<Dcr>() {

        public Dcr createFromParcel(Parcel source) {
            Dcr instance = new Dcr();
            // Reads must follow the write order in writeToParcel. The nested Metadata is rebuilt
            // through its own CREATOR, which readValue finds through that class loader.
            instance.metadata = ((Metadata) source.readValue((Metadata.class.getClassLoader())));
            instance.customFields = ((String) source.readValue((String.class.getClassLoader())));
            return instance;
        }

        public Dcr[] newArray(int size) {
            return (new Dcr[size]);
        }

    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(metadata);
        dest.writeValue(customFields);
    }

}
