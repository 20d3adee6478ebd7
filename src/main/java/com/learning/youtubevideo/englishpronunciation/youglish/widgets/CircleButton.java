/*
 * Image button that dims while disabled and returns to full opacity when enabled.
 */
package com.learning.youtubevideo.englishpronunciation.youglish.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class CircleButton extends AppCompatImageButton {
    public CircleButton(Context context) {
        super(context);
    }

    public CircleButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CircleButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Dims the button while it is disabled.
    @Override
    public void setEnabled(boolean enabled) {
        if (isEnabled() != enabled) {
            // Java picks ImageView's int overload for this int literal, which takes 0 to 255, so
            // 63 is about a quarter opacity; the check above skips it when the state doesn't
            // change.
            setAlpha(enabled ? 255 : 63);
        }
        super.setEnabled(enabled);
    }
}
