// Stands in for the data binding library's DataBindingUtil (android.databinding.DataBindingUtil,
// obfuscated e): finds a layout's binding class from the String tag on the layout's root view.
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class e {

    /** inflate: inflates the layout and binds its root. */
    public static ViewDataBinding a(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent && parent != null) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return a(view);
    }

    /** bind: builds the binding class named by the root's tag over the root. */
    public static ViewDataBinding a(View root) {
        Object tag = root.getTag();
        if (!(tag instanceof String)) {
            throw new IllegalArgumentException("View is not a binding layout root: " + root);
        }
        try {
            return (ViewDataBinding) Class.forName((String) tag).getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot bind layout with tag " + tag, ex);
        }
    }
}
