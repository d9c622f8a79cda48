// Stands in for the support library's ContextThemeWrapper under its obfuscated name
// (android.support.v7.view.d_2).
package android.support.v7.view;

import android.content.Context;

public class d_2 extends ContextThemeWrapper {

    public d_2(Context base, int themeResId) {
        super(base, themeResId);
    }
}
