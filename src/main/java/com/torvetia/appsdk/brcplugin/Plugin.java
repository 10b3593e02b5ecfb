/*
 * Connects a Brightcove ExoPlayer video view to the AppSdk measurement library. The component
 * subscribes to player, ad and control events and keeps a small state machine of playhead,
 * duration, ad state and metadata-loaded flags. It turns those events into AppSdk play,
 * loadMetadata, setPlayheadPosition, stop and end calls, using play data and metadata maps from
 * the supplied IMetaDataConsumer serialised by constructJSON. Timer tasks report ad playheads once
 * a second, watch for a stalled playhead, and, while the duration is unknown, switch metadata at
 * each quarter-hour using a generated table of time slots. The AppSdk instance and the monitor
 * timers are static, so every Plugin in the process shares them.
 */
package com.torvetia.appsdk.brcplugin;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Component;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Source;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.torvetia.app.sdk.AppSdk;
import com.torvetia.app.sdk.IAppNotifier;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * Registers as a Brightcove event component: initializeListeners attaches one inner listener per
 * handled event name, and MediaPlayer, AppSdk and ExoPlayer ID3 callbacks arrive through the
 * implemented interfaces.
 */
@Emits( events = { } )
@ListensFor( events = { "completed", "cuePoint", "didChangeList", "didSelectSource", "didPause", "didPlay",
                          "didSeekTo", "didSetSource", "didSetVideo", "didStop", "progress", "willChangeVideo",
                          "setVideo", "setSource", "play", "pause", "seekTo", "stop", "setCuePoint",
                          "adProgress", "adStarted", "adCompleted", "adPaused", "adResumed", "videoDurationChanged",
                          "bufferingStarted", "bufferingCompleted",
                          "OPT_IN", "APP_DISABLE", "SETTINGS_REQUEST", "STATIC_CONTENT", "NETWORK_AVAILABLE_CHANGE" } )
public class Plugin extends AbstractComponent implements Component, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, IAppNotifier, ExoPlayerVideoDisplayComponent.Id3MetadataListener {

    public static final String TAG = Plugin.class.getSimpleName();

    // Opt-out URL from AppSdk; refreshed on each valid initialisation and, while still empty, when
    // the SDK reports code 2001.
    private String mOptOutUrl = "";

    // Static, so one AppSdk is shared by every Plugin in the process; appInitializeAppSdk only
    // builds it while it is null.
    public static AppSdk mAppSdk = null;

    // Static one-second timer that reports ad playheads; created by appMonitorAdPlayHead, and
    // cancelled and nulled on ad start, ad completion and stop during an ad.
    private static Timer monitorAdHeadTimer = null;
    // Static 500 ms timer behind appMonitorProgressHead; while it is non-null no second monitor
    // can start.
    private static Timer monitorHeadTimer = null;
    private static String mPluginVersion = "1.0.3";
    // Static application context handed to the AppSdk constructor.
    private static Context mContext;
    // Last config, held as a String even when a JSONObject was given, so the opt-in handler can
    // pass it back to appInitializeAppSdk.
    private static Object mAppSdkConfig = "";

    // Supplies play data and content metadata maps for events; appLoadMetaData and getMetaData add
    // keys to the maps it returns, so they must be mutable.
    public IMetaDataConsumer mImetaDataConsumer;

    // sdk info
    private String nuid = "unknown";
    private String idfa = "unknown";
    // Set from AppSdk.getMeterVersion after a valid init; getMetaData compares it with
    // versionCompare before adding ad asset ids.
    private String sdkVersion = "0.0";

    // True once appStartMeteringVideo has opened an AppSdk session; progress handlers return early
    // while it is false, and only appEndMeteringVideo and a completed postroll clear it.
    private boolean AppSdkPlay = false;

    // Source URL of the last metadata load; didSetSource and videoDurationChanged compare the
    // incoming URL with it to spot new media or a repeated event.
    private String mLastVideoUrl = "";
    // Duration before the latest videoDurationChanged event, used only to detect a repeat of that
    // event.
    private int mLastDuration = 0;
    // ID3 tag waiting for a session; didSetSource sends it once and empties it.
    private String savedId3Tag = "";
    private String adUrl = "";
    private String adAssetId = "";
    // Also "ad" for an ad cue point of another position type; constructJSON writes this field as
    // the "type" value.
    private String contentType = ""; // "content"; "preroll"; "midroll"; "postroll";
    private String adPositionType = "";
    // Ad playhead in whole seconds, updated from adProgress only while an ad is in progress.
    private int adPosition = 0;
    private boolean playDone = false;
    // Set once content metadata has been sent in the current session so handlers don't send it
    // twice; stop, end, ad start, ad resume and a stalled monitor clear it.
    private boolean loadMDDoneForContent = false; // flag works with ad pos
    // Same guard for ad metadata; set on ad start or resume, cleared by adProgress, ad completion,
    // stop and end.
    private boolean loadMDDoneForAd = false;

    // -1 until any duration arrives, which the code treats as live with quarter-hour switching; 0
    // after a new source URL until its duration arrives.
    private int videoDuration = -1; // milli seconds
    // Latest content playhead from progress events, clamped at 0.
    private int videoPosition = 0; // milli seconds

    // Ad lifecycle state; ad start, adProgress, ad resume and end of ad buffering set AD_PROGRESS,
    // and the ad timer counts only in that state.
    private adState mAdState = adState.AD_STOP;

    // True while a monitor started by appMonitorProgressHead is live; stopMonitorThread only
    // cancels the timer once it is false.
    private boolean mStartMonitoringThr = false;
    // Set by stop and by a stalled content playhead; while true, willChangeVideo keeps the
    // position and ad state.
    private boolean appWentToBg = false;
    // Whether the progress monitor was last asked to watch content; the network handler uses it to
    // decide whether to start or stop monitoring.
    private boolean mAppMonitorRunning = false;
    private PluginEventListener pluginEventListener;
    // Last content metadata JSON, replayed by ad resume when content metadata was not loaded in
    // the session.
    private String cachedContentMetaData = "";
    // Ad position label from the last unpaused getAdContentType call, reused while the ad is
    // paused.
    private String cachedContentType = "";
    // Last content play data JSON, replayed to AppSdk.play when an ad resumes with no open
    // session.
    private String cachedPlayMetaData = "";
    private String mNetworkAvailableChange = "";
    // Last playhead sent for content: seconds into the video, or UTC epoch seconds for live; -1
    // makes a first position of 0 still count as new.
    private int mCurrentContentPlayhead = -1;

    private final int LIVESTREAM_LENGTH = 15 * 60; // 15 minutes is defaut
                                                   // playhead position length
                                                   // for nielsen asset string

    private Event liveHourlyEvent;
    private Event originalEvent;
    // One-shot timer that setHourMonitoringTimer reschedules each minute; null when no
    // quarter-hour switching is pending.
    private Timer hourlyMonitoringTimer;

    private int mCurrentAdPosition = 0; // seconds

    private VideoView videoView;

    private ViewGroup viewGroup;

    // Attaches the listeners, builds or reuses the shared AppSdk from a JSON string and registers
    // for ID3 metadata; with any argument missing nothing is set up and
    // PLUGIN_INITIALISATION_FAILED is held until a listener is set.
    public Plugin ( EventEmitter eventEmitter, Context context, ViewGroup brcVideoView, String appSdkConfig, IMetaDataConsumer iMetaDataConsumer ) {

        super( eventEmitter, Plugin.class );

        // brcVideoView must be a BrightcoveExoPlayerVideoView whose video display is an
        // ExoPlayerVideoDisplayComponent, or the casts after init throw ClassCastException.
        if ( eventEmitter != null && context != null && brcVideoView != null && appSdkConfig != null && !appSdkConfig.equals( "" ) ) {
            this.viewGroup = brcVideoView;
            videoView = new VideoView( context );
            mImetaDataConsumer = iMetaDataConsumer;
            Logger.d( TAG, "Initializing " + TAG + " version " + mPluginVersion );
            initializeListeners();

            // Application context, set before appInitializeAppSdk needs it.
            mContext = context.getApplicationContext();
            mAppSdkConfig = appSdkConfig;
            appInitializeAppSdk( mAppSdkConfig );
            ( (ExoPlayerVideoDisplayComponent) ( (BrightcoveExoPlayerVideoView) this.viewGroup ).getVideoDisplay() ).setMetadataListener( this );
        }
        else {
            Logger.e( TAG, "Plugin parameter is NULL" );
            sendPluginEvent( PluginEventListener.PluginEvent.PLUGIN_INITIALISATION_FAILED );
        }
    }

    // Same setup from a JSONObject config, which appInitializeAppSdk passes to AppSdk as an
    // object.
    public Plugin ( EventEmitter eventEmitter, Context context, ViewGroup brcVideoView, JSONObject appSdkConfig, IMetaDataConsumer iMetaDataConsumer ) {
        super( eventEmitter, Plugin.class );
        if ( eventEmitter != null && context != null && brcVideoView != null && appSdkConfig != null && !appSdkConfig.equals( "" ) ) {
            this.viewGroup = brcVideoView;
            videoView = new VideoView( context );
            mImetaDataConsumer = iMetaDataConsumer;
            Logger.d( TAG, "Initializing " + TAG + " version " + mPluginVersion );
            initializeListeners();

            mContext = context.getApplicationContext();
            // The String form is kept so the opt-in handler can reinitialise from it later.
            mAppSdkConfig = appSdkConfig.toString();
            appInitializeAppSdk( appSdkConfig );
            ( (ExoPlayerVideoDisplayComponent) ( (BrightcoveExoPlayerVideoView) this.viewGroup ).getVideoDisplay() ).setMetadataListener( this );
        }
        else {
            Logger.e( TAG, "Plugin parameter is NULL" );
            sendPluginEvent( PluginEventListener.PluginEvent.PLUGIN_INITIALISATION_FAILED );
        }
    }

    // ID3 frames from ExoPlayer arrive here and are not acted on.
    @Override
    public void onId3Metadata(List<Id3Frame> id3Frames) {
        // Nothing
    }


    // Each subscription gets a fresh listener instance; the progress and ad-progress listeners
    // keep their own fields, so each registration has separate state.
    private void initializeListeners() {
        Logger.v( TAG, "Initializing Listeners" );
        addListener( "completed", new OnCompletedListener() );
        addListener( "cuePoint", new OnCuePointListener() );
        addListener( "didPause", new OnDidPauseListener() );
        addListener( "didPlay", new OnDidPlayListener() );
        addListener( "didSeekTo", new OnDidSeekToListener() );
        addListener( "didSetSource", new OnDidSetSourceListener() );
        addListener( "didSetVideo", new OnDidSetVideoListener() );
        addListener( "didStop", new OnDidStopListener() );
        addListener( "progress", new OnProgressListener() );
        addListener( "willChangeVideo", new OnWillChangeVideoListener() );
        addListener( "setVideo", new OnSetVideoListener() );
        addListener( "setSource", new OnSetSourceListener() );
        addListener( "play", new OnPlayListener() );
        addListener( "pause", new OnPauseListener() );
        addListener( "seekTo", new OnSeekToListener() );
        addListener( "stop", new OnStopListener() );
        addListener( "setCuePoint", new OnSetCuePointListener() );
        addListener( "adProgress", new OnAdProgressListener() );

        addListener( "adStarted", new OnAdStartListener() );
        addListener( "adCompleted", new OnAdCompleteListener() );
        addListener( "adPaused", new OnAdPausedListener() );
        addListener( "adResumed", new OnAdResumedListener() );
        addListener( "videoDurationChanged", new OnVideoDurationChangedListener() );
        addListener( "bufferingStarted", new OnBufferingStartedListener() );
        addListener( "bufferingCompleted", new OnBufferingCompletedListener() );

        addListener( "OPT_IN", new OnOptInOutListener() );
        addListener( "APP_DISABLE", new OnAppDisableListener() );
        addListener( "SETTINGS_REQUEST", new OnSettingsRequestListener() );
        addListener( "STATIC_CONTENT", new OnStaticContentListener() );
        addListener( "NETWORK_AVAILABLE_CHANGE", new OnNetworkAvailableChangeListener() );
    }

    /*
     * **********************************************************************************************
     *
     * CLASS: LISTENERS
     *
     * **********************************************************************************************
     */

    private class OnStopListener implements EventListener {

        /**
         * Treats a stop as leaving playback: stops AppSdk metering, marks the app as backgrounded
         * and tears down the ad and progress timers.
         */
        public void processEvent( Event event ) {

            Logger.v( TAG, "OnStopListener: " + event.properties );

            // stop metering if content completed
            appStopMeteringVideo();
            Logger.v( TAG, "OnStopListener - app has gone to background " );
            // Keeps willChangeVideo from resetting position and ad state when playback comes back.
            appWentToBg = true;

            // stop metering if adstarted and adcompleted not received and assume
            // app went to background
            if ( mAdState == adState.AD_PROGRESS ) {
                Logger.v( TAG, "OnStopListener: ad is in progress, so call ad stop " );
                // An ad still in progress gets no adCompleted, so its state and one-second timer
                // are cleared here.
                mAdState = adState.AD_STOP;
                appMonitorAdPlayHead( false );
                monitorAdHeadTimer.cancel();
                monitorAdHeadTimer.purge();
                monitorAdHeadTimer = null;
            }

            // Cancels the progress monitor only if it is no longer flagged active.
            stopMonitorThread();
        }
    }

    private class OnSeekToListener implements EventListener {

        public void processEvent( Event event ) {

            Logger.v( TAG, "OnSeekToListener: " + event.properties );

        }
    }

    private class OnPauseListener implements EventListener {

        public void processEvent( Event event ) {

            Logger.v( TAG, "OnPauseListener: " + event.properties );

            // AD_PAUSED makes getAdContentType reuse the cached ad position on resume.
            if ( mAdState == adState.AD_PROGRESS ) {
                Logger.v( TAG, "OnPauseListener - Ad is in Progress" );
                mAdState = adState.AD_PAUSED;
            }

            // AppSdkPlay stays true through this stop, so a later didPlay does not call play
            // again.
            appStopMeteringVideo();
            stopMonitorThread();

        }
    }

    private class OnPlayListener implements EventListener {

        public void processEvent( Event event ) {

            Logger.v( TAG, "OnPlayListener: " + event.properties );

        }
    }

    private class OnSetSourceListener implements EventListener {

        public void processEvent( Event event ) {

            Logger.v( TAG, "OnSetSourceListener: " + event.properties );

        }
    }

    private class OnSetVideoListener implements EventListener {

        public void processEvent( Event event ) {

            Logger.v( TAG, "OnSetVideoListener: " + event.properties );

        }
    }

    private class OnWillChangeVideoListener implements EventListener {

        @Override
        public void processEvent( Event event ) {

            Logger.v( TAG, "OnWillChangeVideoListener: " + event.properties );

            // A real video change resets position to 0 and clears any ad state; after a stop or a
            // stalled playhead the old values are kept.
            if ( !appWentToBg ) {
                videoPosition = 0;
                Logger.v( TAG, "OnWillChangeVideoListener: videoPosition = " + videoPosition + ", videoDuration = " + videoDuration );
                Logger.v( TAG, "OnWillChangeVideoListener: mAdState = " + mAdState );
                mAdState = adState.AD_STOP;
                Logger.v( TAG, "OnWillChangeVideoListener: Changed mAdState = " + mAdState );
            }
        }
    }

    private class OnCompletedListener implements EventListener {

        @Default
        public void processEvent( Event event ) {
            // Marks playback done when the final playhead is within 1 ms of the duration, and
            // rewinds the stored position.
            if ( event != null ) {
                Logger.v( TAG, "OnCompletedListener: " + event.properties );
                long duration = 0;
                long playheadPos = 0;

                // duration must be an Integer, while playheadPosition may be an Integer or a Long.
                if ( event.properties.containsKey( "duration" ) ) {
                    duration = (Integer) event.properties.get( "duration" );
                }

                if ( event.properties.containsKey( "playheadPosition" ) ) {
                    if ( event.properties.get( "playheadPosition" ) instanceof Integer ) {
                        Logger.v( TAG, "Playheadposition is of type Integer" );
                        playheadPos = (Integer) event.properties.get( "playheadPosition" );
                    }
                    else {

                        Logger.v( TAG, "Playheadposition is of type Long" );
                        playheadPos = (long) event.properties.get( "playheadPosition" );

                    }
                }

                // Example: duration 60000 with playhead 59999 sets playDone, 59998 does not; with
                // both keys missing both stay 0 and 0 >= -1 also counts as done.
                if ( playheadPos >= ( duration - 1 ) ) {
                    playDone = true;
                    videoPosition = 0;
                }

                Logger.v( TAG, "OnCompletedListener: playDone = " + playDone );
            }
        }
    }

    private class OnProgressListener implements EventListener {
        /**
         * Counts progress events for this listener; only even counts may report a playhead,
         * halving the report rate.
         */
        int ticks = 0;

        /**
         * Updates the position, closes the session when the playhead reaches the duration, loads
         * content metadata on the first progress after a reset, and reports each new whole-second
         * playhead on every second event.
         */
        @Default
        public void processEvent( Event event ) {
            if ( event == null ) {
                Logger.e( TAG, "OnProgressListener: event is NULL" );
            }
            else {
                Logger.v( TAG, "OnProgressListener: " + event.properties );
                // playheadPosition must be present as an Integer, or the unboxing cast throws.
                videoPosition = (int) event.properties.get( "playheadPosition" );
                Logger.v( TAG, "PLAYHEADPOS = " + videoPosition + "duration = " + videoDuration );
                // The position is stored before the session check so other handlers see it even
                // while no session is open.
                if ( videoPosition < 0 )
                    videoPosition = 0;

                // return if ad is not started
                if ( AppSdkPlay == false ) {
                    Logger.v( TAG, "OnProgressListener: AppSdk play is not yet completed, so return" );
                    return;
                }

                // Both tests run only with a known duration: with 95400 ms, position 95500 ends by
                // the first and 95010 by the second, both being second 95; with AppSdk present,
                // appEndMeteringVideo clears AppSdkPlay, so later progress returns early.
                if ( ( videoDuration != -1 ) && ( videoPosition > videoDuration ) ) {
                    Logger.e( TAG, "Receiving PROGRESS event after the video duration is completed" );
                    appEndMeteringVideo();
                }
                else if ( ( videoDuration != -1 ) && ( ( videoPosition / 1000 ) == ( videoDuration / 1000 ) ) ) {
                    Logger.e( TAG, "Video PROGRESS equal to video duration hence completed" );
                    appEndMeteringVideo();
                }
                else {

                    // Content metadata has not been sent in this session, so this event supplies
                    // it as content and any ad state still in progress is dropped.
                    if ( loadMDDoneForContent == false ) {

                        Logger.v( TAG, "Received a PROGRESS without DID_SET_SOURCE or VIDEO_CHANGE_DURATION" );
                        if ( mAdState == adState.AD_PROGRESS )
                            mAdState = adState.AD_STOP;
                        contentType = "content";
                        appLoadMetaData( event );
                        loadMDDoneForContent = true;
                        if ( event.properties.containsKey( "duration" ) ) {
                            // The duration is read after appLoadMetaData, so that load still sees
                            // the earlier videoDuration when setting length.
                            videoDuration = (int) event.properties.get( "duration" );
                        }
                        Logger.v( TAG, "OnProgressListener: VideoDuration = " + videoDuration );
                    }

                    int l_videoPosition = videoPosition;
                    ticks++;

                    // For live the stored value is epoch seconds, which a video position in
                    // seconds almost never equals, so live reports go out on nearly every even
                    // tick.
                    if ( ( ticks % 2 == 0 ) && ( ( l_videoPosition / 1000 ) != mCurrentContentPlayhead ) )
                    {
                        // Duration 0 and -1 both count as live here, so a new source still
                        // awaiting its duration also reports wall-clock time.
                        if (videoDuration <= 0) {
                            // live stream: report UTC time in seconds as playhead
                            long utcTime = 0;
                            Calendar calendar = Calendar.getInstance();
                            if (calendar != null) utcTime = calendar.getTimeInMillis() / 1000;
                            if(mAppSdk != null) {
                                mAppSdk.setPlayheadPosition(utcTime);
                            }
                            mCurrentContentPlayhead = (int) utcTime;

                        } else  {
                            // update appsdk with progress playhead positions
                            int sec = l_videoPosition / 1000;
                            // Example: position 42750 ms sends 42.
                            if(mAppSdk != null){
                                mAppSdk.setPlayheadPosition(sec);
                            }
                            mCurrentContentPlayhead = sec;
                        }
                    }
                }
            }
        }
    }

    private class OnDidStopListener implements EventListener {

        @Default
        public void processEvent( Event event ) {

            Logger.v( TAG, "OnDidStopListener: " + event.properties );

        }
    }

    private class OnDidSeekToListener implements EventListener {

        public void processEvent( Event event ) {

            Logger.v( TAG, "OnDidSeekToListener: " + event.properties );

        }
    }

    private class OnDidPauseListener implements EventListener {

        public void processEvent( Event event ) {
            Logger.v( TAG, "OnDidPauseListener: " + event.properties );

        }
    }

    private class OnDidPlayListener implements EventListener {

        public void processEvent( Event event ) {
            if ( event == null ) {
                Logger.e( TAG, "OnDidPlayListener: event is NULL" );
            }
            else {
                Logger.v( TAG, "OnDidPlayListener: " + event.properties );
                // Opens a session only if none is open, so repeated didPlay events do not call
                // AppSdk.play twice.
                if ( !AppSdkPlay ) {
                    appStartMeteringVideo( event );
                }
            }
        }
    }

    private class OnDidSetVideoListener implements EventListener {

        public void processEvent( Event event ) {

            Logger.v( TAG, "OnDidSetVideoListener: " + event.properties );

        }
    }

    private class OnDidSetSourceListener implements EventListener {

        public void processEvent( Event event ) {
            if ( event == null ) {
                Logger.e( TAG, "OnDidSetSourceListener: event is NULL" );
            }
            else {
                Logger.v( TAG, "OnDidSetSourceListener: " + event.properties );

                // A newly set source counts as content until a cue point or ad start relabels it.
                contentType = "content";
                Logger.v( TAG, "OnDidSetSourceListener: ContentType changed to " + contentType );

                Logger.v( TAG, "OnDidSetSourceListener: duration = " + videoDuration + "position = " + videoPosition );
                String video_url = "";
                if ( event.properties.containsKey( "source" ) ) {
                    Source tmp = (Source) event.properties.get( "source" );
                    video_url = tmp.getUrl();
                }

                // A URL unlike the last metadata load means new media: the position is read from
                // the view and the duration becomes 0 until videoDurationChanged or progress
                // supplies it; a source-less event compares as "".
                if ( !mLastVideoUrl.equals( video_url ) ) {
                    videoPosition = ( (BrightcoveExoPlayerVideoView) viewGroup ).getCurrentPosition();
                    videoDuration = 0;
                }

                Logger.v( TAG, "OnDidSetSourceListener: Current videoPosition = " + videoPosition + ", videoDuration = " + videoDuration );

                // appStartMeteringVideo makes no play call when a session is already open.
                appStartMeteringVideo( event );

                Logger.v( TAG, "OnDidSetSourceListener: loadMDDoneForContent = " + loadMDDoneForContent );

                // For a new URL the duration is now 0, so metadata waits for the duration event; a
                // repeated source with a known duration loads here.
                if ( !loadMDDoneForContent && ( videoDuration > 0 ) ) {
                    appLoadMetaData( event );
                    loadMDDoneForContent = true;
                    Logger.v( TAG, "OnDidSetSourceListener: loadMDDoneForContent is set to true " );
                }

                // The tag is cleared after sending so it goes to AppSdk only once.
                if ( ( mAppSdk != null ) && !savedId3Tag.isEmpty() ) {
                    mAppSdk.sendID3( savedId3Tag );
                    savedId3Tag = "";
                }

            }
        }
    }

    private class OnCuePointListener implements EventListener {

        public void processEvent( Event event ) {
            if ( event == null ) {
                Logger.e( TAG, "OnCuePointListener: event is NULL" );
            }
            else {
                Logger.v( TAG, "OnCuePointListener: " + event.properties );

                originalEvent = ( Event ) event.properties.get( "original" );

                // cue_points must be present, since the loop reads it without a null check.
                List< CuePoint > cuePoints = ( List< CuePoint > ) event.properties.get( "cue_points" );

                // Only the first cue point of type "ad" labels the ad: POINT_IN_TIME is midroll,
                // BEFORE preroll, AFTER postroll and any other type "ad"; with no ad cue point
                // contentType stays as it was.
                for ( final CuePoint point : cuePoints ) {
                    if ( !point.getType().equals( "ad" ) )
                        continue;

                    final CuePoint.PositionType cuePointType = point.getPositionType();

                    final String cuePointTypeStr = cuePointType.toString();

                    if ( cuePointTypeStr.equals( "POINT_IN_TIME" ) )
                        contentType = "midroll";
                    else if ( cuePointTypeStr.equals( "BEFORE" ) )
                        contentType = "preroll";
                    else if ( cuePointTypeStr.equals( "AFTER" ) )
                        contentType = "postroll";
                    else
                        contentType = "ad";

                    Logger.v( TAG, "OnCuePointListener contentType is changed to: " + contentType );

                    break;
                }// end of for loop

                Logger.v( TAG, "OnCuePointListener: " + contentType );
            }
        }
    }

    private class OnSetCuePointListener implements EventListener {

        public void processEvent( Event event ) {
            if ( event == null ) {
                Logger.e( TAG, "OnSetCuePointListener: event is NULL" );
            }
            else {

                Logger.v( TAG, "OnSetCuePointListener: " + event.properties );

                // Records the ad URL and asset id; either is null when its key is absent.
                adUrl = ( String ) event.properties.get( "url" );
                adAssetId = ( String ) event.properties.get( "assetId" );
                Logger.v( TAG, "adUrl:" + adUrl + " ;assetId:" + adAssetId );
            }
        }
    }

    private class OnAdProgressListener implements EventListener {
        int l_adPos = 0;

        @Default
        public void processEvent( Event event ) {
            if ( event == null ) {
                Logger.e( TAG, "OnAdProgressListener: event is NULL" );
            }
            else {
                // Ad playhead is read only while an ad is in progress, and milliseconds are
                // floored to seconds, e.g. 2750 becomes 2.
                if ( mAdState == adState.AD_PROGRESS ) {
                    l_adPos = (Integer) event.properties.get( "playheadPosition" );
                    adPosition = ( l_adPos == 0 ) ? l_adPos : ( l_adPos / 1000 );
                }
                Logger.v( TAG, "AD PLAYHEADPOS = " + adPosition );

                // return if ad is not started
                if ( AppSdkPlay == false ) {
                    Logger.v( TAG, "OnAdProgressListener: AppSdk loadmetadata is not yet completed, so return" );
                    return;
                }

                // Once a session is open, any ad progress moves a paused, buffering or stopped
                // state back to AD_PROGRESS.
                if ( mAdState != adState.AD_PROGRESS ) {
                    mAdState = adState.AD_PROGRESS;
                }

                // Clears the ad metadata guard so the next ad start or resume loads ad metadata
                // again.
                loadMDDoneForAd = false;

            }
        }
    }

    private class OnNetworkAvailableChangeListener implements EventListener {

        public void processEvent( Event event ) {
            if ( event == null ) {
                Logger.e( TAG, "OnNetworkAvailableChangeListener: event is NULL " );
            }
            else {

                Logger.v( TAG, "OnNetworkAvailableChangeListener: " + event.properties );

                // Only the exact strings "TRUE" and "FALSE" act; a missing value throws on equals.
                mNetworkAvailableChange = (String) event.properties.get( "NETWORK_AVAILABLE_CHANGE" );

                // Network back: starts the stall monitor for content from the current position
                // unless one is flagged running.
                if ( mNetworkAvailableChange.equals( "TRUE" ) && ( mAppMonitorRunning == false ) ) {
                    appMonitorProgressHead( true, videoPosition );
                }
                // Network lost: appMonitorProgressHead only clears the running flag because a
                // timer exists, and the timer itself is cancelled right after.
                if ( mNetworkAvailableChange.equals( "FALSE" ) && ( mAppMonitorRunning == true ) ) {
                    Logger.v( TAG, "OnNetworkAvailableListener: Stop monitoring" );
                    appMonitorProgressHead( false, 0 );
                    monitorHeadTimer.cancel();
                    monitorHeadTimer.purge();
                    monitorHeadTimer = null;
                }
            }
        }
    }

    private class OnStaticContentListener implements EventListener {

        public void processEvent( Event event ) {
            if ( event == null ) {
                Logger.e( TAG, "OnStaticContentListener: event is NULL " );
            }
            else {
                Logger.v( TAG, "OnStaticContentListener: " + event.properties );
                String staticContent = (String) event.properties.get( "STATIC_CONTENT" );
                // Static content goes to loadMetadata as given, without constructJSON or a play
                // call.
                if ( ( mAppSdk != null ) && ( !staticContent.isEmpty() ) && ( !staticContent.equals( "" ) ) ) {
                    mAppSdk.loadMetadata( staticContent );
                }
            }
        }
    }

    private class OnSettingsRequestListener implements EventListener {

        @Override
        public void processEvent( Event event ) {
            if ( event == null ) {
                Logger.e( TAG, "OnSettingsRequestListener: event is NULL" );
            }
            else {
                // Replaces the stored config; because appInitializeAppSdk only builds AppSdk while
                // the shared instance is null, an existing instance keeps its config and only the
                // device fields are re-read.
                mAppSdkConfig = (String) event.properties.get( "SETTINGS_REQUEST" );
                appInitializeAppSdk( mAppSdkConfig );
            }
        }
    }

    private class OnAppDisableListener implements EventListener {

        public void processEvent( Event event ) {
            if ( event == null ) {
                Logger.e( TAG, "OnAppDisableListener: event is NULL" );
            }
            else {
                Logger.v( TAG, "APP_DISABLE event received " + event.properties );
                String disable = (String) event.properties.get( "APP_DISABLE" );
                Logger.v( TAG, "appDisable value is " + disable );
                // Only the exact string "TRUE" disables; any other value, including null, passes
                // false.
                if ( mAppSdk != null )
                    mAppSdk.appDisableApi( "TRUE".equals( disable ) ? true : false );
            }

        }
    }

    private class OnOptInOutListener implements EventListener {

        public void processEvent( Event event ) {
            if ( event == null ) {
                Logger.e( TAG, "OnOptInOutListener: event is NULL" );
            }
            else {
                Logger.v( TAG, "Opt In event recvd" + event.properties );
                String optOutVal = (String) event.properties.get( "OPT_IN" );
                Logger.v( TAG, "OptOut value changed: " + optOutVal );
                // Reinitialises first so an AppSdk exists, then forwards a non-empty value to
                // userOptOut; a missing value throws on isEmpty.
                appInitializeAppSdk( mAppSdkConfig );
                if ( ( mAppSdk != null ) && ( !optOutVal.isEmpty() ) ) {
                    mAppSdk.userOptOut( optOutVal );
                }
            }
        }
    }

    /*
     * **********************************************************************************************
     *
     * CLASS: APP NOTIFIER CALLBACK LISTENER
     *
     * **********************************************************************************************
     */
    @Override
    public void onAppSdkEvent(long timestamp, int code, String description) {
        // Logs and forwards each AppSdk callback to the plugin listener, and fetches the opt-out
        // URL when code 2001 arrives while none is stored.
        String event = ">>>>CALLBACK<<<<Timestamp(" + String.valueOf(timestamp) + ") Code(" + String.valueOf(code) + ") Description(" + description + ")";

        Logger.i("AppSdk",event);
       sendAppSdkEvent(timestamp, code, description);
        if (code == 2001 && (mOptOutUrl == null || mOptOutUrl.isEmpty() )) {
            mOptOutUrl = mAppSdk.userOptOutURLString();
            Logger.v( TAG, "mOptOutUrl available now ");
        }
    }

    // Builds the shared AppSdk the first time from a JSONObject, or from cfg cast to String
    // otherwise; when the instance is valid it copies ids, version and opt-out URL and resets
    // contentType to content, and when not valid it sends SDK_INITIALISATION_FAILED.
    public void appInitializeAppSdk(Object cfg) {

        Logger.v( TAG, cfg.toString() );
        if ( mAppSdk == null ) {

            if ( cfg instanceof JSONObject ) {
                mAppSdk = new AppSdk( mContext, ( JSONObject ) cfg, this );
            }
            else {
                mAppSdk = new AppSdk( mContext, (String) cfg, this );
            }

        }

        Logger.v( TAG, "Plugin: appInitializeSppSdk  version = " + AppSdk.getMeterVersion() );
        if ( ( mAppSdk != null ) && ( mAppSdk.isValid() ) ) {
            nuid = mAppSdk.getNielsenId();
            idfa = mAppSdk.getDeviceId();
            sdkVersion = AppSdk.getMeterVersion();
            mOptOutUrl = mAppSdk.userOptOutURLString();
            contentType = "content";

            String msg = String.format( "Device information: Nuid(%s) IDFA(%s) Version(%s) UserOptOut(%s)", nuid, idfa, sdkVersion, mOptOutUrl );
            Logger.v( TAG, msg );

        }
        else {
            Logger.e( TAG, "It failed in creating the App SDK framework" );
            sendPluginEvent(PluginEventListener.PluginEvent.SDK_INITIALISATION_FAILED );
        }
    }

    @Override
    public void onCompletion( MediaPlayer arg0 ) {
        Logger.v( TAG, "onCompletion" );

    }

    // Empty until a valid init or code 2001 supplies the URL.
    public String getOptOutUrl() {
        return mOptOutUrl;
    }

    // Returning true tells MediaPlayer the error was handled, so it does not go on to call
    // onCompletion.
    @Override
    public boolean onError( MediaPlayer mp, int what, int extra ) {
        Logger.e( TAG, "onError: " + what + ", " + extra );
        sendPluginEvent(PluginEventListener.PluginEvent.PLAYER_ERROR );

        return true;
    }

    /**
     * Set contentType to the ad position (preroll, midroll, postroll)
     *
     */
    private void getAdContentType() {
        int pos = 0;
        int duration = 0;

        Logger.v( TAG, "getAdPosition videoPos = " + videoPosition + " videoDur = " + videoDuration );

        // convert milli seconds to seconds
        pos = ( videoPosition == 0 ) ? 0 : ( videoPosition / 1000 );
        // Both values are in seconds, and an unknown duration stays -1. Examples with duration
        // 120: position 0 gives preroll, 30 gives midroll, and 119 gives postroll because midroll
        // needs pos < duration - 1. With duration -1, or 0 while a new source has none yet, any
        // position above 0 is midroll.
        duration = ( videoDuration > 0 ) ? ( videoDuration / 1000 ) : videoDuration;

        // While paused the label is not recomputed, so a resumed ad keeps the label from its last
        // unpaused computation.
        if ( mAdState == adState.AD_PAUSED ) {
            contentType = cachedContentType;
            Logger.v( TAG, "cached getAdPosition is " + contentType );
        }
        else {
            if ( pos <= 0 ) {
                contentType = "preroll";
            }
            else if ( ( pos > 0 ) && ( pos < ( duration - 1 ) ) ) {
                contentType = "midroll";
            }
            else if ( duration <= 0 ) {
                contentType = "midroll";
            }
            else {
                contentType = "postroll";
            }

            // Cached for the AD_PAUSED branch above.
            cachedContentType = contentType;

            Logger.v( TAG, "getAdPosition is " + contentType );
        }
    }

    /**
     * Load the cached content metadata into AppSdk
     *
     * @param cache
     */
    private void appLoadCachedMetaData(String cache) {
        // An empty cache means no content metadata was built yet, so nothing is sent.
        if ( ( !cache.isEmpty() ) && ( mAppSdk != null && mAppSdk.isValid() ) ) {
            mAppSdk.loadMetadata( cache );
            Logger.v( TAG, "Sending cached metadata: + " + cache );
        }
    }

    /**
     * Start play for media content
     *
     * @param event
     */
    private void appStartMeteringVideo( Event event ) {
        // Builds play data from the consumer and calls AppSdk.play when no session is open; it
        // also remembers the event for quarter-hour switching and runs that switching while the
        // duration is -1.
        String tag = "";

        if ( event == null )
            return;
        // Quarter-hour switching later asks the consumer for play data from this event.
        liveHourlyEvent = event;
        Map<String, String> l_ChannelInfo = mImetaDataConsumer.getPlayData( event );

        // Only a null map is a consumer error; an empty map still yields a type-only object from
        // constructJSON and continues.
        if ( l_ChannelInfo == null ) {
            sendPluginEvent(PluginEventListener.PluginEvent.PROVIDED_PLUGIN_DATA_ERROR );
            Logger.e( TAG, "appStartMeteringVideo: l_ChannelInfo map is empty" );
            return;
        }

        // pass contentType = "" so that type key-value pair is not added to JSON
        // format
        tag = constructJSON( l_ChannelInfo, "" );

        if ( ( tag == null ) || ( tag.isEmpty() ) ) {
            Logger.v( TAG, "appStartMeteringVideo: tag JSON string is NULL or empty" );
            return;
        }

        // Only content play data is cached, for ad resume to replay.
        if ( contentType.equals( "content" ) )
            cachedPlayMetaData = tag;

        Logger.d(TAG, "mui video videoDuration " + videoDuration);

        Logger.d(TAG, "mui step 1 " + event.properties);
        // With duration -1 every call runs startHourlyMonitoring, even when a session is already
        // open.
        if(videoDuration == -1) {
            Logger.d(TAG, "mui video videoDuration step 2");
            startHourlyMonitoring();
        }

        Logger.d(TAG, "mui play " + tag);
        if ( ( mAppSdk != null ) && ( mAppSdk.isValid() ) && !AppSdkPlay ) {

            // play is called for events carrying "video", except adStarted events that also carry
            // adId; an adResumed event instead replays cached content play data. Example:
            // adStarted with video and adId makes no play call.
            if ( event.properties.containsKey( "video" ) && !( event.properties.containsKey( "adId" ) && event.getType().equals("adStarted"))) {
                mAppSdk.play( tag );
                Logger.d(TAG, "mui play AppSdkPlay = false " + tag);
           }
            if(event.getType().equals("adResumed")) {
                mAppSdk.play(cachedPlayMetaData);
                Logger.d(TAG, "mui play event.getType().equals(\"adResumed\") " + cachedPlayMetaData);
            }
            // Set even when neither branch called play, so an ad start without video still counts
            // as an open session.
            AppSdkPlay = true;;
        }
    }

    // Gathers metadata for the event, fills live title, asset id and length where needed,
    // serialises it with the current contentType and passes it to loadMetadata when AppSdk is
    // valid.
    private void appLoadMetaData( Event event ) {
        if ( event == null )
            return;
        // The URL recorded here is what the source and duration handlers compare against.
        if ( event.properties.containsKey( "source" ) ) {
            Source tmp = (Source) event.properties.get( "source" );
            mLastVideoUrl = tmp.getUrl();
        }
        Map< String, String > l_MetaData = getMetaData( event );

        if ( l_MetaData == null ) {
            sendPluginEvent(PluginEventListener.PluginEvent.PROVIDED_PLUGIN_DATA_ERROR );
            Logger.e( TAG, "appLoadMetaData: Metadata map is empty" );
            return;
        }


        Logger.d(TAG, "mui l_MetaData " + l_MetaData);
        Logger.d(TAG, "mui liveMetaData " + liveMetaData);
        // Live slot values fill only keys the metadata lacks, and each check toggles switching, so
        // the asset id check decides the final state; e.g. title present and asset id missing ends
        // with switching on.
        if( liveMetaData != null) {
            if (!l_MetaData.containsKey("title")) {
                l_MetaData.put("title", liveMetaData.get("title"));
                setHourlyAveragingEnable(true);
            } else {
                setHourlyAveragingEnable(false);
            }

            if (!l_MetaData.containsKey("assetid")) {
                l_MetaData.put("assetid", liveMetaData.get("assetid"));
                setHourlyAveragingEnable(true);
            } else {
                setHourlyAveragingEnable(false);
            }
        }

        Logger.d(TAG, "mui videoDuration " + videoDuration);
        // Unknown duration with no length gets LIVESTREAM_LENGTH, 900 seconds.
        if(videoDuration == -1 && !l_MetaData.containsKey("length")) {
            Logger.d(TAG, "mui set length " + LIVESTREAM_LENGTH );
            l_MetaData.put("length", String.valueOf(LIVESTREAM_LENGTH));
        }

        // A known duration replaces any length, rounded to the nearest second: 95400 ms gives 95,
        // 95500 gives 96; a duration of 0 leaves length as it is.
        if(videoDuration > 0) {
            Logger.d(TAG, "mui set length " + videoDuration );
            int duration_sec = (int) Math.round(videoDuration/1000.0);
            Logger.d(TAG, "mui set length /1000L " + duration_sec);
            l_MetaData.put("length", String.valueOf(duration_sec));
        }

        String metaData = constructJSON( l_MetaData, contentType );

        if ( ( metaData == null ) || ( metaData.isEmpty() ) ) {
            Logger.v( TAG, "appLoadMetaData: metaData JSON string is NULL or empty" );
            return;
        }

        Logger.d(TAG, "mui metaData " + metaData);

        // Content metadata is cached so ad resume can replay it.
        if ( contentType.equals( "content" ) ) {
            cachedContentMetaData = metaData;
        }


        if ( ( mAppSdk != null ) && ( mAppSdk.isValid() ) ) {
            Logger.d(TAG, "mui loadMetadata");
            mAppSdk.loadMetadata( metaData );
        }
    }

    /**
     * Stop AppSdk video session for this media content and stop hourly
     * averaging if its timer is running
     *
     */
    private void appStopMeteringVideo() {
        Logger.v( TAG, "appStopMeteringVideo: AppSdkPlay = " + AppSdkPlay );
        if(hourlyMonitoringTimer !=null)
            stopHourlyAveraging();
        if ( mAppSdk != null ) {
            mAppSdk.stop();
        }

        // Clearing both guards makes the next progress, duration or ad event load metadata again;
        // AppSdkPlay is left as it is.
        loadMDDoneForContent = false;
        loadMDDoneForAd = false;

        Logger.v( TAG, "appStopMeteringVideo: loadMDDoneForContent set to false " );
    }

    /**
     * Signal app end to AppSdk
     *
     */
    private void appEndMeteringVideo() {
        // Unlike stop, end clears AppSdkPlay when AppSdk exists, so the next start call opens a
        // new session with play.
        Logger.v( TAG, "appEndMeteringVideo: AppSdkPlay = " + AppSdkPlay );
        if ( mAppSdk != null ) {
            mAppSdk.end();
            AppSdkPlay = false;
        }

        loadMDDoneForContent = false;
        loadMDDoneForAd = false;

        Logger.v( TAG, "appEndMeteringVideo: loadMDDoneForContent set to false " );
    }

    /**
     * Construct a JSON string for the Key-Value Pair map
     *
     * @param lMap
     *            Key-Value pair
     * @return String JSON representation of the Key-Value pair map
     */
    private String constructJSON( Map< String, String > lMap, String type ) {
        String output = "";

        // An empty map always yields only the type, taken from the contentType field whatever type
        // is passed.
        if ( lMap.isEmpty() ) {
            output = "{\"type\":" + "\"" + contentType + "\"}";
        }
        else {

            Iterator< Map.Entry< String, String > > entries = lMap.entrySet().iterator();

            if ( entries.hasNext() ) {
                // type only decides whether the type key is written; its value comes from the
                // contentType field. Example: {assetid=x} with type "preroll" while contentType is
                // "midroll" gives {"type":"midroll","assetid":"x"}.
                if ( type.isEmpty() ) {
                    output = "{";
                }
                else {
                    output = "{\"type\":" + "\"" + contentType + "\",";
                }
            }

            while ( entries.hasNext() ) {
                Map.Entry< String, String > entry = entries.next();

                // Keys and values are quoted as JSON strings. Entry order follows the map's
                // iteration order.
                output = output + JSONObject.quote( entry.getKey() ) + ":" + JSONObject.quote( entry.getValue() );
                if ( entries.hasNext() ) {
                    output = output + ",";
                }
            }

            if ( output != "" )
                output = output + "}";
        }

        return output;
    }

    /**
     * Extract the Metadata from the Event
     *
     * @param event
     * @return Key-Value pair of the Metadata. return null if event is null
     */
    public Map< String, String > getMetaData( Event event ) {
        String sDuration = "";
        Map< String, String > lMap = null;

        if ( event == null )
            return lMap;

        lMap = new HashMap< String, String >();

        String adType = (String) event.properties.get( "type" );
        // adStarted events with a non-empty type get only an asset id: the adId for linear ads,
        // "non-linear" otherwise, and only when versionCompare puts sdkVersion at or above the
        // reference string.
        if ( ( event.getType().equalsIgnoreCase( "adStarted" ) ) && ( adType != null && !adType.isEmpty() ) ) {

            if ( versionCompare( sdkVersion, "aa.5.0.0.0" ) >= 0 ) {
                if ( adType.equalsIgnoreCase( "linear" ) ) {
                    String video_name = String.valueOf( event.properties.get( "adId" ) );
                    lMap.put( "assetid", video_name );
                }
                else {
                    lMap.put( "assetid", "non-linear" );
                }
            }

        }
        else if ( event.properties.containsKey( "adTitle" ) ) {
            // Other ad events are recognised by an adTitle key and take adId as the asset id under
            // the same version check.
            if ( versionCompare( sdkVersion, "aa.5.0.0.0" ) >= 0 ) {
                String video_name = ( String ) event.properties.get( "adId" );
                lMap.put( "assetid", video_name );
            }

        }
        else if ( event.properties.containsKey( "video" ) ) {

            lMap = mImetaDataConsumer.getMetaData( event );
            // No metadata: appLoadMetaData reports PROVIDED_PLUGIN_DATA_ERROR.
            if ( lMap == null )
                return null;

            // A length from the consumer wins; otherwise an Integer duration strictly between 0
            // and 900000 ms becomes rounded seconds and any other value becomes LIVESTREAM_LENGTH.
            // Example: 600000 gives 600, 1200000 gives 900.
            if ( !lMap.containsKey( "length" ) && event.properties.containsKey( "duration" ) ) {
                double duration = (int) ( event.properties.get( "duration" ) );
                if ( ( duration > 0.0 ) && ( duration < 900000.0 ) ) {
                    int duration_sec = (int) Math.round( duration/1000.0 );
                    sDuration = sDuration + duration_sec;

                }
                else {
                    sDuration = sDuration + LIVESTREAM_LENGTH;
                }
                Logger.d(TAG, "mui set length " + sDuration );
                lMap.put( "length", sDuration );
            }
            else {
                Logger.v( TAG, "VIDEO_DURATION not present in event" );
            }

            Logger.v( TAG, "LENGTH = " + sDuration );
        }
        else {
            // Events matching none of the kinds return an empty map, not null.
            Logger.v( TAG, "Event does not contain VIDEO " );
        }

        return lMap;
    }

    // Returns -1, 0 or 1 by comparing numerically at the first part that differs as text; with no
    // such part the longer string is greater. Example: 1.2.3 vs 1.2.10 gives -1, 1.2 vs 1.2.0
    // gives -1. The first differing parts must parse as integers, or Integer.valueOf throws
    // NumberFormatException.
    public Integer versionCompare( String str1, String str2 ) {
        Integer returnVal;
        String[] vals1 = str1.split( "\\." );
        String[] vals2 = str2.split( "\\." );
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while ( i < vals1.length && i < vals2.length && vals1[i].equals( vals2[i] ) ) {
            i++;
        }
        // compare first non-equal ordinal number
        if ( i < vals1.length && i < vals2.length ) {
            int diff = Integer.valueOf( vals1[i] ).compareTo( Integer.valueOf( vals2[i] ) );
            returnVal = Integer.signum( diff );
        }
        else {
            // the strings are equal or one string is a substring of the other
            // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
            returnVal = Integer.signum( vals1.length - vals2.length );
        }
        return returnVal;
    }

    /**
     *
     * @return pluginEventListener
     */
    public PluginEventListener getPluginEventListener() {
        return pluginEventListener;
    }

    /**
     * Sets the listener that receives plugin and AppSdk events
     *
     */
    public void setPluginEventListener(PluginEventListener pluginEventListener) {
        // Setting a listener delivers and clears any event held while none was set.
        this.pluginEventListener = pluginEventListener;
        if ( pluginEventListener != null && undeliveredEvent != null ) {
            pluginEventListener.onPluginEvent( undeliveredEvent );
            undeliveredEvent = null;
        }
    }

    // An event sent before any listener was set, such as the constructor's failures, waits for one.
    private PluginEventListener.PluginEvent undeliveredEvent;

    // Without a listener only the latest event is held, so an earlier undelivered one is replaced.
    private void sendPluginEvent( PluginEventListener.PluginEvent event ) {
        if ( pluginEventListener != null ) {
            pluginEventListener.onPluginEvent( event );
        }
        else {
            undeliveredEvent = event;
        }
    }

    // AppSdk callbacks are dropped, not held, while no listener is set.
    private void sendAppSdkEvent( long timestamp,  int code, String description) {
        if (pluginEventListener != null) {
            pluginEventListener.onAppSdkEvent(timestamp, code, description);
        }
    }


    // ############## HOURLY AVARAGING METHODS ###############

    private enum adState {
        /**
         * Only in AD_PROGRESS does the ad timer count and the stall monitor watch the ad.
         */
        AD_PROGRESS,
        /**
         * Entered from AD_PROGRESS on bufferingStarted and left back to it on bufferingCompleted.
         */
        AD_BUFFERING,
        AD_PAUSED,
        AD_STOP
    }
    // Asset id and title of the current quarter-hour slot; null until startHourlyMonitoring first
    // fills it.
    Map< String, String> liveMetaData;

    // Returns asset id and title of the slot whose HHmm range holds the local time. Example: at
    // 14:20 the time is 1420, inside key 1415-1429, giving assetid live142 and title 14.15-14.29.
    private Map< String, String > getLiveMetaData(){
        Logger.d(TAG, "mui getLiveMetaData");
        HashMap< String, String > data = new HashMap< String, String>();
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm");
        String time = simpleDateFormat.format(now);

        Logger.d(TAG, "mui time now " + time);
        for (Map.Entry entry : assetId().entrySet())
        {
            // Keys are two HHmm values joined by '-', compared as integers, so leading zeros drop:
            // 0007 becomes 7.
            String[] parts = entry.getKey().toString().split("-");
            Logger.d(TAG, "mui key " + entry.getKey().toString());
            String time1 = parts[0];
            String time2 = parts[1];
            Logger.d(TAG, "mui time1 " + time1);
            Logger.d(TAG, "mui time2 " + time2);
            if(Integer.parseInt(time1) <= Integer.parseInt(time) && Integer.parseInt(time2) >= Integer.parseInt(time)){
                Logger.d(TAG, "mui getLiveMetaData " + time);
                Logger.d(TAG, "mui getLiveMetaData currentKey " + entry.getKey());
                try {
                    JSONObject json = new JSONObject(entry.getValue().toString());
                    // The field is read as "assertId", the name assetId() writes.
                    data.put("assetid" , json.getString("assertId"));
                    data.put("title" , json.getString("title"));
                    Logger.d(TAG, "mui put data " + data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    // Whether the quarter-hour timer keeps rescheduling; set by appLoadMetaData from the live slot
    // merge.
    boolean isHourlyAveragingEnable = false;
    // Quarter index from getCurrentHour (0 to 3) at the last switch; -1 before the first.
    int currentHour=-1;

    // Called only from appStartMeteringVideo while the duration is -1. A currentHour below 1
    // (unset, or quarter 0) re-reads the quarter and slot metadata; otherwise sendHourlyMetaData
    // checks for a change. The timer starts only if switching is already enabled.
    private void startHourlyMonitoring() {
        Logger.d(TAG, "mui startHourlyMonitoring");
        if(currentHour < 1) {
            currentHour = getCurrentHour();
            liveMetaData = getLiveMetaData();
        }else if(currentHour >= 0) {
            sendHourlyMetaData();
        }

        if(isHourlyAveragingEnable){
            setHourMonitoringTimer();
        }
    }

    // Disabling with a running timer cancels it; every other call, including disabling with no
    // timer, schedules a fresh next-minute timer.
    private void setHourlyAveragingEnable(boolean enable) {
        Logger.d(TAG, "mui setHourlyAveragingEnable " + enable);
        isHourlyAveragingEnable = enable;
        if(hourlyMonitoringTimer != null && !isHourlyAveragingEnable){
            hourlyMonitoringTimer.cancel();
            hourlyMonitoringTimer.purge();
            hourlyMonitoringTimer = null;
        }else{

            setHourMonitoringTimer();
        }
    }

    // Replaces any pending timer with one task at the start of the next minute; sendHourlyMetaData
    // reschedules itself, so the chain runs once a minute until switching is off.
    private void setHourMonitoringTimer() {
        Logger.d(TAG, "mui setHourMonitoringTimer ");
        if(hourlyMonitoringTimer != null) {
            Logger.d(TAG, "mui clear setHourMonitoringTimer");
            hourlyMonitoringTimer.cancel();
            hourlyMonitoringTimer.purge();
            hourlyMonitoringTimer = null;
        }
        // fire at the start of the next minute
        int second = Calendar.getInstance().get(Calendar.SECOND);
        // Example: at second 42 the task fires in 18 seconds.
        int timeFreq = 60 - second;
        if(timeFreq == 0) timeFreq = 60;


        Logger.d(TAG, "mui HourMonitoringTimer timeFreq " + timeFreq);
        hourlyMonitoringTimer = new Timer();
        TimerTask monitor = new TimerTask() {
            @Override
            public void run() {
                sendHourlyMetaData();
                Logger.d(TAG, "mui HourMonitoringTimer run");
            }
        };
        hourlyMonitoringTimer.schedule(monitor, (timeFreq * 1000));
    }

    // Runs from the minute timer and from startHourlyMonitoring. When the quarter index differs
    // from currentHour it ends the session, plays the remembered event's play data (or {} if
    // empty) and reloads metadata with the new slot, then schedules the next minute.
    private void sendHourlyMetaData() {
        Logger.d(TAG, "mui sendHourlyMetaData");
        // Returning here without rescheduling is what ends the minute chain.
        if (!isHourlyAveragingEnable) {
            Logger.d(TAG, "mui isHourlyAveragingEnable ======= false");
            return;
        }
        int hour = getCurrentHour();
        Logger.d(TAG, "mui hour " + hour);
        Logger.d(TAG, "mui hour currentHour " + currentHour);
        if(hour != currentHour) {
            Logger.d(TAG, "mui hour != currentHour ");
            currentHour = hour;
            liveMetaData = getLiveMetaData();
            mAppSdk.end();
            Map<String, String> l_ChannelInfo = mImetaDataConsumer.getPlayData(liveHourlyEvent);
            Logger.d(TAG, "mui liveHourlyEvent " + liveHourlyEvent);
            Logger.d(TAG, "mui l_ChannelInfo " + l_ChannelInfo);
            String tag = constructJSON(l_ChannelInfo, "");
            if ((tag == null) || (tag.isEmpty())) {
                tag = "{}";
            }
            mAppSdk.play(tag);
            Logger.d(TAG, "mui play sendHourlyMetaData " + tag);
            appLoadMetaData(liveHourlyEvent);
        }
        setHourMonitoringTimer();
    }

    // index of the current quarter of the hour (0..3)
    private int getCurrentHour() {
        Logger.d(TAG, "mui getCurrentHour ");
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        Logger.d(TAG, "mui getCurrentHour minute " + minute);
        // Example: minute 37 gives floor(37 / 15) = 2; minutes 45 to 59 give 3.
        int hour = (int) Math.floor(Double.parseDouble("" + minute) / 15.0);
        Logger.d(TAG, "mui getCurrentHour hour " + hour);
        return hour;
    }

    // With switching already off the timer is cancelled; with it on, only the flag is cleared and
    // the pending task, seeing it false, returns without rescheduling.
    private void stopHourlyAveraging() {

        if(isHourlyAveragingEnable == false) {
            hourlyMonitoringTimer.cancel();
            hourlyMonitoringTimer.purge();
            hourlyMonitoringTimer = null;
        }
        isHourlyAveragingEnable = false;

    }
    // Builds the 96-slot table keyed HHmm-HHmm: i runs 2 to 25 and j picks the quarter. Example: i
    // 3, j 2 gives key 0315-0329, id live032, title 03.15-03.29; i 24, j 1 gives key 0000-0014, id
    // live241, title 24.00-24.14.
    public LinkedHashMap<String, JSONObject> assetId(){
        LinkedHashMap<String, JSONObject> asset = new LinkedHashMap<>();
        for (int i = 2; i <= 25; i++) {
            for(int j = 1; j<=4; j++) {
                JSONObject json = new JSONObject();
                String assertId = null, title = null;
                String key = null;
                try {

                    if(i < 10) {
                        assertId = "live" + String.format("%02d", i) + j;
                        switch (j) {
                            case 1:
                                title = String.format("%02d", i) + ".00-" + String.format("%02d", i) + ".14";
                                break;
                            case 2:
                                title = String.format("%02d", i) + ".15-" + String.format("%02d", i) + ".29";
                                break;
                            case 3:
                                title = String.format("%02d", i) + ".30-" + String.format("%02d", i) + ".44";
                                break;
                            case 4:
                                title = String.format("%02d", i) + ".45-" + String.format("%02d", i) + ".59";
                                break;
                        }
                    }else {
                        assertId = "live" + i + j;
                        switch (j) {
                            case 1:
                                title = i + ".00-" + i + ".14";
                                break;
                            case 2:
                                title = i + ".15-" + i + ".29";
                                break;
                            case 3:
                                title = i + ".30-" + i + ".44";
                                break;
                            case 4:
                                title = i + ".45-" + i + ".59";
                                break;
                        }

                    }
                    Logger.d(TAG, "mui put assertId " + assertId);
                    Logger.d(TAG, "mui put title " + title);
                    json.put("assertId", assertId);
                    json.put("title", title);
                    Logger.d(TAG, "mui put json " + json);
                    // Only the key maps 24 and 25 to hours 00 and 01; the title and asset id keep
                    // 24 and 25.
                    if(i == 24) {
                        key = title.replace("24.","00");
                    }
                    else if(i == 25) {
                        key = title.replace("25.","01");;
                    } else {
                        key = title.replace(".","");
                    }

                    asset.put(key,json);

                    Logger.d(TAG, "mui put key " + key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.d(TAG, "mui all asset " + asset);
        return asset;
    }




    /**
     * Monitor if content is playing (playhead position is advancing) or ad
     * playing (adPosition is advancing). If playhead position or adPosition has
     * stopped, reset the metadata flags and stop the monitoring thread.
     *
     * @param isContentPlaying
     */
    private synchronized void appMonitorProgressHead( boolean isContentPlaying, final int l_videoPosition ) {

        // The running flag follows every call, though a task keeps the isContentPlaying value it
        // was created with.
        if ( isContentPlaying )
            mAppMonitorRunning = true;
        else
            mAppMonitorRunning = false;

        // At most one monitor timer exists; a later call only changes the running flag.
        if ( monitorHeadTimer != null ) {
            Logger.v( TAG, "STOPPED appMonitorProgressHead thread " );
            return;
        }

        // Starting sample for stall detection: the ad position in seconds during an ad, otherwise
        // the content position in ms.
        final int l_contentPosition = ( isAdPlaying() ) ? adPosition : videoPosition;
        Logger.v( TAG, "START appMonitorProgressHead thread with contentPosition = " + l_contentPosition );
        mStartMonitoringThr = true;

        monitorHeadTimer = new Timer();
        TimerTask monitorHeadPos = new TimerTask() {
            private int ticks = 0;
            private int contentPosition = l_contentPosition;

            @Override
            public void run() {
                // Ticks run every 500 ms and every fifth tick (2.5 s) compares with the last
                // sample; during an ad an unchanged ad position clears the metadata guards and
                // stops the monitor.
                if ( isAdPlaying() ) {

                    ticks++;
                    if ( ( ticks % 5 ) == 0 ) {
                        Logger.d( TAG, "contentPosition = " + contentPosition + ", adPosition = " + adPosition );

                        if ( contentPosition != adPosition ) {
                            Logger.d( TAG, "appMonitorProgressHead: adPosition is advancing " );
                            contentPosition = adPosition;
                        }
                        else {
                            Logger.d( TAG, "appMonitorProgressHead: adPosition is stopped. Emit PAUSE event so that AppSdk can be called. " );
                            // Cleared before stopMonitorThread, which only cancels the timer once
                            // this flag is false.
                            mStartMonitoringThr = false;
                            loadMDDoneForContent = false;
                            loadMDDoneForAd = false;
                            stopMonitorThread();
                        }
                    }
                }
                else if ( isContentPlaying && ( isAdPaused() == false ) ) {
                    // Content is watched only when the monitor was started for content and no ad
                    // is paused; a stall here also marks the app as backgrounded.
                    ticks++;
                    if ( ( ticks % 5 ) == 0 ) {

                        Logger.d( TAG, "contentPosition = " + contentPosition + ", " + "videoPosition = " + videoPosition);

                        if ( contentPosition != videoPosition ) {
                            Logger.d( TAG, "appMonitorProgressHead: videoPosition is advancing " );
                            contentPosition = videoPosition;
                        }
                        else {
                            Logger.d( TAG, "appMonitorProgressHead: videoPosition is stopped. Emit STOP event so that AppSdk can be called. " );
                            mStartMonitoringThr = false;
                            appWentToBg = true;
                            loadMDDoneForContent = false;
                            loadMDDoneForAd = false;
                            stopMonitorThread();
                        }
                    }
                }
            }
        };

        // First run at once, then every 500 ms on the Timer's own thread, which reads and writes
        // fields the event listeners also use.
        monitorHeadTimer.scheduleAtFixedRate( monitorHeadPos, 0, 500 ); // 500ms
    }

    /**
     * Report the ad playhead position (seconds since ad start) to AppSdk once
     * per second while an ad is playing
     *
     */
    private synchronized void appMonitorAdPlayHead( boolean status ) {
        // status is not read; the call only creates the timer if none exists. The task counts
        // while an ad is in progress, sending 1 at once, then 2, 3 and so on each second, and
        // holds the count without resetting in other states.
        if ( monitorAdHeadTimer == null ) {
            monitorAdHeadTimer = new Timer();
            TimerTask monitorHeadPos = new TimerTask() {
                private int ticks = 0;

                @Override
                public void run() {
                    if ( isAdPlaying() ) {
                        ticks++;
                        if ( mAppSdk != null ) {
                            // mCurrentAdPosition keeps the last count sent, which ad completion
                            // compares with the ad duration.
                            mAppSdk.setPlayheadPosition( ticks );
                            mCurrentAdPosition = ticks;
                            Logger.v( TAG, "appMonitorAdPlayHead: adPosition = " + ticks );
                        }
                    }
                }
            };

            monitorAdHeadTimer.scheduleAtFixedRate( monitorHeadPos, 0, 1000 );
        }
    }

    private boolean isAdPlaying() {
        return mAdState == adState.AD_PROGRESS;
    }

    private boolean isAdPaused() {
        return mAdState == adState.AD_PAUSED;
    }

    private void stopMonitorThread() {
        // Acts only on a monitor no longer flagged active; appMonitorProgressHead(false, 0) here
        // only clears the running flag because the timer still exists.
        if ( ( monitorHeadTimer != null ) && ( mStartMonitoringThr == false ) ) {
            appMonitorProgressHead( false, 0 );
            monitorHeadTimer.cancel();
            monitorHeadTimer.purge();
            monitorHeadTimer = null;
        }
    }

    public class OnAdStartListener implements EventListener {

        /**
         * On each ad start, labels the ad by position, stops content metering for a midroll, opens
         * a session if needed, loads ad metadata once and restarts the one-second ad playhead
         * count from 1.
         */
        public void processEvent( Event event ) {
            int videoPos = 0;

            if ( event == null ) {
                Logger.e( TAG, "OnAdStartListener: event is NULL" );
                return;
            }

            if ( viewGroup == null ) {
                Logger.e( TAG, "OnAdStartListener: BrightcoveExoPlayerVideoView is NULL" );
                return;
            }

            Logger.v( TAG, "OnAdStartListener called " + event.properties );
            videoPos = ( (BrightcoveExoPlayerVideoView) viewGroup ).getCurrentPosition() / 1000;

            Logger.v( TAG, "OnAdStartListener videoPos = " + ( videoPosition / 1000 ) + " videoDuration = " + ( videoDuration / 1000 ) + " in secs" );

            Logger.v( TAG, "OnAdStartListener videoPos = " + videoPos );

            // Uses the stored videoPosition and videoDuration, not the view position read above.
            getAdContentType();

            if ( contentType.equalsIgnoreCase("midroll") ) {
                // stop content playhead if running
                appStopMeteringVideo();
            }

            // start app session when the first ad starts
            appStartMeteringVideo( event );

            // Ad metadata loads once per ad and content metadata is marked unsent, so content
            // progress reloads it after the ad.
            if ( loadMDDoneForAd == false ) {

                appLoadMetaData( event );
                loadMDDoneForContent = false;
                loadMDDoneForAd = true;
            }

            Logger.v( TAG, "OnAdStartListener: loadMDDoneForContent set to false " );

            // A fresh timer makes the ad playhead restart from 1 for this ad.
            if ( monitorAdHeadTimer != null ) {
                monitorAdHeadTimer.cancel();
                monitorAdHeadTimer.purge();
                monitorAdHeadTimer = null;
            }

            // Set before the timer starts so its first run at delay 0 already counts.
            mAdState = adState.AD_PROGRESS;
            appMonitorAdPlayHead( true );
        }
    }

    public class OnAdCompleteListener implements EventListener {

        /**
         * Closes the ad: reads its duration from the adEvent text, sends one more playhead when
         * the count does not match, stops the timer, resets ad state, and after a postroll stops
         * metering.
         */
        public void processEvent( Event event ) {
            Logger.v( TAG, "OnAdCompletedListener called " );

            // adEvent must be present; its text from the last "duration" gives the seconds between
            // "=" and the next ".". Example: an ending of duration=15.0} gives 15.
            final String adEvent = event.properties.get( "adEvent" ).toString();
            String duration = "0";

            if ( adEvent.contains( "duration" ) ) {
                final String subString = adEvent.substring( adEvent.lastIndexOf( "duration" ), adEvent.length() - 1 );
                duration = subString.substring( subString.indexOf( "=" ) + 1, subString.indexOf( "." ) );
                System.out.println( duration );
            }

           // When the last count is not duration + 1, count + 1 is sent. Example: duration 15 with
           // last count 16 sends nothing; last count 14 sends 15.
           if ( Integer.valueOf(duration) != ( mCurrentAdPosition - 1 ) )
           {
                mAppSdk.setPlayheadPosition( (mCurrentAdPosition + 1) );
           }

            appMonitorAdPlayHead( false );

            monitorAdHeadTimer.cancel();
            monitorAdHeadTimer.purge();
            monitorAdHeadTimer = null;

            // Content metadata is marked unsent only if the ad was still in progress.
            if( mAdState == adState.AD_PROGRESS )
                loadMDDoneForContent = false;

            loadMDDoneForAd = false;
            mAdState = adState.AD_STOP;

            Logger.v( TAG, "OnAdCompleteListener: loadMDDoneForContent is set to " + loadMDDoneForContent );

            if ( contentType.equalsIgnoreCase("postroll") ) {
                // no new ad coming up, so stop metering
                appStopMeteringVideo();
                // Cleared so the next content play opens a new session with play.
                AppSdkPlay = false;
            }
        }
    }

    private class OnAdPausedListener implements EventListener {

        public void processEvent( Event event ) {
            Logger.v( TAG, "OnAdPausedListener: mAdState = " + mAdState + "; properties = " + event.properties );
            // Only a playing ad becomes paused; the stall monitor is asked to stop either way.
            if (mAdState == adState.AD_PROGRESS){
                Logger.v( TAG, "OnAdPauseListener - Ad is in Progress" );
                mAdState = adState.AD_PAUSED;
            }

            stopMonitorThread();
        }
    }

    private class OnAdResumedListener implements EventListener {

        /**
         * Ignores a resume while the ad already counts as in progress; otherwise reopens a session
         * if needed, replays cached content metadata if none was loaded, relabels the ad, loads
         * its metadata once and returns to AD_PROGRESS.
         */
        public void processEvent( Event event ) {

            Logger.v( TAG, "OnAdResumedListener: " + event.properties );

            if ( mAdState == adState.AD_PROGRESS ) {
                Logger.v( TAG, "This is a duplicate AD_RESUME event " );
                return;
            }

            // For an adResumed event with no open session this replays the cached content play
            // data.
            appStartMeteringVideo( event );

            Logger.v( TAG, "OnAdResumedListener: loadMDDoneForContent = " + loadMDDoneForContent );

            /*
             * reload cached metadata for content in case of initial ad break if loadMetadata was never done
             */
            if ( loadMDDoneForContent == false ) {
                appLoadCachedMetaData( cachedContentMetaData );
            }

            // In AD_PAUSED the label cached at the last unpaused computation is reused.
            getAdContentType();

            if ( !contentType.equals( "content" ) ) {
                if ( ( loadMDDoneForAd == false ) ) {
                    appLoadMetaData( event );
                    loadMDDoneForAd = true;
                }
            }

            mAdState = adState.AD_PROGRESS;
            // Content metadata is marked unsent so content after the ad loads it again.
            loadMDDoneForContent = false;

        }
    }

    public class OnBufferingStartedListener implements EventListener {
        public void processEvent( Event event ) {

            Logger.v( TAG, "OnBuffering Started " + event );

            // Only buffering during an ad changes state; the ad timer holds its count while
            // buffering.
            if ( mAdState == adState.AD_PROGRESS )
                mAdState = adState.AD_BUFFERING;

        }
    }

    public class OnBufferingCompletedListener implements EventListener {
        public void processEvent( Event event ) {

            Logger.v( TAG, "OnBuffering Completed " + event );

            // Returns to AD_PROGRESS only from buffering, not from a pause.
            if ( mAdState == adState.AD_BUFFERING )
                mAdState = adState.AD_PROGRESS;

        }
    }

    private class OnVideoDurationChangedListener implements EventListener {

        /**
         * Stores the new duration as content, opens a session if none, and loads content metadata
         * unless the event repeats the last one or an ad is in progress.
         */
        @Default
        public void processEvent( Event event ) {
            if ( event == null ) {
                Logger.e( TAG, "OnVideoDurationChangedListener: event is NULL" );
            }
            else {
                Logger.v( TAG, "OnVideoDurationChangedListener: " + event.properties );

                if ( event.properties.containsKey( "duration" ) ) {

                    // The previous duration is kept only for the repeat test below.
                    mLastDuration = videoDuration;

                    contentType = "content";

                    // Replaces the 0 set by didSetSource for a new URL, so the metadata load can
                    // carry the real length.
                    videoDuration = event.getIntegerProperty( "duration" );

                    String video_url = "";
                    if ( event.properties.containsKey( "source" ) ) {
                        Source tmp = ( Source )event.properties.get( "source" );
                        video_url = tmp.getUrl();
                    }

                    Logger.v( TAG, "OnVideoDurationChangedListener: videoDuration = " + videoDuration );
                    Logger.v( TAG, "OnVideoDurationChangedListener: AppSdkPlay = " + AppSdkPlay );
                    Logger.v( TAG, "OnVideoDurationChangedListener: loadMDDoneForContent = " + loadMDDoneForContent );

                    if ( !AppSdkPlay ) {
                        appStartMeteringVideo( event );
                    }

                    // A repeat means metadata is already loaded and both duration and URL match
                    // the last load; a source-less event gives "", which matches only when no URL
                    // was recorded.
                    if ( loadMDDoneForContent && ( mLastDuration == videoDuration ) && ( mLastVideoUrl.equals( video_url ) ) ) {
                        Logger.v( TAG, "OnVideoDurationChangedListener: Looks like a duplicate VIDEO_DURATION_CHANGED event" );
                    }
                    else if ( mAdState == adState.AD_PROGRESS ) {
                        Logger.v( TAG, "OnVideoDurationChangedListener: Ad is in progress, so ignore VIDEO_DURATION_CHANGED event" );
                    }
                    else {

                        if ( ( loadMDDoneForContent == false ) ) {
                            appLoadMetaData( event );
                            loadMDDoneForContent = true;
                        }

                        Logger.v( TAG, "OnVideoDurationChangedListener: loadMDDoneForContent set to true " );
                    }
                }
            }
        } // end of processing event
    } // end of class

} // end of plugin
