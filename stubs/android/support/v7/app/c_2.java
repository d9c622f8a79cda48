// Stands in for the support library's AppCompatActivity under its obfuscated name
// (android.support.v7.app.c_2): maps the obfuscated members onto the framework Activity's.
package android.support.v7.app;

import android.app.FragmentManager;
import android.support.v7.view.b_2;

public class c_2 extends AppCompatActivity {

    /** getSupportFragmentManager: the framework's fragment manager. */
    public FragmentManager f() {
        return getFragmentManager();
    }

    /** startSupportActionMode: starts the framework's action mode; null when none started. */
    public b_2 b(b_2.a_2 callback) {
        b_2 mode = new b_2();
        return startActionMode(mode.wrap(callback)) != null ? mode : null;
    }
}
