/*
 * Robolectric tests that drive MainActivity through its real layout and check what each action
 * leaves behind. Tests type into the clearable field, click views by id, and then check the
 * toasts, started intents, text-to-speech shadow, drawer and clipboard. Every test gets a fresh
 * activity from setup(), and `controller` is kept so the same instance can be paused and resumed.
 * Started activities are never launched. They are popped one at a time from the shadow's queue, so
 * nextStarted returns null once nothing is left.
 */
package com.learning.youtubevideo.englishpronunciation.youglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so whatever onResume does
        // has already happened when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * setText notifies the field's text watchers just as typing would, which is what makes the
     * clear button appear in the last test.
     */
    private void type(String text) {
        ((EditText) activity.findViewById(R.id.clearable_edit)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Each call removes the intent it returns, so two calls see two successive starts, and null
     * means no start happened.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The shadow never starts a real engine, so the captured init listener is called by hand. What
     * it decides depends on the languages registered with ShadowTextToSpeech before this call.
     */
    private void initTts() {
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void searchOpensResultsForTrimmedTermAndLocksButtonUntilResume() {
        // Only the outer spaces should go: the expected extra keeps the inner space.
        type("  hello world ");
        click(R.id.search_button);
        Intent intent = nextStarted();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("hello world", intent.getStringExtra("term"));
        ImageView search = activity.findViewById(R.id.search_button);
        // The button stays disabled and dimmed to 63 of 255 after a search, so a second click
        // cannot start another results screen until the activity resumes.
        assertFalse(search.isEnabled());
        assertEquals(63, search.getImageAlpha());
        // pause().resume() plays the return from the results screen.
        controller.pause().resume();
        assertTrue(search.isEnabled());
        assertEquals(255, search.getImageAlpha());
    }

    @Test
    public void blankTextIsRejected() {
        // Spaces alone count as empty once trimmed, so a toast is shown and nothing is started.
        type("   ");
        click(R.id.search_button);
        assertEquals("The text cannot be empty!!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void speakSaysTrimmedTermOnceEnglishIsReady() {
        type(" tomato ");
        click(R.id.speak_out_button);
        // Until the init listener reports success, the speak button only shows this toast.
        assertEquals("Text-to-speech is not ready", ShadowToast.getTextOfLatestToast());

        // English must be registered as available before init, or the language check fails as in
        // the next test.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        initTts();
        click(R.id.speak_out_button);
        // The trimmed term is both toasted and passed to the engine.
        assertEquals("tomato", ShadowToast.getTextOfLatestToast());
        assertEquals("tomato", shadowOf(activity.tts).getLastSpokenText());
    }

    @Test
    public void speechStaysOffWhenEnglishIsNotSupported() {
        // With no language registered, the shadow reports English as unsupported, so init toasts
        // and speech stays refused.
        initTts();
        assertEquals("Language not supported", ShadowToast.getTextOfLatestToast());
        type("tomato");
        click(R.id.speak_out_button);
        assertEquals("Text-to-speech is not ready", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyThirdSearchOpensResultsAtOnceWhenNoInterstitialIsLoaded() {
        type("apple");
        for (int search = 1; search <= 3; search++) {
            click(R.id.search_button);
            assertEquals("search " + search, "apple", nextStarted().getStringExtra("term"));
            // Without this resume the button from the previous click would still be disabled and
            // the next click would start nothing.
            controller.pause().resume();
        }
        // Three searches bring the counter back to 0, so the count restarts every third search.
        assertEquals(0, activity.adCounter);
    }

    // Robolectric draws no frames: each frame's scroll step of the drawer's slide is run by hand.
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms make about 960 ms of slide, which is enough for the drawer to settle
        // open or closed.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerOpensFromToggleAndSharesTheStoreLink() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        // The toggle is found by type rather than id: every ImageButton child of the toolbar is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's selection listener as a tap would.
        nav.getMenu().performIdentifierAction(R.id.share_item, 0);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the end of the text is fixed: the store details path followed by this app's package
        // name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("store/apps/details?id=" + activity.getPackageName()));
        settle(drawer);
        // isDrawerVisible is false only once the drawer is fully closed, not while it is still
        // sliding.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheWebPage() {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.rate_item, 0);
        assertEquals("market://details?id=" + activity.getPackageName(),
                nextStarted().getDataString());

        // With no store app installed only the web page can be opened.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        nav.getMenu().performIdentifierAction(R.id.rate_item, 0);
        // Data strings are compared because the activity builds its own intent object.
        assertEquals(web.getDataString(), nextStarted().getDataString());
    }

    @Test
    public void drawerFooterShowsVersionName() {
        TextView footer = activity.findViewById(R.id.nav_footer_text);
        assertEquals("Version: 1.0", footer.getText().toString());
    }

    @Test
    public void resumeClearsTextClipButKeepsOtherClips() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "secret"));
        controller.pause().resume();
        // A text clip is replaced by one holding empty text, not removed, so getItemAt(0) still
        // works.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setPrimaryClip(ClipData.newRawUri("label", Uri.parse("content://x/1")));
        controller.pause().resume();
        // A clip holding only a URI is left untouched by resume.
        assertEquals(Uri.parse("content://x/1"), clipboard.getPrimaryClip().getItemAt(0).getUri());
    }

    @Test
    public void clearButtonShowsOnlyWithTextAndEmptiesTheField() {
        View clear = activity.findViewById(R.id.clearable_button_clear);
        // INVISIBLE, not GONE: the button keeps its space in the layout while hidden.
        assertEquals(View.INVISIBLE, clear.getVisibility());
        type("pear");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", activity.termInput.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }
}
