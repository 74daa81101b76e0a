/*
 * Covers the dialog-based account flows reached from the login screen and the game: resetting a
 * password through the forget-password pages, the announcement shown before the post-login tip,
 * and binding a phone and identifying from the tips. Tests find views by id on the newest popup
 * through pop, or on the game through Phone. They check toasts, finishing activities, request
 * counts and which DialogFragments are on screen, which shows answers by walking the game's
 * fragments.
 */
package com.belnedor.sdk;

import static com.example.game.Phone.tap;
import static com.example.game.Phone.type;
import static com.example.game.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.window.BindTelDialog;
import com.belnedor.sdk.window.IdentityAuthDialog;
import com.belnedor.sdk.window.LoginTipDialog;
import com.example.game.GameActivity;
import com.example.game.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Find/reset password (FindPasswordPopWindow2) and what follows a login: notice, bind phone, real name. */
public class AccountSafetyTest extends AccountScreens {

    @Test
    public void findAndResetPassword() {
        server.addAccount("player02", "oldpass1", "13700000002");
        GameActivity game = openGame();
        LoginActivity login = openLogin(game);
        tap(login, "tv_forget_password");
        EditText address = pop("et_bind_address");
        address.setText("13700000009");
        // The lookup accepts a phone number or an email, and each unbound kind has its own toast.
        pop("btn_next").performClick();
        waitToast(text("game_sdk_win_account_phonenobind"));
        address.setText("nobody@example.com");
        pop("btn_next").performClick();
        waitToast(text("game_sdk_win_account_emailnobind"));
        address.setText("13700000002");
        pop("btn_next").performClick();
        waitToast(text("game_sdk_win_account_sendsuc") + "13700000002");
        assertFalse(login.isFinishing()); // the reset page follows in the same flow

        ((EditText) pop("et_identifying_code")).setText(server.lastCode("13700000002"));
        ((EditText) pop("et_password")).setText("newpass1");
        ((EditText) pop("et_repeat_password")).setText("newpass1");
        later();
        // Saving the reset closes the popup and finishes the login screen.
        pop("btn_save").performClick();
        waitToast(text("game_sdk_win_pass_resetsuc"));
        assertFalse(popup().isShowing());
        assertTrue(login.isFinishing());

        LoginActivity again = Phone.next(game, LoginActivity.class);
        signIn(again, "player02", "oldpass1");
        // The old password now gives a -1 login, and the new one succeeds.
        waitFor(() -> last(game).startsWith("loginSuccessed -1"));
        signIn(again, "player02", "newpass1");
        waitFor(() -> last(game).equals("loginSuccessed 1 player02"));
    }

    @Test
    public void noticeFirstThenBindPhone() {
        // gonggaostatus 1 puts the announcement between login and the tip: the login screen stays,
        // and no tip shows until the announcement closes.
        server.settings.put("gonggaostatus", "1");
        server.addAccount("player04", "secret123", null);
        GameActivity game = openGame();
        LoginActivity login = openLogin(game);
        signIn(login, "player04", "secret123");
        waitFor(() -> game.log.contains("loginSuccessed 1 player04"));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertFalse(login.isFinishing());
        assertFalse(shows(game, LoginTipDialog.class));
        // The content root's first child is the BasePopBackground frame.
        ViewGroup frame = (ViewGroup) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
        frame.getChildAt(0).performClick(); // the close button
        // Closing runs NoticeDialog's dismiss listener, so the tip appears and the login screen
        // finishes.
        assertTrue(shows(game, LoginTipDialog.class));
        assertTrue(login.isFinishing());

        // iv_is_notice sets the close-safe-notice flag.
        tap(game, "iv_is_notice");
        assertTrue(SpModel.isCloseSafeNotice(game));
        tap(game, "btn_bind_tel");
        type(game, "et_tel", "13600000004");
        tap(game, "btn_send_code");
        waitToast(text("game_sdk_win_account_sendsuc") + "13600000004");
        type(game, "et_identifying_code", server.lastCode("13600000004"));
        tap(game, "btn_next");
        waitToast(text("game_sdk_win_account_bindsuc") + "13600000004");
        // Binding sets ISCHECK to 1 and closes the bind dialog after one bindphone request.
        assertEquals(1, GMcenter.getConfigInfo().getISCHECK());
        assertFalse(shows(game, BindTelDialog.class));
        assertEquals(1, count("ac=bindphone"));
    }

    @Test
    public void realNameFromTheLoginTips() {
        // isopenshiming 3 opens the identity dialog right after login. Dismissing it shows the
        // tip, whose btn_identity_auth swaps back to the identity dialog.
        server.settings.put("isopenshiming", "3");
        server.addAccount("player05", "secret123", null);
        GameActivity game = loggedIn("player05", "secret123");
        assertTrue(shows(game, IdentityAuthDialog.class));
        tap(game, "iv_is_notice");
        assertTrue(SpModel.isCloseIdentityAuthNotice(game));
        tap(game, "iv_dismiss");
        assertTrue(shows(game, LoginTipDialog.class));
        tap(game, "btn_identity_auth");
        assertFalse(shows(game, LoginTipDialog.class));
        assertTrue(shows(game, IdentityAuthDialog.class));

        type(game, "et_name", "张三");
        type(game, "et_id_number", "110105194912310021");
        tap(game, "btn_identity_auth");
        // The first number is refused on the device: the toast is there at once and no shiming
        // request is sent.
        assertEquals(text("game_sdk_win_account_sfzinfo"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("ac=shiming"));
        type(game, "et_name", "Tom");
        type(game, "et_id_number", "11010519491231002X");
        tap(game, "btn_identity_auth");
        waitToast(text("game_sdk_win_account_realname"));
        type(game, "et_name", "张三");
        tap(game, "btn_identity_auth");
        waitToast(text("game_sdk_win_shiming_success"));
        assertFalse(shows(game, IdentityAuthDialog.class));
        assertEquals(2, count("ac=shiming"));
    }

    /**
     * True when any game fragment that is an instance of type is a DialogFragment with a showing
     * dialog; a dismissed or not yet created dialog counts as absent.
     */
    private static boolean shows(GameActivity game, Class<?> type) {
        waitFor(() -> true);
        for (Fragment f : game.getFragmentManager().getFragments()) {
            Dialog dialog = type.isInstance(f) ? ((DialogFragment) f).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
