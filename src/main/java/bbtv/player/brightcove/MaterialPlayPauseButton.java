/*
 * Renders a centred, white-lettered text label that flips between two fixed captions and
 * background colours through setToPlay and setToPause, starting in the play state.
 */
package bbtv.player.brightcove;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The controller's play/pause button: it shows "Play" while paused and "Pause" while playing.
 */
public class MaterialPlayPauseButton extends TextView {

    public MaterialPlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Without this call the button would start with no caption and no background colour.
        setToPlay();
    }

    public void setToPlay() {
        setText("Play");
        setBackgroundColor(0xFF2E7D32);
    }

    public void setToPause() {
        setText("Pause");
        setBackgroundColor(0xFF546E7A);
    }
}
