// Stands in for the data binding library's DataBindingUtil (android.databinding.DataBindingUtil):
// finds a layout's binding class from the String tag on the layout's root view.
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    /** Inflates the layout and binds its root. */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent && parent != null) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(view);
    }

    /** Builds the binding class named by the root's tag over the root. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        Object tag = root.getTag();
        if (!(tag instanceof String)) {
            throw new IllegalArgumentException("View is not a binding layout root: " + root);
        }
        try {
            // Unlike the library, which finds the binding through its generated mapper, this stub
            // loads the class named by the tag and calls its View constructor.
            return (T) Class.forName((String) tag).getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot bind layout with tag " + tag, ex);
        }
    }
}
