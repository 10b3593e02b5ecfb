/*
 * Wraps a Brightcove ExoPlayer video view in a FrameLayout that plays either a catalog video by id
 * or a DASH stream described by a VideoEntry fetched through ContentInteractor, and adds an IMA ad
 * component plus the Plugin and Maepeng plugins. Play(videoInfo) picks the route: a Brightcove id
 * goes through Catalog, while an entry id is loaded asynchronously and comes back through
 * onSuccessContent into PlayVideoWithVideoEntry. All playback state flows through the view's
 * single EventEmitter, whose listeners toggle the loading overlay, the play/pause button and the
 * seek that resumes after a bitrate switch. Many settings are static, so every instance shares
 * them, and the Plugin calls back into getMetaData and getPlayData for its tags.
 */
package bbtv.player.brightcove;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldelin.brightcove.maepengplugin.Maepeng;
import com.jaldelin.brightcove.maepengplugin.MaepengEventListener;
import com.jaldelin.library.utils.Utils;
import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.mediacontroller.BrightcoveSeekBar;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.torvetia.appsdk.brcplugin.IMetaDataConsumer;
import com.torvetia.appsdk.brcplugin.Plugin;
import com.torvetia.appsdk.brcplugin.PluginEventListener;
import com.squareup.picasso.Picasso;

import dao.Entry;
import dao.VideoEntry;

import interactor.ContentInteractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import utils.Logger;

/**
 * Acts as the Plugin's IMetaDataConsumer and as the ContentInteractor listener, so both kinds of
 * callback land in this view.
 */
public class BcPlayer extends FrameLayout implements IMetaDataConsumer, ContentInteractor.ContentListener {
    private static Bundle activityPars;
    private static String sdkVersion = "4.0.0.8";
    /**
     * Holds the JSON settings string last built by initDCR; being static, it outlives any one
     * instance.
     */
    private static String config = "";
    private static String maepengconfig = "";
    private static Timer monitorHeadTimer = null;
    private static boolean newMovie2Play = false;
    public static final String FONT_AWESOME = "fontawesome-webfont.ttf";

    private static final String TAG = "BrcPlayer";

    public Context mContext;
    public RelativeLayout player_container;
    public View mProgressView;
    private ImageView  mBrightcove_image_view;
    private BrightcoveExoPlayerVideoView mBrightcove_video_view;
    private EventEmitter eventEmitter;
    public GoogleIMAComponent mGoogleIMAComponent = null;
    /**
     * Account and policy handed to Catalog in PlayVideoWithBrightCoveId; set them through the
     * setters before playing by Brightcove id.
     */
    private String BBTVAccount, BBTVPolicy;
    /**
     * Static, so all instances share one ad rules URL; Play(videoInfo) replaces it, and the ad
     * request listener reads it only when the request fires, so the latest value wins.
     */
    private static String BBTVAdRulesURL;
    ContentInteractor contentInteractor;
    Entry mEntry;
    /**
     * Last entry body received by onSuccessContent; the bitrate dialog builds its list from this
     * entry's dash renditions.
     */
    VideoEntry mVideoEntry;
    /**
     * Copied from every PROGRESS event before clamping, so it can be negative; the PLAY listener
     * seeks to it after a bitrate switch.
     */
    public long playingPosition = 0;
    /**
     * Set by the bitrate dialog and cleared by the next PLAY event.
     */
    public boolean isChangeBitrate = false;

    //button
    ImageView mIvPlayList, mIvBitrate, mIvBack;
    Button mFullScreen;
    TextView mTvTitle;
    /**
     * ShowBitrate gates the bitrate dialog and, in initButtons, the visibility of the bitrate and
     * back buttons; onSuccessContent and onFailureContent set it.
     */
    boolean ShowBitrate = false, ShowPlayList = false;

    /**
     * False between the activityStopped and activityStarted events.
     */
    private boolean isPlayerShowing = true;

    /**
     * initInstances resets this to the newest view, so getInstance returns the last constructed
     * BcPlayer, not only one it created itself.
     */
    private static BcPlayer instance;
    private AppPluginEventListener pluginEventListener = new AppPluginEventListener();
    /**
     * Both callbacks ignore their events; the listener exists only to be passed to
     * Maepeng.setPluginEventListener.
     */
    private MaepengEventListener maepengEventListener = new MaepengEventListener() {
        @Override
        public void onMaePengEvent(MaepengEventListener.MaePengEvent pluginEvent) {}

        @Override
        public void onMaePengEvent(MaepengEventListener.MaePengEvent pluginEvent, String data) {}
    };

    /**
     * Both stay null until the first initDCR call and are then reused for the life of the view.
     */
    private Plugin plugin = null;
    private Maepeng maepeng = null;

    private boolean resumeAfterNetworkAvailable = false;

    /**
     * Creates a view with the one-argument constructor only when no instance is set; once one
     * exists, the context passed here is ignored.
     */
    public static BcPlayer getInstance(Context mContext) {
        if (instance == null) instance = new BcPlayer(mContext);
        return instance;
    }

    /**
     * Layout-inflation constructor; it and the one-argument constructor share initInstances.
     */
    public BcPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initInstances();
    }

    /**
     * Order matters here: the container must be added before findViewById can reach the video and
     * image views, and init needs mBrightcove_video_view already set.
     */
    private void initInstances() {
        Logger.v(TAG, "initInstancesinitInstances");
        // Inflated without a parent and then added, so this FrameLayout becomes the container's
        // parent.
        player_container = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.player_container, null);
        addView(player_container);

        // display progress view
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mProgressView = inflater.inflate(R.layout.loading_player, null);

        mBrightcove_image_view = (ImageView) findViewById(R.id.brightcove_image_view);
        mBrightcove_image_view.setVisibility(GONE);
        mBrightcove_video_view = (BrightcoveExoPlayerVideoView) findViewById(R.id.brightcove_video_view);

        // The loading overlay lives inside the video view; the buffering and ad listeners toggle
        // its visibility.
        mBrightcove_video_view.addView(mProgressView);

        mBrightcove_video_view.requestFocus();

        seek_bar = (BrightcoveSeekBar) mBrightcove_video_view.findViewById(R.id.seek_bar);

        instance = this;

        // On a freshly built view the emitter is still null, so init runs once from the
        // constructor.
        if (eventEmitter == null) {
            init();
        }

    }

    public BcPlayer(Context context) {
        super(context);
        mContext = context;
        initInstances();
    }

    /**
     * Sets up the media controller first, so mMaterialPlayPauseButton exists before the PLAY and
     * PAUSE listeners use it, then takes the emitter that setupGoogleIMA needs and registers the
     * playback listeners.
     */
    public void init() {
        // A one-element array lets the anonymous PROGRESS listener change the counter; only that
        // listener uses it.
        final int[] ticks = {0};
        if (mBrightcove_video_view != null) {

            initMediaController(mBrightcove_video_view);

            eventEmitter = mBrightcove_video_view.getEventEmitter();
            setupGoogleIMA();

            eventEmitter.on(EventType.PLAY, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    Logger.d(TAG, "eventEmitter on play");
                    Logger.d(TAG, "eventEmitter isPlayerShowing " + isPlayerShowing);
                    mMaterialPlayPauseButton.setToPause();
                    // From activityStopped until activityStarted, any PLAY is immediately paused
                    // and the playlist cleared, so playback cannot restart in the background.
                    if(!isPlayerShowing){
                        mBrightcove_video_view.pause();
                        mBrightcove_video_view.clear();
                    }

                    // The first PLAY after a bitrate switch seeks back to the last playhead
                    // recorded by the PROGRESS listener, so the new stream resumes near where the
                    // old one was; later plays start from the beginning. The long is converted
                    // through a string, so a position outside int range would throw
                    // NumberFormatException.
                    if(isChangeBitrate){
                        isChangeBitrate = false;
                        mBrightcove_video_view.seekTo(Integer.parseInt(String.valueOf(playingPosition)));
                    }
                }
            });



            // Stops playback, empties the playlist and cancels any content request in flight when
            // the host activity stops.
            eventEmitter.on("activityStopped", new EventListener() {
                @Override
                public void processEvent(Event event) {
                    Logger.d(TAG, "eventEmitter activity stopped");

                    isPlayerShowing = false;

                    if(contentInteractor != null) contentInteractor.cancel();

                    mBrightcove_video_view.stopPlayback();
                    mBrightcove_video_view.clear();
                }
            });

            // The activity is back, so later PLAY events play again.
            eventEmitter.on("activityStarted", new EventListener() {
                @Override
                public void processEvent(Event event) {
                    isPlayerShowing = true;
                }
            });

            // Keeps the play/pause button in step with pauses from any source, not only its own
            // taps.
            eventEmitter.on(EventType.PAUSE, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    mMaterialPlayPauseButton.setToPlay();
                }
            });

            // Buffering shows the loading overlay; completion or an error hides it again.
            eventEmitter.on(EventType.BUFFERING_STARTED, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    Logger.v(TAG, event.getType());
                    mProgressView.setVisibility(View.VISIBLE);
                }
            });

            eventEmitter.on(EventType.BUFFERING_COMPLETED, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    Logger.v(TAG, event.getType());
                    mProgressView.setVisibility(View.GONE);
                }
            });

            eventEmitter.on(EventType.ERROR, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    mProgressView.setVisibility(View.GONE);
                }
            });

            // playingPosition gets the raw playhead and only the logged copy is clamped to zero,
            // so a playhead of -5 stores -5 and logs 0. Logging happens on every second event:
            // tick 1 skips, tick 2 logs, tick 3 skips.
            eventEmitter.on(EventType.PROGRESS, new EventListener() {
                @Override
                public void processEvent(Event event) {

                    int playheadPosition;
                    Logger.v(TAG,"init_eventEmitter="+event.getType());
                    if(event == null) {
                        Logger.e(TAG, "OnProgressListener: event is NULL");
                    }
                    else {
                        Logger.v(TAG,"init_eventEmitter properties : "+event.properties);
                        // Unboxes an Integer, so the event must carry playheadPosition as an
                        // Integer.
                        playheadPosition = (Integer) event.properties.get("playheadPosition");
                        playingPosition = playheadPosition;
                        if(playheadPosition < 0) playheadPosition = 0;

                        ticks[0]++;
                        if (ticks[0] % 2 == 0) {
                            // Integer division by 1000, so a position of 12999 logs as 12.
                            uiAppendLog("videoPosition= " + playheadPosition / 1000 + ",videoDuration = "+ videoDuration()/1000);
                            Logger.v(TAG,"init_eventEmitter PLAYHEADPOS = " + playheadPosition + " ,duration = "+ videoDuration());
                        }
                    }
                }
            });



            // Leaves the view with an empty playlist until one of the Play methods adds a video.
            mBrightcove_video_view.clear();
        }
    }

    /**
     * Plays a ready Video directly: makes sure the IMA component and plugins exist, empties the
     * playlist, then adds and starts the video without its still-image URI.
     */
    public void Play(Video v){
        mBrightcove_image_view.setVisibility(GONE);
        Logger.i(TAG,"Play BrightCoveId="+ v.getId());

        setupGoogleIMA();
        v.getProperties().remove(Video.Fields.STILL_IMAGE_URI);
        mBrightcove_video_view.clear();
        initDCR();
        mBrightcove_video_view.add(v);
        mBrightcove_video_view.start();
    }

    /**
     * A non-empty Brightcove id goes to the catalog. Otherwise an entry video whose site is "ch7"
     * or "bugaboo" is fetched through ContentInteractor, and any other site reuses its video id as
     * the Brightcove id. Without an entry video, a nonzero entry_id is fetched with site "bugaboo"
     * unless the videoInfo has a non-empty site. An entry video lacking site or id, or an entry_id
     * of 0, starts nothing.
     */
    public void Play(final videoInfo video) {
        // Runs first so Maepeng exists before onSuccessContent reaches PlayVideoWithVideoEntry,
        // which calls maepeng.setEntry_id.
        initDCR();
        mBrightcove_image_view.setVisibility(GONE);
        mvideoInfo = video;
        Logger.i(TAG,"Play first BrightCoveId="+ video.getBrightCoveId());
        Logger.i(TAG,"Play first="+ video.getEntry());

        // Stored before any ad request fires, because the ADS_REQUEST_FOR_VIDEO listener reads
        // this static field.
        BBTVAdRulesURL = mvideoInfo.getAdRulesURL();

        if (mvideoInfo.getBrightCoveId()!= null &&  mvideoInfo.getBrightCoveId().length() > 0) {
            Logger.i(TAG,"Play  mvideoInfo.getBrightCoveId()="+mvideoInfo.getBrightCoveId());
            Logger.i(TAG,"Play BrightCoveID");
            PlayVideoWithBrightCoveId (mvideoInfo.getBrightCoveId());
        } else {
            Logger.i(TAG,"Play mvideoInfo.getEntry()!=null");
            if ( mvideoInfo.getEntry() != null && mvideoInfo.getEntry().getVideo() != null) {
                if (mvideoInfo.getEntry().getVideo().getSite() != null && mvideoInfo.getEntry().getVideo().getVideoId() != null) {
                    if(mvideoInfo.getEntry().getVideo().getSite().equals("ch7") || mvideoInfo.getEntry().getVideo().getSite().equals("bugaboo")){
                        String App = video.getEntry().getVideo().getSite();
                        long vid = video.getEntry().getVideo().getVideoId();
                        // The result arrives asynchronously in onSuccessContent or
                        // onFailureContent.
                        contentInteractor = new ContentInteractor();
                        contentInteractor.setListener(this);
                        contentInteractor.loadData("" + vid, App);


                    } else {
                        // The id is written back into mvideoInfo, so getVideoInfo then reports it
                        // as the Brightcove id.
                        mvideoInfo.setBrightCoveId("" + video.getEntry().getVideo().getVideoId());
                        PlayVideoWithBrightCoveId(mvideoInfo.getBrightCoveId());
                    }

                }
            } else {
                Logger.i(TAG,"Play Can't BrightCoveID + Old Api");
                if (video.getEntry_id() != 0) {
                    Logger.i(TAG, "Find video with entry =" + video.getEntry_id());
                    Logger.i(TAG, "Find video site =" + video.getSite());
                    Logger.i(TAG, "Find video BBTVAdRulesURL =" + BBTVAdRulesURL);
                    String App = "bugaboo";
                    if (!"".equals(video.getSite())) {
                        App = video.getSite();
                    }
                    long vid = video.getEntry_id();
                    contentInteractor = new ContentInteractor();
                    contentInteractor.setListener(this);
                    contentInteractor.loadData("" + vid, App);
                }
            }
        }
    }

    /**
     * Looks the video up in the Brightcove catalog with the account and policy set earlier;
     * onVideo adds and starts it once the lookup returns. The bitrate button is hidden because
     * this route has no dash list.
     */
    private void PlayVideoWithBrightCoveId ( String BrightCoveId){
        mBrightcove_video_view.setVisibility(VISIBLE);
        setupGoogleIMA();
        mBrightcove_video_view.clear();

        eventEmitter.on(EventType.BUFFERING_STARTED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                Logger.v(TAG, event.getType());
                mProgressView.setVisibility(View.VISIBLE);
            }
        });

        eventEmitter.on(EventType.BUFFERING_COMPLETED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                Logger.v(TAG, event.getType());
                mProgressView.setVisibility(View.GONE);
            }
        });

        eventEmitter.on(EventType.ERROR, new EventListener() {
            @Override
            public void processEvent(Event event) {
                mProgressView.setVisibility(View.GONE);
            }
        });

        initDCR();

        VideoListener listener = new VideoListener() {
            @Override
            public void onVideo(Video video) {
                video.getProperties().remove(Video.Fields.STILL_IMAGE_URI);
                mBrightcove_video_view.add(video);
                mBrightcove_video_view.start();
                Logger.i(TAG,"PlayerVideo mBrightcove_video_view start="+video.getDuration());

            }
        };
        // A new Catalog is built on each call from the current account and policy values.
        Catalog catalog = new Catalog(eventEmitter,BBTVAccount,BBTVPolicy);
        Logger.i(TAG,"PlayerVideo getBrightCoveId start="+BrightCoveId);
        catalog.findVideoByID(BrightCoveId, listener);

        mIvBitrate.setVisibility(GONE);
    }

    /**
     * Plays a DASH rendition from the fetched entry or, when the entry has no dash renditions,
     * hides the video view and shows a resized thumbnail instead. A null entry does nothing.
     * maepeng must already exist, which the initDCR call in Play(videoInfo) ensures.
     */
    private void PlayVideoWithVideoEntry(VideoEntry vEntry){
        mBrightcove_video_view.setVisibility(VISIBLE);
        if(vEntry != null) {
            if(vEntry.getVideos().getDash().size() > 0) {
                maepeng.setEntry_id(String.valueOf(vEntry.getEntryId()));
                setupGoogleIMA();
                mBrightcove_video_view.clear();
                Video mVideo = null;

                // When several dash renditions contain "360" in their source, the last one in the
                // list is used; with none, the first rendition is.
                for(int i=0;i<vEntry.getVideos().getDash().size();i++){
                    // Example: sources a_720, b_360 and c_1080 pick a_720 at index 0, then b_360
                    // at index 1, and keep b_360 because c_1080 has no "360".
                    if(i == 0 || vEntry.getVideos().getDash().get(i).getSrc().contains("360")) {
                        mVideo = Video.createVideo(vEntry.getVideos().getDash().get(i).getSrc() + "?token=xxx", DeliveryType.DASH);
                    }
                }

                mVideo.getProperties().put(Video.Fields.NAME,vEntry.getTitle());

                // getDcr must be non-null here; getMetaData later parses this customFields string
                // into tag pairs.
                String customFields = vEntry.getDcr().getCustomFields();
                Logger.i(TAG,"PlayVideoWithVideoEntry :: customFields =" + customFields);

                // Stored under "customFields" so getMetaData can read it back from the video in
                // the event.
                mVideo.getProperties().put("customFields", customFields);
                mVideo.getProperties().put("defaultUrl", "https://drm.streaming.example/api/wv/proxy");
                mVideo.getProperties().remove(Video.Fields.STILL_IMAGE_URI);

                initDCR();
                mBrightcove_video_view.add(mVideo);
                mBrightcove_video_view.start();

            } else {
                mBrightcove_video_view.setVisibility(GONE);
                mBrightcove_image_view.setVisibility(VISIBLE);
                String IMAGERESIZE_URL;
                Logger.i(TAG,"PlayVideoWithVideoEntry :: not video getThumb="+vEntry.getThumb()+" mvideoInfo.getSite()="+mvideoInfo.getSite());
                // The resize endpoint depends on whether mvideoInfo's site is exactly "bugaboo".
                if (mvideoInfo.getSite().contentEquals("bugaboo")) {
                    IMAGERESIZE_URL = "http://api.streaming.example/images/thumb/index.php";
                }else{
                    IMAGERESIZE_URL = "http://api.broadcast.example/images/thumb/index.php";
                }

                // The thumbnail is requested at half the screen width with a 16:9 height; a
                // 1080-pixel-wide screen gives 540 by 303, since 540*9/16 = 303.75 truncates.
                int mScreenWidth =  Utils.getDisplaySize(mContext).x;
                mScreenWidth = mScreenWidth / 2;
                int mScreenHeight = (mScreenWidth*9)/16;

                Logger.i(TAG,"PlayVideoWithVideoEntry vEntry="+vEntry.getThumb());

                String real_thumb = Utils.GetRealImageUrl(IMAGERESIZE_URL, vEntry.getThumb(), "" + mScreenWidth, "" + mScreenHeight, "yes", "android");

                Logger.i(TAG,"PlayVideoWithVideoEntry real_thumb="+real_thumb);
                // The same placeholder shows while loading and when loading fails.
                Picasso.with(mContext).load(real_thumb).placeholder(R.drawable.iv_place_holder_video).error(R.drawable.iv_place_holder_video).into(mBrightcove_image_view);
            }
        }

    }

    /**
     * Builds the Plugin once, then makes sure Maepeng exists. Settings load from SharedPreferences
     * first, and some are then overwritten: appVerBuilt from the package version when found, appId
     * from the value set by setNielsenAPPID, and sfCode with "dcr". mContext must be an Activity,
     * or the cast throws ClassCastException.
     */
    private void initDCR() {
        if (plugin == null) {

            appLoadAppSettings();

            PackageManager manager = ((Activity)mContext).getPackageManager();
            try
            {
                PackageInfo appInfo = manager.getPackageInfo(((Activity)mContext).getPackageName(), 0);
                appVersion = appInfo.versionName;
                appBuiltNo = Integer.toString(appInfo.versionCode);
                // Example: versionName "a.b" and versionCode 7 give "a.b.7".
                appVerBuilt = appVersion + "." + appBuiltNo;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            appName = getResources().getString(R.string.app_name);
            appId = nielsenAPPID;

            sfCode = "dcr";

            config = "{" +
                    "\"appName\":" + "\"" + appName + "\"" + "," +
                    "\"appVersion\":" + "\"" + appVerBuilt + "\"" + "," +
                    "\"nol_devDebug\":" + "\"" + nol_nlsDevDbg + "\"" + "," +
                    "\"sfcode\":" + "\"" + sfCode + "\"" + "," +
                    "\"appid\":" + "\"" + appId + "\"" +
                    "}";
            Logger.d(TAG,"config "+config);
            // The Plugin listens on the same emitter and receives this view as its metadata
            // consumer, which is how getMetaData and getPlayData get called.
            plugin = new Plugin(mBrightcove_video_view.getEventEmitter(), mContext, mBrightcove_video_view, config, this);


            if (plugin == null) {
                Logger.e(TAG, "MainActivity: Plugin creation unsuccessful.");
                return;
            } else {
                plugin.setPluginEventListener(pluginEventListener);

                Logger.i(TAG, "initDCR :: creation successful.");
            }
        } else {
            Logger.i(TAG,"initDCR :: have dcr.");
        }

        // Reached after either branch above, so the first initDCR call also creates Maepeng.
        initMaePeng();
    }

    /**
     * Creates Maepeng once with fixed starting values for site, entry, category, action and uuid;
     * setMaePeng and PlayVideoWithVideoEntry replace them later.
     */
    private void initMaePeng(){
        if (maepeng == null) {
            String site = "ch7";
            String entry_id = "0";
            String category_id = "";
            String action = "view";
            String uuid = "uuid_dev_sample";

            JSONObject appMaePeng = new JSONObject();
            try {
                appMaePeng.putOpt("site",site);
                appMaePeng.putOpt("entry",entry_id);
                appMaePeng.putOpt("category_id",category_id);
                appMaePeng.putOpt("action",action);
                appMaePeng.putOpt("uuid",uuid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            maepeng = new Maepeng(mBrightcove_video_view.getEventEmitter(), mContext, mBrightcove_video_view, appMaePeng);


            if (maepeng == null) {
                Logger.e(TAG, "MainActivity: maepeng creation unsuccessful.");
                return;
            } else {
                maepeng.setPluginEventListener(maepengEventListener);
                Logger.i(TAG, "initMaePeng :: creation successful.");
            }
        } else {
            Logger.i(TAG,"initMaePeng :: have maepeng.");
        }
    }

    /**
     * Found in initInstances within the video view's tree.
     */
    BrightcoveSeekBar seek_bar;
    /**
     * Assigned by initButtons and used by the PLAY and PAUSE listeners.
     */
    MaterialPlayPauseButton mMaterialPlayPauseButton;

    /**
     * Attaches a BrightcoveMediaController built from the controller layout, then finds its
     * buttons. initButtons runs again after each CONFIGURATION_CHANGED event, so the button fields
     * and their click handlers are looked up and set anew.
     */
    public void initMediaController(final BaseVideoView bcVideoView) {
        BrightcoveMediaController MediaController = new BrightcoveMediaController(bcVideoView, R.layout.videoplayer_controller);
        bcVideoView.setMediaController(MediaController);

        initButtons(bcVideoView);

        bcVideoView.getEventEmitter().on(EventType.CONFIGURATION_CHANGED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                initButtons(bcVideoView);
            }
        });
    }

    /**
     * Finds the controller buttons in the given video view's tree and attaches handlers. The
     * play/pause button toggles on isPlaying; the back and playlist buttons call their listeners
     * only when one is set.
     */
    private void initButtons(final BaseVideoView bcv) {
        Typeface.createFromAsset(getContext().getAssets(), FONT_AWESOME);

        mMaterialPlayPauseButton = (MaterialPlayPauseButton) bcv.findViewById(R.id.materialPlayPauseButton);

        mIvBitrate = (ImageView) bcv.findViewById(R.id.ivBcBitrate);
        mIvPlayList = (ImageView) bcv.findViewById(R.id.ivShowList);
        mIvBack = (ImageView) bcv.findViewById(R.id.ivBcBack);
        mTvTitle = (TextView) bcv.findViewById(R.id.tvTitle);


        mMaterialPlayPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBrightcove_video_view.isPlaying()) {
                    mBrightcove_video_view.pause();
                } else {
                    mBrightcove_video_view.start();
                }
            }
        });

        // Does nothing unless ShowBitrate is set. With a dash list it shows one dialog item per
        // rendition title in list order, so the tapped index maps straight to the same rendition.
        mIvBitrate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShowBitrate) {
                    if (mVideoEntry != null && mVideoEntry.getVideos() != null && mVideoEntry.getVideos().getDash().size() > 0) {
                        Logger.i(TAG, "mVideoEntry !=null");
                        Logger.i(TAG, "dash " + mVideoEntry.getVideos().getDash().size());
                        List<String> bitrateTitles = new ArrayList<>();

                        for (int i = 0; i < mVideoEntry.getVideos().getDash().size(); i++) {
                            bitrateTitles.add(mVideoEntry.getVideos().getDash().get(i).getTitle());
                        }

                        final CharSequence[] list =
                                bitrateTitles.toArray(new String[bitrateTitles.size()]);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getResources().getString(R.string.select_bitrate));
                        builder.setItems(list, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logger.i(TAG,"position "+which);
                                Logger.i(TAG,"src "+ mVideoEntry.getVideos().getDash().get(which).getSrc());
                                Logger.i(TAG,"playingPosition "+ playingPosition);

                                // The chosen rendition replaces the playlist, and isChangeBitrate
                                // makes the next PLAY seek to the last recorded playhead.
                                Video v = Video.createVideo(mVideoEntry.getVideos().getDash().get(which).getSrc(), DeliveryType.DASH);
                                v.getProperties().put("defaultUrl", "https://drm.streaming.example/api/wv/proxy");
                                v.getProperties().remove(Video.Fields.STILL_IMAGE_URI);
                                isChangeBitrate = true;
                                bcv.clear();
                                bcv.add(v);
                                bcv.start();
                            }
                        });

                        builder.show();

                    } else {
                        // Without renditions the button hides itself.
                        Logger.i(TAG, "mVideoEntry ==null");
                        mIvBitrate.setVisibility(GONE);
                    }
                }
            }
        });

        mIvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(backListener != null)
                    backListener.onClickBack();
            }
        });

        mIvPlayList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(playListListener != null)
                    playListListener.onClickPlaylist();

            }
        });

        // The back button follows ShowBitrate here; ShowBackButton can change it afterwards.
        if (ShowBitrate) {
            mIvBitrate.setVisibility(VISIBLE);
            mIvBack.setVisibility(VISIBLE);
        } else {
            mIvBitrate.setVisibility(GONE);
            mIvBack.setVisibility(GONE);
        }
    }

    /**
     * Set by the host to handle playlist taps; while it is null, taps are ignored.
     */
    public clickPlayListListener playListListener;
    public interface clickPlayListListener {
        void onClickPlaylist();
    }

    public void setPlayListListener(clickPlayListListener playListListener){
        this.playListListener = playListListener;
    }

    public clickBackListener backListener;
    public interface clickBackListener {
        void onClickBack();
    }

    public void setBackListener(clickBackListener clickBackListener){
        this.backListener = clickBackListener;
    }

    /**
     * Only shows or hides the playlist button; tapping it does nothing without a playListListener.
     */
    public void showPlayList(Boolean ShowPlayList){
        if(ShowPlayList){
            mIvPlayList.setVisibility(VISIBLE);
        }else {
            mIvPlayList.setVisibility(GONE);
        }
    }

    // Creates the IMA plugin once and registers the ad event listeners.
    private void setupGoogleIMA() {
        Logger.v(TAG, "Creating GoogleIMAComponent........ BBTVAdRulesURL="+BBTVAdRulesURL);

        // The null check keeps the ad listeners from being registered twice. The component is
        // created after them, and the ad request listener reads it only when that event fires, by
        // which time it is set.
        if(mGoogleIMAComponent == null) {

            // Create the ImaSdkFactory instance and use it to create the AdDisplayContainer and AdsRequest.
            final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

            // A failed ad stops the view and emits stop, then play, so content playback starts
            // again.
            eventEmitter.on(EventType.DID_FAIL_TO_PLAY_AD, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    Logger.v(TAG,"eventEmitter DID_FAIL_TO_PLAY_AD "+event.getType());
                    mBrightcove_video_view.stopPlayback();
                    eventEmitter.emit("stop");
                    eventEmitter.emit("play");
                }
            });


            // The overlay shows for an ad break or an ad pause and hides when an ad starts, a
            // break completes or an ad completes.
            eventEmitter.on(EventType.AD_STARTED, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    Logger.v(TAG,"eventEmitter AD_STARTED "+event.getType());
                    mProgressView.setVisibility(View.GONE);
                }
            });

            eventEmitter.on(EventType.AD_PAUSED, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    Logger.v(TAG,"eventEmitter AD_PAUSED "+event.getType());
                    mProgressView.setVisibility(View.VISIBLE);
                }
            });

            eventEmitter.on(EventType.AD_BREAK_STARTED, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    Logger.v(TAG,"eventEmitter AD_BREAK_STARTED "+event.getType());
                    mProgressView.setVisibility(View.VISIBLE);
                }
            });
            eventEmitter.on(EventType.AD_BREAK_COMPLETED, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    Logger.v(TAG,"eventEmitter AD_BREAK_COMPLETED "+event.getType());
                    mProgressView.setVisibility(View.GONE);
                }
            });

            // After an ad completes, the view is stopped and play is emitted to return to content.
            eventEmitter.on(EventType.AD_COMPLETED, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    Logger.v(TAG,"eventEmitter AD_COMPLETED "+event.getType());
                    mProgressView.setVisibility(View.GONE);
                    mBrightcove_video_view.stopPlayback();
                    eventEmitter.emit("play");
                }
            });


            eventEmitter.on(EventType.ADS_REQUEST_FOR_VIDEO, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    mProgressView.setVisibility(View.VISIBLE);
                    // Build the ad display container on the video view and request the ad rules URL.
                    AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
                    adDisplayContainer.setPlayer(mGoogleIMAComponent.getVideoAdPlayer());
                    adDisplayContainer.setAdContainer(mBrightcove_video_view);
                    AdsRequest request = sdkFactory.createAdsRequest();
                    // Reads the static BBTVAdRulesURL at request time, so a URL set just before
                    // playback is the one used.
                    request.setAdTagUrl(BBTVAdRulesURL);
                    request.setAdDisplayContainer(adDisplayContainer);

                    ArrayList<AdsRequest> requestList;

                    // Create a new ArrayList with the AdsRequest.
                    requestList = new ArrayList<>(1);
                    requestList.add(request);
                    // Pass the ArrayList of AdsRequests into event properties with a specific key.
                    event.properties.put("adsRequests", requestList);
                    // Pass the ArrayList out to the IMA plug-in.
                    eventEmitter.respond(event);


                }
            });
            mGoogleIMAComponent = new GoogleIMAComponent(mBrightcove_video_view, eventEmitter,true);
            Logger.v(TAG,"Creating mGoogleIMAComponent=null");
        }else {
            Logger.v(TAG,"Creating mGoogleIMAComponent!=null");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    /**
     * Replaces the shared videoInfo; Play(videoInfo) also sets it.
     */
    public void setVideoInfo(videoInfo videoInfo){
        mvideoInfo = videoInfo;
    }

    public videoInfo getVideoInfo(){
        return mvideoInfo;
    }

    /**
     * Used by the next PlayVideoWithBrightCoveId call.
     */
    public void setBBTVAccount(String BBTVAccount) {
         this.BBTVAccount = BBTVAccount;
    }

    public void setBBTVPolicy(String policy) {
        this.BBTVPolicy = policy;
    }

    /**
     * These settings are static, so every BcPlayer shares them and the last write wins.
     */
    private static int videoDuration ;
    private static int videoPosition = 0;
    private static String appVersion;
    private static String appId;
    private static String appName;
    private static String appVerBuilt = null;
    private static String appSId = null;
    private static String appTfId = null;
    private static String appProd;
    private static String appPD;
    private static String appBuiltNo;
    private static boolean appDisabled = false;
    private static boolean displayPlayhead = true;
    private static String nol_nlsApiDbg = "true";
    private static String nol_nlsDevDbg = "DEBUG";
    private static String appClientId = null;
    private static String videoCensusId = null;
    private static String sfCode = "dcr-cert";
    private static int    overridePlayState = 0;
    private static String appCategory;
    private static String sdkCfgUrl = "";
    private static String nielsenAPPID;
    private static String nielsenAPPName;

    private static String segB = null;
    private static String segC = null;

    /**
     * Starts as the shared videoInfo instance; Play(videoInfo) and setVideoInfo replace it.
     */
    private videoInfo mvideoInfo = videoInfo.getInstance();


    /**
     * Each read falls back to the field's current value, so a missing key leaves that field
     * unchanged.
     */
    private void appLoadAppSettings() {
        SharedPreferences appData = mContext.getSharedPreferences("appData", Context.MODE_PRIVATE);
        appId       = appData.getString("appId",       appId);
        appName     = appData.getString("appName",     appName);
        appVerBuilt = appData.getString("appVer",      appVerBuilt);

        appDisabled    = appData.getBoolean("appDisabled",    appDisabled);
        displayPlayhead= appData.getBoolean("playheadPos",    displayPlayhead);
        appClientId    = appData.getString("appClientId",     appClientId);
        videoCensusId  = appData.getString("videoCensusId",   videoCensusId);
        sfCode         = appData.getString("sfCode",          sfCode);
        sdkCfgUrl      = appData.getString("sdkCfgUrl",       sdkCfgUrl);
        ocrMetaData    = appData.getString("metaTag",         ocrMetaData);
        Logger.v("BrcPlayer","ocrMetaData="+ocrMetaData);
    }

    private static String ocrMetaData	= null;
    private static boolean sendOCR		= false;

    @Override
    public Map<String, String> getMetaData(final Event event) {
        Map<String, String> lMap;

        if (event == null) {
            lMap = null;
        }
        else {
            lMap = new HashMap<String, String>();

            if (event.properties.containsKey("adTitle")) {

            }

            // Event.SOURCE must hold a Source here; its URL becomes mediaURL.
            Source tmp = (Source) event.properties.get(Event.SOURCE);
            String video_url = tmp.getUrl();

            lMap.put("mediaURL", video_url);

            Logger.d(TAG,"mui tmp "+tmp);

            if (event.properties.containsKey("video")) {
                Video videoTmp = (Video) event.properties.get(Event.VIDEO);
                String video_name = videoTmp.getStringProperty(Video.Fields.NAME);

                Logger.v("BrcPlayer", "Event::video_name=" + video_name);

                if (video_name != null) {
                    // Example: "My Show 1" becomes "MyShow1".
                    video_name = video_name.replaceAll("\\s", "");
                    lMap.put("title", video_name);

                    // A named video must carry a customFields property, as PlayVideoWithVideoEntry
                    // sets.
                    String customFields = videoTmp.getProperties().get("customFields").toString();
                    if (customFields != null && !customFields.isEmpty()) {
                        // customFields has the form {key=value, key=value}
                        String [] kvPairs = customFields.split(",");

                        // Example: "{vcid=c02, segb=abc}" splits into "{vcid=c02" and "
                        // segb=abc}", giving vcid c02 and segb abc once braces and spaces are
                        // dropped. Splitting at the first '=' only keeps the rest in the value, so
                        // "k=a=b" gives value "a=b".
                        for(String s : kvPairs) {

                            String [] kv = s.split("=", 2);

                            String key   = kv[0].replace("{","");
                            key   = key.replace("}","");
                            key    = key.trim();

                            String value = kv[1].replace("{","");
                            value   = value.replace("}","");
                            value    = value.trim();

                            lMap.put(key, value);

                            // A parsed segb is stored in the static segB, so it persists for later
                            // events and overrides setNielsenSegB.
                            if (key.contentEquals("segb")) {
                                segB = value;
                            }


                        }

                        // segb falls back to an empty string, and segc to the value set by
                        // setNielsenAPPName when no segment C was set.
                        lMap.put("segb", segB==null?"":segB);
                        lMap.put("segc", segC==null?nielsenAPPName:segC);
                    }

                }
            }

            Logger.d(TAG,"mui play lMap before replace "+lMap);
            Logger.d(TAG,"mui play videoDuration "+videoDuration());
            Logger.d(TAG,"mui play vcid "+lMap.get("vcid"));
            // When the reported duration is -1 and the vcid parsed from customFields is "c02",
            // assetid and title are dropped from the metadata; without a vcid entry they stay. The
            // length key is always removed afterwards.
            if(videoDuration() == -1 && "c02".equals(lMap.get("vcid"))){
                lMap.remove("assetid");
                lMap.remove("title");
            }
            lMap.remove("length");
            Logger.d(TAG,"mui play lMap after replace "+lMap);

        }

        return lMap;
    }

    @Override
    public Map<String,String> getPlayData(Event event) {

        String strMediaURL;
        String strChannel;
        Map<String, String>	lMap;

        if (event == null) {
            lMap = null;
        }
        else {
            lMap		= new HashMap<String, String>();
            strChannel	= "";
            strMediaURL	= "";

            if (event.properties.containsKey("video")) {
                Video videoTmp  = (Video) event.properties.get(Event.VIDEO);

                strChannel = videoTmp.getStringProperty(Video.Fields.NAME);

                Log.d(TAG,"mui videoTmp "+videoTmp);

                if (strChannel != null) {
                    strChannel = strChannel.replaceAll("\\s", "");
                    if (strChannel!=null && strChannel.isEmpty()) {
                        strChannel = "undefined";
                    }

                    if (event.properties.containsKey("source")) {
                        Source tmp = (Source) event.properties.get(Event.SOURCE);
                        strMediaURL = tmp.getUrl();
                        Logger.v(TAG, "Even::video_url=" + strMediaURL);
                    }
                    else {
                        Logger.v(TAG, "Event does not contain SOURCE");
                    }
                }
            }

            lMap.put("mediaURL",	strMediaURL);
            lMap.put("channelName",	strChannel);
        }

        return lMap;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public BrightcoveExoPlayerVideoView getBrightcoveVideo() {
        return mBrightcove_video_view;
    }

    /**
     * Pauses content and the IMA ad player together; onResume starts both, onStop stops both, and
     * onForceStop empties the content playlist and stops the ad player.
     */
    public void onPause() {
        if(mBrightcove_video_view != null) mBrightcove_video_view.pause();
        if(mGoogleIMAComponent.getVideoAdPlayer() != null)
            mGoogleIMAComponent.getVideoAdPlayer().pause();
    }

    public void onResume() {
        if(mBrightcove_video_view != null) mBrightcove_video_view.start();
        if(mGoogleIMAComponent.getVideoAdPlayer() != null)
            mGoogleIMAComponent.getVideoAdPlayer().start();
    }

    public void onStop() {
        if(mBrightcove_video_view != null) mBrightcove_video_view.stopPlayback();
        if(mGoogleIMAComponent.getVideoAdPlayer() != null)
            mGoogleIMAComponent.getVideoAdPlayer().stopPlayback();
    }

    public void onForceStop() {
        if(mBrightcove_video_view != null) mBrightcove_video_view.clear();
        if(mGoogleIMAComponent.getVideoAdPlayer() != null)
            mGoogleIMAComponent.getVideoAdPlayer().stopPlayback();

    }

    /**
     * These write static fields, so they apply to every instance; initDCR reads the APP ID only
     * when it first builds the Plugin.
     */
    public void setNielsenAPPID(String nielsenAPPID) {
        BcPlayer.nielsenAPPID = nielsenAPPID;
    }

    public void setNielsenAPPName(String nielsenAPPName) {
        BcPlayer.nielsenAPPName = nielsenAPPName;
    }

    /**
     * A segb later found in customFields overwrites this value.
     */
    public void setNielsenSegB(String segb) {
        segB = segb;
    }

    public void setNielsenSegC(String segc) {
        segC = segc;
    }

    public void setBBTVAdRulesURL(String AdRulesURL) {
        BcPlayer.BBTVAdRulesURL = AdRulesURL;
    }

    public GoogleIMAComponent getGoogleIMAComponent(){
        return mGoogleIMAComponent;
    }

    public void setVideoTitle(String Title){
        mTvTitle.setText(Title);
    }

    /**
     * Overrides the back-button visibility that initButtons set from ShowBitrate, until
     * initButtons runs again.
     */
    public void ShowBackButton(boolean ShowBack){
        if(ShowBack){
            this.mIvBack.setVisibility(VISIBLE);
            Logger.i(TAG,"ShowBackButton mIvBack -> VISIBLE");
        } else {
            this.mIvBack.setVisibility(GONE);
            Logger.i(TAG,"ShowBackButton mIvBack -> GONE");
        }

    }

    public boolean isPlaying() {
        Logger.i(TAG, "isPlaying:: mBrightcove_video_view=" + mBrightcove_video_view + " mBrightcove_video_view.isPlaying()="+mBrightcove_video_view.getCurrentPosition());
        return mBrightcove_video_view != null && mBrightcove_video_view.isPlaying();
    }

    /**
     * Returns 0 without a view or when the view's duration divided by 1000 exceeds 146000:
     * 146001000 gives 146001 and so 0, while 146000999 gives 146000 and passes. Negative values
     * such as -1 pass through, which getMetaData checks for.
     */
    public int videoDuration() {
        int duration = 0;
        if (mBrightcove_video_view != null) {
            if(mBrightcove_video_view.getDuration()/1000 > 146000){
                duration = 0;
            }else{
                duration = mBrightcove_video_view.getDuration();
            }
        }
        return duration;
    }

    public int videoPosition() {
        return mBrightcove_video_view.getCurrentPosition();
    }


    public BcPlayerListener getBcPlayerListener() {
        return bcPlayerListener;
    }

    public void setBcPlayerListener(BcPlayerListener bcPlayerListener) {
        this.bcPlayerListener = bcPlayerListener;
    }

    BcPlayerListener bcPlayerListener;
    /**
     * Forwards log text to the host listener when one is set; the PROGRESS listener calls it on
     * every second event.
     */
    public void uiAppendLog(String text) {
        if (bcPlayerListener!=null)
            bcPlayerListener.onLogs(""+text);
    }


    /**
     * Stops playback, empties the playlist, then calls start on the now-empty view.
     */
    public void clear(){
        mBrightcove_video_view.stopPlayback();
        mBrightcove_video_view.clear();
        mBrightcove_video_view.start();
    }

    @Override
    public void onSuccessContent(Call<VideoEntry> contentCall, Response<VideoEntry> contentResult) {
        if (contentResult.isSuccessful()) {
            Logger.d(TAG, "onSuccessContent :" + contentResult.message());
            ShowBitrate = true;
            mIvBitrate.setVisibility(VISIBLE);
            mVideoEntry = contentResult.body();
            Logger.d(TAG, "onSuccessContent mVideoEntry:" + String.valueOf(contentResult.body()));
            PlayVideoWithVideoEntry (mVideoEntry);

        } else {
            Logger.e(TAG, "onSuccessContent error :" + contentResult.message());
            ShowBitrate = false;
            mIvBitrate.setVisibility(GONE);
        }
    }

    @Override
    public void onFailureContent(Call<VideoEntry> contentCall, Throwable t) {
        Logger.e(TAG, "error :" + t.getMessage());
        ShowBitrate = false;
    }

    //set maepeng
    public void setMaePeng(Integer entryId , String categoryId,String Site,String UUID){
        if(maepeng != null) {
            maepeng.setEntry_id(String.valueOf(entryId));
            maepeng.setCategory_id(categoryId);
            maepeng.setSite(Site);
            maepeng.setUUID(UUID);
        }
    }

    /**
     * Status 2001 is logged at info level and every other code at error level; plugin events are
     * always logged at error level.
     */
    private class AppPluginEventListener implements PluginEventListener {
        @Override
        public void onAppSdkEvent(long instanceID, int statusCode, String statusMsg) {
            if (2001 == statusCode) {
                Logger.i(TAG, "AppSdk Event -> " + statusCode + ", desc - " + statusMsg);
            }
            else {
                Logger.e(TAG, "AppSdk Event -> " + statusCode + ", desc - " + statusMsg);
            }
        }

        @Override
        public void onPluginEvent(PluginEventListener.PluginEvent pluginEvent) {
            Logger.e(TAG, "Plugin event -> " + pluginEvent.toString());
        }
    }
}
