/*
 * Shows a list of matches from a live feed, with pull-to-refresh, paging and tap-to-open details.
 * onCreateView builds the refresh header and requests the live feed. renderContent binds the
 * feed's entries to a FragmentMatchScheduleAdapter, or, when that feed is empty, requests the
 * schedule feed, whose result renderContentResult binds instead. JArray is the array that both
 * click handlers and the current adapter read, and moreCb appends later pages to it in place.
 * AQuery finds renderContent, renderContentResult, moreCb and itemClicked by the string names
 * passed to it, so renaming one breaks its callback.
 */
package com.qualetor.facup.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.qualetor.facup.ActivityDetail;
import com.qualetor.facup.R;
import com.qualetor.facup.utils.AppConstants;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.MainGlobals;
import com.qualetor.facup.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.Calendar;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class FragmentMatchSchedule extends Fragment {

	protected static final String TAG = "FragmentMatchSchedule";

	private View mContainer;

	/**
	 * aq is built on the host activity and issues every request; aq2 only holds the query recycled
	 * onto the last tapped row.
	 */
	private AQuery aq, aq2;

	private MainActivity activity;

	/**
	 * Process-wide store through which a tap hands on the chosen entry and its resized image URL.
	 */
	private static MainGlobals mg = MainGlobals.getInstance();

	/**
	 * Adapter built from live-feed entries; moreCb notifies this one after appending a page.
	 */
	private FragmentMatchScheduleAdapter matchScheduleAdapter;

	/**
	 * Adapter built from schedule-feed entries when the live feed comes back empty.
	 */
	private FragmentMatchScheduleAdapter scheduleAdapterNew;

	/**
	 * Static like mContext and JsonItem, so every instance of this fragment shares it and the
	 * latest onCreateView overwrites it.
	 */
	private static ListView mGridView;

	private static Context mContext;

	/**
	 * Entry of the last tapped row, set by both click handlers.
	 */
	private static JsonObject JsonItem;

	/**
	 * JArray is the same object the bound adapter holds, so changes to it show up in the list;
	 * JArrayNext holds only the last page fetched by ajaxMore.
	 */
	private JsonArray JArray, JArrayNext;

	private int mPos = -1;

	private PullToRefreshLayout mPullToRefreshLayout;

	private PtrFrameLayout mPtrFrame;

	String URL_LIVE = AppConstants.FACUP_Feeds.URL_LIVE.getFeed();

	 String URL_FACUP_SCHEDULE = AppConstants.FACUP_Feeds.URL_FACUP_SCHEDULE.getFeed();

	/**
	 * Paging state for ajaxMore. skip moves forward by 10 per page, and ReloadView resets it to 0.
	 */
	int skip = 0, limit = 10;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		Utils.clearGC();
		mContainer = inflater.inflate(R.layout.fragment_match_schedule, null);

		mContext = getActivity();

		aq = new AQuery(getActivity());

		mPtrFrame = (PtrFrameLayout) mContainer
				.findViewById(R.id.material_style_ptr_frame);

		// Uses this class's getContext override, so the header is built on AQuery's context rather
		// than straight from the host.
		final MaterialHeader header = new MaterialHeader(getContext());

		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT,
				PtrFrameLayout.LayoutParams.WRAP_CONTENT));
		header.setPtrFrameLayout(mPtrFrame);

		mPtrFrame.setLoadingMinTime(1000);
		mPtrFrame.setDurationToCloseHeader(2000);
		mPtrFrame.setHeaderView(header);
		mPtrFrame.addPtrUIHandler(header);

		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				// Pulling the list down reloads the live feed from the first page.
				ReloadView();
			}

			@Override
			public boolean checkCanDoRefresh(final PtrFrameLayout frame,
											 final View content, final View header) {
				// Always allowed here; GVOnScrollListener instead disables the whole frame unless
				// the list is at its top.
				return true;
			}
		});

		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		// Replaces the 2000 ms set above, so the header closes over 1000 ms.
		mPtrFrame.setDurationToCloseHeader(1000);
		// With this off, the refresh starts on release after pulling past 1.2 times the header
		// height, not while still pulling.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		// autoRefresh calls onRefreshBegin, which runs ReloadView, so the live feed is also
		// requested from here.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh(false);
			}
		}, 100);

		mGridView = (ListView) mContainer
				.findViewById(R.id.ptr_gridview_schedule);

		// enables pull to refresh only while the list is at the top
		mGridView.setOnScrollListener(new GVOnScrollListener());

		// The first load sends limit=no rather than a number, while ajaxMore sends numeric limit
		// and skip.
		String url2 = URL_LIVE + "?limit=no";

		Logger.i(TAG, "url2=" + url2 + ",skip=" + skip);
		// renderContent is called with the parsed JSONObject, or with null when the request fails.
		aq.ajax(url2, JSONObject.class, this, "renderContent");

		return mContainer;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// onAttach runs before onCreateView, which sets the same activity again.
		mContext = activity;
		Logger.i(TAG, "mContext=" + mContext);
	}

	/**
	 * Resetting skip means the next ajaxMore asks for skip=10 again.
	 */
	private void ReloadView() {
		limit = 10;
		skip = 0;

		String url = URL_LIVE + "?limit=no";

		Logger.i(TAG, "ReloadView url=" + url + ",skip=" + skip);
		aq.ajax(url, JSONObject.class, this, "renderContent");
	}

	/**
	 * Expects a body shaped as feed.entry[...]. A null json closes the refresh header.
	 */
	public void renderContent(String url, JSONObject json, AjaxStatus status) {

		Logger.i(TAG,"json =" + json);
		Logger.d("--------1111------", url);

		if (json != null) {

			JsonParser jsonParser = new JsonParser();

			// Deserialize JSON string into JSON element
			JArray = jsonParser.parse(json.toString()).getAsJsonObject()
					.getAsJsonObject("feed").getAsJsonArray("entry");

			Logger.i(TAG,"JArray =" + JArray.toString());
			
	
			if (JArray.size() < 1) {
				Logger.d("--------1122------", url);
		
				// no live entries, fall back to the schedule feed
				String url2 = URL_FACUP_SCHEDULE;
				Logger.i(TAG, "url22=" + url2);
				 // The header stays open until renderContentResult closes it.
				 aq.ajax(url2, JSONObject.class, this, "renderContentResult");
			
			}else {
				matchScheduleAdapter = new FragmentMatchScheduleAdapter(
						mContext, JArray, aq);
				
				
				// A new adapter on each load, so pages appended earlier by moreCb are dropped on
				// refresh.
				aq.id(mGridView)
				.adapter(matchScheduleAdapter)
				.itemClicked(this, "itemClicked");
		// An AdapterView holds one item-click listener, so this call, made after itemClicked,
		// decides what a tap does.
		mGridView.setOnItemClickListener(myOnItemClickListener);

				
				
				
					// The delay keeps the header visible for 2000 ms after the rows are bound.
					mPtrFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPtrFrame.refreshComplete();
					}
				}, 2000);
			}		
		} else {
			// Failed request or null body: close the header at once so the spinner does not stay.
			mPtrFrame.refreshComplete();
		}
	}
	
	/**
	 * Binds the schedule feed into scheduleAdapterNew the same way renderContent binds the live
	 * feed. JArray is replaced even when the new array is empty, so later taps and moreCb work on
	 * the new array.
	 */
	public void renderContentResult(String url, JSONObject json, AjaxStatus status) {

		Logger.i(TAG,"json renderContentResult =" + json);
		Logger.d("------2222222-----", url);

		if (json != null) {

			JsonParser jsonParser = new JsonParser();

			// Deserialize JSON string into JSON element
			JArray = jsonParser.parse(json.toString()).getAsJsonObject()
					.getAsJsonObject("feed").getAsJsonArray("entry");

			Logger.i(TAG,"JArray =" + JArray.toString());
			
	
			// An empty schedule feed leaves the current adapter as it is and closes the header.
			if (JArray.size() >= 1) {

				scheduleAdapterNew = new FragmentMatchScheduleAdapter(
						mContext, JArray, aq);
				aq.id(mGridView)
				.adapter(scheduleAdapterNew)
				.itemClicked(this, "itemClicked");
		mGridView.setOnItemClickListener(myOnItemClickListener);

				
					
				
				mPtrFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPtrFrame.refreshComplete();
					}
				}, 2000);
			} else {
				mPtrFrame.refreshComplete();
			}
		} else {
			mPtrFrame.refreshComplete();
		}
	}
	

	AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
								long id) {

			Logger.i(TAG, "itemClicked position=" + position + ",JsonItem="
					+ JsonItem);
			// A row still shown from an earlier feed that JArray no longer holds opens nothing.
			if (position >= JArray.size()) return;

			// The adapter draws row n from entry n of this same array, so position indexes it
			// directly.
			JsonItem = JArray.get(position).getAsJsonObject();

			final String default_image_url;
			if (JsonItem.has("thumb")) {
				default_image_url = JsonItem.get("thumb").getAsString();
			} else {
				default_image_url = "";
			}

			// A 287 by 162 thumbnail of the entry's thumb, or of an empty path when the entry has
			// none.
			String url_resize = Utils.GetRealImageUrl(
					"http://api.media.example/images/thumb/index.php",
					default_image_url, "287", "162", "yes");

			Logger.i(TAG, "thumb=" + url_resize);

			// Stored before startActivity, because the intent itself carries only the from and
			// live extras.
			mg.set_JsonObjectItem(JsonItem);
			mg.set_default_image_url(url_resize);

			long expiration_date;
			// A missing or empty-string field counts as 0; a non-numeric string throws in
			// getAsLong.
			if (JsonItem.has("expiration_date")
					&& !JsonItem.get("expiration_date").getAsString()
							.equals("")) {
				expiration_date = JsonItem.get("expiration_date").getAsLong();
			} else {
				expiration_date = 0;
			}

			Logger.i(TAG, "expiration_date=" + expiration_date);

			long start_time, end_time;
			if (JsonItem.has("start_time")
					&& !JsonItem.get("start_time").getAsString().equals("")) {
				start_time = JsonItem.get("start_time").getAsLong();
			} else {
				start_time = 0;
			}
			if (JsonItem.has("end_time")
					&& !JsonItem.get("end_time").getAsString().equals("")) {
				end_time = JsonItem.get("end_time").getAsLong();
			} else {
				end_time = 0;
			}

			Calendar rightNow = Calendar.getInstance();
			// Epoch seconds, compared below against start_time and end_time.
			long current_time = rightNow.getTimeInMillis() / 1000L;

			final String status_live;
			if (JsonItem.has("status_live")) {
				status_live = JsonItem.get("status_live").getAsString();
			} else {
				status_live = "No";
			}

			Logger.i(TAG, "status_live=" + status_live);

			Intent intent;
			Bundle b = new Bundle();
			b.putString("from", "FragmentMatchSchedule");
			// Exact, case-sensitive match: "Yes" gives live=true, while "yes" or a missing field
			// gives false.
			if (status_live.contentEquals("Yes")) {
				b.putString("live", "true");
			} else {
				b.putString("live", "false");
			}

			// Only logged; the extras do not depend on this window. With start 1000, end 2000 and
			// now 1500 it logs live.
			if (current_time >= start_time && current_time <= end_time) {
				Logger.i(TAG, "live_via NOW IS LIVE PLAY");

			} else {
				Logger.i(TAG, "live_via NOW IS NOT LIVE PLAY");

			}

			intent = new Intent(getActivity(),
					ActivityDetail.class);

			intent.putExtras(b);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in_right,
					R.anim.fade_out_left);

		}
	};

	/**
	 * AQuery callback named in both binders; it records the tapped entry in JsonItem and starts no
	 * activity, since myOnItemClickListener handles navigation.
	 */
	public void itemClicked(AdapterView<?> parent, View view, int pos, long id) {

		aq2 = aq.recycle(view);

		Logger.i(TAG, "pos=" + pos);

		JsonItem = JArray.get(pos).getAsJsonObject();

		Bundle b = new Bundle();
		b.putString("live", "true");

	}

	public void scrolledBottom(AbsListView view, int scrollState) {
		Logger.i(TAG, "bottom=" + scrollState);
		// Each call fetches the next page through ajaxMore.
		ajaxMore();
	}

	private void ajaxMore() {
		// Incremented before the request, so after a reload the first call asks for
		// URL_LIVE?limit=10&skip=10, and the next for skip=20.
		skip += 10;

		String url = URL_LIVE + "?limit=" + limit + "&skip=" + skip;

		Logger.i(TAG, "ajaxMore url=" + url + ",skip=" + skip);
		// An empty or failed page leaves skip advanced, so the next call moves on to the following
		// offset.
		aq.ajax(url, JSONObject.class, this, "moreCb");
	}

	public void moreCb(String url, JSONObject json, AjaxStatus status) {

		if (json != null) {

			JsonParser jsonParser = new JsonParser();

			// Parsed into JArrayNext so that JArray keeps the rows already shown.
			JArrayNext = jsonParser.parse(json.toString()).getAsJsonObject()
					.getAsJsonObject("feed").getAsJsonArray("entry");

			Logger.i(TAG, "moreCb JArray =" + JArrayNext.toString());

			if (JArrayNext.size() < 1) {
				Logger.i(TAG, "JArray == null =" + JArrayNext.toString());
			} else {
				Logger.i(TAG, "JArray != null =" + JArrayNext.toString());

				// append the next page to the current list
				for (int i = 0; i < JArrayNext.size(); i++) {
					JsonObject Jobject = (JsonObject) JArrayNext.get(i);
					// Adds to the same array the adapter holds, so getCount grows by the page
					// size; for example, 12 rows plus a page of 10 gives 22.
					JArray.add(Jobject);
				}

				// Without this the list would not pick up the new rows until it is rebound.
				matchScheduleAdapter.notifyDataSetChanged();
			}
		}
	}

	public class GVOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

			Logger.v("first visible count", "" + firstVisibleItem);
			Logger.v("visible count", "" + visibleItemCount);
			Logger.v("total item count", "" + totalItemCount);

			// An empty list also reports 0, so refresh stays enabled then.
			boolean scrollEnabled = firstVisibleItem == 0;
			mPtrFrame.setEnabled(scrollEnabled);

		}

	}

	@Override
	public void onStart() {
		Log.v(TAG, "onStart called");
		super.onStart();

	}

	@Override
	public void onStop() {
		Log.v(TAG, "onStop called");
		super.onStop();

	}

	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

		Logger.v(TAG, "onResume called");

	}

	// context is taken from AQuery
	@Override
	public Context getContext() {
		// AQuery's stored context; get(int) and the refresh header both use it.
		return AQUtility.getContext();
	}

	/**
	 * Resolves a string resource through the overridden getContext.
	 */
	public String get(int id) {
		return getContext().getString(id);
	}

}
