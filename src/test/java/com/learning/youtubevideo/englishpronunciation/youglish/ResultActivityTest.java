/*
 * Robolectric tests of ResultActivity, opened with the very intent MainActivity's Search starts,
 * against a local HTTP video search service. Results arrive on OkHttp threads and captions are
 * driven by a Timer, so tests poll with waitFor, which idles the main looper between checks,
 * instead of asserting right after a click. Playback time follows the main looper's clock: play(5)
 * from second 12 reaches 17. Tests read the activity's fields (currentVideo, playerTracker,
 * player, timer) directly.
 */
package com.learning.youtubevideo.englishpronunciation.youglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.learning.youtubevideo.englishpronunciation.youglish.network.RetrofitClient;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import videosearch.VideoSearchService;

/**
 * The results screen as MainActivity's Search opens it, against the stand-in video search service.
 * For "weather" the service finds 3 videos, 2 a page; the first says it at second 12.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    private ResultActivity activity;

    /**
     * A videoSearchBaseUrl that is already set is left alone, so no second server is started.
     */
    @BeforeClass
    public static void startService() throws Exception {
        // RetrofitClient keeps its first client, so one service serves the whole run.
        if (System.getProperty("videoSearchBaseUrl") == null) {
            int port = new VideoSearchService(VideoSearchService.DATA).start(0);
            // start(0) lets the system pick a free port. The URL ends in '/' because Retrofit
            // rejects a base URL that does not.
            System.setProperty("videoSearchBaseUrl", "http://127.0.0.1:" + port + "/");
        }
    }

    private ActivityController<ResultActivity> controller;

    /**
     * The term goes through MainActivity first, so it gets the same trimming and extra name as a
     * real search.
     */
    private void open(String term) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.clearable_edit)).setText(term);
        main.findViewById(R.id.search_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(ResultActivity.class, intent);
        activity = controller.setup().get();
    }

    // The service answers on other threads, and the caption timer ticks on its own every 500 ms.
    private static void waitFor(String what, BooleanSupplier condition) {
        // The 10-second limit is wall-clock time. Each pass runs posted main-thread work, then
        // sleeps 20 ms so the network threads can move on.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    private void waitForTitle(String title) {
        // Titles read "(position/total) term", as the assertions below show.
        waitFor(title, () -> title.equals(activity.getTitle().toString()));
    }

    private void waitForCaption(String text) {
        TextView caption = activity.findViewById(R.id.caption_text);
        waitFor(text, () -> text.equals(caption.getText().toString()));
    }

    private static void play(long seconds) {
        // idleFor moves the paused looper's clock forward and runs whatever falls due. Tests use
        // it both to let the control locks lapse and to advance playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private ImageButton button(int id) {
        return activity.findViewById(id);
    }

    private AlertDialog latestDialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The dialog title is matched against the string resource; OK must then finish the screen.
     */
    private void assertOkCloses(AlertDialog dialog, int title) {
        assertEquals(activity.getString(title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", activity::isFinishing);
    }

    @Test
    public void firstVideoPlaysAtItsStartAndNextPageLoadsAtTheLastQueuedVideo() {
        open("weather");
        // The total is 3 from total_results, though the first page holds only 2 videos.
        waitForTitle("(1/3) weather");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_controls_view).getVisibility());
        assertEquals("kq3Lm0aZx1A", activity.currentVideo.videoId);
        assertEquals(12f, activity.playerTracker.getCurrentSecond(), 0.01f);
        // Previous is disabled at the first video.
        assertFalse(button(R.id.previous_button).isEnabled());

        button(R.id.next_button).performClick();
        waitForTitle("(2/3) weather");
        // Two seconds let the lock that follows a video change lapse, as in the controls test
        // below.
        play(2);
        // The second video was the last queued one, so page 2 brought the third.
        waitFor("page 2", () -> button(R.id.next_button).isEnabled());
        button(R.id.next_button).performClick();
        waitForTitle("(3/3) weather");
        assertEquals("Zt5yH9uQe4K", activity.currentVideo.videoId);
    }

    @Test
    public void firstVideoPlaysWhenThePlayerIsReadyBeforeTheFirstPage() {
        // A call that waits for the player takes the app's only request slot, so the first page
        // comes after the player reports ready.
        OkHttpClient client = (OkHttpClient) RetrofitClient.getClient().callFactory();
        // The dispatcher is shared by every later test, so its limit is saved here and restored in
        // finally.
        int maxRequests = client.dispatcher().getMaxRequests();
        client.dispatcher().setMaxRequests(1);
        CountDownLatch playerReady = new CountDownLatch(1);
        // newBuilder shares the original client's dispatcher, so this blocked call holds the only
        // slot and the activity's first page request queues behind it.
        client.newBuilder().addInterceptor(chain -> {
            try {
                playerReady.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Once released, the call fails on purpose without reaching the service, which frees
            // the slot; the empty callback ignores the failure.
            throw new IOException("done waiting");
        }).build().newCall(new Request.Builder().url(System.getProperty("videoSearchBaseUrl")).build())
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                    }
                });
        try {
            open("weather");
            assertNotNull(activity.player);
            // The player exists, but no video can be chosen while the page request is still
            // waiting.
            assertNull(activity.currentVideo);
        } finally {
            // Released in finally so that a failed assertion cannot leave the slot held and hang
            // later tests.
            playerReady.countDown();
            client.dispatcher().setMaxRequests(maxRequests);
        }
        waitForTitle("(1/3) weather");
        assertEquals("kq3Lm0aZx1A", activity.currentVideo.videoId);
    }

    @Test
    public void pauseCancelsTheCaptionTimerAndResumeStartsANewOne() {
        open("weather");
        Timer first = activity.timer;
        controller.pause().resume();
        assertNotSame(first, activity.timer);
        try {
            // A cancelled Timer takes no more tasks.
            first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the paused screen's timer still runs");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void termWithNoVideosShowsErrorWhoseOkCloses() {
        // No caption contains "zebra", so the service returns zero results and the screen shows
        // the fetch error.
        open("zebra");
        assertOkCloses(latestDialog(), R.string.videos_fetch_error_title);
    }

    @Test
    public void captionFollowsPlaybackWithTermHighlightedAndNextBatchLoads() {
        open("weather");
        waitForCaption("Today we are talking about the weather.");
        Spanned shown = (Spanned) ((TextView) activity.findViewById(R.id.caption_text)).getText();
        BackgroundColorSpan[] spans = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        // "Today we are talking about the " is 31 characters, so the span covers the 7 letters of
        // "weather", from 31 to 38 with the end exclusive.
        assertEquals(31, shown.getSpanStart(spans[0]));
        assertEquals(38, shown.getSpanEnd(spans[0]));

        // Second 24 shows the 7th of the first batch's 10 captions, which asks for the next batch.
        play(12);
        waitForCaption("Their parents prefer to stay dry inside.");
        // Ten more seconds reach second 34, whose caption is expected from the batch requested at
        // second 24.
        play(10);
        waitForCaption("That often means a calm night ahead.");
    }

    @Test
    public void controlsChangeVideoTogglePlaybackAndSeekBackAfterALock() {
        open("weather");
        waitForTitle("(1/3) weather");
        // The video is playing, so this click pauses it. Next and refresh stay locked until the
        // two seconds below have passed.
        button(R.id.play_button).performClick();
        assertFalse(button(R.id.next_button).isEnabled());
        assertFalse(button(R.id.refresh_button).isEnabled());
        assertEquals(PlayerConstants.PlayerState.PAUSED, activity.playerTracker.getState());
        assertEquals(R.drawable.ic_play_arrow,
                shadowOf(button(R.id.play_button).getDrawable()).getCreatedFromResId());
        play(2);
        assertTrue(button(R.id.next_button).isEnabled());

        button(R.id.play_button).performClick();
        assertEquals(PlayerConstants.PlayerState.PLAYING, activity.playerTracker.getState());
        assertEquals(R.drawable.ic_pause,
                shadowOf(button(R.id.play_button).getDrawable()).getCreatedFromResId());
        play(5);
        // 12 + 5 = 17, with half a second allowed for timer ticks.
        assertEquals(17f, activity.playerTracker.getCurrentSecond(), 0.5f);
        button(R.id.refresh_button).performClick();
        // Refresh seeks back to the second where the result says the term.
        assertEquals(12f, activity.playerTracker.getCurrentSecond(), 0.01f);

        play(2);
        button(R.id.next_button).performClick();
        waitForTitle("(2/3) weather");
        play(2);
        assertTrue(button(R.id.previous_button).isEnabled());
        button(R.id.previous_button).performClick();
        waitForTitle("(1/3) weather");
        play(2);
        // Back at the first video, previous is disabled again.
        assertFalse(button(R.id.previous_button).isEnabled());
    }

    @Test
    public void endedVideoAdvancesToTheNext() throws Exception {
        open("weather");
        waitForTitle("(1/3) weather");
        // The stand-in never ends by itself: report ENDED as the renderer would.
        Field field = activity.player.getClass().getDeclaredField("listeners");
        field.setAccessible(true);
        for (Object listener : new ArrayList<>((ArrayList<?>) field.get(activity.player))) {
            ((AbstractYouTubePlayerListener) listener).onStateChange(PlayerConstants.PlayerState.ENDED);
        }
        waitForTitle("(2/3) weather");
        assertEquals("Pw7nR2cVb8E", activity.currentVideo.videoId);
    }

    @Test
    public void lostConnectionShowsDialogWhoseOkCloses() {
        open("weather");
        ConnectivityManager manager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection; the broadcast makes the screen check
        // again.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertOkCloses(latestDialog(), R.string.network_connected_title);
    }

    @Test
    public void upAndBackCloseTheScreen() {
        open("weather");
        // clickMenuItem with home plays a tap on the toolbar's Up arrow.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // A second open builds a fresh controller and activity, since the first one is finishing.
        open("weather");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
