// Stand-in for ExoPlayer v1's ID3 frame type (not served here): only a type.
package com.google.android.exoplayer.metadata.id3;

public class Id3Frame {
}
