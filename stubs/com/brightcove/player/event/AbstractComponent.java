// Stand-in for the Brightcove player SDK (not served here): a plain replacement that lets the player module run.
package com.brightcove.player.event;

/** A plug-in of the player: listens on the player's EventEmitter. */
public abstract class AbstractComponent implements Component {
    protected EventEmitter eventEmitter;

    public AbstractComponent(EventEmitter eventEmitter, Class<?> type) {
        this.eventEmitter = eventEmitter;
    }

    protected void addListener(String type, EventListener listener) {
        if (eventEmitter != null) eventEmitter.on(type, listener);
    }
}
