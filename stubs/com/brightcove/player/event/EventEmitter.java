// Stand-in for the Brightcove player SDK (not served here): a plain replacement that lets the player module run.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The player's event bus: listeners by event type, called in the order they were added. */
public class EventEmitter {
    private final Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();

    public int on(String type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<EventListener>();
            listeners.put(type, list);
        }
        list.add(listener);
        return list.size();
    }

    public void emit(String type) {
        emit(type, new HashMap<String, Object>());
    }

    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(type);
        event.properties.putAll(properties);
        List<EventListener> list = listeners.get(type);
        if (list == null) return;
        for (EventListener listener : new ArrayList<EventListener>(list)) {
            listener.processEvent(event);
        }
    }

    /** Answers a request event: its properties go out again as TYPE + "Response". */
    public void respond(Event event) {
        emit(event.getType() + "Response", event.properties);
    }
}
