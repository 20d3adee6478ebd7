// Stand-in for the online video player library's view. The real one renders an online video
// service's player, which cannot run here; this one hands out a stand-in player that reports
// ready on the main thread, as a loaded player would.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

public class YouTubePlayerView extends FrameLayout {
    private final PlayerUIController playerUIController = new PlayerUIController();
    private YouTubePlayer player;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * handleNetworkEvents is ignored here, whereas the library's view uses it to watch
     * connectivity and retry loading.
     */
    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        player = new YouTubePlayer();
        initListener.onInitSuccess(player);
        new Handler(Looper.getMainLooper()).post(player::reportReady);
    }

    public PlayerUIController getPlayerUIController() {
        return playerUIController;
    }

    public void release() {
        if (player != null) {
            player.stop();
        }
    }
}
