/*
 * Turns each element of a Gson JsonArray into a grid cell. getView reuses cells through a
 * ViewHolder kept in the view's tag, and reads each entry's title, thumbnail and date. It also
 * leaves the rebuilt thumbnail URL in the image view's tag for the click handler.
 */
package com.qualetor.facup.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.qualetor.facup.R;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Grid adapter for news entries. Titles and thumbnails are bound through the
 * AQuery instance passed in the constructor.
 */
public class FragmentIndexNewsAdapter extends BaseAdapter {

	private static final String TAG = "HomeNewsAdapter";

	private Context mContext;
	/**
	 * Kept by reference, so entries appended to the array show up after notifyDataSetChanged.
	 */
	private JsonArray JArr;
	private AQuery aq1;

	public FragmentIndexNewsAdapter(Context c, JsonArray _JArr, AQuery aq) {
		mContext = c;
		JArr = _JArr;
		aq1 = aq;
	}

	public int getCount() {
		return JArr.size();
	}

	/**
	 * Returns the position, not the entry; callers read the entry from the array themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.fragment_home_news_item, parent,
					false);

			holder.item_title = convertView.findViewById(R.id.item_title);
			holder.item_image = (ImageView) convertView
					.findViewById(R.id.item_image);
			holder.item_progress = (ProgressBar) convertView
					.findViewById(R.id.item_progress);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JsonObject jo = JArr.get(position).getAsJsonObject();

		long ltime = 0;
		// A missing or empty entry_date leaves 0. The value is formatted with the "th" locale only
		// for the log line.
		if (jo.has("entry_date") && !jo.get("entry_date").getAsString().isEmpty())
			ltime = jo.get("entry_date").getAsLong();

		Logger.i(TAG, Utils.LongDateToFormat(ltime,
				"EEEE d MMM yyyy เวลา HH:mm น.", "th"));
		String thumb_url = "";
		String title = "";
		thumb_url = jo.has("thumb") ? jo.get("thumb").getAsString() : "";
		title = jo.has("title") ? jo.get("title").getAsString() : "";

		// Rebuilds the thumbnail URL from the raw thumb value and the fixed arguments that follow.
		// A missing thumb is passed on as the empty string.
		thumb_url = Utils.GetRealImageUrl(
				"http://api.media-host.example/images/thumb/index.php", thumb_url,
				"287", "162", "yes");
		// recycle scopes aq to this cell, so the id calls below touch only its views.
		AQuery aq = aq1.recycle(convertView);

		aq.id(holder.item_title).text(title);
		aq.id(holder.item_image).progress(holder.item_progress)
				.image(thumb_url);
		// The tag carries the rebuilt URL to the click handler, which reads it back from the
		// tapped cell's image.
		aq.id(holder.item_image).tag(thumb_url);

		convertView.setDrawingCacheEnabled(true);
		return convertView;
	}

	class ViewHolder {
		ImageView item_image;
		ProgressBar item_progress;
		View item_title;
	}

}
