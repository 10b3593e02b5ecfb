/*
 * Shows a video feed. The first entry becomes a highlight banner above a grid that lists the rest,
 * a pull-to-refresh reloads the first page, and reaching the bottom of the grid fetches and
 * appends further pages. Responses arrive through AQuery callbacks named by string: renderContent
 * handles first pages and moreCb handles later ones. renderContent passes the entries through
 * SplitHilightItems, builds a new FragmentVideoAdapter over JArray and fills the banner, while
 * moreCb appends to that same JArray. Both click handlers store the chosen entry and its image URL
 * in the MainGlobals singleton before starting ActivityDetail.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.qualetor.facup.ActivityDetail;
import com.qualetor.facup.R;
import com.qualetor.facup.utils.AppConstants;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.MainGlobals;
import com.qualetor.facup.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONObject;

public class FragmentVideo extends Fragment {
    private static final String TAG = "FragmentVideo";
    private View mContainer;

    private ImageView hilight_image;
    private ProgressBar hilight_progress;
    private TextView hilight_text;

    GridViewWithHeaderAndFooter mGridview_news_video;

    private FragmentVideoAdapter mVideoAdapter;
    /**
     * These are static, so every instance shares the last clicked item and the highlight;
     * SplitHilightItems must set JsonItemHilight before initHilight or HilightClicked reads it.
     */
    private static JsonObject JsonItem;
    private static JsonObject JsonItemHilight;

    Context myContext;

    private AQuery aq;
    private MainGlobals mg = MainGlobals.getInstance();

    /**
     * JArray backs the grid adapter and is appended to in place; JArrayNext holds only the most
     * recent extra page.
     */
    private JsonArray JArray, JArrayNext;
    /**
     * Static, set again in each onCreateView and handed to every new adapter.
     */
    private static Context mContext;

    String Url_news_video = AppConstants.FACUP_Feeds.URL_VIDEOS.getFeed();
    /**
     * Appended to every request URL, after the limit and skip parameters.
     */
    String Filter = "&fillter=%22category_id%22:%22211,213,214%22";

    /**
     * mSkip is the offset of the most recently requested page, and mLimit is the page size sent
     * with each request.
     */
    int mSkip = 0, mLimit = 10;
    boolean isLoadMore = false;

    View mHeaderView;
    View mFooterView;

    private PtrFrameLayout mPtrFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Utils.clearGC();
        mContainer = inflater.inflate(R.layout.fragment_video, null);
        mContext = getContext();

        aq = new AQuery(getActivity());

        mPtrFrame = (PtrFrameLayout) mContainer.findViewById(R.id.material_style_ptr_frame);

        // header
        final MaterialHeader header = new MaterialHeader(getContext());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPtrFrameLayout(mPtrFrame);
        // Keeps the refresh indicator up for at least one second; the close duration of 2000 set
        // here is replaced by the 1000 set further down.
        mPtrFrame.setLoadingMinTime(1000);
        mPtrFrame.setDurationToCloseHeader(2000);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);

        // onRefreshBegin reloads the first page, and checkCanDoRefresh lets a pull start only when
        // the content is scrolled to its top.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ReloadView();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // The header has to be dragged to 1.2 times its height to trigger. With pull-to-refresh
        // off, the refresh starts on release rather than during the drag, and the header stays
        // visible while the refresh runs.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        // The automatic refresh calls onRefreshBegin, so ReloadView sends a first-page request in
        // addition to the one sent further down.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh(false);
            }
        }, 100);

        hilight_image = (ImageView) mContainer.findViewById(R.id.hilight_image);
        hilight_progress = (ProgressBar) mContainer.findViewById(R.id.hilight_progress);
        hilight_text = (TextView) mContainer.findViewById(R.id.hilight_text);

        mGridview_news_video = (GridViewWithHeaderAndFooter) mContainer.findViewById(R.id.gridview_news_video);

        // Progress views; only the footer is attached to the grid
        mHeaderView = aq.inflate(null, R.layout.item_progress, null);

        mFooterView = aq.inflate(null, R.layout.item_progress, null);
        mGridview_news_video.addFooterView(mFooterView);

        // On first creation mVideoAdapter is still null, so the grid stays empty until
        // renderContent sets a real adapter. The strings must match the public scrolledBottom and
        // itemClicked methods, because AQuery finds them by name through reflection.
        aq.id(mGridview_news_video).adapter(mVideoAdapter).scrolledBottom(this, "scrolledBottom").itemClicked(this, "itemClicked");

        // These locals shadow the fields, so this request always uses limit 10 and skip 0 and
        // leaves the fields unchanged.
        int mSkip = 0;
        int mLimit = 10;
        String _Url_news = Url_news_video + "?limit=" + mLimit + "&skip=" + mSkip+ Filter;

        Logger.i(TAG, "Url_news_video=" + _Url_news + ",skip=" + mSkip);
        // AQuery calls renderContent by name, so its name and its (String, JSONObject, AjaxStatus)
        // signature must stay as they are.
        aq.ajax(_Url_news, JSONObject.class, this, "renderContent");

        return mContainer;
    }

    public void renderContent(String url, JSONObject json, AjaxStatus status) {
        Logger.i(TAG, "json =" + json);
        if (json != null) {
            JsonParser jsonParser = new JsonParser();
            // The body must contain feed.entry; if either level is missing, this chain throws
            // instead of returning.
            JArray = jsonParser.parse(json.toString()).getAsJsonObject().getAsJsonObject("feed").getAsJsonArray("entry");
            Logger.i(TAG, "JArray =" + JArray.toString());

            // A feed with entries closes the header two seconds later; an empty one, or a failed
            // request, at once.
            if (JArray.size() >= 1) {

                Logger.i(TAG, "Before JArray.size() =" + JArray.size());
                // Must run before the adapter is built and before initHilight: it takes entry 0
                // out as the highlight. For example, 10 entries give one banner and 9 grid cells,
                // and a single entry gives a filled banner over an empty grid.
                SplitHilightItems(JArray);
                Logger.i(TAG, "After JArray.size() =" + JArray.size());

                // A new adapter is built on each first-page response, over the freshly split
                // JArray.
                mVideoAdapter = new FragmentVideoAdapter(mContext, JArray, aq);
                aq.id(mGridview_news_video).adapter(mVideoAdapter);

                initHilight();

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


    /**
     * AQuery calls this when the grid reaches its bottom. Each call sends another request, and
     * nothing here waits for an earlier one to return.
     */
    public void scrolledBottom(AbsListView view, int scrollState) {
        Logger.i(TAG, "bottom=" + scrollState);
        ajaxMore();
    }


    private void ajaxMore() {
        // Skip advances by 10 before the response arrives, whatever mLimit is and whether or not
        // the request succeeds; after two bottom scrolls it is 20. Like the first page, it carries
        // the Filter.
        mSkip = mSkip + 10;
        String url = Url_news_video + "?limit=" + mLimit + "&skip=" + mSkip + Filter;
        Logger.i(TAG, "ajaxMore url=" + url + ",skip=" + mSkip);
        aq.ajax(url, JSONObject.class, this, "moreCb");
    }

    /**
     * A failed request (null json) changes nothing, although mSkip has already advanced. An empty
     * page removes the loading footer. Otherwise each entry is added to JArray, the same array the
     * adapter holds, and notifyDataSetChanged redraws the grid.
     */
    public void moreCb(String url, JSONObject json, AjaxStatus status) {
        if (json != null) {

            JsonParser jsonParser = new JsonParser();
            JArrayNext = jsonParser.parse(json.toString()).getAsJsonObject().getAsJsonObject("feed").getAsJsonArray("entry");
            Logger.i(TAG, "moreCb JArray =" + JArrayNext.toString());

            if (JArrayNext.size() < 1) {
                Logger.i(TAG, "JArray == null =" + JArrayNext.toString());

                mGridview_news_video.removeFooterView(mFooterView);
            } else {
                Logger.i(TAG, "JArray != null =" + JArrayNext.toString());
                for (int i = 0; i < JArrayNext.size(); i++) {

                    // The cast assumes every entry is a JSON object; any other kind throws
                    // ClassCastException.
                    JsonObject Jobject = (JsonObject) JArrayNext.get(i);
                    JArray.add(Jobject);
                }

                mVideoAdapter.notifyDataSetChanged();
                isLoadMore = false;

            }
        }
    }

    /**
     * Needs a highlight that has a title; a missing thumb becomes an empty path. The thumbnail is
     * sized to the screen width and 9/16 of it: a width of 1080 asks for 1080 by 607, since 9720 /
     * 16 = 607.5 is truncated.
     */
    public void initHilight() {
        aq.id(hilight_text).text(JsonItemHilight.get("title").getAsString());

        String thumb = JsonItemHilight.has("thumb") ? JsonItemHilight.get("thumb").getAsString() : "";
        thumb = Utils.GetRealImageUrl("http://api.media-host.example/images/thumb/index.php", thumb, String.valueOf(mg.get_widthPixels()), String.valueOf((mg.get_widthPixels() * 9) / 16), "no");
        Logger.i(TAG, "thumb=" + thumb);

        ImageOptions options = new ImageOptions();
        // 0.5625 is 9/16, matching the size requested above.
        options.ratio = 0.5625f;
        options.anchor = 1.0f;
        // The URL is stored as the view's tag so HilightClicked can read it back; HilightClicked
        // is found by name.
        aq.id(hilight_image).progress(hilight_progress).image(thumb, options).tag(thumb).clicked(this, "HilightClicked");
        mg.set_default_image_url(thumb);

    }

    public void HilightClicked(View view) {
        Logger.i(TAG, "HilightClicked=" + view);
        // Hands the highlight entry and its thumbnail URL to the detail screen through the shared
        // globals, the same way itemClicked does for grid items.
        mg.set_JsonObjectItem(JsonItemHilight);
        mg.set_default_image_url(view.getTag().toString());

        Bundle b = new Bundle();
        b.putString("from", "facebook");

        Intent intent = new Intent(getActivity(), ActivityDetail.class);
        intent.putExtras(b);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_left);
    }


    /**
     * Walks ja once: index 0 becomes JsonItemHilight, and every later entry is copied in order
     * into a new array that replaces JArray. An empty ja would leave the highlight unchanged and
     * JArray empty, but renderContent only calls this with at least one entry.
     */
    private void SplitHilightItems(JsonArray ja) {

        JsonArray jArrTmp = new JsonArray();

        for (int i = 0; i < ja.size(); i++) {
            if (i != 0) {
                JsonObject jo = ja.get(i).getAsJsonObject();
                jArrTmp.add(jo);
                Logger.i(TAG, "add new jArrTmp items=" + i);
            } else {
                JsonItemHilight = ja.get(i).getAsJsonObject();
                Logger.i(TAG, "JsonItemHilight items=" + i);
            }
        }

        JArray = null;
        JArray = jArrTmp;
    }

    private void ReloadView() {
        // Resets paging so the next bottom scroll asks for skip 10 again. JArray keeps the shown
        // entries until renderContent replaces it.
        mLimit = 10;
        mSkip = 0;
        // Sets the current adapter again and re-registers the bottom-scroll callback. The response
        // goes to renderContent, which replaces both JArray and the adapter.
        aq.id(mGridview_news_video).adapter(mVideoAdapter).scrolledBottom(this, "scrolledBottom");

        String u = Url_news_video + "?limit=" + mLimit + "&skip=" + mSkip + Filter;
        Logger.i(TAG, "ReloadView url="+u+",skip=" + mSkip);
        aq.ajax(u, JSONObject.class, FragmentVideo.this, "renderContent");

    }

    /**
     * pos indexes JArray directly; only a footer is attached, so grid positions match array
     * indexes. recycle points the shared aq at the clicked cell, so the item_image lookups find
     * that cell's image and the thumbnail URL the adapter stored in its tag.
     */
    public void itemClicked(AdapterView<?> parent, View view, int pos, long id) {
        aq.recycle(view);

        Logger.i(TAG, "pos=" + pos);
        aq.id(R.id.item_image).getTag();
        Logger.i(TAG, "image tag =" + aq.id(R.id.item_image).getTag());

        JsonItem = JArray.get(pos).getAsJsonObject();

        mg.set_JsonObjectItem(JsonItem);
        mg.set_default_image_url(aq.id(R.id.item_image).getTag().toString());

        Bundle b = new Bundle();
        b.putString("from", "facebook");

        Intent intent = new Intent(getActivity(), ActivityDetail.class);
        intent.putExtras(b);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_left);
    }

    @Override
    public void onAttach(Activity activity) {
        myContext = activity;
        super.onAttach(activity);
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
