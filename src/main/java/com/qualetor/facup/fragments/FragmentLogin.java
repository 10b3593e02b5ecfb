/*
 * Shows a Facebook login/logout button and a profile button, each launching AccountFacebook_New or
 * ConfirmProfile for a result. The login icon mirrors whether UserInfo holds a uuid and is
 * refreshed by check_fb_button. When a login returns complete and an id is known, CheckProfile
 * queries the check-user feed through aq1, which onAttach creates. renderProfile then copies the
 * returned profile into UserInfo and PrefUtility and switches the icon to logout. Request code 700
 * marks the account activity and 702 the profile screen; only 700 leads to further work.
 */
package com.qualetor.facup.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.qualetor.facup.AccountFacebook_New;
import com.qualetor.facup.ConfirmProfile;
import com.qualetor.facup.R;
import com.qualetor.facup.utils.AppConstants;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.PrefUtility;
import com.facebook.Session;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class FragmentLogin extends Fragment {

	private View mContainer;
	private static final String TAG = "FragmentLogin";
	/**
	 * Created in onAttach, which the fragment lifecycle runs before any click can reach
	 * CheckProfile.
	 */
	AQuery aq1;
	Context mContext;
	private ImageView login_button;
	private AppConstants.UserInfo uInfo = AppConstants.UserInfo.INSTANCE;
	/**
	 * Preference key for the raw profile JSON; it is the same facup_profile key FragmentLiveGame
	 * writes.
	 */
	private String ShareDo7HDProfile = "facup_profile";

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable
							 ViewGroup container,
							 @Nullable
							 Bundle savedInstanceState) {
		mContainer = inflater.inflate(R.layout.fragment_login, null);
		// Must be assigned before check_fb_button runs, since that method sets its image.
		login_button = (ImageView) mContainer.findViewById(R.id.login_button);
		login_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With a known uuid, AccountFacebook_New is started with fb_action "logout"; an
				// open Facebook session first re-syncs data and refreshes the icon.
				if (uInfo.get_uuid() != null) {
					boolean enableButtons = false;
					Session session = Session.getActiveSession();
					if (session != null && session.isOpened()) {
						enableButtons = true;
					}
					if (enableButtons) {
						uInfo.SyncData();
						check_fb_button();
					}
					Bundle b = new Bundle();
					b.putString("login_type",
							"facebook");
					b.putString("fb_action", "logout");
					Intent intent = new Intent(getActivity(),
							AccountFacebook_New.class);
					intent.putExtras(b);
					startActivityForResult(intent, 700);
				} else {
					Bundle b = new Bundle();
					b
							.putString("login_type",
									"facebook");
					b.putString("fb_action", "login");
					Intent intent = new Intent(getActivity(),
							AccountFacebook_New.class);
					intent.putExtras(b);
					startActivityForResult(intent, 700);
				}
			}
		});
		ImageView to_profile = (ImageView) mContainer.findViewById(R.id.to_profile);
		to_profile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an id, ConfirmProfile opens with code 702 in edit mode when a uuid exists
				// and in register mode otherwise; without one, AccountFacebook_New starts with
				// code 700 but without an fb_action extra.
				if (uInfo.get_id() != null) {

					Logger.v(TAG, "get_id facebook ="
							+ uInfo.get_id());
					Bundle b = new Bundle();
					Logger.v(TAG, "get_uuid from bbtv ="
							+ uInfo.get_uuid());
					if (uInfo.get_uuid() != null) {
						b.putString("confirm_type",
								"edit");
						Logger.v(TAG, "CONFIRMTYPE EDIT");
					} else {
						b.putString("confirm_type",
								"register");
						Logger.v(TAG, "CONFIRMTYPE REGISTER");
					}
					Intent intent = new Intent(getActivity(),
							ConfirmProfile.class);
					intent.putExtras(b);
					startActivityForResult(intent, 702);

				}else{
					Bundle b = new Bundle();
					b
							.putString("login_type",
									"facebook");
					Intent intent = new Intent(getActivity(),
							AccountFacebook_New.class);
					intent.putExtras(b);
					startActivityForResult(intent, 700);
				}
			}
		});
		// Sets the initial icon from the current uuid before the view is returned.
		check_fb_button();
		return mContainer;
	}

	/**
	 * The icon depends on the uuid alone: any non-null uuid, even an empty one, shows the logout
	 * image.
	 */
	private void check_fb_button() {

		Logger.v(TAG, "uInfo="
				+ uInfo.get_uuid());
		
		if (uInfo.get_uuid() != null) {
			login_button.setImageDrawable(getResources().getDrawable(
					R.drawable.facebook_logout));
		} else {
			login_button.setImageDrawable(getResources().getDrawable(
					R.drawable.facebook_login));
		}
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach");
		mContext = activity;
		aq1 = new AQuery(activity);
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
	public void onDetach() {
		super.onDetach();
		Logger.v(TAG, "onDetach called");
	}

	/**
	 * Result codes match the launches above; both cases read param_result from the Intent extras
	 * and test it with contains("complete").
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG, "requestCode=" + requestCode);
		Logger.i(TAG, "resultCode=" + resultCode);
		switch (requestCode) {

		case 700:
			Logger.i(TAG, "resultCode=" + resultCode);

			if (data != null) {
				String result = data.getExtras()
						.getString("param_result");
				Log.d(TAG, "Account Faceboook result 1 700:" + result);
				// A logout also completes: with the user cleared there is nothing to check, only
				// the icon to refresh.
				if (result.contains("complete")) {
					if (uInfo.get_id() != null) {
						CheckProfile();
					} else {
						check_fb_button();
					}
				}
			} else {
				Log.d(TAG, "From Account Faceboook is null ");
			}
			break;
		case 702:
			Logger.i(TAG, "resultCode=" + resultCode);
			Logger.i(TAG, "data=" + data);
			if (data != null) {
				String result = data.getExtras()
						.getString("param_result");
				Log.d(TAG, "From Confirm profile result 1 702:" + result);
				// Profile confirmation results are only logged, and the icon is not refreshed
				// here.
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


	private void CheckProfile() {

		String url_getprofile = "";
		// Any fbid other than the empty string, including null because "".equals(null) is false,
		// selects facebook_id; both branches send get_id(), not get_fbid().
		if (!"".equals(uInfo.get_fbid())) {
			url_getprofile = String.format(
					AppConstants.FACUP_Feeds.URL_CHECKUSER.getFeed(),
					"facebook_id=" + uInfo.get_id());
		} else {
			url_getprofile = String.format(
					AppConstants.FACUP_Feeds.URL_CHECKUSER.getFeed(),
					"googleplus_id=" + uInfo.get_id());
		}

		Logger.i(TAG, "url_getprofile=" + url_getprofile);

		// The reply reaches renderProfile by reflection, so that method must stay public with the
		// (url, json, status) parameters.
		aq1.ajax(url_getprofile, String.class, this, "renderProfile");
	}

	/**
	 * Nothing happens unless the HTTP code is 200, so other codes, including failed requests,
	 * leave the UI unchanged.
	 */
	public void renderProfile(String url, String json, AjaxStatus status) {
		Logger.i(TAG, "json_tor url_getprofile url ="
				+ url);
		Logger.i(TAG,
				"json_tor url_getprofile json status =" + status.getCode());
		Logger.i(TAG, "json_tor url_getprofile json  =" + json);
		if (status.getCode() == 200) {
			JsonParser jsonParser = new JsonParser();
			JsonObject jsonResp = (JsonObject) jsonParser
					.parse(json.toString());
			JsonObject data = jsonResp.getAsJsonObject("data");
			Logger.i(TAG, "CheckCallBack profile_RESULT=" + data.toString());

			boolean _status = false;
			if (jsonResp.has("status")) {
				_status = jsonResp.get("status").getAsBoolean();
			}

			String _message = "";
			if (jsonResp.has("message")) {
				_message = jsonResp.get("message").getAsString();
			}
			Logger.i(TAG, "CheckCallBack message=" + _message);
			// status true with message OK updates the stored state; status true with any other
			// message does nothing; status false shows the message, or an empty toast if none was
			// sent.
			if (_status) {
				if (_message.contentEquals("OK")) {
					PrefUtility.put(ShareDo7HDProfile, data.toString());
					uInfo.SyncData();
					// Each field falls back to a default when missing: _id and id_card to "",
					// points to 0, and the three flags to false.
					String _id = "";
					Logger.i(TAG, "xxxxx=1111");
					if (data.has("_id")) {
						_id = data.get("_id").getAsString();
					}
					String fbid = "";
					int _points = 0;
					if (data.has("points")) {
						_points = data.get("points").getAsInt();
					}
					String _id_card = "";
					if (data.has("id_card")) {
						_id_card = data.get("id_card").getAsString();
					}
					boolean is_duplicated = false;
					if (data.has("is_duplicated")) {
						is_duplicated = data.get("is_duplicated").getAsBoolean();
					}
					boolean is_verified = false;
					if (data.has("is_verified")) {
						is_verified = data.get("is_verified").getAsBoolean();
					}
					boolean is_verified_by_email = false;
					if (data.has("is_verified_by_email")) {
						is_verified_by_email = data.get("is_verified_by_email")
								.getAsBoolean();
					}
					// fbid is read only for the log below; id_card is the one of the two that is
					// persisted.
					if (data.has("fbid")) {
						fbid = data.get("fbid").getAsString();
					}
					Logger.i(
							TAG,
							"_id_card=" + _id_card + ",fbid="
									+ fbid);


					Logger.d(
							TAG,
							"is_duplicated ="
									+ is_duplicated
									+ ",is_verified="
									+ is_verified
									+ ",is_verified_by_email="
									+ is_verified_by_email);

					uInfo.set_is_duplicated(is_duplicated);
					uInfo.set_is_verified(is_verified);

					uInfo.set_is_verified_by_email(is_verified_by_email);
					uInfo.set_points(_points);
					// A missing _id still sets the uuid to "", which check_fb_button treats as
					// logged in.
					uInfo.set_uuid(_id);

					PrefUtility.put("uuid", _id);
					// Points are stored as text, e.g. 120 becomes "120".
					PrefUtility.put("points", String.valueOf(_points));
					PrefUtility.put("verified_id_card", _id_card);

					// Sets the logout icon directly here instead of going through check_fb_button.
					login_button.setImageDrawable(getResources().getDrawable(
							R.drawable.facebook_logout));
				}

			} else {
				Toast.makeText(getActivity(), _message, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

}
