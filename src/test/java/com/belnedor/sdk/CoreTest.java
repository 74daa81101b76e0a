/*
 * Checks the SDK core end to end. Each test opens the game activity, presses a game button or
 * calls the center directly, and then compares three things: the latest callback line, the saved
 * preferences and the requests recorded by the inherited server. loggedIn seeds the server with an
 * account and saves its name, password and an old session, so the check-login press signs in
 * without any screen. The role report and logout tests build on that helper. UpdateUtil keeps its
 * update flag in a static field, which outlives a test, so resetUpdate clears it after each one.
 */
package com.belnedor.sdk;

import static com.example.game.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.UpdateUtil;
import com.example.game.GameActivity;
import com.example.game.Phone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URLEncoder;

/** The SDK's core as the game calls it: init, role report, logout, bar URLs, splash, update prompt. */
public class CoreTest extends SdkTest {

    /**
     * Runs after every test. The update flag is static, so without this reset the flag set by the
     * update test would still be true in the tests that follow.
     */
    @After
    public void resetUpdate() throws Exception {
        // setAccessible lets the write through even if the field is not public. Passing null as
        // the target works only because the field is static.
        Field f = UpdateUtil.class.getDeclaredField("mIsUpdate");
        f.setAccessible(true);
        f.set(null, false);
    }

    /** A player who logged in before: checkLogin signs in again with the saved session. */
    private GameActivity loggedIn() {
        // Saving the name, password and a stale session id makes the SDK treat the player as
        // returning, so the check-login press needs no login screen.
        server.addAccount("player01", "secret123", null);
        SpModel.setUserName(RuntimeEnvironment.getApplication(), "player01");
        SpModel.setPassword(RuntimeEnvironment.getApplication(), "secret123");
        SpModel.setSessionId(RuntimeEnvironment.getApplication(), "old");
        GameActivity game = openGame();
        game.press("检查登录");
        // The login answer arrives asynchronously. The helper polls until a login line appears and
        // then checks its exact text, including the account name.
        waitFor(() -> last(game).startsWith("loginSuccessed"));
        assertEquals("loginSuccessed 1 player01", last(game));
        return game;
    }

    @Test
    public void initAnswersWithTheServersSettings() {
        // The setting goes on the server before the game opens, because openGame already runs
        // init. The assertions then read the config the SDK built from that answer.
        server.settings.put("closereg", "1");
        GameActivity game = openGame();
        assertEquals("init onSuccess 0", last(game));
        assertEquals(1, GMcenter.getConfigInfo().getCLOSEREG());
        assertEquals(1001, GMcenter.getConfigInfo().getAPPID());
        assertEquals("http://sdkapi.example/sdkapi.php?ac=appkefu", GMcenter.getConfigInfo().getKEFU());
    }

    @Test
    public void initFailsWithoutAppIdOrServer() {
        // Robolectric's package manager holds the app's meta-data. A copy without the app id key
        // replaces it, and the finally block puts the original Bundle back so later tests still
        // find the key.
        ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.belnedor.sdk").applicationInfo;
        Bundle meta = app.metaData;
        app.metaData = new Bundle(meta);
        app.metaData.remove("IWANHUDONG_APPID");
        try {
            GameActivity game = openGame();
            // The expected failure text is the SDK's format string with the missing key's name
            // filled in.
            assertEquals("init onFailure 1 " + String.format(MResource.getStringByString(game,
                    "game_sdk_get_appid_error"), "IWANHUDONG_APPID"), last(game));
        } finally {
            app.metaData = meta;
        }

        int port = server.port();
        server.stop(); // the proxy setting stays at its port: requests stay on this machine, refused
        // With the HTTP proxy pointed at the closed port, every request fails to connect. The
        // expected answer is code 408 with the SDK's time-out text.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Phone.prepare();
        GameActivity game = openGame();
        assertEquals("init onFailure 408 " + MResource.getStringByString(game, "game_sdk_net_time_out"), last(game));
    }

    @Test
    public void roleReportReachesTheServerWithTheSession() throws Exception {
        GameActivity game = loggedIn();
        String sid = SpModel.getSessionId(game);
        game.press("上报角色");
        // The report is sent off the main thread, so the test waits for the request to appear
        // before checking the full URL. The server name and role name must arrive URL-encoded in
        // UTF-8, and the sid must be the one saved by the login.
        waitFor(() -> server.requests.toString().contains("ac=roleinfo"));
        assertTrue(server.requests.toString(), server.requests.contains("GET http://sdkapi.sample-sdk.example/sdkapi.php"
                + "?sdkversion=5.3&ac=roleinfo&sid=" + sid + "&appid=1001&serverid=1&servername="
                + URLEncoder.encode("一区", "UTF-8") + "&roleid=1001&rolename=" + URLEncoder.encode("勇者", "UTF-8")
                + "&rolelevel=10&rolectime=1700000000"));
    }

    @Test
    public void logoutClearsTheSessionAndTellsTheServer() {
        GameActivity game = loggedIn();
        game.press("注销");
        assertEquals("logoutSuccessed 1", last(game));
        // The session is already empty when the callback has run, but the server request may land
        // later, so only the request is waited for.
        assertEquals("", SpModel.getSessionId(game));
        waitFor(() -> server.requests.toString().contains("ac=logout&username=player01"));

        // a game that set no login listener logs out without a crash
        game.center.setLoginListener(null);
        game.center.logout();
    }

    @Test
    public void barUrlsComeFromTheServer() {
        GameActivity game = openGame();
        // getbarUrl fetches in the background. The test waits until the paylog URL is set, then
        // expects each getter to return the URL the server sent.
        game.center.getbarUrl();
        waitFor(() -> game.center.getPaylogUrl() != null);
        assertEquals("http://sdkapi.example/sdkapi.php?ac=bbs", game.center.getBbsUrl());
        assertEquals("http://sdkapi.example/sdkapi.php?ac=moreapp", game.center.getMoreappUrl());
        assertEquals("http://sdkapi.example/sdkapi.php?ac=paylog", game.center.getPaylogUrl());
    }

    @Test
    public void splashShowsFullScreenAndCloses() {
        GameActivity game = openGame();
        game.center.showSplash();
        // The latest dialog Robolectric recorded is the splash. Its content frame holds a layout
        // whose first child must be full height and drawn from the splash drawable.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup frame = (ViewGroup) splash.findViewById(android.R.id.content);
        ViewGroup linear = (ViewGroup) frame.getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, linear.getChildAt(0).getLayoutParams().height);
        assertEquals(MResource.getIdByName(game, "drawable", "belnedor_splash"),
                shadowOf(linear.getChildAt(0).getBackground()).getCreatedFromResId());
        game.center.closeSplash();
        // Closing may not take effect at once, so the test polls until the dialog stops showing.
        waitFor(() -> !splash.isShowing());
    }

    @Test
    public void newerVersionPromptsOnceAndInitWaits() throws Exception {
        // A server version of 5 together with an apk URL makes the version check report that an
        // update is needed.
        server.updateVersion = 5;
        server.updateUrl = "http://sdkapi.example/game.apk";
        // init and the version check start together; create() leaves the main looper still, so init's answer
        // is handled only once the check has answered (on a phone the order is not fixed)
        ActivityController<GameActivity> open = Robolectric.buildActivity(GameActivity.class).create();
        // Polls every 20 ms, for at most ten seconds, for the static update flag. This way the
        // check has answered before start and resume let the looper handle init's answer.
        long end = System.currentTimeMillis() + 10000;
        while (!UpdateUtil.isUpdate() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        GameActivity game = open.start().resume().visible().get();
        // UpdateUtil shows the prompt on the main thread, then sets the button's listener
        waitFor(() -> !GMcenter.getConfigInfo().getKEFU().isEmpty() && promptButton() != null
                && shadowOf(promptButton()).getOnClickListener().getClass().getName()
                .startsWith(UpdateUtil.class.getName()));
        // While the prompt is up, no callback has reached the game, because init's answer is held
        // back.
        assertEquals("[]", game.log.toString());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        promptButton().performClick();
        // Clicking the positive button starts a VIEW intent for the apk URL the server gave.
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://sdkapi.example/game.apk", view.getDataString());
        // the thread that read the answer is free again
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            // A frame from UpdateUtil or any of its inner classes, on any live thread, fails the
            // test.
            for (StackTraceElement frame : stack) {
                assertTrue(frame.toString(), !frame.getClassName().startsWith(UpdateUtil.class.getName()));
            }
        }
    }

    private static Button promptButton() {
        // Returns null rather than throwing when the latest dialog is not an AlertDialog, so
        // waitFor can poll before the prompt exists.
        Dialog prompt = ShadowDialog.getLatestDialog();
        return prompt instanceof AlertDialog ? ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE) : null;
    }
}
