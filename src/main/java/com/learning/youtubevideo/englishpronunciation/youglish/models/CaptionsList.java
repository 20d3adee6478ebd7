/*
 * Gson wrapper that reads a reply's captions from its results array.
 */
package com.learning.youtubevideo.englishpronunciation.youglish.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CaptionsList {

    @SerializedName("results")
    ArrayList<Caption> captions;

    /**
     * Gson leaves this null when the reply has no results field.
     */
    public ArrayList<Caption> getCaptions() {
        return captions;
    }
}
