/*
 * Exercises the splash overlay of BrowerActivity: its progress counter, its hiding once a page
 * finishes, and its network-error state with the refresh image. Connectivity is switched by
 * setting the shadow ConnectivityManager's active network to the one present at startup or to
 * null. setOnline must run before launch() when the launch itself should see that state. Tests
 * call the WebChromeClient and WebViewClient hooks directly and read view visibility and text.
 */
package pro.ct.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The splash overlay's loading and network-error states, driven through BrowerActivity. */
@RunWith(RobolectricTestRunner.class)
public class SlashScreenTest {
    private static final String HOME = "http://learning-site.example/math/cat";
    private ConnectivityManager connectivity;
    private NetworkInfo online;
    private BrowerActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured before any test changes it, so setOnline(true) can put the original network
        // back.
        online = connectivity.getActiveNetworkInfo();
    }

    private void launch() {
        activity = Robolectric.setupActivity(BrowerActivity.class);
        webView = activity.findViewById(R.id.webView);
    }

    private void setOnline(boolean on) {
        // A null active network makes the activity take its offline path, as the launch and
        // refresh tests show.
        shadowOf(connectivity).setActiveNetworkInfo(on ? online : null);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertErrorState() {
        assertEquals(View.VISIBLE, visibility(R.id.slashscreen));
        assertEquals(View.VISIBLE, visibility(R.id.imgRefresh));
        assertEquals(View.VISIBLE, visibility(R.id.txtNetworkError1));
        assertEquals(View.VISIBLE, visibility(R.id.txtNetworkError2));
        assertEquals(View.INVISIBLE, visibility(R.id.txtProcessPercent));
        assertEquals(View.INVISIBLE, visibility(R.id.imgLoading));
    }

    @Test
    public void progressGoesToSplashCounterThenToLabel() {
        launch();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // While the splash is up, progress goes to the splash counter as "42%" and the bottom
        // loading label stays hidden.
        chrome.onProgressChanged(webView, 42);
        assertEquals("42%", text(R.id.txtProcessPercent));
        assertEquals(View.INVISIBLE, visibility(R.id.txtLoading));

        // Reaching 100 hides the splash, and from then on progress is shown on the label instead.
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, visibility(R.id.slashscreen));

        chrome.onProgressChanged(webView, 30);
        // With the splash gone, 30 shows as "Loading...30%." and a later 100 hides the label
        // again.
        assertEquals("Loading...30%.", text(R.id.txtLoading));
        assertEquals(View.VISIBLE, visibility(R.id.txtLoading));
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, visibility(R.id.txtLoading));
    }

    @Test
    public void pageFinishedHidesSplashAndShowsHomeButtonAwayFromHome() {
        launch();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Finishing on HOME keeps the home button hidden, while a finished lesson page shows it.
        client.onPageFinished(webView, HOME);
        assertEquals(View.INVISIBLE, visibility(R.id.slashscreen));
        assertEquals(View.INVISIBLE, visibility(R.id.txtLoading));
        assertEquals(View.INVISIBLE, visibility(R.id.fab));

        client.shouldOverrideUrlLoading(webView, "http://learning-site.example/math/lesson1");
        client.onPageFinished(webView, "http://learning-site.example/math/lesson1");
        assertEquals(View.VISIBLE, visibility(R.id.fab));

        // This exam URL, with its query, also keeps the home button hidden, so being away from
        // HOME alone does not decide visibility.
        client.shouldOverrideUrlLoading(webView, "http://learning-site.example/math/exam?id=3");
        client.onPageFinished(webView, "http://learning-site.example/math/exam?id=3");
        assertEquals(View.INVISIBLE, visibility(R.id.fab));
    }

    @Test
    public void noNetworkAtLaunchShowsErrorAndLoadsNothing() {
        // Offline before launch, the activity shows the error state and never calls loadUrl.
        setOnline(false);
        launch();
        assertErrorState();
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loadErrorToastsAndShowsErrorState() {
        launch();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Visiting a lesson first makes the home button visible, so the last check shows the error
        // leaves it untouched.
        client.shouldOverrideUrlLoading(webView, "http://learning-site.example/math/lesson1");
        client.onPageFinished(webView, "http://learning-site.example/math/lesson1");
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host not found",
                "http://learning-site.example/math/lesson1");
        // The toast puts "Oh no! " before the WebView's error description.
        assertEquals("Oh no! host not found", ShadowToast.getTextOfLatestToast());
        assertErrorState();
        assertEquals(View.VISIBLE, visibility(R.id.fab));
    }

    @Test
    public void refreshImageReloadsLastUrlOrShowsErrorAgain() {
        setOnline(false);
        launch();
        // With the network back after an offline launch, the refresh image loads HOME, since
        // nothing was tapped, and swaps the error views for the loading ones.
        setOnline(true);
        activity.findViewById(R.id.imgRefresh).performClick();
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(R.id.txtProcessPercent));
        assertEquals(View.VISIBLE, visibility(R.id.imgLoading));
        assertEquals(View.INVISIBLE, visibility(R.id.imgRefresh));
        assertEquals(View.INVISIBLE, visibility(R.id.txtNetworkError1));

        // Offline again, the same click shows the error state instead of loading.
        setOnline(false);
        activity.findViewById(R.id.imgRefresh).performClick();
        assertErrorState();
    }
}
