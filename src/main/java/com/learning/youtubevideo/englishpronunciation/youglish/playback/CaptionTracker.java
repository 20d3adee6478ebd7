/*
 * Tracks the captions of one video and answers which caption covers a given time. loadInfo must
 * run first: it copies the id range and time bounds from a CaptionInfo and sizes the caption slots
 * and time-indexed arrays, and until then addCaptions ignores input. addCaptions then places each
 * batch by caption id and maps every time unit it covers to that slot, and getCaptionAt reads this
 * map. shouldPreload, guarded by startLoading and finishLoading, tells the caller when to fetch
 * another batch, and buildRequestParams asks for the captions after lastCaption, which
 * setMarkerCaption or addCaptions must set before either is called.
 */
package com.learning.youtubevideo.englishpronunciation.youglish.playback;

import com.learning.youtubevideo.englishpronunciation.youglish.models.Caption;
import com.learning.youtubevideo.englishpronunciation.youglish.models.CaptionInfo;
import com.learning.youtubevideo.englishpronunciation.youglish.util.ApiParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class CaptionTracker {
    private String query;
    private boolean ready;
    private int captionCount;
    /**
     * One slot per caption id from firstCaptionId to lastCaptionId; a slot stays null until a
     * batch supplies it.
     */
    private Caption[] captions;
    private Caption currentCaption;
    /**
     * The last in-range caption of the latest batch, or the placeholder from setMarkerCaption.
     */
    private Caption lastCaption;
    // For each time unit, the index of the caption covering it, or -1.
    private int[] indexByFrame;
    private int startIndex;
    private int endIndex;
    private int currentIndex;
    private boolean loading;
    /**
     * One flag per time unit up to endIndex, set once a batch or the initial range covers it.
     */
    private boolean[] loadedFlags;
    public String videoId;
    public int infoId;
    public int firstCaptionId;
    public int lastCaptionId;

    public CaptionTracker(String query) {
        this.query = query;
    }

    /**
     * Clamps the caption's time range to the array, inclusive at both ends, so a caption with
     * start 10 and end 14 at slot 2 sets units 10 to 14 to 2; an end before the start writes
     * nothing, and a later caption overwrites any overlap.
     */
    private void markIndexRange(Caption caption, int index) {
        int from = Math.max(caption.startTime, 0);
        int to = Math.min(caption.endTime, indexByFrame.length - 1);
        for (int j = from; j <= to; ++j) {
            indexByFrame[j] = index;
        }
    }

    /**
     * Needs loadInfo to have run; a time outside 0..endIndex or a unit no caption covers gives
     * null and sets currentIndex to -1.
     */
    public Caption getCaptionAt(int time) {
        if (time < 0 || time > endIndex) {
            currentIndex = -1;
        } else {
            currentIndex = indexByFrame[time];
        }
        currentCaption = (currentIndex != -1) ? captions[currentIndex] : null;
        return currentCaption;
    }
    public void startLoading() {
        loading = true;
    }

    /**
     * Gives shouldPreload and buildRequestParams a caption id and collection id to work from
     * before any batch arrives.
     */
    public void setMarkerCaption(int id, int collectionId) {
        lastCaption = new Caption();
        lastCaption.captionId = id;
        lastCaption.collectionId = collectionId;
    }
    public void loadInfo(CaptionInfo captionInfo) {
        // Computed in long so the difference of extreme ids can't overflow; for example fid 100
        // and lid 99 give 0, and the info is rejected with all state unchanged.
        long count = (long) captionInfo.lastCaptionId - captionInfo.firstCaptionId + 1;
        if (count <= 0 || count > Integer.MAX_VALUE
                || captionInfo.endIndex < 0 || captionInfo.endIndex == Integer.MAX_VALUE) {
            return;
        }
        videoId = captionInfo.videoId;
        infoId = captionInfo.captionInfoId;
        firstCaptionId = captionInfo.firstCaptionId;
        lastCaptionId = captionInfo.lastCaptionId;
        startIndex = captionInfo.startIndex;
        endIndex = captionInfo.endIndex;
        currentIndex = -1;
        captionCount = lastCaptionId - firstCaptionId + 1;
        captions = new Caption[captionCount];
        loadedFlags = new boolean[endIndex + 1];
        // Time units 0 through startIndex count as loaded from the start; Math.min keeps the loop
        // inside the array, and a negative startIndex marks nothing.
        for (int i = 0; i <= Math.min(startIndex, endIndex); ++i) {
            loadedFlags[i] = true;
        }
        indexByFrame = new int[endIndex + 1];
        Arrays.fill(indexByFrame, -1);
        ready = true;
    }

    public void addCaptions(ArrayList<Caption> captionsList) {
        if (captions == null || captionsList == null || captionsList.size() == 0) {
            return;
        }
        // A batch whose first caption names a different video than infoId is dropped whole.
        if (captionsList.get(0).videoId != infoId) {
            return;
        }

        int idx = -1;
        for (Caption caption : captionsList) {
            // A caption's slot is its id minus firstCaptionId, and ids outside the range are
            // skipped. For example, fid 100 and id 103 give slot 3.
            long offset = (long) caption.captionId - firstCaptionId;
            if (offset < 0 || offset >= captions.length) {
                continue;
            }
            // Only in-range captions get a highlight built.
            caption.highlightQuery(query);
            idx = (int) offset;
            captions[idx] = caption;
            markIndexRange(caption, idx);
        }
        // When no caption was in range, lastCaption and loadedFlags stay as they were.
        if (idx == -1) {
            return;
        }

        lastCaption = captions[idx];
        // Marks from the first caption's start to the last caption's end as loaded, by list order,
        // even if those two captions were skipped as out of range.
        int startIndex = Math.max(captionsList.get(0).startTime, 0);
        int endTime = Math.min(captionsList.get(captionsList.size() - 1).endTime, loadedFlags.length - 1);
        for (int j = startIndex; j <= endTime; ++j) {
            loadedFlags[j] = true;
        }
    }
    // True when the last loaded caption is at most 3 captions ahead of the given one.
    public boolean shouldPreload(int time, Caption caption) {
        return !loading && time < endIndex && lastCaption.captionId != lastCaptionId
                && lastCaption.captionId - caption.captionId <= 3;
    }

    public void finishLoading() {
        loading = false;
    }
    public int getCurrentIndex() {
        return currentIndex;
    }
    public boolean isReady() {
        return ready;
    }

    /**
     * Requests operation 0 for 10 captions, passing the latest caption's id and collection id, the
     * id range, infoId as vid and accent -1.
     */
    public Map<String, String> buildRequestParams() {
        return ApiParams.forCaptions(0, query, 10, lastCaption.collectionId, firstCaptionId, lastCaptionId, infoId, lastCaption.captionId,-1);
    }
}
