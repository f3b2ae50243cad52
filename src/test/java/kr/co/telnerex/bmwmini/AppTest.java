/*
 * Drives the app through Robolectric in three tests. The first follows the launcher intent to the
 * splash, waits for the splash's timed hand-off to MainActivity, and checks MainActivity's start
 * URL and WebView setup. The second checks that a "uri" extra replaces the start page, and the
 * third walks the three branches of the back key. The static helpers open and webView are also
 * used by WebTest, so every test builds MainActivity the same way.
 */
package kr.co.telnerex.bmwmini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import kr.co.telnerex.bmwmini.web.CustomWebChromeClient;
import kr.co.telnerex.bmwmini.web.CustomWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The start, a pushed page, the back key. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * setup() runs the full create, start and resume sequence, so onCreate has already set both
     * clients and called loadUrl when the activity is returned.
     */
    public static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static WebView webView(MainActivity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    // The README's start command: the launcher intent, the splash, then MainActivity.
    @Test
    public void start() {
        // The manifest's launcher entry for the package must resolve to SplashActivity, not
        // straight to MainActivity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("kr.co.telnerex.bmwmini");
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertFalse(splash.isFinishing());
        // The splash posts its hand-off with a 1500 ms delay, so it is not finishing before the
        // looper runs; idling the main looper for 2 seconds runs the posted work, which starts
        // MainActivity and calls finish().
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());

        // getNextStartedActivity gives the intent the splash started; it has no "uri" extra, so
        // MainActivity falls back to the home URL.
        MainActivity main = open(shadowOf(splash).getNextStartedActivity());
        WebView webView = webView(main);
        ShadowWebView shadow = shadowOf(webView);
        System.out.println(main.getClass().getSimpleName() + " " + shadow.getLastLoadedUrl());
        assertEquals("https://m.carclub.example/", shadow.getLastLoadedUrl());
        assertTrue(shadow.getWebViewClient() instanceof CustomWebViewClient);
        assertTrue(shadow.getWebChromeClient() instanceof CustomWebChromeClient);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The geolocation flag can only be read back through Robolectric's settings class, hence
        // the cast.
        assertTrue(((RoboWebSettings) webView.getSettings()).getGeolocationEnabled());
    }

    @Test
    public void pushedPage() {
        // A "uri" extra, as a tapped notification would send, replaces the home URL.
        MainActivity main = open(new Intent().putExtra("uri", "https://m.carclub.example/news/7"));
        assertEquals("https://m.carclub.example/news/7", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void backKey() {
        MainActivity main = open(new Intent());
        ShadowWebView shadow = shadowOf(webView(main));
        CustomWebViewClient client = (CustomWebViewClient) shadow.getWebViewClient();
        // canGoBack is forced true so that only the client's loading state decides the first two
        // presses.
        shadow.setCanGoBack(true);

        // While a page is loading, back stops the load instead of going back, so goBack is not
        // called.
        client.onPageStarted(webView(main), "https://m.carclub.example/", null);
        main.onBackPressed();
        assertEquals(0, shadow.getGoBackInvocations());

        // After onPageFinished clears the loading state, the same press goes back in history and
        // the activity stays open.
        client.onPageFinished(webView(main), "https://m.carclub.example/");
        main.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(main.isFinishing());

        // With no history left, back falls through to the default handling, which finishes the
        // activity.
        shadow.setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
