/*
 * Tests BcPlayer inside a Robolectric activity and watches it through the Brightcove event
 * emitter. setUp records each "didSetSource" event, so tests can read which stream URL and video
 * metadata reached the player. Tests that start through Play(videoInfo) must poll the main looper
 * while the content lookup answers. Other tests hand a VideoEntry straight to onSuccessContent or
 * emit events themselves. Further checks read the "AppSdk" and Plugin.TAG logs through ShadowLog
 * and the milestone posts recorded by the StandIn server.
 */
package bbtv.player.brightcove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.google.gson.Gson;
import com.qualetor.facup.StandIn;
import com.torvetia.appsdk.brcplugin.IMetaDataConsumer;
import com.torvetia.appsdk.brcplugin.Plugin;
import com.torvetia.appsdk.brcplugin.PluginEventListener;

import dao.VideoEntry;
import manager.MaePengHTTPManager;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/** The player as a host uses it, with the stand-in server answering through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class BcPlayerTest {
    private Activity activity;
    private BcPlayer player;
    /**
     * The listener in setUp fills this list on the main thread. JUnit creates a new test object
     * for each test, so every test starts with an empty list.
     */
    private final List<Event> sources = new ArrayList<Event>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bitrate button opens a support AlertDialog, which requires an AppCompat theme on the
        // activity.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        player = new BcPlayer(activity);
        activity.setContentView(player);
        // The listener is registered after the player is built and attached, so each source set by
        // a later play call is captured.
        player.getBrightcoveVideo().getEventEmitter().on("didSetSource", new EventListener() {
            @Override
            public void processEvent(Event event) {
                sources.add(event);
            }
        });
    }

    /**
     * Builds the smallest videoInfo the player is given here, an entry id and the site "ch7", then
     * starts playback. The chosen source arrives later as a didSetSource event.
     */
    private void play(long entryId) {
        videoInfo info = new videoInfo();
        info.setEntry_id(entryId);
        info.setSite("ch7");
        player.Play(info);
    }

    /** Runs the main looper while the content lookup or a post is on its way. */
    private void waitFor(int count) throws InterruptedException {
        // Polls at most 200 times with 25 ms sleeps, about five seconds in total. Each round gives
        // the network thread time and then runs work posted to the main thread. The loop stops
        // early once count sources have arrived, and a timeout shows up in the caller's
        // assertions.
        for (int i = 0; i < 200 && sources.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String url(Event event) {
        // The Source is stored under Event.SOURCE in the event's properties, and its URL includes
        // any token the player appended.
        return ((Source) event.properties.get(Event.SOURCE)).getUrl();
    }

    @Test
    public void playLooksUpContentAndStartsThe360Source() throws Exception {
        play(7001);
        waitFor(1);
        assertEquals(1, sources.size());
        // For entry 7001 the 360 rendition is chosen, with "?token=xxx" appended just as the next
        // test shows for a src that has no token.
        assertEquals("http://video.example/7001/360/manifest.mpd?token=xxx", url(sources.get(0)));
        Video video = (Video) sources.get(0).properties.get(Event.VIDEO);
        assertEquals("คลิปไฮไลต์ 1", video.getStringProperty(Video.Fields.NAME));
        assertTrue(player.isPlaying());
        // The bitrate button is shown once a DASH source is playing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBcBitrate).getVisibility());
    }

    @Test
    public void entryWithout360PlaysItsFirstRendition() throws Exception {
        // Builds an entry inline that has a single 480p rendition and no 360 one, so the player
        // must fall back to that first rendition.
        VideoEntry entry = new Gson().fromJson("{\"entry_id\":7004,\"title\":\"Clip\",\"videos\":{\"dash\":["
                + "{\"src\":\"http://video.example/7004/480/manifest.mpd\",\"title\":\"480p\"}]},\"dcr\":{\"customFields\":\"{k=v}\"}}", VideoEntry.class);
        play(0);
        // Passing the entry directly to the success callback skips the lookup wait, so
        // sources.get(0) is the source this entry set.
        player.onSuccessContent(null, Response.success(entry));
        assertEquals("http://video.example/7004/480/manifest.mpd?token=xxx", url(sources.get(0)));
        assertTrue(player.isPlaying());
    }

    @Test
    public void playsAgainOnceTheActivityIsBack() throws Exception {
        EventEmitter emitter = player.getBrightcoveVideo().getEventEmitter();
        // Emitting "activityStopped" then "activityStarted" imitates a lifecycle round trip, and
        // the Play call after it must still start playback.
        emitter.emit("activityStopped");
        emitter.emit("activityStarted");
        play(7001);
        waitFor(1);
        assertTrue(player.isPlaying());
    }

    @Test
    public void statPostHandsOnTheAnswersText() throws Exception {
        // Calls the Retrofit service synchronously. body() must be the raw JSON text, checked here
        // by its opening brace and a manifest path inside it.
        String body = MaePengHTTPManager.getInstance().getService().postStat("7001", "ch7").execute().body();
        assertTrue(body, body.startsWith("{") && body.contains("7001/360/manifest.mpd"));
    }

    @Test
    public void pluginReportsItsErrorsToItsListener() throws Exception {
        final List<PluginEventListener.PluginEvent> events = new ArrayList<PluginEventListener.PluginEvent>();
        PluginEventListener listener = new PluginEventListener() {
            @Override
            public void onAppSdkEvent(long timeStamp, int eventState, String extraMsg) {
            }

            @Override
            public void onPluginEvent(PluginEventListener.PluginEvent pluginEvent) {
                events.add(pluginEvent);
            }
        };
        // A separate view with its own emitter keeps these plugins' events away from the player
        // under test.
        BrightcoveExoPlayerVideoView view = new BrightcoveExoPlayerVideoView(activity);
        // A failed start reaches the listener, which can only be set afterwards.
        new Plugin(view.getEventEmitter(), activity, view, "", player).setPluginEventListener(listener);
        assertEquals(Arrays.asList(PluginEventListener.PluginEvent.PLUGIN_INITIALISATION_FAILED), events);
        // A consumer that has no metadata for a video is reported, not a crash.
        Plugin plugin = new Plugin(view.getEventEmitter(), activity, view, "{\"appid\":\"a\"}", new IMetaDataConsumer() {
            @Override
            public Map<String, String> getMetaData(Event event) {
                return null;
            }

            @Override
            public Map<String, String> getPlayData(Event event) {
                return player.getPlayData(event);
            }
        });
        plugin.setPluginEventListener(listener);
        // Adding a video triggers the metadata request, and the null answer must be reported as
        // PROVIDED_PLUGIN_DATA_ERROR.
        view.add(Video.createVideo("http://video.example/1/360/manifest.mpd", DeliveryType.DASH));
        assertTrue(events.contains(PluginEventListener.PluginEvent.PROVIDED_PLUGIN_DATA_ERROR));
    }

    @Test
    public void meteringMetadataIsJsonAndAnAdAfterANewSourceIsAMidroll() throws Exception {
        // Clearing the log first means only this test's "AppSdk" lines are searched.
        ShadowLog.clear();
        Video video = Video.createVideo("http://video.example/1/360/manifest.mpd", DeliveryType.DASH);
        // The name contains quotes, so the later JSON parse shows they were escaped correctly.
        // customFields uses the brace and key=value form.
        video.getProperties().put(Video.Fields.NAME, "The \"Derby\"");
        video.getProperties().put("customFields", "{vcid=c01}");
        player.Play(video);
        // Three seconds of looper clock give playback time to begin and the metadata time to be
        // logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        boolean titled = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppSdk")) {
            if (item.msg.startsWith("loadMetadata ")) {
                // substring(13) drops the "loadMetadata " prefix, which is 12 letters plus a
                // space. The parsed title must equal the name with its space removed and its
                // quotes kept, for example The "Derby" becomes The"Derby". The |= means any one
                // matching line is enough.
                titled |= "The\"Derby\"".equals(new JSONObject(item.msg.substring(13)).optString("title"));
            }
        }
        assertTrue(titled);

        Map<String, Object> live = new HashMap<String, Object>();
        live.put(Event.SOURCE, new Source("http://live.example/9001/360/manifest.mpd", DeliveryType.DASH));
        // A didSetSource emitted by hand with a different URL counts as a new source. An ad that
        // starts after it must be logged as a midroll.
        player.getBrightcoveVideo().getEventEmitter().emit("didSetSource", live);
        player.getBrightcoveVideo().getEventEmitter().emit("adStarted");
        assertTrue(ShadowLog.getLogsForTag(Plugin.TAG).toString().contains("getAdPosition is midroll"));
    }

    @Test
    public void blankChannelNameIsUndefined() {
        Event event = new Event("didPlay");
        Video video = Video.createVideo("http://video.example/1/360/manifest.mpd", DeliveryType.DASH);
        // A name that is a single space must come out as "undefined" for channelName in the play
        // data.
        video.getProperties().put(Video.Fields.NAME, " ");
        event.properties.put(Event.VIDEO, video);
        event.properties.put(Event.SOURCE, new Source("http://video.example/1/360/manifest.mpd", DeliveryType.DASH));
        assertEquals("undefined", player.getPlayData(event).get("channelName"));
    }

    @Test
    public void entryWithoutDashShowsItsThumbnail() throws Exception {
        play(7003);
        // Polls for up to about five seconds until the thumbnail image view becomes visible.
        for (int i = 0; i < 200 && activity.findViewById(R.id.brightcove_image_view).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.brightcove_image_view).getVisibility());
        // Entry 7003 has no DASH renditions, so the video view is hidden and no source is ever
        // set.
        assertEquals(View.GONE, player.getBrightcoveVideo().getVisibility());
        assertTrue(sources.isEmpty());
    }

    @Test
    public void bitrateChoicePlaysThatSourceAndResumesOnce() throws Exception {
        play(7002);
        waitFor(1);
        // Three seconds of playback give a nonzero position to resume from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int position = player.videoPosition();
        assertTrue(position > 0);

        activity.findViewById(R.id.ivBcBitrate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entry 7002 offers two renditions, and row 1 of the list is the 720p one.
        assertEquals(2, dialog.getListView().getCount());
        assertEquals("720p", dialog.getListView().getItemAtPosition(1));
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("http://video.example/7002/720/manifest.mpd", url(sources.get(sources.size() - 1)));
        // Allows 500 ms of slack, because the new source resumes near the old position but not
        // exactly on it.
        assertTrue(player.videoPosition() >= position - 500);

        // The next video starts from the beginning, not from the old position.
        sources.clear();
        play(7001);
        waitFor(1);
        // The saved position is used only once, so the next video starts at 0.
        assertEquals(0, player.videoPosition());
    }

    @Test
    public void playbackPostsMilestonesAndMeters() throws Exception {
        ShadowLog.clear();
        play(7001);
        // A nanoTime suffix makes this run's uuid unique, so only this run's milestone posts are
        // matched among those the server has kept.
        String uuid = "test-" + System.nanoTime();
        // Gives the player the values for its milestone posts, and the loop below finds those
        // posts by this uuid.
        player.setMaePeng(7001, "211", "ch7", uuid);
        waitFor(1);
        // 130 steps of 500 ms advance 65 seconds of looper clock. Playback must pass every
        // milestone up to "complete" within that time.
        for (int i = 0; i < 130; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        List<String> actions = new ArrayList<String>();
        // Polls up to 100 times at 100 ms intervals, because the posts travel on other threads.
        // Each round rebuilds the action list from the server's full record.
        for (int i = 0; i < 100 && !actions.contains("complete"); i++) {
            Thread.sleep(100);
            actions.clear();
            String all = StandIn.get("api/v1/Ms/ptk");
            // Splits the JSON array text at each "},{" object boundary instead of parsing it. A
            // regex then pulls out the action of each item that carries this uuid, for example
            // "view_5" from one containing "action":"view_5".
            for (String item : all.split("\\},\\{")) {
                if (item.contains(uuid)) actions.add(item.replaceAll(".*\"action\":\"([a-z_0-9]+)\".*", "$1"));
            }
        }
        assertTrue(actions.toString(), actions.containsAll(java.util.Arrays.asList(
                "view_0", "view_5", "view_10", "progress_25", "progress_50", "progress_75", "complete")));

        String meter = ShadowLog.getLogsForTag("AppSdk").toString();
        assertTrue(meter.contains("play "));
        assertTrue(meter.contains("loadMetadata "));
        assertTrue(meter.contains("setPlayheadPosition "));
    }
}
