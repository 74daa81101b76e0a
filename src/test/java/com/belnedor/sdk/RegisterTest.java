/*
 * These tests cover the register screens reached from the login screen: the common form, one-click
 * registration and phone registration with a verification code. Invalid input is refused with a
 * toast before any request is sent, which count("ac=reg") confirms. Server answers then decide
 * between "account exists" and "success". A successful registration stores the account in SpModel
 * and returns the player to login. signInAgain then checks that the new account can sign in.
 */
package com.belnedor.sdk;

import static com.example.game.Phone.find;
import static com.example.game.Phone.tap;
import static com.example.game.Phone.type;
import static com.example.game.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.data.SpModel;
import com.example.game.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The register screens LoginDialog opens: CommonRegisterDialog, OneRegisterPopWindow2, TelRegisterPopWindow. */
public class RegisterTest extends AccountScreens {

    @Test
    public void commonRegister() {
        server.addAccount("taken01", "secret123", null);
        GameActivity game = openGame();
        LoginActivity login = openLogin(game);
        tap(login, "tv_register_now");
        register(login, "1player", "secret123", "secret123");
        assertEquals(text("game_sdk_win_account_accinfo"), ShadowToast.getTextOfLatestToast());
        register(login, "player03", "12", "12");
        assertEquals(text("game_sdk_win_account_passinfo"), ShadowToast.getTextOfLatestToast());
        register(login, "player03", "secret123", "secret124");
        assertEquals(text("game_sdk_win_account_passsureinfo"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("ac=reg"));

        // "taken01" was added on the server, so this request is answered that the account exists.
        register(login, "taken01", "secret123", "secret123");
        waitToast(text("game_sdk_win_register_accountexist"));
        register(login, "player03", "secret123", "secret123");
        waitToast(text("game_sdk_win_register_success"));
        // After success the name is stored and the login fields are filled, so tapping btn_login
        // signs in as player03.
        assertEquals("player03", SpModel.getUserName(game));
        assertEquals("player03", ((EditText) find(login, "et_account")).getText().toString());
        assertEquals("secret123", ((EditText) find(login, "et_password")).getText().toString());
        tap(login, "btn_login");
        waitFor(() -> game.log.contains("loginSuccessed 1 player03"));
    }

    @Test
    public void registrationClosed() {
        server.settings.put("closereg", "1");
        GameActivity game = openGame();
        LoginActivity login = openLogin(game);
        tap(login, "ll_tourist_login");
        assertEquals(text("game_sdk_win_account_closereg"), ShadowToast.getTextOfLatestToast());
        assertNull(popup());
        tap(login, "tv_register_now");
        // A count of two shows the second tap also toasted. No popup opened, and the login screen
        // stays open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(popup());
        find(login, "btn_login"); // the login screen stays
        assertFalse(login.isFinishing());
    }

    @Test
    public void oneClickRegister() {
        GameActivity game = openGame();
        LoginActivity login = openLogin(game);
        tap(login, "ll_tourist_login");
        // The one-click popup arrives with a generated name starting with "IW".
        String name = ((EditText) pop("et_user_name")).getText().toString();
        assertTrue(name.startsWith("IW"));
        // An empty password is refused with the passinfo toast.
        pop("btn_register").performClick();
        assertEquals(text("game_sdk_win_account_passinfo"), ShadowToast.getTextOfLatestToast());
        ((EditText) pop("et_password")).setText("secret123");
        pop("btn_register").performClick();
        waitToast(text("game_sdk_win_register_success"));
        assertFalse(popup().isShowing());
        assertEquals(name, SpModel.getUserName(game));
        assertEquals("secret123", SpModel.getPassword(game));
        // Only the successful attempt reached the server; the refused empty password sent nothing.
        assertEquals(1, count("ac=reg"));
        signInAgain(game, login, name);
    }

    @Test
    public void phoneRegister() throws Exception {
        // Phone registration is enabled by the server setting. Without it, tv_register_now leads
        // to the common form.
        server.settings.put("phoneregister", "1");
        GameActivity game = openGame();
        LoginActivity login = openLogin(game);
        tap(login, "tv_register_now");
        PopupWindow window = popup();
        pop("iv_area_list").performClick();
        ListView areas = pop("lv_area_list");
        assertEquals(View.VISIBLE, areas.getVisibility());
        // Choosing the first area sets the Taiwan label, and the code request then carries country
        // code 886.
        areas.performItemClick(null, 0, 0);
        popup();
        assertEquals(text("game_sdk_win_account_country_taiwan"), ((TextView) pop("tv_area")).getText().toString());

        String tel = "13900000003";
        ((EditText) pop("et_tel")).setText(tel);
        pop("btn_send_code").performClick();
        waitToast(text("game_sdk_win_account_sendsuc") + tel);
        String code = server.lastCode(tel);
        assertNotNull(code);
        assertTrue(sentData("ac=checkcode").contains("\"countrycode\":\"886\""));
        // A second send while waiting shows the waitsend toast, and the server still sees one
        // checkcode request.
        pop("btn_send_code").performClick();
        assertEquals(text("game_sdk_win_account_waitsend"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("ac=checkcode"));

        ((EditText) pop("et_password")).setText("secret123");
        ((EditText) pop("et_identifying_code")).setText(code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        pop("btn_register").performClick();
        waitToast(text("game_sdk_win_account_codeerr"));
        ((EditText) pop("et_identifying_code")).setText(code);
        pop("btn_register").performClick();
        waitToast(text("game_sdk_win_register_success"));
        assertFalse(window.isShowing());
        assertEquals(tel, SpModel.getUserName(game));
        signInAgain(game, login, tel);
    }

    /** The popup took the player back to the game; the next 检查登录 signs in with the new account. */
    private static void signInAgain(GameActivity game, LoginActivity login, String name) {
        assertTrue(login.isFinishing());
        later();
        tap(openLogin(game), "btn_login");
        waitFor(() -> game.log.contains("loginSuccessed 1 " + name));
    }

    /**
     * Fills account, password and repeat on the login screen's register form, then taps
     * btn_register.
     */
    private static void register(LoginActivity login, String name, String password, String repeat) {
        type(login, "et_account", name);
        type(login, "et_password", password);
        type(login, "et_repeat_password", repeat);
        tap(login, "btn_register");
    }
}
