/*
 * Runs the live game screens end to end against the broker and the StandIn server. setUp stores a
 * signed-in profile, starts ChatService and routes activities' bindService calls to that running
 * service. received() filters the server's full record of incoming messages by action and by uuid
 * "u100", and StandIn "push?name=…" requests bring the named event to the open screen. Records
 * build up across tests, so tests compare counts taken before and after, or use unique nanoTime
 * values. Each asynchronous result is awaited with TestLooper.waitFor and a condition.
 */
package com.qualetor.facup;

import static com.qualetor.facup.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualetor.facup.fragments.MainActivity;
import com.qualetor.facup.rabbit.ChatService;
import com.qualetor.facup.utils.AppConstants;
import com.qualetor.facup.utils.MainGlobals;
import com.qualetor.facup.utils.PrefUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;


/** The live game over the broker, with the stand-in server as the game's worker. */
@RunWith(RobolectricTestRunner.class)
public class LiveGameTest {
    /**
     * The profile singleton shared with the app, so changes made in one test stay visible to the
     * next.
     */
    private final AppConstants.UserInfo uInfo = AppConstants.UserInfo.INSTANCE;
    private ServiceController<ChatService> chat;

    @Before
    public void signedInAndConnected() throws Exception {
        // The stored _id "u100" becomes the uuid that received() uses to match this user's
        // messages.
        PrefUtility.put("facup_profile", "{\"_id\":\"u100\",\"id\":\"1001\",\"fbid\":\"1001\",\"name\":\"Somchai\"}");
        uInfo.SyncData();
        chat = Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
        // Waits up to five seconds for the broker connection before any screen opens.
        for (int i = 0; i < 100 && !chat.get().isConnectedToChat(); i++) Thread.sleep(50);
        Application app = RuntimeEnvironment.getApplication();
        // Makes Robolectric's bindService hand every activity this running service's binder.
        // onBind gets a null intent here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class), chat.get().onBind(null));
    }

    @After
    public void disconnect() {
        // Destroying the service after each test means every setUp starts its own ChatService.
        chat.destroy();
    }

    /** The messages of this user that the stand-in received with that action. */
    private static JsonArray received(String action) throws Exception {
        JsonArray out = new JsonArray();
        // Each call fetches the whole record again, so results include messages from earlier tests
        // and runs.
        for (JsonElement e : JsonParser.parseString(StandIn.get("received")).getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            if (action.equals(m.get("action").getAsString()) && "u100".equals(m.get("uuid").getAsString())) out.add(m);
        }
        return out;
    }

    private static JsonObject last(JsonArray messages) {
        // Returns the "data" object of the last message. An empty array makes get(-1) throw, so
        // callers first wait for a nonzero count.
        return messages.get(messages.size() - 1).getAsJsonObject().getAsJsonObject("data");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ActivityController<ActivityLiveGame> gameController;

    private ActivityLiveGame openGame() throws Exception {
        // The controller is kept so a test can later drive the game screen through pause, stop and
        // destroy.
        gameController = Robolectric.buildActivity(ActivityLiveGame.class).setup();
        ActivityLiveGame game = gameController.get();
        // Waits until the match has loaded the home team and the points label shows a number
        // beginning with 1.
        waitFor(() -> text(game, R.id.txt_team_a).equals("Arsenal") && text(game, R.id.txt_point_facup).startsWith("คะแนน : 1"));
        return game;
    }

    @Test
    public void liveGameFragmentLetsARegisteredUserPlay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a registered profile, the play button starts ActivityLiveGame.
        main.findViewById(R.id.btn_playgame).performClick();
        assertEquals(ActivityLiveGame.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After clear_all, a newly built screen answers the same click with a login alert instead.
        uInfo.clear_all();
        MainActivity signedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        signedOut.findViewById(R.id.btn_playgame).performClick();
        assertEquals("Please Login Facebook", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void openingTheGameConnectsAndShowsMatchAndPoints() throws Exception {
        // The counts are taken before opening, so growth is measured over messages from earlier
        // tests.
        int connected = received("connected").size(), boards = received("board_list").size(), goals = received("get_goal30s").size();
        ActivityLiveGame game = openGame();
        assertEquals("Chelsea", text(game, R.id.txt_team_b));
        assertEquals("1", text(game, R.id.score_team_a));
        assertEquals("คะแนน : " + StandIn.points("u100"), text(game, R.id.txt_point_facup));
        // A waitFor on a condition that is already true acts as a short settle before the counts
        // are read.
        waitFor(() -> true);
        // Opening the game sends exactly one "connected". Board and goal requests can repeat, so
        // for those only growth is asserted.
        assertEquals(connected + 1, received("connected").size());
        assertTrue(received("board_list").size() > boards);
        assertTrue(received("get_goal30s").size() > goals);

        // The wake lock is held while the game is open and released once the activity is
        // destroyed.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        gameController.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void boardListsPostsAndSendsANewOneOnce() throws Exception {
        ActivityLiveGame game = openGame();
        ListView board = (ListView) game.findViewById(R.id.list_view_parallax);
        // The board starts with 10 posts from the server.
        waitFor(() -> board.getAdapter() != null && board.getAdapter().getCount() == 10);
        // Sending with an empty title shows a toast and sends nothing.
        game.findViewById(R.id.msg_send).performClick();
        assertEquals("กรุณาใส่ข้อความ", ShadowToast.getTextOfLatestToast());

        int posts = received("board_post").size();
        // nanoTime keeps the title unique across runs.
        String title = "เชียร์ " + System.nanoTime();
        ((EditText) game.findViewById(R.id.msg_title)).setText(title);
        game.findViewById(R.id.msg_send).performClick();
        // The new post must appear at row 0, bringing the count to 11, and exactly one
        // "board_post" must have been sent.
        waitFor(() -> board.getAdapter().getCount() == 11);
        assertEquals(title, ((TextView) board.getAdapter().getView(0, null, board).findViewById(R.id.board_title)).getText().toString());
        assertEquals(posts + 1, received("board_post").size());
    }

    @Test
    public void boardRowsShowTheirOwnPostOnly() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        JsonArray posts = JsonParser.parseString("[{\"title\":\"a\",\"profile\":{\"name\":\"Somchai\"}}]").getAsJsonArray();
        // The adapter reads the live JsonArray, so the post added below becomes row 1 without
        // rebuilding the adapter.
        ActivityLiveGameBoardAdapter adapter = new ActivityLiveGameBoardAdapter(a, posts, new AQuery(a));
        View row = adapter.getView(0, null, new ListView(a));
        assertEquals(View.VISIBLE, row.getVisibility());
        posts.add(JsonParser.parseString("{\"title\":\"b\"}"));
        // The row recycled from "Somchai"'s post must not keep that name when the new post has no
        // profile.
        row = adapter.getView(1, row, new ListView(a));
        assertEquals("", ((TextView) row.findViewById(R.id.board_username)).getText().toString());
    }

    @Test
    public void gameplayEventOpensItsChoicesAndAChoiceIsSent() throws Exception {
        ActivityLiveGame game = openGame();
        StandIn.get("push?name=gameplay");
        // The gameplay event shows both the action panel and the corner event.
        waitFor(() -> game.findViewById(R.id.containner_action).getVisibility() == View.VISIBLE
                && game.findViewById(R.id.containner_event_corner).getVisibility() == View.VISIBLE);
        game.findViewById(R.id.fa_event_action_goal).performClick();
        // Waits until the chosen action reaches the server: the last gameplay message has _id
        // "g1", key "goal" and action "freekick".
        waitFor(() -> received("gameplay").size() > 0 && last(received("gameplay")).get("_id").getAsString().equals("g1"));
        assertEquals("goal", last(received("gameplay")).get("key").getAsString());
        assertEquals("freekick", last(received("gameplay")).get("action").getAsString());

        // Both 30-second buttons share one countdown, which still takes a second a step.
        long start = SystemClock.uptimeMillis();
        game.findViewById(R.id.fa_event_30s_1).performClick();
        game.findViewById(R.id.fa_event_30s_2).performClick();
        // After 2.5 seconds a shared countdown starting at 30 reads 28, at one tick per second.
        // Two separate countdowns ticking together would show a lower number.
        waitFor(() -> SystemClock.uptimeMillis() - start >= 2500);
        assertEquals("28", text(game, R.id.txt_fa_event_30s));
        // The 30-second choice is sent as action "goal30s", and the progress container then shows.
        waitFor(() -> last(received("gameplay")).get("action").getAsString().equals("goal30s"));
        assertEquals(View.VISIBLE, game.findViewById(R.id.containner_progress_event_30s).getVisibility());
    }

    @Test
    public void aNewGameplayEventRestartsTheCountdown() throws Exception {
        ActivityLiveGame game = openGame();
        View corner = game.findViewById(R.id.containner_event_corner), panel = game.findViewById(R.id.containner_action);
        StandIn.get("push?name=gameplay");
        waitFor(() -> corner.getVisibility() == View.VISIBLE);
        // A second push while the corner is shown hides the corner and starts the event over.
        StandIn.get("push?name=gameplay");
        waitFor(() -> corner.getVisibility() != View.VISIBLE);
        long start = SystemClock.uptimeMillis();
        waitFor(() -> text(game, R.id.txt_time_count).contains(" 2 "));
        waitFor(() -> panel.getVisibility() != View.VISIBLE);
        // The panel closes at least 10 seconds after the restart, so the first event's countdown
        // did not close it early.
        assertTrue(SystemClock.uptimeMillis() - start >= 10000);
    }

    @Test
    public void informationPopupLinksToTheWebAndSettingClearsTheUser() throws Exception {
        ActivityLiveGame game = openGame();
        StandIn.get("push?name=facup_information");
        waitFor(() -> game.findViewById(R.id.containner_popup_info).getVisibility() == View.VISIBLE);
        assertEquals("กติกาเกม", text(game, R.id.info_title));
        // The popup's OK button opens ActivityWebview with a "web_url" ending in "/feed/news".
        game.findViewById(R.id.btInfo_Ok).performClick();
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityWebview.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("web_url").endsWith("/feed/news"));

        // Sets a uuid first so the clearing done by the "setting" event can be observed.
        MainGlobals.getInstance().set_uuid("u100");
        StandIn.get("push?name=setting");
        // The "setting" event empties the stored profile and nulls MainGlobals' uuid.
        waitFor(() -> "".equals(PrefUtility.get("facup_profile", null)));
        assertEquals(null, MainGlobals.getInstance().get_uuid());
    }

    @Test
    public void quizIsAnsweredScoredAndClosed() throws Exception {
        ActivityLiveGame game = openGame();
        StandIn.get("push?name=quiz");
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityQuizList.class.getName(), open.getComponent().getClassName());
        // The quiz screen is built from the intent the game screen started, so it receives the
        // same extras.
        ActivityController<ActivityQuizList> quizController = Robolectric.buildActivity(ActivityQuizList.class, open).setup();
        ActivityQuizList quiz = quizController.get();
        ListView choices = (ListView) quiz.findViewById(R.id.pull_refresh_quiz);
        waitFor(() -> choices.getChildCount() == 3);
        int replies = received("quiz_reply").size();
        // Choosing the first of three answers starts ActivityShowPoint with extra_point 10. It
        // also sends one "quiz_reply" carrying points 10, after which the quiz finishes.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        Intent points = shadowOf(quiz).getNextStartedActivity();
        assertEquals(ActivityShowPoint.class.getName(), points.getComponent().getClassName());
        assertEquals(10, points.getIntExtra("extra_point", 0));
        waitFor(() -> received("quiz_reply").size() == replies + 1);
        assertEquals(10, last(received("quiz_reply")).get("points").getAsInt());
        waitFor(quiz::isFinishing);
        quizController.pause();
        // After pause, the finishing quiz is no longer bound to the service.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(quiz));

        // Before its points animation ends, the screen closes with its own back button.
        ActivityShowPoint shown = Robolectric.buildActivity(ActivityShowPoint.class, points).create().get();
        assertFalse(shown.isFinishing());
        shown.findViewById(R.id.btn_back).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void shareZoneRowsOpenPredictionInvitesAndShare() throws Exception {
        ActivityLiveGame game = openGame();
        // Opens a Facebook session before the rows that lead to a WebDialog.
        Session.openActiveSession(game, true, null);
        String[] expected = {null, null, null};
        // Row 0 starts the prediction screen, and rows 1 and 2 show a WebDialog. Each dialog is
        // dismissed so the next round finds its own dialog as the latest.
        for (int row = 0; row < 3; row++) {
            game.findViewById(R.id.btn_sharezone).performClick();
            AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(list).clickOnItem(row);
            waitFor(() -> true);
            if (row == 0) {
                assertEquals(ActivityLiveGamePredict.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
        // Closing the session keeps it from carrying over into later tests.
        Session.getActiveSession().closeAndClearTokenInformation();
    }

    @Test
    public void shareThroughTheFacebookAppReachesTheGameServer() throws Exception {
        // With "facebook.app" set, row 2 starts an activity for result rather than showing a
        // WebDialog. The finally block clears the property for the other tests.
        System.setProperty("facebook.app", "installed");
        try {
            ActivityLiveGame game = openGame();
            game.findViewById(R.id.btn_sharezone).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            ShadowActivity.IntentForResult dialog = shadowOf(game).getNextStartedActivityForResult();
            String postId = "1001_" + System.nanoTime();
            // Builds the result extras of a completed Facebook platform share: it completed, with
            // gesture "post" and a unique post id.
            Intent posted = new Intent().putExtra("com.facebook.platform.extra.DID_COMPLETE", true)
                    .putExtra("com.facebook.platform.extra.COMPLETION_GESTURE", "post")
                    .putExtra("com.facebook.platform.extra.POST_ID", postId);
            int shares = received("share").size();
            shadowOf(game).receiveResult(dialog.intent, Activity.RESULT_OK, posted);
            waitFor(() -> received("share").size() == shares + 1);
            JsonObject share = last(received("share"));
            assertEquals(postId, share.getAsJsonObject("msg").get("postId").getAsString());
            assertEquals("post", share.getAsJsonObject("msg").get("completionGesture").getAsString());
            // The share message must carry the post id, the gesture and the game's current entry
            // id.
            assertEquals(ActivityLiveGame.mEntry_id, share.get("entry_id").getAsString());

            // A match without a numeric entry id gives nothing to report.
            ActivityLiveGame.mEntry_id = "";
            game.findViewById(R.id.btn_sharezone).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, posted);
            waitFor(() -> true);
            // The count is unchanged from before, so this second share sent nothing.
            assertEquals(shares + 1, received("share").size());
        } finally {
            System.clearProperty("facebook.app");
        }
    }

    @Test
    public void predictionIsConfirmedSentAndAnswered() throws Exception {
        // The game screen has bound the routing keys before its share zone opens the prediction.
        openGame();
        // Points set to -1 locally, so the label value checked below must be the server's points
        // for u100.
        uInfo.set_points(-1);
        ActivityLiveGamePredict predict = Robolectric.buildActivity(ActivityLiveGamePredict.class).setup().get();
        int points = StandIn.points("u100");
        waitFor(() -> text(predict, R.id.txt_point_facup).equals("คะแนน : " + points));
        waitFor(() -> text(predict, R.id.fa_time).length() > 0);

        // A home score from 10 to 89, since a nanoTime remainder of 0 to 79 plus 10, e.g. 1234 %
        // 80 = 34 gives 44, makes this prediction recognisable.
        String home = String.valueOf(10 + System.nanoTime() % 80);
        ((EditText) predict.findViewById(R.id.edit_score_team_a)).setText(home);
        int sent = received("predict").size();
        predict.findViewById(R.id.btn_predict).performClick();
        // Confirming the dialog sends exactly one "predict" message and then shows a toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> received("predict").size() == sent + 1);
        assertEquals("ส่งทายผลเรียบร้อยแล้ว", ShadowToast.getTextOfLatestToast());

        // A freekick's countdown runs out and closes the panel.
        StandIn.get("push?name=gameplay");
        waitFor(() -> predict.findViewById(R.id.containner_action).getVisibility() == View.VISIBLE);
        waitFor(() -> predict.findViewById(R.id.containner_action).getVisibility() != View.VISIBLE);

        // Back in the game, get_predict brings the last prediction, which the next prediction shows.
        shadowOf(predict).clickMenuItem(android.R.id.home);
        assertEquals(ActivityLiveGame.class.getName(), shadowOf(predict).getNextStartedActivity().getComponent().getClassName());
        openGame();
        // Reopening the game fetches the last prediction into MainGlobals, and the next prediction
        // screen prefills its home score from it.
        waitFor(() -> String.valueOf(MainGlobals.getInstance().getHome_score()).equals(home));
        ActivityLiveGamePredict again = Robolectric.buildActivity(ActivityLiveGamePredict.class).setup().get();
        assertEquals(home, text(again, R.id.edit_score_team_a));
    }
}
