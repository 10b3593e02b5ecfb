/*
 * Drives Facebook sign-in, logout, registration and profile editing, game entry and photo sharing
 * through the app's real activities under Robolectric, with replies from the test server that
 * StandIn reads. Each test links the screens by hand: it clicks a button, takes the intent started
 * for a result, builds the next activity from that intent, and passes that activity's result back
 * with receiveResult. State outlives a test in the Facebook Session, the static mGraphUser, the
 * UserInfo singleton, PrefUtility and the facebook.user system property. signedOut resets all of
 * these except PrefUtility around every test, and replies are awaited with TestLooper.waitFor.
 */
package com.qualetor.facup;

import static com.qualetor.facup.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.facebook.Session;
import com.qualetor.facup.fragments.MainActivity;
import com.qualetor.facup.utils.AppConstants;
import com.qualetor.facup.utils.PrefUtility;
import com.qualetor.facup.widgets.TypefaceCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** Sign-in, profile, game entry and sharing, through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * A singleton shared by every test and by the app code, so a user set in one test would still
     * be there in the next unless signedOut clears it.
     */
    private final AppConstants.UserInfo uInfo = AppConstants.UserInfo.INSTANCE;

    /**
     * Runs both before and after each test, and is also called between loop passes in the photo
     * test, so each case starts with no open session, no graph user, empty user info and no
     * facebook.user property.
     */
    @Before
    @After
    public void signedOut() {
        if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
        AccountFacebook_New.mGraphUser = null;
        uInfo.clear_all();
        // Undoes useFacebookUser, whose temporary file path would otherwise stay in effect for
        // later tests.
        System.clearProperty("facebook.user");
    }

    /** Taps the login strip's button on MainActivity and goes through the Facebook screen. */
    private MainActivity loginFromMain(String fbAction) throws Exception {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.login_button).performClick();
        // Takes the intent off the shadow's queue, which also checks that the button started an
        // activity for a result rather than a plain one.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(fbAction, asked.intent.getStringExtra("fb_action"));
        Activity fb = Robolectric.buildActivity(AccountFacebook_New.class, asked.intent).setup().get();
        // Only a login needs the Facebook screen's own button; with "logout" the screen is
        // expected to finish by itself, which the wait below checks.
        if (fbAction.equals("login")) fb.findViewById(R.id.login_button).performClick();
        waitFor(fb::isFinishing);
        Intent result = shadowOf(fb).getResultIntent();
        assertEquals("complete", result.getStringExtra("param_result"));
        // Passing the asked intent back lets Robolectric match it to its request code, so
        // MainActivity's onActivityResult runs as it would on a device.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result);
        return main;
    }

    /**
     * Reads which drawable resource the login strip's button was built from, so tests can tell the
     * login icon from the logout icon.
     */
    private static int icon(Activity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.login_button)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Writes a Facebook-style user JSON to a temporary file and points the facebook.user property
     * at it, so the next login uses this id in place of the default user; callers pass a fresh id
     * to get a user the server does not know.
     */
    private static void useFacebookUser(String id) throws Exception {
        File file = File.createTempFile("user", ".json");
        try (FileWriter w = new FileWriter(file)) {
            w.write("{\"id\":\"" + id + "\",\"name\":\"New Fan\",\"first_name\":\"New\",\"last_name\":\"Fan\","
                    + "\"email\":\"new@example.com\",\"gender\":\"female\"}");
        }
        System.setProperty("facebook.user", file.getPath());
    }

    /**
     * The default Facebook user is expected to be a registered member: the profile JSON lands in
     * prefs at once, and the uuid and points arrive later from the server.
     */
    @Test
    public void registeredUserLogsInAndGetsUuidPointsAndLogoutIcon() throws Exception {
        MainActivity main = loginFromMain("login");
        assertTrue(PrefUtility.get("facup_facebook_profile", "").contains("Somchai"));
        // The uuid is set only when the member reply is handled on the looper, so it is polled for
        // rather than read straight after the login.
        waitFor(() -> uInfo.get_uuid() != null);
        assertEquals("u100", uInfo.get_uuid());
        // Points are read from the server at the time of the check, because quizzes add to them
        // between runs and a fixed number would go stale.
        assertEquals(StandIn.points("u100"), uInfo.get_points());
        assertEquals(R.drawable.facebook_logout, icon(main));
    }

    @Test
    public void unknownUserSeesTheServersMessage() throws Exception {
        // Prefix plus nanoTime gives an id no earlier run has registered, so the server's
        // not-a-member answer is certain.
        useFacebookUser("990" + System.nanoTime());
        loginFromMain("login");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is the server's reply passed on unchanged; no uuid is stored for the
        // unknown user.
        assertEquals("ไม่พบข้อมูลสมาชิก กรุณาลงทะเบียน", ShadowToast.getTextOfLatestToast());
        assertNull(uInfo.get_uuid());
    }

    @Test
    public void logoutClearsTheUserAndRestoresTheLoginIcon() throws Exception {
        // Seeds a registered profile and loads it into UserInfo, so MainActivity starts signed in
        // and its button asks the Facebook screen for "logout".
        PrefUtility.put("facup_profile", "{\"_id\":\"u100\",\"id\":\"1001\",\"fbid\":\"1001\"}");
        uInfo.SyncData();
        MainActivity main = loginFromMain("logout");
        waitFor(() -> icon(main) == R.drawable.facebook_login);
        assertNull(uInfo.get_uuid());
        // The default of null shows that the keys are overwritten with empty strings, not removed.
        assertEquals("", PrefUtility.get("facup_profile", null));
        assertEquals("", PrefUtility.get("uuid", null));
    }

    /**
     * Unlike the test above, this logout closes a Facebook session that a real login opened first.
     */
    @Test
    public void logoutOfAnOpenSessionLeavesNothingForTheNextFacebookScreen() throws Exception {
        loginFromMain("login");
        waitFor(() -> uInfo.get_uuid() != null);
        assertTrue(Session.getActiveSession().isOpened());
        loginFromMain("logout");
        assertTrue(Session.getActiveSession().isClosed());
        assertNull(uInfo.get_uuid());
        // The profile button then opens the Facebook screen without fb_action: it waits for a login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.to_profile).performClick();
        Activity fb = Robolectric.buildActivity(AccountFacebook_New.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // A condition that is already true still runs one step of ten simulated milliseconds,
        // which gives the screen time to finish if it were going to.
        waitFor(() -> true);
        assertFalse(fb.isFinishing());
        assertEquals("", PrefUtility.get("facup_profile", null));
    }

    /**
     * Opens the profile form from MainActivity's profile button and waits until the form's
     * first-name field is filled from the stored profile.
     */
    private ConfirmProfile openProfile(String type) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.to_profile).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // Only the low 16 bits are compared: when a support-library fragment starts an activity
        // through its host, the upper bits of the request code carry the fragment's index.
        assertEquals(702, asked.requestCode & 0xffff);
        assertEquals(type, asked.intent.getStringExtra("confirm_type"));
        ConfirmProfile form = Robolectric.buildActivity(ConfirmProfile.class, asked.intent).setup().get();
        waitFor(() -> ((TextView) form.findViewById(R.id.profile_firstname)).getText().length() > 0);
        return form;
    }

    private static void set(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Confirms the form and answers yes to the dialog that lists the data. */
    private static AlertDialog confirm(Activity form) throws Exception {
        // Callers must have typed 0812345678 as the mobile number, because the summary dialog is
        // expected to list it.
        form.findViewById(R.id.btn_confirm).performClick();
        AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(check).getMessage().toString().contains("0812345678"));
        check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first dialog is replaced by the one showing the server's answer; waiting for a
        // different latest dialog is what shows that the answer has come.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != check);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newUserRegistersThenEditsTheProfile() throws Exception {
        // A fresh id per run, so the server treats this as a first registration, not a repeat.
        String id = "880" + System.nanoTime();
        PrefUtility.put("facup_profile", "{\"id\":\"" + id + "\",\"fbid\":\"" + id + "\",\"first_name\":\"New\","
                + "\"last_name\":\"Fan\",\"name\":\"New Fan\",\"email\":\"new@example.com\"}");
        uInfo.SyncData();
        ConfirmProfile form = openProfile("register");
        assertEquals("REGISTER", ((TextView) form.findViewById(R.id.txt_header_title)).getText().toString());
        set(form, R.id.profile_id_card, "1101700203450");
        set(form, R.id.profile_address, "Bangkok");
        set(form, R.id.profile_mobile, "0812345678");
        // The dialog shows the server's registration message, and the form returns "complete" to
        // its caller.
        assertEquals("ลงทะเบียนเรียบร้อย", shadowOf(confirm(form)).getMessage().toString());
        assertEquals("complete", shadowOf(form).getResultIntent().getStringExtra("param_result"));
        assertTrue(uInfo.get_uuid() != null);
        // Registration stores an invite code starting with "FA" and a uuid for the new member.
        assertTrue(PrefUtility.get("invite_code", "").startsWith("FA"));

        // The same prefs now hold a registered member, so the profile button asks for the "edit"
        // form.
        ConfirmProfile edit = openProfile("edit");
        assertEquals("EDIT", ((TextView) edit.findViewById(R.id.txt_header_title)).getText().toString());
        set(edit, R.id.profile_address, "Chiang Mai");
        assertEquals("แก้ไขข้อมูลเรียบร้อย", shadowOf(confirm(edit)).getMessage().toString());
    }

    @Test
    public void formRulesStopABadProfile() throws Exception {
        // is_verified marks the name fields as verified; the checks below depend on which fields
        // that locks.
        PrefUtility.put("facup_profile", "{\"id\":\"77\",\"fbid\":\"77\",\"first_name\":\"A\",\"last_name\":\"B\","
                + "\"name\":\"AB\",\"email\":\"a@example.com\",\"is_verified\":true}");
        uInfo.SyncData();
        ConfirmProfile form = openProfile("register");
        // A check that gets no answer (AQuery hands on no body) leaves the stored profile in the form.
        form.renderProfile(null, null, new AjaxStatus(AjaxStatus.NETWORK_ERROR, "timeout"));
        assertEquals("A", ((TextView) form.findViewById(R.id.profile_firstname)).getText().toString());
        // A verified user cannot change the verified fields.
        assertFalse(form.findViewById(R.id.profile_firstname).isEnabled());
        assertTrue(form.findViewById(R.id.profile_email).isEnabled());
        set(form, R.id.profile_username, "");
        form.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Name is required!", ShadowToast.getTextOfLatestToast());
        set(form, R.id.profile_username, "AB");
        set(form, R.id.profile_email, "not-an-email");
        form.findViewById(R.id.btn_confirm).performClick();
        // Field rules report through setError on the field itself, not through a toast.
        assertEquals("Enter a valid Email", ((EditText) form.findViewById(R.id.profile_email)).getError().toString());
        set(form, R.id.profile_email, "a@example.com");
        // The id card field is locked for this user, so it is unlocked here only so a bad number
        // can be typed.
        form.findViewById(R.id.profile_id_card).setEnabled(true);
        set(form, R.id.profile_id_card, "1101700203451");
        form.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Enter a valid id card", ((EditText) form.findViewById(R.id.profile_id_card)).getError().toString());
        set(form, R.id.profile_id_card, "1101700203450");
        set(form, R.id.profile_address, "Bangkok");
        set(form, R.id.profile_mobile, "08123");
        form.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Enter a valid id mobile", ((EditText) form.findViewById(R.id.profile_mobile)).getError().toString());
    }

    @Test
    public void idCardChecksum() {
        // The first two numbers differ only in the last digit, so the check rests on that digit;
        // the 12-digit one fails.
        assertTrue(ConfirmProfile.validPID("1101700203450"));
        assertFalse(ConfirmProfile.validPID("1101700203451"));
        assertFalse(ConfirmProfile.validPID("110170020345"));
    }

    @Test
    public void gameEntryAsksForLoginThenProfileThenPlays() throws Exception {
        // With nobody signed in, the game screen opens a dialog first; its positive button leads
        // to the Facebook screen.
        ActivityGame game = Robolectric.buildActivity(ActivityGame.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        // This start comes from the activity itself, so the request code is compared whole, with
        // no mask.
        assertEquals(700, login.requestCode);
        assertEquals(AccountFacebook_New.class.getName(), login.intent.getComponent().getClassName());
        while (shadowOf(game).getNextStartedActivity() != null) continue;

        // Signed in to Facebook but not registered: the profile is offered.
        PrefUtility.put("facup_profile", "{\"id\":\"66\",\"fbid\":\"66" + System.nanoTime() + "\"}");
        // This profile has no _id, and the fbid is new each run, so the server reports no member
        // and the dialog offers the profile form.
        uInfo.SyncData();
        ActivityGame unregistered = Robolectric.buildActivity(ActivityGame.class).setup().get();
        // The dialog appears only after the member check comes back, so the test waits for it to
        // be showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(unregistered).peekNextStartedActivity() != null);
        assertEquals(ConfirmProfile.class.getName(), shadowOf(unregistered).getNextStartedActivity().getComponent().getClassName());

        // Registered: the chat service starts and Play opens the live game.
        PrefUtility.put("facup_profile", "{\"_id\":\"u100\",\"id\":\"1001\",\"fbid\":\"1001\"}");
        uInfo.SyncData();
        ActivityGame registered = Robolectric.buildActivity(ActivityGame.class).setup().get();
        ShadowApplication app = shadowOf(registered.getApplication());
        // A registered member makes the game screen start a service once the member check is done,
        // and only after that is Play tapped.
        waitFor(() -> app.peekNextStartedService() != null);
        registered.findViewById(R.id.btn_playgame).performClick();
        assertEquals(ActivityLiveGame.class.getName(), shadowOf(registered).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharePhotoAsksForPublishPermissionThenUploads() throws Exception {
        // Both screen classes run the same flow in turn; ShadowAlertDialog.reset and signedOut at
        // the end of each pass clear the dialog and session so the second pass cannot see the
        // first one's success dialog.
        for (Class<? extends Activity> screen : new Class[]{AccountFacebook_New.class, BaseFacebook.class}) {
            Activity fb = Robolectric.buildActivity(screen).setup().get();
            Session.openActiveSession(fb, true, null);
            waitFor(() -> true);
            // The session opens with read permissions only, so the share has to ask for
            // publish_actions before it can upload.
            assertFalse(Session.getActiveSession().getPermissions().contains("publish_actions"));
            fb.findViewById(R.id.postPhotoButton).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("success"));
            ShadowAlertDialog.reset();
            signedOut();
        }
    }

    /**
     * Bold and regular buttons must get the exact Typeface instances the cache gives out for each
     * asset, not the default face.
     */
    @Test
    public void facebookScreenButtonsUseTheFontsOfTheAssets() {
        Activity fb = Robolectric.buildActivity(AccountFacebook_New.class).setup().get();
        Typeface bold = ((Button) fb.findViewById(R.id.postPhotoButton)).getTypeface();
        assertNotSame(Typeface.DEFAULT, bold);
        assertSame(TypefaceCache.get(fb.getAssets(), TypefaceCache.HELVETICA_BOLD), bold);
        assertSame(TypefaceCache.get(fb.getAssets(), TypefaceCache.HELVETICA),
                ((Button) fb.findViewById(R.id.pickPlaceButton)).getTypeface());
    }
}
