// Stands in for the data binding library's ViewDataBinding (android.databinding.ViewDataBinding),
// the base of the generated binding classes.
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** The bindings set their views at once, so nothing is pending. */
    public void executePendingBindings() {
    }
}
