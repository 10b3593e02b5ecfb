// Stand-in for the Brightcove player SDK (not served here): a plain replacement that lets the player module run.
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public abstract class VideoListener {
    public abstract void onVideo(Video video);

    public void onError(String error) {
    }
}
