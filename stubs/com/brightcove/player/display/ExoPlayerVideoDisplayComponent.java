// Stand-in for the Brightcove player SDK (not served here): a plain replacement that lets the player module run.
package com.brightcove.player.display;

import com.google.android.exoplayer.metadata.id3.Id3Frame;

import java.util.List;

/** The view's display; no stream is decoded here, so no ID3 metadata ever arrives. */
public class ExoPlayerVideoDisplayComponent {
    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    public void setMetadataListener(Id3MetadataListener listener) {
    }
}
