package com.torvetia.appsdk.brcplugin;

/**
 * Two callback channels: raw AppSDK notifications as timestamp, state code and message, and
 * plugin-level failures drawn from PluginEvent.
 */
public interface PluginEventListener {

    /* Events reported by the plugin */
    enum PluginEvent {
        PLUGIN_INITIALISATION_FAILED,
        SDK_INITIALISATION_FAILED,
        PROVIDED_PLUGIN_DATA_ERROR,
        PLAYER_ERROR
    }

    /**
     * Callback for AppSDK events.
     *
     * @param timeStamp  - Time stamp of the event.
     * @param eventState - Event state code.
     * @param extraMsg   - Additional information on the event
     */
    void onAppSdkEvent(long timeStamp, int eventState, String extraMsg);

    /**
     * Callback for plugin events.
     */
    void onPluginEvent(PluginEvent pluginEvent);

}
