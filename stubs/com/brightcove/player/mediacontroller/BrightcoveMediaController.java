// Stand-in for the Brightcove player SDK (not served here): a plain replacement that lets the player module run.
package com.brightcove.player.mediacontroller;

import android.view.LayoutInflater;

import com.brightcove.player.view.BaseVideoView;

/** Puts the given controller layout into the video view. */
public class BrightcoveMediaController {
    public BrightcoveMediaController(BaseVideoView videoView, int layoutId) {
        LayoutInflater.from(videoView.getContext()).inflate(layoutId, videoView, true);
    }
}
