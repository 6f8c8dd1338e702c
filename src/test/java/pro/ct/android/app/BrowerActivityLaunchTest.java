/*
 * Launches BrowerActivity through its full startup and checks the first screen a user sees: the
 * splash overlay at zero percent, the home URL requested from the WebView, and the home button
 * hidden.
 */
package pro.ct.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts BrowerActivity from the manifest, as Android would; the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class BrowerActivityLaunchTest {
    @Test
    public void launchShowsSplashAndLoadsHome() {
        BrowerActivity activity = Robolectric.setupActivity(BrowerActivity.class);
        View splash = activity.findViewById(R.id.slashscreen);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals("0%", ((TextView) splash.findViewById(R.id.txtProcessPercent)).getText().toString());
        WebView webView = activity.findViewById(R.id.webView);
        // The shadow only records the requested URL, so this proves that launch asked for the home
        // page, not that the page rendered.
        assertEquals("http://learning-site.example/math/cat", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }
}
