package com.belnedor.sdk;

import static com.example.game.Phone.find;
import static com.example.game.Phone.tap;
import static com.example.game.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.window.ToolBarWebPopWindowFloat_old;
import com.example.game.GameActivity;
import com.example.game.Phone;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;


/** Issue 3: QQ and Weibo login through their authorize pages in FloatViewWebViewDialog and the old web popup. */
public class WebLoginTest extends AccountScreens {

    /** Opens the login screen, taps the button and follows the authorize page's redirect with a code. */
    private LoginActivity authorize(GameActivity game, String button, String authorizePage, String tail) {
        game.press("检查登录");
        LoginActivity login = Phone.next(game, LoginActivity.class);
        tap(login, button);
        WebView web = find(login, "web_view");
        assertTrue(web.getUrl(), web.getUrl().startsWith(authorizePage));
        String back = Uri.parse(web.getUrl()).getQueryParameter("redirect_uri") + "&code=c0de" + tail;
        later(); // the player signs in on the page
        web.getWebViewClient().shouldOverrideUrlLoading(web, back);
        // Only the start of the answer is waited on; each test checks its own code and account
        // prefix afterwards.
        waitFor(() -> last(game).startsWith("loginSuccessed"));
        return login;
    }

    @Test
    public void qqLoginExchangesTheCodeAndLogsIn() {
        GameActivity game = openGame();
        LoginActivity login = authorize(game, "ll_qq_login", "https://graph.qq.com/oauth2.0/authorize?client_id=qqappid&",
                "&state=1");
        assertTrue(server.requests.toString(), server.requests.toString().contains(
                "GET http://graph.qq.com/oauth2.0/token?client_id=qqappid&client_secret=qqsecret&grant_type=authorization_code&"));
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.endsWith("&code=c0de")));
        // The user lookup uses the access token qqtoken-c0de, tying it to the code c0de that was
        // exchanged.
        assertTrue(server.requests.toString().contains("GET http://graph.qq.com/oauth2.0/me?access_token=qqtoken-c0de"));
        assertTrue(last(game), last(game).startsWith("loginSuccessed 1 qq_"));
        // QQ sign-in is stored as login type "3", while Weibo's test expects "2".
        assertEquals("3", SpModel.getLoginType(game));
        assertTrue(login.isFinishing());
    }

    @Test
    public void weiboLoginExchangesTheCodeAndLogsIn() {
        GameActivity game = openGame();
        LoginActivity login = authorize(game, "ll_sina_login", "https://api.weibo.com/oauth2/authorize?client_id=sinaappid&", "");
        assertTrue(server.requests.toString(), server.requests.toString().contains(
                "GET http://api.weibo.com/oauth2/access_token?client_id=sinaappid&client_secret=sinasecret&grant_type=authorization_code&"));
        assertTrue(last(game), last(game).startsWith("loginSuccessed 1 sina_"));
        assertEquals("2", SpModel.getLoginType(game));
        assertTrue(login.isFinishing());
    }

    @Test
    public void qqPopupShowsAFailedSignInThenLogsInOnRetry() {
        GameActivity game = openGame();
        // Opens the old popup on the QQ page, where view() finds its platform WebView.
        ToolBarWebPopWindowFloat_old.getInstance(game).setParam("qqlogin", null);
        android.webkit.WebView web = view(android.webkit.WebView.class, null);
        String back = Uri.parse(web.getUrl()).getQueryParameter("redirect_uri") + "&code=c0de&state=1";
        later(); // the player signs in on the page, as the network drops
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored for the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The redirect is delivered through onLoadResource, the hook this test drives for the old
        // popup. With no active network the sign-in fails with the loginfail toast.
        shadowOf(web).getWebViewClient().onLoadResource(web, back);
        waitToast(text("game_sdk_win_account_loginfail"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The same redirect, retried once online, completes the sign-in, and the code reaches the
        // server.
        shadowOf(web).getWebViewClient().onLoadResource(web, back);
        waitFor(() -> last(game).startsWith("loginSuccessed 1 qq_"));
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.endsWith("&code=c0de")));
    }
}
