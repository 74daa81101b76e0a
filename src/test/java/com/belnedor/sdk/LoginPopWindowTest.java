package com.belnedor.sdk;

import static com.example.game.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.window.LoginPopWindow;
import com.belnedor.sdk.window.LoginPopWindow2;
import com.example.game.GameActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The code-built login popup (LoginPopWindow), its layout twin (LoginPopWindow2) and the screens they link to. */
public class LoginPopWindowTest extends SdkTest {

    private GameActivity game;

    @Test
    public void loginPopWindowSignsInKeepsAccountsAndCancels() {
        signInKeepAccountsAndCancel(false);
    }

    @Test
    public void loginPopWindow2SignsInKeepsAccountsAndCancels() {
        signInKeepAccountsAndCancel(true);
    }

    private void signInKeepAccountsAndCancel(boolean two) {
        game = openGame();
        server.addAccount("player01", "secret123", "13800000001");
        server.addAccount("player02", "secret456", "13800000002");
        open(two);
        type("game_sdk_win_login_account", "player01");
        type("game_sdk_win_login_pass", "wrong");
        tap("game_sdk_win_login_login");
        waitFor(() -> last(game).startsWith("loginSuccessed -1"));
        assertEquals(s("game_sdk_win_login_fail"), ShadowToast.getTextOfLatestToast());
        type("game_sdk_win_login_pass", "secret123");
        tap("game_sdk_win_login_login");
        waitFor(() -> last(game).equals("loginSuccessed 1 player01"));
        assertFalse(popup().isShowing());
        open(two);
        type("game_sdk_win_login_account", "player02");
        type("game_sdk_win_login_pass", "secret456");
        tap("game_sdk_win_login_login");
        waitFor(() -> last(game).equals("loginSuccessed 1 player02"));
        assertEquals("player02", SpModel.getUserName(game));

        open(two); // the saved accounts, each with its password
        (two ? view("iv_account_list") : icon("game_sdk_accountlist")).performClick();
        ListView list = views(ListView.class, null).get(0);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertEquals("player01", field("game_sdk_win_login_account").getText().toString());
        assertEquals("secret123", field("game_sdk_win_login_pass").getText().toString());

        PopupWindow shown = popup(); // close = cancel
        (two ? view("iv_dismiss") : find("\u00D7")).performClick();
        assertEquals("logcancelSuccessed 1", last(game));
        assertFalse(shown.isShowing());
    }

    @Test
    public void oneClickRegisterOpensLoginFilledWithTheNewAccount() {
        game = openGame();
        open(false);
        tap("game_sdk_win_login_oneregister");
        String name = views(EditText.class, null).get(0).getText().toString(); // the name it offers
        type("game_sdk_win_account_inppass", "secret123");
        tap("game_sdk_win_register_register");
        waitFor(() -> s("game_sdk_win_register_success").equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertEquals(name, field("game_sdk_win_login_account").getText().toString());
        assertEquals("secret123", field("game_sdk_win_login_pass").getText().toString());
        tap("game_sdk_win_login_login");
        waitFor(() -> last(game).equals("loginSuccessed 1 " + name));

        open(true);
        tap("game_sdk_win_login_oneregister");
        TextView twoName = view("et_user_name");
        type("game_sdk_win_account_inppass", "secret456");
        tap("game_sdk_win_register_register");
        waitFor(() -> SpModel.getUserName(game).equals(twoName.getText().toString()));
        assertFalse(popup().isShowing());

        GMcenter.getConfigInfo().setCLOSEREG(1);
        open(false);
        tap("game_sdk_win_login_oneregister");
        assertEquals(s("game_sdk_win_account_closereg"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerLinksOpenTheAccountRegister() {
        game = openGame();
        open(false);
        tap("game_sdk_win_login_fastregister");
        type("game_sdk_win_account_inpuser", "player03");
        type("game_sdk_win_account_inppass", "secret123");
        type("game_sdk_win_account_inpsurepass", "secret123");
        tap("game_sdk_win_register_register");
        waitFor(() -> s("game_sdk_win_register_success").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("player03", SpModel.getUserName(game));
        assertFalse(popup().isShowing());

        open(true);
        tap("game_sdk_win_login_fastregister");
        type("game_sdk_win_account_inpuser", "player03");
        type("game_sdk_win_account_inppass", "secret123");
        type("game_sdk_win_account_inpsurepass", "secret123");
        tap("game_sdk_win_register_register");
        waitFor(() -> s("game_sdk_win_register_accountexist").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneRegisterOpensLoginFilledWithThePhone() {
        server.settings.put("phoneregister", "1");
        game = openGame();
        open(false);
        tap("game_sdk_win_login_fastregister");
        type("game_sdk_win_account_inpphone", "13900000009");
        tap("game_sdk_win_pass_getcode");
        waitFor(() -> server.lastCode("13900000009") != null);
        type("game_sdk_win_account_inpcode", server.lastCode("13900000009"));
        type("game_sdk_win_account_inppass", "secret123");
        tap("game_sdk_win_register_register");
        waitFor(() -> s("game_sdk_win_register_success").equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertEquals("13900000009", field("game_sdk_win_login_account").getText().toString());
        tap("game_sdk_win_login_login");
        waitFor(() -> last(game).equals("loginSuccessed 1 13900000009"));

        open(true);
        tap("game_sdk_win_login_fastregister");
        assertNotNull(view("et_tel"));
    }

    @Test
    public void forgotPasswordLinksOpenTheFindPasswordScreens() {
        game = openGame();
        open(false);
        tap("game_sdk_win_login_forgetpassandacc");
        assertNotNull(find(s("game_sdk_win_pass_findpass")));
        open(true);
        tap("game_sdk_win_login_forgetpassandacc");
        assertNotNull(view("et_bind_address"));
    }

    @Test
    public void qqAndWeiboPagesLogIn() {
        game = openGame();
        open(false);
        icon("game_sdk_qq").performClick();
        idle();
        find(s("game_sdk_win_tool_qqlogin")); // the web popup's title
        authorize();
        waitFor(() -> last(game).startsWith("loginSuccessed 1 qq_"));
        assertTrue(server.requests.toString().contains("graph.qq.com/oauth2.0/me"));
        assertEquals("3", SpModel.getLoginType(game));

        open(true);
        view("iv_sina_login").performClick();
        idle();
        authorize();
        waitFor(() -> last(game).startsWith("loginSuccessed 1 sina_"));
        assertEquals("2", SpModel.getLoginType(game));
    }

    // ---- the player's hands on the newest popup ---------------------------------------------------

    private void open(boolean two) {
        if (two) {
            new LoginPopWindow2(game, false, "", "", game.center.getLoginListener(), GMcenter.getConfigInfo());
        } else {
            new LoginPopWindow(game, false, "", "", game.center.getLoginListener(), GMcenter.getConfigInfo());
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String s(String name) {
        return MResource.getStringByString(game, name);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String textOf(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Every view of this type on the newest showing popup (text or hint equal to {@code text} when given). */
    @SuppressWarnings("unchecked")
    private static <V extends View> List<V> views(Class<V> type, String text) {
        PopupWindow popup = popup();
        assertTrue("no popup showing", popup != null && popup.isShowing());
        List<V> out = new ArrayList<>();
        List<View> todo = new ArrayList<>();
        todo.add(popup.getContentView());
        while (!todo.isEmpty()) {
            View v = todo.remove(0);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    todo.add(((ViewGroup) v).getChildAt(i));
                }
            }
            if (type.isInstance(v) && (text == null || (v instanceof TextView && (text.equals(textOf(v))
                    || text.equals(String.valueOf(((TextView) v).getHint())))))) {
                out.add((V) v);
            }
        }
        return out;
    }

    private static View find(String text) {
        List<TextView> found = views(TextView.class, text);
        assertFalse("no view " + text, found.isEmpty());
        return found.get(0);
    }

    private TextView field(String hintName) {
        return (TextView) find(s(hintName));
    }

    private void type(String hintName, String text) {
        field(hintName).setText(text);
    }

    private void tap(String textName) {
        find(s(textName)).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(String idName) {
        V v = (V) popup().getContentView().findViewById(MResource.getIdById(game, idName));
        assertNotNull("no view " + idName, v);
        return v;
    }

    private View icon(String drawable) {
        int id = MResource.getIdByDrawable(game, drawable);
        for (View v : views(View.class, null)) {
            if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == id) {
                return v;
            }
        }
        throw new AssertionError("no icon " + drawable);
    }

    /** The player signs in on the page the web popup shows: it goes back to the SDK with a code. */
    private void authorize() {
        later();
        WebView web = views(WebView.class, null).get(0);
        Uri page = Uri.parse(web.getUrl());
        String state = page.getQueryParameter("state");
        String back = page.getQueryParameter("redirect_uri") + "&code=c0de" + (state == null ? "" : "&state=" + state);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
    }
}
