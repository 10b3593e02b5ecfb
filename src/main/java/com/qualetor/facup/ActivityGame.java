/*
 * Shows the game entry screen and makes sure the user has both a Facebook login and a confirmed
 * profile before opening ActivityLiveGame. onCreate either prompts for login, which returns to
 * onActivityResult under request code 700, or calls CheckProfile straight away. CheckProfile fires
 * an asynchronous AQuery request whose reply reaches renderProfile. renderProfile caches the
 * server profile, syncs the shared user info and starts ChatService, or asks the user to confirm a
 * profile. The play button repeats the same login and profile checks, in the same order, before
 * launching the game.
 */
package com.qualetor.facup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.qualetor.facup.rabbit.ChatService;
import com.qualetor.facup.utils.AppConstants;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.MainGlobals;
import com.qualetor.facup.utils.PrefUtility;
import com.qualetor.facup.utils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ActivityGame extends AppCompatActivity {
	protected static final String TAG = "ActivityGame";
	private MainGlobals mg = MainGlobals.getInstance();
	/**
	 * Set to this activity in onCreate; the dialog callbacks use it to build intents and cast it
	 * back to Activity to apply transitions.
	 */
	private static Context mContext;
	private Toolbar toolbar;
	/**
	 * Created in onCreate and reused by CheckProfile; its clicked and ajax calls find
	 * playgameClick and renderProfile by name, so those methods must stay public with their
	 * current signatures.
	 */
	private static AQuery aq;
	private ImageView statusBar;
	/**
	 * Shared user singleton whose Facebook id and uuid decide which prompt appears: a null id
	 * means not logged in, and a null uuid means no confirmed profile.
	 */
	private static AppConstants.UserInfo uInfo = AppConstants.UserInfo.INSTANCE;
	private ActionBar actionBar;
	private static ChatService mChatService;
	private boolean mBoundToChatService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game);
		mContext = this;

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle("");

		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.topheadmenu));
		actionBar.setIcon(android.R.color.transparent);

		aq = new AQuery(this);

		aq.id(findViewById(R.id.btn_playgame)).clicked(this, "playgameClick");

		// Without a Facebook id, the login screen opens for request code 700; onActivityResult
		// then reruns CheckProfile only if the result reports completion.
		if (uInfo.get_fbid() == null) {
			new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("FA CUP").setMessage("Please Login Facebook").setPositiveButton("Yes", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The Handler is bound to the main thread, so the login activity starts after
					// the dialog's click callback has returned.
					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run() {
							Bundle b = new Bundle();
							b.putString("login_type", "facebook");
							b.putString("fb_action", "login");
							Intent intent = new Intent(mContext, AccountFacebook_New.class);
							intent.putExtras(b);
							startActivityForResult(intent, 700);
							((Activity) mContext).overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_left);
						}
					});
				}
			}).show();
		} else {
			CheckProfile();
		}

	}// end oncreate

	private void CheckProfile() {
		// The feed template's format placeholder receives the whole query pair, so an id of 123
		// yields "facebook_id=123" in the URL.
		String url_getprofile = String.format(AppConstants.FACUP_Feeds.URL_CHECKUSER.getFeed(), "facebook_id=" + uInfo.get_fbid());
		Logger.i(TAG, "url_getprofile=" + url_getprofile);
		// The call returns at once; the reply arrives later in renderProfile, so nothing after
		// this line may rely on the profile.
		aq.ajax(url_getprofile, String.class, this, "renderProfile");
	}

	public void renderProfile(String url, String json, AjaxStatus status) {
		Logger.i(TAG, "json_tor url =" + url);
		Logger.i(TAG, "json_tor status =" + status.getCode());
		Logger.i(TAG, "json_tor json  =" + json);
		// failed requests deliver no body
		if (json == null) {
			return;
		}
		JsonParser jsonParser = new JsonParser();
		// The cast assumes the body is a JSON object; a top-level array or primitive would throw
		// here.
		JsonObject jsonResp = (JsonObject) jsonParser.parse(json.toString());
		// A missing "status" key counts as false, which sends the reply to the no-profile branch.
		boolean _status = false;
		if (jsonResp.has("status")) {
			_status = jsonResp.get("status").getAsBoolean();
		}

		if (_status == true) {
			Logger.d(TAG, "PROFILE RECIEVE FROM SERVER");

			JsonObject data = jsonResp.getAsJsonObject("data");
			Logger.i(TAG, "CheckCallBack profile_RESULT=" + data.toString());
			String message = "";
			if (jsonResp.has("message"))
				message = jsonResp.get("message").getAsString();
			Logger.i(TAG, "CheckCallBack message=" + message);

			// Only the exact message "OK" replaces the cached profile; any other message keeps
			// whatever was stored before and syncs from it if it exists.
			if (message.contentEquals("OK")) {
				PrefUtility.put("facup_profile", data.toString());
				Logger.i(TAG, "PrefUtility FACUP_PROFILE=" + PrefUtility.get("facup_profile", ""));
				uInfo.SyncData();
			} else {

				// The null default tells "never cached" apart from a stored profile.
				if (PrefUtility.get("facup_profile", null) != null)
					uInfo.SyncData();
			}

			// rabbitMqUtility service
			Intent intent = new Intent(this, ChatService.class);
			// The chat service starts on every successful status, whatever the message was.
			startService(intent);

		} else {
			Logger.d(TAG, "NO PROFILE IN SERVER");
			Logger.d(TAG, "uInfo.get_uuid()=" + uInfo.get_uuid());
			if (uInfo.get_uuid() == null) {
				// The confirm screen opens with plain startActivity, so its result never reaches
				// onActivityResult.
				new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("FA CUP").setMessage("Please Confirm Profile").setPositiveButton("Yes", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(mContext, ConfirmProfile.class);
						startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_left);
					}
				}).show();

			} else {
				Logger.d(TAG, "uInfo.get_uuid()=" + uInfo.get_uuid());
			}
		}
	}

	/**
	 * Runs the checks in this order: a Facebook id first, then a uuid, and only then the live
	 * game.
	 */
	public void playgameClick(View view) {
		Bundle ac_re;
		Intent in_re;
		switch (view.getId()) {
		case R.id.btn_playgame:
			Utils.clearGC();
			Logger.i(TAG, "btn_playgame btn_invite=");

			if (uInfo.get_fbid() == null) {

				Logger.d(TAG, "get_fbid=" + uInfo.get_fbid());

				new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("FA CUP").setMessage("Please Login Facebook").setPositiveButton("Yes", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Bundle b = new Bundle();
						b.putString("login_type", "facebook");
						b.putString("fb_action", "login");
						Intent intent = new Intent(mContext, AccountFacebook_New.class);
						intent.putExtras(b);
						startActivityForResult(intent, 700);
						((Activity) mContext).overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_left);
					}
				}).show();

			} else {

				Logger.d(TAG, "uInfo.get_uuid()=" + uInfo.get_uuid());

				if (uInfo.get_uuid() == null) {
					new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("FA CUP").setMessage("Please Confirm Profile").setPositiveButton("Yes", new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(mContext, ConfirmProfile.class);
							startActivity(intent);
							((Activity) mContext).overridePendingTransition(R.anim.fade_in_right, R.anim.fade_out_left);
						}
					}).show();

				} else {

					ac_re = new Bundle();

					// Tells ActivityLiveGame which screen launched it.
					ac_re.putString("from", "FragmentLiveGame");

					in_re = new Intent(mContext, ActivityLiveGame.class);
					in_re.putExtras(ac_re);
					((Activity) mContext).startActivity(in_re);
					((Activity) mContext).overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);

				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String result;
		Logger.i(TAG, "requestCode=" + requestCode);
		Logger.i(TAG, "resultCode=" + resultCode);
		// Request 700 comes from either login prompt; the 702 branch only logs its result.
		switch (requestCode) {
		case 700:
			Logger.i(TAG, "resultCode=" + resultCode);
			if (data != null) {
				result = data.getExtras().getString("param_result");
				Logger.d(TAG, "Account Faceboook result 1 700:" + result);
				// A substring match, so any result text containing "complete" counts as success.
				if (result.contains("complete")) {
					CheckProfile();
					Logger.d(TAG, "call CheckProfile:" + result);
				} else {
					Logger.d(TAG, "call result not contains");
				}
			} else {
				Logger.d(TAG, "From Account Faceboook is null ");
			}
			break;

		case 702:
			Logger.i(TAG, "resultCode=" + resultCode);
			Logger.i(TAG, "data=" + data);
			if (data != null) {
				result = data.getExtras().getString("param_result");
				Log.d(TAG, "From Confirm profile result 1 702:" + result);
				if (result.contains("complete")) {
					Log.d(TAG, "From Confirm profile ok ");
				}
			} else {
				Log.d(TAG, "From Confirm profile is null ");
			}
			break;

		default:
			Log.d(TAG, " default requestCode :" + requestCode);

		}
	}

	@Override
	public void onStart() {
		Log.v(TAG, "onStart called");
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.v(TAG, "onStop called");
	}

	@Override
	public void onPause() {

		super.onPause();
		Logger.v(TAG, "onPause called");

	}

	@Override
	public void onResume() {

		super.onResume();
		Logger.v(TAG, "onResume called");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and the action-bar home button both close the screen with the same reverse fade.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.clearGC();
			finish();
			overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Utils.clearGC();
			finish();
			overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_right);
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}
}
