/*
 * Gson model of a caption-range reply: the video it belongs to, the first and last caption ids,
 * and the start and end positions that CaptionTracker uses to size its time-indexed arrays.
 */
package com.learning.youtubevideo.englishpronunciation.youglish.models;

import com.google.gson.annotations.SerializedName;

public class CaptionInfo {

    @SerializedName("vid")
    public String videoId;

    @SerializedName("id")
    public int captionInfoId;

    @SerializedName("fid")
    public int firstCaptionId;

    @SerializedName("lid")
    public int lastCaptionId;

    @SerializedName("start")
    public int startIndex;

    @SerializedName("end")
    public int endIndex;
}
