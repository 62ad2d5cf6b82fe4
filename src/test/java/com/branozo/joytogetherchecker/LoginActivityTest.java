/*
 * Robolectric tests of LoginActivity against a local MonitorServer with the single account
 * alice:secret, started before and stopped after each test. The activity is built from the
 * package's launcher intent, which also checks that the manifest makes LoginActivity the entry
 * point. The login helper drives a real OkHttp call. It alternates idling the main looper, so the
 * runOnUiThread work runs, with 10 ms sleeps that let the reply arrive.
 */
package com.branozo.joytogetherchecker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.branozo.joytogetherchecker.utils.URLUtils;

import monitor.MonitorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * JUnit creates a new instance for each test, so every test starts with a fresh server and no
     * tokens.
     */
    private final MonitorServer server = new MonitorServer("alice:secret");
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void launchFromTheLauncherEntry() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        activity = controller.get();
        // Consuming this intent leaves getNextStartedActivity free to report only the MainActivity
        // start in the tests.
        shadowOf(activity).getNextStartedActivity(); // the permission request
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        server.stop();
    }

    /** Types and presses login, then waits for a started screen (returned) or a Toast (null). */
    private Intent login(String username, String password) throws InterruptedException {
        // Without the reset, a Toast from an earlier login would end the wait loop at once.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        // At most 500 rounds of roughly 10 ms each; it returns the started intent as soon as one
        // appears and null once a Toast shows or time runs out.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void rightPasswordOpensMainActivityWithTheSavedToken() throws Exception {
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Intent started = login("alice", "secret");
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The same preferences file and key that LoginActivity writes.
        String saved = activity.getSharedPreferences(URLUtils.MYAPPTOKEN, Context.MODE_PRIVATE).getString("token", null);
        assertNotNull(saved);
        assertEquals(saved, started.getStringExtra("token"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldWrongPasswordOrNoServerShowToastAndStay() throws Exception {
        assertNull(login("alice", ""));
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        // The empty password was refused before any HTTP request reached the server.
        assertEquals(0, server.getRequestCount());

        // The server's 401 msg is shown unchanged as the Toast text.
        assertNull(login("alice", "wrong"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        // With the server gone the call fails with an IOException, whose message varies, so only
        // the prefix is checked.
        server.stop();
        assertNull(login("alice", "secret"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败："));
        assertFalse(activity.isFinishing());
    }
}
