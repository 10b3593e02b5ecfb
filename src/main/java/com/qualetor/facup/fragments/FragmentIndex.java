/*
 * Builds the home screen: a paged news grid and a schedule slider, both filled from JSON feeds
 * fetched with AQuery. onCreateView inflates the layout and starts two requests, whose results
 * arrive in renderContent and renderSchedule. AQuery calls these and the other callbacks by the
 * method names passed as strings, so those names and their signatures must stay as they are. News
 * entries live in the static JArray, which the grid adapter shares; moreCb appends later pages to
 * it in place and then notifies the adapter. The schedule comes from the live feed, or from match
 * results when that feed has no entries.
 */
package com.qualetor.facup.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.qualetor.facup.ActivityDetail;
import com.qualetor.facup.R;
import com.qualetor.facup.rabbit.ChatRabbitMQConnector;
import com.qualetor.facup.rabbit.ChatService;
import com.qualetor.facup.rabbit.Do7HDRabbit;
import com.qualetor.facup.utils.AppConstants;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.MainGlobals;
import com.qualetor.facup.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.viewpagerindicator.CirclePageIndicator;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.json.JSONObject;

public class FragmentIndex extends Fragment {
	static JsonArray JarrQuiz;

	protected static final String TAG = "FragmentIndex";

	/** chat **/
	// chat service binder
	private ChatService mChatService;
	// binding state
	private boolean mBoundToChatService;
	private static ChatRabbitMQConnector mMessageConsumer;

	private Do7HDRabbit do7r = Do7HDRabbit.getInstance();

	// user info
	private AppConstants.UserInfo uInfo = AppConstants.UserInfo.INSTANCE;

	/**
	 * Static, so its contents outlive this fragment instance. Each schedule response replaces it.
	 */
	private static JsonArray JArraySchedule = new JsonArray();

	private View mContainer;

	private AQuery aq;
	Context mContext;

	TextView rabbit_message;

	String Url_news = AppConstants.FACUP_Feeds.URL_NEWS.getFeed();
	String Url_Live = AppConstants.FACUP_Feeds.URL_LIVE.getFeed();
	String Url_MATCH_RESULT = AppConstants.FACUP_Feeds.URL_MATCH_RESULT.getFeed();

	// News
	private static JsonArray JArray;
	private JsonObject JsonItem;
	// paging
	private JsonArray JArrayNext;
	/**
	 * Offset of the next news page. It starts at 0 and grows by 10 on each bottom scroll, which
	 * matches the page size in mLimit.
	 */
	int mSkip = 0;
	int mLimit = 10;

	private FragmentIndexNewsAdapter mNewsAdapter;
	static MainGlobals mg = MainGlobals.getInstance();

	FragmentManager mFragManager;
	FragmentIndexScheduleAdapter mAdapter;

	private FragmentActivity myContext;
	View mFooterView;
	View mHeaderView;

	ViewPager mPager;
	GridViewWithHeaderAndFooter mGridview_news;
	CirclePageIndicator mIndicator;
	RelativeLayout mCustom_slide;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Utils.clearGC();
		mContainer = inflater.inflate(R.layout.fragment_home, null);
		aq = new AQuery(getActivity());
		mContext = getActivity();
		// init UI
		mCustom_slide = (RelativeLayout) mContainer
				.findViewById(R.id.custom_slide);

		mFragManager = getChildFragmentManager();

		mPager = (ViewPager) mContainer.findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) mContainer
				.findViewById(R.id.indicator);
		mGridview_news = (GridViewWithHeaderAndFooter) mContainer
				.findViewById(R.id.gridview_news);
		mHeaderView = aq.inflate(null, R.layout.item_progress, null);
		// The footer is a progress row that stays under the grid until a page comes back empty.
		mFooterView = aq.inflate(null, R.layout.item_progress, null);
		mGridview_news.addFooterView(mFooterView);

		// mNewsAdapter is still null at this point; the grid gets its adapter in renderContent
		// once the first page arrives. scrolledBottom and itemClicked are looked up on this
		// fragment by name.
		aq.id(mGridview_news)
				.adapter(mNewsAdapter)
				.scrolledBottom(this, "scrolledBottom")
				.itemClicked(this, "itemClicked");

		// Example: the first request asks for limit=10&skip=0, the first bottom scroll asks for
		// skip=10, and the next for skip=20.
		mSkip = 0;
		mLimit = 10;
		String _Url_news = Url_news + "?limit=" + mLimit + "&skip=" + mSkip;

		Logger.i(TAG, "Url_news=" + _Url_news + ",skip=" + mSkip);
		aq.ajax(_Url_news, JSONObject.class, this, "renderContent");
		aq.ajax(Url_Live, JSONObject.class, this, "renderSchedule");
		return mContainer;
	}

	/**
	 * aq.recycle(view) scopes the following aq.id lookups to the tapped cell. R.id.item_image is
	 * therefore that cell's image, whose tag holds the thumbnail URL set by the news adapter.
	 */
	public void itemClicked(AdapterView<?> parent, View view, int pos, long id) {
		aq.recycle(view);
		Logger.i(TAG, "pos=" + pos);
		Logger.i(TAG, "image tag =" + aq.id(R.id.item_image).getTag());

		// pos indexes JArray directly, so grid positions must follow the array's order.
		JsonItem = JArray.get(pos).getAsJsonObject();

		// The detail screen receives the entry and its image through MainGlobals, not through the
		// intent; only "from" travels as an extra.
		mg.set_JsonObjectItem(JsonItem);

		mg.set_default_image_url(aq.id(R.id.item_image).getTag().toString());

		Bundle b = new Bundle();
		b.putString("from", "facebook");
		Intent intent = new Intent(getActivity(), ActivityDetail.class);
		intent.putExtras(b);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fade_in_right,
				R.anim.fade_out_left);
	}

	/**
	 * Sets the slide area's height to the highlight bitmap's height, scaled by the smaller of the
	 * two screen-to-bitmap ratios (width and height) so the bitmap would fit both ways. Only the
	 * height is applied. Example: a 1080x1920 screen and a 720x400 bitmap give ratios 1.5 and 4.8,
	 * so 1.5 is used and the height becomes 600.
	 */
	private void SetNewScheduleView() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		BitmapDrawable bmap = (BitmapDrawable) getActivity().getResources()
				.getDrawable(R.drawable.bg_mainhilight);
		float bmapWidth = bmap.getBitmap().getWidth();
		float bmapHeight = bmap.getBitmap().getHeight();

		float wRatio = width / bmapWidth;
		float hRatio = height / bmapHeight;

		float ratioMultiplier = wRatio;

		if (hRatio < wRatio)
			ratioMultiplier = hRatio;

		int newBmapWidth = (int) (bmapWidth * ratioMultiplier);
		int newBmapHeight = (int) (bmapHeight * ratioMultiplier);

		Logger.i(TAG, "hilight_image newBmapWidth=" + newBmapWidth
				+ ", newBmapHeight=" + newBmapHeight);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCustom_slide
				.getLayoutParams();
		params.height = newBmapHeight;

		mCustom_slide.setLayoutParams(params);

	}

	/**
	 * Called by AQuery when the grid is scrolled to the bottom. Each call advances mSkip and
	 * fetches another page.
	 */
	public void scrolledBottom(AbsListView view, int scrollState) {
		Logger.i(TAG, "bottom=" + scrollState);
		ajaxMore();
	}

	private void ajaxMore() {
		mSkip += 10;
		String url = Url_news + "?limit=" + mLimit + "&skip=" + mSkip;
		Logger.i(TAG, "ajaxMore url=" + url + ",skip=" + mSkip);
		aq.ajax(url, JSONObject.class, this, "moreCb");
	}

	/**
	 * A null json, as from a failed request, leaves the grid unchanged.
	 */
	public void moreCb(String url, JSONObject json, AjaxStatus status) {
		if (json != null) {
			JsonParser jsonParser = new JsonParser();
			JsonElement element = jsonParser.parse(json.toString());
			JArrayNext = element.getAsJsonObject().getAsJsonObject("feed")
					.getAsJsonArray("entry");
			Logger.i(TAG, "moreCb JArray =" + JArrayNext.toString());

			// An empty page removes the progress footer.
			if (JArrayNext.size() < 1) {
				// no more entries: stop showing the loading footer
				Logger.i(TAG, "JArray == null =" + JArrayNext.toString());
				mGridview_news.removeFooterView(mFooterView);
			} else {
				Logger.i(TAG, "JArray != null =" + JArrayNext.toString());

				for (int i = 0; i < JArrayNext.size(); i++) {
					JsonObject Jobject = (JsonObject) JArrayNext.get(i);
					// Appending to JArray grows the same array the adapter was built with, so
					// notifying the adapter is enough to show the new entries.
					JArray.add(Jobject);
				}
				mNewsAdapter.notifyDataSetChanged();
			}
		}
	}

	public void renderContent(String url, JSONObject json, AjaxStatus status) {
		Logger.i(TAG, "renderContent json =" + json);

		// A null response or an empty first page leaves the grid without an adapter.
		if (json != null) {
			JsonParser jsonParser = new JsonParser();
			JsonElement element = jsonParser.parse(json.toString());
			JArray = element.getAsJsonObject().getAsJsonObject("feed")
					.getAsJsonArray("entry");
			Logger.i(TAG, "JArray =" + JArray.toString());
			if (JArray.size() >= 1) {
				// The adapter holds JArray itself rather than a copy, and moreCb relies on that.
				mNewsAdapter = new FragmentIndexNewsAdapter(mContext, JArray,
						aq);
				aq.id(mGridview_news).adapter(mNewsAdapter);
			}
		}
	}

	public void renderSchedule(String url, JSONObject json, AjaxStatus status) {
		Logger.i(TAG, "renderSchedule json =" + json);
		// The slide height is set before the null check, so the area is sized even when the live
		// request fails.
		SetNewScheduleView();
		if (json == null) {
			return;
		}
		JsonParser jsonParser = new JsonParser();
		JsonElement element = jsonParser.parse(json.toString());
		JArraySchedule = element.getAsJsonObject().getAsJsonObject("feed")
				.getAsJsonArray("entry");

		Logger.i(TAG, "renderSchedule JArraySchedule ="
				+ JArraySchedule.toString());

		// No live entries, so match results are fetched instead and rendered by
		// renderScheduleResult.
		if (JArraySchedule.size() < 1) {
			// nothing live: fall back to the match results
			aq.ajax(Url_MATCH_RESULT, JSONObject.class, this,
					"renderScheduleResult");
		} else {
			for (int ii = 0; ii < JArraySchedule.size(); ii++) {
				JsonObject item = JArraySchedule.get(ii)
						.getAsJsonObject();
				Logger.i(TAG, "ii=" + ii + ",item=" + item);
			}
			RenderViewSchedule();
		}

	}

	public void renderScheduleResult(String url, JSONObject json,
			AjaxStatus status) {
		Logger.i(TAG, "renderScheduleResult json =" + json);
		SetNewScheduleView();
		if (json != null) {
			JsonParser jsonParser = new JsonParser();
			JsonElement element = jsonParser.parse(json.toString());
			JArraySchedule = element.getAsJsonObject().getAsJsonObject("feed")
					.getAsJsonArray("entry");

			Logger.i(TAG, "renderSchedule JArraySchedule ="
					+ JArraySchedule.toString());

			// An empty result list leaves the pager without an adapter.
			if (JArraySchedule.size() >= 1) {
				RenderViewSchedule();
			}
		}

	}

	/**
	 * The indicator reads its pages from the pager, so the adapter and its count are set before
	 * setViewPager.
	 */
	private void RenderViewSchedule() {
		mAdapter = new FragmentIndexScheduleAdapter(mFragManager,
				JArraySchedule);
		mAdapter.setCount(JArraySchedule.size());
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
		Logger.i(TAG, "XXXX");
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

	@Override
	public void onDetach() {

		super.onDetach();
		Logger.v(TAG, "onDetach called");
	}
}
