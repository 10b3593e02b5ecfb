/*
 * Defines the callback through which the plugin reports its events, optionally with a data string.
 */
package com.jaldelin.brightcove.maepengplugin;

public interface MaepengEventListener {

    void onMaePengEvent(MaePengEvent event);
    void onMaePengEvent(MaePengEvent event, String data);

    enum MaePengEvent {
        ADS_START,
        VIEW_0,
        VIEW_5,
        VIEW_10,
        PROGRESS_25,
        PROGRESS_50,
        PROGRESS_75,
        COMPLETE,
        FAIL,
        SUCCESS
    }
}
