/*
 * End-to-end tests of the socket path against a local MonitorServer. setUp logs in with a direct
 * OkHttp call that mirrors LoginActivity's request and stores the token the same way. It then
 * launches MainActivity, takes the service intent the activity started and creates
 * WebSocketService from it, and the service connects with that token. await polls a condition up
 * to 1000 times, 10 ms apart, idling the main looper each round, and fails if it never becomes
 * true.
 */
package com.branozo.joytogetherchecker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.branozo.joytogetherchecker.MainActivity;
import com.branozo.joytogetherchecker.R;
import com.branozo.joytogetherchecker.utils.URLUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import monitor.MonitorServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServerLinkTest {

    private static final String CONTENT = "{\"data\":{\"showContent\":\"一切正常\"}}";
    private final MonitorServer server = new MonitorServer("alice:secret");
    private ActivityController<MainActivity> activity;
    private ServiceController<WebSocketService> service;

    /** Logs in as LoginActivity does, then starts MainActivity and the service it asks for. */
    @Before
    public void setUp() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        Request login = new Request.Builder().url(URLUtils.LOGIN_URL).post(RequestBody.create(
                MediaType.get("application/json"), "{\"username\":\"alice\",\"password\":\"secret\"}")).build();
        // try-with-resources closes the response even if parsing throws.
        try (Response response = new OkHttpClient().newCall(login).execute()) {
            String token = new JSONObject(response.body().string()).getJSONObject("data").getString("token");
            // commit writes synchronously, so the service created below reads this token in its
            // onCreate.
            app.getSharedPreferences(URLUtils.MYAPPTOKEN, Context.MODE_PRIVATE).edit().putString("token", token).commit();
            activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("token", token)).setup();
        }
        // MainActivity's setup is expected to have started WebSocketService.
        Intent started = shadowOf(activity.get()).getNextStartedService();
        service = Robolectric.buildService(WebSocketService.class, started).create();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the service first stops its socket and reconnect timer before the server goes
        // down.
        service.destroy();
        activity.destroy();
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.get().findViewById(id)).getText().toString();
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aFrameFromTheServerReachesTheScreen() throws Exception {
        // send returns the number of open sockets; it is retried until the service's asynchronous
        // connection has opened.
        await(() -> server.send("{\"data\":[{\"label\":\"烟雾\",\"position\":\"A区\"}]}") > 0);
        await(() -> text(R.id.tvMessage).equals("A区\t      烟雾\n"));
    }

    @Test
    public void aLostServerShowsTheFailureAndTheLinkComesBack() throws Exception {
        // Makes sure the link is up before the server is dropped.
        await(() -> server.send(CONTENT) > 0);
        server.stop();
        await(() -> text(R.id.tvTime).equals("重连中...") && text(R.id.tvNetwork).startsWith("failed to connect"));
        server.start();
        // Runs the retry posted on the main handler once the server is back; the restarted server
        // still holds the token from setUp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StableWebSocket.RETRY_DELAY_MS));
        await(() -> server.send(CONTENT) > 0);
        await(() -> text(R.id.tvMessage).equals("一切正常"));
    }

    @Test
    public void noNetworkShowsTheNotice() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes NetworkReceiver post its fixed text, so this expects a
        // receiver registered for this action.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed to connect: 网络不可用", text(R.id.tvTime));
    }
}
