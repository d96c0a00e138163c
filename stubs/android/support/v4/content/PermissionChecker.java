// Stand-in for the Android support library's PermissionChecker: hands on to the platform's
// permission check for this process.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class PermissionChecker {

    /**
     * Skips the app-op check the library also makes.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
