/*
 * Runs a Facebook SDK login screen. Once a user is known, it copies that user's profile into the
 * shared UserInfo singleton, MainGlobals and preferences, then finishes with RESULT_OK and
 * param_result set to complete. onCreate stores the views, helper and context in static fields and
 * reads the fb_action extra; logout mode clears the session and stored profile instead. Session
 * changes, resumes and fetched users all lead to updateUI, which refreshes the buttons and calls
 * UpdateProfile, the step that ends the activity. Publishing goes through performPublish and the
 * static pendingAction, which handlePendingAction consumes once permission arrives or a user is
 * fetched.
 */
package com.qualetor.facup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.qualetor.facup.utils.AppConstants;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.MainGlobals;
import com.qualetor.facup.utils.PrefUtility;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.LoginButton;
import com.facebook.widget.PickerFragment;
import com.facebook.widget.PlacePickerFragment;
import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost all state is static so the static entry points (PostPhoto, PostUpdate, Logout,
 * SetResultFB) can reach it, which means onCreate must run before any of them.
 */
public class AccountFacebook_New extends FragmentActivity {
    protected static final String TAG = "AccountFacebook_New";


	/**
	 * Static so the static publish helpers can reach it; it forwards lifecycle calls to the SDK
	 * session and tracks share dialogs whose results return through onActivityResult.
	 */
	private static UiLifecycleHelper uiHelper;
    private static AQuery aq;
    /**
     * Set to the current activity in onCreate; the static helpers cast it to Activity for dialogs,
     * permission requests, setResult and finish.
     */
    static Context mContext;
    private static LoginButton loginButton;
    private static ProfilePictureView profilePictureView;
    private static TextView profileUsername;
    private static Button pickFriendsButton;
    private static Button pickPlaceButton;
    private static Button postPhotoButton;
    private static Button postStatusUpdateButton;
    private static ViewGroup controlsContainer;
    /**
     * Filled by the login button callback; UpdateProfile stores the profile and finishes only when
     * this is non-null, and Logout sets it back to null.
     */
    public static GraphUser mGraphUser;
    /**
     * Photo to share; PostPhoto sets it, and postPhoto falls back to the ic_news drawable when it
     * is null.
     */
    static Bitmap mBitmap;
    private static GraphPlace place;
    private static List<GraphUser> tags;
    /**
     * Key under which onSaveInstanceState writes pendingAction's name so onCreate can restore it
     * after the activity is recreated.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.qualetor.facup.facebook:PendingAction";

    /**
     * Shared singleton that UpdateProfile fills with the user's fields and that Logout clears.
     */
    private static AppConstants.UserInfo uInfo =  AppConstants.UserInfo.INSTANCE;
    /**
     * Preference key for the app profile JSON built in UpdateProfile; Logout writes an empty
     * string under it.
     */
    private static String ShareDo7HDProfile = "facup_profile";
    /**
     * Preference key for the raw Graph user JSON; it is also emptied on logout.
     */
    private static String ShareFacebookKey = "facup_facebook_profile";
    private static MainGlobals mg = MainGlobals.getInstance();

    /**
     * True when the intent asked for logout; UpdateProfile then finishes at once without reading
     * any user.
     */
    private static boolean mFB_LOGOUT = false;
    private static final Location SEATTLE_LOCATION = new Location("") {
        {
            setLatitude(47.6097);
            setLongitude(-122.3331);
        }
    };
    /**
     * Handed to UiLifecycleHelper, which calls it on each session state change; it routes every
     * change to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
    	@Override
    	public void call(Session session, SessionState state, Exception exception) {
            Log.d(TAG, "session="+session);
            onSessionStateChange(session, state, exception);
    	}
    };

    /**
     * Passed to uiHelper in onActivityResult so the outcome of share dialogs registered through
     * trackPendingDialogCall lands here; both outcomes are only logged.
     */
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.d(TAG, String.format("Error: %s", error.toString()));
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d(TAG, "Success!");
        }
    };

    /**
     * A publish step waiting for a session, permission or user. handlePendingAction acts only on
     * POST_PHOTO; any other value is just reset to NONE.
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
    /**
     * Static, so it outlives a single instance; it is also saved in the instance state bundle.
     */
    private static PendingAction pendingAction = PendingAction.NONE;
    /**
     * Both flags are set in onCreate from the SDK's dialog checks; when true they keep the
     * matching button enabled and let performPublish proceed without a session.
     */
    private static boolean canPresentShareDialog;
    private static boolean canPresentShareDialogWithPhotos;
    /**
     * Read permissions handed to the login button before it logs in.
     */
    List<String> READ_PERMISSIONS = Arrays.asList("public_profile","email");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before any static helper runs, since they all cast mContext to Activity.
        mContext = this;
        aq = new AQuery(this);

        // The helper must get onCreate with the saved state so the SDK can restore its session;
        // every later lifecycle method forwards to it the same way.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        // onSaveInstanceState always writes this key, so valueOf receives a constant name such as
        // POST_PHOTO and the interrupted action survives a recreate.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            Log.d(TAG, "name="+name);
        	pendingAction = PendingAction.valueOf(name);
        }

        setContentView(R.layout.accounts_facebook_new);
           
        // setContentView must come first or findViewById returns null; the views go into static
        // fields because updateUI and the publish helpers are static.
        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions(READ_PERMISSIONS);
        // Fires once the login button has fetched the user. updateUI then reaches UpdateProfile,
        // which stores the profile and finishes the activity with RESULT_OK. handlePendingAction
        // runs after that call returns.
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
        	@Override
			public void onUserInfoFetched(GraphUser user) {
        		// Assigned before the null check, so a null user also replaces any earlier one.
        		AccountFacebook_New.mGraphUser = user;
                if (AccountFacebook_New.mGraphUser != null) {
                    Log.i(TAG, "mGraphUser="+AccountFacebook_New.mGraphUser.toString());
                    // The raw user JSON is wrapped under a facebook key for uInfo; UpdateProfile
                    // repeats this same step.
                    JSONObject UserObject_facebook = new JSONObject();
    				try {
    					UserObject_facebook.put("facebook",mGraphUser.getInnerJSONObject());
    					Logger.d(TAG, "UserObject_facebook setUserInfoChangedCallback: "+mGraphUser.getInnerJSONObject());
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    	            uInfo.set_social_media(UserObject_facebook);
                    updateUI();
                    // It's possible that we were waiting for mGraphUser to be populated in order to post a
                    // status update.
                    handlePendingAction();
                }
			}
        });
        profilePictureView = (ProfilePictureView) findViewById(R.id.profilePicture);
        profileUsername = (TextView) findViewById(R.id.profileUsername);
        postStatusUpdateButton = (Button) findViewById(R.id.postStatusUpdateButton);
        postStatusUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPostStatusUpdate();
            }
        });

        postPhotoButton = (Button) findViewById(R.id.postPhotoButton);
        postPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If there is no session and the photo dialog is unavailable, performPublish
                // returns without changing this, so POST_PHOTO stays pending until a fetched user
                // or a token update runs handlePendingAction.
                pendingAction = PendingAction.POST_PHOTO;
                Log.d("HelloFacebook", "post photo="+pendingAction);

                onClickPostPhoto();
            }
        });

        pickFriendsButton = (Button) findViewById(R.id.pickFriendsButton);

        pickPlaceButton = (Button) findViewById(R.id.pickPlaceButton);

        controlsContainer = (ViewGroup) findViewById(R.id.main_ui_container);

        // Can we present the share dialog for regular links?
        canPresentShareDialog = FacebookDialog.canPresentShareDialog(this,FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
        // Can we present the share dialog for photos?
        canPresentShareDialogWithPhotos = FacebookDialog.canPresentShareDialog(this,FacebookDialog.ShareDialogFeature.PHOTOS);

        // Reset on every creation because the flag is static and would otherwise carry an earlier
        // logout into this instance.
        mFB_LOGOUT = false;
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            Logger.i(TAG, "LOGIN_TYPE="+extra.getString("login_type"));
            Logger.i(TAG, "fb_action="+extra.getString("fb_action"));
	        // Without the extra, or with fb_action absent, neither branch runs and the login
	        // button and updateUI drive the flow.
	        if (extra.getString("fb_action") != null) {
	        	// contentEquals is an exact, case-sensitive match, so only the text logout selects
	        	// logout mode; any other non-null value, e.g. Logout, takes the login branch.
	        	if (extra.getString("fb_action").contentEquals("logout")) {
	        		mFB_LOGOUT = true;
	        		// Logout finishes the activity when a session was still open, and the later
	        		// updateUI in onResume also finishes it because mFB_LOGOUT is true.
	        		Logout();
	        	} else {
	        		mFB_LOGOUT = false;
	        		Login();
	        	}
	        }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: the helper resumes the session before updateUI reads
        // Session.getActiveSession.
        uiHelper.onResume();
        // Call the 'activateApp' method to log an app event for use in analytics and advertising reporting.
        AppEventsLogger.activateApp(this);
        // Runs on every resume, so if a user is already known or logout mode is set, UpdateProfile
        // finishes the activity immediately.
        updateUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        // Stores the enum name as a string; onCreate turns it back with valueOf.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // uiHelper passes the result to the SDK session for login and permission requests, and to
        // dialogCallback for tracked share dialogs.
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        // Call the 'deactivateApp' method to log an app event for use in analytics and advertising
        // reporting.
        AppEventsLogger.deactivateApp(this);
  
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    /**
     * A cancel or refused authorization while an action waits drops the action and shows a dialog.
     * A token update, as after requestNewPublishPermissions, retries it. updateUI runs in every
     * case.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (pendingAction != PendingAction.NONE && (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
            new AlertDialog.Builder(this).setTitle("cancelled").setMessage("permission_not_granted").setPositiveButton("ok", null).show();
            pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction();
        }
        updateUI();
    }

    /**
     * Publish buttons stay enabled without an open session when the matching share dialog exists,
     * since that path needs no login; pickers need an open session. The method always ends in
     * UpdateProfile, which may finish the activity.
     */
    private static void updateUI() {
        Session session = Session.getActiveSession();
        boolean enableButtons = (session != null && session.isOpened());

        postStatusUpdateButton.setEnabled(enableButtons || canPresentShareDialog);
        postPhotoButton.setEnabled(enableButtons || canPresentShareDialogWithPhotos);
        pickFriendsButton.setEnabled(enableButtons);
        pickPlaceButton.setEnabled(enableButtons);

        // Profile picture and first name show only when a session is open and a user was fetched;
        // otherwise both are cleared.
        if (enableButtons && mGraphUser != null) {
            profilePictureView.setProfileId(mGraphUser.getId());
            profileUsername.setText(mGraphUser.getFirstName());
        } else {
            profilePictureView.setProfileId(null);
            profileUsername.setText(null);
        }
        
        UpdateProfile();
        
    }

    private static void handlePendingAction() {
        // The action is read and cleared before it runs, so postPhoto can set POST_PHOTO again
        // when it still lacks permission, and the next call retries it.
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_PHOTO:
                postPhoto();
                break;
        	default:
        		break;
        }
    }

    /**
     * On success the result is cast to GraphObjectWithId to read the new post's id; on error the
     * SDK's message is shown. mContext is used because the method is static.
     */
    private static void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
        String title = null;
        String alertMessage = null;

        if (error == null) {
            title = "success";
            String id = result.cast(GraphObjectWithId.class).getId();
            alertMessage = "successfully_posted_post "+message+", id "+id;
        } else {
            title = "error";
            alertMessage = error.getErrorMessage();
        }

        new AlertDialog.Builder(mContext).setTitle(title).setMessage(alertMessage).setPositiveButton("ok", null).show();
    }

    private void onClickPostStatusUpdate() {
        performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog);
    }

    /**
     * Builds a link share dialog on the activity held in mContext, with a fixed name, description
     * and link.
     */
    private static FacebookDialog.ShareDialogBuilder createShareDialogBuilderForLink() {
        return new FacebookDialog.ShareDialogBuilder((Activity) mContext)
                .setName("Share FACUP").setDescription("\u0e1f\u0e38\u0e15\u0e1a\u0e2d\u0e25\u0e40\u0e2d\u0e1f\u0e40\u0e2d\u0e04\u0e31\u0e1e \u0e2d\u0e31\u0e07\u0e01\u0e24\u0e29 \u0e42\u0e1b\u0e23\u0e41\u0e01\u0e23\u0e21\u0e16\u0e48\u0e32\u0e22\u0e17\u0e2d\u0e14\u0e2a\u0e14 \u0e1e\u0e23\u0e35\u0e27\u0e34\u0e27 \u0e1c\u0e25\u0e01\u0e32\u0e23\u0e41\u0e02\u0e48\u0e07\u0e02\u0e31\u0e19 \u0e44\u0e2e\u0e44\u0e25\u0e17\u0e4c").setLink("http://media.example/facup.html");
    }
    
    /**
     * Presents the link dialog immediately and registers it with uiHelper so its result reaches
     * dialogCallback through onActivityResult.
     */
    public static void PostUpdate(String shareUrl){
    	FacebookDialog shareDialog = createShareDialogBuilderForLink().build();
    	uiHelper.trackPendingDialogCall(shareDialog.present());
    }

    private void onClickPostPhoto() {
        performPublish(PendingAction.POST_PHOTO, canPresentShareDialogWithPhotos);
    }

    /**
     * Wraps the varargs into a list for the SDK's photo share dialog.
     */
    private static FacebookDialog.PhotoShareDialogBuilder createShareDialogBuilderForPhoto(Bitmap... photos) {
        return new FacebookDialog.PhotoShareDialogBuilder((Activity) mContext).addPhotos(Arrays.asList(photos));
    }

    /**
     * Tries three routes in order: the native photo share dialog, a direct Graph upload when the
     * session holds publish_actions, and otherwise marking POST_PHOTO pending for a later retry.
     */
    private static void postPhoto() {
        // The fallback image applies only when PostPhoto supplied no photo.
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_news);
        }
        if (canPresentShareDialogWithPhotos) {
        	Log.d("HelloFacebook", "11111");
            Bitmap image = mBitmap;
            FacebookDialog shareDialog = createShareDialogBuilderForPhoto(image).build();
        	Log.d("HelloFacebook", "22222");
            // Tracking the call lets onActivityResult hand the dialog's outcome to dialogCallback.
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } else if (hasPublishPermission()) {
        	Log.d("HelloFacebook", "3333");
            // The upload runs asynchronously; its callback reports the new post id or the error
            // through showPublishResult.
            Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), mBitmap, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                	Log.d("HelloFacebook", "response="+response);
                    showPublishResult(mContext.getString(R.string.photo_post), response.getGraphObject(), response.getError());
                }
            });
            request.executeAsync();
        } else {
        	Log.d("HelloFacebook", "555");
            // Restores the action that handlePendingAction just cleared, so a later token update
            // or fetched user tries again.
            pendingAction = PendingAction.POST_PHOTO;
        	Log.d("HelloFacebook", "---"+PendingAction.POST_PHOTO);
        }
    }

    private void setFriendPickerListeners(FriendPickerFragment fragment) {
    	// Done hands the picker to onFriendPickerDone, which closes it and reports the choice.
    	fragment.setOnDoneButtonClickedListener(new FriendPickerFragment.OnDoneButtonClickedListener() {
    		@Override
    		public void onDoneButtonClicked(PickerFragment<?> fragment) {
    			onFriendPickerDone((FriendPickerFragment) fragment);
    		}});
    }

    /**
     * Pops the picker off the back stack and keeps the selection in tags. The alert lists the
     * chosen names joined by a comma and a space, e.g. two picks give "first, second".
     */
    private void onFriendPickerDone(FriendPickerFragment fragment) {
    	FragmentManager fm = getSupportFragmentManager();
    	fm.popBackStack();

    	String results = "";

    	List<GraphUser> selection = fragment.getSelection();
    	tags = selection;
    	if (selection != null && selection.size() > 0) {
    		ArrayList<String> names = new ArrayList<String>();
    		for (GraphUser user : selection) {
    			names.add(user.getName());
    		}
            results  = TextUtils.join(", ", names);
    	} else {
            results = "getString(R.string.no_friends_selected)";
    	}

        showAlert("getString(R.string.you_picked)", results);
    }

    /**
     * Pops the picker off the back stack and stores the chosen place, which is null when nothing
     * was picked.
     */
    private void onPlacePickerDone(PlacePickerFragment fragment) {
    	FragmentManager fm = getSupportFragmentManager();
    	fm.popBackStack();

    	String result = "";

    	GraphPlace selection = fragment.getSelection();
    	if (selection != null) {
    		result = selection.getName();
    	} else {
            result = "getString(R.string.no_place_selected)";
    	}
    	place = selection;

        showAlert("getString(R.string.you_picked)", result);
    }

    private void setPlacePickerListeners(PlacePickerFragment fragment) {
    	fragment.setOnDoneButtonClickedListener(new PlacePickerFragment.OnDoneButtonClickedListener() {
    		@Override
    		public void onDoneButtonClicked(PickerFragment<?> fragment) {
    			onPlacePickerDone((PlacePickerFragment) fragment);
    		}});
    	// A non-null selection change closes the picker the same way Done does, so tapping a place
    	// finishes it without pressing Done.
    	fragment.setOnSelectionChangedListener(new PlacePickerFragment.OnSelectionChangedListener() {
    		@Override
    		public void onSelectionChanged(PickerFragment<?> fragment) {
    			if (((PlacePickerFragment) fragment).getSelection() != null) {
    				onPlacePickerDone((PlacePickerFragment) fragment);
    			}
    		}});
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("ok", null).show();
    }

    /**
     * True only when an active session already holds publish_actions; a null session counts as
     * having no permission.
     */
    private static boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }

    private static final String PERMISSION = "publish_actions";

    /**
     * With an active session the action is recorded first. If publish permission exists it runs at
     * once; if the session is open it requests publish_actions, and onSessionStateChange retries
     * on the token update. A closed or missing session falls through to the allowNoSession check.
     */
    private static void performPublish(PendingAction action, boolean allowNoSession) {
        Session session = Session.getActiveSession();
        if (session != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                handlePendingAction();
                return;
            } else if (session.isOpened()) {
                // We need to get new permissions, then complete the action when we get called back.
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity) mContext, PERMISSION));
                return;
            }
        }

        // Example: no session but the photo dialog is available, so handlePendingAction reaches
        // postPhoto, which presents the dialog without any login.
        if (allowNoSession) {
            pendingAction = action;
            handlePendingAction();
        }
    }

	/**
	 * In logout mode it only finishes. Otherwise, once mGraphUser is set, it copies the user into
	 * uInfo, MainGlobals and preferences, then finishes with RESULT_OK. With no user it does
	 * nothing, and the screen stays open for login.
	 */
	private static void UpdateProfile() {
        if (mFB_LOGOUT) {
            SetResultFB();
        } else {
            if (AccountFacebook_New.mGraphUser != null) {
                // The picture URL is built from the user id with a fixed 256 by 256 size and saved
                // as profile_image.
                String picURL = "https://graph.facebook.com/"+mGraphUser.getId()+"/picture?width=256&height=256";

                String username = mGraphUser.getUsername();
                String email = "";
                String gender = "";
                // A missing email or gender becomes an empty string instead of aborting the copy.
                try {
                    JSONObject fUser = mGraphUser.getInnerJSONObject();
                    if (fUser.has("email")) {
                        email = fUser.getString("email");
                    } else {
                        email = "";
                    }

                    if (fUser.has("gender")) {
                        gender = fUser.getString("gender");
                    } else {
                        gender = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logger.i(TAG, "mg.get_emails()="+mg.get_emails());
                JSONArray arrEmail;
                // The stored list counts as empty when it is null or prints as [null], which is
                // how an array holding one null prints.
                if (mg.get_emails() != null && !mg.get_emails().toString().equals("[null]")) {
                    arrEmail = mg.get_emails();
                    Logger.i(TAG, "mg.get_emails()!=null");
                    String tmpEmail = "";
                    boolean found = false;
                    // Linear scan that keeps the list free of duplicates: the email is appended
                    // only when no entry equals it exactly.
                    for (int ee=0;ee<arrEmail.length();ee++) {
                        try {
                            tmpEmail = arrEmail.get(ee).toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (tmpEmail.contentEquals(email)) {
                            Logger.i(TAG, "have "+email);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        Logger.i(TAG, "add "+email);
                        arrEmail.put(email);
                    }
                    mg.set_emails(arrEmail);
                } else {
                    Logger.i(TAG, "mg.get_emails()==null");
                    // On a first login the list has one element; a user without an email puts an
                    // empty string in it.
                    arrEmail = new JSONArray();
                    arrEmail.put(email);
                    mg.set_emails(arrEmail);
                }

                Logger.i(TAG, "get_emails="+mg.get_emails());
                // The Graph id fills both fbid and id.
                uInfo.set_fbid(mGraphUser.getId());
                uInfo.set_id(mGraphUser.getId());
                uInfo.set_email(email);
                uInfo.set_emails(arrEmail);
                uInfo.set_name(mGraphUser.getName());
                uInfo.set_first_name(mGraphUser.getFirstName());
                uInfo.set_last_name(mGraphUser.getLastName());
                uInfo.set_gender(gender);
                uInfo.set_username(username);
                uInfo.set_birthday(mGraphUser.getBirthday());
                uInfo.set_account_type("facebook");
                uInfo.set_profile_image(picURL);
                Logger.d(TAG, "mGraphUser getInnerJSONObject: "+mGraphUser.getInnerJSONObject());
                
                // This app profile JSON mirrors the uInfo fields just set and is saved under
                // ShareDo7HDProfile below.
                JSONObject UserFACUP_facebook = new JSONObject();
                try {
                    UserFACUP_facebook.put("account_type", uInfo.get_account_type());
                    UserFACUP_facebook.put("fbid", uInfo.get_id());
                    UserFACUP_facebook.put("id", uInfo.get_id());
                    UserFACUP_facebook.put("email", uInfo.get_email());
                    UserFACUP_facebook.put("emails", uInfo.get_emails());
                    UserFACUP_facebook.put("first_name", uInfo.get_first_name());
                    UserFACUP_facebook.put("last_name", uInfo.get_last_name());
                    UserFACUP_facebook.put("username", uInfo.get_username());
                    UserFACUP_facebook.put("gender", uInfo.get_gender());
                    UserFACUP_facebook.put("birthday", uInfo.get_birthday());
                    UserFACUP_facebook.put("name", uInfo.get_name());
                    UserFACUP_facebook.put("profile_image", uInfo.get_profile_image());

                    Logger.d(TAG, "UserFACUP_facebook: "+UserFACUP_facebook.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject UserObject_facebook = new JSONObject();
                try {
                    UserObject_facebook.put("facebook",mGraphUser.getInnerJSONObject());
                    Logger.d(TAG, "UserObject_facebook: "+mGraphUser.getInnerJSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uInfo.set_social_media(UserObject_facebook);
                Logger.d(TAG, "set_social_media: "+UserObject_facebook.toString());

                mg.set_user_email(email);

                // Preferences get the app profile, the raw user JSON, the name and the email;
                // Logout overwrites these same keys with empty strings.
                PrefUtility.put(ShareDo7HDProfile,UserFACUP_facebook.toString());
                PrefUtility.put(ShareFacebookKey,mGraphUser.getInnerJSONObject().toString());
                PrefUtility.put("name",uInfo.get_name());
                PrefUtility.put("email",uInfo.get_email());

                // Both values are read back only for logging.
                String ShareFacebookValue = PrefUtility.get(ShareFacebookKey, "");
                Logger.i(TAG, "ShareFacebookKey="+ShareFacebookValue);

                String ShareDo7HDProfileValue = PrefUtility.get(ShareDo7HDProfile, "");
                Logger.i(TAG, "ShareDo7HDProfile="+ShareDo7HDProfileValue);
                // Finishing here is what closes the login screen once a user is known.
                SetResultFB();
            }
		}
	}

    private static Bitmap convertToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getMinimumWidth(), drawable.getMinimumHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns RESULT_OK with param_result set to complete to the caller, then finishes whichever
     * activity mContext holds.
     */
    public static void SetResultFB() {
        Bundle conData = new Bundle();
        conData.putString("param_result", "complete");
        Intent intent = new Intent();
        intent.putExtras(conData);
        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
        ((Activity) mContext).finish();
    }

    /**
     * An open session is closed, its token cleared and the activity finished. finish only
     * schedules the close, so the user, the MainGlobals email and uuid, uInfo and the stored
     * preference keys are still wiped below, whether or not a session existed.
     */
    public static void Logout() {
        Session openSession = Session.getActiveSession();
        Logger.i(TAG, "Logout mContext="+mContext);
        Logger.i(TAG, "Logout openSession="+openSession);
        if (openSession != null && !openSession.isClosed()) {
            openSession.closeAndClearTokenInformation();
            Logger.i(TAG, "Logout facebook");
            SetResultFB();
        }

        if (openSession != null) {
            openSession.closeAndClearTokenInformation();

            Logger.i(TAG, " openSession.getAccessToken() empty="+ TextUtils.isEmpty(openSession.getAccessToken()));
            Logger.i(TAG, " openSession.isOpened()="+ openSession.isOpened());
        }

        mGraphUser = null;
        mg.set_user_email(null);
        mg.set_uuid(null);
        uInfo.clear_all();
        Logger.i(TAG, "uInfo == ifbid ="+uInfo.get_fbid());

        PrefUtility.put(ShareDo7HDProfile,"");
        PrefUtility.put(ShareFacebookKey, "");
        PrefUtility.put("name","");
        PrefUtility.put("email","");
        PrefUtility.put("uuid","");
    }
    
    public static void Login() {
		new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(com.facebook.model.GraphUser user) {
            	AccountFacebook_New.mGraphUser = user;
                updateUI();
                // It's possible that we were waiting for mGraphUser to be populated in order to post a
                // status update.
                handlePendingAction();
            }
        };
    }

    /**
     * Entry point for other screens: it sets the photo, then publishes it the same way the photo
     * button does. It relies on onCreate having set the static views, context and helper.
     */
    public static void PostPhoto(Bitmap image) {
        mBitmap = image;
        performPublish(PendingAction.POST_PHOTO, canPresentShareDialogWithPhotos);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key finishes without calling setResult, so the caller gets the
        // default canceled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            this.finish();
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
    
    /**
     * Lets showPublishResult read a created post's id from the response graph object through cast.
     */
    private interface GraphObjectWithId extends GraphObject {
        String getId();
    }
}
