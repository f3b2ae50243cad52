/*
 * Gives a WebView native dialogs for geolocation prompts and for JavaScript alert and confirm,
 * using the given activity to build dialogs and request permissions. For geolocation on Android M
 * and later without the fine location permission, it requests that permission, first showing an
 * explanation if the system asks for one, and does not answer the WebView's callback in that call.
 * Otherwise it asks the user whether to share the location and passes the answer to the callback.
 * The alert and confirm handlers return true, so the WebView shows no dialog of its own. Their
 * dialogs cannot be dismissed without a button, so the page's script always gets a confirm or a
 * cancel.
 */
package kr.co.telnerex.bmwmini.web;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import kr.co.telnerex.bmwmini.R;

public class CustomWebChromeClient extends WebChromeClient {
    // props
    private AppCompatActivity activity;
    /**
     * Used only to reload the page after the user declines the permission explanation.
     */
    private WebView webView;

    // constructor
    public CustomWebChromeClient(AppCompatActivity a, WebView wv) {
        activity = a;
        webView = wv;
    }

    // request the location permission if needed, then let the user allow or deny the GeoLocation
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // Set to false whenever the permission is requested, so the allow dialog is not shown and
        // the callback is not invoked during this prompt.
        boolean showAllowDialog = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                showAllowDialog = false;

                // True when the user has denied the permission before, so the reason is explained
                // before asking again; otherwise the system request is shown at once.
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getResources().getString(R.string.app_name));
                    builder.setMessage(R.string.msg_request_geo_permission);
                    builder.setPositiveButton("네", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Request code 1000; the result goes to the activity's
                                // onRequestPermissionsResult, not to this class.
                                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
                            }
                        }
                    });
                    builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // refresh the page
                            webView.loadUrl("javascript:location.reload();");

                            // show toast
                            Toast.makeText(activity, R.string.msg_cant_find_geo, Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.create().show();
                } else {
                    activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
                }
            }
        }

        if (showAllowDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.app_name));
            builder.setMessage(R.string.msg_allow_geo);
            builder.setPositiveButton("네", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The last argument false means the choice is not retained, so the dialog
                    // appears again the next time a page asks for the location.
                    callback.invoke(origin, true, false);
                }
            });
            builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                }
            });
            // Not cancelable, so the callback is answered only through one of the two buttons.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    // native dialog for window.alert
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.app_name));
        builder.setMessage(message);
        builder.setPositiveButton(
            android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }
        );
        builder.setCancelable(false);
        builder.create().show();

        // Returning true marks the alert as handled here; result.confirm in the button is what
        // lets the page's script continue.
        return true;
    }

    // native dialog for window.confirm
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.app_name));
        builder.setMessage(message);
        builder.setPositiveButton("네", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel makes window.confirm return false to the page.
                result.cancel();
            }
        });
        builder.setCancelable(false);
        builder.create().show();

        // Returning true marks the confirm as handled; the page gets true or false from whichever
        // button is pressed.
        return true;
    }
}
