/*
 * Drives BrowerActivity's navigation by calling the WebViewClient and WebChromeClient it installs
 * directly, then asserting on what the WebView shadow last loaded. Each test gets a fresh activity
 * from setUp. Controller pause and resume calls exercise the activity's saved-URL path.
 */
package pro.ct.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Link taps, the home button, the Refresh menu, Back, the kept last URL and the console log. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private static final String HOME = "http://learning-site.example/math/cat";
    private static final String PAGE_A = "http://learning-site.example/math/lesson1";
    private static final String PAGE_B = "http://learning-site.example/math/lesson2";
    private ActivityController<BrowerActivity> controller;
    private BrowerActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the first home load has already happened when
        // each test begins.
        controller = Robolectric.buildActivity(BrowerActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
    }

    private String lastLoaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void linkTapLoadsInPlaceAndIsWhatRefreshImageReloads() {
        // Returning true shows the activity handles the link itself, loading it in the same
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, PAGE_A));
        assertEquals(PAGE_A, lastLoaded());
        activity.findViewById(R.id.fab).performClick();
        assertEquals(HOME, lastLoaded());
        // The refresh image reloads the last tapped link, not the page on screen, so after going
        // home it brings PAGE_A back.
        activity.findViewById(R.id.imgRefresh).performClick();
        assertEquals(PAGE_A, lastLoaded());
    }

    @Test
    public void menuRefreshLoadsUrlSavedOnLastPauseOrHome() {
        client.shouldOverrideUrlLoading(webView, PAGE_A);
        // No pause has happened yet, so nothing is saved and menu Refresh falls back to HOME even
        // though PAGE_A was tapped.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(HOME, lastLoaded());

        client.shouldOverrideUrlLoading(webView, PAGE_A);
        // This pause saves PAGE_A; the later PAGE_B tap is not saved, so menu Refresh returns to
        // PAGE_A.
        controller.pause().resume();
        client.shouldOverrideUrlLoading(webView, PAGE_B);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(PAGE_A, lastLoaded());
    }

    @Test
    public void backGoesThroughHistoryThenHome() {
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        // With no history but away from home, Back loads HOME instead of finishing.
        client.shouldOverrideUrlLoading(webView, PAGE_A);
        activity.onBackPressed();
        assertEquals(HOME, lastLoaded());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnHomeExitsOnlyOnQuickSecondPress() {
        // Backdated by 701 ms so this first press is not counted as a quick repeat: it only
        // toasts, and the immediate second press finishes.
        activity.lastBackPress = new Date(System.currentTimeMillis() - 701);
        activity.onBackPressed();
        assertEquals("Tap once more to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lastUrlIsSavedOnPauseAndStartsTheNextLaunch() {
        client.shouldOverrideUrlLoading(webView, PAGE_A);
        controller.pause();
        // The key is the pref_key string with "4" appended, read from the private preferences file
        // named after the package.
        String key = activity.getString(R.string.pref_key) + "4";
        assertEquals(PAGE_A, RuntimeEnvironment.getApplication()
                .getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(key, null));

        // A new activity reading the same preferences starts on the saved URL instead of HOME.
        BrowerActivity next = Robolectric.setupActivity(BrowerActivity.class);
        assertEquals(PAGE_A, shadowOf((WebView) next.findViewById(R.id.webView)).getLastLoadedUrl());

        controller.resume();
        client.shouldOverrideUrlLoading(webView, PAGE_B);
        // Even with an empty bundle, restoring reloads the URL saved at the last pause, PAGE_A,
        // not the later PAGE_B tap.
        activity.onRestoreInstanceState(new Bundle());
        assertEquals(PAGE_A, lastLoaded());
    }

    @Test
    public void consoleMessagesAreLoggedUnderWebConsole() {
        // A LOG-level console message is written to Logcat at INFO under the "Web console" tag.
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("hello", "page.js", 3, ConsoleMessage.MessageLevel.LOG));
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("Web console").get(0).type);
    }
}
