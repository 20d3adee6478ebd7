/*
 * Builds the query-parameter maps sent to the Retrofit endpoints and finds where a search term
 * ends a word in caption text. Each builder returns a new HashMap of string values; forVideos and
 * forCaptions include the current time in milliseconds, forCaptionInfo does not.
 */
package com.learning.youtubevideo.englishpronunciation.youglish.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ApiParams {
    public static String timestamp(){
        return String.valueOf(System.currentTimeMillis());
    }
    // Offsets of query in text where the match is not followed by a letter.
    public static ArrayList<Integer> findWordOffsets(String query, String text) {
        ArrayList<Integer> wordOffsets = new ArrayList<>();
        int i = 0;
        // With an empty query every position up to text.length() matches, and the loop ends once i
        // passes the length.
        while (i != -1 && i <= text.length()) {
            i = text.indexOf(query, i);
            if (i != -1) {
                int end = i + query.length();
                if (end >= text.length() || !Character.isLetter(text.charAt(end))) {
                    wordOffsets.add(i);
                }
                // Stepping one past the match start also tests overlapping matches, so "aa" in
                // "aaa" gives only 1.
                i++;
            }
        }
        return wordOffsets;
    }
    /**
     * The page number goes under the key nagla and the search term under q.
     */
    public static Map<String, String> forVideos(int accent, int page, String query){
        Map<String, String> searchParams = new HashMap<>();
        searchParams.put("ts", timestamp());
        searchParams.put("accent", String.valueOf(accent));
        searchParams.put("nagla", String.valueOf(page));
        searchParams.put("q", query);
        return searchParams;
    }
    /**
     * Maps each argument to its key, with captionInfoId sent as vid and captionCount as hm, plus a
     * calltime stamp.
     */
    public static Map<String, String> forCaptions(int operation, String query, int captionCount, int collectionId, int firstCaptionId, int lastCaptionId, int captionInfoId, int captionId, int accentIndex) {
        Map<String, String> searchParams = new HashMap<>();
        searchParams.put("op", String.valueOf(operation));
        searchParams.put("q", query);
        searchParams.put("hm", String.valueOf(captionCount));
        searchParams.put("cid", String.valueOf(collectionId));
        searchParams.put("fid", String.valueOf(firstCaptionId));
        searchParams.put("lid", String.valueOf(lastCaptionId));
        searchParams.put("vid", String.valueOf(captionInfoId));
        searchParams.put("id", String.valueOf(captionId));
        searchParams.put("calltime", timestamp());
        searchParams.put("accent", String.valueOf(accentIndex));

        return searchParams;
    }
    /**
     * Sends the video id string as vid, with no time stamp.
     */
    public static Map<String, String> forCaptionInfo(int operation, String videoId, String query, int accentIndex) {
        Map<String, String> searchParams = new HashMap<>();
        searchParams.put("op", String.valueOf(operation));
        searchParams.put("vid", videoId);
        searchParams.put("q", query);
        searchParams.put("accent", String.valueOf(accentIndex));
        return searchParams;
    }
}
