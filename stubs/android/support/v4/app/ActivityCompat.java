// Stands in for the support library's ActivityCompat (android.support.v4.app.ActivityCompat) under its
// real name; hands on to the obfuscated stand-in android.support.v4.app.a_2.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        a_2.a(activity, permissions, requestCode);
    }
}
