/*
 * Holds app-wide shared state in one lazily created instance reached through getInstance(). The
 * state covers key maps, a message connector, parsed JSON data, user profile and email data,
 * screen size and home and away scores. Every accessor is a plain read or write of one field,
 * storing or returning the reference it is given. Fields start as null, except help_checkin, which
 * starts true, and the int fields, which start at 0. Only getInstance is synchronized; the
 * accessors themselves do no locking.
 */
package com.qualetor.facup.utils;

import com.qualetor.facup.rabbit.ChatRabbitMQConnector;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.json.JSONArray;

public class MainGlobals {

    /**
     * Both maps are stored as handed in, so a caller that later changes its map changes what every
     * reader sees.
     */
    private HashMap<String, String> Mediakey, Routingkey;

    private  JsonArray JArrayQuiz, JArray, json_array_menu ;

    private JsonObject JObject, vote_get_data, JsonObjectItem;
    private  String schedule_id, Default_Image_Url, uuid;
    /**
     * True until set_show_help_checkin(false) is called.
     */
    private  boolean help_checkin = true;
    private JSONArray emails;
    private Object user_profile_tw, user_profile_google, user_profile_fb;
    private String user_email;

    /**
     * The scores start at 0 and the pixel sizes read 0 until their setters are called.
     */
    private  int widthPixels, heightPixels, Home_score = 0, Away_score = 0;
    private ChatRabbitMQConnector MessageConsumer;
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static MainGlobals instance;

    // Restrict the constructor from being instantiated
    private MainGlobals(){}


    public HashMap<String, String> GetMediakey() {
        // Returns null until SetMediakey has been called.
        return this.Mediakey;
    }

    public void SetMediakey(HashMap<String,String> _Mediakey) {
        this.Mediakey = _Mediakey;
    }

    public HashMap<String, String> GetRoutingkey(){ return this.Routingkey; }

    public void SetRoutingkey(HashMap<String,String> _Routingkey) {
        this.Routingkey = _Routingkey;
    }

    /**
     * Returns null until set_MessageConsumer has been called.
     */
    public ChatRabbitMQConnector get_MessageConsumer() {return this.MessageConsumer;}

    public void set_MessageConsumer(ChatRabbitMQConnector _direct){this.MessageConsumer= _direct;}

    public void set_Vote_Get_Data(JsonObject _vote_get_data) {
        this.vote_get_data = _vote_get_data;
    }

    public JsonObject get_Vote_Get_Data() {
        return this.vote_get_data;
    }

    public boolean get_show_help_checkin() {
        return this.help_checkin;
    }

    public void set_show_help_checkin(boolean _help_checkin) {
        this.help_checkin = _help_checkin;
    }

    public String get_schedule_id() {
        return this.schedule_id;
    }

    public void set_schedule_id(String _schedule_id) {
        this.schedule_id = _schedule_id;
    }

    public String get_uuid() {
        return this.uuid;
    }

    public void set_uuid(String _id) {
        this.uuid = _id;
    }

    public JSONArray get_emails() {
        return this.emails;
    }

    public void set_emails(JSONArray value) {
        this.emails = value;
    }

    public Object get_user_profile_tw() {
        return this.user_profile_tw;
    }

    public void set_user_profile_tw(Object value) {
        this.user_profile_tw = value;
    }

    public Object get_user_profile_google() {
        return this.user_profile_google;
    }

    public void set_user_profile_google(Object value) {
        this.user_profile_google = value;
    }

    public Object get_user_profile_fb() {
        return this.user_profile_fb;
    }

    public void set_user_profile_fb(Object value) {
        this.user_profile_fb = value;
    }

    public String get_user_email() {
        return this.user_email;
    }

    public void set_user_email(String email) {
        this.user_email = email;
    }

    /**
     * Returns the stored array itself, so changes made through it are visible to every other
     * caller.
     */
    public JsonArray get_JArrayQuiz() {
        return this.JArrayQuiz;
    }

    public void set_JArrayQuiz(JsonArray _JArrayQuiz) {
        this.JArrayQuiz = _JArrayQuiz;
    }

    public JsonArray get_JArray() { return this.JArray; }

    public void set_JArray(JsonArray _JArray) {
        this.JArray = _JArray;
    }

    public JsonObject get_JObject() {
        return this.JObject;
    }

    public void set_JObject(JsonObject _Jobject) {
        this.JObject = _Jobject;
    }

    public int get_widthPixels() {
        return this.widthPixels;
    }

    public void set_widthPixels(int _widthPixels) {
        this.widthPixels = _widthPixels;
    }

    public int get_heightPixels() {
        return this.heightPixels;
    }

    public void set_heightPixels(int _heightPixels) {
        this.heightPixels = _heightPixels;
    }

    public JsonObject get_JsonObjectItem() { return JsonObjectItem; }

    public void set_JsonObjectItem(JsonObject _JsonObjectItem) {
        this.JsonObjectItem= _JsonObjectItem;
    }

    public String get_default_image_url() { return Default_Image_Url; }

    public void set_default_image_url(String _Default_Image_Url) {
        this.Default_Image_Url = _Default_Image_Url;
    }

    public JsonArray get_JArrayMenu() {
        return this.json_array_menu;
    }

    public void set_JArrayMenu(JsonArray jsonResp) {
        this.json_array_menu = jsonResp;
    }

    /**
     * Reads 0 until SetHome_score is called; getAway_score behaves the same way.
     */
    public int getHome_score() {
        return Home_score;
    }

    public void SetHome_score(int mHome_score) {
        this.Home_score = mHome_score;
    }

    public int getAway_score() {
        return Away_score;
    }

    public void SetAway_score(int mAway_score) {
        this.Away_score = mAway_score;
    }

    /**
     * Synchronized, so two threads calling this for the first time at once still share one
     * instance.
     */
    public static synchronized MainGlobals getInstance() {
        if (instance == null) {
            instance = new MainGlobals();
        }
        return instance;
    }


}
