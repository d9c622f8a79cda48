// Stands in for the data binding library's ViewDataBinding (android.databinding.ViewDataBinding),
// the base of the generated binding classes, under the obfuscated member names the app calls.
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    /** getRoot. */
    public View d() {
        return root;
    }

    /** executePendingBindings: the bindings set their views at once, so nothing is pending. */
    public void a() {
    }
}
