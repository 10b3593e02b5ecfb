/*
 * Binds one match per list row: each row comes from an entry of a Gson JsonArray, which supplies
 * start time, team names, scores and two logo paths, while a separate org.json array is read at
 * the same position for an optional round heading. getView inflates a row once, keeps its child
 * views in a ViewHolder stored as the view's tag, and refills those views each time the list asks
 * for a position. getCount counts only the Gson array, so the second array is expected to have an
 * entry for each of those positions.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentResultAdapter extends BaseAdapter {
    private static final String TAG = "FragmentResultAdapter";
    private Context mContext;
    private AQuery aq1;


    private JsonArray JArr;
    private JSONArray JArrayTmp;

    private String round_string = "";

    @Override
    public int getCount() {
        return JArr.size();
    }

    /**
     * Returns the position itself, not the match object; code that needs the data must index the
     * array.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps references to both arrays rather than copies, so entries added to them later appear
     * once the list redraws.
     */
    public FragmentResultAdapter(Context c, JsonArray _JArr, AQuery aq,JSONArray _JArrayTmp) {
        mContext = c;
        JArr = _JArr;
        JArrayTmp=_JArrayTmp;
        aq1 = aq;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no row to reuse: inflate one and look up its child
        // views a single time, then reuse them through the tag on later calls.
        if (convertView == null) {
            convertView = aq1.inflate(convertView, R.layout.fragment_result_item, parent);
            holder = new ViewHolder();
            holder.roundLabel = (TextView) convertView.findViewById(R.id.roundLabel);
            holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
            holder.logo_team1 = (ImageView) convertView.findViewById(R.id.logo_team1);
            holder.logo_team2 = (ImageView) convertView.findViewById(R.id.logo_team2);

            holder.name_team1 = (TextView) convertView.findViewById(R.id.team1);
            holder.name_team2 = (TextView) convertView.findViewById(R.id.team2);

            holder.score_team_1 = (TextView) convertView.findViewById(R.id.score1);
            holder.score_team_2 = (TextView) convertView.findViewById(R.id.score2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JsonObject jo = JArr.get(position).getAsJsonObject();
        // The time is read as a double and truncated to long, so a value such as 1.5E12 still
        // works; an entry without start_time throws here.
        long ltime = (long) jo.get("start_time").getAsDouble();
        // The logged text uses the short month pattern MMM, while the displayed text below uses
        // MMMM.
        Logger.i(TAG, Utils.LongDateToFormatTH(ltime, "EEEE d MMM yyyy เวลา HH:mm น."));
        JsonArray ja = jo.getAsJsonArray("gallery");

        String logo_team_1 = null;
        String logo_team_2 = null;

        // Logos come only from the images array of the first gallery entry and need at least two
        // items: the first for team 1, the second for team 2. With an empty gallery, no images
        // key, or fewer than two images, both logos stay null.
        if (ja.size() > 0) {

            JsonArray jarr = null;
            if (ja.get(0).getAsJsonObject().has("images")) {
                jarr = ja.get(0).getAsJsonObject().getAsJsonArray("images");

            }

            if (jarr != null) {

                if (jarr.size() >= 2) {
                    logo_team_1 = jarr.get(0).getAsJsonObject().get("path").getAsString();
                    logo_team_2 = jarr.get(1).getAsJsonObject().get("path").getAsString();
                    // Each path becomes an 80 by 80 thumbnail URL.
                    logo_team_1 = Utils.GetRealImageUrl("http://api.media-host.example/images/thumb/index.php", logo_team_1, "80", "80", "no");
                    logo_team_2 = Utils.GetRealImageUrl("http://api.media-host.example/images/thumb/index.php", logo_team_2, "80", "80", "no");
                } else {
                    Logger.i(TAG, "jarr=" + jarr.toString());
                }
            }
        }


        // recycle points the shared AQuery at this row, so the calls below act on its views.
        AQuery aq = aq1.recycle(convertView);


        aq.id(holder.txt_date).text(Utils.LongDateToFormatTH(ltime, "EEEE d MMMM yyyy เวลา HH:mm น."));
        // Missing team or score fields show as empty text instead of throwing.
        aq.id(holder.name_team1).text(jo.has("team_1") ? jo.get("team_1").getAsString() : "");
        aq.id(holder.name_team2).text(jo.has("team_2") ? jo.get("team_2").getAsString() : "");

        aq.id(holder.score_team_1).text(jo.has("score_team_1") ? jo.get("score_team_1").getAsString() : "");
        aq.id(holder.score_team_2).text(jo.has("score_team_2") ? jo.get("score_team_2").getAsString() : "");

        // The image is cached in memory and on file, and a ratio of 1.0 makes its height equal its
        // width.
        aq.id(holder.logo_team1).progress(holder.progress).image(logo_team_1, true, true, 0, 0, null, 0, 1.0f);
        aq.id(holder.logo_team2).progress(holder.progress).image(logo_team_2, true, true, 0, 0, null, 0, 1.0f);

        convertView.setDrawingCacheEnabled(true);
        Logger.d(TAG, "" + position);

        Logger.d(TAG, "JArrayTmp=" + JArrayTmp.length() + " === JArr " + JArr.size() );
        // The position indexes the second array. A non-empty round string shows the label, and an
        // empty one hides it. A JSONException, such as a missing entry or key, is only printed, so
        // the label keeps whatever text and visibility the recycled row had.
        try {
            JSONObject jo2 = JArrayTmp.getJSONObject(position);

            aq1.id(holder.roundLabel).visibility(View.VISIBLE);
            Logger.d(TAG, "" + position + " - " + jo2.getString("round"));
            if (!"".equals(jo2.getString("round"))) {
                aq1.id(holder.roundLabel).text(jo2.getString("round"));
            } else {
                aq1.id(holder.roundLabel).visibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return convertView;
    }

    /**
     * Holds a row's child views so findViewById runs once for each inflated row rather than on
     * every bind.
     */
    class ViewHolder {
        TextView roundLabel;
        TextView txt_date;
        ImageView logo_team1;
        ImageView logo_team2;

        TextView name_team1;
        TextView name_team2;

        TextView score_team_1;
        TextView score_team_2;

        ProgressBar progress;
    }


}
