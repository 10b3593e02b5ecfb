/*
 * Shows a paged news feed in a grid with pull-to-refresh, and lifts the first entry of each first
 * page into a separate highlight banner above the grid. Loading starts in onCreateView and again
 * through the refresh handler's ReloadView, and both send the response to renderContent.
 * renderContent splits off the highlight, builds a FragmentNewsAdapter over the remaining entries,
 * then closes the refresh header. Reaching the grid's bottom calls ajaxMore, whose moreCb appends
 * the next page to the same JsonArray the adapter reads. Tapping the banner or a grid item stores
 * the chosen entry and its image URL in MainGlobals, then opens ActivityDetail.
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

public class FragmentNews extends Fragment {
	private static final String TAG = "FragmentNews";
	private MainGlobals mg = MainGlobals.getInstance();
	/**
	 * Static, so every instance of this fragment shares it; it is set again each time a view is
	 * created.
	 */
	private static Context mContext;
	private AQuery aq;
	/**
	 * JArray holds the grid's entries without the highlight, and it is the same object the adapter
	 * reads, so moreCb can append to it in place; JArrayNext holds only the latest extra page.
	 */
	private JsonArray JArray,JArrayNext;
	/**
	 * Static and shared across instances: SplitHilightItems sets JsonItemHilight, and initHilight
	 * and HilightClicked read it.
	 */
	private static JsonObject JsonItem,JsonItemHilight;
	private MainActivity activity;
	private View mContainer;
	private FragmentNewsAdapter mNewsAdapter;
	private PtrFrameLayout mPtrFrame;
	private ImageView hilight_image;
	private ProgressBar hilight_progress;
	private TextView hilight_text;
	GridViewWithHeaderAndFooter mGridview_news;
	View mHeaderView,mFooterView;
	String Url_news = AppConstants.FACUP_Feeds.URL_NEWS.getFeed();
	/**
	 * mSkip is the offset of the last requested page. ajaxMore adds 10 before each request and
	 * ReloadView resets it, so requests go skip=0, 10, 20; mLimit is the page size.
	 */
	int mSkip = 0;
	int mLimit = 10;
	Context myContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Utils.clearGC();
		mContainer = inflater.inflate(R.layout.fragment_news,null);
		mContext = this.getContext();
		aq = new AQuery(this.getActivity());
	    
	    // header
	    mPtrFrame = (PtrFrameLayout) mContainer.findViewById(R.id.material_style_ptr_frame);
	    MaterialHeader header = new MaterialHeader(getContext());
	    int[] colors = getResources().getIntArray(R.array.google_colors);
	    header.setColorSchemeColors(colors);
	    header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
		header.setPtrFrameLayout(mPtrFrame);

        // The refresh indicator stays shown for at least 1000 ms, even when data arrives sooner.
        mPtrFrame.setLoadingMinTime(1000);
        mPtrFrame.setDurationToCloseHeader(2000);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ReloadView();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull begin only when the grid's content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With this off, a refresh starts when the finger is released past 1.2 times the header
        // height, not as soon as that distance is reached.
        mPtrFrame.setPullToRefresh(false);
        // The header stays visible during the refresh until refreshComplete is called.
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // end header
	    
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh(false);
            }
        }, 100);
        
        hilight_image = (ImageView)mContainer.findViewById(R.id.hilight_image);
        hilight_progress = (ProgressBar)mContainer.findViewById(R.id.hilight_progress);
        hilight_text = (TextView)mContainer.findViewById(R.id.hilight_text);
		mGridview_news = (GridViewWithHeaderAndFooter)mContainer.findViewById(R.id.gridview_news);
		mHeaderView = aq.inflate(null, R.layout.item_progress, null);
		// progress footer, removed once no more items are returned
		mFooterView = aq.inflate(null, R.layout.item_progress, null);
		mGridview_news.addFooterView(mFooterView);
		// AQuery calls scrolledBottom and itemClicked by method name. Those methods, like the ajax
		// callbacks renderContent and moreCb and the banner's HilightClicked, must stay public and
		// keep these names and signatures.
		aq.id(mGridview_news).adapter(mNewsAdapter).scrolledBottom(this, "scrolledBottom").itemClicked(this,"itemClicked");
		int mSkip = 0;
		int mLimit = 10;
	    String _Url_news = Url_news + "?limit=" + mLimit + "&skip=" + mSkip;
		Logger.i(TAG, "Url_news="+_Url_news+",skip="+mSkip);
		// AQuery delivers the response asynchronously to renderContent on the UI thread.
		aq.ajax(_Url_news,JSONObject.class,this,"renderContent");
	    
		return mContainer;
	}
	
	/**
	 * The path feed.entry must exist or parsing throws. A null response or an empty entry list
	 * leaves the grid and highlight unchanged, and closes the header at once.
	 */
	public void renderContent(String url, JSONObject json, AjaxStatus status) {
		Logger.i(TAG, "json ="+json);
		if(json != null){
			JsonParser jsonParser = new JsonParser();
			JArray = jsonParser.parse(json.toString()).getAsJsonObject().getAsJsonObject("feed").getAsJsonArray("entry");
			Logger.i(TAG, "JArray ="+JArray.toString());
			if(JArray.size() >= 1){
				Logger.i(TAG,"Before JArray.size() ="+JArray.size());
				// This must run before the adapter is built. It takes entry 0 as the highlight and
				// rebinds JArray to a new array of the rest, so a 10-entry page leaves 9 grid
				// items.
				SplitHilightItems(JArray);
				Logger.i(TAG,"After JArray.size() ="+JArray.size());
				// Each full load creates a new adapter that holds JArray, the array moreCb later
				// appends to.
				mNewsAdapter = new FragmentNewsAdapter(mContext,JArray,aq);
				aq.id(mGridview_news).adapter(mNewsAdapter);
				initHilight();
				// The header closes 2000 ms after the content is bound.
				mPtrFrame.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		                mPtrFrame.refreshComplete();
		            }
		        }, 2000);
			}else{
				mPtrFrame.refreshComplete();
			}
		}else{
			mPtrFrame.refreshComplete();
		}
	}
	
	/**
	 * AQuery calls this when the grid is scrolled to its bottom, and each call requests the next
	 * page.
	 */
	public void scrolledBottom(AbsListView view, int scrollState){
		Logger.i(TAG, "bottom="+scrollState);
		ajaxMore();
	}
	
	private void ajaxMore(){
	      // The offset advances before the request, so after the 10 entries fetched at skip=0 the
	      // first call asks for skip=10 and the second for skip=20.
	      mSkip += 10;
	      String url =Url_news + "?limit=" + mLimit + "&skip=" + mSkip;
	      Logger.i(TAG, "ajaxMore url="+url+",skip="+mSkip);
	      aq.ajax(url, JSONObject.class, this,"moreCb");
	}
	
	public void moreCb(String url, JSONObject json, AjaxStatus status){
		// A null response from a failed request changes nothing, and the progress footer stays.
		if(json!=null){
			JsonParser jsonParser = new JsonParser();
			// Later pages are not split, so their first entry is added to the grid like the rest.
			JArrayNext = jsonParser.parse(json.toString()).getAsJsonObject().getAsJsonObject("feed").getAsJsonArray("entry");
			Logger.i(TAG, "moreCb JArray ="+JArrayNext.toString());
			if(JArrayNext.size()<1){
				Logger.i(TAG, "JArray == null ="+JArrayNext.toString());
				mGridview_news.removeFooterView(mFooterView);
			}else{
				Logger.i(TAG, "JArray != null ="+JArrayNext.toString());
				// Entries are appended in place to the array the adapter reads, then the adapter
				// is notified, so the grid grows without a new adapter.
				for(int i=0;i<JArrayNext.size();i++) {
					JsonObject Jobject = (JsonObject) JArrayNext.get(i);
					JArray.add(Jobject);
				}
				mNewsAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void initHilight(){
		// show hilight image
		aq.id(hilight_text).text(JsonItemHilight.get("title").getAsString());
		String thumb = JsonItemHilight.has("thumb")?JsonItemHilight.get("thumb").getAsString():"";
		// Requests a full-width image with a 16:9 height, using integer division: for widthPixels
		// 1080 the height is 1080*9/16 = 607.
		thumb = Utils.GetRealImageUrl("http://api.thumbs.example/images/thumb/index.php", thumb, String.valueOf(mg.get_widthPixels()), String.valueOf(mg.get_widthPixels()*9/16),"no");
		Logger.i(TAG,"thumb="+thumb);
		ImageOptions options = new ImageOptions();
        // 0.5625 is 9/16, which matches the requested height.
        options.ratio = 0.5625f;
        options.anchor = 1.0f;
        // The thumb URL is stored as the view tag so HilightClicked can read it back, and
        // hilight_progress shows while the image loads.
        aq.id(hilight_image).progress(hilight_progress).image(thumb, options).tag(thumb).clicked(this, "HilightClicked");
		mg.set_default_image_url(thumb);
	}
	
	public void HilightClicked(View view){
		Logger.i(TAG,"HilightClicked="+view);
		// The entry and image URL reach ActivityDetail through the MainGlobals singleton; the
		// Bundle only carries from=facebook.
		mg.set_JsonObjectItem(JsonItemHilight);
		mg.set_default_image_url(view.getTag().toString());
		Bundle b = new Bundle();
        b.putString("from", "facebook");
        Intent intent = new Intent(this.getActivity(), ActivityDetail.class);
        intent.putExtras(b);
        startActivity(intent);
         
        // Called right after startActivity, so the switch to the detail screen uses these
        // animations.
        getActivity().overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_left);  
	}
	
	private void SplitHilightItems(JsonArray ja){
		JsonArray jArrTmp = new JsonArray();
		// Copies entries 1 to n-1 into a new array, and entry 0 becomes JsonItemHilight. A
		// single-entry page leaves an empty grid list.
		for(int i=0;i<ja.size();i++){
			if(i!=0){
				JsonObject jo = ja.get(i).getAsJsonObject();
				jArrTmp.add(jo);
				Logger.i(TAG,"add new jArrTmp items="+i);
			}else{
				JsonItemHilight = ja.get(i).getAsJsonObject();
				Logger.i(TAG,"JsonItemHilight items="+i);
			}
		}
		JArray=null;
		// The field now points at the new array, not the one passed in, so callers must read
		// JArray after this call.
		JArray=jArrTmp;
	}
	
	private void ReloadView(){
		// JArray keeps the shown entries until renderContent replaces them.
	      mLimit = 10;
	      // With the offset reset, the next ajaxMore asks for skip=10 again.
	      mSkip = 0;
	      // reset the ajax callback
	      aq.id(mGridview_news).adapter(mNewsAdapter).scrolledBottom(this, "scrolledBottom");
	      String u = Url_news + "?limit=" + mLimit + "&skip=" + mSkip;
	      Logger.i(TAG, "ReloadView url="+u+",skip="+mSkip);
	      aq.ajax(u, JSONObject.class, this,"renderContent");
	}
	
	public void itemClicked(AdapterView<?> parent, View view, final int pos, long id) {
		// Points aq at the clicked item view, so the aq.id(R.id.item_image) calls below find the
		// image inside that item.
		aq.recycle(view);
	      Logger.i(TAG, "pos="+pos);
	      aq.id(R.id.item_image).getTag();
	      Logger.i(TAG,"image tag ="+aq.id(R.id.item_image).getTag());
	      // pos indexes JArray directly because adapter item i is JArray entry i, and the
	      // highlight is not in this list.
	      JsonItem = JArray.get(pos).getAsJsonObject();
	      mg.set_JsonObjectItem(JsonItem);
	      // The tag is the thumb URL that FragmentNewsAdapter.getView set on the image.
	      mg.set_default_image_url(aq.id(R.id.item_image).getTag().toString());
	      Bundle b = new Bundle();
	      b.putString("from", "facebook");
	      Intent intent = new Intent(this.getActivity(), ActivityDetail.class);
	      intent.putExtras(b);
	      startActivity(intent);
	         
	      getActivity().overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_left);
	}
	
	@Override
    public void onAttach(Activity act) {
        myContext = act;
        super.onAttach(act);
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
