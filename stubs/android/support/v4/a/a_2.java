// Stands in for the support library's ContextCompat under its obfuscated name (android.support.v4.a.a_2);
// hands on to the framework Context.
package android.support.v4.a;

import android.content.Context;

public class a_2 {

    /** checkSelfPermission. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** getColor. */
    public static int c(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
