/*
 * Exercises MainActivity's own WebViewClient and WebChromeClient, taken from its WebView after
 * AppTest.open rather than created anew. Links are routed by calling shouldOverrideUrlLoading and
 * then checking whether an activity was started or a page was loaded. Page start and finish drive
 * the client's loading flag and the window's FLAG_SECURE. Geolocation prompts, JavaScript alerts
 * and confirms go through AlertDialogs whose buttons the tests click. Answers to the geolocation
 * callback and to the JsResult receivers are gathered in one list and compared as a string.
 */
package kr.co.telnerex.bmwmini.web;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.telnerex.bmwmini.AppTest;
import kr.co.telnerex.bmwmini.MainActivity;
import kr.co.telnerex.bmwmini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Links and the page's requests, through MainActivity's own WebView and clients. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    private static final String HOME = "https://m.carclub.example/";
    private static final String RELOAD = "javascript:location.reload();";
    /**
     * JUnit makes a new instance for each test method, so these initializers give each test a
     * fresh activity, WebView and answer list.
     */
    private final MainActivity main = AppTest.open(new Intent());
    private final WebView webView = AppTest.webView(main);
    private final CustomWebViewClient client = (CustomWebViewClient) shadowOf(webView).getWebViewClient();
    private final CustomWebChromeClient chrome = (CustomWebChromeClient) shadowOf(webView).getWebChromeClient();
    private final List<String> answers = new ArrayList<>();
    private final GeolocationPermissions.Callback callback = (origin, allow, retain) ->
            answers.add(origin + " " + allow + " " + retain);

    // the page loaded in the WebView, or the intent handed to another app
    private String route(String url) {
        // Loading about:blank first gives a known last URL, so a link that neither loads a page
        // nor starts an activity returns "about:blank"; every link must be claimed by the client.
        webView.loadUrl("about:blank");
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        Intent started = shadowOf(main).getNextStartedActivity();
        // A started activity takes precedence; e.g. "tel:0212345678" gives
        // "android.intent.action.DIAL tel:0212345678".
        return started == null ? shadowOf(webView).getLastLoadedUrl() : started.getAction() + " " + started.getData();
    }

    @Test
    public void linkRouting() {
        // This payment close URL is not loaded as is; the WebView is sent to the club's signup
        // page instead.
        assertEquals(HOME + "club/signup", route("https://pay.example/MOBILE/close.cb?r=1"));
        // Site pages, the "a." subdomain and the two identity-check hosts stay in the WebView,
        // while "xm.carclub.example", though it ends like the site, goes out as ACTION_VIEW.
        for (String url : new String[]{HOME + "board", "https://a.m.carclub.example/",
                "https://nice.checkplus.co.kr/x", "https://cert.vno.co.kr/y"}) {
            assertEquals(url, route(url));
        }
        assertEquals(Intent.ACTION_VIEW + " https://xm.carclub.example/", route("https://xm.carclub.example/"));
        assertEquals(Intent.ACTION_DIAL + " tel:0212345678", route("tel:0212345678"));
        String store = "https://play.google.com/store/apps/details?id=kr.co.telnerex";
        assertEquals(Intent.ACTION_VIEW + " " + store, route(store));
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // unknown scheme starts nothing and the page stays on about:blank.
        shadowOf(main.getApplication()).checkActivities(true);
        assertEquals("about:blank", route("unknown:x"));

        // the installed app is launched; no package id: the toast, and the page stays
        client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=kr.co.telnerex.bmwmini");
        // A store link whose id is this app's own installed package launches its launcher activity
        // in a new task instead of opening the store.
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals("kr.co.telnerex.bmwmini.SplashActivity", launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("about:blank", route("https://play.google.com/store/apps"));
        assertEquals("패키지 정보를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badCertificateCancelsLoad() {
        // The error is passed as null and the handler is still cancelled, so the load is refused
        // without the error object's details.
        SslErrorHandler handler = new SslErrorHandler();
        client.onReceivedSslError(webView, handler, null);
        assertTrue(shadowOf(handler).wasCancelCalled());
    }

    private boolean secure() {
        // Reads FLAG_SECURE from the window's current attributes.
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void screenProtection() {
        // onPageStarted sets the loading flag that the back key checks; onPageFinished clears it,
        // sets FLAG_SECURE for the "dateandrooftop" page and clears it again for another page.
        client.onPageStarted(webView, HOME + "dateandrooftop/1", null);
        assertTrue(client.isLoading());
        client.onPageFinished(webView, HOME + "dateandrooftop/1");
        assertFalse(client.isLoading());
        assertTrue(secure());
        client.onPageFinished(webView, HOME + "board");
        assertFalse(secure());
    }

    // clicks a button of the latest dialog, which is titled with the app name; gives its message
    private CharSequence click(int button) {
        // Robolectric keeps the latest shown dialog; its title must be the app name before a
        // button is clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.app_name), text(dialog, android.support.v7.appcompat.R.id.alertTitle));
        dialog.getButton(button).performClick();
        // Idling the looper runs the work the click queued before the message is read.
        ShadowLooper.idleMainLooper();
        return text(dialog, android.R.id.message);
    }

    private static CharSequence text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }

    @Test
    public void locationGranted() {
        // With the permission already granted, the prompt goes straight to the in-app dialog: the
        // positive button answers allow=true and the negative allow=false, both with retain=false.
        shadowOf(main.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt(HOME, callback);
        assertEquals(main.getString(R.string.msg_allow_geo), click(BUTTON_POSITIVE));
        chrome.onGeolocationPermissionsShowPrompt(HOME, callback);
        click(BUTTON_NEGATIVE);
        assertEquals("[" + HOME + " true false, " + HOME + " false false]", answers.toString());
    }

    @Test
    public void locationDenied() {
        // Without the permission and with no rationale, the system request with code 1000 is made
        // and no dialog is shown.
        chrome.onGeolocationPermissionsShowPrompt(HOME, callback);
        assertEquals(1000, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        // Both results reload the page through the javascript URL; only the denied one shows the
        // toast, so none is shown after the grant.
        main.onRequestPermissionsResult(1000, new String[]{ACCESS_FINE_LOCATION}, new int[]{PERMISSION_GRANTED});
        assertEquals(RELOAD, shadowOf(webView).getLastLoadedUrl());
        assertEquals(0, ShadowToast.shownToastCount());
        main.onRequestPermissionsResult(1000, new String[]{ACCESS_FINE_LOCATION}, new int[]{PERMISSION_DENIED});
        assertEquals(main.getString(R.string.msg_cant_find_geo), ShadowToast.getTextOfLatestToast());
    }

    // declined before: the rationale first; 아니오 reloads with the toast, 네 asks the system
    @Test
    public void locationRationale() {
        // A rationale flag of true stands for a user who declined the permission before.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        chrome.onGeolocationPermissionsShowPrompt(HOME, callback);
        // The rationale dialog shows msg_request_geo_permission.
        assertEquals(main.getString(R.string.msg_request_geo_permission), click(BUTTON_NEGATIVE));
        assertEquals(RELOAD, shadowOf(webView).getLastLoadedUrl());
        assertEquals(main.getString(R.string.msg_cant_find_geo), ShadowToast.getTextOfLatestToast());
        chrome.onGeolocationPermissionsShowPrompt(HOME, callback);
        click(BUTTON_POSITIVE);
        assertEquals(1000, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void alertAndConfirm() {
        // Each completed result adds its getResult() value; refused is kept so its cancel can be
        // checked through the shadow.
        JsResult.ResultReceiver receiver = result -> answers.add(String.valueOf(result.getResult()));
        JsResult refused = new JsResult(receiver);
        assertTrue(chrome.onJsAlert(webView, HOME, "저장했습니다", new JsResult(receiver)));
        // The alert can't be dismissed by back or an outside touch, so it closes only through its
        // button.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertEquals("저장했습니다", click(BUTTON_POSITIVE));
        assertTrue(chrome.onJsConfirm(webView, HOME, "삭제할까요?", new JsResult(receiver)));
        click(BUTTON_POSITIVE);
        chrome.onJsConfirm(webView, HOME, "삭제할까요?", refused);
        click(BUTTON_NEGATIVE);
        // The alert's OK and the first confirm's OK each record true; the refused confirm is
        // checked by its cancel flag instead.
        assertEquals("[true, true]", answers.toString());
        assertTrue(shadowOf(refused).wasCancelled());
    }
}
