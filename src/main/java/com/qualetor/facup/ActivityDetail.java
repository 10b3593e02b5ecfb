/*
 * Reads the entry object already stored in MainGlobals, fills the title, formatted date, body text
 * and default image, and then decides whether to play it. When it plays, the player view becomes
 * visible and the image is hidden. That visibility is the only state onPause and onDestroy check
 * to decide whether the player must be paused or stopped.
 */
package com.qualetor.facup;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.google.gson.JsonObject;
import com.qualetor.facup.utils.AppConstants;
import com.qualetor.facup.utils.MainGlobals;
import com.qualetor.facup.utils.Utils;

import bbtv.player.brightcove.BcPlayer;
import bbtv.player.brightcove.videoInfo;

/**
 * Shows the entry that the list screens put in MainGlobals: its image, title, date and text. A
 * video entry (one of the video feed, which carries category_id) or a live match (extra live
 * "true") plays in the player, looked up by its entry_id and site.
 */
public class ActivityDetail extends BaseActionBarActivity {

    private BcPlayer mPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        MainGlobals mg = MainGlobals.getInstance();
        JsonObject item = mg.get_JsonObjectItem();
        AQuery aq = new AQuery(this);

        String title = text(item, "title");
        setTitle(title);
        aq.id(R.id.detail_title).text(title);
        // entry_date wins, and an item without it falls back to start_time. With neither, text()
        // yields an empty string, so the date view is left as laid out.
        String date = item.has("entry_date") ? text(item, "entry_date") : text(item, "start_time");
        if (!date.isEmpty()) {
            // The value is epoch seconds, possibly with a fraction: "12.9" parses to 12.9 and
            // truncates to 12, and LongDateToFormatTH multiplies by 1000 itself.
            aq.id(R.id.detail_date).text(Utils.LongDateToFormatTH((long) Double.parseDouble(date), "EEEE d MMMM yyyy เวลา HH:mm น."));
        }
        aq.id(R.id.detail_text).text(text(item, "content"));
        if (mg.get_default_image_url() != null) aq.id(R.id.detail_image).image(mg.get_default_image_url());

        boolean live = "true".equals(getIntent().getStringExtra("live"));
        mPlayer = (BcPlayer) findViewById(R.id.detail_player);
        // Plays only with an entry_id and either the live extra or a category_id. For example, a
        // news item with neither keeps its image and leaves the player hidden.
        if ((live || item.has("category_id")) && item.has("entry_id")) {
            // Live items name their site in live_via, and feed videos in site.
            String site = live ? text(item, "live_via") : text(item, "site");
            videoInfo info = new videoInfo();
            info.setEntry_id(Long.parseLong(text(item, "entry_id")));
            info.setSite(site);
            // The uuid is null when no profile is stored.
            info.setUuid(AppConstants.UserInfo.INSTANCE.get_uuid());
            mPlayer.setVisibility(View.VISIBLE);
            mPlayer.setVideoTitle(title);
            mPlayer.Play(info);
            mPlayer.setMaePeng((int) info.getEntry_id(), text(item, "category_id"), site, info.getUuid());
            aq.id(R.id.detail_image).gone();
        }
    }

    /**
     * Returns the key's value as text, or an empty string when the object is null, the key is
     * absent or its value is JSON null, so callers never get null.
     */
    private static String text(JsonObject item, String key) {
        return item != null && item.has(key) && !item.get(key).isJsonNull() ? item.get(key).getAsString() : "";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a visible player had Play called on it, so a hidden one is left alone; onDestroy
        // applies the same test before stopping it.
        if (mPlayer.getVisibility() == View.VISIBLE) mPlayer.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mPlayer.getVisibility() == View.VISIBLE) mPlayer.onStop();
        super.onDestroy();
    }
}
