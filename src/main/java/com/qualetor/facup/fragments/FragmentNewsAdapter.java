/*
 * Binds each entry of a caller-supplied JsonArray to a grid cell with its title and thumbnail, and
 * reuses recycled cells through a ViewHolder kept in the view tag. The array is read live, so
 * getCount and getView reflect entries the caller appends before calling notifyDataSetChanged.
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

public class FragmentNewsAdapter extends BaseAdapter {
	private static final String TAG = "FragmentNewsAdapter";
	private Context mContext;
	private AQuery aq1;
	private JsonArray JArr;

	public FragmentNewsAdapter(Context c,JsonArray _JArr, AQuery _aq) {
		mContext = c;
		JArr = _JArr;
		aq1 = _aq;
	}

	@Override
	public int getCount() {
		return JArr.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry, so callers read the entry from the array
		// they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView item_title;
		ImageView item_image;
		ProgressBar item_progress;
	}
	
	// build a news item view with title and thumbnail
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	
		if (convertView == null) {
			// if it's not recycled, initialize some attributes
			holder = new ViewHolder();
			convertView = aq1.inflate(convertView, R.layout.fragment_news_item, parent);
			holder.item_title = (TextView)convertView.findViewById(R.id.item_title);
			holder.item_image = (ImageView)convertView.findViewById(R.id.item_image);
			holder.item_progress = (ProgressBar)convertView.findViewById(R.id.item_progress);
			convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

		
		JsonObject jo = JArr.get(position).getAsJsonObject();
		// This only logs the formatted date, yet entry_date must exist and be numeric or
		// getAsDouble throws; the value is truncated to a long.
		Logger.i(TAG,Utils.LongDateToFormatTH((long)jo.get("entry_date").getAsDouble(), "EEEE d MMM yyyy เวลา HH:mm น."));
		String thumb = jo.has("thumb")?jo.get("thumb").getAsString():"";
		// Every cell requests a 287 by 162 thumbnail, and entries without thumb pass an empty
		// string.
		thumb = Utils.GetRealImageUrl("http://api.thumbs.example/images/thumb/index.php", thumb,"287","162","yes");
		String title = jo.has("title")?jo.get("title").getAsString():"";
		// set item image
		AQuery aq2 = aq1.recycle(convertView);
		aq2.id(holder.item_title).text(title);
		aq2.id(holder.item_image).progress(holder.item_progress).image(thumb);
		// FragmentNews.itemClicked reads this thumb URL tag back to pass to the detail screen.
		aq2.id(holder.item_image).tag(thumb);
		convertView.setDrawingCacheEnabled(true);
		return convertView;
	}
}
