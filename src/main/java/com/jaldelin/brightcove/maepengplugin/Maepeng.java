/*
 * Reports viewing milestones of a Brightcove player to a remote stats service, acting as a player
 * component. The constructor checks its arguments, reads the site, entry, category and uuid values
 * from a JSON config, and registers the progress and ad-start listeners. Each progress event
 * updates the playhead, and on every second event whose whole-second playhead has changed, Send
 * picks at most one milestone and posts it asynchronously along with the config values. The
 * listener classes share the playhead, duration, ad-state and load flags held on the instance,
 * while the two timers and the context are static and so shared by all instances.
 */
package com.jaldelin.brightcove.maepengplugin;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.model.Source;
import com.brightcove.player.view.BaseVideoView;

import dao.Post;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import manager.MaePengHTTPManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Emits(events = {})
@ListensFor(events = {
        "completed",
        "cuePoint",
        "didChangeList",
        "didSelectSource",
        "didPause",
        "didPlay",
        "didSeekTo",
        "didSetSource",
        "didSetVideo",
        "didStop",
        "progress",
        "willChangeVideo",
        "setVideo",
        "setSource",
        "play",
        "pause",
        "seekTo",
        "stop",
        "setCuePoint",
        "adProgress",
        "adStarted",
        "adCompleted",
        "adPaused",
        "adResumed",
        "videoDurationChanged",
        "bufferingStarted",
        "bufferingCompleted",
        "OPT_IN",
        "APP_DISABLE",
        "SETTINGS_REQUEST",
        "STATIC_CONTENT",
        "NETWORK_AVAILABLE_CHANGE"})
public class Maepeng extends AbstractComponent {

    public static final String TAG = Maepeng.class.getSimpleName();
    private static String mPluginVersion = "1.0.3";
    // Static, so at most one timer of each kind exists across all plugin instances;
    // appMonitorProgressHead starts a new monitor only while monitorHeadTimer is null.
    private static Timer monitorAdHeadTimer = null;
    private static Timer monitorHeadTimer = null;
    // Holds the application context rather than the caller's context, and is overwritten by each
    // instance that is constructed successfully.
    private static Context mContext;
    private ViewGroup viewGroup;
    private MaepengEventListener pluginEventListener;
    private VideoView videoView;


    private String sdkVersion = "0.0";
    // Gates OnAdProgressListener: while false, it records the ad position but never moves mAdState
    // to AD_PROGRESS.
    private boolean AppSdkPlay = false;
    private String mLastVideoUrl = "";
    // The duration from the previous VIDEO_DURATION_CHANGED event, saved so that a repeat of the
    // same duration can be recognised as a duplicate.
    private int mLastDuration = 0; // in milliseconds
    private boolean mAppMonitorRunning = false;
    // Ad playhead in whole seconds, written only while mAdState is AD_PROGRESS.
    private int adPosition = 0;
    private boolean playDone = false;
    // Set by the first progress event or by a duration change, and cleared when the monitor sees
    // the playhead stall, so metadata is loaded again afterwards.
    private boolean loadMDDoneForContent = false;
    private boolean loadMDDoneForAd = false;
    // Stays -1 until a duration arrives; -1 / 1000 is 0 in integer division, so Send then takes
    // its counting branch.
    private int videoDuration = -1; // in milliseconds
    private int videoPosition = 0;
    private adState mAdState = adState.AD_STOP;
    // True while a monitor timer is running; stopMonitorThread cancels the timer only after this
    // has been cleared.
    private boolean mStartMonitoringThr = false;
    // Starts at -1 so that the first progress at second 0 counts as a change and reaches Send.
    private int mCurrentContentPlayhead = -1;
    // Duration in whole seconds, as passed to Send.
    private int mDuration = -1;
    private String mSite = "";
    private String mEntry_id = "";
    private String mCategory_id = "";
    private String mUUID = "";
    private String mAction = "";
    // Counts Send calls made while the duration is unknown; it stops at 11, so the view events
    // there fire only once.
    private int Count = 0;
    // One-shot flags, one per milestone; each is set once its event has been posted, so no
    // milestone is posted twice for this instance.
    private boolean is_view_0 = false;
    private boolean is_view_5 = false;
    private boolean is_view_10 = false;
    private boolean is_progress_25 = false;
    private boolean is_progress_50 = false;
    private boolean is_progress_75 = false;
    private boolean is_progress_complete = false;

    /**
     * * The plugin constructor
     *
     * @param eventEmitter      the Brightcove event emitter
     * @param context           an Android {@link Context}
     * @param viewGroup         the Brightcove player view
     * @param appMaePengConfig  the plugin configuration as a JSON string
     */
    public Maepeng(EventEmitter eventEmitter, Context context, ViewGroup viewGroup, String appMaePengConfig) {
        super(eventEmitter, Maepeng.class);

        // On any missing argument, the constructor returns before adding listeners or reading the
        // config, so the instance then reports nothing.
        if (eventEmitter == null || context == null || viewGroup == null || appMaePengConfig == null || appMaePengConfig.equals("")) {
            Log.e(TAG, "Plugin parameter is NULL");
            // No listener can be set yet, so sendPluginEvent holds FAIL in undeliveredEvent until
            // setPluginEventListener is called.
            sendPluginEvent(MaepengEventListener.MaePengEvent.FAIL);
            return;
        }
        this.viewGroup = viewGroup;
        videoView = new VideoView(context);

        Log.d(TAG, "Initializing "+ TAG + " version " + mPluginVersion);
        Log.d(TAG, "Initializing "+ TAG + " appMaePengConfig " + appMaePengConfig);

        // Listeners are added before the config is parsed, so a bad JSON string still leaves the
        // listeners active, with the site, entry, category and uuid values left as "".
        initializeListeners();
        mContext = context.getApplicationContext();

        JSONObject aMaePengConfig;
        try {
            aMaePengConfig = new JSONObject(appMaePengConfig);
            appInitializeMaePeng(aMaePengConfig);

        } catch (JSONException e) {
            // A parse failure is only printed; no FAIL event is sent in this case.
            e.printStackTrace();
        }
    }

    /**
     * * The plugin constructor
     *
     * @param eventEmitter      the Brightcove event emitter
     * @param context           an Android {@link Context}
     * @param viewGroup         the Brightcove player view
     * @param appMaePengConfig  the plugin configuration
     */
    public Maepeng(EventEmitter eventEmitter, Context context, ViewGroup viewGroup, JSONObject appMaePengConfig) {
        super(eventEmitter, Maepeng.class);

        // Same order of steps as the String constructor, but the config needs no parsing, so no
        // JSONException can occur here.
        if (eventEmitter == null || context == null || viewGroup == null || appMaePengConfig == null || appMaePengConfig.equals("")) {
            Log.e(TAG, "Plugin parameter is NULL");
            sendPluginEvent(MaepengEventListener.MaePengEvent.FAIL);
            return;
        }
        this.viewGroup = viewGroup;
        videoView = new VideoView(context);

        Log.d(TAG, "Initializing "+ TAG + " version " + mPluginVersion);
        Log.d(TAG, "Initializing "+ TAG + " appMaePengConfig " + appMaePengConfig);

        initializeListeners();
        mContext = context.getApplicationContext();

        appInitializeMaePeng(appMaePengConfig);
    }

    // Copies the four config values into the fields sent with every post. A missing key gives ""
    // rather than an exception, and it can also be called later to replace the values.
    public void appInitializeMaePeng(JSONObject config) {

        Log.v(TAG, "appInitializeMaePeng " + config.toString());

        try {
            mSite = config.has("site") ? config.getString("site").toString() : "";
            mCategory_id = config.has("category_id") ? config.getString("category_id").toString() : "";
            mEntry_id = config.has("entry") ? config.getString("entry").toString() : "";
            mUUID = config.has("uuid") ? config.getString("uuid").toString() : "";
        } catch (JSONException e) {
            // If a getString call throws, the fields already assigned keep their new values and
            // the rest keep their previous ones.
            e.printStackTrace();
        }
    }

    /**
     * Initializes listeners.
     */
    private void initializeListeners() {

        Log.v(TAG, "Initializing Listeners");
        addListener("progress", new OnProgressListener());
        addListener("adStarted", new OnAdStartListener());

    }

    /**
     * @return true if an ad is playing. Otherwise, returns false.
     */
    private boolean isAdPlaying() {
        // Only AD_PROGRESS counts, so a buffering ad (AD_BUFFERING) reads as not playing.
        return mAdState == adState.AD_PROGRESS;
    }

    /**
     * @return true if an ad is paused. Otherwise, returns false.
     */
    private boolean isAdPaused() {
        return mAdState == adState.AD_PAUSED;
    }

    // Cancels the monitor timer only once the timer task has cleared mStartMonitoringThr. The
    // appMonitorProgressHead(false, 0) call just marks mAppMonitorRunning false and logs, because
    // the timer is still non-null at that point.
    private void stopMonitorThread() {
        if (null != monitorHeadTimer && !mStartMonitoringThr ) {
            appMonitorProgressHead(false, 0);
            monitorHeadTimer.cancel();
            monitorHeadTimer.purge();
            monitorHeadTimer = null;
        }
    }

    // Starts a 500 ms timer that watches whether the ad or content playhead is still moving, and
    // tears the timer down when it stalls. Synchronized, so two callers cannot both see a null
    // timer and start two.
    private synchronized void appMonitorProgressHead( boolean isContentPlaying, int playheadPos ) {

        int contentPosition;

        if (isContentPlaying) {
            mAppMonitorRunning = true;
        }   else {
            mAppMonitorRunning = false;
        }

        // A running timer is left alone; only the running flag changes.
        if (null != monitorHeadTimer) {
            Log.v(TAG, "STOPPED appMonitorProgressHead thread ");
        } else {

            // The baseline is the ad position if an ad is playing, otherwise the content position,
            // chosen once when the timer starts.
            if (isAdPlaying()) {
                contentPosition =  adPosition;
            } else {
                contentPosition = videoPosition;
            }

            Log.v(TAG, "START appMonitorProgressHead thread with contentPosition = " + contentPosition);

            mStartMonitoringThr = true;

            monitorHeadTimer = new Timer();

            final int l_contentPosition = contentPosition;

            TimerTask monitorHeadPos =  new TimerTask() {

                int ticks = 0;
                // The task keeps its own copy of the baseline, which is updated each time movement
                // is seen.
                int contentPosition = l_contentPosition;

                @Override
                public void run() {

                   // The ad check comes first; the content check applies only when no ad is in
                   // AD_PROGRESS and isContentPlaying was true when the task was created.
                   if (isAdPlaying()) {
                        ticks++;
                        // The task runs every 500 ms, so checks happen every 5 ticks, or every 2.5
                        // s. For example, with adPosition stuck at 12 for 2.5 s, the baseline 12
                        // equals adPosition and the monitor stops.
                        if (ticks % 5 == 0) {
                            Log.d(TAG, "contentPosition = " + contentPosition + ", adPosition = " + adPosition);
                            if (contentPosition != adPosition) {
                                Log.d(TAG, "appMonitorProgressHead: adPosition is advancing ");
                                contentPosition = adPosition;
                            } else {
                                Log.d(TAG, "appMonitorProgressHead: adPosition is stopped. Emit PAUSE event so that AppSdk can be called. ");
                                // The flag is cleared before stopMonitorThread because that method
                                // refuses to cancel while it is true; clearing the load flags
                                // makes the next progress or duration event load metadata again.
                                mStartMonitoringThr = false;
                                loadMDDoneForContent = false;
                                loadMDDoneForAd = false;
                                stopMonitorThread();
                            }
                        }
                    } else if ( isContentPlaying &&  !isAdPaused() ) {
                       // Uses the same 2.5 s comparison as the ad branch, but against
                       // videoPosition, which is in milliseconds.
                       ticks++;
                       if (ticks % 5 == 0) {
                           Log.d(TAG, "contentPosition = " + contentPosition + ", videoPosition = " + videoPosition);
                           if (contentPosition != videoPosition ) {
                               Log.d(TAG, "appMonitorProgressHead: videoPosition is advancing ");
                               contentPosition = videoPosition;
                           } else {
                               Log.d(TAG, "appMonitorProgressHead: videoPosition is stopped. Emit STOP event so that AppSdk can be called. ");
                               mStartMonitoringThr = false;
                               loadMDDoneForContent = false;
                               loadMDDoneForAd = false;
                               stopMonitorThread();
                           }
                       }
                   }
                }
            };

            // Runs the task with no initial delay.
            monitorHeadTimer.scheduleAtFixedRate(monitorHeadPos, 0, 500);
        }
    }

    // Posts at most one milestone per call because of the else-if chain, so a skipped milestone is
    // caught up on later calls. For example, with mDuration 100 and calls at playheads 0, 30 and
    // 30: the first call posts VIEW_0, the second VIEW_5 (30 >= 5, VIEW_0 already sent), and the
    // third VIEW_10.
    private void Send(int ContentPlayhead, int mDuration) {

        if (mDuration > 0) {
            // Playhead and duration are in seconds here. The view thresholds are fixed at 0, 5 and
            // 10 s; the progress thresholds are fractions of the duration.
            if (ContentPlayhead >= 0 && !is_view_0) {
                PostToMaePeng(MaepengEventListener.MaePengEvent.VIEW_0);
                is_view_0 = true;
            } else if (ContentPlayhead >= 5 && !is_view_5) {
                PostToMaePeng(MaepengEventListener.MaePengEvent.VIEW_5);
                is_view_5 = true;
            } else if (ContentPlayhead >= 10 && !is_view_10) {
                PostToMaePeng(MaepengEventListener.MaePengEvent.VIEW_10);
                is_view_10 = true;
            } else if (ContentPlayhead >= Math.floor(mDuration * 0.25) && !is_progress_25) {
                PostToMaePeng(MaepengEventListener.MaePengEvent.PROGRESS_25);
                is_progress_25 = true;
            } else if (ContentPlayhead >= Math.floor(mDuration * 0.50) && !is_progress_50) {
                PostToMaePeng(MaepengEventListener.MaePengEvent.PROGRESS_50);
                is_progress_50 = true;
            } else if (ContentPlayhead >= Math.floor(mDuration * 0.75) && !is_progress_75) {
                PostToMaePeng(MaepengEventListener.MaePengEvent.PROGRESS_75);
                is_progress_75 = true;
            } else if (ContentPlayhead >= Math.floor(mDuration * 0.95) && !is_progress_complete) {
                PostToMaePeng(MaepengEventListener.MaePengEvent.COMPLETE);
                is_progress_complete = true;
            }
        } else {
            // With an unknown or zero duration, calls are counted instead of seconds: the 1st call
            // posts VIEW_0, the 6th VIEW_5 and the 11th VIEW_10. The count then stays at 11, so
            // nothing more is posted.
            if (Count <= 10) {

                if (Count == 0) {
                    PostToMaePeng(MaepengEventListener.MaePengEvent.VIEW_0);
                } else if (Count == 5) {
                    PostToMaePeng(MaepengEventListener.MaePengEvent.VIEW_5);
                } else if (Count == 10) {
                    PostToMaePeng(MaepengEventListener.MaePengEvent.VIEW_10);
                }

                Count++;
            }
        }
    }

    // Formats with the default time zone as well as the default locale, so 0 millis gives
    // "00:00:00" only in a UTC zone.
    public static String getDateFromMillis(long millis) {

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formatter.format(new Date(millis));
    }

    private void PostToMaePeng(final MaepengEventListener.MaePengEvent view_key) {

        // The enum name becomes the action; getMetadata lowercases it, so VIEW_5 is sent as
        // "view_5".
        mAction = view_key.name();

        Map<String, String> paramsData = getMetadata( mAction );
        String userAgent = System.getProperty("http.agent");
        Map<String, String> paramsHeader = new HashMap<String, String>();
        // Swaps one user-agent token for another before the value is sent as the User-Agent
        // header.
        userAgent = userAgent.toString().replace("Dalvik/2.1.0","PlayerApp/4.0.0");
        Log.v(TAG, "PostToMaePeng: userAgent = " + userAgent);
        paramsHeader.put("User-Agent", userAgent );

        Log.v(TAG, "PostToMaePeng: params = " + paramsData );

        // Builds the Retrofit call with the config values as parameters and the user agent as a
        // header, both from the maps above.
        Call<Post> call = MaePengHTTPManager.getInstance().getService("https://www.video-stats.example/api/v1/Ms/")
                .postStatMaePeng("https://www.video-stats.example/api/v1/Ms/", paramsHeader, paramsData);

        // enqueue runs the request off the calling thread, so Send returns at once and results are
        // only logged; a failed post is not retried, and its milestone flag stays set.
        call.enqueue(new Callback<Post>() {

            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {

                // The catch covers a successful response with a null body, where getAction would
                // throw.
                try {
                    if(response.isSuccessful()){
                        Log.d(TAG,"PostToMaePeng response success="+response.body().getAction());
                    }else {
                        Log.d(TAG,"PostToMaePeng response fail");
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {

                // Cancelled and other failed calls are both just logged.
                if(call.isCanceled()){
                }

                Log.e(TAG, "PostToMaePeng Throwable " + t.getMessage());
            }

        });
    }

    // Builds the five form parameters sent with each post; the four config values are read at the
    // moment of the call, so later setter changes apply to later posts.
    private Map<String, String> getMetadata(String actName) {

        Map<String, String> params = new HashMap<>();
        params.put("site", mSite);
        params.put("entry", mEntry_id);
        params.put("action", actName.toLowerCase());
        params.put("category_id", mCategory_id);
        params.put("uuid", mUUID);

        return params;
    }

    public MaepengEventListener getPluginEventListener() {
        return pluginEventListener;
    }

    // Delivers any event held from before a listener existed, once, and then drops it.
    public void setPluginEventListener(MaepengEventListener pluginEventListener) {
        this.pluginEventListener = pluginEventListener;
        if(pluginEventListener != null && undeliveredEvent != null) {
            pluginEventListener.onMaePengEvent(undeliveredEvent);
            undeliveredEvent = null;
        }
    }

    // An event sent before any listener was set, such as the constructor's FAIL, waits for one.
    private MaepengEventListener.MaePengEvent undeliveredEvent;

    // Only the latest undelivered event is kept; a second event sent before a listener is set
    // replaces the first.
    private void sendPluginEvent(MaepengEventListener.MaePengEvent event) {
        if(pluginEventListener != null) {
            pluginEventListener.onMaePengEvent(event);
        } else {
            undeliveredEvent = event;
        }
    }

    // Unlike the single-argument form, this drops the event when no listener is set.
    private void sendPluginEvent(MaepengEventListener.MaePengEvent event, String data) {
        if(pluginEventListener != null) {
            pluginEventListener.onMaePengEvent(event, data);
        }
    }

    public String getSite() {
        return mSite;
    }

    public void setSite(String mSite) {
        this.mSite = mSite;
    }

    public String getEntry_id() {
        return mEntry_id;
    }

    public void setEntry_id(String mEntry_id) {
        this.mEntry_id = mEntry_id;
    }

    public String getCategory_id() {
        return mCategory_id;
    }

    public void setCategory_id(String mCategory_id) {
        this.mCategory_id = mCategory_id;
    }

    public String getUUID() {
        return mUUID;
    }

    public void setUUID(String mUUID) {
        this.mUUID = mUUID;
    }

    // AD_PROGRESS and AD_BUFFERING switch back and forth through the buffering listeners; AD_STOP
    // is the starting state.
    private enum adState {
        AD_PROGRESS,
        AD_BUFFERING,
        AD_PAUSED,
        AD_STOP
    }

    /***********************************************************************
     * Player event listeners
     **********************************************************************/
    // video has ended
    private class OnCompletedListener implements EventListener {
        @Override
        @Default
        public void processEvent(Event event) {

                // Marks playback done when the playhead is within 1 ms of the end. For example,
                // with duration 60000 and a playhead of 59999, playDone becomes true and
                // videoPosition resets to 0.
                if (null != event) {
                Log.v(TAG, "OnCompletedListener: " + event.properties);

                long duration =0;
                long playheadPos = 0;

                if ( event.properties.containsKey("duration")) {
                    duration = (int)event.properties.get("duration");
                }

                if ( event.properties.containsKey("playheadPosition")) {

                    // The playhead may be an Integer or a Long, so both types are read into the
                    // long.
                    if ( event.properties.get("playheadPosition") instanceof Integer ) {
                        Log.v(TAG, "Playheadposition is of type Integer");
                        playheadPos = (int)event.properties.get("playheadPosition");
                    } else {
                        Log.v(TAG, "Playheadposition is of type Long");
                        playheadPos = (long)event.properties.get("playheadPosition");
                    }
                }

                if (playheadPos >= duration -1) {
                    playDone = true;
                    videoPosition = 0;
                }

                Log.v(TAG, "OnCompletedListener: playDone = " + playDone);
            }
        }
    }

    // Turns raw progress events into Send calls. Only every second event is considered, and only
    // when the whole-second playhead differs from the last one sent.
    private class OnProgressListener implements EventListener {

        /**
         * Counts every non-null event, whether or not it reaches Send.
         */
        int ticks = 0;

        @Override
        @Default
        public void processEvent( Event event) {

            if (null == event) {
                Log.e(TAG, "OnProgressListener: event is NULL");
            } else {

                Log.v(TAG, "OnProgressListener: " + event.properties);

                // playheadPosition is in milliseconds; a negative value is clamped to 0 below.
                videoPosition = (int)event.properties.get( "playheadPosition" );
                int l_videoPosition;

                Log.v(TAG, "OnProgressListener PLAYHEADPOS = " + videoPosition + " duration = " + videoDuration);

                if ( videoPosition < 0  )
                    videoPosition = 0;

                // The first progress event after a reset loads metadata itself. It clears a stale
                // AD_PROGRESS state and takes the duration from the event if one is present.
                if (!loadMDDoneForContent) {
                    Log.v(TAG, "Received a PROGRESS without DID_SET_SOURCE or VIDEO_CHANGE_DURATION");
                    if (mAdState == adState.AD_PROGRESS) {
                        mAdState = adState.AD_STOP; // reset ad state.
                    }

                    // we can have a situation where we do not get VIDEO_CHANGE_DURATION or DID_SET_SOURCE
                    // this happens when a seek is done, for example
                    // for this scenario we are setting loadMDDone at first PROGRESS update
                    loadMDDoneForContent = true;

                    if ( event.properties.containsKey("duration")) {
                        videoDuration = (int) event.properties.get("duration");
                    }

                    Log.v(TAG, "OnProgressListener: VideoDuration = " + videoDuration);
                }

                l_videoPosition = videoPosition;

                Log.v(TAG, "OnProgressListener l_videoPosition = " + l_videoPosition);
                ticks++;

                // For example, with events at 1000, 1250, 1500 and 2000 ms, only the 2nd and 4th
                // are considered; 1250 gives second 1 and 2000 gives second 2, so both reach Send.
                if( ticks % 2 == 0 ) {

                if( (l_videoPosition/1000)  != mCurrentContentPlayhead) {
                    // Both branches store the same seconds values; with the initial duration of -1
                    // this gives mDuration 0, so Send counts calls instead.
                    if( videoDuration <=0) {

                        mDuration = videoDuration / 1000;

                        mCurrentContentPlayhead = (l_videoPosition/1000);
                    }
                    else
                    {
                        mDuration = videoDuration / 1000;

                        mCurrentContentPlayhead = (l_videoPosition/1000);
                    }

                    Send(mCurrentContentPlayhead, mDuration);
                }
                else
                    Log.v(TAG, "OnProgressListener l_videoPosition / 1000 mCurrentContentPlayhead = " + mCurrentContentPlayhead);
                }
            }
       }
    }

    // Tracks the ad playhead (in seconds) and marks the ad as playing once the AppSdk is ready.
    private class OnAdProgressListener implements EventListener {

        /**
         * Holds the last raw ad playhead in milliseconds.
         */
        int l_adPos = 0;

        @Override
        @Default
        public void processEvent( Event event) {

            if ( null == event) {
                Log.e(TAG, "OnAdProgressListener: event is NULL");
            } else {

                if (mAdState == adState.AD_PROGRESS ) {
                    l_adPos = (int)event.properties.get( "playheadPosition" );
                    // Integer division, so 12500 ms gives 12 s; the 0 case yields the same result
                    // as dividing.
                    adPosition = (l_adPos == 0 ) ? 0 : l_adPos /1000;
                }

                Log.v(TAG, "AD PLAYHEADPOS = " + adPosition);

                if (!AppSdkPlay) {
                    Log.v(TAG, "OnAdProgressListener: AppSdk loadmetadata is not yet completed, so return");
                    return;
                }

                // Reached only after AppSdkPlay is true; from here isAdPlaying returns true and
                // the monitor timer follows adPosition.
                if (mAdState != adState.AD_PROGRESS ) {
                    mAdState = adState.AD_PROGRESS;
                }

                loadMDDoneForAd = false;
            }
        }
    }

    /*
     * Reports the ad start and cancels any running ad head monitor.
     */

    public class OnAdStartListener implements EventListener {

        @Override
        public void processEvent( final Event event) {

            // Null events and a missing player view both return before anything is posted.
            if ( null == event) {
                Log.e(TAG, "OnAdStartListener: event is NULL");
                return;
            }

            if (null == viewGroup) {
                Log.e(TAG, "OnAdStartListener: BrightcoveExoPlayerVideoView is NULL");
                return;
            }

            Log.v(TAG, "OnAdStartListener called " + event.properties);

            // Posted on every ad start, with no one-shot flag, unlike the view and progress
            // milestones.
            PostToMaePeng(MaepengEventListener.MaePengEvent.ADS_START);

            // Any Brightcove player view (a BaseVideoView) gives the position.
            int videoPos = ((BaseVideoView) viewGroup).getCurrentPosition() / 1000;
            Log.v(TAG, "OnAdStartListener videoPos = " + videoPosition / 1000 + " videoDuration = " + videoDuration / 1000 + " in secs");
            Log.v(TAG, "OnAdStartListener videoPos = " + videoPos);

            Log.v(TAG, "OnAdStartListener: loadMDDoneForContent set to false ");

            // Any running ad monitor timer is stopped and cleared when a new ad starts.
            if (null != monitorAdHeadTimer) {
                monitorAdHeadTimer.cancel();
                monitorAdHeadTimer.purge();
                monitorAdHeadTimer = null;
            }
        }
    }

    /*
     * Marks a playing ad as buffering when a buffering session starts.
     */

    public class OnBufferingStartedListener implements EventListener {

        @Override
        public void processEvent( Event event) {

            Log.v(TAG, "OnBuffering Started "+event);

            // Only a playing ad moves to buffering; buffering during content leaves mAdState
            // unchanged.
            if (mAdState  == adState.AD_PROGRESS) {
                mAdState = adState.AD_BUFFERING;
            }
        }
    }

    /*
     * Returns a buffering ad to playing when the buffering session completes.
     */

    public class OnBufferingCompletedListener implements EventListener {


        @Override
        public void processEvent( Event event) {

            Log.v(TAG, "OnBuffering Completed "+event);

            // Restores AD_PROGRESS only from AD_BUFFERING, so a paused or stopped ad is not
            // resumed by this event.
            if (mAdState  == adState.AD_BUFFERING) {
                mAdState = adState.AD_PROGRESS;
            }
        }
    }

    // videoDurationChanged
    /*
    * Records the new duration and marks content metadata as loaded,
    * ignoring duplicate events and events received while an ad is in progress.
    */

    public class OnVideoDurationChangedListener implements EventListener {

        @Override
        @Default
        public void processEvent( Event event) {

            if ( null == event) {
                Log.e(TAG, "OnVideoDurationChangedListener: event is NULL");
            } else {

                Log.v(TAG, "OnVideoDurationChangedListener: " + event.properties);

                if (event.properties.containsKey("duration")) {

                    // The old duration is saved before videoDuration is overwritten; videoDuration
                    // is updated even when the event is then ignored as a duplicate or as arriving
                    // during an ad.
                    mLastDuration = videoDuration;
                    videoDuration = event.getIntegerProperty("duration");
                    String video_url = "";

                    // A missing source leaves video_url as "", which matches the initial
                    // mLastVideoUrl.
                    if ( event.properties.containsKey("source") ) {
                        Source tmp = (Source) event.properties.get("source");
                        video_url = tmp.getUrl();
                    }

                    Log.v(TAG, "OnVideoDurationChangedListener: videoDuration = " + videoDuration);

                    if (!AppSdkPlay) {
                    }

                    // A duplicate needs metadata already loaded, an unchanged duration and a
                    // matching URL; any difference falls through.
                    if (loadMDDoneForContent &&  mLastDuration == videoDuration && mLastVideoUrl.equals(video_url)) {
                        Log.v(TAG, "OnVideoDurationChangedListener: Looks like a duplicate VIDEO_DURATION_CHANGED event");
                        return;
                    } else if ( mAdState == adState.AD_PROGRESS ) {
                        Log.v(TAG, "OnVideoDurationChangedListener: Ad is in progress, so ignore VIDEO_DURATION_CHANGED event");
                        return;
                    }

                    // Content metadata counts as loaded from here, so the next progress event
                    // skips its own metadata step.
                    if (!loadMDDoneForContent) {
                        loadMDDoneForContent = true;
                    }
                    Log.v(TAG, "OnVideoDurationChangedListener: loadMDDoneForContent set to true ");
                }
            }
        }
    }
}
