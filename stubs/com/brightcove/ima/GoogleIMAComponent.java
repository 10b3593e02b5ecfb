// Stand-in for Brightcove's IMA plug-in (an ad service, not served here): no ad network can be
// reached, so there is never an ad player.
package com.brightcove.ima;

import android.widget.VideoView;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BaseVideoView;

public class GoogleIMAComponent {
    public GoogleIMAComponent(BaseVideoView videoView, EventEmitter eventEmitter, boolean useAdRules) {
    }

    public VideoView getVideoAdPlayer() {
        return null;
    }
}
