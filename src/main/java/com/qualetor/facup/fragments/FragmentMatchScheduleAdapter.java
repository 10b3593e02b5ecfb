/*
 * Draws one match row from each entry of a Gson JsonArray: a date, both team names, two team logos
 * and a play icon. The array is held by reference, not copied, so the owning fragment can append
 * to it and then call notifyDataSetChanged. getView reuses row views through a ViewHolder kept in
 * the view tag and loads images through an AQuery recycled onto the row. The play icon shows only
 * while the current time lies between the entry's start and end time, and tapping it opens
 * ActivityLiveGame.
 */
package com.qualetor.facup.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.qualetor.facup.ActivityLiveGame;
import com.qualetor.facup.R;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FragmentMatchScheduleAdapter extends BaseAdapter {

	private static final String TAG = "FragmentMatchScheduleAdapter";
	
	private AQuery aq1;

	private JsonArray JArr;

	class ViewHolder {
		TextView txt_date;
		TextView name_team1;
		TextView name_team2;
		ImageView logo_team1;
		ImageView logo_team2;
		ImageView icn_playgame;
		ProgressBar progress;
	}

	private Context mContext;

	/**
	 * context must be an Activity, because the play-icon click casts it to Activity.
	 */
	public FragmentMatchScheduleAdapter(Context context, JsonArray _JArr,
			AQuery aq) {
		mContext = context;
		JArr = _JArr;
		aq1 = aq;

	}

	@Override
	public int getCount() {
		return JArr.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry; callers read the array directly instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Views are looked up once per new row and stored in the tag; recycled rows reuse that
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = aq1.inflate(convertView, R.layout.fragment_match_schedule_item,
					parent);

			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
			holder.logo_team1 = (ImageView) convertView
					.findViewById(R.id.logo_team1);
			holder.logo_team2 = (ImageView) convertView
					.findViewById(R.id.logo_team2);
			holder.name_team1 = (TextView) convertView
					.findViewById(R.id.team1);
			holder.name_team2 = (TextView) convertView
					.findViewById(R.id.team2);
			holder.icn_playgame = (ImageView) convertView
					.findViewById(R.id.icn_playgame);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Getting json value from position
		JsonObject jo = JArr.get(position).getAsJsonObject();

		// start_time, end_time, live_via and gallery must all be present, since jo.get returns
		// null for a missing key and the chained call then throws.
		long ltime = (long) jo.get("start_time").getAsDouble();

		// -- parse gallery JsonArray --
		JsonArray ja = jo.getAsJsonArray("gallery");

		String thumb1 = null, thumb2 = null;

		// Logos come from the first gallery entry's images list; with fewer than two images both
		// thumbs stay null.
		if (ja.size() > 0) {
			JsonArray jarr;

			if (ja.get(0).getAsJsonObject().has("images")) {
				jarr = ja.get(0).getAsJsonObject().getAsJsonArray("images");
			} else {
				jarr = null;
			}

			Logger.d(TAG, "jarr " + jarr);
			Logger.d(TAG, "jarr " + (jarr != null ? jarr.size() : 0));
			if (jarr != null) {

				// the first two images are the team logos
				if (jarr.size() >= 2) {
					thumb1 = jarr.get(0).getAsJsonObject().get("path")
							.getAsString();
					thumb2 = jarr.get(1).getAsJsonObject().get("path")
							.getAsString();

					// 50 by 50 thumbnails, with "no" where the detail screen passes "yes".
					thumb1 = Utils.GetRealImageUrl(
							"http://api.media.example/images/thumb/index.php", thumb1,
							"50", "50", "no");
					thumb2 = Utils.GetRealImageUrl(
							"http://api.media.example/images/thumb/index.php", thumb2,
							"50", "50", "no");

					Logger.d(TAG, "thumb1 = " + thumb1);
					Logger.d(TAG, "thumb2 = " + thumb2);
				} else {
					Logger.d(TAG, "jarr = " + jarr.toString());
				}

			}
		}

		String team_1 = "";
		if (jo.has("team_1")) {
			team_1 = jo.get("team_1").getAsString();
		}

		String team_2 = "";
		if (jo.has("team_2")) {
			team_2 = jo.get("team_2").getAsString();
		}

		// Recycling binds this AQuery to the row so that image loads target the reused views.
		AQuery aq = aq1.recycle(convertView);
		// text set
		aq.id(holder.txt_date)
				.text(Utils.LongDateToFormatTH(ltime,
						"EEEE d MMMM yyyy เวลา HH:mm น."));

		aq.id(holder.name_team1)
				.text(team_1);
		aq.id(holder.name_team2)
		.text(team_2);
		
		// with load image
		aq.id(holder.logo_team1).progress(holder.progress)
				.image(thumb1, true, true, 0, 0, null,
						0, AQuery.RATIO_PRESERVE);
		
		aq.id(holder.logo_team2).progress(holder.progress)
		.image(thumb2, true, true, 0, 0, null,
				0, AQuery.RATIO_PRESERVE);
		
		
			// Only printed to standard output; the row's date comes from ltime above.
			SimpleDateFormat sdf = new SimpleDateFormat(
				"EEEE d MMM yyyy เวลา HH:mm น.");

		Date now = new Date(System.currentTimeMillis());
		String formattedDate = sdf.format(now);
		System.out.println("currentTimeMillis =" + formattedDate);

		Calendar rightNow = Calendar.getInstance();
		long current_time = rightNow.getTimeInMillis() / 1000L;

		long start_time = jo.get("start_time").getAsLong();
		long end_time = jo.get("end_time").getAsLong();

		long unixTime = System.currentTimeMillis() / 1000L;

		// Lowercased substring test, so "CH7 HD" and "ch7" both count.
		Boolean live_via = jo.get("live_via").getAsString().toLowerCase()
				.contains("ch7");

		String live_via_string = jo.get("live_via").getAsString()
				.toLowerCase();

		Logger.i(TAG, "live_via string =" + live_via_string + ",mIndex=" + position);

		aq.id(holder.icn_playgame)
		.visibility(View.VISIBLE);
		// The visibility set in this block is overwritten by the time-window check at the end of
		// getView.
		if (live_via == true) // String contains check
		{

			if (end_time < unixTime) {
				Logger.i("FragmentMatchScheduleAdapter","live_via=end_time<unixTime");

				aq.id(holder.icn_playgame)
				.visibility(View.INVISIBLE);

			} else {
				Logger.i("FragmentMatchScheduleAdapter","live_via=end_time>unixTime");

				aq.id(holder.icn_playgame)
				.visibility(View.VISIBLE);

			}
		} else {
			Logger.i(TAG, "live_via else =" + live_via);
			aq.id(holder.icn_playgame)
			.visibility(View.INVISIBLE);

		}

		// A new listener is set on every bind; position is only logged, and the launch is the same
		// for every row.
		holder.icn_playgame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Logger.i(TAG, "icn_schedule_playgame=  position=" + position);
				Logger.i(TAG, "icn_schedule_playgame=" + v.getTag());

				Bundle b = new Bundle();
				b.putString("from",  "FragmentMatchScheduleAdapter");

				Intent intentLiveGame = new Intent(mContext,
						ActivityLiveGame.class);

				intentLiveGame.putExtras(b);
				mContext.startActivity(intentLiveGame);

				((Activity) mContext).overridePendingTransition(
						R.anim.fade_in_right, R.anim.fade_out_left);

			}
		});

		// Decides the final visibility whatever live_via holds: with start 1000 and end 2000, the
		// icon shows at now 1500 and hides at now 2500.
		if (current_time >= start_time && current_time <= end_time) {
			Logger.i(TAG, "live_via NOW IS LIVE PLAY");
			aq.id(holder.icn_playgame).visibility(View.VISIBLE);
		} else {
			Logger.i(TAG, "live_via NOW IS NOT LIVE PLAY");
			aq.id(holder.icn_playgame).visibility(View.INVISIBLE);
		}

		convertView.setDrawingCacheEnabled(true);
		return convertView;

	}
}
