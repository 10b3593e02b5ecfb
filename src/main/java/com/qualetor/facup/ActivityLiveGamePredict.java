/*
 * Runs a live football prediction screen: the user enters home and away scores and publishes the
 * guess over a message broker through a bound ChatService. Each onResume binds the service, and
 * once it reports a broker connection the screen publishes a "connected" request and fetches the
 * user's points over HTTP. Broker messages arrive as bytes through the Do7HDRabbit handler, are
 * decoded and routed by their "action" field to renderers for quizzes, gameplay events, point
 * updates, board lists and posts, goal indicators, match info and settings. Views, the context,
 * board arrays and countdown counters sit in static fields, so static helpers such as
 * RenderGamePlay and RunAutoClose act on whatever the latest onCreate bound. A "freekick" event
 * starts a one-second countdown that reveals the event panel on its first tick and hides it when
 * the count reaches zero.
 */
package com.qualetor.facup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceConnection so that bindService in ConnectService reports back through
 * onServiceConnected and onServiceDisconnected, and the Do7HDRabbit receive interface so broker
 * payloads reach onDo7ReceiveMessage.
 */
public class ActivityLiveGamePredict extends BaseActionBarActivity implements
        ServiceConnection, Do7HDRabbit.OnDo7ReceiveMessageHandler {
    static final protected String TAG = "ActivityLiveGamePredict";

    /**
     * Singleton that supplies the uuid for every outgoing broker message and the cached points
     * shown before the HTTP profile refresh arrives.
     */
    private static AppConstants.UserInfo uInfo = AppConstants.UserInfo.INSTANCE;
    /**
     * Shared globals: source of the initial score fields, holder of the routing-key map and the
     * quiz array, and the user fields cleared when a setting reports the user no longer exists.
     */
    static MainGlobals mg = MainGlobals.getInstance();
    /**
     * Created in onCreate with this activity; the static renderers use it to set text, images and
     * visibility, and it dispatches ajax and list callbacks by method name.
     */
    private static AQuery aq;
    /**
     * Built by RenderBoardList; RenderBeforeList and RenderBoardMore call notifyDataSetChanged on
     * it, so a board_list reply with mSkip 0 has to be rendered before either of them runs.
     */
    ActivityLiveGameBoardAdapter mBoardListAdapter;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; onPause unbinds only when it
     * is true.
     */
    private boolean mBoundToChatService;
    /**
     * Non-null once the first binding completes; every publishing method checks it for null before
     * sending.
     */
    private static ChatService mChatService;
    static TextView mTxt_team_a;
    static TextView mTxt_team_b;
    static EditText mScore_team_a;
    static EditText mScore_team_b;

    static ImageView mIc_team_a;
    static ImageView mIc_team_b;

    static TextView mTxt_point_facup;
    static TextView mFa_time;
    static TextView mTxt_date_today;
    static ImageView  mBtn_predict;
    /**
     * The activity itself; static helpers cast it to Activity for runOnUiThread, findViewById and
     * startActivity.
     */
    private static Context mContext;
    private static ListView mListView;
    static View mContainner_action;

    /**
     * Receives broker payloads for this screen once this activity is registered as its handler.
     */
    private Do7HDRabbit do7r = Do7HDRabbit.getInstance();

    /**
     * Rows shown in the board list: replaced by a board_list reply with mSkip 0, grown at the end
     * by RenderBoardMore and rebuilt with a new first row by RenderBeforeList.
     */
    static JsonArray JArrayBoard;
    static JsonArray JarrQuiz;
    /**
     * Latest page from a board_list reply with mSkip above 0, copied row by row into JArrayBoard
     * by RenderBoardMore.
     */
    static JsonArray JArrayBoardMore = null;
    /**
     * Used as a set of post ids already placed at the top of the board, so a repeated board_post
     * message adds nothing.
     */
    Map<String,String> map_check_post;
    /**
     * Read and reset by RenderBeforeList; both of its branches end by rebuilding the list adapter.
     */
    Boolean mMyPostMessage = false;
    /**
     * Paging values sent in the board_list request; when the reply arrives, mSkip 0 means replace
     * the list and any other value means append to it.
     */
    static int mSkip = 0, mLimit = 10;

    private static final int AUTO_DELAY_START = 3000;
    /**
     * Program id sent with board_list requests and used in the program routing key until a
     * football_info message replaces it.
     */
    static String mProgram_id = "546dbe207acf86831bdda2ea";
    /**
     * Seconds left on the event countdown; RunAutoClose counts it down, and a value of 0 makes the
     * next tick close the panel, which is how SendPublishChoice ends a countdown early.
     */
    private static int mCountClose = 10;
    /**
     * Length of the current countdown, taken from the freekick timeout; RunAutoClose compares
     * mCountClose with mTimeout-1 to recognise its first tick.
     */
    private static int mTimeout = 10;
    /**
     * Event name that ShowButton receives on the first countdown tick.
     */
    private static String mCurrentAction="";
    /**
     * Routing keys this screen has asked the service to bind, stored as key to itself and handed
     * whole to MainGlobals each time one is added.
     */
    private HashMap<String, String> mapRoutingkey = new HashMap<String, String>();
    /**
     * Handler carrying the countdown ticks; each freekick gets a fresh one, and removeRunnable
     * clears it before leaving the screen.
     */
    private static Handler mHandlerAutoClose;

    /**
     * Binds the views the static helpers read and registers for broker messages; the service
     * itself is bound later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_game_predict);
        // Must be assigned before anything casts mContext, since every static renderer relies on
        // it.
        mContext = this;
        aq = new AQuery(this);
        mContainner_action = findViewById(R.id.containner_action);
        mFa_time = (TextView) findViewById(R.id.fa_time);
        mListView = (ListView) findViewById(R.id.list_view_parallax);
        // Registers this screen as the receiver; onStop removes it and ConnectService puts it
        // back.
        do7r = Do7HDRabbit.getInstance();
        do7r.setOnDo7ReceiveMessageHandler(this);
        initFacup();
    }

    /**
     * The Up/home button leaves the screen the same way as the back key: it cancels pending
     * countdown ticks, finishes, then opens ActivityLiveGame with a left-sliding transition.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Toast.makeText(this, "home", Toast.LENGTH_SHORT).show();
                Utils.clearGC();
                // Cancelling the ticks before finish keeps a queued countdown callback from
                // changing this screen's views after it is gone.
                removeRunnable();
                finish();

                Intent in_share = new Intent(this, ActivityLiveGame.class);
                startActivity(in_share);
                overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Binds the scoreboard views, wires the predict button and fills the points label and both
     * score fields from cached user data and MainGlobals.
     */
    private void initFacup(){
        map_check_post = new HashMap<String, String>();
        mTxt_point_facup =(TextView) findViewById(R.id.txt_point_facup);
        mTxt_team_a = (TextView) findViewById(R.id.txt_team_a);
        mTxt_team_b = (TextView) findViewById(R.id.txt_team_b);
        mScore_team_a= (EditText) findViewById(R.id.edit_score_team_a);
        mScore_team_b= (EditText) findViewById(R.id.edit_score_team_b);
        mIc_team_a = (ImageView) findViewById(R.id.ic_team_a);
        mIc_team_b = (ImageView) findViewById(R.id.ic_team_b);
        mTxt_date_today = (TextView) findViewById(R.id.txt_date_today);
        mBtn_predict = (ImageView) findViewById(R.id.btn_predict);

        // AQuery finds the click handler by name through reflection, so gameClick has to stay
        // public and take a single View.
        aq.id(mBtn_predict).clicked(this, "gameClick");
        // Shows the cached point total; renderGetProfileUpdate later overwrites this label with
        // the server's value.
        aq.id(mTxt_point_facup).text(String.format("คะแนน : %s", Utils.priceToString(Double.valueOf(uInfo.get_points()))));
        // Appending an empty string turns whatever MainGlobals returns into text for the EditText.
        aq.id(mScore_team_a).text(mg.getHome_score()+"");
        aq.id(mScore_team_b).text(mg.getAway_score()+"");


    }

    private static void hideKeyboard() {
    }
    /**
     * Click target for the predict button; it asks for confirmation and publishes the two typed
     * scores only when the positive button is pressed.
     */
    public void gameClick(final View view){
        switch (view.getId()) {


            case R.id.btn_predict:
                Logger.i(TAG, "click fa_event_action_penalty_save=");
                new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("FA CUP")
                        .setMessage("คุณต้องการส่งเกมส์ทายผล")
                        // Set up the buttons
                        .setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // SendPublishChoice publishes only when mChatService is set, and
                                // the toast below checks the same condition, so the confirmation
                                // toast appears only when a publish was attempted.
                                SendPublishChoice(mBtn_predict);
                                dialog.dismiss();
                                if (mChatService != null) Toast.makeText(mContext,"ส่งทายผลเรียบร้อยแล้ว",Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

                break;
        }
    }
    @Override
    public void onStart() {
        Log.v(TAG, "onStart called");
        super.onStart();
    }

    /**
     * Removes this screen as the Do7HDRabbit receiver so messages arriving while it is hidden are
     * not handled here; onResume registers it again through ConnectService.
     */
    @Override
    public void onStop() {
        Log.v(TAG, "onStop called");
        super.onStop();
        do7r.setOnDo7ReceiveMessageHandler(null);

    }


    /**
     * Unbinding here pairs with the bind that each onResume performs through ConnectService.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBoundToChatService) {
            Logger.v(TAG, "onPause called");
            // We're unbinding from the chat service, so we no longer want to receive
            // broadcast notifications.
            mChatService.setNotificationsEnabled(true);
            unbindService(this);
        }
    }

    /**
     * Binds the chat service on every resume; the connection result arrives later in
     * onServiceConnected.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.v(TAG, "onResume called");
        ConnectService();
    }
    /**
     * BIND_AUTO_CREATE creates the service if it is not running; binding completes asynchronously,
     * and re-registering the receiver here undoes the removal done in onStop.
     */
    public void ConnectService(){
        Intent chatServiceBindIntent = new Intent(this, ChatService.class);
        this.bindService(chatServiceBindIntent, this, Context.BIND_AUTO_CREATE);
        do7r.setOnDo7ReceiveMessageHandler(this);
    }
    /**
     * Removing any pending callback before posting leaves at most one delayed ConnectService
     * queued, however many times this is called.
     */
    private void delayedToStartService(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }
    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.i(TAG, "onPostCreate");
            ConnectService();
        }
    };
    /**
     * Keeps the service instance and mutes its chat notifications while this screen is bound. When
     * the service already has a broker connection it sends the "connected" request and refreshes
     * points; otherwise it starts the service so it keeps running past the binding, and the
     * connect request is sent on a later binding that finds it connected.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Logger.i(TAG, "onServiceConnected");
        mBoundToChatService = true;
        // The binder is cast to ChatServiceBinder, so the service must return that binder type
        // from its onBind.
        mChatService = ((ChatService.ChatServiceBinder) service).getService();
        mChatService.clearChatNotifications();
        mChatService.setNotificationsEnabled(false);

        if (mChatService.isConnectedToChat()) {
            Logger.i(TAG, "onServiceConnected 11");
            Toast.makeText(this, "onServiceConnected", Toast.LENGTH_SHORT).show();

            GetFaCupConnect();

            GetProfileUpdate();
        } else{
            Logger.i(TAG, "onServiceConnected 22");
            Toast.makeText(this, "onService Not Connected", Toast.LENGTH_SHORT).show();
            Logger.i(TAG, "MainApplication.startChatService()");
            Intent intent = new Intent(this, ChatService.class);
            startService(intent);
        }

    }

    /**
     * Android calls this when the bound service's process ends unexpectedly, not after
     * unbindService; mChatService keeps its last value.
     */
    @Override
    public void onServiceDisconnected(ComponentName className) {
        mBoundToChatService = false;
        Logger.i(TAG, "onServiceDisconnected");
        Toast.makeText(this, "onServiceDisconnected", Toast.LENGTH_SHORT).show();
    }
    /**
     * Decodes the raw payload as UTF-8 and hands the text to the action dispatcher; "UTF8" is a
     * charset alias Java accepts, and the checked encoding exception is required by the String
     * constructor.
     */
    @Override
    public void onDo7ReceiveMessage(byte[] message) {
        Logger.i(TAG, "onDo7ReceiveMessage");
        String text;
        try {
            text = new String(message, "UTF8");
            Logger.i(TAG, "text="+text);

            try {
                CheckMessageCallBack(text);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
    }
    /**
     * Binds the fixed football topic key, e.g. "facup.topic.football", records it in the
     * routing-key map, pushes the map to MainGlobals and asks the service to bind it; mChatService
     * must already be set.
     */
    private void AddBindingKeyFaCup() {
        String mRoutingKey = String.format("facup.topic.%s","football");
        mapRoutingkey.put(mRoutingKey, mRoutingKey);
        mg.SetRoutingkey(mapRoutingkey);
        mChatService.addBindingKey(mRoutingKey);
        Logger.i(TAG, "mKey=" + mRoutingKey);
        // show content
        for (String key : mapRoutingkey.keySet()) {
            Logger.i(TAG, "mapRoutingkey key : " + key);
            Logger.i(TAG, "mapRoutingkey value : " + mapRoutingkey.get(key));
        }
    }
    /**
     * Same as the football binding but keyed by the current mProgram_id, so mProgram_id "abc"
     * gives "facup.topic.abc"; calling it after a football_info message binds the program that
     * message named.
     */
    private void AddBindingKeyProgramFaCup() {
        String mRoutingKeyProgram = String.format("facup.topic.%s",mProgram_id);
        mapRoutingkey.put(mRoutingKeyProgram, mRoutingKeyProgram);
        mg.SetRoutingkey(mapRoutingkey);
        mChatService.addBindingKey(mRoutingKeyProgram);
        Logger.i(TAG, "mKey=" + mRoutingKeyProgram);
        // show content
        for (String key : mapRoutingkey.keySet()) {
            Logger.i(TAG, "mapRoutingkey key : " + key);
            Logger.i(TAG, "mapRoutingkey value : " + mapRoutingkey.get(key));
        }
    }
    /**
     * Builds {"uuid","action":"predict","data":{"home_score","away_score"}} and publishes it to
     * the worker queue. The EditText contents are stored as Editable objects, which org.json
     * writes out through toString, so typed 2 and 1 are sent as the strings "2" and "1".
     */
    private void SendPublishChoice(View v) {
        JSONObject fa_send = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("home_score",mScore_team_a.getText());
            data.put("away_score",mScore_team_b.getText());
            fa_send.put("uuid", uInfo.INSTANCE.get_uuid());
            fa_send.put("action", "predict");
            fa_send.put("data",data);
        } catch (JSONException ex) {
            Logger.d(TAG, "ex=" + ex);
            ex.printStackTrace();
        }
        Logger.i(TAG, "send predict=" + fa_send.toString());
        // Publishes on exchange "facup.exchange.topic" with routing key
        // "facup.worker.football.bof", the same pair the connect and goal requests use.
        if(mChatService!=null){
            mChatService.publish("facup.exchange.topic", "facup.worker.football.bof", fa_send.toString());
            Logger.d(TAG, "WORKER_FOOTBALL_FACUP="+ "facup.worker.football.bof");
            // Dropping the count to 0 makes the next countdown tick take its closing branch,
            // hiding the action panel within about a second of sending.
            mCountClose = 0;

        }

    }

    /**
     * Announces this user to the football worker with action "connected" and an empty data object;
     * nothing is sent unless the service reports a live broker connection.
     */
    private void GetFaCupConnect() {
        JSONObject fa_connect = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            fa_connect.put("uuid", uInfo.get_uuid());
            fa_connect.put("action", "connected");
            fa_connect.put("data",data);
            Logger.i(TAG, "fa_connect uInfo.get_uuid()="+uInfo.get_uuid());
        } catch (JSONException ex) {
            Logger.d(TAG, "ex=" + ex);
            ex.printStackTrace();
        }
        Logger.i(TAG, "fa_connect=" + fa_connect.toString());
        if (mChatService != null&&mChatService.isConnectedToChat()) {
            mChatService.publish("facup.exchange.topic", "facup.worker.football.bof", fa_connect.toString());
            Logger.d(TAG, "="+ "facup.worker.football.bof");
        }
    }
    /**
     * Requests the goal events that the get_goal30s branch of CheckMessageCallBack turns into the
     * two indicator icons.
     */
    private void GetGoal30s() {
        JSONObject fa_30s = new JSONObject();
        JSONObject data = new JSONObject();
        try {

            fa_30s.put("uuid", uInfo.INSTANCE.get_uuid());
            fa_30s.put("action", "get_goal30s");
            fa_30s.put("data",data);
        } catch (JSONException ex) {
            Logger.d(TAG, "ex=" + ex);
            ex.printStackTrace();
        }
        Logger.i(TAG, "send fa_30s=" + fa_30s.toString());
        if (mChatService != null&&mChatService.isConnectedToChat()) {
            mChatService.publish("facup.exchange.topic", "facup.worker.football.bof", fa_30s.toString());
            Logger.d(TAG, "GetGoal30s="+ "facup.worker.football.bof");
        }
    }

    /**
     * Requests one page of board posts for mProgram_id using mSkip and mLimit; the reply is
     * handled by the board_list branch, which checks mSkip as it stands when the reply arrives.
     */
    private void GetBoardList() {
        JSONObject board_list = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("skip", mSkip);
            data.put("limit", mLimit);
            data.put("parent_id","");
            data.put("program_id",mProgram_id);
            board_list.put("uuid", uInfo.get_uuid());
            board_list.put("action", "board_list");
            board_list.put("data",data);
        } catch (JSONException ex) {
            Logger.d(TAG, "ex=" + ex);
            ex.printStackTrace();
        }
        Logger.i(TAG, "get board_list=" + board_list.toString());
        if (mChatService != null&&mChatService.isConnectedToChat()) {
            mChatService.publish("facup.exchange.topic", "facup.worker.board", board_list.toString());
            Logger.d(TAG, "="+ "facup.worker.board");
        }
    }
    /**
     * Parses the message with Gson and chooses a renderer by its "action" field through a chain of
     * string comparisons. The whole body sits in a catch-all, so malformed JSON, a root that is
     * not an object, or a missing data field are only logged and the message is dropped; the
     * declared JSONException therefore never reaches onDo7ReceiveMessage.
     */
    private void CheckMessageCallBack(Object message) throws JSONException{
        // parsing data from API
        try{
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonResp = (JsonObject) jsonParser.parse(message.toString());
            Logger.i(TAG, "CheckCallBack jsonResp="+jsonResp);
            String action="";
            // A message without "action" yields an empty string, which matches no branch and ends
            // in the final log line.
            action = jsonResp.has("action")?jsonResp.get("action").getAsString():"";
            Logger.i(TAG, "CheckCallBack action="+action);
            if(action.toString().compareTo("quiz")==0){
                Logger.i(TAG, "QUIZ status="+jsonResp);
                // A quiz message must carry its data as an array; an object there makes
                // getAsJsonArray throw and the message is dropped.
                JsonArray Jobjdata = jsonResp.getAsJsonArray("data");
                Logger.i(TAG, "QUIZ data="+Jobjdata);
                OpenQuiz(Jobjdata);
            } else{
                Logger.i(TAG, "CheckCallBack no FACUP_GAMEPLAY");
                if(action.toString().compareTo("gameplay")==0){
                    Logger.i(TAG, "FACUP_GAMEPLAY status="+jsonResp);
                    JsonObject Jobjdata = jsonResp.getAsJsonObject("data");
                    Logger.i(TAG, "FACUP_GAMEPLAY data="+Jobjdata);
                    RenderGamePlay(Jobjdata);
                }else{
                    Logger.i(TAG, "CheckCallBack no FACUP_GAMEPLAY");
                    if(action.toString().compareTo("point_update")==0){
                        Logger.i(TAG, "VOTE_POINT_UPDATE status=" + jsonResp);
                        JsonObject Jobjdata = jsonResp.getAsJsonObject("data");
                        Logger.i(TAG, "VOTE_POINT_UPDATE data="+Jobjdata);

                        // Missing fields default to the stock wrong-answer text, 0 points and an
                        // empty type. With type "football", 5 points plays great.mp3 and shows the
                        // points with no message, while 0 plays wrong.mp3 and shows the message;
                        // other types skip sound and display, yet every point_update still
                        // refreshes the profile.
                        String msg = Jobjdata.has("message")?Jobjdata.get("message").getAsString():"ตอบผิดค่ะ";
                        int point = Jobjdata.has("point")?Jobjdata.get("point").getAsInt():0;
                        String type = Jobjdata.has("type")?Jobjdata.get("type").getAsString():"";

                        if(type.compareTo("football")==0) {
                            if (point > 0) {
                                if(PrefUtility.getBoolean("privacy_sound", true)){
                                    Utils.SetPlaySound_Facup((Activity) mContext,"great.mp3");
                                }

                                Utils.ShowPoint((Activity) mContext,point,"");

                            } else {
                                if(PrefUtility.getBoolean("privacy_sound", true)){
                                    Utils.SetPlaySound_Facup((Activity) mContext,"wrong.mp3");
                                }
                                Utils.ShowPoint((Activity) mContext,point,msg);
                            }
                        }
                        GetProfileUpdate();

                    }else{
                        Logger.i(TAG, "CheckCallBack no VOTE_POINT_UPDATE");

                        if(action.toString().compareTo("board_list")==0){
                            JsonArray Jarrdata = jsonResp.getAsJsonArray("data");
                            Logger.i(TAG, "#data=" + jsonResp);
                            Logger.i(TAG, "#mSkip=" + mSkip);
                            // Example: with mSkip 0 the reply replaces the list and builds a new
                            // adapter; with mSkip 10 the ten returned rows are appended to the
                            // existing adapter's data.
                            if(mSkip==0){

                                Logger.i(TAG, "#Jarrdata=" + Jarrdata.size());
                                JArrayBoard = jsonResp.getAsJsonArray("data");
                                RenderBoardList();

                            }else{
                                JArrayBoardMore = jsonResp.getAsJsonArray("data");
                                RenderBoardMore();
                            }

                        }else{
                            Logger.i(TAG, "CheckCallBack no ACTIVITY_LOG");
                            if(action.toString().compareTo("board_post")==0){
                                JsonArray Jarrdata = jsonResp.getAsJsonArray("data");
                                // Only the first element of the data array is used, so an empty
                                // array throws here and the post is dropped.
                                JsonObject data = Jarrdata.get(0).getAsJsonObject();
                                Logger.i(TAG, "BOARD_POST data="+jsonResp);
                                RenderBeforeList(data);
                            }else{
                                Logger.i(TAG, "CheckCallBack no BOARD_POST");
                                if(action.toString().compareTo("get_goal30s")==0){
                                    Logger.i(TAG, "get_goal30s status=" + jsonResp);
                                    JsonArray Jarrdata = jsonResp.getAsJsonArray("data");
                                    Logger.i(TAG, "get_goal30s Jarrdata.size()="+Jarrdata.size());

                                    // One returned goal shows only the first icon and two show
                                    // both; sizes above 2 match no case and leave both icons as
                                    // they were.
                                    switch (Jarrdata.size()) {

                                        case 0:
                                            aq.id(findViewById(R.id.fa_event_30s_1)).visibility(View.INVISIBLE);
                                            aq.id(findViewById(R.id.fa_event_30s_2)).visibility(View.INVISIBLE);
                                            break;
                                        case 1:
                                            aq.id(findViewById(R.id.fa_event_30s_1)).visibility(View.VISIBLE);
                                            aq.id(findViewById(R.id.fa_event_30s_2)).visibility(View.INVISIBLE);
                                            break;
                                        case 2:
                                            aq.id(findViewById(R.id.fa_event_30s_1)).visibility(View.VISIBLE);
                                            aq.id(findViewById(R.id.fa_event_30s_2)).visibility(View.VISIBLE);
                                            break;
                                    }
                                }else{
                                    Logger.i(TAG, "CheckCallBack no GET_GOAL30S");
                                    if(action.toString().compareTo("football_info")==0){
                                        JsonObject data = jsonResp.getAsJsonObject("data");
                                        Logger.i(TAG, "CheckCallBack FACUP_INFO=" + data.toString());
                                        // A reply without program_id leaves an empty id, which
                                        // later board_list requests and the program routing key
                                        // then use.
                                        mProgram_id = data.has("program_id")?data.get("program_id").getAsString():"";
                                        Logger.i(TAG, "mProgram_id=" + mProgram_id);
                                        RenderInfo(data);
                                    }else{
                                        Logger.i(TAG, "CheckCallBack no FACUP_INFO");
                                        if(action.toString().compareTo("setting")==0){
                                            JsonArray data = jsonResp.getAsJsonArray("data");
                                            Logger.i(TAG, "CheckCallBack SETTING_RESULT=" + data.toString());
                                            // Each option is read for method, command.enable,
                                            // message, url and popupClose, but only a "userExist"
                                            // option changes anything.
                                            for(int i=0;i<data.size();i++){
                                                JsonObject option = data.get(i).getAsJsonObject();
                                                String _method=option.has("method")?option.get("method").getAsString():"";
                                                JsonObject _command = option.has("command")?option.get("command").getAsJsonObject():null;
                                                String _enable=_command.has("enable")?_command.get("enable").getAsString():"";

                                                String _message=option.has("message")?option.get("message").getAsString():"";
                                                String _url=option.has("url")?option.get("url").getAsString():"";
                                                Boolean _popupClose=option.has("popupClose")?option.get("popupClose").getAsBoolean():false;



                                                // Any enable value other than the text "true" counts
                                                // as the user no longer existing: the email and uuid
                                                // in MainGlobals and the stored profile, name, email
                                                // and uuid preferences are wiped.
                                                if(_method.contentEquals("userExist")){
                                                    if(!_enable.contentEquals("true")){
                                                        Logger.i(TAG, "SYSTEMS_USER_EXITE _enable=" + _enable);
                                                        /** removing user info **/
                                                        mg.set_user_email(null);
                                                        mg.set_uuid(null);

                                                        PrefUtility.put("facup_profile", "");
                                                        PrefUtility.put("facup_facebook_profile", "");
                                                        PrefUtility.put("name", "");
                                                        PrefUtility.put("email", "");
                                                        PrefUtility.put("uuid", "");

                                                        ((Activity)mContext).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                            }

                                                        });



                                                        // Returns from the whole dispatcher, so options
                                                        // after this one in the same message are not
                                                        // processed.
                                                        return;
                                                    }

                                                }



                                            }

                                        }else{
                                            Logger.i(TAG, "CheckCallBack no SETTING_RESULT");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            Logger.i(TAG, "CheckCallBack checkin ex="+ex);
        }
    }
    /**
     * Saves the quiz array in MainGlobals, then opens ActivityQuizList with the first quiz's _id
     * and the full array as JSON text. An empty array throws at get(0), which the caller's
     * catch-all logs.
     */
    private static void OpenQuiz(final JsonArray Jarrdata){
        JsonObject data = Jarrdata.get(0).getAsJsonObject();
        final String _id = data.has("_id")?data.get("_id").getAsString():"";

        Logger.i(TAG, "Keys.QUIZ checkin_result="+data.toString());
        Logger.i(TAG, "Keys.QUIZ _id="+_id);
        mg.set_JArrayQuiz(Jarrdata);

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle b = new Bundle();
                b.putString("_id", _id);
                b.putString("JsonArray",Jarrdata.toString());
                Intent intent = new Intent(mContext, ActivityQuizList.class);
                intent.putExtras(b);
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                ((Activity)mContext).startActivity(intent);
                ((Activity)mContext).overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_left);
            }
        });
    }
    /**
     * Puts a newly posted board entry at the top of the list, e.g. board [A,B] plus post C gives
     * [C,A,B]. It does nothing until a first page has filled JArrayBoard, and it relies on
     * mBoardListAdapter already existing.
     */
    private void RenderBeforeList(JsonObject data) {
        if(JArrayBoard.size()>=1){

            String _id = data.has("_id")?data.get("_id").getAsString():"";
            String title = data.has("title")?data.get("title").getAsString():"";
            // Ids already placed are skipped, so the same board_post arriving twice adds a single
            // row.
            if(map_check_post.containsKey(_id)){
                Logger.i(TAG, "dupplicate post");
            }else{
                map_check_post.put(_id, _id);
                Logger.i(TAG, "JArrayBoardMore != null ="+JArrayBoard.toString());

                JsonArray Tmp = new JsonArray();
                Tmp.add(data);
                Tmp.addAll(JArrayBoard);
                // JArrayBoard now points to a new array; RenderBoardList below builds an adapter
                // over it, which is what puts the new row on screen.
                JArrayBoard = Tmp;

                mBoardListAdapter.notifyDataSetChanged();

                if(data.has("profile")){
                    JsonObject oProfile = data.getAsJsonObject("profile");
                    String strName = oProfile.has("name")?oProfile.get("name").getAsString():"";
                }


                // The adapter count is still at least 1 here, because this branch is entered only
                // when the board already had rows.
                if (mBoardListAdapter.getCount() > 0) {
                    int lastAdapterPosition = mBoardListAdapter.getCount()-1;
                    Logger.v(TAG, String.format("Last Adapter Position %d and Last visible position %d", lastAdapterPosition, mListView.getLastVisiblePosition()));
                    Logger.v(TAG, "mListView.mMyPostMessage="+mMyPostMessage);

                    if(mMyPostMessage){
                        mMyPostMessage = false;
                        RenderBoardList();
                    }else{
                        mBoardListAdapter.notifyDataSetChanged();
                        RenderBoardList();
                    }
                }

            }
        }
    }
    /**
     * Builds a fresh adapter over the current JArrayBoard and installs it; AQuery attaches the
     * item-click and bottom-scroll handlers by method name, looked up on mContext by reflection.
     */
    private void RenderBoardList() {
        Logger.i(TAG, "RenderList JArrayBoard.size()=" + JArrayBoard.size());
        mBoardListAdapter = new ActivityLiveGameBoardAdapter(mContext,JArrayBoard,aq);

        aq.id(mListView).adapter(mBoardListAdapter).itemClicked(mContext, "itemClicked")
                .scrolledBottom(mContext, "scrolledBottom");

    }

    /**
     * Appends each row of the latest page to JArrayBoard in place and refreshes the existing
     * adapter; an empty page only logs. An element that is not a JSON object fails the cast and
     * the caller's catch-all drops the page.
     */
    private void RenderBoardMore() {
        if(JArrayBoardMore.size()<1){
            Logger.i(TAG, "JArrayBoardMore == null ="+JArrayBoardMore.toString());
        }else{
            Logger.i(TAG, "JArrayBoardMore != null ="+JArrayBoardMore.toString());
            for(int i=0;i<JArrayBoardMore.size();i++){
                Logger.i(TAG, "add="+i);
                JsonObject Jobject = (JsonObject) JArrayBoardMore.get(i);
                JArrayBoard.add(Jobject);
            }
            mBoardListAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Sets the match clock and start-time labels at once, then fills team names and logos inside
     * runOnUiThread; AQuery loads the logo URLs asynchronously. Without a "teams" object only the
     * two labels change.
     */
    private static void RenderInfo(JsonObject info){
        Logger.i(TAG, "RenderInfo="+info);
        JsonObject teams = info.has("teams")?info.getAsJsonObject("teams"):null;

        final String time_MM = info.has("time_MM")?info.get("time_MM").getAsString():"";
        final String starttime = info.has("starttime")?info.get("starttime").getAsString():"";
        aq.id(mFa_time).text(String.format("เวลา: %s",time_MM));
        aq.id(mTxt_date_today).text(starttime);

        if(teams!=null){
            final JsonObject team1 = teams.has("team1")?teams.getAsJsonObject("team1"):null;
            final JsonObject team2 = teams.has("team2")?teams.getAsJsonObject("team2"):null;
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(team1!=null){
                        String name = team1.has("name")?team1.get("name").getAsString():"";
                        aq.id(mTxt_team_a).text(name);
                        String image_url = team1.has("image")?team1.get("image").getAsString():"";
                        aq.id(mIc_team_a).image(image_url);

                    }
                    if(team2!=null){
                        String name = team2.has("name")?team2.get("name").getAsString():"";
                        aq.id(mTxt_team_b).text(name);
                        String image_url = team2.has("image")?team2.get("image").getAsString():"";
                        aq.id(mIc_team_b).image(image_url);

                    }


                }
            });
        }

    }
    /**
     * Sends an HTTP GET for the user's profile through AQuery, which calls renderGetProfileUpdate
     * on mContext, this activity, when the request finishes.
     */
    public void GetProfileUpdate() {
        String u = AppConstants.FACUP_Feeds.URL_PROFILE.getFeed()+"?uid="+uInfo.get_uuid();
        Logger.i(TAG, "GetPointUpdate="+u);
        aq.ajax(u, String.class, mContext, "renderGetProfileUpdate");
    }
    /**
     * Pulls "points" from the response's "data" object into the points label, defaulting to "0"
     * when the field is missing. A "data" value that is an array or a primitive leaves the label
     * unchanged, and errors inside that branch are printed rather than thrown.
     */
    public void renderGetProfileUpdate(String url, String json, AjaxStatus status) {
        Logger.i(TAG, "json_tor renderPointsUpdate url =" + url);
        Logger.i(TAG, "json_tor renderPointsUpdate json status =" + status.getCode());
        Logger.i(TAG, "json_tor renderPointsUpdate json settings =" + json);
        JsonObject profileObject;
        if (status.getCode() == 200) {
            Logger.i(TAG, "json status.getCode() =" + status.getCode());

            // parsing data from API
            JsonParser jsonParser = new JsonParser();
            profileObject = (JsonObject) jsonParser.parse(json.toString());
        }
        JsonParser jp = new JsonParser();
        // a failed request delivers no body
        JsonObject JData = json != null ? (JsonObject) jp.parse(json.toString()) : null;
        if (JData != null && JData.has("data")) {
            try {
                // Only an object "data" is read; the points value must parse as a number for
                // Double.valueOf, or the catch below prints the error and the label stays as it
                // was.
                if(JData.get("data") instanceof JsonObject){


                    Logger.i(TAG, "json data object =" + JData.get("data"));
                    // parsing data from API
                    JsonParser jsonParser = new JsonParser();
                    JsonObject JsonUser = jsonParser.parse(json.toString()).getAsJsonObject().getAsJsonObject("data");
                    String _points=JsonUser.has("points")?JsonUser.get("points").getAsString():"0";
                    aq.id(findViewById(R.id.txt_point_facup)).text(String.format("คะแนน : %s", Utils.priceToString(Double.valueOf(_points))));
                    Logger.i(TAG, "json data _points =" + _points);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
    /**
     * Plays the whistle and vibrates when those preferences are on, both defaulting to on, then
     * shows the action panel. Only "freekick" configures the panel and starts a countdown; any
     * other action leaves the panel visible with no new countdown scheduled here.
     */
    private static void RenderGamePlay(JsonObject jdata){

        hideKeyboard();
        if(PrefUtility.getBoolean("privacy_sound", true)){
            Utils.SetPlaySound_Facup(mContext,"whistle.mp3");
        }

        if(PrefUtility.getBoolean("privacy_vibrate", true)){
            Utils.SetVibrate((Activity)mContext,500);
        }

        // Resets the count to the previous event's length; the freekick branch replaces both
        // values with the new timeout.
        mCountClose = mTimeout;

        aq.id(mContainner_action).visibility(View.VISIBLE);
        aq.id(((Activity)mContext).findViewById(R.id.fa_event_bg1)).image(R.drawable.bg_circle_black);

        String action = jdata.has("action")?jdata.get("action").getAsString():"";
        Logger.i(TAG, "RenderGamePlay="+action);
        if(action.toString().compareTo("freekick")==0){
            mCurrentAction="freekick";
            int timeout = jdata.has("timeout")?jdata.get("timeout").getAsInt():0;
            Logger.i(TAG, "timeout="+timeout);

            Logger.i(TAG, "timeout="+timeout);
            // Example: timeout 15 gives fifteen ticks that take the count from 15 to 0, the first
            // of them calling ShowButton, and a sixteenth tick that hides the panel. A missing
            // timeout gives 0, so the first tick closes the panel at once.
            mTimeout = timeout;
            mCountClose = mTimeout;
            // The previous freekick's countdown stops; its tick would re-post on the new handler.
            if (mHandlerAutoClose != null) mHandlerAutoClose.removeCallbacksAndMessages(null);
            // A new Handler each time, so the ticks of earlier events, already removed above,
            // cannot land on it.
            mHandlerAutoClose = new Handler();
            RunAutoClose(mHandlerAutoClose);

            mContainner_action.setVisibility(View.VISIBLE);
            aq.id(((Activity)mContext).findViewById(R.id.fa_event_text_action)).image(R.drawable.text_logo_freekick);
            aq.id(((Activity)mContext).findViewById(R.id.fa_event_image_action)).visibility(View.VISIBLE).image(R.drawable.img_freekick);

            aq.id(((Activity)mContext).findViewById(R.id.fa_event_bg2)).image(R.drawable.bg_circle_red);

            String _id = jdata.has("_id")?jdata.get("_id").getAsString():"";

            // The goal and miss choices are only read and logged here.
            JsonObject choice = jdata.has("choice")?jdata.getAsJsonObject("choice"):null;

            if(choice!=null){
                final JsonObject goal = choice.has("goal")?choice.getAsJsonObject("goal"):null;
                final JsonObject miss = choice.has("miss")?choice.getAsJsonObject("miss"):null;


                Logger.i(TAG, "goal="+goal +",miss="+miss);
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });


            }else{
                Logger.i(TAG, "no choice");
            }
        }
    }
    /**
     * Reveals the answer panel that matches the event name, compared by string equality.
     * "freekick" and "cornerkick" share the corner container and background, and an unrecognised
     * name changes nothing.
     */
    private static void ShowButton(String btn_name){
        if(btn_name.compareTo("penalty")==0){
            aq.id(((Activity)mContext).findViewById(R.id.containner_event_panalty)).visibility(View.VISIBLE);
            aq.id(((Activity)mContext).findViewById(R.id.fa_event_image_action)).visibility(View.INVISIBLE);
            aq.id(((Activity)mContext).findViewById(R.id.fa_event_bg2)).image(R.drawable.bg_penalty);
        }
        if(btn_name.compareTo("freekick")==0){
            aq.id(((Activity)mContext).findViewById(R.id.containner_event_corner)).visibility(View.VISIBLE);
            aq.id(((Activity)mContext).findViewById(R.id.fa_event_bg1)).image(R.drawable.bg_circle_corner);
            aq.id(((Activity)mContext).findViewById(R.id.fa_event_image_action)).visibility(View.INVISIBLE);
        }
        if(btn_name.compareTo("cornerkick")==0){
            aq.id(((Activity)mContext).findViewById(R.id.containner_event_corner)).visibility(View.VISIBLE);
            aq.id(((Activity)mContext).findViewById(R.id.fa_event_bg1)).image(R.drawable.bg_circle_corner);
            aq.id(((Activity)mContext).findViewById(R.id.fa_event_image_action)).visibility(View.INVISIBLE);
        }
        if(btn_name.compareTo("foul")==0){
            aq.id(((Activity)mContext).findViewById(R.id.containner_event_foul)).visibility(View.VISIBLE);
            aq.id(((Activity)mContext).findViewById(R.id.fa_event_bg1)).image(R.drawable.bg_circle_fouls);
            aq.id(((Activity)mContext).findViewById(R.id.fa_event_image_action)).visibility(View.INVISIBLE);
        }
    }

    /**
     * Schedules one countdown tick a second later. While the count is above zero it decrements,
     * reveals the buttons on the first tick, updates the remaining-time label and schedules the
     * next tick on the current mHandlerAutoClose instead of the handler it was given. At zero it
     * clears pending ticks, resets the count to 10, blocks the handler's thread for half a second
     * and hides the panel.
     */
    private static void RunAutoClose(Handler handler){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCountClose != 0) {
                    Logger.i(TAG, "mCountClose="+mCountClose);
                    mCountClose--;
                    // After the first decrement the count equals mTimeout-1, e.g. 14 for a
                    // 15-second timeout; this holds only on the first tick, so the buttons are
                    // revealed once.
                    if(mCountClose == mTimeout-1){
                        ShowButton(mCurrentAction);
                    }
                    aq.id(((Activity)mContext).findViewById(R.id.txt_time_count)).text(String.format("ระยะเวลาในการตอบคำถาม %s วินาที", mCountClose));
                    // reschedule for the next one-second tick
                    RunAutoClose(mHandlerAutoClose);


                } else{
                    mHandlerAutoClose.removeCallbacksAndMessages(null);
                    // Puts the count back to the field's starting value of 10 so the next event
                    // starts from a non-zero count.
                    mCountClose = 10;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mContainner_action.setVisibility(View.INVISIBLE);
                    Logger.i(TAG, "mCountClose=0");
                }

            }
        }, 1000);
    }

    /**
     * Cancels every pending countdown tick and drops the handler; the next freekick in
     * RenderGamePlay creates a fresh one.
     */
    private void removeRunnable(){
        if (mHandlerAutoClose != null) {
            mHandlerAutoClose.removeCallbacksAndMessages(null);
            mHandlerAutoClose = null;
        }
    }
    /**
     * The back key cancels the countdown, finishes and opens ActivityLiveGame just as the Up
     * button does; returning true stops the default back handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Utils.clearGC();
            removeRunnable();
            finish();
            Intent in_share = new Intent(this, ActivityLiveGame.class);
            startActivity(in_share);
            overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_right);


            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
