/*
 * Drives each account PopupWindow against the test server through the AccountScreens helpers:
 * finding and resetting a password, the post-login tip window with its bind and identification
 * steps, and the account manager's password change, security binding and logout. Each test sets up
 * accounts on the server and reaches the window on a fresh or logged-in game. It fills and presses
 * views found by text or hint, then checks toasts, which popups still show, saved preferences and
 * how many requests of each kind reached the server. The listener records in results the codes the
 * windows hand back.
 */
package com.belnedor.sdk;

import static com.example.game.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.window.FindPasswordPopWindow;
import com.belnedor.sdk.window.LoginTipPopWindow;
import com.belnedor.sdk.window.ManagerAccountPopWindow;
import com.belnedor.sdk.window.ShiMingPopWindow;
import com.example.game.GameActivity;
import com.example.game.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The account PopupWindows a game opens with its activity: find password, login tips, real name, account management. */
public class AccountPopWindowTest extends AccountScreens {

    /**
     * ID number paired with two names below: one pairing gets the realname refusal and the other
     * succeeds.
     */
    private static final String ID = "11010519491231002X";
    /**
     * OnSettingComplete adds its code and OnLogout adds -1, so "[2]" means one settings callback
     * with 2 and no logout callback.
     */
    private final List<Integer> results = new ArrayList<>();
    private final OnAccountManagerListener listener = new OnAccountManagerListener() {
        public void OnSettingComplete(int code) {
            results.add(code);
        }

        public void OnLogout() {
            results.add(-1);
        }
    };

    @Test
    public void findPasswordSendsCodeCountsResendAndResets() {
        server.addAccount("player01", "secret123", "13800000001");
        GameActivity game = openGame();
        new FindPasswordPopWindow(game);
        fill("game_sdk_win_account_inpmail", "13900000009");
        // An unbound number is refused with the phonenobind toast and the window stays, so first
        // is still the lookup window.
        press(Button.class, "game_sdk_win_pass_getcode");
        waitToast(text("game_sdk_win_account_phonenobind"));
        PopupWindow first = popup();
        fill("game_sdk_win_account_inpmail", "13800000001");
        press(Button.class, "game_sdk_win_pass_getcode");
        waitToast(text("game_sdk_win_account_sendsuc") + "13800000001");
        // A bound number gets its code sent, and the lookup window gives way to the code page.
        assertFalse(first.isShowing());

        Button resend = view(Button.class, "game_sdk_win_pass_resendcode");
        // The toast count is kept so the wait below needs a toast newer than the send one.
        int toasts = ShadowToast.shownToastCount();
        resend.performClick();
        // The count reaches 3 only with the resend's request, and a newer toast shows that its
        // answer arrived.
        waitFor(() -> count("ac=checkcode") == 3 && ShadowToast.shownToastCount() > toasts); // answered
        // The resend button becomes a 60-second countdown; idling the main looper for 61 s runs it
        // out and restores the recheck label.
        assertEquals("60" + text("game_sdk_time_second"), resend.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(text("game_sdk_win_pass_recheck"), resend.getText().toString());

        // Resets with the code the server issued and the same new password twice, then signs in
        // with that password to prove it took.
        fill("game_sdk_win_account_inpcode", server.lastCode("13800000001"));
        fill("game_sdk_win_pass_inpnewpass", "newpass99");
        fill("game_sdk_win_pass_inpsurenewpass", "newpass99");
        press(Button.class, "game_sdk_win_pass_save");
        waitToast(text("game_sdk_win_pass_resetsuc"));
        assertFalse(popup().isShowing());
        signIn(Phone.next(game, LoginActivity.class), "player01", "newpass99");
        waitFor(() -> last(game).equals("loginSuccessed 1 player01"));
    }

    @Test
    public void loginTipsBindPhoneThenRealNameWhileCloseIsRefused() {
        // isopenshiming 2 makes the tip window refuse to close: × only shows the needshiming
        // toast.
        server.settings.put("isopenshiming", "2");
        server.addAccount("player01", "secret123", null);
        GameActivity game = loggedIn("player01", "secret123");
        new LoginTipPopWindow(game);
        PopupWindow tip = popup();
        press(TextView.class, "\u00D7");
        waitToast(text("game_sdk_win_needshiming"));
        assertTrue(tip.isShowing());

        // Binding runs through the game's own views (et_tel, btn_send_code, btn_next), and the tip
        // window stays open afterwards.
        press(Button.class, "game_sdk_win_account_gobind");
        Phone.type(game, "et_tel", "13800000002");
        Phone.tap(game, "btn_send_code");
        waitFor(() -> server.lastCode("13800000002") != null);
        Phone.type(game, "et_identifying_code", server.lastCode("13800000002"));
        Phone.tap(game, "btn_next");
        waitToast(text("game_sdk_win_account_bindsuc") + "13800000002");
        assertTrue(tip.isShowing());

        press(Button.class, "game_sdk_win_account_shiming");
        PopupWindow shiming = popup();
        // The identification window refuses × the same way.
        press(TextView.class, "\u00D7");
        waitToast(text("game_sdk_win_needshiming"));
        assertTrue(shiming.isShowing());
        fill("game_sdk_win_account_inpname", "张三");
        fill("game_sdk_win_account_inpsfz", "110105194912310021");
        // This number is refused on the device with the sfzinfo toast, so only the next two
        // attempts reach the server, hence 2 shiming requests.
        press(Button.class, "game_sdk_win_account_shiming");
        waitToast(text("game_sdk_win_account_sfzinfo"));
        fill("game_sdk_win_account_inpname", "Bob");
        fill("game_sdk_win_account_inpsfz", ID);
        // A mismatched name and ID come back from the server as the realname toast.
        press(Button.class, "game_sdk_win_account_shiming");
        waitToast(text("game_sdk_win_account_realname"));
        fill("game_sdk_win_account_inpname", "张三");
        press(Button.class, "game_sdk_win_account_shiming");
        waitToast(text("game_sdk_win_shiming_success"));
        assertEquals(2, count("ac=shiming"));
        // Success closes both the identification window and the tip beneath it.
        assertFalse(shiming.isShowing());
        assertFalse(tip.isShowing());
    }

    @Test
    public void loginTipsKeepDontRemindAndRealNameLogsOut() {
        server.addAccount("player01", "secret123", null);
        GameActivity game = loggedIn("player01", "secret123");
        new LoginTipPopWindow(game);
        PopupWindow tip = popup();
        // Matches the only CheckBox by its empty text. Checking it makes × close the tip and store
        // "1" as the no-tips value, which NoticeDialog.showLoginNotice treats as never show.
        view(CheckBox.class, "").performClick();
        press(TextView.class, "\u00D7");
        assertFalse(tip.isShowing());
        assertEquals("1", SpModel.getNotips(game));

        new ShiMingPopWindow(game, listener);
        assertEquals(Color.BLACK, view(EditText.class, "game_sdk_win_account_inpname").getCurrentTextColor());
        // With default settings, zhuxiao in the identification window logs out at once. The game
        // logs the logout, the listener gets OnSettingComplete(2) rather than OnLogout, and one
        // logout request follows.
        press(Button.class, "game_sdk_win_manage_zhuxiao");
        assertFalse(popup().isShowing());
        assertTrue(game.log.contains("logoutSuccessed 1"));
        assertEquals("[2]", results.toString());
        waitFor(() -> count("ac=logout") == 1);
    }

    @Test
    public void managerChangesPasswordThenLogsOutAndForgetsIt() {
        server.addAccount("player01", "secret123", null);
        GameActivity game = loggedIn("player01", "secret123");
        new ManagerAccountPopWindow(game, listener, null);
        ((View) view(TextView.class, text("game_sdk_win_manage_editpass")).getParent()).performClick();
        // Clicks the first ImageView on the password page; × then closes the whole window.
        view(ImageView.class, null).performClick();
        press(TextView.class, "\u00D7");
        assertFalse(popup().isShowing());

        new ManagerAccountPopWindow(game, listener, null);
        // The current-account line must read player01, and view() throws if it is missing.
        view(TextView.class, text("game_sdk_win_account_curacc") + "player01");
        ((View) view(TextView.class, text("game_sdk_win_manage_editpass")).getParent()).performClick();
        fill("game_sdk_win_manage_inpoldpass", "secret123");
        fill("game_sdk_win_manage_inpnewpass", "newpass99");
        fill("game_sdk_win_manage_inpsurenewpass", "newpass98");
        // Mismatched new passwords are caught locally: the toast is already there without waiting,
        // and no request goes out.
        press(Button.class, "game_sdk_win_pass_save");
        assertEquals(text("game_sdk_win_account_passsureinfo"), ShadowToast.getTextOfLatestToast());
        fill("game_sdk_win_manage_inpoldpass", "wrongpass");
        fill("game_sdk_win_manage_inpsurenewpass", "newpass99");
        press(Button.class, "game_sdk_win_pass_save");
        // A wrong old password reaches the server and comes back as passerr.
        waitToast(text("game_sdk_win_manage_passerr"));
        fill("game_sdk_win_manage_inpoldpass", "secret123");
        TextView close = view(TextView.class, "\u00D7");
        view(Button.class, "game_sdk_win_pass_save").performClick();
        close.performClick(); // closed before the answer comes
        // The save request is still in flight when × closes the window, yet its success still
        // toasts, logs the game out and clears both saved passwords.
        waitToast(text("game_sdk_win_manage_passsuc"));
        // Two changepwd requests: the wrong-password try and the good one. The mismatch never left
        // the device.
        assertEquals(2, count("ac=changepwd"));
        assertFalse(popup().isShowing());
        assertEquals("logoutSuccessed 1", last(game));
        assertEquals("", SpModel.getPassword(game));
        assertEquals("", SpModel.getPasswordByUser(game, "password_0"));
    }

    @Test
    public void managerAccountSecurityBindsWithAreaAndReturnsToAccountView() {
        server.addAccount("other", "secret123", "13800000003");
        server.addAccount("player01", "secret123", null);
        GameActivity game = loggedIn("player01", "secret123");
        new ManagerAccountPopWindow(game, listener, null);
        PopupWindow account = popup();
        ((View) view(TextView.class, text("game_sdk_win_account_secset")).getParent()).performClick();
        assertFalse(account.isShowing());
        PopupWindow security = popup();
        EditText area = view(EditText.class, text("game_sdk_win_account_country_dalu"));
        ((ViewGroup) area.getParent().getParent()).getChildAt(1).performClick();
        ListView areas = view(ListView.class, null);
        areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
        // popup() here only idles the looper, so the choice is applied before the check.
        popup();
        assertEquals(text("game_sdk_win_account_country_taiwan"), area.getText().toString());

        fill("game_sdk_win_account_inpphone", "13800000003");
        press(Button.class, "game_sdk_win_pass_getcode");
        // A number already bound to another account is refused with phonebinded.
        waitToast(text("game_sdk_win_account_phonebinded"));
        fill("game_sdk_win_account_inpphone", "13800000004");
        press(Button.class, "game_sdk_win_pass_getcode");
        waitToast(text("game_sdk_win_account_sendsuc") + "13800000004");
        assertTrue(server.requests.get(server.requests.size() - 1).contains("ac=checkcode"));
        fill("game_sdk_win_account_inpcode", server.lastCode("13800000004"));
        press(Button.class, "game_sdk_win_account_checkover");
        waitToast(text("game_sdk_win_account_bindsuc") + "13800000004");
        // The chosen area travels with the bind as countrycode=886.
        assertTrue(server.requests.toString().contains("countrycode=886"));
        assertFalse(security.isShowing());
        // A bind reports 1 to the listener, and the account view with its manage title returns.
        assertEquals("[1]", results.toString());
        view(TextView.class, text("game_sdk_win_account_manage"));

        ((View) view(TextView.class, text("game_sdk_win_account_secset")).getParent()).performClick();
        press(TextView.class, "\u00D7");
        // Closing security with × reports 2 and brings the account view back.
        assertEquals("[1, 2]", results.toString());
        assertTrue(popup().isShowing());
        view(TextView.class, text("game_sdk_win_account_manage"));

        ((View) view(TextView.class, text("game_sdk_win_account_secset")).getParent()).performClick();
        // Logs out from the game while the security page is open; its next code request then ends
        // in senderr.
        game.press("注销");
        waitFor(() -> count("ac=logout") == 1);
        fill("game_sdk_win_account_inpphone", "13800000005");
        press(Button.class, "game_sdk_win_pass_getcode");
        waitToast(text("game_sdk_win_account_senderr"));
    }

    @Test
    public void failedCodeRequestsSaySo() {
        server.addAccount("player01", "secret123", null);
        GameActivity game = loggedIn("player01", "secret123");
        int port = server.port();
        server.stop(); // the proxy setting stays at its port: requests are refused
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Binding from the game's screen and from the manager's security page both end in senderr
        // when the request cannot connect.
        Phone.tap(game, "btn_bind_tel");
        Phone.type(game, "et_tel", "13800000002");
        Phone.tap(game, "btn_send_code");
        waitToast(text("game_sdk_win_account_senderr"));

        // Clears the shown toasts so the second wait needs a new senderr toast rather than the one
        // already shown.
        ShadowToast.reset();
        new ManagerAccountPopWindow(game, listener, null);
        ((View) view(TextView.class, text("game_sdk_win_account_secset")).getParent()).performClick();
        fill("game_sdk_win_account_inpphone", "13800000002");
        press(Button.class, "game_sdk_win_pass_getcode");
        waitToast(text("game_sdk_win_account_senderr"));
    }

    @Test
    public void managerLogsOutOnlyAfterConfirm() {
        server.addAccount("player01", "secret123", null);
        GameActivity game = loggedIn("player01", "secret123");
        new ManagerAccountPopWindow(game, listener, null);
        PopupWindow account = popup();
        press(Button.class, "game_sdk_win_manage_zhuxiao");
        view(TextView.class, text("game_sdk_win_manage_zhuxiaoinfo"));
        // Cancel on the confirmation keeps both the window and the login.
        press(Button.class, "game_sdk_win_alert_cancel");
        assertTrue(account.isShowing());
        assertEquals(1, GMcenter.getInstance(game).getIsLogin());
        // Targets the account popup explicitly, since the newest popup may be the dismissed
        // confirmation.
        view(account, Button.class, "game_sdk_win_manage_zhuxiao").performClick();
        press(Button.class, "game_sdk_win_alert_sure");
        // Confirming closes the window, logs out locally and sends one logout request.
        assertFalse(account.isShowing());
        assertEquals("logoutSuccessed 1", last(game));
        assertEquals(0, GMcenter.getInstance(game).getIsLogin());
        waitFor(() -> count("ac=logout") == 1);
    }
}
