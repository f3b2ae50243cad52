package kr.co.telnerex.bmwmini;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import kr.co.telnerex.bmwmini.web.CustomWebChromeClient;
import kr.co.telnerex.bmwmini.web.CustomWebViewClient;

/**
 * The club's mobile site in a WebView; a tapped notification opens the page in its "uri" extra.
 */
public class MainActivity extends AppCompatActivity {
    // props
    private WebView webView;
    private CustomWebViewClient webViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        webViewClient = new CustomWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new CustomWebChromeClient(this, webView));

        // A tapped notification passes its page in "uri"; a plain launch has no extra, so the home
        // page loads.
        String uri = getIntent().getStringExtra("uri");
        webView.loadUrl(uri != null ? uri : "https://m.carclub.example/");
    }

    // stop a loading page, else go back in the WebView, else leave
    @Override
    public void onBackPressed() {
        // isLoading is set by the client's page start and finish callbacks. While a page loads,
        // back only stops the load and never goes back.
        if (webViewClient.isLoading()) {
            webView.stopLoading();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    // the answer to the location request (code 1000) of CustomWebChromeClient
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1000) {
            // refresh the page, so it asks for the location again
            webView.loadUrl("javascript:location.reload();");

            // An empty result array means the request was interrupted. It counts as a denial and
            // shows the toast too; the reload above happens either way.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.msg_cant_find_geo, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
