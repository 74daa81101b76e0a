/*
 * These tests drive the example game's payment flow under Robolectric. desk() signs the player in
 * on its first call in a test, then presses 支付 and records the new desk's order id in cp.
 * payWith() taps a channel link on a fresh desk and returns the latest entry in the game's log.
 * feed() hands a URL straight to the desk's web view client. The PayTask, SMCPaymentClient and
 * HeepayPlugin stubs answer unpaid unless a test sets their static paid flag, and unpaid() clears
 * those flags after every test.
 */
package com.belnedor.sdk;

import static android.os.Looper.getMainLooper;
import static com.example.game.Phone.find;
import static com.example.game.Phone.tap;
import static com.example.game.Phone.tapLink;
import static com.example.game.Phone.type;
import static com.example.game.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.PayListener;
import com.example.game.GameActivity;
import com.example.game.Phone;
import com.heepay.plugin.HeepayPlugin;
import com.reyun.tracking.sdk.Tracking;
import com.shengpay.smc.sdk.pay.SMCPaymentClient;
import com.ss.android.common.lib.EventUtils;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The pay desk (PayWayDialog) and each of its channels, PayActivity and HeePayActivity, from the example game. */
public class PayTest extends SdkTest {

    /**
     * Desk page prefix ending in "ac=". Callback tests append an action such as
     * "chkwxh5order&result=success" to it.
     */
    private static final String PAGE = "http://sdkapi.example/sdkapi.php?sdkversion=5.3&ac=";
    /**
     * Null until the first desk() call signs in; later calls in the same test reuse it. JUnit
     * builds a new test instance per method, so each test signs in afresh.
     */
    private GameActivity game;
    /**
     * Order id of the most recent desk, read from its URL, so a paid answer can be matched to the
     * order it belongs to.
     */
    private String cp;

    /**
     * The paid flags are static, so a flag set to true in one test would otherwise carry into the
     * next.
     */
    @After
    public void unpaid() {
        PayTask.paid = false;
        SMCPaymentClient.paid = false;
        HeepayPlugin.paid = false;
    }

    /** The game logged in (once, as ExampleSession does) presses "pay": the desk it shows, its order in cp. */
    private WebView desk() {
        if (game == null) {
            server.addAccount("payer01", "secret123", null);
            game = openGame();
            game.press("检查登录");
            LoginActivity login = Phone.next(game, LoginActivity.class);
            type(login, "et_account", "payer01");
            type(login, "et_password", "secret123");
            tap(login, "btn_login");
            // Code 1 after loginSuccessed marks a successful sign-in. The wait holds the test
            // until the asynchronous login has answered the game.
            waitFor(() -> last(game).startsWith("loginSuccessed 1"));
        }
        // Runs before every press, including the first one after 检查登录, so the pay press falls
        // outside the 500 ms window described in SdkTest.later.
        later();
        game.press("支付");
        WebView desk = find(game, "web_view");
        // Takes the cporderid query value: "...&money=6.0&cporderid=ab12&x=1" gives "ab12". If the
        // URL has no cporderid, the pattern does not match and cp becomes the whole URL unchanged.
        cp = desk.getUrl().replaceAll(".*&cporderid=([^&]*).*", "$1");
        return desk;
    }

    /** Taps the channel's link on a new desk and returns what the game's pay listener got. */
    private String payWith(String channel) {
        WebView desk = desk();
        // The log size is taken before the tap so the wait ends only on a new answer, not on the
        // login or an earlier pay entry.
        int before = game.log.size();
        tapLink(desk, "http://quickpay_" + channel + ":");
        waitFor(() -> game.log.size() > before);
        return last(game);
    }

    /** Hands the page's URL to a new desk as the web view does when the page goes there. */
    private void feed(String url) {
        WebView desk = desk();
        // Calls the client hook as the web view would on navigation. Idling the main looper then
        // runs whatever the client posted, so the result is visible when feed returns.
        desk.getWebViewClient().shouldOverrideUrlLoading(desk, url);
        shadowOf(getMainLooper()).idle();
    }

    /** The player's session ends on the server (logged out elsewhere): it makes no more orders for it. */
    private void endSessionOnServer() {
        game.center.logoutServer("payer01");
        // The logout reaches the server asynchronously. Waiting for it ensures the next order is
        // placed against an ended session.
        waitFor(() -> server.requests.toString().contains("ac=logout"));
    }

    /**
     * A missing view can show up either as an AssertionError from find or as null; both count as
     * no desk.
     */
    private static boolean deskShowing(Activity activity) {
        try {
            return find(activity, "web_view") != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    /**
     * Compares the latest toast with the string resource named here, resolved through MResource
     * for the game's context.
     */
    private void assertToast(String name) {
        assertEquals(MResource.getStringByString(game, name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayAnswersUnpaidAndAPaidOrderReachesTheGameAndAnalytics() {
        // Unpaid answers carry code -1 and a null order id rather than cp.
        assertEquals("paySuccessed -1 null", payWith("alipay"));
        assertToast("game_sdk_win_tool_payerr");
        // The last request the server saw must be the pay_order for app 1001 on the alipay
        // channel, and the desk must close after the answer.
        assertTrue(server.requests.get(server.requests.size() - 1).contains("&ac=pay_order&appid=1001&"));
        assertTrue(server.requests.get(server.requests.size() - 1).endsWith("&paychannel=alipay"));
        assertFalse(deskShowing(game));

        // This second payWith opens a new desk on the same login.
        PayTask.paid = true;
        String paid = payWith("alipay");
        assertEquals("paySuccessed 1 " + cp, paid);
        assertToast("game_sdk_win_tool_paysuc");
        // Both analytics stubs record the paid order with cp, the channel, CNY and an amount of 6.
        assertTrue(Tracking.events.contains("payment " + cp + " alipay CNY 6.0"));
        assertTrue(EventUtils.events.contains("purchase 60钻石 " + cp + " 1 alipay CNY true 6"));
    }

    @Test
    public void shengpayHandsTheOrderToSmcAndItsAnswerDecides() {
        assertEquals("paySuccessed -1 null", payWith("shengpay"));
        assertToast("game_sdk_win_tool_payerr");
        SMCPaymentClient.paid = true;
        String paid = payWith("shengpay");
        assertEquals("paySuccessed 1 " + cp, paid);
        assertToast("game_sdk_win_tool_paysuc");
    }

    @Test
    public void heepayStartsHeePayActivityWhichAnswersThePayListener() {
        // Channels run in this order: heepaywx unpaid, then heepayzfb paid. paid is tied to the
        // channel, so the expected paytype is 22 for heepayzfb and 30 for heepaywx.
        for (String channel : new String[]{"heepaywx", "heepayzfb"}) {
            HeepayPlugin.paid = channel.equals("heepayzfb");
            tapLink(desk(), "http://quickpay_" + channel + ":");
            // peek leaves the intent queued, so its extras can be checked below.
            waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
            Intent order = shadowOf(game).peekNextStartedActivity();
            assertTrue(order.getStringExtra("token_id").startsWith("tk"));
            assertEquals("1000001", order.getStringExtra("agent_id"));
            assertTrue(order.getStringExtra("billno").startsWith("SO"));
            assertEquals(HeepayPlugin.paid ? "22" : "30", order.getStringExtra("paytype"));
            assertEquals(cp, order.getStringExtra("cporderid"));
            // HeePayActivity has already finished once the plugin's answer reached the pay
            // listener.
            assertTrue(Phone.next(game, HeePayActivity.class).isFinishing());
            assertEquals("paySuccessed " + (HeepayPlugin.paid ? "1 " : "-1 ") + cp, last(game));
            assertToast(HeepayPlugin.paid ? "game_sdk_win_tool_paysuc" : "game_sdk_win_tool_payerr");
        }
        // Once the session has ended, heepaywx is answered unpaid and no new activity is started.
        endSessionOnServer();
        assertEquals("paySuccessed -1 null", payWith("heepaywx"));
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void zf18OpensItsUrlInTheBrowserElseFails() {
        tapLink(desk(), "http://quickpay_18zfwx:");
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns. The 18zfwx order opens as an
        // ACTION_VIEW URL on the server carrying the SO order id.
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("http://sdkapi.example/sdkapi.php?ac=18zfwx&orderid=SO"));
        endSessionOnServer();
        assertEquals("paySuccessed -1 null", payWith("18zfwx"));
    }

    @Test
    public void pageResultsLogoutAppAndApkLinks() {
        // Each payment-app link on the page leaves the desk as an ACTION_VIEW intent with the same
        // URL.
        for (String app : new String[]{"weixin://wap/pay?prepayid=wx1", "alipays://platformapi/startApp?appId=1",
                "mqqapi://forward/url?src_type=web"}) {
            feed(app);
            Intent intent = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(app, intent.getDataString());
        }
        // An .apk link shows the downloading toast with the file name, and the desk stays open.
        feed("http://sdkapi.example/download/sample-game.apk");
        assertEquals(MResource.getStringByString(game, "game_sdk_win_tool_down_ing") + " sample-game.apk",
                ShadowToast.getTextOfLatestToast());
        assertTrue(deskShowing(game));

        // The order id is read from the "-cporderid-cpA" segment; result=success makes the answer
        // paid.
        feed(PAGE + "zfb_callback-cporderid-cpA&out_trade_no=SO1&result=success");
        assertEquals("paySuccessed 1 cpA", last(game));
        // Without result=success, the answer is unpaid with a null order id.
        feed(PAGE + "zfb_callback-cporderid-cpB&out_trade_no=SO2");
        assertEquals("paySuccessed -1 null", last(game));
        // The WeChat H5 check reports the current desk's order cp and closes the desk.
        feed(PAGE + "chkwxh5order&result=success");
        assertEquals("paySuccessed 1 " + cp, last(game));
        assertFalse(deskShowing(game));
        int answers = game.log.size();
        // A failed check adds no answer to the log, yet the desk still closes.
        feed(PAGE + "chkwxh5order&result=fail");
        assertEquals(answers, game.log.size());
        assertFalse(deskShowing(game));
        // op=logout signs the player out of the game, closes the desk and sends a logout request
        // for payer01.
        feed(PAGE + "zfb_callback&op=logout");
        assertEquals("logoutSuccessed 1", last(game));
        assertFalse(deskShowing(game));
        waitFor(() -> server.requests.toString().contains("ac=logout&username=payer01"));
    }

    @Test
    public void closingTheDeskGivesPayGoBack() {
        desk();
        tap(game, "iv_dismiss");
        assertEquals("payGoBack", last(game));
        assertFalse(deskShowing(game));
        desk();
        tap(game, "fl_back");
        assertEquals("payGoBack", last(game));
        // Exactly two payGoBack entries shows that each close was answered once.
        assertEquals(2, game.log.stream().filter("payGoBack"::equals).count());
        assertFalse(deskShowing(game));
    }

    @Test
    public void closedPayShowsItsToastAndNoDesk() {
        // Pay is switched off by the server setting. The game presses 支付 without signing in, and
        // only the closepay toast appears.
        server.settings.put("closepay", "1");
        game = openGame();
        game.press("支付");
        assertToast("game_sdk_win_account_closepay");
        assertFalse(deskShowing(game));
    }

    @Test
    public void payActivityOpensTheDeskWithItsExtras() {
        game = openGame();
        // The listener logs in the same "paySuccessed code id" format that last() reads elsewhere.
        game.center.setPayListeners(new PayListener() {
            public void paySuccessed(String code, String cporderid) {
                game.log.add("paySuccessed " + code + " " + cporderid);
            }

            public void payGoBack() {
                game.log.add("payGoBack");
            }
        });
        // Called without an amount, the order goes out with money 0.01 and the product
        // TestProduct.
        game.center.pay(game);
        PayActivity pay = Phone.next(game, PayActivity.class);
        String url = ((WebView) find(pay, "web_view")).getUrl();
        assertTrue(url.contains("&ac=pay&") && url.contains("&money=0.01&productname=TestProduct&"));
        tap(pay, "fl_back");
        // The payGoBack answer is posted to the main looper, so the test idles it before reading
        // the log.
        shadowOf(getMainLooper()).idle();
        assertEquals("payGoBack", last(game));
        assertTrue(pay.isFinishing());

        game.center.pay(game, 6f, "60钻石");
        pay = Phone.next(game, PayActivity.class);
        WebView desk = find(pay, "web_view");
        // The float 6f is written as "6.0" in the desk URL.
        assertTrue(desk.getUrl().contains("&ac=pay&") && desk.getUrl().contains("&money=6.0&productname=60钻石&"));
        int before = game.log.size();
        tapLink(desk, "http://quickpay_alipay:");
        waitFor(() -> game.log.size() > before);
        assertEquals("paySuccessed -1 null", last(game));
        // An unpaid alipay answer also finishes the PayActivity.
        assertTrue(pay.isFinishing());
    }
}
