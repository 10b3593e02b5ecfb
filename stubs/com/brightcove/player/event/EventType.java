// Stand-in for the Brightcove player SDK (not served here): a plain replacement that lets the player module run.
package com.brightcove.player.event;

/** The event names the player emits, as the plug-ins listen for them. */
public class EventType {
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String PROGRESS = "progress";
    public static final String ERROR = "error";
    public static final String BUFFERING_STARTED = "bufferingStarted";
    public static final String BUFFERING_COMPLETED = "bufferingCompleted";
    public static final String CONFIGURATION_CHANGED = "configurationChanged";
    public static final String DID_FAIL_TO_PLAY_AD = "didFailToPlayAd";
    public static final String AD_STARTED = "adStarted";
    public static final String AD_PAUSED = "adPaused";
    public static final String AD_COMPLETED = "adCompleted";
    public static final String AD_BREAK_STARTED = "adBreakStarted";
    public static final String AD_BREAK_COMPLETED = "adBreakCompleted";
    public static final String ADS_REQUEST_FOR_VIDEO = "adsRequestForVideo";
}
