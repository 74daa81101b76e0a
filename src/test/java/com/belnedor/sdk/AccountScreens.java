/*
 * Base for the login and account tests, built on SdkTest's server and game. It opens the login
 * screen from the game, signs in, and finds views on the newest PopupWindow by id, text or hint.
 * Toasts are awaited by text, each click is followed by idling the main looper so posted work
 * runs, and the server's recorded requests are counted or decoded. Names starting with game_sdk_
 * are string resources resolved through MResource; other texts are matched as they are.
 */
package com.belnedor.sdk;

import static com.example.game.Phone.tap;
import static com.example.game.Phone.type;
import static com.example.game.Phone.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.MResource;
import com.example.game.GameActivity;
import com.example.game.Phone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** What the login and account tests share: opening the login screen, signing in, popups and toasts. */
public abstract class AccountScreens extends SdkTest {

    protected static LoginActivity openLogin(GameActivity game) {
        // The game's button labelled 检查登录 leads to LoginActivity.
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
        // Returns only once the game has logged the success line for this name.
        waitFor(() -> game.log.contains("loginSuccessed 1 " + name));
        return game;
    }

    protected static String text(String name) {
        return MResource.getStringByString(RuntimeEnvironment.getApplication(), name);
    }

    protected static void waitToast(String text) {
        // Waits until the newest toast equals the text; before any toast the latest is null and
        // never matches.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static PopupWindow popup() {
        // Idles first so pending shows and dismissals run. The result may be a window already
        // dismissed, so callers check isShowing.
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The view with this id name on the newest popup window. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V pop(String idName) {
        View root = popup().getContentView();
        return (V) root.findViewById(MResource.getIdById(root.getContext(), idName));
    }

    /** The view of this type on the newest popup whose text or hint is the text (a string name or the text itself). */
    protected static <V extends View> V view(Class<V> type, String text) {
        return view(popup(), type, text);
    }

    protected static <V extends View> V view(PopupWindow popup, Class<V> type, String text) {
        List<V> found = views(popup, type, text);
        if (found.isEmpty()) {
            throw new AssertionError("no " + type.getSimpleName() + " " + text + " on the popup");
        }
        return found.get(0);
    }

    /** Every view of this type on the popup, outside lists, in tree order (text or hint equal to the text when given). */
    protected static <V extends View> List<V> views(PopupWindow popup, Class<V> type, String text) {
        assertTrue("no popup showing", popup != null && popup.isShowing());
        List<V> found = new ArrayList<>();
        search(popup.getContentView(), type, text == null || !text.startsWith("game_sdk_") ? text : text(text), found);
        return found;
    }

    private static <V extends View> void search(View v, Class<V> type, String text, List<V> found) {
        // A view matches by type alone, or, when a text is given, only if it is a TextView whose
        // text or hint equals that text.
        if (type.isInstance(v) && (text == null || v instanceof TextView
                && (text.contentEquals(((TextView) v).getText()) || text.equals(String.valueOf(((TextView) v).getHint()))))) {
            found.add(type.cast(v));
        }
        // Walks children in tree order but does not enter ListView rows.
        for (int i = 0; v instanceof ViewGroup && !(v instanceof ListView) && i < ((ViewGroup) v).getChildCount(); i++) {
            search(((ViewGroup) v).getChildAt(i), type, text, found);
        }
    }

    protected static void press(Class<? extends TextView> type, String text) {
        view(type, text).performClick();
        // Idles so the click's posted effects, such as new popups or dismissals, run before the
        // next step.
        idle();
    }

    protected static void fill(String hint, String text) {
        // EditTexts are found by hint, for example game_sdk_win_account_inpmail.
        view(EditText.class, hint).setText(text);
    }

    /** The decoded data JSON of the last request with this part. */
    protected String sentData(String part) throws Exception {
        String line = "";
        for (String request : server.requests) {
            // Keeps the last match; with no match, line stays empty and the substring below
            // throws.
            line = request.contains(part) ? request : line;
        }
        // The data starts 6 characters after "&data="; it is URL-decoded, then Base64-decoded to
        // UTF-8 text.
        String data = URLDecoder.decode(line.substring(line.indexOf("&data=") + 6), "UTF-8");
        return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
    }

    protected int count(String part) {
        int n = 0;
        // Counts under the list's monitor; for example, count("ac=logout") is 1 after one logout.
        synchronized (server.requests) {
            for (String request : server.requests) {
                n += request.contains(part) ? 1 : 0;
            }
        }
        return n;
    }
}
