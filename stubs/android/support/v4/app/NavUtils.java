// Stand-in for the support library's NavUtils: navigateUpFromSameTask goes up to the parent
// activity named in the manifest.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class NavUtils {

    /**
     * Navigates up to the activity's manifest parent. Where the framework can't bring the parent
     * back (it is not in the task), the parent is started on top of a cleared stack instead.
     */
    public static void navigateUpFromSameTask(Activity activity) {
        Intent up = activity.getParentActivityIntent();
        if (!activity.navigateUpTo(up)) {
            up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(up);
            activity.finish();
        }
    }
}
