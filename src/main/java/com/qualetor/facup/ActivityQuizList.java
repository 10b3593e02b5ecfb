/*
 * Shows the first quiz held in MainGlobals as a tappable list of choices, takes one answer,
 * reports it and then closes itself. onCreate plays the start cues and calls LoadQuiz, which fills
 * the list and starts a once-a-second countdown on mHandlerAutoClose. itemClicked grades the
 * tapped choice by its points, recolors the row, sends a quiz_reply message through the bound
 * ChatService and cuts the countdown to two. onResume binds ChatService when it is not running and
 * registers this screen for Do7HDRabbit messages, whose user_profile payloads refresh the stored
 * points. onPause hands notifications back to the service and unbinds.
 */
package com.qualetor.facup;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.qualetor.facup.rabbit.ChatRabbitMQConnector;
import com.qualetor.facup.rabbit.ChatService;
import com.qualetor.facup.rabbit.Do7HDRabbit;
import com.qualetor.facup.utils.AppConstants;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.MainGlobals;
import com.qualetor.facup.utils.PrefUtility;
import com.qualetor.facup.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ServiceConnection, so the bind in onResume and the unbind in onPause both pass
 * this.
 */
public class ActivityQuizList extends Activity implements Do7HDRabbit.OnDo7ReceiveMessageHandler, ServiceConnection  {

	private String TAG = "ActivityQuizList";
	AQuery aq1, aq2;
	MainGlobals mg					   = MainGlobals.getInstance();
	private static JsonArray JArray;	
	private static JsonArray JArrayChoice;	
	private JsonObject JObject;	
	ActivityQuizListAdapter QuizListAdapter;
	private static ListView mListView;
	Context mContext;
	ImageView iv;
	ImageView mImg_quiz_answer;
	private Animation mGraphAnimation;		
	private Animation mNumAnimation;	
    private Handler mHandlerAutoClose;	
    private ChatRabbitMQConnector mMessageConsumer;
    private static AppConstants.UserInfo uInfo = AppConstants.UserInfo.INSTANCE;  
	
	private int mCount          	   = 7;	
	/**
	 * Seconds left before RunAutoClose finishes the screen; it starts at 15 and is set to 2 once
	 * an answer is given.
	 */
	private int mCountClose  	       = 15;
	
	String _id   = "";
	String mQuizId = "";
	String mProgram_Id = "";
	/**
	 * Answers taken so far; itemClicked acts only while this is not 1, so with at least one choice
	 * the first tap sets it to 1 and every later tap is ignored.
	 */
	int mTimesClick = 0;

	private Do7HDRabbit do7r           = Do7HDRabbit.getInstance();
	
	/**
	 * Static, so the service taken from the binder outlives this instance, and it is what
	 * Rb_QuizListReply publishes through.
	 */
	private static ChatService mChatService;
	
	/**
	 * Set only in onServiceConnected, so onPause unbinds only after a bind has actually completed.
	 */
	boolean mBoundToChatService        = false;
	
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_list);
		
        try {
    	   // Both cue preferences default to on when they were never set.
    	   if (PrefUtility.getBoolean("privacy_sound", true)){
	           Utils.SetPlaySound_Facup(this, "whistle.mp3");		   
	       }
    	   
    	   if (PrefUtility.getBoolean("privacy_vibrate", true)){
    		   Utils.SetVibrate(this, 500);		   
	       }  		   

    	    aq1 = new AQuery(this);
    	    aq2 = new AQuery(this);			
    	    mContext = this;
			
    	    // AQuery invokes the handler by the method name given here, so QuizClick must stay
    	    // public and take a single View.
    	    aq1.id(R.id.btn_back).clicked(this, "QuizClick");	         	        	    

    		mListView = (ListView) findViewById(R.id.pull_refresh_quiz);
    		mImg_quiz_answer = (ImageView)findViewById(R.id.img_quiz_answer);

    		// The _id extra is only stored and logged; the quiz itself comes from MainGlobals in
    		// LoadQuiz.
    		Bundle b = getIntent().getExtras();
    		if(b != null){
    			
    			_id = b.getString("_id");
    	    	Logger.i(TAG, "_id="+_id);	            					
    	    }				
    		
    		LoadQuiz();
        }
        catch(Exception ex){
    		// Any exception during setup finishes this screen and relaunches the application by
    		// its package name instead of leaving a half-built screen.
    		Logger.i(TAG, "ex="+ex);

    		((Activity)mContext).finish();
    		Utils.startApplication(mContext, ((Activity) mContext).getApplication().getPackageName());

        }	
	
    } 


	// Counts down once a second and closes the screen when it reaches zero
	private void RunAutoClose(Handler handler){
		
		// Each tick either finishes or decrements and schedules the next one, so from 15 the
		// screen closes about 16 seconds after LoadQuiz; after an answer sets 2, the ticks read 2,
		// 1, 0 and it closes within about three seconds. The recursive call uses the field, so
		// removeRunnable clearing that handler ends the chain.
		handler.postDelayed(new Runnable() {             
              @Override 
               public void run() {

            	  
            	if (mCountClose== 0){
            		Logger.i(TAG, "mCountClose=0");
      
            		Utils.clearGC();
                    ActivityQuizList.this.finish();        
            	}
            	else{            		
            		Logger.i(TAG, "mCountClose="+mCountClose);
                    
            		mCountClose--;
            		RunAutoClose(mHandlerAutoClose);
            	}

              }
          }, 1000L);		 		
	 }  
    
    private void LoadQuiz(){
		
    	// Only the first element of the global quiz array is used; a null or empty array leaves
    	// the list empty and starts no countdown.
    	JArray = mg.get_JArrayQuiz();
		
		if( JArray != null){
			  Logger.i(TAG, "JArray ="+JArray.toString());
			if( JArray.size() >= 1 ){
				JObject = JArray.get(0).getAsJsonObject(); 


				// A missing _id falls back to a fixed text, which is then sent as quizId in the
				// reply.
				mQuizId  = JObject.has("_id") ? JObject.get("_id").getAsString() : "no quiz id";
				JArrayChoice = JObject.has("choices") ? JObject.getAsJsonArray("choices") : null;
				
				// Without a choices array the list and title stay empty, yet the countdown below
				// still runs and closes the screen.
				if(JArrayChoice != null){
								        
		        	aq1.id( R.id.quiz_list_title).text( JObject.has("title") ? JObject.get("title").getAsString() : "" );
		        	
		        	QuizListAdapter = new ActivityQuizListAdapter(mContext, JArrayChoice, aq1);               

					// AQuery calls itemClicked by name, so its parameters must match AdapterView's
					// item-click arguments.
					aq1.id(mListView).adapter(QuizListAdapter).itemClicked(this, "itemClicked").scrolledBottom(this, "scrolledBottom");
					aq1.id(mListView).adapter(QuizListAdapter);

				}
				
	        	// A fresh handler on the main thread; removeRunnable cancels everything posted to
	        	// it.
	        	mHandlerAutoClose = new Handler();
	        	RunAutoClose(mHandlerAutoClose);				
				
			}
		}
		
    }	
	
    public void itemClicked(AdapterView<?> parent, View view, int pos, long id) {
    	
    	// Points aq2 at the tapped row, so q_no and q_bg below change that row's views rather than
    	// the first match in the activity.
    	aq2 = aq1.recycle(view);

    	if(mTimesClick != 1){
    		 
        	if(JArrayChoice == null){
        		Logger.i(TAG, "JarrQuiz all="+JArrayChoice);
        	}
        	else{
        		// pos indexes JArrayChoice directly because the adapter maps each row to the array
        		// element at the same position.
        		Logger.i(TAG, "JarrQuiz choice="+JArrayChoice.get(pos));

        		mTimesClick++;
        		// Caps the counter at the number of choices; with one or more choices the
        		// increment above already leaves it at 1.
        		if(mTimesClick > JArrayChoice.size()){
        			mTimesClick = JArrayChoice.size();
        		}
        		Logger.i(TAG, "mTimesClick="+mTimesClick);
        		
        		if (PrefUtility.getBoolean("privacy_vibrate", true)){
		        	Utils.SetVibrate(this, 500);		   
		        }   
        		
            	JsonObject o = JArrayChoice.get(pos).getAsJsonObject();
            	int item_points = 0;   
            	
            	// Correctness is judged only by points: any non-zero value, negative too, counts
            	// as right, and a missing points field counts as wrong.
            	item_points            = o.has("points") ? o.get("points").getAsInt() : 0;
            	
            	Logger.w(TAG, "itemClicked="+o);  
            	
            	aq2.id(R.id.q_no).textColor(Color.parseColor("#FFFFFF"));
            	
            	if(item_points != 0){ 
            		mCountClose = 2;
 	        		
            		if (PrefUtility.getBoolean("privacy_sound", true)){
	 	        		Utils.SetPlaySound_Facup(this, "great.mp3");		   
	 	        	}  
 	        		Logger.i(TAG, "item_points="+item_points);

 	        		aq2.id(mImg_quiz_answer).image(R.drawable.quiz_true);
 	        		aq2.id(R.id.q_bg).backgroundColor(getResources().getColor(R.color.quiz_true));
 	        		
 	        		// Sends the reply before showing the points; pos goes out as answerKey, so the
 	        		// receiver gets the zero-based row index, e.g. 2 for the third choice.
 	        		Rb_QuizListReply(item_points, pos);
 	        		Utils.ShowPoint(this, item_points, ""); 	        		
            	}
            	else {  
        	    	if (PrefUtility.getBoolean("privacy_sound", true)){
		        		Utils.SetPlaySound_Facup(this, "wrong.mp3");		   
            	    }  
 	        		Logger.i(TAG, "item_points=0 "+item_points);
 	        		aq2.id(mImg_quiz_answer).image(R.drawable.quiz_fault);
 	        		aq2.id(R.id.q_bg).backgroundColor(getResources().getColor(R.color.quiz_false));

 	        		Rb_QuizListReply(item_points, pos);
 	        		// A wrong answer shows zero points with a fixed text message instead of a
 	        		// number.
 	        		Utils.ShowPoint(this, 0, "ตอบผิดค่ะ"); 	        			
 	            	mCountClose = 2;	        			
            	}        		
        		
        	} 			
    		
    	}
        
    }
    
    
    private void AnimateListView(int pos){

        int all_count = 0;
        all_count = JObject.has("count") ? JObject.get("count").getAsInt() : 0;
        all_count = all_count + 1;
        Logger.i(TAG, "all_count="+all_count);
        
        if(JArrayChoice.size() > 0){
        	for (int ii=0; ii < JArrayChoice.size(); ii++){
        		
        		JsonObject choice = JArrayChoice.get(ii).getAsJsonObject();
        		View v = mListView.getChildAt(ii);
        	}
        }	 		
		
    }
    
    
    /**
     * Builds {"uuid":…, "action":"quiz_reply", "data":{"points":point, "answerKey":answerKey,
     * "quizId":mQuizId}} and publishes it through the chat service's instance to the
     * facup.exchange.topic exchange under the facup.worker.football.bof routing key. If
     * getInstance returns null, the reply is only logged and dropped, with no retry.
     */
    private void Rb_QuizListReply(int point, int answerKey) {
		final JSONObject checkin_quiz = new JSONObject();
		final JSONObject data     = new JSONObject();
	    // A JSONException leaves the objects partly filled, and whatever was put before it is
	    // still sent.
	    try {  

	    	data.put("points", point);   	    	
	    	data.put("answerKey", answerKey);     	    	
	    	data.put("quizId", mQuizId);
	    	
	    	checkin_quiz.put("uuid", AppConstants.UserInfo.INSTANCE.get_uuid());  
	    	checkin_quiz.put("action", "quiz_reply");
	    	checkin_quiz.put("data", data);

		}catch(JSONException e) {
	    	e.printStackTrace();
	    } 
	        

	    Logger.i(TAG, "checkin_quiz="+checkin_quiz.toString());
        if (mChatService.getInstance() != null){
        	mChatService.getInstance().publish("facup.exchange.topic", "facup.worker.football.bof", checkin_quiz.toString());  
        	Logger.d(TAG, "WORKER_FOOTBALL_FACUP Send=facup.worker.football.bof");
        }
        else{
        	Logger.d(TAG, "WORKER_FOOTBALL_FACUP Not Send=facup.worker.football.bof");
        }
        	
    	
	}  	
    
	/**
	 * Only the back button is wired here; it stops the countdown first so no pending tick finishes
	 * a screen that is already closing.
	 */
	public void QuizClick(View view) {
	        switch (view.getId()) {
 
	        case R.id.btn_back:
	        	removeRunnable();	        	
	        	ActivityQuizList.this.finish();
	    		overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_right);	    		
	        	break;

	        default:
	                break;
	        }
	}    
	
	/**
	 * Removes every pending tick and nulls the handler, so a second call does nothing.
	 */
	private void removeRunnable(){
		
	    if(mHandlerAutoClose != null){
		    mHandlerAutoClose.removeCallbacksAndMessages(null);
		    mHandlerAutoClose = null;
	    }			
		
	}
	
    /**
     * Back is handled on key up the same way as the on-screen button, including the slide-out
     * transition; any other key falls through to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean eventConsumed = false;

        switch (keyCode) {
        		
            case KeyEvent.KEYCODE_BACK:
                  removeRunnable();
                  
                  ActivityQuizList.this.finish();
                  overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_right);
                  
                  eventConsumed = true;
                  break;

        }

        return eventConsumed ? true : super.onKeyUp(keyCode, event);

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
		// Lets the service raise notifications again once this screen leaves the foreground,
		// undoing what onServiceConnected turned off.
		if (mBoundToChatService){
			Logger.v(TAG, "onPause called");
			mChatService.setNotificationsEnabled(true);
			// onResume binds again while the service is not running.
			mContext.unbindService(this);
			mBoundToChatService = false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.v(TAG, "onResume called");
		isMyServiceRunning(ChatService.class);
		
		// When ChatService is already running no bind is made, so mChatService keeps whatever an
		// earlier bind stored and its notification setting is left unchanged.
		if(isMyServiceRunning(ChatService.class)){
			Logger.i(TAG, "ChatService is running");
		}
		else{
			Logger.i(TAG, "ChatService not running");
			Intent chatServiceBindIntent = new Intent(mContext, ChatService.class);
			mContext.bindService(chatServiceBindIntent, this, Context.BIND_AUTO_CREATE);			
		}

		// Registered on every resume so incoming messages reach onDo7ReceiveMessage while this
		// screen is in front.
		do7r.setOnDo7ReceiveMessageHandler(this);
	}	
	
	/**
	 * Matches by fully qualified class name against the running-services list; Integer.MAX_VALUE
	 * asks for all entries.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
				Logger.d(TAG, "service.service.getClassName()="+service.service.getClassName());			    
	            return true;
	        }
	    }
	    return false;
	}	

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.i(TAG, "onServiceConnected");
		mBoundToChatService = true;

		// The binder is cast to ChatService.ChatServiceBinder, so this connection only works with
		// that service's binder.
		mChatService = ((ChatService.ChatServiceBinder) service).getService();
		mChatService.clearChatNotifications();
		// Existing chat notifications are cleared and new ones muted while the quiz is shown.
		mChatService.setNotificationsEnabled(false); 

		// When the service is bound but not connected to chat, the application is asked to start
		// the chat service; the toast only reports which case happened.
		if(mChatService.isConnectedToChat()){
			Toast.makeText(this, "onServiceConnected", Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(this, "onService Not Connected", Toast.LENGTH_SHORT).show();
			Logger.i(TAG, "MainApplication.startChatService()");
			MainApplication.startChatService();			
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mBoundToChatService = false;
		Logger.i(TAG, "onServiceDisconnected");
	    Toast.makeText(this, "onServiceDisconnected", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Decodes the payload as UTF-8 JSON; only messages whose action is exactly user_profile are
	 * acted on, and all others are just logged.
	 */
	@Override
	public void onDo7ReceiveMessage(byte[] message) {
		Logger.i(TAG, "onDo7ReceiveMessage");

		try {
			String text = new String(message, "UTF8");
			Logger.i(TAG, "text="+text);

	        JsonParser  jsonParser     = new JsonParser();
	        JsonObject jsonResp   = (JsonObject)jsonParser.parse(text.toString());

	        Logger.i(TAG, "CheckCallBack jsonResp="+jsonResp);

		        
		    String action     = jsonResp.has("action") ? jsonResp.get("action").getAsString() : "";
			Logger.i(TAG, "CheckCallBack action="+action);	    	
			
            if (action.toString().compareTo("user_profile")==0){    
	        	

                Logger.i(TAG, "USER_PROFILE status="+jsonResp);	                	        			        	

    	    	// From data, points (default 0) becomes the user's points in UserInfo, the whole
    	    	// data object is saved under facup_profile, and ActivityLiveGame.UpdatePoint
    	    	// receives the same number.
    	    	JsonObject Jobjdata       = jsonResp.getAsJsonObject("data");
    	    	Logger.i(TAG, "USER_PROFILE data="+Jobjdata);	
		        				        	
    	    	String _message   = "";
    	    	int _points = 0;
    	    	String _type      = "";
    	    	
    	    	_message          = Jobjdata.has("message") ? Jobjdata.get("message").getAsString() : "";
    	    	_points           = Jobjdata.has("points") ? Jobjdata.get("points").getAsInt() : 0 ;
    	    	_type             = Jobjdata.has("type") ? Jobjdata.get("type").getAsString() : "";

    	    	uInfo.set_points(_points);
    	    	Logger.i(TAG, "json data _points ="+_points);
    	    	Logger.i(TAG, "Jobjdata.toString() ="+Jobjdata.toString());
    	    	PrefUtility.put("facup_profile",Jobjdata.toString());
    	    	
    	    	ActivityLiveGame.UpdatePoint(_points);
    	    	
            }
            else{
            	Logger.i(TAG, "CheckCallBack no USER_PROFILE");
            	
            }
        	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		
	}	
	
}
