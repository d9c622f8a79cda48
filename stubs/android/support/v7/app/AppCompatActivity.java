// Stands in for the support library's AppCompatActivity (android.support.v7.app.AppCompatActivity)
// under its real name; it is the framework's android.app.Activity, which Robolectric runs.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
