/*
 * Shows a profile form for the current user, fills it from the server and stored data, checks the
 * entries and posts them to a register or update feed. onCreate reads confirm_type, wires the
 * views and watchers, then CheckProfile asks the check-user feed about the user. renderProfile
 * stores any returned profile in PrefUtility and uInfo, then calls LoadProfile to fill the form.
 * The confirm button runs ShowConFirmProfile's checks and a confirmation dialog, then
 * ConFirmProfile, which copies the form into uInfo, merges the email into the shared list in
 * MainGlobals, saves the profile JSON and posts it. CONFIRMTYPE is set at start and switched to
 * edit when the server already knows the user; it picks the feed and decides whether the back key
 * may close the screen.
 */
package com.qualetor.facup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qualetor.facup.fragments.MainActivity;
import com.qualetor.facup.rabbit.ChatRabbitMQConnector;
import com.qualetor.facup.rabbit.Do7HDRabbit;
import com.qualetor.facup.utils.AppConstants;
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.MainGlobals;
import com.qualetor.facup.utils.PrefUtility;
import com.qualetor.facup.utils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State here is shared by two asynchronous AQuery requests, the profile check and the final post.
 * Both callbacks are delivered on the UI thread and write into the views through aq1.
 */
public class ConfirmProfile extends Activity {
	private String TAG = "ConfirmProfile";
	/**
	 * Overwritten in onCreate and again in ConFirmProfile from CONFIRMTYPE just before posting, so
	 * this initial value only matters if neither assignment runs.
	 */
	private String Url_Register = AppConstants.FACUP_Feeds.Feed_Register.getFeed();
	private String Url_UpdateRegister = AppConstants.FACUP_Feeds.Feed_UpdateRegister.getFeed();
	Context mContext;
	private MainGlobals mg = MainGlobals.getInstance();
	/**
	 * Enum singleton holding the current user's fields. LoadProfile reads it to fill the form, and
	 * ConFirmProfile writes the form back into it before building the request.
	 */
	private AppConstants.UserInfo uInfo = AppConstants.UserInfo.INSTANCE;
	private AQuery aq1;
	private AQuery aq2;
	AlertDialog.Builder mBuilder;
	private EditText mProfile_email;
	private EditText mProfile_invite_from;
	private EditText mProfile_id_card;
	private EditText mProfile_mobile;
	SegmentedGroup profile_segmented_control;
	RadioButton mRadioMale;
	RadioButton mRadioFemale;
	/**
	 * Preference keys whose values, when set, hold a JSON object string for that social profile.
	 * LoadProfile nests them into social_media, and ConFirmProfile reads the Facebook id from the
	 * first.
	 */
	private String ShareFacebookKey = "facup_facebook_profile";
	private String ShareGoogleKey = "facup_google_profile";
	/**
	 * False in edit mode, or once renderProfile sees a true status. Only ConFirmProfile's extra
	 * uid put reads it.
	 */
	boolean is_type_register = true;
	/**
	 * Either edit or any other value, which means register. It chooses the feed in ConFirmProfile
	 * and the back-key behaviour in onKeyDown. It stays empty when the intent has no extras.
	 */
	private String CONFIRMTYPE = "";
	/**
	 * Filled from the stored Facebook profile's id in ConFirmProfile and sent as fbid. It stays
	 * empty when no Facebook profile is stored.
	 */
	private String fbid = "";
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_profile);
		Logger.i(TAG, "###onCreate "+TAG);
		try {
		   
			mContext = this;
			aq1 = new AQuery(this);
			aq2 = new AQuery(this);
			
			// Without extras, the empty CONFIRMTYPE stays and behaves as register mode. With
			// extras but no confirm_type, getString returns null, contentEquals throws, and the
			// catch below finishes and relaunches the app.
			Bundle res = this.getIntent().getExtras();
			if (res != null) {
				CONFIRMTYPE = res.getString("confirm_type");
				Logger.i(TAG, "CONFIRMTYPE="+CONFIRMTYPE);
				if(CONFIRMTYPE.contentEquals("edit")){
					Logger.i(TAG, "CONFIRMTYPE edit ="+CONFIRMTYPE );
					Url_Register = AppConstants.FACUP_Feeds.Feed_UpdateRegister.getFeed();
					Logger.i(TAG, "CONFIRMTYPE Url_UpdateRegister ="+Url_Register);
					is_type_register = false;
					aq1.id(R.id.txt_header_title).text("EDIT");
				}else{
					Logger.i(TAG, "CONFIRMTYPE register ="+CONFIRMTYPE);
					Url_Register = AppConstants.FACUP_Feeds.Feed_Register.getFeed();
					Logger.i(TAG, "CONFIRMTYPE Url_Register ="+Url_Register);
					is_type_register = true;
					aq1.id(R.id.txt_header_title).text("REGISTER");
				}
			}
			
			// AQuery finds ConfirmClick by name through reflection, so it must stay public, take a
			// View and keep this exact name. Both buttons share it and it switches on the view id.
			aq1.id(R.id.btn_confirm).clicked(this, "ConfirmClick");
			aq1.id(R.id.btn_back).clicked(this, "ConfirmClick");
			
			profile_segmented_control = (SegmentedGroup)findViewById(R.id.segmented1);
			profile_segmented_control.setTintColor(Color.parseColor("#467edb"));
			mRadioMale = (RadioButton) findViewById(R.id.option_male);
			mRadioFemale = (RadioButton) findViewById(R.id.option_female);
			// The profile_gender text view is the single place gender is kept. This listener
			// writes male or female into it, and ShowConFirmProfile and ConFirmProfile read it
			// back.
			profile_segmented_control.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					Logger.d("chk", "id"+checkedId);
					if(checkedId == R.id.option_male){
						aq1.id(R.id.profile_gender).text("male");
					}else if(checkedId == R.id.option_female){
						aq1.id(R.id.profile_gender).text("female");
					}
					
				}
			});
			
				// The watchers are attached before CheckProfile, so the text LoadProfile sets
				// later fires them. Loaded values that fail the checks therefore show field errors
				// at once.
				mProfile_email = (EditText) findViewById(R.id.profile_email);
				mProfile_email.addTextChangedListener(mEmailEntryWatcher);
				mProfile_invite_from = (EditText) findViewById(R.id.profile_invite_from);
				mProfile_id_card = (EditText) findViewById(R.id.profile_id_card);
				mProfile_id_card.addTextChangedListener(mIDCardEntryWatcher);
				mProfile_mobile = (EditText) findViewById(R.id.profile_mobile);
				mProfile_mobile.addTextChangedListener(mMobileEntryWatcher);
				
				Logger.i(TAG, "LoadProfile");
				// Starts the asynchronous check; the form stays empty until renderProfile runs.
				CheckProfile();
		} catch (Exception ex) {
			Logger.i(TAG, "ex="+ex);
			((Activity) mContext).finish();
			Utils.startApplication(mContext, ((Activity) mContext).getApplication().getPackageName());
			Logger.i(TAG, "restart ="+((Activity) mContext).getApplication().getPackageName());
		}

	}
	
	/**
	 * Formats the stored Facebook id into the check-user feed template as a facebook_id= part. The
	 * String result goes to renderProfile, which AQuery finds by name, so that method must stay
	 * public with its (String, String, AjaxStatus) signature.
	 */
	private void CheckProfile() {
		String url_getprofile = "";
		url_getprofile = String.format(AppConstants.FACUP_Feeds.URL_CHECKUSER.getFeed(), "facebook_id="+uInfo.get_fbid());
		Logger.i(TAG, "url_getprofile="+url_getprofile);
		aq1.ajax(url_getprofile, String.class, this, "renderProfile");
		

	}
	
	/**
	 * Handles the response to CheckProfile. A true status marks the screen as editing. With
	 * message OK it also replaces the stored profile, copies the flags and ids into uInfo and the
	 * preferences, and switches CONFIRMTYPE to edit. With a true status but another message, it
	 * only syncs uInfo when a profile is already stored. In every case LoadProfile then fills the
	 * form.
	 */
	public void renderProfile(String url, String json, AjaxStatus status) {
		boolean _status = false;
		Logger.i(TAG, "json_tor url_getprofile url ="+url);
		Logger.i(TAG, "json_tor url_getprofile json status ="+status.getCode());
		Logger.i(TAG, "json_tor url_getprofile json  ="+json);
		JsonParser jsonParser = new JsonParser();
		// A failed check (no body) leaves the stored profile to fill the form.
		JsonObject jsonResp = json == null ? new JsonObject() : (JsonObject) jsonParser.parse(json.toString());
		JsonObject data = null;
		
		// A missing status field counts as false, which skips straight to LoadProfile.
		if (jsonResp.has("status")) _status = jsonResp.get("status").getAsBoolean();
		if (_status) {
			data = jsonResp.getAsJsonObject("data");
			Logger.i(TAG, "CheckCallBack profile_RESULT="+data.toString());
			
			String message = "";
			if (jsonResp.has("message")) message = jsonResp.get("message").getAsString();
			Logger.i(TAG, "CheckCallBack message="+message);
			if (message.contentEquals("OK")) {
				PrefUtility.put("facup_profile", data.toString());
				Logger.i(TAG, "PrefUtility FACUP_PROFILE="+PrefUtility.get("facup_profile", ""));
				uInfo.SyncData();
				int _points = 0;
				String _id = "";
				String _id_card = "";
				// Each field is optional. An absent one keeps its default of 0, empty string or
				// false, and that default is still written to uInfo and the preferences below.
				if (data.has("_id")) {
					_id = data.get("_id").getAsString();
				}
				if (data.has("points")) _points = data.get("points").getAsInt();
				if (data.has("id_card")) {
					_id_card = data.get("id_card").getAsString();
				}
				Logger.i(TAG, "_id_card="+_id_card);
				Logger.i(TAG, "_points="+_points);
				boolean is_duplicated = false;
				boolean is_verified = false;
				boolean is_verified_by_email = false;
				String invite_code = "";
				if (data.has("is_duplicated")) is_duplicated = data.get("is_duplicated").getAsBoolean();
				if (data.has("is_verified")) is_verified = data.get("is_verified").getAsBoolean();
				if (data.has("is_verified_by_email")) is_verified_by_email = data.get("is_verified_by_email").getAsBoolean();
				if (data.has("invite_code")) invite_code = data.get("invite_code").getAsString();
					
				Logger.d(TAG, "is_duplicated =" +is_duplicated  
						+",is_verified=" +is_verified 
						+",is_verified_by_email="+is_verified_by_email);
				uInfo.set_is_duplicated(is_duplicated );
				uInfo.set_is_verified(is_verified );
				uInfo.set_is_verified_by_email(is_verified_by_email );
				uInfo.set_points(_points);
				uInfo.set_uuid(_id);
				uInfo.set_invite_code(invite_code);
				PrefUtility.put("uuid", _id);
				PrefUtility.put("points", String.valueOf(_points));
				PrefUtility.put("verified_id_card", _id_card);
				mg.set_uuid(_id);
				
				// Switching to edit makes ConFirmProfile post to the update feed and lets the back
				// key close the screen, even when the screen was opened to register.
				CONFIRMTYPE = "edit";
				Logger.d(TAG, "_id =" +_id);
				
			} else {
				//	no store profile in server
				if (PrefUtility.get("facup_profile",null) != null)
					uInfo.SyncData();
			}
			// Applied whenever status is true, even when message is not OK and CONFIRMTYPE keeps
			// its earlier value.
			is_type_register = false;
			aq1.id(R.id.txt_header_title).text("EDIT");
		}
		try {
			LoadProfile();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Fills the form from uInfo, but only when uInfo has an id; otherwise the fields stay as laid
	 * out. Any exception inside is logged and ends the method, such as a stored social profile
	 * that is not valid JSON. Later steps, like the gender selection, are then skipped.
	 */
	private void LoadProfile() throws JSONException{
		try {
			if(uInfo.get_id()!=null){
			
			uInfo.get_username();
			String profile_firstname = uInfo.get_first_name();
			String profile_lastname = uInfo.get_last_name();
			String profile_email = uInfo.get_email();
			String profile_id_card = uInfo.get_id_card();
			String profile_fullname = uInfo.get_name();
			String profile_pic = uInfo.get_profile_image();
			// A missing gender is shown as male. Any value other than male selects female further
			// down.
			String profile_gender = (uInfo.get_gender() == null) ? "male" : uInfo.get_gender();
			uInfo.get_invite_code();
			String profile_address = uInfo.get_address();
			String profile_mobile = uInfo.get_mobile();
			aq1.id(R.id.profile_username).text(profile_fullname);
			aq1.id(R.id.profile_invite_from).text("");
			aq1.id(R.id.profile_gender).text(profile_gender);
			aq1.id(R.id.profile_address).text(profile_address);
			aq1.id(R.id.profile_mobile).text(profile_mobile);
			
			// For verified users, first name, last name, id card and mobile are greyed and
			// disabled. Unverified users can still edit them.
			if (uInfo.get_is_verified()) {
				Logger.i(TAG, "uInfo.get_is_verified() yes ="+uInfo.get_is_verified());
				aq1.id(R.id.profile_firstname).text(profile_firstname).backgroundColor(getResources().getColor(R.color.gray)).enabled( false);
				aq1.id(R.id.profile_lastname).text(profile_lastname).backgroundColor(getResources().getColor(R.color.gray)).enabled( false);
				aq1.id(R.id.profile_id_card).text(profile_id_card).backgroundColor(getResources().getColor(R.color.gray)).enabled( false);
				aq1.id(R.id.profile_mobile).text(profile_mobile).backgroundColor(getResources().getColor(R.color.gray)).enabled( false);
			} else {
				Logger.i(TAG, "uInfo.get_is_verified() no ="+uInfo.get_is_verified());
				aq1.id(R.id.profile_firstname).text(profile_firstname);
				aq1.id(R.id.profile_lastname).text(profile_lastname);
				aq1.id(R.id.profile_id_card).text(profile_id_card);
			}
			
			// Email is locked on its own, by the email verification flag.
			if (uInfo.get_is_verified_by_email()) {
				aq1.id(R.id.profile_email).text(profile_email).backgroundColor(getResources().getColor(R.color.gray)).enabled( false);
			} else {
				aq1.id(R.id.profile_email).text(profile_email);
			}
			
			/* Get Profile Image */
			aq1.id(R.id.profile_pic).image(profile_pic,true,true,0,0,new BitmapAjaxCallback() {
		        @Override
		        public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
		        	iv.setImageBitmap(Utils.getCroppedBitmap(bm));
		        	
		        }
			}.header("User-Agent", "android"));
			
			/* Social Media */
			JSONObject social_media = new JSONObject();
			String facebook_profile = PrefUtility.get(ShareFacebookKey, "");
			Logger.i(TAG, "facebook_profile="+facebook_profile );
			if (facebook_profile!="") {
				JSONObject ob_facebook = new JSONObject(facebook_profile);
				social_media.put("facebook", ob_facebook);
				Logger.i(TAG, "facebook_profile 11 ="+ob_facebook);
			}else{
				Logger.i(TAG, "facebook_profile 22 ="+facebook_profile);
			}
			
			String google_profile = PrefUtility.get(ShareGoogleKey, "");
			Logger.i(TAG, "google_profile="+google_profile );
			if (google_profile!="") {
				JSONObject ob_google = new JSONObject(google_profile );
				social_media.put("googleplus", ob_google);
				Logger.i(TAG, "googleplus 11 ="+ob_google);
			}else{
				Logger.i(TAG, "google_profile 22 ="+google_profile);
			}
			
			uInfo.set_social_media(social_media);
			Logger.i(TAG, "set_social_media="+uInfo.get_social_media().toString());
			
				// Clicking the radio button also fires the segmented listener, which writes the
				// same gender text again.
				if(profile_gender.contentEquals("male")){
					Logger.i(TAG, "gender=male" );
					aq1.id(R.id.profile_gender).text("male");
					aq1.id(R.id.option_male).click();
				}else{
					Logger.i(TAG, "gender=female" );
					aq1.id(R.id.profile_gender).text("female");
					aq1.id(R.id.option_female).click();
				}
				
			}
		} catch (Exception ex) {
			Logger.i(TAG, "profile ex "+ex);
		}
		
	}

	/**
	 * The back button finishes the screen in either mode, unlike the back key, which register mode
	 * blocks.
	 */
	public void ConfirmClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			Utils.clearGC();
			finish();
			break;
			
		case R.id.btn_confirm:
			ShowConFirmProfile();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure with a toast or a field
	 * error. The order is first name, last name, name, email format, id card checksum, address,
	 * then mobile length. Only when all pass does it show the confirmation dialog, whose yes
	 * button calls ConFirmProfile.
	 */
	private void ShowConFirmProfile(){
		
		/* Check Validated */
		if(aq1.id(R.id.profile_firstname).getText().toString().trim().equals("")){
			Toast.makeText(this   ,"FirstName is required!",Toast.LENGTH_SHORT).show();
		}else if(aq1.id(R.id.profile_lastname ).getText().toString().trim().equals("")){
			Toast.makeText(this,"LastName is required!",Toast.LENGTH_SHORT).show();
		}else if(aq1.id(R.id.profile_username ).getText().toString().trim().equals("")){
			aq1.id(R.id.profile_username).getTextView().requestFocus();
			Toast.makeText(this,"Name is required!",Toast.LENGTH_SHORT).show();
		}else{
			// The email is checked on the raw text without trimming, so leading or trailing spaces
			// fail the pattern.
			Boolean b = validEmail(aq1.id(R.id.profile_email).getText().toString());
			Logger.i(TAG, "id card b=" + b);
			if (b) {
				mProfile_email.setError(null);
				if(mProfile_email.getError() != null){
					aq1.id(R.id.profile_email).getTextView().requestFocus();
					Toast.makeText(this,"Invalid email address",Toast.LENGTH_SHORT).show();
				}else if(aq1.id(R.id.profile_email).getText().toString().trim().equals("")){
					aq1.id(R.id.profile_email).getTextView().requestFocus();
					Toast.makeText(this,"Email is required!",Toast.LENGTH_SHORT).show();
				}else{
					// validPID returns false for anything that is not 13 characters long,
					// including empty text, so that case sets the id card field error.
					Boolean b1 = validPID(aq1.id(R.id.profile_id_card).getText().toString().trim());
					Logger.i(TAG, "id card b=" + b);
					if (b1) {
						mProfile_id_card.setError(null);
						if(aq1.id(R.id.profile_id_card).getText().toString().trim().equals("")){
							aq1.id(R.id.profile_id_card).getTextView().requestFocus();
							Toast.makeText(this,"ID CARD is required!",Toast.LENGTH_SHORT).show();
						}else if( aq1.id(R.id.profile_address).getText().toString().trim().equals("") ){
							aq1.id(R.id.profile_address).getTextView().requestFocus();
							Toast.makeText(this,"Address is required!",Toast.LENGTH_SHORT).show();
						}else{
							Boolean b2 = validMobile(aq1.id(R.id.profile_mobile).getText().toString().trim());
							Logger.i(TAG, "mobile b=" + b2);
							if (b2) {
								mProfile_mobile.setError(null);
								if( aq1.id(R.id.profile_mobile).getText().toString().trim().equals("") ){
									aq1.id(R.id.profile_mobile).getTextView().requestFocus();
									Toast.makeText(this,"Mobile is required!",Toast.LENGTH_SHORT).show();
								}else{
									
									// Html.fromHtml turns the br tags into line breaks and treats
									// the newline characters as plain whitespace. String.valueOf
									// below keeps only the text. Gender is shown with one of two
									// labels, chosen by whether profile_gender reads male.
									Spanned message = Html.fromHtml("กรุณาตรวจสอบข้อมูลของท่านอีกครั้ง เพราะข้อมูลดังกล่าวจะถูกนำไปใช้ในการรับของรางวัล และท่านจะไม่สามารถแก้ไขข้อมูลได้อีก" +
											"\n<br /><br />ชื่อ : "+aq1.id(R.id.profile_firstname).getText()+
											"\n<br />นามสกุล : "+aq1.id(R.id.profile_lastname).getText()+
											"\n<br />อีเมลล์ : "+aq1.id(R.id.profile_email).getText()+
											"\n<br />บัตรประชาชน : "+aq1.id(R.id.profile_id_card).getText()+
											"\n<br />ที่อยู่ : "+aq1.id(R.id.profile_address).getText()+
											"\n<br />เบอร์โทร : "+aq1.id(R.id.profile_mobile).getText()+
											"\n<br />อินไวท์โค๊ด : "+aq1.id(R.id.profile_invite_from).getText()+
											"\n<br />เพศ: "+(aq1.id(R.id.profile_gender).getText().toString().contentEquals("male")  ?  "ชาย" : "หญิง" )+ 
											"\n");
									
	                                // Nothing is sent until the positive button is pressed; the
	                                // negative button only closes the dialog and leaves the form
	                                // as it is.
	                                new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
	                                        .setTitle("แจ้งเตือน")
	                                        .setMessage(String.valueOf(message))
	                                        .setPositiveButton("ใช่", new DialogInterface.OnClickListener() {
	                                            @Override
	                                            public void onClick(DialogInterface dialog, int which) {
	                                                dialog.dismiss();
	                                                ConFirmProfile();
	                                                
	                                            }
	                                        })
	                                        .setNegativeButton("ไม่", new DialogInterface.OnClickListener() {
	                                            @Override
	                                            public void onClick(DialogInterface dialog, int which) {
	                                                dialog.dismiss();
	                                            }
	                                        })
	                                        .show();
									
									 
								}
							} else {
								mProfile_mobile.setError("Enter a valid id mobile");
							}
						}
					} else {
						aq1.id(R.id.profile_id_card).getTextView().requestFocus();
						mProfile_id_card.setError("Enter a valid id card");
					}
				}
			} else {
				aq1.id(R.id.profile_email).getTextView().requestFocus();
				mProfile_email.setError("Enter a valid Email");
			}
		}
		
	}
	

	/**
	 * Copies the form into uInfo, builds the profile JSON, saves it locally and posts it with a
	 * token. The server's reply decides whether the result is set and the screen closes.
	 */
	private void ConFirmProfile() {
		Logger.i(TAG, "ConFirmProfile");
		
		JSONArray arrEmail;
		String new_email = aq1.id(R.id.profile_email).getText().toString().trim();
		uInfo.set_email(new_email);

		/* Update JsonArray EmailList */
		if (mg.get_emails()!=null && !mg.get_emails().toString().equals("[null]")) {	
			
			arrEmail = mg.get_emails();
			String tmpEmail="";
			Logger.i(TAG, "mg.get_emails()!=null");
			
			boolean found = false;
			for (int i = 0; i < arrEmail.length(); i++) {
				try {
					// A failing get is only printed, so tmpEmail keeps the previous element's
					// value for that comparison.
					tmpEmail = arrEmail.get(i).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (tmpEmail.contentEquals(new_email)) {
					Logger.i(TAG, "have "+new_email);
					found = true;
					break;
				}
			}
			if (!found) {
				Logger.i(TAG, "add "+new_email);
				arrEmail.put(new_email);
			}
			mg.set_emails(arrEmail);
			
		} else {
			Logger.i(TAG, "mg.get_emails()==null");
			arrEmail = new JSONArray();
			arrEmail.put(new_email);
			mg.set_emails(arrEmail);
		}

		/* update Profile */
		String new_profile_name = aq1.id(R.id.profile_username).getText().toString().trim();
		uInfo.set_username(new_profile_name);
		uInfo.set_name(new_profile_name);
		String new_first_name = aq1.id(R.id.profile_firstname).getText().toString().trim();
		uInfo.set_first_name(new_first_name);
		String new_profile_lastname = aq1.id(R.id.profile_lastname).getText().toString().trim();
		uInfo.set_last_name(new_profile_lastname);
		// Address, mobile, invite and id card are taken untrimmed, unlike the names and email.
		String new_profile_address = aq1.id(R.id.profile_address).getText().toString();
		uInfo.set_address(new_profile_address);
		String new_profile_mobile = aq1.id(R.id.profile_mobile).getText().toString();
		uInfo.set_mobile(new_profile_mobile);
		String new_invite_from = aq1.id(R.id.profile_invite_from).getText().toString();
		uInfo.set_birthday("");
		String new_gender = aq1.id(R.id.profile_gender).getText().toString().toLowerCase();
		uInfo.set_gender(new_gender);
		String new_profile_id_card = aq1.id(R.id.profile_id_card).getText().toString();
		uInfo.set_id_card(new_profile_id_card);
		
		// The stored Facebook profile must carry an id. If it is not valid JSON or has no id, fbid
		// keeps its previous value.
		String facebook_profile = PrefUtility.get(ShareFacebookKey, "");
		Logger.i(TAG, "facebook_profile="+facebook_profile );
		if (facebook_profile!="") {
			try {
				JSONObject ob_facebook = new JSONObject(facebook_profile);
				Logger.i(TAG, "fbid 11 ="+ob_facebook.getString("id"));
				fbid = ob_facebook.getString("id");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else{
			Logger.i(TAG, "facebook_profile 22 ="+facebook_profile);
		}
		
		// Birthday and invite_code are always sent empty, while invite_from carries what the user
		// typed.
		JSONObject UserObject_Profile = new JSONObject();
		Logger.i(TAG, "user_ new_title_gender="+new_gender);
		try {
			UserObject_Profile.put("account_type", uInfo.get_account_type());
			UserObject_Profile.put("device_id", uInfo.getDeviceId());
			UserObject_Profile.put("fbid", fbid);
			UserObject_Profile.put("id", uInfo.get_id());
			UserObject_Profile.put("email", uInfo.get_email());
			UserObject_Profile.put("id_card", uInfo.get_id_card());
			
			UserObject_Profile.putOpt("emails",arrEmail);
			
			UserObject_Profile.put("username", uInfo.get_username());
			UserObject_Profile.put("gender", new_gender);
			UserObject_Profile.put("birthday", "");
			UserObject_Profile.put("invite_code", "");
			UserObject_Profile.put("invite_from", new_invite_from);
			UserObject_Profile.put("name", new_profile_name);
			UserObject_Profile.put("first_name", uInfo.get_first_name());
			UserObject_Profile.put("last_name", uInfo.get_last_name());
			UserObject_Profile.put("profile_image", uInfo.get_profile_image());
			UserObject_Profile.put("social_media", uInfo.get_social_media());
			UserObject_Profile.put("address", new_profile_address);
			UserObject_Profile.put("mobile", new_profile_mobile);
			// Saved before the request, so the stored profile reflects the form whatever the
			// server answers.
			PrefUtility.put("facup_profile",UserObject_Profile.toString());
			Logger.i(TAG, "UserObject_Profile befor send="+UserObject_Profile );
		}catch (JSONException ex) {
			Logger.i(TAG, "user JSONException="+ex);
			ex.printStackTrace();
		}
		
		// The token is the MD5 of the email followed by this key, computed by Utils.md5, so a
		// changed email gives a changed token.
		String key = "YOUR_TOKEN_KEY";
		String user_key = uInfo.get_email()+key;
		String md5 = Utils.md5(user_key);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", String.valueOf(md5));
		params.put("profile", UserObject_Profile);
		// uid is sent in both modes, taken from uInfo's uuid as renderProfile or an earlier step
		// set it.
		params.put("uid", uInfo.get_uuid());
		
		if(!is_type_register){
			params.put("uid", uInfo.get_uuid());
			Logger.i(TAG, "params.put uuid="+uInfo.get_uuid());
		}
		
		this.getIntent().getExtras();
		// The feed follows CONFIRMTYPE, not is_type_register. renderProfile's switch to edit
		// therefore sends a user the server already knows to the update feed.
		if (CONFIRMTYPE.contentEquals("edit")) {
			Logger.i(TAG, "CONFIRMTYPE edit ="+CONFIRMTYPE );
			Url_Register = AppConstants.FACUP_Feeds.Feed_UpdateRegister.getFeed();
			Logger.i(TAG, "CONFIRMTYPE Url_UpdateRegister ="+Url_Register);
		}else{
			Logger.i(TAG, "CONFIRMTYPE register ="+CONFIRMTYPE);
			Url_Register = AppConstants.FACUP_Feeds.Feed_Register.getFeed();
			Logger.i(TAG, "CONFIRMTYPE Url_Register ="+Url_Register);
		}
		Logger.i(TAG, "Url_Register CONFIRMTYPE="+CONFIRMTYPE+",Url=" +Url_Register);
		
		// Handles the response to the post. The id card is stored as verified_id_card before the
		// status code is checked, so it is recorded even on an error code.
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {

				Logger.i(TAG, "resultServer status="+status.getCode());
				PrefUtility.put("verified_id_card",new_profile_id_card);
				Logger.i(TAG, "resultServer object="+object);
				
				try{
					switch(status.getCode()) {
						case 200:
								JSONObject data = null;
								if (object.has("data")) data = (JSONObject) object.get("data");
								Logger.d(TAG,"data from server="+data);
								String _message = "";
								if (object.has("message")) _message = object.get("message").toString();
								boolean _status = false;
								// Only a 200 with status true and a data object updates uInfo, the
								// preferences and the activity result. Both status branches then
								// show the server message, and the dialog's close button finishes
								// the screen. Other codes are only logged, and the form stays
								// open.
								if (object.has("status")) _status = object.optBoolean("status");
								Logger.d(TAG,"message="+_message);
								
								if(_status){
									if (data != null) {
										String _uuid = "";
										int _points = 0;
										String _id_card = "";
										String _invite_code = "";
										
										if (data.has("_id")) _uuid = (String) data.get("_id");
										// These casts expect a string id and integer points. Any
										// other type throws, the catch below logs it, and no
										// dialog is shown.
										if (data.has("points")) _points = (Integer) data.get("points");
										if (data.has("id_card")) _id_card =  (String)data.get("id_card");
										if (data.has("invite_code")) _invite_code = (String) data.get("invite_code");


										boolean is_duplicated = false;
										boolean is_verified = false;
										boolean is_verified_by_email = false;
										
										if (data.has("is_duplicated")) is_duplicated = data.optBoolean("is_duplicated");
										if (data.has("is_verified")) is_verified = data.optBoolean("is_verified");
										if (data.has("is_verified_by_email")) is_verified_by_email = data.optBoolean("is_verified_by_email");
										Logger.d(TAG, "is_duplicated =" +is_duplicated  +",is_verified=" +is_verified +",is_verified_by_email="+is_verified_by_email);
										uInfo.set_is_duplicated(is_duplicated );
										uInfo.set_is_verified(is_verified );
										uInfo.set_is_verified_by_email(is_verified_by_email );
										uInfo.set_invite_code(_invite_code );
										PrefUtility.put("facup_profile",data.toString());
										
										uInfo.SyncData();
										
										Logger.d(TAG, "data="+data.toString());
										Logger.d(TAG, "_points="+_points);
										

										PrefUtility.put("uuid", _uuid);
										PrefUtility.put("points", String.valueOf(_points));
										PrefUtility.put("invite_code", _invite_code);
										
										
										/* Return Back to Main */
										SetReturnResult();
									}
									
									new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
									.setTitle("แจ้งเตือน")
									.setMessage(_message)
									.setPositiveButton("ปิด", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										ConfirmProfile.this.finish();
									}
								}).show();
									
								}else{
									new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
									.setTitle("แจ้งเตือน")
									.setMessage(_message)
									.setPositiveButton("ปิด", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										ConfirmProfile.this.finish();
									}
								}).show();
								}
							
							break;
						case 400:
							Logger.d(TAG,"Error: HTTP 400 error");
							break;
						case 401:
							Logger.d(TAG,"Error: HTTP 401 error: Incorrect Server Name");
							break;
						case 403:
							Logger.d(TAG,"Error: HTTP 403 error: Check UserName and password");
							break;
						case 500:
							Logger.d(TAG,"Error: HTTP 500 error");
							break;
						default:
							Logger.d(TAG,"Error Unknown: Status is "+status);
							break;
					}
				}catch(Exception e){
					Logger.d(TAG,"Exception"+e);
				}

			}};
			
		// Because a params map is given, AQuery sends a POST to the chosen feed and passes the
		// parsed JSONObject to callback.
		aq1.ajax(Url_Register,params,  JSONObject.class,callback);
	}
	
	
	
	/**
	 * Only sets the result. Unlike finishWithResult it does not finish, and leaves closing to the
	 * dialog.
	 */
	private void SetReturnResult(){
		Bundle conData = new Bundle();
		conData.putString("param_result", "complete");
		Intent intent = new Intent();
		intent.putExtras(conData);
		((Activity) mContext).setResult(RESULT_OK, intent);
	}
	
	/**
	 * Matches Android's EMAIL_ADDRESS pattern against the whole string; empty text does not match.
	 */
	private boolean validEmail(String email) {
		java.util.regex.Pattern pattern = android.util.Patterns.EMAIL_ADDRESS;
		return pattern.matcher(email).matches();
	}

	/**
	 * Only the length is checked, so any 10 characters pass. For example, 0812345678 is accepted
	 * and 081234567 is not, and digits are not verified.
	 */
	private boolean validMobile(String mobile) {
		if (mobile.length() == 10)
			return true;
		return false;
	}
	
	/**
	 * Each watcher rechecks the field on every change, including text set from code, and sets or
	 * clears that field's error.
	 */
	private TextWatcher mMobileEntryWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String working = s.toString();
			Logger.i(TAG, "working="+working);
			
			Logger.i(TAG, "before="+before);
			Logger.i(TAG, "count="+count);

			Logger.i(TAG, "mobile working="+working);
			if (!validMobile(s.toString()))
				mProfile_mobile.setError("Enter a valid mobile");
			else {
				mProfile_mobile.setError(null);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private TextWatcher mEmailEntryWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String working = s.toString();
			Logger.i(TAG, "working="+working);
			
			Logger.i(TAG, "before="+before);
			Logger.i(TAG, "count="+count);

			Logger.i(TAG, "email working="+working);
			if (!validEmail(s.toString()))
				mProfile_email.setError("Enter a valid email address");
			else {
				mProfile_email.setError(null);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private TextWatcher mIDCardEntryWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String working = s.toString();
			Logger.i(TAG, "working="+working);
			
			Logger.i(TAG, "before="+before);
			Logger.i(TAG, "count="+count);

			Logger.i(TAG, "id card working="+working);
			// The length is checked first, so validPID only runs on 13-character input here.
			if (working.length() != 13)
				mProfile_id_card.setError("Enter a valid id card");
			else {
				Boolean b = ConfirmProfile.validPID(working);
				Logger.i(TAG, "id card b="+b);
				if (b) {
					mProfile_id_card.setError(null);
				} else {
					mProfile_id_card.setError("Enter a valid id card");
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	
	/**
	 * Checks a 13-digit id with a weighted checksum. Each of the first 12 digits is multiplied by
	 * a weight running from 13 down to 2, and the last digit must equal (11 - sum % 11) % 10. For
	 * 1234567890121 the sum is 352, 352 % 11 is 0 and (11 - 0) % 10 is 1, which matches the last
	 * digit. The first 12 characters must be digits, since any other character makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static boolean validPID(String id) {
		boolean valid = false;
		
		if (id.length() == 13) {
			int sum = 0;
			for (int i=0; i<12; i++) {
				sum += Integer.parseInt(String.valueOf(id.charAt(i))) *  (13-i);
			}
			// Subtracting '0' gives the digit value of the last character; a non-digit there
			// simply fails the comparison.
			if ((id.charAt(12)-'0') ==  (11-sum%11)%10) {
				valid = true;
			}
		}
		return valid;
	}
	
	/**
	 * Sets RESULT_OK with param_result complete and closes the screen at once.
	 */
	private void finishWithResult() {
		Logger.v(TAG, "return from confirm profile");
		Bundle conData = new Bundle();
		conData.putString("param_result", "complete");
		Intent intent = new Intent();
		intent.putExtras(conData);
		ConfirmProfile.this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	/**
	 * Disposes the direct RabbitMQ consumer before starting MainActivity. FLAG_ACTIVITY_CLEAR_TOP
	 * brings an existing MainActivity forward and closes the activities above it.
	 */
	private void ToMainAct(){
		ClearRabbitMQ();
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		ConfirmProfile.this.finish();
	}
	
	/**
	 * In edit mode the back key closes the screen. Otherwise it is consumed with a toast, so a
	 * user who is registering cannot leave by the back key. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed=false;
	
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(CONFIRMTYPE.contentEquals("edit")){
					Utils.clearGC();
					finish();
					consumed=true;
			}else{
				Toast.makeText(getBaseContext(), "Please Confirm Your Profile", Toast.LENGTH_SHORT).show();
				Utils.clearGC();
				consumed=true;
			}
		}else{
			consumed= super.onKeyDown(keyCode, event);
		}
		return consumed;
  };
  
  /**
   * Disposes the direct message consumer held by the Do7HDRabbit singleton, passing true, only
   * when one exists.
   */
  private void ClearRabbitMQ(){
		Do7HDRabbit do7r = Do7HDRabbit.getInstance();
		ChatRabbitMQConnector mMessageConsumerDirect = do7r.get_MessageConsumerDirect();
	
		if(mMessageConsumerDirect!=null){
			mMessageConsumerDirect.dispose(true);
			  Logger.i(TAG, "Remove mMessageConsumerDirect");
		  }
	}
}
