package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx.appcompat's AppCompatActivity, which no registry reached here serves:
 * the app's screens need no more of it than a plain Activity gives.
 */
public class AppCompatActivity extends Activity {
}
