/*
 * Tests the activity-based login. Each test opens the game, opens LoginActivity through the
 * inherited helpers and acts on it by view id names. It then checks the last callback, the saved
 * preferences and how many login requests the server saw. Saved accounts are counted by
 * getUserNums and stored under keys such as username_0 and username_1, in sign-in order. The
 * WeChat tests add packages to Robolectric's package manager to decide which path the screen
 * takes.
 */
package com.belnedor.sdk;

import static com.example.game.Phone.find;
import static com.example.game.Phone.tap;
import static com.example.game.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belnedor.sdk.data.SpModel;
import com.example.game.GameActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity / LoginDialog: account login, auto login, the saved-account list, WeChat via the mediator app. */
public class LoginTest extends AccountScreens {

    @Test
    public void accountLoginSavesTheAccountAndWelcomes() {
        server.addAccount("player01", "secret123", "13800000001");
        GameActivity game = openGame();
        LoginActivity login = openLogin(game);
        signIn(login, "player01", "secret123");
        waitFor(() -> last(game).startsWith("loginSuccessed"));
        assertEquals("loginSuccessed 1 player01", last(game));
        assertFalse(SpModel.getSessionId(game).isEmpty());
        assertEquals("player01", SpModel.getUserName(game));
        assertEquals("secret123", SpModel.getPassword(game));
        assertEquals(1, SpModel.getUserNums(game));
        assertEquals("player01", SpModel.getUserNameByUser(game, "username_0"));
        // The welcome toast is the back text followed by the account name, and the screen
        // finishes.
        assertTrue(ShadowToast.showedToast(text("game_sdk_win_login_back") + "player01"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsWrongPasswordAndClose() {
        server.addAccount("player01", "secret123", null);
        GameActivity game = openGame();
        LoginActivity login = openLogin(game);
        tap(login, "btn_login");
        assertEquals(text("game_sdk_win_account_loginerrorinfo"), ShadowToast.getTextOfLatestToast());
        // Empty fields are rejected on the device with a toast, and no login request is sent.
        assertEquals(0, count("ac=login"));

        signIn(login, "player01", "wrong999");
        waitFor(() -> last(game).startsWith("loginSuccessed"));
        assertTrue(last(game).startsWith("loginSuccessed -1"));
        assertEquals(text("game_sdk_win_login_fail"), ShadowToast.getTextOfLatestToast());
        // A failed login leaves the session empty and the screen open for another try.
        assertEquals("", SpModel.getSessionId(game));
        assertFalse(login.isFinishing());

        tap(login, "iv_dismiss");
        assertEquals("logcancelSuccessed 1", last(game));
        assertTrue(login.isFinishing());
    }

    @Test
    public void autoLoginRowAndCheckLogin() {
        server.addAccount("player01", "secret123", "13800000001");
        GameActivity game = openGame();
        LoginActivity login = openLogin(game);
        // One tap on the auto-login row turns the saved flag off. A second tap, on the next
        // screen, turns it back on.
        tap(login, "ll_auto_login");
        assertFalse(SpModel.isAutoLogin(game));
        signIn(login, "player01", "secret123");
        waitFor(() -> game.log.contains("loginSuccessed 1 player01"));

        later(); // auto login off: the screen opens with the saved name and password
        LoginActivity filled = openLogin(game);
        assertEquals("player01", ((EditText) find(filled, "et_account")).getText().toString());
        assertEquals("secret123", ((EditText) find(filled, "et_password")).getText().toString());
        tap(filled, "ll_auto_login");
        assertTrue(SpModel.isAutoLogin(game));
        tap(filled, "btn_login");
        waitFor(() -> filled.isFinishing());

        later(); // auto login on with a saved session: no screen
        int answers = game.log.size();
        game.press("检查登录");
        waitFor(() -> game.log.size() > answers);
        assertEquals("loginSuccessed 1 player01", last(game));
        assertNull(shadowOf(game).getNextStartedActivity());
        // The three login requests are the first sign-in, the second sign-in with auto login on,
        // and the silent check with the saved session.
        assertEquals(3, count("ac=login"));
    }

    @Test
    public void savedAccountList() {
        server.addAccount("player01", "secret123", "13800000001");
        server.addAccount("player02", "secret456", "13800000002");
        GameActivity game = loggedIn("player01", "secret123");
        game.press("注销");
        later();
        signIn(openLogin(game), "player02", "secret456");
        waitFor(() -> game.log.contains("loginSuccessed 1 player02"));
        assertEquals(2, SpModel.getUserNums(game));
        // Accounts are saved by index, so player02, the second to sign in, sits under username_1.
        assertEquals("player02", SpModel.getUserNameByUser(game, "username_1"));

        game.press("注销");
        later();
        LoginActivity login = openLogin(game);
        tap(login, "iv_account_list");
        ListView list = find(login, "lv_account_list");
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list shows the two saved accounts plus a last row that clears them. Picking row 0
        // fills in player01 and its password.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(text("game_sdk_win_dialog_clear_account_list"), list.getAdapter().getItem(2));
        list.performItemClick(null, 0, 0);
        assertEquals("player01", ((EditText) find(login, "et_account")).getText().toString());
        assertEquals("secret123", ((EditText) find(login, "et_password")).getText().toString());

        tap(login, "iv_account_list");
        // Picking the clear row, index 2, empties the field and removes every saved account and
        // the current name.
        list.performItemClick(null, 2, 2);
        assertEquals("", ((EditText) find(login, "et_account")).getText().toString());
        assertEquals(0, SpModel.getUserNums(game));
        assertEquals("", SpModel.getUserName(game));
    }

    @Test
    public void wechatThroughTheMediatorApp() throws Exception {
        install("com.tencent.mm");
        install("com.cy.sdk.iwanhudong");
        GameActivity game = openGame();
        LoginActivity login = openLogin(game);
        tap(login, "ll_wechat_login");
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        // The tap asks the mediator app for a result with request code 1000. The request names the
        // app's MainActivity and passes way=weixin.
        assertEquals(1000, asked.requestCode);
        assertEquals("com.cy.sdk.iwanhudong.MainActivity", asked.intent.getComponent().getClassName());
        assertEquals("weixin", asked.intent.getStringExtra("way"));

        later();
        String uid = "oWx1234567890abcdef";
        // The mediator answers with an onComplete action and the WeChat uid. The SDK then sends a
        // wxlogin request with that uid as thirdpartid.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("action", "onComplete").putExtra("uid", uid));
        waitFor(() -> last(game).startsWith("loginSuccessed"));
        // The answer's name is wx_ followed by the first 12 of the uid's 19 characters.
        assertEquals("loginSuccessed 1 wx_oWx123456789", last(game));
        String check = sentData("ac=login");
        assertTrue(check.contains("\"ac\":\"wxlogin\"") && check.contains("\"thirdpartid\":\"" + uid + "\""));
        assertEquals("4", SpModel.getLoginType(game));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(text("game_sdk_win_login_back")));
        assertTrue(login.isFinishing());
        // None of the activities the game started during the WeChat login is another login screen.
        for (Intent started; (started = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertFalse(LoginActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void wechatWithoutWechatOrMediator() {
        GameActivity game = openGame();
        LoginActivity login = openLogin(game);
        tap(login, "ll_wechat_login");
        assertEquals(text("game_sdk_win_uninstalled_weixin"), ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm");
        tap(login, "ll_wechat_login"); // the mediator app can't be copied out here: no installer on a missing file
        // With WeChat present but no mediator, no activity starts and the screen keeps its login
        // button.
        assertNull(shadowOf(login).getNextStartedActivity());
        find(login, "btn_login");
    }

    private static void install(String packageName) {
        // Adds a bare package entry to Robolectric's package manager, so lookups by that package
        // name find it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
