// Stand-in for the Android support library's FragmentActivity: the app uses it as a plain Activity.
package android.support.v4.app;

import android.app.Activity;

/**
 * No support fragment manager, unlike the library.
 */
public class FragmentActivity extends Activity {
}
