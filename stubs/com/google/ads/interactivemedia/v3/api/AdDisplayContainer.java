// Stand-in for Google IMA (an ad service, not served here): the calls the player makes, with no ad network.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;
import android.widget.VideoView;

public class AdDisplayContainer {
    public void setPlayer(VideoView player) {
    }

    public void setAdContainer(ViewGroup adContainer) {
    }
}
