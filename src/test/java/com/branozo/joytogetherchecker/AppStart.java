package com.branozo.joytogetherchecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.branozo.joytogetherchecker.service.WebSocketService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app with Robolectric as its host, against a server that is already running (README):
 * LoginActivity from the manifest's launcher entry logs in as -Dapp.login=user:password, then
 * MainActivity and its WebSocketService run, and each change of the screen is printed until a
 * dialog sends the user back to login or the run is stopped. Only run when named: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        String[] account = System.getProperty("app.login", ":").split(":", 2);
        ((EditText) login.findViewById(R.id.etUsername)).setText(account[0]);
        ((EditText) login.findViewById(R.id.etPassword)).setText(account[1]);
        login.findViewById(R.id.btnLogin).performClick();
        Intent started = null;
        while (started == null || started.getComponent() == null) {
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("login: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            started = step(login);
        }
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        Robolectric.buildService(WebSocketService.class, shadowOf(screen).getNextStartedService()).create();
        String shown = "";
        while (ShadowAlertDialog.getLatestAlertDialog() == null) {
            step(screen);
            String now = text(screen, R.id.tvMessage) + " | lights " + screen.findViewById(R.id.viewLayout).isShown()
                    + (screen.findViewById(R.id.llNetwork).isShown() ? " | " + text(screen, R.id.tvTime) + " " + text(screen, R.id.tvNetwork) : "");
            if (!now.equals(shown)) {
                System.out.println(shown = now);
            }
        }
        System.out.println("dialog: " + shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Lets 100 ms pass on the main looper, in step with the wall clock. */
    private static Intent step(Activity activity) throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
