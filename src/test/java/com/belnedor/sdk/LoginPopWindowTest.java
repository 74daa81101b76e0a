/*
 * Runs the same player steps against both login popups. open(two) builds LoginPopWindow or
 * LoginPopWindow2 on the game, with its login listener and the current config. The helpers
 * inherited from AccountScreens then type into fields, press labelled views and find views on the
 * newest popup. The shared flow tries a wrong password, then the right one, switches accounts,
 * refills the fields from the saved-account list and cancels. The other tests follow each link on
 * the popup into the register, phone-register, reset, find-password and third-party login screens.
 */
package com.belnedor.sdk;

import static com.example.game.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.window.LoginPopWindow;
import com.belnedor.sdk.window.LoginPopWindow2;
import com.belnedor.sdk.window.LoginTipPopWindow;
import com.example.game.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The code-built login popup (LoginPopWindow), its layout twin (LoginPopWindow2) and the screens they link to. */
public class LoginPopWindowTest extends AccountScreens {

    /**
     * Set at the start of every test, before open or any helper uses it. open passes it to the
     * popup as its activity.
     */
    private GameActivity game;

    @Test
    public void loginPopWindowSignsInKeepsAccountsAndCancels() {
        signInKeepAccountsAndCancel(false);
    }

    @Test
    public void loginPopWindow2SignsInKeepsAccountsAndCancels() {
        signInKeepAccountsAndCancel(true);
    }

    /**
     * two picks LoginPopWindow2; otherwise LoginPopWindow is used. The steps are the same, and
     * only the list and close controls are found differently.
     */
    private void signInKeepAccountsAndCancel(boolean two) {
        game = openGame();
        server.addAccount("player01", "secret123", "13800000001");
        server.addAccount("player02", "secret456", "13800000002");
        open(two);
        fill("game_sdk_win_login_account", "player01");
        fill("game_sdk_win_login_pass", "wrong");
        press(TextView.class, "game_sdk_win_login_login");
        // A wrong password gives a -1 login answer and the failure toast, and the popup stays open
        // for another try.
        waitFor(() -> last(game).startsWith("loginSuccessed -1"));
        assertEquals(text("game_sdk_win_login_fail"), ShadowToast.getTextOfLatestToast());
        fill("game_sdk_win_login_pass", "secret123");
        press(TextView.class, "game_sdk_win_login_login");
        waitFor(() -> last(game).equals("loginSuccessed 1 player01"));
        // A successful sign-in closes the popup, so the next step opens a fresh one.
        assertFalse(popup().isShowing());
        open(two);
        fill("game_sdk_win_login_account", "player02");
        fill("game_sdk_win_login_pass", "secret456");
        press(TextView.class, "game_sdk_win_login_login");
        waitFor(() -> last(game).equals("loginSuccessed 1 player02"));
        assertEquals("player02", SpModel.getUserName(game));

        open(two); // the saved accounts, each with its password
        (two ? pop("iv_account_list") : icon("game_sdk_accountlist")).performClick();
        // The list holds both saved accounts. Clicking row 0 fills in the first account's name and
        // its saved password.
        ListView list = view(ListView.class, null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // performItemClick needs a row view, which is taken from the adapter. idle then lets the
        // fill run before the fields are read.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertEquals("player01", view(EditText.class, "game_sdk_win_login_account").getText().toString());
        assertEquals("secret123", view(EditText.class, "game_sdk_win_login_pass").getText().toString());

        PopupWindow shown = popup(); // close = cancel
        (two ? pop("iv_dismiss") : view(TextView.class, "\u00D7")).performClick();
        // Closing counts as a cancel and reaches the game as logcancelSuccessed 1.
        assertEquals("logcancelSuccessed 1", last(game));
        assertFalse(shown.isShowing());
    }

    @Test
    public void oneClickRegisterOpensLoginFilledWithTheNewAccount() {
        game = openGame();
        open(false);
        press(TextView.class, "game_sdk_win_login_oneregister");
        // The one-click screen offers a name in its first EditText. The test keeps that name to
        // match it against the login fields later.
        String name = view(EditText.class, null).getText().toString(); // the name it offers
        fill("game_sdk_win_account_inppass", "secret123");
        press(TextView.class, "game_sdk_win_register_register");
        // After the success toast, the login popup comes back with the new name and password
        // filled in, ready to sign in.
        waitToast(text("game_sdk_win_register_success"));
        idle();
        assertEquals(name, view(EditText.class, "game_sdk_win_login_account").getText().toString());
        assertEquals("secret123", view(EditText.class, "game_sdk_win_login_pass").getText().toString());
        press(TextView.class, "game_sdk_win_login_login");
        waitFor(() -> last(game).equals("loginSuccessed 1 " + name));

        open(true);
        press(TextView.class, "game_sdk_win_login_oneregister");
        // In the second popup the offered name sits in et_user_name. Registering there signs in
        // directly and closes the popup.
        TextView twoName = pop("et_user_name");
        fill("game_sdk_win_account_inppass", "secret456");
        press(TextView.class, "game_sdk_win_register_register");
        waitFor(() -> SpModel.getUserName(game).equals(twoName.getText().toString()));
        assertFalse(popup().isShowing());

        // With registration closed in the config, the one-click link only shows a toast.
        GMcenter.getConfigInfo().setCLOSEREG(1);
        open(false);
        press(TextView.class, "game_sdk_win_login_oneregister");
        assertEquals(text("game_sdk_win_account_closereg"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerLinksOpenTheAccountRegister() {
        game = openGame();
        open(false);
        press(TextView.class, "game_sdk_win_login_fastregister");
        fill("game_sdk_win_account_inpuser", "player03");
        fill("game_sdk_win_account_inppass", "secret123");
        fill("game_sdk_win_account_inpsurepass", "secret123");
        press(TextView.class, "game_sdk_win_register_register");
        waitToast(text("game_sdk_win_register_success"));
        assertEquals("player03", SpModel.getUserName(game));
        assertFalse(popup().isShowing());

        open(true);
        press(TextView.class, "game_sdk_win_login_fastregister");
        fill("game_sdk_win_account_inpuser", "player03");
        fill("game_sdk_win_account_inppass", "secret123");
        fill("game_sdk_win_account_inpsurepass", "secret123");
        press(TextView.class, "game_sdk_win_register_register");
        // Registering the same name a second time is refused with the account-exists toast.
        waitToast(text("game_sdk_win_register_accountexist"));

        GMcenter.getConfigInfo().setCLOSEREG(1); // registration closed: a toast, the login window stays
        // Both popups are checked: the register link shows the closed toast and the login popup
        // stays showing.
        for (boolean two : new boolean[] {false, true}) {
            open(two);
            PopupWindow login = popup();
            press(TextView.class, "game_sdk_win_login_fastregister");
            assertEquals(text("game_sdk_win_account_closereg"), ShadowToast.getTextOfLatestToast());
            assertTrue(login.isShowing());
        }
    }

    @Test
    public void loginTipResetViewSendsTheCodeToTheBoundAddress() {
        server.addAccount("player01", "secret123", "13800000001");
        game = openGame();
        LoginTipPopWindow tip = new LoginTipPopWindow(game);
        // The reset view is taken from LoginTipPopWindow and shown in a plain PopupWindow of 1000
        // by 1000 at the centre of the game's window.
        PopupWindow reset = new PopupWindow(tip.createResetPasswordUi(), 1000, 1000);
        reset.showAtLocation(game.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        view(reset, EditText.class, "game_sdk_win_account_inpmail").setText("13800000001");
        view(reset, Button.class, "game_sdk_win_pass_resendcode").performClick();
        // The toast adds the address the code was sent to. The server keeps that code, and the
        // field still holds the number afterwards.
        waitToast(text("game_sdk_win_account_sendsuc") + "13800000001");
        assertNotNull(server.lastCode("13800000001"));
        assertEquals("13800000001", view(EditText.class, "game_sdk_win_account_inpmail").getText().toString());
    }

    @Test
    public void phoneRegisterOpensLoginFilledWithThePhone() {
        // With phone registration on, the register link opens the phone form rather than the
        // account form used in the earlier test.
        server.settings.put("phoneregister", "1");
        game = openGame();
        open(false);
        press(TextView.class, "game_sdk_win_login_fastregister");
        fill("game_sdk_win_account_inpphone", "13900000009");
        press(TextView.class, "game_sdk_win_pass_getcode");
        // The code is sent asynchronously, so the test waits until the server holds it before
        // typing it in.
        waitFor(() -> server.lastCode("13900000009") != null);
        fill("game_sdk_win_account_inpcode", server.lastCode("13900000009"));
        fill("game_sdk_win_account_inppass", "secret123");
        press(TextView.class, "game_sdk_win_register_register");
        waitToast(text("game_sdk_win_register_success"));
        idle();
        assertEquals("13900000009", view(EditText.class, "game_sdk_win_login_account").getText().toString());
        press(TextView.class, "game_sdk_win_login_login");
        waitFor(() -> last(game).equals("loginSuccessed 1 13900000009"));

        open(true);
        press(TextView.class, "game_sdk_win_login_fastregister");
        // In LoginPopWindow2 the same link opens a screen with a phone field named et_tel.
        assertNotNull(pop("et_tel"));
    }

    @Test
    public void forgotPasswordLinksOpenTheFindPasswordScreens() {
        game = openGame();
        open(false);
        press(TextView.class, "game_sdk_win_login_forgetpassandacc");
        assertNotNull(view(TextView.class, "game_sdk_win_pass_findpass"));
        open(true);
        press(TextView.class, "game_sdk_win_login_forgetpassandacc");
        assertNotNull(pop("et_bind_address"));
    }

    @Test
    public void qqAndWeiboPagesLogIn() {
        game = openGame();
        open(false);
        icon("game_sdk_qq").performClick();
        idle();
        view(TextView.class, "game_sdk_win_tool_qqlogin"); // the web popup's title
        authorize();
        // A QQ login produces a name with the qq_ prefix, the SDK queries the QQ graph endpoint
        // once the code comes back, and the saved login type is 3.
        waitFor(() -> last(game).startsWith("loginSuccessed 1 qq_"));
        assertTrue(server.requests.toString().contains("graph.qq.com/oauth2.0/me"));
        assertEquals("3", SpModel.getLoginType(game));

        open(true);
        pop("iv_sina_login").performClick();
        idle();
        authorize();
        waitFor(() -> last(game).startsWith("loginSuccessed 1 sina_"));
        // A Weibo login produces a name with the sina_ prefix, and the saved login type is 2.
        assertEquals("2", SpModel.getLoginType(game));
    }

    // ---- the player's hands on the newest popup ---------------------------------------------------

    private void open(boolean two) {
        // Constructing the popup is the only step needed to show it. idle runs pending main-looper
        // work before the helpers search the popup.
        if (two) {
            new LoginPopWindow2(game, false, "", "", game.center.getLoginListener(), GMcenter.getConfigInfo());
        } else {
            new LoginPopWindow(game, false, "", "", game.center.getLoginListener(), GMcenter.getConfigInfo());
        }
        idle();
    }

    private View icon(String drawable) {
        // Finds a control by the drawable its background was created from, for controls with no
        // text to search by. It throws if no view matches.
        int id = MResource.getIdByDrawable(game, drawable);
        for (View v : views(popup(), View.class, null)) {
            if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == id) {
                return v;
            }
        }
        throw new AssertionError("no icon " + drawable);
    }

    /** The player signs in on the page the web popup shows: it goes back to the SDK with a code. */
    private void authorize() {
        later();
        WebView web = view(WebView.class, null);
        // The redirect is the page's own redirect_uri with a code appended, plus the state when
        // the page sent one. For example, a page carrying state=s1 leads to
        // redirect_uri&code=c0de&state=s1.
        Uri page = Uri.parse(web.getUrl());
        String state = page.getQueryParameter("state");
        String back = page.getQueryParameter("redirect_uri") + "&code=c0de" + (state == null ? "" : "&state=" + state);
        // The SDK's web client receives the redirect as if the page had navigated to it, and that
        // completes the login.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
    }
}
