// Stand-in for the Brightcove player SDK (not served here): a plain replacement that lets the player module run.
package com.brightcove.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;

/**
 * The video view. Nothing is decoded or drawn here: it emits what a playing video would:
 * didSetVideo, didSetSource and videoDurationChanged when a video is added, play and didPlay on
 * start, pause and didPause, and every 500 ms while started a progress event with
 * playheadPosition and duration (the video's own, or DEFAULT_DURATION), then completed at the end.
 */
public abstract class BaseVideoView extends FrameLayout {
    public static final int DEFAULT_DURATION = 60000;
    private static final int TICK = 500;

    private final EventEmitter eventEmitter = new EventEmitter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Video video;
    private boolean playing;
    private int position;
    private int duration;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            position = Math.min(position + TICK, duration);
            Map<String, Object> p = properties();
            p.put("playheadPosition", position);
            p.put("duration", duration);
            eventEmitter.emit("progress", p);
            if (position >= duration) {
                playing = false;
                eventEmitter.emit("completed", properties());
            } else {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Map<String, Object> properties() {
        Map<String, Object> p = new HashMap<String, Object>();
        if (video != null) {
            p.put("video", video);
            p.put("source", video.getSource());
        }
        return p;
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void setMediaController(BrightcoveMediaController controller) {
    }

    /** Adds a video; the first one added after a clear becomes the current video. */
    public void add(Video newVideo) {
        if (video != null) return;
        video = newVideo;
        position = 0;
        duration = video.getDuration() > 0 ? video.getDuration() : DEFAULT_DURATION;
        eventEmitter.emit("didSetVideo", properties());
        eventEmitter.emit("didSetSource", properties());
        Map<String, Object> p = properties();
        p.put("duration", duration);
        eventEmitter.emit("videoDurationChanged", p);
    }

    public void clear() {
        stopPlayback();
        video = null;
    }

    public void start() {
        if (video == null || playing) return;
        playing = true;
        eventEmitter.emit("play", properties());
        eventEmitter.emit("didPlay", properties());
        handler.postDelayed(tick, TICK);
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        handler.removeCallbacks(tick);
        eventEmitter.emit("pause", properties());
        eventEmitter.emit("didPause", properties());
    }

    public void stopPlayback() {
        boolean wasPlaying = playing;
        playing = false;
        handler.removeCallbacks(tick);
        position = 0;
        if (wasPlaying) eventEmitter.emit("didStop", properties());
    }

    public void seekTo(int milliseconds) {
        position = milliseconds;
        Map<String, Object> p = properties();
        p.put("seekPosition", milliseconds);
        eventEmitter.emit("didSeekTo", p);
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getDuration() {
        return video == null ? 0 : duration;
    }

    public int getCurrentPosition() {
        return position;
    }
}
