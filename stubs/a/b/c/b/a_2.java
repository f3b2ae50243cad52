// Stand-in for the support library's context compat class, under the name the app calls.
// The permission check is the framework's own.
package a.b.c.b;

import android.content.Context;
import android.os.Process;

public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
