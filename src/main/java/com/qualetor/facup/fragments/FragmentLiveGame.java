/*
 * Gates entry to the live game screen on two values held in the shared AppConstants.UserInfo
 * singleton: a Facebook id and a uuid. onCreateView either prompts for Facebook login or, when an
 * id exists, requests the check-user feed through AQuery. AQuery then calls back renderProfile,
 * which stores the returned profile and starts ChatService, or else asks for profile confirmation.
 * A login launched with request code 700 returns through onActivityResult, which re-runs
 * CheckProfile when the result reports complete. The play button, wired by method name to
 * playgameClick, opens ActivityLiveGame only when both id and uuid are present, using the activity
 * saved in onAttach.
 */
package com.qualetor.facup.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.qualetor.facup.AccountFacebook_New;
import com.qualetor.facup.ActivityLiveGame;
import com.qualetor.facup.ConfirmProfile;
import com.qualetor.facup.R;
import com.qualetor.facup.rabbit.ChatService;
import com.qualetor.facup.utils.AppConstants;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.MainGlobals;
import com.qualetor.facup.utils.PrefUtility;
import com.qualetor.facup.utils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class FragmentLiveGame extends Fragment {

	protected static final String TAG = "FragmentLiveGame";

	/**
	 * Set in onAttach and cast to Activity in playgameClick; being static, every instance shares
	 * the most recently attached activity.
	 */
	private static Context mContext;

	private MainGlobals mg = MainGlobals.getInstance();
	/**
	 * Static like mContext, so the view and the AQuery built by the latest onCreateView replace
	 * those of any earlier instance.
	 */
	private static View mContainer;

	/**
	 * Every login check in this class reads this one shared instance.
	 */
	private static AppConstants.UserInfo uInfo = AppConstants.UserInfo.INSTANCE;

	/**
	 * Built in onCreateView from the host activity; CheckProfile uses it, so it must not run
	 * before onCreateView has assigned it.
	 */
	private static AQuery aq;

	private static ChatService mChatService;
	private boolean mBoundToChatService;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable
							 ViewGroup container,
							 @Nullable
							 Bundle savedInstanceState) {

		mContainer = inflater.inflate(R.layout.fragment_live_game, null);
		// AQuery's clicked(handler, name) looks the handler method up reflectively, so
		// playgameClick must stay public and take a single View.
		aq = new AQuery(getActivity());
		aq.id(mContainer.findViewById(R.id.btn_playgame)).clicked(
				this, "playgameClick");
		// A null Facebook id means no login yet, so the dialog offers login; otherwise the server
		// is asked whether a profile exists.
		if (uInfo.get_fbid() == null) {
			new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setTitle("FA CUP")
					.setMessage("Please Login Facebook")
					// Set Positive Button
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									// Posting to a Handler runs the launch on a later pass of the
									// main looper, after this click callback has returned.
									Handler handler = new Handler();
									handler.post(new Runnable() {
										public void run() {
											Bundle b = new Bundle();
											b.putString("login_type",
													"facebook");
											b.putString("fb_action", "login");
											Intent intent = new Intent(
													getActivity(),
													AccountFacebook_New.class);
											intent.putExtras(b);
											// Code 700 routes the login result to
											// onActivityResult, which calls CheckProfile again
											// when it reports complete.
											startActivityForResult(intent, 700);
											getActivity()
													.overridePendingTransition(
															R.anim.fade_in_right,
															R.anim.fade_out_left);
										}
									});

								}
							}).show();
		} else {
			CheckProfile();
		}

		return mContainer;

	}

	private void CheckProfile() {
		// The feed template is formatted with one query pair, e.g. facebook_id=12345 for a stored
		// id of 12345.
		String url_getprofile = String
				.format(AppConstants.FACUP_Feeds.URL_CHECKUSER.getFeed(),
						"facebook_id=" + uInfo.get_fbid());
		Logger.i(TAG, "url_getprofile=" + url_getprofile);
		// AQuery invokes renderProfile reflectively with (url, body, status) when the request
		// ends, so its name and parameter list must match.
		aq.ajax(url_getprofile, String.class, this, "renderProfile");
	}

	/**
	 * A true status with message OK stores the data object under facup_profile and syncs uInfo;
	 * any other message syncs only if a profile was stored earlier; ChatService is started in both
	 * cases. A false or absent status means the server has no profile.
	 */
	public void renderProfile(String url, String json, AjaxStatus status) {
		Logger.i(TAG, "json_tor url =" + url);
		Logger.i(TAG, "json_tor status =" + status.getCode());
		Logger.i(TAG, "json_tor json  =" + json);
		// no body when the request failed
		if (json == null) {
			return;
		}
		JsonParser jsonParser = new JsonParser();
		// The body must parse as a JSON object; status defaults to false when the key is absent.
		JsonObject jsonResp = (JsonObject) jsonParser.parse(json.toString());
		JsonObject data = null;
		boolean _status = false;
		if (jsonResp.has("status")) {
			_status = jsonResp.get("status").getAsBoolean();
		}
		if (_status) {
			Logger.d(TAG, "PROFILE RECIEVE FROM SERVER");
			data = jsonResp.getAsJsonObject("data");
			Logger.i(TAG, "CheckCallBack profile_RESULT=" + data.toString());

			String message = "";
			if (jsonResp.has("message")) {
				message = jsonResp.get("message").getAsString();
			}
			Logger.i(TAG, "CheckCallBack message=" + message);
			if (message.contentEquals("OK")) {
				PrefUtility.put("facup_profile", data.toString());
				Logger.i(TAG, "PrefUtility FACUP_PROFILE="
						+ PrefUtility.get("facup_profile", ""));
				uInfo.SyncData();
			} else {
				if (PrefUtility.get("facup_profile", null) != null) {
					uInfo.SyncData();
				}
			}

			// Reached for every true status, whether or not the message was OK.
			Intent intent = new Intent(getActivity(), ChatService.class);
			getActivity().startService(intent);

		} else {
			Logger.d(TAG, "NO PROFILE IN SERVER");

			Logger.d(TAG, "uInfo.get_uuid()=" + uInfo.get_uuid());
			// Without a uuid the user is sent to ConfirmProfile with a plain startActivity, so no
			// result comes back here; with a uuid nothing but a log happens.
			if (uInfo.get_uuid() == null) {

				new AlertDialog.Builder(
						getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("FA CUP").setMessage("Please Confirm Profile")
						// Set Positive Button
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Handler handler = new Handler();
										handler.post(new Runnable() {
											public void run() {
												Intent intent = null;
												intent = new Intent(
														getActivity(),
														ConfirmProfile.class);
												startActivity(intent);
												getActivity()
														.overridePendingTransition(
																R.anim.fade_in_right,
																R.anim.fade_out_left);
											}
										});

									}
								}).show();
			} else {
				Logger.d(TAG, "uInfo.get_uuid()=" + uInfo.get_uuid());
			}

		}
	}

	/**
	 * Three cases: no Facebook id gives the login prompt; an id but no uuid gives a dialog titled
	 * for profile confirmation whose Yes launches the same Facebook login with code 700; both
	 * present open ActivityLiveGame with from set to FragmentLiveGame.
	 */
	public void playgameClick(final View view) {

		switch (view.getId()) {
		case R.id.btn_playgame:
			Utils.clearGC();
			Logger.i(TAG, "btn_playgame btn_invite=");

			if (uInfo.get_fbid() == null) {
				Logger.d(TAG, "get_fbid=" + uInfo.get_fbid());
				new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("FA CUP")
						.setMessage("Please Login Facebook")
						// Set Positive Button
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										Handler handler = new Handler();
										handler.post(new Runnable() {
											public void run() {
												Bundle b = new Bundle();
												b.putString("login_type",
														"facebook");
												b.putString("fb_action", "login");
												Intent intent = new Intent(
														getActivity(),
														AccountFacebook_New.class);
												intent.putExtras(b);
												startActivityForResult(intent, 700);
												getActivity()
														.overridePendingTransition(
																R.anim.fade_in_right,
																R.anim.fade_out_left);
											}
										});

									}
								}).show();
			} else {
				Logger.d(TAG, "uInfo.get_uuid()=" + uInfo.get_uuid());
				if (uInfo.get_uuid() == null) {
					new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle("FA CUP")
							.setMessage("Please Confirm Profile")
							// Set Positive Button
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int which) {
											Handler handler = new Handler();
											handler.post(new Runnable() {
												public void run() {
													Bundle b = new Bundle();
													b.putString("login_type",
															"facebook");
													b.putString("fb_action", "login");
													Intent intent = new Intent(
															getActivity(),
															AccountFacebook_New.class);
													intent.putExtras(b);
													startActivityForResult(intent, 700);
													getActivity()
															.overridePendingTransition(
																	R.anim.fade_in_right,
																	R.anim.fade_out_left);
												}
											});

										}
									}).show();
				} else {
					Bundle ac_re = new Bundle();
					ac_re.putString("from", "FragmentLiveGame");
					// mContext is the activity stored by onAttach, so the cast to Activity below
					// holds once the fragment has been attached.
					Intent in_re = new Intent(mContext, ActivityLiveGame.class);
					in_re.putExtras(ac_re);
					((Activity) mContext).startActivity(in_re);
					((Activity) mContext).overridePendingTransition(
							R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
				}
			}

			break;
		default:
			break;
		}

	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept in a static field for playgameClick, which launches through this activity rather
		// than getActivity().
		mContext = activity;

	}

	/**
	 * Only code 700 leads to more work: when the param_result extra contains complete, the profile
	 * is checked again. Code 702 only logs, and a null Intent skips both.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG, "requestCode=" + requestCode);
		Logger.i(TAG, "resultCode=" + resultCode);
		switch (requestCode) {

		case 700:
			Logger.i(TAG, "resultCode=" + resultCode);
			if (data != null) {
				String result = data.getExtras().getString("param_result");
				Logger.d(TAG, "Account Faceboook result 1 700:" + result);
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
				String result = data.getExtras().getString("param_result");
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

	/**
	 * Each lifecycle override from here to onDetach only logs and defers to the superclass.
	 */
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
	public void onDetach() {
		super.onDetach();
		Logger.v(TAG, "onDetach called");
	}

}
