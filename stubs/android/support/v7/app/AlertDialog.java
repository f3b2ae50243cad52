// Stand-in for the support library's AlertDialog builder, on the framework's.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        public Builder m(CharSequence title) {
            setTitle(title);
            return this;
        }

        public Builder g(int message) {
            setMessage(message);
            return this;
        }

        public Builder h(CharSequence message) {
            setMessage(message);
            return this;
        }

        public Builder k(int text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        public Builder l(CharSequence text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        public Builder i(CharSequence text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        public Builder d(boolean cancelable) {
            setCancelable(cancelable);
            return this;
        }

        public android.app.AlertDialog a() {
            return create();
        }
    }
}
