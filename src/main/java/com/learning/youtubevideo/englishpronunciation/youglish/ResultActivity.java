/*
 * Plays, one after another, the videos found for the term passed in the "term" extra, each
 * starting at its own time, and shows the matching caption under the player. Videos arrive page by
 * page from VideoApi into VideoPlaylist; more pages are requested as playback moves on. Caption
 * info and then captions for the current video come from CaptionApi into CaptionTracker. The first
 * video starts when both the player is ready and the first page has loaded, whichever comes
 * second, with the initialized flag keeping that to one start. While resumed, a 500 ms timer
 * updates the caption and a connectivity receiver shows a dialog that closes the screen once the
 * network is lost.
 */
package com.learning.youtubevideo.englishpronunciation.youglish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.learning.youtubevideo.englishpronunciation.youglish.api.CaptionApi;
import com.learning.youtubevideo.englishpronunciation.youglish.api.VideoApi;
import com.learning.youtubevideo.englishpronunciation.youglish.models.Caption;
import com.learning.youtubevideo.englishpronunciation.youglish.models.CaptionInfo;
import com.learning.youtubevideo.englishpronunciation.youglish.models.CaptionsList;
import com.learning.youtubevideo.englishpronunciation.youglish.models.Video;
import com.learning.youtubevideo.englishpronunciation.youglish.models.VideosList;
import com.learning.youtubevideo.englishpronunciation.youglish.network.RetrofitClient;
import com.learning.youtubevideo.englishpronunciation.youglish.playback.CaptionTracker;
import com.learning.youtubevideo.englishpronunciation.youglish.playback.VideoPlaylist;
import com.learning.youtubevideo.englishpronunciation.youglish.util.ApiParams;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker;

import java.util.Timer;
import java.util.TimerTask;

public class ResultActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created in onCreate on the main thread; network callbacks send MSG_LOAD or MSG_ERROR to it,
     * and the timer posts its caption work through it.
     */
    Handler handler;
    String term;
    Video currentVideo;
    VideoPlaylist playlist;
    CaptionTracker captionTracker;
    /**
     * Built in the constructor, registered in onResume and unregistered in onPause.
     */
    BroadcastReceiver receiver;

    YouTubePlayerView playerView;
    /**
     * player and playerTracker stay null until the player's onReady callback.
     */
    YouTubePlayer player;
    YouTubePlayerTracker playerTracker;
    TextView captionText;
    ImageButton playButton;
    ImageButton nextButton;
    ImageButton previousButton;
    ImageButton refreshButton;
    ViewGroup controlsView;

    private final int MSG_LOAD = 1;
    private final int MSG_IDLE = 2;
    private final int MSG_ERROR = 3;
    /**
     * Caption index shown at the last timer tick, or -1 for none; comparing against it keeps the
     * text from being reset every 500 ms.
     */
    private int lastIndex = -1;

    Timer timer;
    TimerTask timerTask;
    /**
     * True for both PLAYING and PAUSED, meaning the play/pause button has something to act on.
     */
    private boolean playing;
    private boolean initialized;

    /**
     * The receiver only calls isNetworkAvailable when a broadcast arrives, which needs it
     * registered, and that happens in onResume.
     */
    public ResultActivity() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isNetworkAvailable()) {
                    showNetworkError();
                }
            }
        };
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Counts a network that is still connecting as available.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private void updateTitle(int index, int size) {
        // index is zero-based, e.g. index 0 of 20 videos gives "(1/20) " followed by the term.
        this.setTitle("(" + (index + 1) + "/" + size + ") " + this.term);
    }

    /**
     * PLAYING shows the pause icon and PAUSED the play icon; any other state keeps the last icon
     * but disables the button.
     */
    private void updatePlayButton(PlayerConstants.PlayerState state) {
        if (state == PlayerConstants.PlayerState.PLAYING) {
            playing = true;
            playButton.setImageResource(R.drawable.ic_pause);
        } else if (state == PlayerConstants.PlayerState.PAUSED) {
            playing = true;
            playButton.setImageResource(R.drawable.ic_play_arrow);
        } else {
            playing = false;
        }
        playButton.setEnabled(playing);
    }

    private void initPlayer(YouTubePlayer youTubePlayer) {
        youTubePlayer.addListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady() {
                Log.d("app.debug", "onReady");
                player = youTubePlayer;
                playerTracker = new YouTubePlayerTracker();
                player.addListener(playerTracker);
                // The initialized flag makes sure the first video is started only once: from here
                // when videos are already queued, otherwise from the MSG_LOAD handler.
                controlsView.setVisibility(View.VISIBLE);
                // Starts the first video here only if a page of videos is already queued;
                // otherwise MSG_LOAD starts it when the page arrives.
                if (!initialized && playlist.getNextAvailable()) {
                    initialized = true;
                    playVideo(true);
                }
                updateNavButtons();
            }

            @Override
            public void onStateChange(PlayerConstants.PlayerState state) {
                updatePlayButton(state);
                // Auto-advances on end of video only when a next video exists; after the last one
                // playback just stays ended.
                if (state == PlayerConstants.PlayerState.ENDED &&
                    playlist.getNextAvailable()) {
                    playVideo(true);
                }
            }

            @Override
            public void onVideoId(String videoId) {
                super.onVideoId(videoId);
                Log.d("app.debug", "change video id: " + videoId);
                // Title and page loading follow the player's reported video change, so more pages
                // are requested as the user moves through the list.
                updateTitle(playlist.getIndex(), playlist.getTotalCount());
                loadMoreVideos();
            }
        });
    }

    private void playVideo(boolean forward) {
        // A null result means there is no video in that direction, and nothing changes.
        currentVideo = (forward ?
                playlist.next() :
                playlist.previous());
        if (currentVideo != null) {
            Log.d("app.debug", "Play video: " + currentVideo.videoId);
            player.loadVideo(currentVideo.videoId, currentVideo.startTime);
            // The tracker is pointed at the new video's caption and channel before the caption
            // info for that video is requested.
            captionTracker.setMarkerCaption(currentVideo.captionId, currentVideo.channelId);
            fetchCaptionInfo();
        }
    }

    private void fetchVideos(int startPage) {
        // The playlist's loading flag is set before the request and cleared on every outcome,
        // failure included.
        playlist.startLoading();
        VideoApi api = RetrofitClient.getClient().create(VideoApi.class);
        Call<VideosList> call = api.fetchVideos(ApiParams.forVideos(-1, startPage, this.term));
        Log.d("app.debug", "videos fetch url: " + call.request().url());
        call.enqueue(new Callback<VideosList>() {
            @Override
            public void onResponse(Call<VideosList> call, Response<VideosList> response) {
                VideosList videosList = response.body();
                // An empty or missing result on any page, not only the first, leads to the error
                // dialog that closes the screen.
                if (videosList != null &&
                        videosList.totalResults != 0 &&
                        videosList.videos != null) {
                    videosList.logVideoIds();
                    playlist.addVideos(videosList.videos, videosList.totalResults);
                    playlist.finishLoading();
                    // May chain another page request straight away if the playlist still needs
                    // more; MSG_LOAD is sent afterwards.
                    loadMoreVideos();
                    handler.sendEmptyMessage(MSG_LOAD);
                } else {
                    playlist.finishLoading();
                    handler.sendEmptyMessage(MSG_ERROR);
                }
            }

            @Override
            public void onFailure(Call<VideosList> call, Throwable t) {
                // A network failure only clears the loading flag; no message is sent, so neither a
                // video start nor a dialog follows.
                playlist.finishLoading();
            }
        });
    }

    private void bindViews() {
        captionText = findViewById(R.id.caption_text);
        nextButton = findViewById(R.id.next_button);
        previousButton = findViewById(R.id.previous_button);
        playButton = findViewById(R.id.play_button);
        controlsView = findViewById(R.id.player_controls_view);
        refreshButton = findViewById(R.id.refresh_button);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    // Disables the controls for a short moment to avoid repeated taps.
    private void lockControls() {
        // Every control is disabled first; after 1.5 s the buttons are restored from the current
        // playlist and player state, so a video change made meanwhile is reflected.
        nextButton.setEnabled(false);
        playButton.setEnabled(false);
        previousButton.setEnabled(false);
        refreshButton.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateNavButtons();
                playButton.setEnabled(playing);
                refreshButton.setEnabled(true);
            }
        }, 1500);
    }

    private void initPlayerView() {
        playerView = findViewById(R.id.youtube_player_view);
        PlayerUIController playerUIController = playerView.getPlayerUIController();
        // Fullscreen and the seek bar are hidden; the custom controls and seekToStart cover
        // navigation.
        playerUIController.showFullscreenButton(false);
        playerUIController.showSeekBar(false);
        playerView.initialize(youTubePlayer -> {
            initPlayer(youTubePlayer);
        }, true);
    }

    private void showVideosError() {
        // The dialog cannot be cancelled; OK closes this screen and returns to the search.
        String message = getResources()
                .getString(R.string.videos_fetch_error_content, term);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.videos_fetch_error_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }

    private void showNetworkError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_connected_title)
                .setCancelable(false)
                .setMessage(R.string.network_connected_content)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }

    private void loadMoreVideos() {
        // The playlist decides whether a fetch is needed and which page comes next.
        if (playlist.needsMoreVideos()) {
            fetchVideos(playlist.getNextPage());
        }
    }

    private void togglePlayback() {
        // Only PLAYING and PAUSED are acted on; in any other state a tap does nothing.
        if (playerTracker.getState() == PlayerConstants.PlayerState.PLAYING) {
            player.pause();
        } else if (playerTracker.getState() == PlayerConstants.PlayerState.PAUSED){
            player.play();
        }
    }

    private void updateNavButtons() {
        nextButton.setEnabled(playlist.getNextAvailable());
        previousButton.setEnabled(playlist.getPreviousAvailable());
    }

    private void fetchCaptionInfo() {
        CaptionApi api = RetrofitClient.getClient().create(CaptionApi.class);
        // The body is passed to the tracker as it arrives, even if null, and then the captions
        // themselves are requested.
        Call<CaptionInfo> call = api.fetchCaptionInfo(ApiParams.forCaptionInfo(1,
                currentVideo.videoId,
                this.term,
                -1));
        Log.d("app.debug", "caption info fetch url: " + call.request().url());
        call.enqueue(new Callback<CaptionInfo>() {
            @Override
            public void onResponse(Call<CaptionInfo> call, Response<CaptionInfo> response) {
                CaptionInfo captionInfo = response.body();
                captionTracker.loadInfo(captionInfo);
                fetchCaptions();
            }

            // On failure no captions are requested for this video.
            @Override
            public void onFailure(Call<CaptionInfo> call, Throwable t) {

            }
        });
    }

    private void fetchCaptions() {
        // The tracker builds the request from the info and pages it already holds; its loading
        // flag is cleared on success, on a null body and on failure.
        captionTracker.startLoading();
        CaptionApi api = RetrofitClient.getClient().create(CaptionApi.class);
        Call<CaptionsList> call = api.fetchCaptions(captionTracker.buildRequestParams());
        Log.d("app.debug", "captions fetch url: " + call.request().url());
        call.enqueue(new Callback<CaptionsList>() {
            @Override
            public void onResponse(Call<CaptionsList> call, Response<CaptionsList> response) {
                CaptionsList captionsList = response.body();
                if (captionsList != null) {
                    captionTracker.addCaptions(captionsList.getCaptions());
                }
                captionTracker.finishLoading();
            }

            @Override
            public void onFailure(Call<CaptionsList> call, Throwable t) {
                captionTracker.finishLoading();
            }
        });
    }

    private void startTimer() {
        // A new Timer is created on every resume, first run at once and then every 500 ms.
        timer = new Timer();
        createTimerTask();
        timer.schedule(timerTask, 0, 500);
    }

    private void stopTimer() {
        // Clearing the field makes a second call, from onPause and then onDestroy, do nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    // Periodically shows the caption that matches the current playback position.
    private void createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so the caption work is posted to the main
                // thread where the views and trackers are used.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playerTracker == null ||
                            !captionTracker.isReady()) {
                            return;
                        }
                        // Rounds to the nearest second: 12.4 gives 12 and 12.5 gives 13.
                        int currentSecond = (int)
                                (playerTracker.getCurrentSecond() + 0.5);
                        Caption caption = captionTracker.getCaptionAt(currentSecond);
                        if (caption != null) {
                            // Text and the preload check run only when the caption index changes,
                            // so each caption is handled once when playback reaches it.
                            if (lastIndex != captionTracker.getCurrentIndex()) {
                                captionText.setText(caption.highlight);
                                if (captionTracker.shouldPreload(currentSecond, caption)) {
                                    fetchCaptions();
                                }
                            }
                        } else if (lastIndex != -1) {
                            // Clears the text once on leaving a caption; later ticks with no
                            // caption see lastIndex as -1 and skip this.
                            captionText.setText("");
                        }
                        lastIndex = captionTracker.getCurrentIndex();
                    }
                });
            }
        };
    }

    private void seekToStart() {
        // Does nothing before a video is loaded or the player is ready.
        if (currentVideo == null || playerTracker == null) {
            return;
        }
        if (playerTracker.getState() == PlayerConstants.PlayerState.PAUSED) {
            player.play();
        }
        // Jumps back to the current video's own start time, resuming first if it was paused.
        player.seekTo(currentVideo.startTime);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Runs for every button, so even a play/pause tap locks the controls for 1.5 s.
        lockControls();
        switch (v.getId()) {
            case R.id.next_button:
                playVideo(true);
                break;
            case R.id.previous_button:
                playVideo(false);
                break;
            case R.id.play_button:
                togglePlayback();
                break;
            case R.id.refresh_button:
                seekToStart();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        this.term = getIntent().getStringExtra("term");
        // Shows "(0/0)" until the player reports the first video id.
        this.setTitle("(0/0) " + this.term);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.bindViews();
        this.initPlayerView();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOAD:
                        // Starts the first video here only if the player is already ready;
                        // otherwise onReady starts it.
                        if (player != null && !initialized) {
                            initialized = true;
                            playVideo(true);
                        }
                        updateNavButtons();
                        break;
                    case MSG_ERROR:
                        showVideosError();
                        break;
                    default:
                }
            }
        };
        playlist = new VideoPlaylist();
        captionTracker = new CaptionTracker(this.term);
        // Called last, after the handler, playlist and tracker it uses in its callbacks exist.
        this.fetchVideos(1);
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        if (player != null) {
            // Detaches the tracker before the player view is released.
            player.removeListener(playerTracker);
        }
        playerView.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        // The timer stops and the receiver is unregistered while the screen is hidden; onResume
        // starts and registers them again.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
        // Checked directly on resume, since changes while paused reach no registered receiver.
        if (!isNetworkAvailable()) {
            showNetworkError();
        }
        registerNetworkReceiver();
    }
}
