// Stands in for the support library's ActionMode (android.support.v7.view.ActionMode) and its Callback;
// hands on to the framework's android.view.ActionMode.
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuItem;

public class ActionMode {

    android.view.ActionMode mode;

    public void setTitle(CharSequence title) {
        mode.setTitle(title);
    }

    public void invalidate() {
        mode.invalidate();
    }

    public void finish() {
        mode.finish();
    }

    /** Wraps a callback so the framework's action mode reports to it. */
    public android.view.ActionMode.Callback wrap(final Callback callback) {
        return new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode actionMode, Menu menu) {
                // Unlike the library's abstract ActionMode, this stub is a concrete wrapper whose
                // methods forward to the framework mode captured here, so they work only after
                // this callback has run.
                mode = actionMode;
                return callback.onCreateActionMode(ActionMode.this, menu);
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode actionMode, Menu menu) {
                return callback.onPrepareActionMode(ActionMode.this, menu);
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode actionMode, MenuItem item) {
                return callback.onActionItemClicked(ActionMode.this, item);
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode actionMode) {
                callback.onDestroyActionMode(ActionMode.this);
            }
        };
    }

    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
