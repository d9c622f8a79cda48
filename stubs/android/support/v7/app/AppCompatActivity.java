// Stands in for the support library's AppCompatActivity (android.support.v7.app.AppCompatActivity);
// it is the framework's android.app.Activity, which Robolectric runs.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.view.ActionMode;

public class AppCompatActivity extends Activity {

    /** The framework's fragment manager. */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    /** Starts the framework's action mode; null when none started. */
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        ActionMode mode = new ActionMode();
        return startActionMode(mode.wrap(callback)) != null ? mode : null;
    }
}
