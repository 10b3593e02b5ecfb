// Stand-in for the Brightcove player SDK (not served here): a plain replacement that lets the player module run.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

/** One event on the EventEmitter: a type and its properties. */
public class Event {
    public static final String VIDEO = "video";
    public static final String SOURCE = "source";

    public final Map<String, Object> properties = new HashMap<String, Object>();
    private final String type;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public int getIntegerProperty(String key) {
        Object value = properties.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
