// Stand-in for the support library's notification builder, on the framework's.
package a.b.c.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class z {
    public static class c extends Notification.Builder {
        public c(Context context) {
            super(context);
        }

        public c m(int icon) {
            setSmallIcon(icon);
            return this;
        }

        public c l(Bitmap icon) {
            setLargeIcon(icon);
            return this;
        }

        public c i(CharSequence title) {
            setContentTitle(title);
            return this;
        }

        public c h(CharSequence text) {
            setContentText(text);
            return this;
        }

        public c e(boolean autoCancel) {
            setAutoCancel(autoCancel);
            return this;
        }

        public c n(Uri sound) {
            setSound(sound);
            return this;
        }

        public c g(PendingIntent intent) {
            setContentIntent(intent);
            return this;
        }

        public Notification b() {
            return build();
        }
    }
}
