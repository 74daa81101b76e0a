/*
 * Exercises the floating icon the SDK adds to the game's window manager. icon finds that window,
 * touch and tapIcon send it raw motion events, and the tests check the bar, the web pages, the
 * announcement and the exit prompt it leads to. loggedIn signs in through the LoginActivity screen
 * and keeps that screen in the login field, which the notice test reads later. page opens a
 * FloatViewWebViewDialog directly, so each page's URL can be checked without tapping through the
 * bar. The last test shows that confirming exit removes the icon and unbinds the service that init
 * bound.
 */
package com.belnedor.sdk;

import static com.example.game.Phone.find;
import static com.example.game.Phone.tap;
import static com.example.game.Phone.type;
import static com.example.game.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.window.FloatView;
import com.belnedor.sdk.window.FloatViewBar;
import com.belnedor.sdk.window.FloatViewWebViewDialog;
import com.example.game.GameActivity;
import com.example.game.Phone;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Issue 5: the floating icon and its bar, the web pages it opens, the announcement and the exit box. */
public class FloatMenuTest extends SdkTest {

    /**
     * Set only by loggedIn, so it stays null in tests that open the game without it. The notice
     * test uses it to see the login screen finish.
     */
    private LoginActivity login;

    /** The game, logged in through the login screen with an account (bound to the phone, when not null). */
    private GameActivity loggedIn(String phone) {
        // A non-null phone binds the account to that number. Null leaves it unbound, which changes
        // what the login notice offers.
        server.addAccount("player01", "secret123", phone);
        GameActivity game = openGame();
        game.press("检查登录");
        // The check-login press starts the login screen, which is taken here as the next started
        // activity and filled in by its view id names.
        login = Phone.next(game, LoginActivity.class);
        type(login, "et_account", "player01");
        type(login, "et_password", "secret123");
        tap(login, "btn_login");
        waitFor(() -> last(game).startsWith("loginSuccessed"));
        return game;
    }

    /** The floating icon's window: the view the SDK added to the game's window manager. */
    private static ViewGroup icon(Activity game) {
        // Runs pending main-looper work first, so any posted add or removal of the icon window has
        // happened before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        // The icon is the attached ViewGroup whose window type is TYPE_APPLICATION. Once the icon
        // is removed nothing matches and null comes back, which the destroy test relies on.
        for (View v : wm.getViews()) {
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams && v instanceof ViewGroup
                    && ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION
                    && v.isAttachedToWindow()) {
                return (ViewGroup) v;
            }
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0, and meta state is 0. The coordinates are relative
        // to the view, so a move from (10,10) to (210,310) is a drag of 200 by 300.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tapIcon(ViewGroup icon) {
        // A down and an up at the same point with no move in between is handled as a tap, which
        // opens or closes the bar rather than moving the icon.
        touch(icon.getChildAt(0), MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon.getChildAt(0), MotionEvent.ACTION_UP, 5, 5);
    }

    private static WebView page(Activity game, String act) {
        // The first argument of setParam names the page by its act. No second argument is needed
        // here, so it is null.
        FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
        dialog.setParam(act, null);
        dialog.showDialog(game.getFragmentManager());
        // The dialog must be showing before this lookup, which searches the game for the web view
        // by its id name.
        return find(game, "web_view");
    }

    @Test
    public void serviceBoundAtInitIconShowsAfterLoginHidesAndGoesWithTheGame() {
        GameActivity game = loggedIn("13800000001");
        // Exactly one service connection is bound, and it was bound during init.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertTrue(FloatView.getInstance(game).isAddFloatView());
        ViewGroup icon = icon(game);
        assertEquals(View.VISIBLE, icon.getVisibility());
        game.press("隐藏悬浮窗");
        assertEquals(View.GONE, icon.getVisibility());
        game.press("显示悬浮窗");
        assertEquals(View.VISIBLE, icon.getVisibility());
        // onDestroy removes the icon window: the flag turns false and icon() no longer finds an
        // attached view.
        game.center.onDestroy(game);
        assertFalse(FloatView.getInstance(game).isAddFloatView());
        assertEquals(null, icon(game));
    }

    @Test
    public void iconIsDraggedAndKeepsItsPlace() {
        GameActivity game = openGame();
        game.press("显示悬浮窗");
        ViewGroup icon = icon(game);
        WindowManager.LayoutParams start = (WindowManager.LayoutParams) icon.getLayoutParams();
        // The start position is read before the drag, which then moves the icon 200 to the right
        // and 300 down.
        int x = start.x, y = start.y;
        touch(icon.getChildAt(0), MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon.getChildAt(0), MotionEvent.ACTION_MOVE, 210, 310);
        touch(icon.getChildAt(0), MotionEvent.ACTION_UP, 210, 310);
        // The icon still has a single child, so the drag did not open the bar.
        assertEquals(1, icon.getChildCount());
        // The end position is saved as the start plus the drag. For example, a start at (0,100) is
        // saved as (200,400).
        int[] saved = SpModel.getFloatViewPosition(game);
        assertEquals(x + 200, saved[0]);
        assertEquals(y + 300, saved[1]);
        assertEquals("game_sdk_shape_bg_float_view_bar", SpModel.getFloatViewBackground(game));

        // After destroy and a new show, the icon is placed at the saved position, not the default
        // start.
        game.center.onDestroy(game);
        game.press("显示悬浮窗");
        WindowManager.LayoutParams again = (WindowManager.LayoutParams) icon(game).getLayoutParams();
        assertEquals(x + 200, again.x);
        assertEquals(y + 300, again.y);
    }

    @Test
    public void tapOpensBarItsKefuItemOpensThePageTapAgainCloses() {
        GameActivity game = loggedIn("13800000001");
        ViewGroup icon = icon(game);
        tapIcon(icon);
        // A tap adds the bar as the second child. For this login the bar holds one entry, whose
        // label is the game_sdk_win_tool_kefu string.
        assertEquals(2, icon.getChildCount());
        FloatViewBar bar = (FloatViewBar) icon.getChildAt(1);
        assertEquals(1, bar.getChildCount());
        View kefu = bar.getChildAt(0);
        assertEquals(MResource.getStringByString(game, "game_sdk_win_tool_kefu"),
                ((TextView) kefu.findViewById(MResource.getIdById(game, "tv_name"))).getText().toString());
        kefu.performClick();
        // Clicking the entry closes the bar, leaving one child again, and opens the page dialog.
        // That page's URL carries the session.
        assertEquals(1, icon.getChildCount());
        WebView web = find(game, "web_view");
        assertTrue(web.getUrl(), web.getUrl().startsWith("http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3&ac=appkefu&sessionid="));
        tap(game, "iv_dismiss");

        // Taps toggle the bar: the first opens it and the next closes it.
        tapIcon(icon);
        assertEquals(2, icon.getChildCount());
        tapIcon(icon);
        assertEquals(1, icon.getChildCount());
    }

    @Test
    public void pagesLoadWithSessionAppAndCoopIds() {
        GameActivity game = loggedIn("13800000001");
        ConfigInfo cfg = GMcenter.getConfigInfo();
        // Every page URL ends with these ids and a second sdkversion. In the table below, payorder
        // is the one act whose server name differs: it maps to ac=paylog.
        String ids = "&sessionid=" + SpModel.getSessionId(game) + "&appid=" + cfg.getAPPID() + "&coopid=" + cfg.getCOOPID();
        String[][] pages = {{"bbs", "bbs"}, {"moreapp", "moreapp"}, {"manage", "manage"}, {"payorder", "paylog"},
                {"pack", "pack"}, {"appkefu", "appkefu"}};
        for (String[] p : pages) {
            WebView web = page(game, p[0]);
            assertEquals("http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3&ac=" + p[1] + ids + "&sdkversion=5.3",
                    web.getUrl());
            // Each dialog is dismissed before the next one opens, so only one web_view exists when
            // find runs.
            tap(game, "iv_dismiss");
        }
    }

    @Test
    public void backGoesBackThenClosesAndLinksDoWhatTheCodeSays() {
        GameActivity game = loggedIn("13800000001");
        WebView web = page(game, "bbs");
        String first = web.getUrl();
        ShadowWebView engine = Shadow.extract(web.getView()); // the engine keeps the pages it showed
        // Recording each shown page in the engine's history gives the back button an entry to
        // return to.
        engine.pushEntryToHistory(first);
        String next = "http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3&ac=moreapp";
        // A plain http link is loaded in the same view: the override returns true and the view's
        // URL becomes the link.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, web.getUrl());
        engine.pushEntryToHistory(next);
        // The first back press returns to the earlier page. The second, with no history left,
        // closes the dialog.
        tap(game, "fl_back");
        assertEquals(first, web.getUrl());
        tap(game, "fl_back");
        waitFor(() -> !web.isShown());

        WebView links = page(game, "bbs");
        // A tel: link is not loaded. The override returns true and starts the dialer intent with
        // the same number.
        assertTrue(links.getWebViewClient().shouldOverrideUrlLoading(links, "tel:4001234567"));
        Intent call = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction()); // the dialer, where the player confirms the call
        assertEquals("tel:4001234567", call.getDataString());
        String chat = "mqqwpa://im/chat?chat_type=wpa&uin=10001";
        assertTrue(links.getWebViewClient().shouldOverrideUrlLoading(links, chat));
        assertEquals(chat, shadowOf(game).getNextStartedActivity().getDataString());

        // A link carrying op=logout closes the page and logs the player out, and the saved session
        // becomes empty.
        links.getWebViewClient().shouldOverrideUrlLoading(links, "http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3&op=logout");
        waitFor(() -> !links.isShown());
        assertEquals("logoutSuccessed 1", last(game));
        assertEquals("", SpModel.getSessionId(game));
    }

    @Test
    public void apkLinkDownloadsThroughDownloadManager() {
        GameActivity game = loggedIn("13800000001");
        WebView web = page(game, "moreapp");
        // The URL that tapLink returns is the one the queued download must hold. The toast shows
        // the download text followed by the file name.
        String apk = Phone.tapLink(web, "http://sdkapi.example/download/");
        assertEquals(MResource.getStringByString(game, "game_sdk_win_tool_down_ing") + " sample-game.apk",
                ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) game.getSystemService(Activity.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        assertEquals(apk, c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        // The completion broadcast carries the queued download's id. The test then waits for the
        // page to close.
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> !web.isShown());
    }

    @Test
    public void noticeShowsTheAnnouncementThenTheLoginNotice() {
        // Turning this setting on makes the announcement show after login.
        server.settings.put("gonggaostatus", "1");
        GameActivity game = loggedIn(null); // no bound phone: the login notice offers binding one
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        ViewGroup frame = (ViewGroup) notice.findViewById(android.R.id.content);
        // The first child of the content frame is the notice layout. The loop picks out its web
        // view and the × close mark among that layout's children.
        frame = (ViewGroup) frame.getChildAt(0);
        WebView web = null;
        View close = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            View v = frame.getChildAt(i);
            if (v instanceof WebView) {
                web = (WebView) v;
            } else if (v instanceof TextView && "\u00D7".contentEquals(((TextView) v).getText())) {
                close = v;
            }
        }
        assertEquals("http://sdkapi.example/gonggao.html", web.getUrl());
        // While the announcement is up, the login screen stays open and no fragment has been shown
        // yet.
        assertFalse(login.isFinishing());
        assertTrue(game.getFragmentManager().getFragments().isEmpty());
        // Closing the announcement finishes the login screen and then shows the login notice,
        // found here by its bind-phone button.
        close.performClick();
        waitFor(login::isFinishing);
        assertFalse(notice.isShowing());
        assertNotNull(find(game, "btn_bind_tel"));
    }

    @Test
    public void exitAsksConfirmExitsCancelKeepsPlaying() {
        GameActivity game = openGame();
        game.press("显示悬浮窗");
        game.press("退出");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels: no exit callback reaches the game, the icon stays and no
        // service is unbound.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ask.isShowing());
        assertFalse(game.log.contains("onExitGame"));
        assertTrue(FloatView.getInstance(game).isAddFloatView());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());

        game.press("退出");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button exits: the game gets onExitGame, the icon is removed and one service
        // connection is unbound.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> game.log.contains("onExitGame"));
        assertFalse(FloatView.getInstance(game).isAddFloatView());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
