// Stand-in for the online video player library's PlayerConstants: the player states that the app
// reads. Maven Central serves only newer, incompatible versions of that library.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

public class PlayerConstants {
    /**
     * Unlike the library's enum, this one has no UNKNOWN, BUFFERING or VIDEO_CUED, so no code can
     * ever see them.
     */
    public enum PlayerState { UNSTARTED, PLAYING, PAUSED, ENDED }
}
