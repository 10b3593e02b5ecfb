/*
 * Binds video entries from a Gson JsonArray to grid cells that show a title and a thumbnail. Each
 * inflated cell keeps its child views in a ViewHolder stored as its tag. The array is held by
 * reference, so entries the owner appends appear after notifyDataSetChanged.
 */
package com.qualetor.facup.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.qualetor.facup.R;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class FragmentVideoAdapter extends BaseAdapter {
    private static final String TAG = "FragmentVideoAdapter";
    private Context mContext;
    private AQuery aq1;

    private JsonArray JArr;

    @Override
    public int getCount() {
        return JArr.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the entry; callers index the array themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public FragmentVideoAdapter(Context c, JsonArray _JArr, AQuery aq) {
        mContext = c;
        JArr = _JArr;
        aq1 = aq;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no cell to reuse, so the child views are looked up
        // once and kept on the tag.
        if (convertView == null) {
            convertView = aq1.inflate(convertView, R.layout.fragment_video_item, parent);
            holder = new ViewHolder();
            holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
            holder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
            holder.item_progress = (ProgressBar) convertView.findViewById(R.id.item_progress);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        JsonObject jo = JArr.get(position).getAsJsonObject();
        // entry_date is required, since a missing field throws here, yet it is only used for
        // logging.
        long ltime = (long) jo.get("entry_date").getAsDouble();
        Logger.i(TAG, Utils.LongDateToFormatTH(ltime, "EEEE d MMM yyyy เวลา HH:mm น."));

        // A missing thumb or title becomes an empty string; the thumbnail URL is built for 287 by
        // 162 with the flag "yes".
        String thumb = jo.has("thumb") ? jo.get("thumb").getAsString() : "";
        thumb = Utils.GetRealImageUrl("http://api.media-host.example/images/thumb/index.php", thumb, "287","162", "yes");
        String item_title = jo.has("title") ? jo.get("title").getAsString() : "";

        AQuery aq = aq1.recycle(convertView);

        aq.id(holder.item_title).text(item_title);
        aq.id(holder.item_image).progress(holder.item_progress).image(thumb);
        // The tag holds the thumbnail URL, which FragmentVideo.itemClicked reads back to pass to
        // the detail screen.
        aq.id(holder.item_image).tag(thumb);

        convertView.setDrawingCacheEnabled(true);

        return convertView;
    }

    class ViewHolder {
        TextView item_title;
        ImageView item_image;
        ProgressBar item_progress;
    }


}
