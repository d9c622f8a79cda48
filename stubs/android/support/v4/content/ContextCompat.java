// Stands in for the support library's ContextCompat (android.support.v4.content.ContextCompat) under its
// real name; hands on to the obfuscated stand-in android.support.v4.a.a_2.
package android.support.v4.content;

import android.content.Context;
import android.support.v4.a.a_2;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return a_2.a(context, permission);
    }

    public static int getColor(Context context, int colorRes) {
        return a_2.c(context, colorRes);
    }
}
