/*
 * Gson model of a video search reply, holding the total hit count and the videos of one page.
 */
package com.learning.youtubevideo.englishpronunciation.youglish.models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideosList {

    @SerializedName("total_results")
    public int totalResults;

    @SerializedName("results")
    public ArrayList<Video> videos;

    /**
     * Writes each video id to the debug log; videos must be non-null.
     */
    public void logVideoIds() {
        for (Video v : videos) {
            Log.d("dat.dt2", v.videoId + "");
        }
    }
}
