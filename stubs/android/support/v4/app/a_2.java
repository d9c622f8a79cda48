// Stands in for the support library's ActivityCompat under its obfuscated name (android.support.v4.app.a_2);
// hands on to the framework Activity.
package android.support.v4.app;

import android.app.Activity;

public class a_2 {

    /** requestPermissions. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
