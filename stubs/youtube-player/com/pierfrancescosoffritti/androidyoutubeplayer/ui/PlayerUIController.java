// Stand-in for the online video player library's UI controller. The stand-in player draws no
// controls, so these settings change nothing.
package com.pierfrancescosoffritti.androidyoutubeplayer.ui;

public class PlayerUIController {
    public void showFullscreenButton(boolean show) {
    }

    public void showSeekBar(boolean show) {
    }
}
