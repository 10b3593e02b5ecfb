// Stand-in for the Brightcove player SDK (not served here): a plain replacement that lets the player module run.
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

import java.util.HashMap;
import java.util.Map;

/** A video: its properties and its source. */
public class Video {
    public static class Fields {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String STILL_IMAGE_URI = "stillImageUri";
        public static final String DURATION = "duration";
    }

    private final Map<String, Object> properties = new HashMap<String, Object>();
    private final Source source;

    private Video(Source source) {
        this.source = source;
    }

    public static Video createVideo(String url, DeliveryType deliveryType) {
        Video video = new Video(new Source(url, deliveryType));
        video.properties.put(Fields.ID, url);
        return video;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getStringProperty(String key) {
        Object value = properties.get(key);
        return value == null ? null : value.toString();
    }

    public String getId() {
        return getStringProperty(Fields.ID);
    }

    /** Milliseconds, or 0 when the video does not say. */
    public int getDuration() {
        Object value = properties.get(Fields.DURATION);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public Source getSource() {
        return source;
    }
}
