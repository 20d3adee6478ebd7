/*
 * Holds one caption parsed from JSON and builds a copy of its visible text in which the search
 * query is marked wherever it ends a word.
 */
package com.learning.youtubevideo.englishpronunciation.youglish.models;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import com.google.gson.annotations.SerializedName;
import com.learning.youtubevideo.englishpronunciation.youglish.util.ApiParams;

public class Caption {
    @SerializedName("start")
    public int startTime;
    @SerializedName("end")
    public int endTime;
    @SerializedName("id")
    public int captionId;
    @SerializedName("vid")
    public int videoId;
    @SerializedName("cid")
    public int collectionId;
    @SerializedName("display")
    public String displayHtml;

    /**
     * Null until highlightQuery runs; it holds the caption's visible text, not the raw HTML.
     */
    public SpannableString highlight;
    // Highlights every whole-word occurrence of the query in yellow.
    public void highlightQuery(String query) {
        // Html.fromHtml drops the markup, so the offsets found below index the visible text rather
        // than displayHtml.
        Spanned spanned = Html.fromHtml(displayHtml);
        SpannableString highlightSpan = new SpannableString(spanned);
        // Both sides are lower-cased, so matching ignores case, while the span is set on the
        // original-case copy.
        String spannedText = String.valueOf(spanned).toLowerCase();
        String lowerQuery = query.toLowerCase();
        for (int offset : ApiParams.findWordOffsets(lowerQuery, spannedText)) {
            highlightSpan.setSpan(new BackgroundColorSpan(Color.YELLOW),
                    offset,
                    offset + query.length(),
                    0);
        }
        highlight = highlightSpan;
    }
}
