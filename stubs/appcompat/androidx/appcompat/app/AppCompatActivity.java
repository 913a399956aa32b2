// Stand-in for androidx.appcompat's AppCompatActivity, which no registry reached here serves.
// The app calls only what android.app.Activity already has, so it hands on to that.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
