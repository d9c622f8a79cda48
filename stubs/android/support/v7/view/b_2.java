// Stands in for the support library's ActionMode (android.support.v7.view.ActionMode, obfuscated b_2)
// and its Callback (b_2.a_2); hands on to the framework's android.view.ActionMode.
package android.support.v7.view;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class b_2 {

    ActionMode mode;

    /** setTitle. */
    public void b(CharSequence title) {
        mode.setTitle(title);
    }

    /** invalidate. */
    public void d() {
        mode.invalidate();
    }

    /** finish. */
    public void c() {
        mode.finish();
    }

    /** Wraps a callback so the framework's action mode reports to it. */
    public ActionMode.Callback wrap(final a_2 callback) {
        return new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                mode = actionMode;
                return callback.a(b_2.this, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return callback.b(b_2.this, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
                return callback.a(b_2.this, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                callback.a(b_2.this);
            }
        };
    }

    /** ActionMode.Callback. */
    public interface a_2 {
        /** onCreateActionMode. */
        boolean a(b_2 mode, Menu menu);

        /** onPrepareActionMode. */
        boolean b(b_2 mode, Menu menu);

        /** onActionItemClicked. */
        boolean a(b_2 mode, MenuItem item);

        /** onDestroyActionMode. */
        void a(b_2 mode);
    }
}
