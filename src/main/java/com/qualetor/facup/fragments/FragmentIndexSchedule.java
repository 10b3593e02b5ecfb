/*
 * Shows one fixture from a schedule JSON array as a pager page. The adapter creates each page with
 * newInstance and hands it the array through setJsonArray. onCreateView then takes the element at
 * the page's index, fills in the team names, logos, date and time, and decides which of the live
 * and play-game icons to show. The array and the current item are static, so every instance reads
 * whichever array was set last. Taps pass the item on through the MainGlobals singleton and open a
 * detail or game activity.
 */
package com.qualetor.facup.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.qualetor.facup.ActivityDetail;
import com.qualetor.facup.ActivityGame;
import com.qualetor.facup.R;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.MainGlobals;
import com.qualetor.facup.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class FragmentIndexSchedule extends Fragment {
	private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_INDEX = "TestFragment:Index";
    private static final String TAG = "FragmentIndexSchedule";
    /**
     * Overwritten by each onCreateView with the item it renders; the click handlers read their
     * item from view tags instead, so each sees its own page's fixture.
     */
    private static JsonObject mJsonObject = null;
    /**
     * Static, so one array serves every instance; it must be set before onCreateView runs,
     * otherwise the page is left unfilled.
     */
    private static JsonArray	mJsonArray	= null;
    
    
    private Context mContext;
    private String mContent = "???";
    private int mIndex = 0;
    static MainGlobals mg = MainGlobals.getInstance();
    private AQuery aq1;
    
    /**
     * Holds the widget references found in the inflated layout so onCreateView can bind them in
     * one place.
     */
    class ViewHolderSchedule {
    	//HOME SCHEDULE
    	ImageView logo_team1;
    	ImageView logo_team2;
    	TextView txt_date;
    	TextView txt_title;
    	TextView name_team1,name_team2;
    	TextView txt_schedule_date, txt_schedule_time;
		ImageView icn_schedule_live;
		ImageView icn_schedule_playgame;
		ProgressBar item_progress;
    	RelativeLayout relativeLayout;
    }    
    
    /**
     * Stores the label and the index into the schedule array as arguments, which onCreate reads
     * back.
     */
    public static FragmentIndexSchedule newInstance(String content, int position) {
    	FragmentIndexSchedule fragment = new FragmentIndexSchedule();
        Bundle args = new Bundle();
        args.putString(KEY_CONTENT, content);
        args.putInt(KEY_INDEX, position);
        fragment.setArguments(args);
        return fragment;
   }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
        }
        // The context and the AQuery helper are created only when arguments exist, and newInstance
        // always supplies them.
        if(getArguments()!=null)
        {
        	mContent = getArguments().getString(KEY_CONTENT);
        	mIndex	= getArguments().getInt(KEY_INDEX);
        	mContext   = getActivity();
        	aq1		   = new AQuery(mContext);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
    	ViewHolderSchedule viewHolder;
        	
        	View v = inflater.inflate(R.layout.fragment_home_schedule_item, container, false);
        
    	// With no array set, the bare inflated layout is returned.
    	if(mJsonArray!=null)
    	{
    		Logger.i(TAG,"mIndex="+mIndex);
    		Logger.i(TAG,"getJsonArray="+getJsonArray());
    		// The index must lie within the array, since it selects this page's fixture.
    		mJsonObject = getJsonArray().get(mIndex).getAsJsonObject();

    		viewHolder = new ViewHolderSchedule();
    		viewHolder.txt_date = (TextView) v.findViewById(R.id.txt_date);
    		viewHolder.logo_team1 = (ImageView) v.findViewById(R.id.logo_team1);
    		viewHolder.logo_team2 = (ImageView) v.findViewById(R.id.logo_team2);
    		viewHolder.name_team1 = (TextView) v.findViewById(R.id.team1);
    		viewHolder.name_team2 = (TextView) v.findViewById(R.id.team2);
    		viewHolder.txt_title = (TextView) v.findViewById(R.id.txt_title);
    		viewHolder.txt_schedule_date = (TextView) v.findViewById(R.id.txt_schedule_date);
    		viewHolder.txt_schedule_time = (TextView) v.findViewById(R.id.txt_schedule_time);
    		viewHolder.icn_schedule_live = (ImageView) v.findViewById(R.id.icn_schedule_live);
    		viewHolder.icn_schedule_playgame = (ImageView) v.findViewById(R.id.icn_schedule_playgame);
    		viewHolder.item_progress = (ProgressBar) v.findViewById(R.id.item_progress);
    		viewHolder.relativeLayout = (RelativeLayout) v.findViewById(R.id.parent);
    		
    		// Each clickable view carries the item JSON as its tag so its listener can recover the
    		// right fixture.
    		viewHolder.icn_schedule_playgame.setTag(mJsonObject);
    		viewHolder.icn_schedule_live.setTag(mJsonObject);
    		v.setTag(mJsonObject);
    		
    		
    		//Get JSON Gallery
        	JsonArray ja = mJsonObject.getAsJsonArray("gallery");
    		JsonArray jarr = null;
    		String thumb1=null;
    		String thumb2=null;
    		
    		// Logos come from the images list of the first gallery entry. The first two paths
    		// become the team 1 and team 2 thumbnails at 80 by 80; with fewer than two images,
    		// both thumbnails stay null.
    		if(ja.size()>0)
    		{
    			
    			if(ja.get(0).getAsJsonObject().has("images"))
    				jarr = ja.get(0).getAsJsonObject().getAsJsonArray("images");
    			else jarr = null;

        		if(jarr!=null)
        		{
        			if(jarr.size()>=2)
        			{
                		thumb1 = jarr.get(0).getAsJsonObject().get("path").getAsString();
                		thumb2 = jarr.get(1).getAsJsonObject().get("path").getAsString();
                		
                		thumb1 = Utils.GetRealImageUrl("http://api.media-host.example/images/thumb/index.php",  thumb1, "80", "80", "no");
                		thumb2 = Utils.GetRealImageUrl("http://api.media-host.example/images/thumb/index.php",  thumb2, "80", "80", "no");
        			}
        			else {
        				Logger.i(TAG,"jarr="+jarr.toString());	
        			}
        		}
    		}
           	
    		
           	//Init AQuery with Recycle view
           	AQuery aq2 = aq1.recycle(v);
           	// Missing keys show as empty text.
           	aq2.id(viewHolder.txt_title).text(mJsonObject.has("title")?mJsonObject.get("title").getAsString():"");
           	aq2.id(viewHolder.name_team1).text(mJsonObject.has("team_1")?mJsonObject.get("team_1").getAsString():"");
    		aq2.id(viewHolder.name_team2).text(mJsonObject.has("team_2")?mJsonObject.get("team_2").getAsString():"");
        	// Both logos share one progress bar.
        	aq2.id(viewHolder.logo_team1).progress(viewHolder.item_progress).image(thumb1, true, true, 0, 0, null, 0, AQuery.RATIO_PRESERVE);
           	aq2.id(viewHolder.logo_team2).progress(viewHolder.item_progress).image(thumb2, true, true, 0, 0, null, 0, AQuery.RATIO_PRESERVE);
           	
           	// Times are epoch seconds, compared with the current milliseconds divided by 1000; a
           	// missing or empty value becomes 0.
           	long start_time 	= (mJsonObject.has("start_time")&&!mJsonObject.get("start_time").getAsString().isEmpty())?mJsonObject.get("start_time").getAsLong():0;
           	long end_time 		= (mJsonObject.has("end_time")&&!mJsonObject.get("end_time").getAsString().isEmpty())?mJsonObject.get("end_time").getAsLong():0;
           	long unixTime = System.currentTimeMillis() / 1000L;
           	
           	// Both the date and the time labels are derived from start_time.
           	aq2.id(viewHolder.txt_schedule_date).text(Utils.LongDateToFormatTH(start_time,"EEEE d MMMM yyyy"));
           	aq2.id(viewHolder.txt_schedule_time).text(Utils.LongDateToFormatTH(start_time,"เวลา HH:mm น."));
           	
           	//Set event on view holder
           	
           	viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() 
           	{
           	@Override
           	public void onClick(View view) 
           		{
           			// Re-parses the clicked view's tag text into a new JsonObject and publishes it
           			// through MainGlobals before ActivityDetail starts.
           			JsonParser jp = new JsonParser();
    	    		JsonObject jo =(JsonObject) jp.parse(view.getTag().toString());
           			mg.set_JsonObjectItem(jo);
           			Intent intent = new Intent(getActivity(),ActivityDetail.class);
           			startActivity(intent);
           			}
           	});
           	
           	viewHolder.icn_schedule_live.setOnClickListener(new View.OnClickListener() 
           	{
           		@Override
           		public void onClick(View v) 
           		{
           			Logger.i(TAG,"icn_schedule_live= position="+mIndex);	
           			Logger.i(TAG,"icn_schedule_live="+v.getTag());
           			JsonParser jp = new JsonParser();

           			JsonObject jo =(JsonObject) jp.parse(v.getTag().toString());

           			// The item's thumb path, or an empty string, is turned into a 287 by 162 image
           			// URL and stored as the default image alongside the item.
           			String thumb = ((jo.has("thumb"))?jo.get("thumb").getAsString():"");
    	    		thumb = Utils.GetRealImageUrl("http://api.media-host.example/images/thumb/index.php",  thumb, "287", "162", "yes");
           			
           			mg.set_JsonObjectItem(jo);
           			mg.set_default_image_url(thumb);
    	    		
    	    		// The extras tell ActivityDetail that the launch came from this fragment in
    	    		// live mode.
    	    		Bundle b = new Bundle(); 
    	    		b.putString("from", "FragmentIndexSchedule");
    	    		b.putString("live", "true");
    	    		
    	    		Intent intent = new Intent(getActivity(),ActivityDetail.class);
    	    		intent.putExtras(b);
    	    		startActivity(intent);
    	    		getActivity().overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_left);
           			}
           	});
           	
           	//icn_schedule_playgame
           	viewHolder.icn_schedule_playgame.setOnClickListener(new View.OnClickListener() 
           	{
           		@Override
           		public void onClick(View v) 
           			{
           			Logger.i(TAG,"icn_schedule_playgame=  position="+mIndex);	
           			Logger.i(TAG,"icn_schedule_playgame="+v.getTag());
           			Logger.i(TAG,"getParentFragment()="+getParentFragment());
    	    		// Only the source name is passed; this handler gives the game activity no item
    	    		// data.
    	    		Bundle b = new Bundle(); 
    	    		b.putString("from", "FragmentIndexSchedule");
    	    		
           			Intent intent = new Intent(getActivity(),ActivityGame.class);
           			intent.putExtras(b);
           			startActivity(intent);
           			getActivity().overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_left);
           			}
           	});
           	
			// Lowercasing makes the ch7 match case-insensitive, so a value such as "CH7 HD"
			// counts.
			Boolean live_via 			= (mJsonObject.get("live_via").getAsString().toLowerCase().contains("ch7"))?true:false;
			String live_via_string 		= (mJsonObject.get("live_via").getAsString().toLowerCase());
			Logger.i(TAG,"live_via string ="+live_via_string+",mIndex="+mIndex);	
           	
			
           	// Visibility is decided in two passes: the channel rule comes first, then the time
           	// window below, which can only hide icons.
           	aq2.id(viewHolder.icn_schedule_live).visibility(View.VISIBLE);
           	aq2.id(viewHolder.icn_schedule_playgame).visibility(View.VISIBLE);
           	
        	// For a ch7 broadcast, both icons show unless the event has ended; for any other
        	// channel, only the live icon shows.
        	if(live_via) //ch7
           	{
        		Logger.i(TAG,"end_time= "+Utils.LongDateToFormatTH(end_time,"EEEE d MMM yyyy เวลา HH:mm น."));
        		Logger.i(TAG,"unixTime= "+Utils.LongDateToFormatTH(unixTime,"EEEE d MMM yyyy เวลา HH:mm น."));
        		
        		if((end_time<unixTime))
        		{
        			Logger.i(TAG,"live_via=end_time<unixTime");
        			aq2.id(viewHolder.icn_schedule_live).visibility(View.INVISIBLE);
               		aq2.id(viewHolder.icn_schedule_playgame).visibility(View.INVISIBLE);
        		}
        		else {
        			Logger.i(TAG,"live_via=end_time>unixTime");
            		aq2.id(viewHolder.icn_schedule_live).visibility(View.VISIBLE);
                   	aq2.id(viewHolder.icn_schedule_playgame).visibility(View.VISIBLE);
        		}
             	
        	}
        	else {//non-ch7
        		Logger.i(TAG,"live_via else ="+live_via);

		          	 aq2.id(viewHolder.icn_schedule_live).visibility(View.VISIBLE);
                   	aq2.id(viewHolder.icn_schedule_playgame).visibility(View.INVISIBLE);
        	}
        	
        	 // Used only for console output of the current time.
        	 SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMM yyyy เวลา HH:mm น.");
        	 Date now = new Date(System.currentTimeMillis());
        	 String formattedDate = sdf.format(now);
        	 System.out.println("currentTimeMillis ="+formattedDate);
        	 
        	 // Outside start_time to end_time, both icons are hidden whatever the channel rule
        	 // set. Example: with start 1000, end 2000 and now 1500, a "ch7" item shows both icons
        	 // and another channel shows only live; at now 2500 neither shows. An end_time of 0
        	 // (missing) hides both.
        	 if((unixTime>=start_time)&&(unixTime<=end_time))
        	 {
        		 Logger.i(TAG,"live_via NOW IS LIVE PLAY");
        		 
        	 }
        	 else {
        		 Logger.i(TAG,"live_via NOW IS NOT LIVE PLAY");
		          	 aq2.id(viewHolder.icn_schedule_live).visibility(View.INVISIBLE);
                   	aq2.id(viewHolder.icn_schedule_playgame).visibility(View.INVISIBLE);
        	 }
       	 
        	 
        	 
           	// The spinner is hidden once binding is done.
           	aq2.id(viewHolder.item_progress).visibility(View.INVISIBLE);

    	}
        return v;
	    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The label and index are saved here, while onCreate takes them from the arguments.
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
        outState.putInt(KEY_INDEX, mIndex);
    }
	/**
	 * Writes the static array shared by all instances, so it must be called before the view is
	 * created.
	 */
	public void setJsonArray (JsonArray jsonArray)
	{
		mJsonArray = jsonArray;
	}
	public JsonArray getJsonArray ()
	{
		return mJsonArray;
	}
	
    
    
}
