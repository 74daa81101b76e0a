package com.belnedor.sdk;

import static com.example.game.Phone.tap;
import static com.example.game.Phone.type;
import static com.example.game.Phone.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.belnedor.sdk.center.MResource;
import com.example.game.GameActivity;
import com.example.game.Phone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the login and account tests share: opening the login screen, signing in, popups and toasts. */
public abstract class AccountScreens extends SdkTest {

    protected static LoginActivity openLogin(GameActivity game) {
        game.press("检查登录");
        return Phone.next(game, LoginActivity.class);
    }

    protected static void signIn(LoginActivity login, String name, String password) {
        type(login, "et_account", name);
        type(login, "et_password", password);
        tap(login, "btn_login");
    }

    protected GameActivity loggedIn(String name, String password) {
        GameActivity game = openGame();
        signIn(openLogin(game), name, password);
        waitFor(() -> game.log.contains("loginSuccessed 1 " + name));
        return game;
    }

    protected static String text(String name) {
        return MResource.getStringByString(RuntimeEnvironment.getApplication(), name);
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static PopupWindow popup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The view with this id name on the newest popup window. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V pop(String idName) {
        View root = popup().getContentView();
        return (V) root.findViewById(MResource.getIdById(root.getContext(), idName));
    }

    protected int count(String part) {
        int n = 0;
        for (String request : server.requests) {
            n += request.contains(part) ? 1 : 0;
        }
        return n;
    }
}
