// Stands in for the support library's Fragment (android.support.v4.app.Fragment);
// it is the framework's android.app.Fragment, which Robolectric runs.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
