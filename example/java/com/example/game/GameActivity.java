/*
 * Host activity for the SDK. onCreate takes the GMcenter singleton and registers init, login and
 * exit listeners that all report through say. It then hands the activity to center.onCreate and
 * builds a vertical column with one button per GMcenter call. Callers drive it with press, which
 * clicks buttons by label, and read results from log, which gains one line per SDK callback. The
 * lifecycle overrides forward each event to center.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.listener.ExitGameListener;
import com.belnedor.sdk.listener.InitListener;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.PayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: the host of the SDK. It initialises GMcenter, sets its listeners, forwards its lifecycle and
 * offers a button for each GMcenter job. What the SDK answers is printed and kept in {@link #log}.
 */
public class GameActivity extends Activity {

    /**
     * Every SDK callback appends one line here in arrival order; ExampleSession waits on its size
     * and its newest entry.
     */
    public final List<String> log = new ArrayList<>();
    public GMcenter center;
    /**
     * Filled by addButton in creation order; press searches only this list.
     */
    public final List<Button> buttons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three listeners are registered on center before center.onCreate is called with the
        // activity.
        center = GMcenter.getInstance(this);
        center.setInitListener(new InitListener() {
            @Override
            public void onSuccess(int code) {
                say("init onSuccess " + code);
            }

            @Override
            public void onFailure(int code, String msg) {
                say("init onFailure " + code + " " + msg);
            }
        });
        center.setLoginListener(new LoginListener() {
            @Override
            public void loginSuccessed(String code) {
                // The username is read back from center when the callback runs, so the line shows
                // the account that just logged in.
                say("loginSuccessed " + code + " " + center.getUsername());
            }

            @Override
            public void logcancelSuccessed(String code) {
                say("logcancelSuccessed " + code);
            }

            @Override
            public void logoutSuccessed(String code) {
                say("logoutSuccessed " + code);
            }
        });
        center.setExitGameListener(new ExitGameListener() {
            @Override
            public void onExitGame() {
                say("onExitGame");
            }
        });
        center.onCreate(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, "检查登录", new View.OnClickListener() {
            public void onClick(View v) {
                center.checkLogin();
            }
        });
        addButton(layout, "支付", new View.OnClickListener() {
            public void onClick(View v) {
                // Each press builds a fresh order id from the current time in milliseconds, for
                // example cp123456789, so repeated presses do not share one. The listener passed
                // with it logs either answer.
                center.pay(GameActivity.this, 6f, "60钻石", "1", "1001", "cp" + System.currentTimeMillis(),
                        "http://game.example/notify", new PayListener() {
                            public void paySuccessed(String code, String cporderid) {
                                say("paySuccessed " + code + " " + cporderid);
                            }

                            public void payGoBack() {
                                say("payGoBack");
                            }
                        });
            }
        });
        addButton(layout, "上报角色", new View.OnClickListener() {
            public void onClick(View v) {
                // The six values are fixed, so every press reports the same role.
                center.submitRoleInfo("1", "一区", "1001", "勇者", "10", "1700000000");
            }
        });
        addButton(layout, "显示悬浮窗", new View.OnClickListener() {
            public void onClick(View v) {
                center.showFloatingView(GameActivity.this);
            }
        });
        addButton(layout, "隐藏悬浮窗", new View.OnClickListener() {
            public void onClick(View v) {
                center.hideFloatingView(GameActivity.this);
            }
        });
        addButton(layout, "注销", new View.OnClickListener() {
            public void onClick(View v) {
                center.logout();
            }
        });
        addButton(layout, "退出", new View.OnClickListener() {
            public void onClick(View v) {
                center.exitDialog(GameActivity.this);
            }
        });
        setContentView(layout);
    }

    /**
     * Puts the button on screen and in buttons; a button added any other way is invisible to
     * press.
     */
    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        buttons.add(button);
    }

    /** Presses the button with this text, as a player would. */
    public void press(String text) {
        for (Button button : buttons) {
            // contentEquals compares with the button's CharSequence text. Every button with that
            // label is clicked, and an unknown label clicks nothing without any error.
            if (text.contentEquals(button.getText())) {
                button.performClick();
            }
        }
    }

    void say(String line) {
        System.out.println("[game] " + line);
        log.add(line);
    }

    @Override
    protected void onResume() {
        super.onResume();
        center.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        center.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // center.onDestroy runs before super.onDestroy, the reverse of onResume and onPause, which
        // call super first.
        center.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to center whatever request code it answers.
        center.onActivityResult(this, requestCode, resultCode, data);
    }
}
