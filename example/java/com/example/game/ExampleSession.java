/*
 * Drives the example game through one scripted session under Robolectric. It starts StandInServer,
 * resets the phone state with Phone.prepare and builds GameActivity. It then presses the game's
 * buttons in order: login, role report, pay, floating menu, logout and exit. After each press,
 * waitFor idles the main looper until the game log, a toast, a dialog or the server's recorded
 * requests show the answer. The server is stopped in finally, so a failing step still shuts it
 * down.
 */
package com.example.game;

import static com.example.game.Phone.find;
import static com.example.game.Phone.tap;
import static com.example.game.Phone.type;
import static com.example.game.Phone.waitFor;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.server.StandInServer;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The start: runs the example game under Robolectric against the server stand-in and walks a short session,
 * printing what each step returned. Run it with the command in the README; change the steps to try others.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleSession {

    @Test
    public void walk() {
        final StandInServer server = StandInServer.start();
        try {
            // Must come before the activity is built: it empties GMcenter's and FloatView's
            // singletons and wires the network and the FloatViewService binding that the new
            // GMcenter reaches.
            Phone.prepare();
            final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // The first log line comes from the InitListener, so the session waits until init has
            // answered, success or failure.
            waitFor(() -> game.log.size() > 0);

            step("register and log in");
            game.press("检查登录");
            // The press is expected to start LoginActivity; next throws an AssertionError if
            // nothing or another activity was started.
            LoginActivity login = Phone.next(game, LoginActivity.class);
            tap(login, "tv_register_now");
            type(login, "et_account", "player01");
            type(login, "et_password", "secret123");
            type(login, "et_repeat_password", "secret123");
            tap(login, "btn_register");
            // The login tap waits for this toast, the sign that registration has answered.
            waitFor(() -> ShadowToast.getLatestToast() != null);
            System.out.println("[sdk toast] " + ShadowToast.getTextOfLatestToast());
            tap(login, "btn_login");
            // GameActivity logs a login as "loginSuccessed ...", which starts with "login".
            waitFor(() -> game.log.get(game.log.size() - 1).startsWith("login"));

            step("role report");
            game.press("上报角色");
            // requests is searched as one joined string, so any recorded request containing
            // ac=roleinfo, not only the newest, ends the wait.
            waitFor(() -> server.requests.toString().contains("ac=roleinfo"));
            System.out.println("[server] " + server.requests.get(server.requests.size() - 1));

            step("pay with Alipay (the stand-in answers unpaid)");
            game.press("支付");
            // Runs posted work so the pay desk dialog is showing before find looks for its
            // web_view.
            Robolectric.flushForegroundThreadScheduler();
            WebView desk = find(game, "web_view");
            System.out.println("[sdk] pay desk " + desk.getUrl());
            // tapLink fetches the desk page itself and routes the first matching link through the
            // web view's client.
            Phone.tapLink(desk, "http://quickpay_alipay:");
            // Either pay answer ends the wait, since both "paySuccessed" and "payGoBack" start
            // with "pay".
            waitFor(() -> game.log.get(game.log.size() - 1).startsWith("pay"));

            step("floating menu");
            game.press("显示悬浮窗");
            System.out.println("[sdk] floating icon shown: " + com.belnedor.sdk.window.FloatView.getInstance(game).isAddFloatView());
            game.press("隐藏悬浮窗");

            step("logout");
            game.press("注销");
            waitFor(() -> server.requests.toString().contains("ac=logout"));

            step("exit");
            game.press("退出");
            // The exit press shows an AlertDialog; its positive button confirms, which the
            // ExitGameListener logs as onExitGame.
            AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
            exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> game.log.contains("onExitGame"));
        } finally {
            server.stop();
        }
    }

    /** The player moves on to the next job (GMcenter ignores a checkLogin or pay within 500 ms of the last). */
    private static void step(String what) {
        System.out.println("== " + what);
        try {
            // 600 ms keeps each step clear of that 500 ms window.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
