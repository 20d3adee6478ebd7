/*
 * Declares one Retrofit GET call to fetch.jsp that takes its query parameters from a map and
 * parses the reply into a VideosList.
 */
package com.learning.youtubevideo.englishpronunciation.youglish.api;

import com.learning.youtubevideo.englishpronunciation.youglish.models.VideosList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface VideoApi {

    @GET("fetch.jsp")
    Call<VideosList> fetchVideos(@QueryMap Map<String, String> options);
}
