/*
 * Decides where the WebView's navigations go. A URL containing the close path sends the view to
 * the sign-up page, and URLs on three listed hosts or their subdomains load inside the view. Any
 * other URL goes to another app: the installed app for a Play Store link, the dialer for tel:
 * links, and a generic viewer otherwise. The class also tracks page loading for isLoading, cancels
 * loads that hit SSL errors, and marks the window secure while a page whose URL contains a given
 * text is shown.
 */
package kr.co.telnerex.bmwmini.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class CustomWebViewClient extends WebViewClient {
    // props
    private AppCompatActivity activity;
    /**
     * True from onPageStarted until the matching onPageFinished.
     */
    private boolean pageLoading = false;

    // constructor
    public CustomWebViewClient(AppCompatActivity a) {
        activity = a;
    }

    // get pageLoading
    public boolean isLoading() {
        return pageLoading;
    }

    // get the app installed status
    public boolean isAppInstalled(final String packageName) {
        PackageManager packageManager = activity.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only apps with a launcher activity are listed, so an installed package without one
        // counts as not installed.
        List<ResolveInfo> pkgLists = packageManager.queryIntentActivities(mainIntent, 0);

        try {
            for (int i = 0; i < pkgLists.size(); i ++) {
                String pkgName = pkgLists.get(i).activityInfo.packageName;
                // Exact match: "com.foo" must not pass for an installed "com.foo.bar".
                if (pkgName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception during the scan is reported as not installed.
            return false;
        }

        return false;
    }

    // load specific urls in the web view, open the others in external apps
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("MotorClub", url);

        // Checked before the host rules, so a close URL on an allowed host still goes to the
        // sign-up page.
        if (url.indexOf("MOBILE/close.cb") > -1) {
            view.loadUrl("https://m.carclub.example/club/signup");
        } else if (hostMatches(url, "m.carclub.example") || hostMatches(url, "nice.checkplus.co.kr") || hostMatches(url, "cert.vno.co.kr")) {
            // Loaded explicitly and then reported as handled by the final return true.
            view.loadUrl(url);
        } else {
            Intent externalActivity;
            String[] pkgNames;

            if (url.indexOf("play.google.com") > -1) {
                // For ".../details?id=com.foo" this gives ["...details?", "com.foo"]; for
                // "id=com.foo&hl=ko" the second part is "com.foo&hl=ko", which matches no
                // installed package, so the store URL is opened.
                pkgNames = url.split("id=");
                // The length is not 2 when "id=" is absent or appears more than once.
                if (pkgNames.length != 2) {
                    Toast.makeText(activity, "패키지 정보를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                    return true;
                }

                Log.d("MotorClub", pkgNames[1]);
                if (isAppInstalled(pkgNames[1])) {
                    externalActivity = activity.getPackageManager().getLaunchIntentForPackage(pkgNames[1]);
                    // NEW_TASK starts the other app in its own task rather than on top of this
                    // activity.
                    externalActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    externalActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
            } else if (url.indexOf("tel:") > -1) {
                externalActivity = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            } else {
                externalActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }

            try {
                activity.startActivity(externalActivity);
            } catch (ActivityNotFoundException e) {
                // no app handles the link: stay on the page
            }
        }

        // Always true, so the WebView never loads a URL on its own; only the explicit loadUrl
        // calls above load pages.
        return true;
    }

    // whether the host of the url is the given domain or one of its subdomains
    private static boolean hostMatches(String url, String domain) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    // refuse pages with SSL certificate errors
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops the load, and no message is shown to the user.
        handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageLoading = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // FLAG_SECURE blocks screenshots and display on non-secure screens; clearing it on every
        // other page limits it to matching pages.
        if (url.contains("dateandrooftop")) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        pageLoading = false;
    }
}
