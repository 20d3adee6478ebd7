/*
 * Checks ApiParams.findWordOffsets and Caption.highlightQuery. Matching is whole-word, so a match
 * followed by a letter is skipped, and highlighting works on the rendered text rather than on the
 * HTML.
 */
package com.learning.youtubevideo.englishpronunciation.youglish.models;

import static org.junit.Assert.assertEquals;

import android.text.style.BackgroundColorSpan;

import com.learning.youtubevideo.englishpronunciation.youglish.util.ApiParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** How a caption finds and highlights the term. */
@RunWith(RobolectricTestRunner.class)
public class WordMatchTest {
    @Test(timeout = 10000)
    public void wordOffsetsSkipMatchesFollowedByALetter() {
        // "rain" starts at 0, 6, 15 and 21. Those at 6 ("rainbow") and 15 ("rainy") are followed
        // by a letter, so 0 and 21 remain.
        assertEquals(Arrays.asList(0, 21), ApiParams.findWordOffsets("rain", "rain, rainbow, rainy rain"));
        assertEquals(Arrays.asList(), ApiParams.findWordOffsets("rain", "no match"));
        // An empty term is followed by a letter everywhere except at the end, 4. The timeout
        // catches a loop that never advances past an empty match.
        assertEquals(Arrays.asList(4), ApiParams.findWordOffsets("", "rain"));
    }

    @Test
    public void highlightCoversEachWholeWordOfTheTermInTheShownText() {
        Caption caption = new Caption();
        caption.displayHtml = "The <b>Weather</b> &amp; weathering, weather";
        caption.highlightQuery("weather");
        BackgroundColorSpan[] spans = caption.highlight.getSpans(0, caption.highlight.length(),
                BackgroundColorSpan.class);
        assertEquals("The Weather & weathering, weather", caption.highlight.toString());
        assertEquals(2, spans.length);
        assertEquals(4, caption.highlight.getSpanStart(spans[0]));
        assertEquals(11, caption.highlight.getSpanEnd(spans[0]));
        // Offsets count in the rendered text: "Weather" runs from 4 to 11 whatever its case,
        // "weathering" is skipped, and the last "weather" starts at 26.
        assertEquals(26, caption.highlight.getSpanStart(spans[1]));
    }
}
