/*
 * Hosts Facebook login through the SDK's LoginButton and UiLifecycleHelper, keeps the profile
 * widgets in step with the session, and copies the signed-in user's graph data into the shared
 * UserInfo singleton, MainGlobals and stored preferences. Publishing runs through performPublish,
 * handlePendingAction and postPhoto. The static pendingAction links them, so an action can wait
 * for a login or a permission grant, and it survives activity recreation through the saved-state
 * bundle. Nearly all state is static so that other classes can call PostPhoto, PostUpdate and
 * Logout. Those calls depend on onCreate having already set mContext, uiHelper and the views.
 */
package com.qualetor.facup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class BaseFacebook extends FragmentActivity {

    protected static final String TAG = "AccountFacebook_New";
    /**
     * Publish permission requested in performPublish; hasPublishPermission checks the session for
     * the same literal.
     */
    private static final String PERMISSION = "publish_actions";
    private static final Location SEATTLE_LOCATION = new Location("") {
        {
            setLatitude(47.6097);
            setLongitude(-122.3331);
        }
    };

    /**
     * Image that postPhoto shares; PostPhoto sets it, and postPhoto falls back to the ic_news
     * drawable when it is still null.
     */
    static Bitmap mBitmap;
    private final String PENDING_ACTION_BUNDLE_KEY = "com.qualetor.facup.facebook:PendingAction";

    private static Button postStatusUpdateButton;
    private static Button postPhotoButton;
    private static Button pickFriendsButton;
    private static Button pickPlaceButton;

    private static LoginButton loginButton;
    private static ProfilePictureView profilePictureView;
    /**
     * Last user delivered by the LoginButton callback; updateUI and UpdateProfile fill the profile
     * only while it is non-null.
     */
    public static GraphUser mGraphUser;
    private static TextView profileUsername;
    private static GraphPlace place;
    private static List<GraphUser> tags;
    private static UiLifecycleHelper uiHelper;
    private static AppConstants.UserInfo uInfo = AppConstants.UserInfo.INSTANCE;
    /**
     * Preference key for the flattened profile JSON; UpdateProfile writes it and Logout blanks it.
     */
    private static String ShareDo7HDProfile = "facup_profile";
    /**
     * Preference key for the raw graph JSON of the user, written and blanked alongside the key
     * above.
     */
    private static String ShareFacebookKey = "facup_facebook_profile";
    private static MainGlobals mg = MainGlobals.getInstance();

    private static boolean mFB_LOGOUT = false;

    /**
     * Set in each onCreate from the SDK; when true, the post buttons stay enabled and publishing
     * goes ahead without a session because the native share dialog can be used.
     */
    private static boolean canPresentShareDialog;
    private static boolean canPresentShareDialogWithPhotos;
    private static ViewGroup controlsContainer;

    /**
     * Read permissions for login; UpdateProfile takes the email from the user JSON only when the
     * field is present.
     */
    List<String> READ_PERMISSIONS = Arrays.asList(new String[]{"public_profile", "email"});

    /**
     * Which publish action waits for a session or permission; handlePendingAction acts only on
     * POST_PHOTO and clears any other value without acting.
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    /**
     * Activity from the latest onCreate; static methods use it as the Activity for dialogs,
     * builders and resources.
     */
    static Context mContext ;

    private static AQuery aq;

    /**
     * Static, so it is shared by all instances; onSaveInstanceState stores it by name().
     */
    private static PendingAction pendingAction = PendingAction.NONE;
    /**
     * When non-null, onActivityResult hands dialog results to this instead of dialogCallback.
     */
    static FacebookDialog.Callback customDialogCallback = null;


    /**
     * Typed view used in showPublishResult to read the "id" field from a publish response via
     * cast.
     */
    private interface GraphObjectWithId extends GraphObject {
        public String getId();
    }

    /**
     * UiLifecycleHelper calls this on every session state change; it forwards to
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state,
                Exception exception) {
            Log.d(TAG, "session=" + session);
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        aq = new AQuery(this);

        // The helper must exist and receive onCreate before any lifecycle or activity-result
        // forwarding below uses it.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        // onSaveInstanceState always writes the enum name under this key, so valueOf gets a known
        // constant; a bundle without that entry would make valueOf throw.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            Log.d(TAG, "name=" + name);
            pendingAction = PendingAction.valueOf(name);
        }

        setContentView(R.layout.accounts_facebook_new);

        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions(READ_PERMISSIONS);

        // Fires after the login button fetches the user; a null user clears mGraphUser and skips
        // the rest.
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                mGraphUser = user;
                if (mGraphUser != null) {
                	Log.i(TAG, "mGraphUser=" +mGraphUser.toString() );
                	JSONObject UserObject_facebook = new JSONObject();
                	try {
                		// Wraps the raw graph JSON under "facebook", the same shape UpdateProfile
                		// later stores as social media.
                		UserObject_facebook.put("facebook",mGraphUser.getInnerJSONObject());
                		Logger.d(TAG, "UserObject_facebook setUserInfoChangedCallback: "+ mGraphUser.getInnerJSONObject());

    				} catch (JSONException e) {
    					e.printStackTrace();
    				}

                    uInfo.set_social_media(UserObject_facebook);
                    // The profile is refreshed first, then a photo post that was waiting for login
                    // gets its chance to run.
                    updateUI();
                    // It's possible that we were waiting for this.Profile to be populated in order to post a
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
            public void onClick(View v) {
                // Set before performPublish so the action stays pending if performPublish returns
                // without acting. Example: no active session and no native photo dialog means
                // performPublish changes nothing, and POST_PHOTO then runs after login delivers
                // the user.
                pendingAction = PendingAction.POST_PHOTO;
                Log.d("HelloFacebook", "post photo=" + String.valueOf(pendingAction));
                onClickPostPhoto();
            }
        });

        pickFriendsButton = (Button) findViewById(R.id.pickFriendsButton);

        pickPlaceButton = (Button) findViewById(R.id.pickPlaceButton);

        controlsContainer = (ViewGroup) findViewById(R.id.main_ui_container);

        // Both capability checks are captured once here and read by updateUI, performPublish and
        // postPhoto.
        canPresentShareDialog = FacebookDialog.canPresentShareDialog(this,FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
        canPresentShareDialogWithPhotos = FacebookDialog.canPresentShareDialog(this,FacebookDialog.ShareDialogFeature.PHOTOS);
    }

    /**
     * Default result callback for share dialogs; it only logs the outcome.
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

    @Override
    protected void onResume() {
        super.onResume();
        // The session may have changed while paused, so the buttons and profile are refreshed on
        // every resume.
        uiHelper.onResume();
        AppEventsLogger.activateApp(this);
        updateUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);

        // Keeps a pending action across recreation; onCreate reads it back.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dialog results go to the callback set through setDialogCallback when there is one,
        // otherwise to the logging default.
        if (customDialogCallback == null ){
            Log.d(TAG,"return to  BaseFacebook requestCode="+requestCode+" ,resultCode="+resultCode);
            uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
        }else {
            Log.d(TAG,"return to Child Activity requestCode="+requestCode+" ,resultCode="+resultCode);
            uiHelper.onActivityResult(requestCode, resultCode, data, customDialogCallback);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    /**
     * When an action is pending and login or the permission request was cancelled or refused,
     * shows an alert and drops the action. On OPENED_TOKEN_UPDATED, which follows a permission
     * request from performPublish, it runs the pending action. The UI is refreshed in every case.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (pendingAction != PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                        exception instanceof FacebookAuthorizationException)) {
            new AlertDialog.Builder(this)
                    .setTitle("R.string.cancelled")
                    .setMessage("R.string.permission_not_granted")
                    .setPositiveButton("ok", null)
                    .show();
            pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction();
        }
        updateUI();
    }

    /**
     * Enables the picker buttons only for an open session; the post buttons are also enabled when
     * the matching native dialog is available. Example: no session and the share dialog is
     * available, so status update is enabled and both pickers are disabled. Ends by running
     * UpdateProfile, so each refresh also re-syncs the stored profile.
     */
    private static void updateUI() {
        Session session = Session.getActiveSession();
        boolean enableButtons = (session != null && session.isOpened());

        postStatusUpdateButton.setEnabled(enableButtons || canPresentShareDialog);
        postPhotoButton.setEnabled(enableButtons || canPresentShareDialogWithPhotos);
        pickFriendsButton.setEnabled(enableButtons);
        pickPlaceButton.setEnabled(enableButtons);

        // The picture and first name are shown only when the session is open and a user is known;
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

    /**
     * Clears pendingAction before running, so postPhoto can set POST_PHOTO again when it can
     * neither present a dialog nor publish.
     */
    private static void handlePendingAction() {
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
     * On success it reads the post id from the result, so a null error must come with a non-null
     * result; on failure it shows the SDK's error message.
     */
    private static void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
        String title = null;
        String alertMessage = null;
        if (error == null) {
            title = "mContext.getString(R.string.success)";
            String id = result.cast(GraphObjectWithId.class).getId();
            alertMessage = "mContext.getString(R.string.successfully_posted_post, message, id)";
        } else {
            title = "mContext.getString(R.string.error)";
            alertMessage = error.getErrorMessage();
        }

        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(alertMessage)
                .setPositiveButton("ok", null)
                .show();
    }

    private void onClickPostStatusUpdate() {
        // The status path shares the publish flow but passes the link-dialog capability.
        performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog);
    }

    /**
     * Casts mContext to Activity, so it needs onCreate to have run.
     */
    private static FacebookDialog.ShareDialogBuilder createShareDialogBuilderForLink() {
        return new FacebookDialog.ShareDialogBuilder((Activity)mContext)
                .setName("Share Sample")
                .setDescription("The 'Hello Facebook' sample application showcases simple Facebook integration")
                .setLink("http://www.sharesite.example");
    }

    public static void PostUpdate(String title){
        // Registering the dialog's pending call lets uiHelper match the later activity result and
        // pass it to the selected callback.
        FacebookDialog shareDialog = createShareDialogBuilderForLink().build();
        uiHelper.trackPendingDialogCall(shareDialog.present());
    }

    private void onClickPostPhoto() {
        performPublish(PendingAction.POST_PHOTO, canPresentShareDialogWithPhotos);
    }

    private static FacebookDialog.PhotoShareDialogBuilder createShareDialogBuilderForPhoto(Bitmap... photos) {
        // The varargs are turned into a list for the builder.
        return new FacebookDialog.PhotoShareDialogBuilder((Activity)mContext).addPhotos(Arrays.asList(photos));
    }

    /**
     * Chooses a route in order. It presents the native photo dialog when available, uploads
     * through the Graph API when the session holds publish_actions, and otherwise leaves
     * POST_PHOTO pending until a later session change.
     */
    private static void postPhoto() {
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_news);
        }
        if (canPresentShareDialogWithPhotos) {
            Log.d("HelloFacebook", "11111");
            /**
             * share by show dialog*/
            FacebookDialog shareDialog = createShareDialogBuilderForPhoto(mBitmap).build();
            Log.d("HelloFacebook", "22222");
            // The tracked call returns through onActivityResult to dialogCallback or
            // customDialogCallback.
            uiHelper.trackPendingDialogCall(shareDialog.present());

        } else if (hasPublishPermission()) {

            /**
             *  share by REST api*/

            Log.d("HelloFacebook", "3333");
            Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), mBitmap, new Request.Callback()  {
                @Override
                public void onCompleted(Response response) {
                    Log.d("HelloFacebook", "response=" + response);
                    showPublishResult("mContext.getString(R.string.photo_post)", response.getGraphObject()  , response.getError());
                }
            });
            // The upload runs asynchronously; its callback shows the result dialog.
            request.executeAsync();
        } else {
            Log.d("HelloFacebook", "555");
            // Re-pends the post because handlePendingAction cleared it before calling here.
            pendingAction = PendingAction.POST_PHOTO;
            Log.d("HelloFacebook", "---" + PendingAction.POST_PHOTO);
        }
    }

    private void setFriendPickerListeners(final FriendPickerFragment fragment) {
        fragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
            @Override
            public void onDoneButtonClicked(PickerFragment<?> pickerFragment) {
                onFriendPickerDone(fragment);
            }
        });
    }

    /**
     * Pops the picker off the back stack, keeps the selection in tags, and shows the names.
     * Example: users named Ann and Bob give "Ann, Bob"; an empty or null selection shows the
     * fallback text.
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
            results = TextUtils.join(", ", names);
        } else {
            results = "getString(R.string.no_friends_selected)";
        }

        showAlert("getString(R.string.you_picked)", results);
    }

    /**
     * Like the friend picker, except a null selection is still stored, which clears any earlier
     * place.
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

    private void setPlacePickerListeners(final PlacePickerFragment fragment) {
        fragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
            @Override
            public void onDoneButtonClicked(PickerFragment<?> pickerFragment) {
                onPlacePickerDone(fragment);
            }
        });
        // Any non-null selection completes the picker at once, so choosing a place closes it
        // without pressing Done.
        fragment.setOnSelectionChangedListener(new PickerFragment.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(PickerFragment<?> pickerFragment) {
                if (fragment.getSelection() != null) {
                    onPlacePickerDone(fragment);
                }
            }
        });
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("ok", null)
                .show();
    }

    /**
     * False without an active session; otherwise it tests the session's granted permissions for
     * publish_actions.
     */
    private static boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }

    /**
     * Decides how to publish. With an active session holding the permission, it runs at once. With
     * an open session lacking it, it requests the permission, and the action runs when
     * onSessionStateChange sees OPENED_TOKEN_UPDATED. Otherwise it proceeds only when
     * allowNoSession is true. Example: a closed session and photo dialog support set POST_PHOTO,
     * and postPhoto presents the dialog.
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
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity)mContext , PERMISSION));
                return;
            }
        }
        if (allowNoSession) {
            pendingAction = action;
            handlePendingAction();
        }
    }
    /**
     * ===================================================
     *  Get information from facebook and set in UserInfo
     * ===================================================
     * */
    private static void UpdateProfile(){
    	// Runs only for a known user; the picture URL asks the Graph API for a 256x256 image of
    	// the user's id.
    	if (mGraphUser != null) {
    		String picURL = "https://graph.facebook.com/"+mGraphUser.getId()+"/picture?width=256&height=256";
    		String name = mGraphUser.getUsername();
    		String email = "";
    		String gender = "";
    		try {
				// A missing email or gender key leaves an empty string.
				JSONObject fUser = mGraphUser.getInnerJSONObject(); 
				if(fUser.has("email"))
				 email = fUser.getString("email");
				
				else
					email = "";
				if(fUser.has("gender"))
				 gender = fUser.getString("gender");
				else
					gender = "";

			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray arrEmail;
    		/*
    		 * add email to emails if not exist*/
    		Logger.i(TAG, "mg.get_emails()=" +mg.get_emails());
    		
    		if (mg.get_emails() != null &&  !mg.get_emails().equals("[null]") ) {

    			arrEmail = mg.get_emails();
    			Logger.i(TAG, "mg.get_emails()!=null" );
    			String tmpEmail = "";
    			for (int i = 0; i <arrEmail.length() ; i++ ){
    				try {
    					tmpEmail = arrEmail.get(i).toString();
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				if (!tmpEmail.contentEquals(email)){
    					Logger.i(TAG, "add " + email);
    					arrEmail.put(email);
    					break;
    					
    				}else{
    					Logger.i(TAG, "have " + email);
    				}

    			}
    			mg.set_emails(arrEmail);
    		
    		}else{
    			Logger.i(TAG, "mg.get_emails()==null" );
    			// With no stored list, a new array is started holding only this user's email.
    			arrEmail =new JSONArray();
    			arrEmail.put(email);
    			mg.set_emails(arrEmail);
    			
    		}
    		Logger.i(TAG, "get_emails="+mg.get_emails());
    		// The Facebook id is stored as both fbid and the general id.
    		uInfo.set_fbid(mGraphUser.getId());
			uInfo.set_id(mGraphUser.getId());
			uInfo.set_email(email);
			uInfo.set_emails(arrEmail);
			uInfo.set_name(mGraphUser.getName());
			uInfo.set_first_name(mGraphUser.getFirstName());
			uInfo.set_last_name(mGraphUser.getLastName());
			uInfo.set_gender(gender);
			uInfo.set_username(name);
			uInfo.set_birthday(mGraphUser.getBirthday());
			uInfo.set_account_type("facebook");
			uInfo.set_profile_image(picURL);
			
			Logger.d(TAG, "mGraphUser getInnerJSONObject: "+ mGraphUser.getInnerJSONObject());
			
			// Builds the flat profile from values read back out of uInfo, so it mirrors what was
			// just set.
			JSONObject UserFACUP_facebook = new JSONObject();
			try {
				UserFACUP_facebook.put("account_type",uInfo.get_account_type());
				UserFACUP_facebook.put("fbid",uInfo.get_id());
				UserFACUP_facebook.put("id",uInfo.get_id());
				UserFACUP_facebook.put("email",uInfo.get_email());
				UserFACUP_facebook.put("emails",uInfo.get_emails());
				UserFACUP_facebook.put("first_name",uInfo.get_first_name());
				UserFACUP_facebook.put("last_name",uInfo.get_last_name());
				UserFACUP_facebook.put("username",uInfo.get_username());
				UserFACUP_facebook.put("gender",uInfo.get_gender());
				UserFACUP_facebook.put("birthday",uInfo.get_birthday());
				UserFACUP_facebook.put("name",uInfo.get_name());
				UserFACUP_facebook.put("profile_image",uInfo.get_profile_image());
				Logger.d(TAG, "UserFACUP_facebook: "+ UserFACUP_facebook.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// Stores the raw graph JSON under "facebook", matching the login callback.
			JSONObject UserObject_facebook = new JSONObject();
			try {
				UserObject_facebook.put("facebook",mGraphUser.getInnerJSONObject());
				Logger.d(TAG, "UserObject_facebook: "+ mGraphUser.getInnerJSONObject());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			uInfo.set_social_media(UserObject_facebook);
			Logger.d(TAG, "set_social_media: "+ UserObject_facebook.toString());
			mg.set_user_email(email);
			
			// Persists both JSON forms plus name and email; Logout blanks these same keys.
			PrefUtility.put(ShareDo7HDProfile, UserFACUP_facebook.toString());
			PrefUtility.put(ShareFacebookKey, mGraphUser.getInnerJSONObject().toString());
			PrefUtility.put("name", uInfo.get_name());
			PrefUtility.put("email", uInfo.get_email());
			
			// Read back only to log what was stored.
			String facebook_profile = PrefUtility.get(ShareFacebookKey, "");
			Logger.i(TAG, "ShareFacebookKey="+ facebook_profile);
			String profile = PrefUtility.get(ShareDo7HDProfile, "");
			Logger.i(TAG, "ShareDo7HDProfile="+ profile);
						
		}

    }
    /**
     * ===================================================
     *             facebook login & logout
     * ===================================================
     * */
    public static void Logout(){
		// Closes the active session and clears its token if there is one. It then resets
		// MainGlobals, UserInfo and every preference key UpdateProfile writes, plus "uuid". The
		// local reset happens even when no session exists.
		Session openSession = Session.getActiveSession();
		Logger.i(TAG,"Logout mContext=" + mContext);
		
		Logger.i(TAG,"Logout openSession=" + openSession);
		
		if (openSession != null && !openSession.isClosed()){
			openSession.closeAndClearTokenInformation();
			
			Logger.i(TAG,"Logout facebook" );
		}
		if (openSession != null) {
			openSession.closeAndClearTokenInformation();
			Logger.i(TAG," openSession.getAccessToken()=" + openSession.getAccessToken());

			Logger.i(TAG," openSession.isOpened()=" + openSession.isOpened());
		}
		
		mg.set_user_email(null);
		mg.set_uuid(null);
		uInfo.clear_all();
		Logger.i(TAG,"uInfo == ifbid =" + uInfo.get_fbid());
		PrefUtility.put(ShareDo7HDProfile, "");
		PrefUtility.put(ShareFacebookKey, "");
		PrefUtility.put("name", "");
		PrefUtility.put("email", "");
		PrefUtility.put("uuid", "");
    }
    public static void Login(){
		
    	new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                mGraphUser = user;
                
                updateUI();
                // It's possible that we were waiting for this.Profile to be populated in order to post a
                // status update.

                handlePendingAction();
            }
        };
    }
    
    /**
     * ===================================================
     *			For share dialog by PUBLIC method
     * ===================================================
     * */
    public static void PostPhoto(Bitmap image){   	
    	// The image stays in mBitmap, so later posts reuse it until it is replaced; the publish
    	// path is the same as the photo button's.
    	mBitmap = image;
    	performPublish(PendingAction.POST_PHOTO, canPresentShareDialogWithPhotos);
    }
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the activity and reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK){
		  finish();
		  return false;
		}
		return super.onKeyUp(keyCode,event);
	}
	/**
	 * Stays in effect until replaced; passing null restores routing to the default dialogCallback.
	 */
	public static void setDialogCallback(FacebookDialog.Callback _dialogCallback ){
		customDialogCallback = _dialogCallback;
	}

}
