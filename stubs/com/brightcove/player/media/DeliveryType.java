// Stand-in for the Brightcove player SDK (not served here): a plain replacement that lets the player module run.
package com.brightcove.player.media;

public enum DeliveryType {
    DASH, HLS, MP4
}
