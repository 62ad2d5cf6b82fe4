/*
 * Robolectric tests of how MainActivity reacts to MessageEvents, with no server involved. Each
 * test launches it with token "t" and feeds it text by posting on the default EventBus. It then
 * idles the main looper and reads the views. Cases covered: an alarm list, a showContent object
 * and an empty list; the two connection-failure texts; the two messages that lead back to login;
 * and the clock.
 */
package com.branozo.joytogetherchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branozo.joytogetherchecker.bean.MessageEvent;
import com.branozo.joytogetherchecker.utils.SoundUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Three alarms, each with label and position; the expected screen text gives one line per
     * alarm in list order.
     */
    static final String ALARMS = "{\"data\":[{\"label\":\"烟雾\",\"position\":\"A区\"},"
            + "{\"label\":\"温度\",\"position\":\"B区\"},{\"label\":\"门禁\",\"position\":\"C区\"}]}";
    /**
     * A data object instead of a list; its showContent is the expected text when nothing is
     * alarming.
     */
    static final String CONTENT = "{\"data\":{\"showContent\":\"一切正常\"}}";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("token", "t")).setup();
        activity = controller.get();
    }

    @After
    public void destroy() {
        // Skips activities already destroyed, since the token test calls this method itself
        // between its cases.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
    }

    private void post(String message) {
        EventBus.getDefault().post(new MessageEvent(message));
        // Runs whatever the post queued on the main looper, so the views are current before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int light() {
        // Assumes the background is a ColorDrawable, as setBackgroundColor produces.
        return ((ColorDrawable) activity.findViewById(R.id.flashingOneView).getBackground()).getColor();
    }

    /**
     * The quiet state: showContent text, the light layout invisible, the light transparent and
     * sound 1 not playing.
     */
    private void assertQuiet() {
        assertEquals("一切正常", text(R.id.tvMessage));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.viewLayout).getVisibility());
        assertEquals(Color.TRANSPARENT, light());
        assertFalse(SoundUtils.getInstance(activity).isPlaying(1));
    }

    @Test
    public void alarmsShowLinesLightsAndSoundUntilShowContentOrAnEmptyList() {
        post(ALARMS);
        // Each line is position, a tab, six spaces and the label, ending in a newline, in the
        // order of the list.
        assertEquals("A区\t      烟雾\nB区\t      温度\nC区\t      门禁\n", text(R.id.tvMessage));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewLayout).getVisibility());
        int colour = light();
        assertNotEquals(Color.TRANSPARENT, colour);
        // Advancing the looper by one 250 ms colour step must change the light's colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertNotEquals(colour, light());
        assertTrue(SoundUtils.getInstance(activity).isPlaying(1));

        post(CONTENT);
        assertQuiet();
        post(ALARMS);
        // An empty alarm list must return the screen to the quiet state, just as showContent does.
        post("{\"data\":[]}");
        assertQuiet();
    }

    @Test
    public void aSoundPlayedOnceCanPlayAgain() {
        SoundUtils sound = SoundUtils.getInstance(activity);
        sound.playSound(1, 0);
        // Expects isPlaying(1) to be false right after playSound(1, 0) returns.
        assertFalse(sound.isPlaying(1));
    }

    @Test
    public void connectionFailuresShowTheNetworkNotice() {
        // A failure text as StableWebSocket posts it: expected "重连中..." in tvTime and the whole
        // text in tvNetwork.
        post("failed to connect: java.net.ConnectException: refused");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNetwork).getVisibility());
        assertEquals("重连中...", text(R.id.tvTime));
        assertEquals("failed to connect: java.net.ConnectException: refused", text(R.id.tvNetwork));

        // The text NetworkReceiver posts is expected in tvTime instead.
        post("failed to connect: 网络不可用");
        assertEquals("failed to connect: 网络不可用", text(R.id.tvTime));
    }

    @Test
    public void tokenFailureAndLongOutAskToLogInAgain() {
        // Each pair holds the message as the server sends it and the dialog text expected for it.
        String[][] cases = {{"tokenfailure", "此账号TOKEN已失效，请重新登录。"}, {"longOutMessage", "此账号已在另一台设备登录，请重新登录。"}};
        for (String[] message : cases) {
            // Needs a fresh activity for every case, because the previous case leaves its activity
            // finishing.
            destroy();
            launch();
            post(message[0]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(message[1], shadowOf(dialog).getMessage().toString());
            // Pressing the positive button is expected to open LoginActivity and finish this
            // screen.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void clockShowsTheTimeAndTicksEverySecond() throws Exception {
        // EEEE is the full weekday name in the default locale, so the parse must use the same
        // locale as the screen.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd EEEE HH:mm:ss", Locale.getDefault());
        String shown = text(R.id.timeTextView);
        // The shown time must lie within 2 s of the wall clock.
        assertTrue(Math.abs(System.currentTimeMillis() - format.parse(shown).getTime()) < 2000);
        // The sleep moves the wall clock a second; idleFor then runs the tick scheduled on the
        // paused looper. Both are needed for the text to change.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(shown, text(R.id.timeTextView));
    }
}
