// Stand-in for the online video player library's listener: what a player reports, all ignored
// unless overridden.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;

/**
 * Unlike the library's listener, this one has no callbacks such as onError or onVideoDuration.
 */
public abstract class AbstractYouTubePlayerListener {
    public void onReady() {
    }

    public void onStateChange(PlayerConstants.PlayerState state) {
    }

    public void onVideoId(String videoId) {
    }

    public void onCurrentSecond(float second) {
    }
}
