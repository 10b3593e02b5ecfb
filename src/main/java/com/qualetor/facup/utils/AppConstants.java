/*
 * Gathers the app's constants. The feed base is read once from the facup.server system property
 * when the class loads, the feed paths are enum constants joined to that base, and the signed-in
 * user is held as a single enum instance. UserInfo's fields change only through its setters,
 * clear_all and SyncData, which rebuilds them from the profile JSON saved in PrefUtility.
 * getDeviceId keeps its own value in PrefUtility as well.
 */
package com.qualetor.facup.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class AppConstants {

    /**
     * Base of every feed URL: the JVM setting facup.server (README), which a run points at the
     * stand-in server of stubs/server.
     */
    public static final String SERVER = System.getProperty("facup.server", "http://127.0.0.1:8080/");

    /**
     * Each constant stores a relative path without a leading slash, so SERVER has to end in one
     * for getFeed to give a valid URL.
     */
    public enum FACUP_Feeds {
        URL_NEWS("feed/news"),
        URL_VIDEOS("feed/videos"),
        URL_LIVE("feed/live"),
        URL_MATCH_RESULT("feed/result"),
        URL_FACUP_SCHEDULE("feed/schedule"),
        URL_PROFILE("member/profile"),
        /** One %s, which receives facebook_id=ID or googleplus_id=ID. */
        URL_CHECKUSER("member/checkuser?%s"),
        Feed_Register("member/register"),
        Feed_UpdateRegister("member/update");

        private final String path;

        FACUP_Feeds(String path) {
            this.path = path;
        }

        /**
         * Plain concatenation: for a base of "B/", URL_NEWS yields "B/feed/news".
         */
        public String getFeed() {
            return SERVER + path;
        }
    }

    /** The signed-in user. A user with no stored profile has a null uuid. */
    public enum UserInfo {
        /**
         * The only constant, so AppConstants.UserInfo.INSTANCE is the one shared user record.
         */
        INSTANCE;

        private String uuid, id, fbid, email, name, first_name, last_name, username, gender, birthday,
                address, mobile, id_card, invite_code, account_type, profile_image;
        private JSONArray emails;
        private JSONObject social_media;
        private int points;
        private boolean is_duplicated, is_verified, is_verified_by_email;

        /** Reloads every field from the profile JSON stored under "facup_profile". */
        public void SyncData() {
            // With no profile key, PrefUtility returns the null default; a null or empty profile
            // is treated as signed out.
            String profile = PrefUtility.get("facup_profile", null);
            if (profile == null || profile.isEmpty()) {
                clear_all();
                return;
            }
            try {
                // Only this constructor can throw here, and it does so before any field is
                // assigned. Malformed JSON therefore logs and leaves every field at its previous
                // value instead of clearing it.
                JSONObject o = new JSONObject(profile);
                uuid = text(o, "_id");
                id = text(o, "id");
                fbid = text(o, "fbid");
                email = text(o, "email");
                // optJSONArray and optJSONObject yield null when the key is missing or holds
                // another type.
                emails = o.optJSONArray("emails");
                name = text(o, "name");
                first_name = text(o, "first_name");
                last_name = text(o, "last_name");
                username = text(o, "username");
                gender = text(o, "gender");
                birthday = text(o, "birthday");
                address = text(o, "address");
                mobile = text(o, "mobile");
                id_card = text(o, "id_card");
                invite_code = text(o, "invite_code");
                account_type = text(o, "account_type");
                profile_image = text(o, "profile_image");
                social_media = o.optJSONObject("social_media");
                // Missing or non-numeric points become 0, and the three flags likewise default to
                // false.
                points = o.optInt("points", 0);
                is_duplicated = o.optBoolean("is_duplicated", false);
                is_verified = o.optBoolean("is_verified", false);
                is_verified_by_email = o.optBoolean("is_verified_by_email", false);
            } catch (JSONException e) {
                Logger.e("UserInfo", "SyncData " + e);
            }
        }

        private static String text(JSONObject o, String key) {
            // isNull is true for a missing key as well as for JSON null, so both map to null.
            // Other values come back as text; for example, a numeric id 42 becomes "42".
            return o.isNull(key) ? null : o.optString(key);
        }

        public void clear_all() {
            // Leaves the same state that SyncData leaves for a missing profile: strings and JSON
            // fields null, points 0 and flags false.
            uuid = id = fbid = email = name = first_name = last_name = username = gender = birthday = null;
            address = mobile = id_card = invite_code = account_type = profile_image = null;
            emails = null;
            social_media = null;
            points = 0;
            is_duplicated = is_verified = is_verified_by_email = false;
        }

        /** An id made once for this installation and kept in the settings. */
        public String getDeviceId() {
            String deviceId = PrefUtility.get("device_id", null);
            // The first call on a fresh install makes a random UUID and stores it; every later
            // call returns the stored one until the settings are wiped.
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                PrefUtility.put("device_id", deviceId);
            }
            return deviceId;
        }

        public String get_uuid() { return uuid; }
        public void set_uuid(String value) { uuid = value; }
        public String get_id() { return id; }
        public void set_id(String value) { id = value; }
        public String get_fbid() { return fbid; }
        public void set_fbid(String value) { fbid = value; }
        public String get_email() { return email; }
        public void set_email(String value) { email = value; }
        public JSONArray get_emails() { return emails; }
        public void set_emails(JSONArray value) { emails = value; }
        public String get_name() { return name; }
        public void set_name(String value) { name = value; }
        public String get_first_name() { return first_name; }
        public void set_first_name(String value) { first_name = value; }
        public String get_last_name() { return last_name; }
        public void set_last_name(String value) { last_name = value; }
        public String get_username() { return username; }
        public void set_username(String value) { username = value; }
        public String get_gender() { return gender; }
        public void set_gender(String value) { gender = value; }
        public String get_birthday() { return birthday; }
        public void set_birthday(String value) { birthday = value; }
        public String get_address() { return address; }
        public void set_address(String value) { address = value; }
        public String get_mobile() { return mobile; }
        public void set_mobile(String value) { mobile = value; }
        public String get_id_card() { return id_card; }
        public void set_id_card(String value) { id_card = value; }
        public String get_invite_code() { return invite_code; }
        public void set_invite_code(String value) { invite_code = value; }
        public String get_account_type() { return account_type; }
        public void set_account_type(String value) { account_type = value; }
        public String get_profile_image() { return profile_image; }
        public void set_profile_image(String value) { profile_image = value; }
        public JSONObject get_social_media() { return social_media; }
        public void set_social_media(JSONObject value) { social_media = value; }
        public int get_points() { return points; }
        public void set_points(int value) { points = value; }
        public void set_is_duplicated(boolean value) { is_duplicated = value; }
        public boolean get_is_verified() { return is_verified; }
        public void set_is_verified(boolean value) { is_verified = value; }
        public boolean get_is_verified_by_email() { return is_verified_by_email; }
        public void set_is_verified_by_email(boolean value) { is_verified_by_email = value; }
    }
}
