/*
 * Shows a full-screen alert display driven by text messages delivered through EventBus. onCreate
 * registers the activity with EventBus and a connectivity broadcast receiver, loads the warning
 * sound, starts a clock that redraws every second, and starts WebSocketService. onDestroy undoes
 * these registrations and stops the effects and services. onEvent sorts each message by substring
 * into token failure, connection failure, idle content, remote logout or an alert list, and
 * applies the matching screen state on the UI thread. The idle text kept in showContent is what
 * every non-alert state falls back to.
 */
package com.branozo.joytogetherchecker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.branozo.joytogetherchecker.bean.MessageEvent;
import com.branozo.joytogetherchecker.bean.SocketBean;
import com.branozo.joytogetherchecker.service.NetworkReceiver;
import com.branozo.joytogetherchecker.service.StableWebSocket;
import com.branozo.joytogetherchecker.service.WebSocketService;
import com.branozo.joytogetherchecker.utils.BlinkUtils;
import com.branozo.joytogetherchecker.utils.PoliceLightEffect;
import com.branozo.joytogetherchecker.utils.ServiceManager;
import com.branozo.joytogetherchecker.utils.SoundUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends AppCompatActivity {

    private TextView tvMessage;
    private TextView timeTextView;
    private TextView tvNetwork;
    private TextView tvTime;
    private View flashingViewOne;
    private View flashingViewTwo;
    private BlinkUtils blinkUtils;
    private PoliceLightEffect policeLightEffect;
    private SoundUtils soundUtils;
    private LinearLayout llNetwork;
    private LinearLayout viewLayout;
    /**
     * Idle text from the latest showContent message; it stays null until one arrives, so the
     * fallback branches may set a null text before then.
     */
    String showContent;
    private static final String TAG = "MainActivity";
    private static final Logger log = LoggerFactory.getLogger(MainActivity.class);
    /**
     * Created with the activity so that onCreate registers and onDestroy unregisters the same
     * receiver instance.
     */
    private NetworkReceiver receiver = new NetworkReceiver();
    private Handler handler;
    private Runnable timeUpdater;
    String usertoken;
    private StableWebSocket webSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        // Must be matched by the unregister in onDestroy; onEvent may run on the posting thread,
        // which is why each screen update goes through runOnUiThread.
        EventBus.getDefault().register(this);
        // 注册网络状态监听广播
        IntentFilter filter = new IntentFilter();
        // Dynamic registration for the connectivity-change broadcast; the receiver registered here
        // is the one removed in onDestroy.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);

        viewLayout = findViewById(R.id.viewLayout);
        flashingViewOne = findViewById(R.id.flashingOneView);
        flashingViewTwo = findViewById(R.id.flashingTwoView);
        llNetwork = findViewById(R.id.llNetwork);
        tvMessage = findViewById(R.id.tvMessage);
        timeTextView = findViewById(R.id.timeTextView);
        tvNetwork = findViewById(R.id.tvNetwork);
        tvTime = findViewById(R.id.tvTime);

        // 初始化sound
        soundUtils = SoundUtils.getInstance(this);
        // Sound id 1 is the key that every later stopSound, isPlaying and playSound call uses for
        // this warning clip.
        soundUtils.loadSound(R.raw.effect_warning, 1);

        Intent intent = getIntent();
        usertoken = intent.getStringExtra("token");
        // Logs only whether a token came with the intent, not its value.
        Log.e("my_app_token", "token received: " + (usertoken != null));
        //初始化界面闪烁
        blinkUtils = new BlinkUtils();
        //初始化四色闪烁
        policeLightEffect = new PoliceLightEffect(flashingViewOne, flashingViewTwo);


        // 初始化Handler
        handler = new Handler();
        // Reposts itself after 1000 ms, so one post keeps it running until onPause removes the
        // pending callbacks.
        timeUpdater = new Runnable() {
            @Override
            public void run() {
                // The pattern gives the date, the full weekday name in the device locale, then
                // 24-hour time.
                String currentTime = new SimpleDateFormat("yyyy-MM-dd EEEE HH:mm:ss", Locale.getDefault())
                        .format(new Date());
                timeTextView.setText(currentTime);
                handler.postDelayed(this, 1000); // 每秒更新一次
            }
        };
        handler.post(timeUpdater); // 开始更新

        // 启动前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // startForegroundService exists only from API 26, so older devices fall back to a
            // plain startService.
            ApiCompat.startForegroundService(this, new Intent(this, WebSocketService.class));
        } else {
            startService(new Intent(this, WebSocketService.class));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销EventBus
        EventBus.getDefault().unregister(this);
        // 释放声音资源
        soundUtils.release();
        // 注销网络状态监听广播
        unregisterReceiver(receiver);
        // 停止四色闪烁效果
        if (policeLightEffect != null) {
            policeLightEffect.stop();
        }
        // 停止所有服务
        ServiceManager.stopAllServices(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the clock while the activity is not in the foreground; onResume posts it again.
        handler.removeCallbacks(timeUpdater); // 取消更新
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(timeUpdater); // 恢复更新
    }



    /**
     * Shows a message with one button that opens LoginActivity and finishes this activity; because
     * the dialog is cancelable, dismissing it with back leaves the user on this screen.
     */
    private void closeDiaLog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            }
        });
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Checks run in a fixed order (token failure, connection failure, content, logout, then alert
     * data), so a message matching several markers takes only the first branch. Any JSON parse
     * error is rethrown unchecked from this method.
     */
    public void onEvent(MessageEvent event) {
        Log.d("EventBus", "Received: " + event.getMessage());
        try {
            boolean isNetworkUnavailable = event.getMessage().contains("网络不可用");
            boolean isContent = event.getMessage().contains("showContent");
            boolean isLongOut = event.getMessage().contains("longOutMessage");
            boolean isMessageErr = event.getMessage().contains("failed to connect");
            boolean isTokenErr = event.getMessage().contains("tokenfailure");
            // Token failure resets to the idle text, silences sound and lights, hides both panels
            // and asks the user to log in again.
            if (isTokenErr) {
                //tokenfailure：此账号Token已失效，请重新登录。
                runOnUiThread(() -> {
                    tvMessage.setText(showContent);
                    tvMessage.setTextSize(80);
                    viewLayout.setVisibility(View.INVISIBLE);
                    llNetwork.setVisibility(View.INVISIBLE);
                    soundUtils.stopSound(1);
                    blinkUtils.stopBlink(flashingViewOne, flashingViewTwo);
                    policeLightEffect.stop();
                    String msg = "此账号TOKEN已失效，请重新登录。";
                    closeDiaLog(msg);
                });
            } else if (isMessageErr) {
                // When the failure text also reports the network as unavailable, the whole message
                // goes to tvTime; otherwise tvTime shows a reconnecting notice and the message
                // goes to tvNetwork.
                if (isNetworkUnavailable) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvMessage.setText(showContent);
                            tvMessage.setTextSize(80);
                            viewLayout.setVisibility(View.INVISIBLE);
                            soundUtils.stopSound(1);
                            blinkUtils.stopBlink(flashingViewOne, flashingViewTwo);
                            policeLightEffect.stop();
                            llNetwork.setVisibility(View.VISIBLE);
                            tvTime.setText(event.getMessage());
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvMessage.setText(showContent);
                            tvMessage.setTextSize(80);
                            viewLayout.setVisibility(View.INVISIBLE);
                            soundUtils.stopSound(1);
                            blinkUtils.stopBlink(flashingViewOne, flashingViewTwo);
                            policeLightEffect.stop();
                            llNetwork.setVisibility(View.VISIBLE);
                            tvTime.setText("重连中...");
                            tvNetwork.setText(event.getMessage());

                        }
                    });
                }
            } else if (isContent) {
                //收到showContent数据
                JSONObject jsonObject = new JSONObject(event.getMessage());
                // The data value is read as a string and parsed a second time, so the payload must
                // nest JSON text; for example {"data":"{\"showContent\":\"Idle\"}"} leaves
                // showContent as Idle.
                String data = jsonObject.getString("data");
                JSONObject jsonObjectContent = new JSONObject(data);
                showContent = jsonObjectContent.getString("showContent");
                // Same idle reset as the other branches, without the network panel or a dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvMessage.setText(showContent);
                        tvMessage.setTextSize(80);
                        viewLayout.setVisibility(View.INVISIBLE);
                        llNetwork.setVisibility(View.INVISIBLE);
                        soundUtils.stopSound(1);
                        blinkUtils.stopBlink(flashingViewOne, flashingViewTwo);
                        policeLightEffect.stop();
                    }
                });
            } else if (isLongOut) {
                //longOutMessage
                runOnUiThread(() -> {
                    tvMessage.setText(showContent);
                    tvMessage.setTextSize(80);
                    viewLayout.setVisibility(View.INVISIBLE);
                    llNetwork.setVisibility(View.INVISIBLE);
                    soundUtils.stopSound(1);
                    blinkUtils.stopBlink(flashingViewOne, flashingViewTwo);
                    policeLightEffect.stop();
                    // A login on another device leads to the same reset as token failure, with its
                    // own dialog text.
                    String msg = "此账号已在另一台设备登录，请重新登录。";
                    closeDiaLog(msg);
                });
            } else {
                // The alert payload shape is {"data":[{"label":...,"position":...}]}; a missing
                // key or a data value that is not an array throws JSONException.
                List<SocketBean> socketBeanList = new ArrayList<>();
                //json 是 String 类型的 JSON 数据
                JSONObject jsonObject = new JSONObject(event.getMessage());
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectTwo = jsonArray.getJSONObject(i);
                    String label = jsonObjectTwo.getString("label");
                    String position = jsonObjectTwo.getString("position");
                    SocketBean bean = new SocketBean(label, position);
                    socketBeanList.add(bean);
                }

                if (socketBeanList.size() > 0) {
                    final StringBuffer sb = new StringBuffer();
                    for (SocketBean socketBean : socketBeanList) {
                        Log.d(TAG, "label: " + socketBean.getLabel() + ", position: " + socketBean.getPosition());
                        // Each entry becomes one line of position, a tab, six spaces, label and a
                        // newline, so every line ends with a newline.
                        sb.append(socketBean.getPosition() + "\t")
                                .append("      ").append(socketBean.getLabel() + "\n");
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("EventBus", "遍历socketBeanList: " + sb);
                            tvMessage.setTextSize(48);
                            SpannableString spannableString = new SpannableString(sb);
                            // 设置第二行的字体比例为0.6
                            int index = sb.indexOf("\n");
                            // Sizes by line: the first line keeps the base 48, the second is
                            // scaled to 0.6 and the rest to 0.8. With two entries whose position
                            // and label are each one character, each line is 10 chars, so index is
                            // 9 and index2 is 19. The 0.6 span then covers 10 to 19, and the 0.8
                            // span covers 20 to 20, which is empty.
                            int index2 = sb.indexOf("\n", index + 1);
                            // With a single entry there is no second newline, index2 is -1 and
                            // neither span is applied.
                            if (index > 0 && index2 > index) {
                                RelativeSizeSpan rateSpan2 = new RelativeSizeSpan(0.6f);
                                spannableString.setSpan(rateSpan2, index + 1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            // 设置其余部分的字体比例为0.8
                            if (index2 > 0) {
                                RelativeSizeSpan rateSpan3 = new RelativeSizeSpan(0.8f);
                                spannableString.setSpan(rateSpan3, index2 + 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            tvMessage.setText(spannableString);
                            Log.d("EventBus", ": " + sb);
                            viewLayout.setVisibility(View.VISIBLE);
                            policeLightEffect.start();
                            // 播放声音
                            if (!soundUtils.isPlaying(1)) {
                                // Checking first keeps a repeated alert from restarting a clip
                                // that is already playing.
                                soundUtils.playSound(1, -1);
                            }
                        }
                    });
                } else {
                    // An empty data array returns to the idle display and keeps the last
                    // showContent.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvMessage.setText(showContent);
                            tvMessage.setTextSize(80);
                            viewLayout.setVisibility(View.INVISIBLE);
                            llNetwork.setVisibility(View.INVISIBLE);
                            soundUtils.stopSound(1);
                            blinkUtils.stopBlink(flashingViewOne, flashingViewTwo);
                            policeLightEffect.stop();
                        }
                    });

                }
            }

        } catch (JSONException e) {
            // Wraps the checked parse error so it escapes onEvent as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
