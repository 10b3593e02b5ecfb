/*
 * Lists match results in a grid with pull-to-refresh, and labels each entry with its round only
 * where a new round begins. onCreateView and the refresh handler's ReloadView both request the
 * feed with limit=no and send the response to renderContent. renderContent builds a parallel
 * JSONArray of wrapped entries with round labels and passes both arrays to FragmentResultAdapter.
 * checkCanDoRefresh always allows a pull, so GVOnScrollListener limits pulls to the top by
 * enabling the frame only while the first item is visible. AQuery calls renderContent, moreCb and
 * itemClicked by name, so they must stay public and keep their signatures.
 */
package com.qualetor.facup.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.qualetor.facup.R;
import com.qualetor.facup.utils.AppConstants;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.MainGlobals;
import com.qualetor.facup.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentResult extends Fragment {
	protected static final String TAG = "FragmentResult";
	/**
	 * Static, so every instance of this fragment shares these.
	 */
	private static GridView mGridView;
	private static Context mContext;
	private static MainGlobals mg = MainGlobals.getInstance();
	private AQuery aq,aq2;
	/**
	 * JArray is the same array object passed to the adapter, so moreCb appends to it in place.
	 */
	private JsonArray JArray,JArrayNext;
    private PtrClassicFrameLayout mPtrFrame;
    private FragmentResultAdapter resultAdapter;
    private View mContainer;
	private static JsonObject JsonItem;
    private int mPos=-1;
    String URL_MATCH_RESULT = AppConstants.FACUP_Feeds.URL_MATCH_RESULT.getFeed();
	/**
	 * These shape only the paged URL in ajaxMore; the limit=no requests just log mSkip.
	 */
	int mSkip = 0;
	int mLimit = 10;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Utils.clearGC();
		mContainer = inflater.inflate(R.layout.fragment_result,null);
		// getContext is overridden below, so this stores AQuery's context and replaces the
		// activity that onAttach set earlier.
		mContext = this.getContext();
		aq = new AQuery(this.getActivity());
		mGridView = (GridView)mContainer.findViewById(R.id.ptr_gridview_result);
		// header
	    mPtrFrame = (PtrClassicFrameLayout)mContainer.findViewById(R.id.material_style_ptr_frame);
	    MaterialHeader header = new MaterialHeader(this.getContext());
	    int[] colors = getResources().getIntArray(R.array.google_colors);
	    header.setColorSchemeColors(colors);
	    header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
	    header.setPadding(0, 15, 0, 10);
	    header.setPtrFrameLayout(mPtrFrame);
	    mPtrFrame.setHeaderView(header);
	    mPtrFrame.addPtrUIHandler(header);
	    mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                ReloadView();
            }
 
            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                 // Always allows a pull; GVOnScrollListener instead disables the frame whenever
                 // the grid is not at its top.
                 return true;
            }
        });
	    mPtrFrame.setResistance(1.7f);
	    mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
	    mPtrFrame.setDurationToClose(200);
	    mPtrFrame.setDurationToCloseHeader(1000);
	    mPtrFrame.setPullToRefresh(false);
	    mPtrFrame.setKeepHeaderWhenRefresh(true);
	    // After 100 ms, a programmatic refresh runs ReloadView, which requests the feed again.
	    mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh(false);
            }
        }, 100);
	    // end header
		
		aq.id(mGridView).adapter(resultAdapter).itemClicked(this, "itemClicked");
		// Sets a new scroll listener so the frame's enabled state follows the grid's position.
		mGridView.setOnScrollListener(new GVOnScrollListener());
		String u = URL_MATCH_RESULT + "?limit=no";
	    Logger.i(TAG, "url2="+u+",skip="+mSkip);
	    aq.ajax(u, JSONObject.class, this,"renderContent");
		return mContainer;
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    mContext= activity;
	}
	
	private void ReloadView(){
		mLimit = 10;
	    mSkip = 0;
		String u = URL_MATCH_RESULT + "?limit=no";
	    Logger.i(TAG, "ReloadView url="+u+",skip="+mSkip);
	    aq.ajax(u, JSONObject.class, this,"renderContent");
	}
	
	/**
	 * Each entry must carry "round", or getAsString throws. Only the first of each run of equal
	 * rounds keeps its label and the rest get "". For example, rounds A, A, B, A give "A", "",
	 * "B", "A". On a null or empty response nothing changes and the header closes at once.
	 */
	public void renderContent(String url, JSONObject json, AjaxStatus status) throws JSONException {
		Logger.i(TAG, "json ="+json);
		if(json != null){
			JsonParser jsonParser = new JsonParser();
			JArray = jsonParser.parse(json.toString()).getAsJsonObject().getAsJsonObject("feed").getAsJsonArray("entry");
			Logger.i(TAG, "JArray ="+JArray.toString());
			if(JArray.size() >= 1){
				String tmpRound = "";
				JSONArray JArrayTmp = new JSONArray();
				for(int i=0; i < JArray.size(); i++) {
					JsonObject jo = JArray.get(i).getAsJsonObject();
					Logger.d(i + " -> " + jo.get("round").getAsString(), jo.get("round").getAsString());
					JSONObject jsonObj = new JSONObject();
					// Each wrapper holds the original entry under JsonObject and its label under
					// round, at the same index as in JArray.
					jsonObj.put("JsonObject", jo);
					// tmpRound starts empty, so the first entry always gets its label unless its
					// own round is empty.
					if (!tmpRound.equals((jo.get("round").getAsString()))) {
						tmpRound = jo.get("round").getAsString();
						Logger.d(i + " in -> " + jo.get("round").getAsString(), jo.get("round").getAsString());
						jsonObj.put("round", jo.get("round").getAsString());
					} else {
						jsonObj.put("round", "");
					}
					Logger.d(TAG, tmpRound);
					Logger.d("tmpRound " + i, tmpRound);
					JArrayTmp.put(jsonObj);
				}
				// The adapter gets both the raw entries and the labelled wrappers, which have
				// equal length at this point.
				resultAdapter = new FragmentResultAdapter(mContext, JArray, aq, JArrayTmp);
				aq.id(mGridView).adapter(resultAdapter);
				
				// The header closes 2000 ms after the grid is bound.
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
	
	public void itemClicked(AdapterView<?> parent, View view, final int pos, long id) {
		aq.recycle(view);
	      Logger.i(TAG, "pos="+pos);
	      // Keeps the tapped entry in the static JsonItem.
	      JsonItem = JArray.get(pos).getAsJsonObject();
	      Bundle tmp = new Bundle();
		  tmp.putString("live", "true");
	}
 	
	public void scrolledBottom(AbsListView view, int scrollState){
		Logger.i(TAG, "bottom="+scrollState);
		ajaxMore();
	}
	
	private void ajaxMore(){
	    // The offset advances before each request, so the first call asks for skip=10 and the next
	    // for skip=20.
	    mSkip += 10;
	    String url = URL_MATCH_RESULT + "?limit=" + mLimit + "&skip=" + mSkip;
	    Logger.i(TAG, "ajaxMore url="+url+",skip="+mSkip);
	    aq.ajax(url, JSONObject.class, this,"moreCb");
	}
	
	public void moreCb(String url, JSONObject json, AjaxStatus status){
		// A null response or an empty page changes nothing.
		if(json!=null){
			JsonParser jsonParser = new JsonParser();
			JArrayNext = jsonParser.parse(json.toString()).getAsJsonObject().getAsJsonObject("feed").getAsJsonArray("entry");
			Logger.i(TAG, "moreCb JArray ="+JArrayNext.toString());
			if(JArrayNext.size()<1){
				Logger.i(TAG, "JArray == null ="+JArrayNext.toString());
			}else{
				Logger.i(TAG, "JArray != null ="+JArrayNext.toString());
				for(int i=0;i<JArrayNext.size();i++) {
					JsonObject Jobject = (JsonObject) JArrayNext.get(i);
					// New entries are appended in place to the array the adapter holds, then the
					// grid is refreshed.
					JArray.add(Jobject);
				}
				resultAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
    public Context getContext() {
            // Replaces Fragment.getContext with the context AQuery holds, so every getContext call
            // in this class, including those in onCreateView, returns it and not the host
            // activity.
            return AQUtility.getContext();
    }
 
    public String get(int resid) {
            // Resolves a string resource through that overridden context.
            return getContext().getString(resid);
    }
    
    @Override
    public void onStart() {
        Logger.v(TAG, "onStart called");
        super.onStart();
    }

    @Override
    public void onStop() {
    	Logger.v(TAG, "onStop called");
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
    
    public class GVOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, final int scrollState) {
            // no ops
        }

        /**
         * Enables pull to refresh only while the first item is visible.
         *
         * @param view             The view.
         * @param firstVisibleItem first visible item
         * @param visibleItemCount visible item count
         * @param totalItemCount   total item count
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Logger.v("first visible count", "" + firstVisibleItem);
            Logger.v("visible count", "" + visibleItemCount);
            Logger.v("total item count", "" + totalItemCount);
            // While disabled, the frame passes touches straight to the grid, so a pull that starts
            // mid-list does nothing.
            mPtrFrame.setEnabled(firstVisibleItem == 0);
        }
    }
    
}
