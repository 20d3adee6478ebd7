/*
 * Declares two Retrofit GET calls to the same fetchcap.jsp path, each taking all its query
 * parameters from a map; they differ only in the type Gson parses the reply into.
 */
package com.learning.youtubevideo.englishpronunciation.youglish.api;

import com.learning.youtubevideo.englishpronunciation.youglish.models.CaptionInfo;
import com.learning.youtubevideo.englishpronunciation.youglish.models.CaptionsList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface CaptionApi {

    @GET("fetchcap.jsp")
    Call<CaptionInfo> fetchCaptionInfo(@QueryMap Map<String, String> options);

    @GET("fetchcap.jsp")
    Call<CaptionsList> fetchCaptions(@QueryMap Map<String, String> options);
}
