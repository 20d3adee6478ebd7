/*
 * Main search screen: the user types a term, then either hears it spoken by the text-to-speech
 * engine or opens ResultActivity with the trimmed term. onCreate wires the buttons, the navigation
 * drawer, the engine (ready only once its async init callback sets English), the ads and the
 * version footer. Each search first goes through shouldShowAd; on every third one a loaded
 * interstitial is shown, and its close callback opens the results in place of the direct call.
 * openResults disables the search button and onResume enables it again, so one tap launches at
 * most one ResultActivity.
 */
package com.learning.youtubevideo.englishpronunciation.youglish;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.learning.youtubevideo.englishpronunciation.youglish.widgets.ClearableEditText;

import java.util.Locale;
import java.util.UUID;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Created in onCreate, but only usable once ttsReady has been set by the init callback.
     */
    TextToSpeech tts;
    ClearableEditText termInput;
    View searchButton;
    View speakButton;
    /**
     * Trimmed input from the last click; openResults reads it, including when it runs later from
     * the interstitial's onAdClosed.
     */
    String term;
    ClipboardManager clipboard;
    /**
     * Stays false if init leaves English missing or unsupported, so speak then only shows a toast.
     */
    boolean ttsReady;

    ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Counts searches in cycles of three; shouldShowAd resets it to 0 on the third.
     */
    int adCounter = 0;

    private void speak(String message) {
        if (!ttsReady) {
            Toast.makeText(this, "Text-to-speech is not ready",
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        String utteranceId = UUID.randomUUID().toString();
        // QUEUE_FLUSH drops any utterance still queued, so repeated taps restart speech instead of
        // stacking it; the random UUID gives each call its own utterance id.
        tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    private Intent buildStoreIntent(String uriPattern) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(
                        "%s?id=%s",
                        uriPattern, getPackageName())));
        // NO_HISTORY keeps the store screen out of this app's back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

    private void initAds() {
        MobileAds.initialize(this, getResources().getString(R.string.ad_app_id));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // The interstitial is preloaded here so it is ready by a later third search.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("app.debug", "onAdLoaded");
            }

            @Override
            public void onAdClosed() {
                // The next interstitial is requested before continuing, and openResults still runs
                // so the search that triggered the ad is not lost.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                openResults();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showVersion() {
        // If the package lookup fails the footer shows "Version: " with nothing after it.
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView tv = findViewById(R.id.nav_footer_text);
        tv.setText(String.format("Version: %s", version));
    }

    private void openResults() {
        searchButton.setEnabled(false);
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("term", this.term);
        startActivity(intent);
    }

    // True on every third search, when an interstitial should be shown.
    private boolean shouldShowAd() {
        // Trace from 0: first search gives 1 and false, second 2 and false, third resets to 0 and
        // returns true.
        adCounter += 1;
        if (adCounter == 3) {
            adCounter = 0;
            return true;
        }
        return false;
    }

    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "Hey! Check out this app: https://play.google.com/" +
                        "store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Tries the store app's market scheme first; if no app handles it, the same listing opens as a
     * web page.
     */
    private void openStore() {
        try {
            startActivity(buildStoreIntent("market://details"));
        } catch (ActivityNotFoundException anfe) {
            startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Every item other than share opens the store listing.
        if (menuItem.getItemId() == R.id.share_item) {
            shareApp();
        } else {
            openStore();
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning false leaves the tapped item unselected in the drawer.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The empty check covers both buttons, and trimming makes whitespace-only input count as
        // empty.
        this.term = this.termInput.getText().toString().trim();
        if (TextUtils.isEmpty(this.term)) {
            Toast.makeText(MainActivity.this,
                    "The text cannot be empty!!", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        switch (v.getId()) {
            case R.id.search_button:
                // shouldShowAd runs first, so the counter advances even when the interstitial is
                // null or not loaded; that third search then opens results directly and the next
                // ad chance comes three searches later.
                if (this.shouldShowAd() &&
                        interstitialAd != null &&
                        interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    this.openResults();
                }
                break;
            case R.id.speak_out_button:
                this.speak(term);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        termInput = findViewById(R.id.term_text);
        searchButton = findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        speakButton = findViewById(R.id.speak_out_button);
        speakButton.setOnClickListener(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The init status is not checked; only the setLanguage result decides whether
                // ttsReady is set.
                int result = tts.setLanguage(Locale.ENGLISH);
                if (result == TextToSpeech.LANG_MISSING_DATA){
                    Toast.makeText(MainActivity.this, "Missing language data",
                            Toast.LENGTH_SHORT).show();
                } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Toast.makeText(MainActivity.this, "Language not supported",
                            Toast.LENGTH_SHORT).show();
                } else {
                    ttsReady = true;
                }
            }
        });
        initAds();
        showVersion();
    }

    @Override
    protected void onDestroy() {
        // Releases the engine before the activity goes away.
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.searchButton.setEnabled(true);
        // Clear any text left on the clipboard.
        ClipData clipData = clipboard.getPrimaryClip();
        // Only a first item with non-empty text is replaced by an empty plain-text clip; clips
        // without text are left as they are.
        if (clipData != null && clipData.getItemCount() > 0) {
            if (!TextUtils.isEmpty(clipData.getItemAt(0).getText())) {
                ClipData clip = ClipData.newPlainText("", "");
                clipboard.setPrimaryClip(clip);
            }
        }
    }
}
