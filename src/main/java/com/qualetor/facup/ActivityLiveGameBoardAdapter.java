/*
 * Binds a Gson array of board posts to list rows showing a title, a relative post time, and the
 * poster's name and rounded picture. Each row's views are cached in a ViewHolder stored as the
 * view's tag, and AQuery is recycled onto the row so loads target the row's views. The adapter
 * keeps the highest position animated so far, so only rows entering below it slide in.
 */
package com.qualetor.facup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ActivityLiveGameBoardAdapter extends BaseAdapter {
	private static final String TAG = "ActivityFaCupBoardAdapter";

	private Context mContext;
	/**
	 * May be null, in which case getCount reports zero rows.
	 */
	private JsonArray JArr;

	/**
	 * Starts at 0, so row 0 never animates; it only grows as rows further down appear.
	 */
	private int mOldposition = 0;
	private AQuery aq1;
	private AQuery aq2;
	Map<String, String> map_check_like;

	public ActivityLiveGameBoardAdapter(Context c, JsonArray _JArr, AQuery aq) {
		mContext = c;
		JArr = _JArr;
		aq1 = aq;
		map_check_like = new HashMap<String, String>();

	}

	public int getCount() {

		return (JArr == null) ? 0 : JArr.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView board_title;
		TextView board_username;
		ImageView board_pic;
		TextView board_time;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		String ret_time = "";
		long ltime = 0;
		long today = System.currentTimeMillis();
		// Only a newly inflated row looks up its child views; a recycled row takes its holder back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = aq1.inflate(convertView, R.layout.board_item, parent);

			holder.board_title = (TextView) convertView.findViewById(R.id.board_title);
			holder.board_username = (TextView) convertView.findViewById(R.id.board_username);
			holder.board_pic = (ImageView) convertView.findViewById(R.id.board_pic);
			holder.board_time = (TextView) convertView.findViewById(R.id.board_time);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final JsonObject jo = JArr.get(position).getAsJsonObject();
		Logger.i(TAG, "jo=" + jo);

		String title = "", comments = "", likes = "";
		String thumb = "";
		String username = "", user_id = "";

		if (jo.has("_id"))
			user_id = jo.get("_id").getAsString();

		// A zero count leaves the text empty instead of producing "0 Comment"; likes follow the
		// same rule.
		if (jo.has("comment_count")) {
			if (jo.get("comment_count").getAsInt() != 0)
				comments = jo.get("comment_count").getAsString() + " Comment";
		}

		if (jo.has("like_count")) {
			if (jo.get("like_count").getAsInt() != 0)
				likes = jo.get("like_count").getAsString() + " Like";
		}

		// Without "create_date" the time stays 0 and is still formatted against now.
		if (jo.has("create_date"))
			ltime = jo.get("create_date").getAsLong();

		ret_time = Utils.CompareFormatTime(today, ltime);

		if (jo.has("title"))
			title = jo.get("title").getAsString();

		// Binds this local AQuery to the row so the image request and texts below act on this
		// row's views.
		AQuery aq2 = aq1.recycle(convertView);

		aq2.id(holder.board_title).text(title);

		aq2.id(holder.board_time).text(ret_time);
		if (jo.has("profile")) {
			JsonObject oProfile = jo.getAsJsonObject("profile");
			if (oProfile.has("profile_image"))
				thumb = oProfile.get("profile_image").getAsString();
			if (oProfile.has("name"))
				username = oProfile.get("name").getAsString();
			aq2.id(holder.board_username).text(username);
			ImageOptions options = new ImageOptions();
			// Sets a 150-pixel corner radius, which renders small thumbnails as circles.
			options.round = 150;
			aq2.id(R.id.board_pic).image(thumb, options).tag(thumb);
		} else {
			// A recycled row drops the name and picture of the post it showed before.
			aq2.id(holder.board_username).text("");
			aq2.id(holder.board_pic).image(R.drawable.avatar);
		}
		Logger.d("ListTest", "Position : " + position);
		// Animates only past the previous maximum: scrolling from 0 to 5 animates rows 1 to 5, and
		// going back to 3 animates nothing.
		if (mOldposition < position) {
			Logger.d("ListTest", "Position < : " + position);
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
			convertView.startAnimation(animation);
			mOldposition = position;
		} else {
			Logger.d("ListTest", "Position > " + position);
		}
		convertView.setDrawingCacheEnabled(true);

		// Every row is shown, a board's only one too, and a recycled row is shown again.
		convertView.setVisibility(View.VISIBLE);

		return convertView;
	}

	/**
	 * Rebinds the aq2 field to the given view and only logs.
	 */
	public void addKeyMapClick(View view) {
		aq2 = aq1.recycle(view);
		Logger.i(TAG, "addKeyMapClick");

		view.getId();

	}

}
