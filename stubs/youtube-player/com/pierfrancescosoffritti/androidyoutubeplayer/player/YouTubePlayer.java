// Stand-in for the online video player library's player. It plays no media: while PLAYING its
// position advances with the main looper's clock and is reported to the listeners. It knows no
// duration, so it never ends by itself.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

import java.util.ArrayList;

public class YouTubePlayer {
    private static final long TICK_MILLIS = 250;
    private final ArrayList<AbstractYouTubePlayerListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNSTARTED;
    private float positionAtStart;
    private long startedAt;

    public void addListener(AbstractYouTubePlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AbstractYouTubePlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * The library's player loads the video over the network and reports back later, through the
     * web player's events. This one runs every callback inside this call: first the id, then the
     * start position (state still unchanged), then PLAYING.
     */
    public void loadVideo(String videoId, float startSeconds) {
        for (AbstractYouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onVideoId(videoId);
        }
        seekTo(startSeconds);
        play();
    }

    public void play() {
        positionAtStart = position();
        startedAt = SystemClock.uptimeMillis();
        setState(PlayerConstants.PlayerState.PLAYING);
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MILLIS);
    }

    public void pause() {
        positionAtStart = position();
        handler.removeCallbacks(tick);
        setState(PlayerConstants.PlayerState.PAUSED);
    }

    public void seekTo(float seconds) {
        positionAtStart = seconds;
        startedAt = SystemClock.uptimeMillis();
        reportPosition();
    }

    void reportReady() {
        for (AbstractYouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onReady();
        }
    }

    void stop() {
        handler.removeCallbacks(tick);
        listeners.clear();
    }

    private float position() {
        if (state != PlayerConstants.PlayerState.PLAYING) {
            return positionAtStart;
        }
        return positionAtStart + (SystemClock.uptimeMillis() - startedAt) / 1000f;
    }

    private void tick() {
        reportPosition();
        handler.postDelayed(tick, TICK_MILLIS);
    }

    private void reportPosition() {
        float position = position();
        for (AbstractYouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onCurrentSecond(position);
        }
    }

    private void setState(PlayerConstants.PlayerState newState) {
        state = newState;
        for (AbstractYouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onStateChange(newState);
        }
    }
}
