package com.torvetia.appsdk.brcplugin;

import com.brightcove.player.event.Event;

import java.util.Map;

/**
 * Supplies per-event string maps for the player plugin, kept apart as content metadata and play
 * data.
 */
public interface IMetaDataConsumer {

    /**
     * Provides content metadata for the given player event.
     *
     * @return - A Map containing metadata.
     */
    Map<String, String> getMetaData(Event event);

    /**
     * Provides play data for the given player event.
     *
     * @return - A Map containing play data
     */
    Map<String, String> getPlayData(Event event);
}
