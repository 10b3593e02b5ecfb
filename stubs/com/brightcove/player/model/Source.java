// Stand-in for the Brightcove player SDK (not served here): a plain replacement that lets the player module run.
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

/** One stream of a video. */
public class Source {
    private final String url;
    private final DeliveryType deliveryType;

    public Source(String url, DeliveryType deliveryType) {
        this.url = url;
        this.deliveryType = deliveryType;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return deliveryType + " " + url;
    }
}
