/*
 * Runs the login screen. The button handler reads both fields, and login() refuses empty input
 * locally. Otherwise it posts the fields as JSON through OkHttp's asynchronous queue. The reply
 * arrives on an OkHttp thread. A reply with code 200 stores data.token under the key "token" and
 * hands off to MainActivity on the UI thread. Network errors, other codes and malformed JSON each
 * end in a Toast, which showToast marshals back to the UI thread.
 */
package com.branozo.joytogetherchecker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.branozo.joytogetherchecker.utils.URLUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's start: posts the user name and password to the server, saves the token it returns
 * and opens MainActivity with it.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Content type of the login body built below; the server receives the fields as a UTF-8 JSON
     * object.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * enqueue runs calls on OkHttp's dispatcher threads, so both callbacks below run off the main
     * thread and must not touch views directly.
     */
    private final OkHttpClient client = new OkHttpClient();
    private EditText etUsername;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_login);

        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        Button btnLogin = findViewById(R.id.btnLogin);

        // 通知权限（Android 13及以上）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ApiCompat.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ApiCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the user name is trimmed. A name of only spaces therefore becomes empty and
                // is refused, while spaces in the password are sent as typed.
                login(etUsername.getText().toString().trim(), etPassword.getText().toString());
            }
        });
    }

    private void login(String username, String password) {
        // TextUtils.isEmpty is true for null or length 0. Refusing here sends no request, which
        // the tests check through the server's request count of 0.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Request request = new Request.Builder()
                .url(URLUtils.LOGIN_URL)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        // Returns at once; the result reaches the user only through one of the two callbacks.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers refused connections, a stopped server and TLS errors; only the "登录失败："
                // prefix is fixed, the rest is the exception text.
                showToast("登录失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject reply = new JSONObject(response.body().string());
                    // optInt yields 0 when "code" is absent, so such a reply counts as a failure.
                    // For {"code":401,"msg":"用户名或密码错误"} the Toast shows exactly that msg; a
                    // missing msg gives an empty Toast.
                    if (reply.optInt("code") != 200) {
                        showToast(reply.optString("msg"));
                        return;
                    }
                    // Throws JSONException when "data" or "token" is missing, which lands in the
                    // catch below instead of opening MainActivity.
                    String token = reply.getJSONObject("data").getString("token");
                    // apply updates the in-memory preferences at once and writes to disk later;
                    // WebSocketService reads this same file and key.
                    getSharedPreferences(URLUtils.MYAPPTOKEN, MODE_PRIVATE).edit().putString("token", token).apply();
                    runOnUiThread(() -> {
                        // Finishing after the start leaves MainActivity alone on the back stack,
                        // so Back does not return to login.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra("token", token));
                        finish();
                    });
                } catch (JSONException e) {
                    showToast("登录失败：" + e.getMessage());
                } finally {
                    // Runs on every path, including the early return for a non-200 code and a
                    // parse error.
                    response.close();
                }
            }
        });
    }

    private void showToast(String text) {
        runOnUiThread(() -> Toast.makeText(LoginActivity.this, text, Toast.LENGTH_SHORT).show());
    }
}
