/*
 * Holds one process-wide record of the current video's details (entry, ad rules URL, ids, site,
 * version, uuid) behind plain setters and getters. Callers reach it through getInstance, so a
 * value set by one caller is seen by every other until it is overwritten.
 */
package bbtv.player.brightcove;

import android.content.Context;

import dao.Entry;

public class videoInfo {

    private static videoInfo instance;
    /**
     * These fields are package-private, so classes in this package can read or write them without
     * the accessors.
     */
    Entry entry;
    String adRulesURL;
    long entry_id;
    String site;
    String version;
    String uuid;
    String brightCoveId;
    private Context mContext;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static videoInfo getInstance() {
        if (instance == null) {
            instance = new videoInfo();
        }
        return instance;
    }

    public void setEntry_id(long entry_id) {
        this.entry_id = entry_id;
    }

    public long getEntry_id() {
        return entry_id;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }


    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBrightCoveId(String id) {
        this.brightCoveId = id;
    }

    public String getBrightCoveId() {
        return brightCoveId;
    }

    public void setAdRulesURL(String adRulesURL) {
        this.adRulesURL = adRulesURL;
    }

    public String getAdRulesURL() {
        return adRulesURL;
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    public Entry getEntry() {
        return entry;
    }
}
