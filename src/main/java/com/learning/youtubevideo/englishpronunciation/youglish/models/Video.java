/*
 * Gson model of one search hit: its video id, caption id, channel id and a start time as a float.
 */
package com.learning.youtubevideo.englishpronunciation.youglish.models;

import com.google.gson.annotations.SerializedName;

public class Video {

    @SerializedName("start")
    public float startTime;

    @SerializedName("vid")
    public String videoId;

    @SerializedName("id")
    public int captionId;

    @SerializedName("cid")
    public int channelId;
}
