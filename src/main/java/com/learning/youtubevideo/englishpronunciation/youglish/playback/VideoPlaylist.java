/*
 * Keeps an ordered, de-duplicated list of search-result videos and a cursor into it for next and
 * previous navigation. addVideos appends a page of results and advances the page counter, while
 * next and previous move the cursor one step and return the video there. Each change to the cursor
 * or list recomputes the availability flags, which needsMoreVideos reads together with the loading
 * flag set by startLoading and finishLoading to tell the caller when to fetch another page.
 */
package com.learning.youtubevideo.englishpronunciation.youglish.playback;

import android.util.Log;

import com.learning.youtubevideo.englishpronunciation.youglish.models.Video;

import java.util.ArrayList;
import java.util.HashSet;

public class VideoPlaylist {
    private ArrayList<Video> videos = new ArrayList<Video>();
    private boolean nextAvailable;
    private boolean previousAvailable;
    /**
     * -1 means nothing shown yet, so the first next call moves to 0.
     */
    private int index = -1;
    private boolean loading;
    private Video currentVideo;
    /**
     * -1 until the first batch arrives.
     */
    private int totalCount = -1;
    private HashSet<String> seenVideoIds = new HashSet<>();
    /**
     * The page number to request next.
     */
    private int nextPage = 1;

    /**
     * For example, index 2 in a list of 3 gives no next and a previous.
     */
    private void updateNavState() {
        Log.d("dat.dt2", "updatePlayState: " + index + "/" + videos.size());
        nextAvailable = index < videos.size() - 1;
        previousAvailable = index > 0;
    }

    /**
     * Empty list gives null; at the last video the cursor stays put and the same video is returned
     * again.
     */
    public Video next() {
        if (videos.size() == 0) { return null; }
        if (index < videos.size() - 1) {
            ++index;
            updateNavState();
        }
        currentVideo = videos.get(index);
        return currentVideo;
    }

    /**
     * A video whose id was already added is dropped, including a repeat within the same batch.
     * nextPage starts at 1, so it is 2 after the first batch.
     */
    public void addVideos(ArrayList<Video> videos, int totalCount) {
        ++nextPage;
        this.totalCount = totalCount;
        for (Video video : videos) {
            if (!seenVideoIds.contains(video.videoId)) {
                Log.d("dat.dt2", "add video id: " + video.videoId);
                seenVideoIds.add(video.videoId);
                this.videos.add(video);
            }
        }
        updateNavState();
    }

    public Video previous() {
        if (videos.size() == 0) { return null; }
        // At index 0 the cursor stays put and the first video is returned again.
        if (index > 0) {
            --index;
            updateNavState();
        }
        currentVideo = videos.get(index);
        return currentVideo;
    }

    public boolean getNextAvailable() {
        return nextAvailable;
    }

    public boolean getPreviousAvailable() {
        return previousAvailable;
    }

    /**
     * True only when not loading and no later video is queued.
     */
    public boolean needsMoreVideos() {
        return !loading && !nextAvailable;
    }

    public void startLoading() {
        loading = true;
    }

    public void finishLoading() {
        loading = false;
    }

    public int getNextPage() {
        return nextPage;
    }

    public int getIndex() {
        return index;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
