// Stand-in for the Brightcove player SDK (not served here): a plain replacement that lets the player module run.
package com.brightcove.player.edge;

import com.brightcove.player.event.EventEmitter;

/** Brightcove's catalog service: none can be reached here, so every lookup fails. */
public class Catalog {
    private final EventEmitter eventEmitter;

    public Catalog(EventEmitter eventEmitter, String account, String policy) {
        this.eventEmitter = eventEmitter;
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        listener.onError("no catalog service for video " + videoId);
        eventEmitter.emit("error");
    }
}
