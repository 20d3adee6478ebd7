package com.learning.youtubevideo.englishpronunciation.youglish.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static Retrofit client = null;

    /**
     * Builds the client on the first call and returns the same instance after that. Endpoint paths
     * resolve against the base URL, which the system property "videoSearchBaseUrl" can replace.
     */
    public static Retrofit getClient() {

        if (client == null) {
            client = new Retrofit.Builder()
                    .baseUrl(System.getProperty("videoSearchBaseUrl", "https://youglish.com/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return client;

    }

}
