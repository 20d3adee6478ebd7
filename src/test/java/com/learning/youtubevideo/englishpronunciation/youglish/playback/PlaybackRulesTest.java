/*
 * Tests of CaptionTracker and VideoPlaylist built straight from model objects, with no activity
 * involved. Every caption lasts one second. In trackerWithFirstBatch caption 100+i starts at
 * second 2i, so seconds map to captions without a lookup. The tests cover range checks in
 * loadInfo, which captions getCaptionAt returns, when shouldPreload asks for the next batch, and
 * how the playlist drops repeats and holds its cursor.
 */
package com.learning.youtubevideo.englishpronunciation.youglish.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.learning.youtubevideo.englishpronunciation.youglish.models.Caption;
import com.learning.youtubevideo.englishpronunciation.youglish.models.CaptionInfo;
import com.learning.youtubevideo.englishpronunciation.youglish.models.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules that the results screen's videos and captions rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
    private static CaptionInfo info(int fid, int lid, int end) {
        CaptionInfo info = new CaptionInfo();
        // 7 is the video id the tests' captions carry; a caption with 8 is not shown.
        info.captionInfoId = 7;
        info.firstCaptionId = fid;
        info.lastCaptionId = lid;
        info.endIndex = end;
        return info;
    }

    private static Caption caption(int id, int vid, int start) {
        Caption caption = new Caption();
        caption.captionId = id;
        caption.videoId = vid;
        caption.startTime = start;
        caption.endTime = start + 1;
        caption.displayHtml = "caption " + id;
        return caption;
    }

    /** Captions 100 to 119 over seconds 0 to 39, with 100 to 109 loaded. */
    private static CaptionTracker trackerWithFirstBatch() {
        CaptionTracker tracker = new CaptionTracker("word");
        tracker.loadInfo(info(100, 119, 39));
        ArrayList<Caption> batch = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            batch.add(caption(100 + i, 7, 2 * i));
        }
        tracker.addCaptions(batch);
        return tracker;
    }

    private static Video video(String id) {
        Video video = new Video();
        video.videoId = id;
        return video;
    }

    @Test
    public void loadInfoRejectsEmptyInvertedAndOverflowingRanges() {
        // The bad ranges are lid below fid, a negative end, an end of Integer.MAX_VALUE, and a
        // span from MIN to MAX whose length overflows an int.
        for (CaptionInfo bad : Arrays.asList(info(10, 9, 20), info(10, 14, -1),
                info(10, 14, Integer.MAX_VALUE), info(Integer.MIN_VALUE, Integer.MAX_VALUE, 20))) {
            CaptionTracker tracker = new CaptionTracker("word");
            tracker.loadInfo(bad);
            assertFalse(tracker.isReady());
        }
        CaptionTracker tracker = new CaptionTracker("word");
        tracker.loadInfo(info(10, 14, 20));
        assertTrue(tracker.isReady());
    }

    @Test
    public void captionsOfAnotherVideoOrOutsideTheRangeAreNotShown() {
        CaptionTracker tracker = new CaptionTracker("word");
        tracker.loadInfo(info(100, 104, 20));
        tracker.addCaptions(new ArrayList<>(Arrays.asList(caption(100, 8, 0))));
        // The caption's video 8 differs from the info's id 7.
        assertNull(tracker.getCaptionAt(0));

        Caption inRange = caption(103, 7, 6);
        tracker.addCaptions(new ArrayList<>(Arrays.asList(caption(99, 7, 0), inRange, caption(105, 7, 8))));
        // Caption 99 lies below fid 100, so second 0 still has nothing.
        assertNull(tracker.getCaptionAt(0));
        assertSame(inRange, tracker.getCaptionAt(7));
        // 3 is 103 minus the first id 100.
        assertEquals(3, tracker.getCurrentIndex());
        // Caption 105 lies above lid 104; second 21 lies past the end, 20.
        assertNull(tracker.getCaptionAt(8));
        assertNull(tracker.getCaptionAt(21));
    }

    @Test
    public void nextBatchIsWantedWithinThreeOfTheLastLoadedCaption() {
        CaptionTracker tracker = trackerWithFirstBatch();
        // The next request continues from 109, the last caption loaded.
        assertEquals("109", tracker.buildRequestParams().get("id"));
        assertFalse(tracker.shouldPreload(10, tracker.getCaptionAt(10)));
        // Second 10 shows caption 105, four short of 109; second 12 shows 106, three short, which
        // is close enough to preload.
        assertTrue(tracker.shouldPreload(12, tracker.getCaptionAt(12)));
        tracker.startLoading();
        // A request in flight blocks another until finishLoading.
        assertFalse(tracker.shouldPreload(12, tracker.getCaptionAt(12)));

        tracker.finishLoading();
        ArrayList<Caption> rest = new ArrayList<>();
        for (int i = 10; i < 20; i++) {
            rest.add(caption(100 + i, 7, 2 * i));
        }
        tracker.addCaptions(rest);
        // All captions are loaded: nothing more to fetch.
        assertFalse(tracker.shouldPreload(36, tracker.getCaptionAt(36)));
    }

    @Test
    public void playlistDropsRepeatedVideosAndCountsPages() {
        VideoPlaylist playlist = new VideoPlaylist();
        playlist.addVideos(new ArrayList<>(Arrays.asList(video("a"), video("b"), video("a"))), 3);
        playlist.addVideos(new ArrayList<>(Arrays.asList(video("b"), video("c"))), 3);
        // The repeated "a" and the second "b" are dropped, leaving a, b and c. After two loads,
        // the next page to ask for is 3.
        assertEquals(3, playlist.getNextPage());
        assertEquals("a", playlist.next().videoId);
        assertEquals("b", playlist.next().videoId);
        assertEquals("c", playlist.next().videoId);
        // All 3 videos are reached with 3 given as the second argument, so nothing more is
        // available.
        assertFalse(playlist.getNextAvailable());
    }

    @Test
    public void playlistCursorStaysAtBothEnds() {
        VideoPlaylist playlist = new VideoPlaylist();
        // An empty playlist returns null rather than failing.
        assertNull(playlist.next());
        playlist.addVideos(new ArrayList<>(Arrays.asList(video("a"), video("b"))), 2);
        assertFalse(playlist.needsMoreVideos());
        assertEquals("a", playlist.next().videoId);
        assertEquals("a", playlist.previous().videoId);
        assertFalse(playlist.getPreviousAvailable());
        assertEquals("b", playlist.next().videoId);
        // next at the last video stays there: the index remains 1.
        assertEquals("b", playlist.next().videoId);
        assertEquals(1, playlist.getIndex());
        assertTrue(playlist.getPreviousAvailable());
        // Sitting on the last queued video asks for more, unless a load has already started.
        assertTrue(playlist.needsMoreVideos());
        playlist.startLoading();
        assertFalse(playlist.needsMoreVideos());
    }
}
