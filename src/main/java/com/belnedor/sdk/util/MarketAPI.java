/*
 * Builds one request URL per server action and hands it to ApiAsyncTask.get with an action number,
 * so a listener shared by several calls can tell which answer arrived. Most calls append an "ac"
 * value and their parameters to Config.URL_MAIN, while the token exchanges target fixed
 * third-party endpoints instead. All parameters travel in the query string of a GET request.
 * Nothing is kept between calls; each method only builds a string and starts a request.
 */
package com.belnedor.sdk.util;

import android.content.Context;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.Config;
import com.belnedor.sdk.data.RoleInfo;
import com.belnedor.sdk.util.ApiAsyncTask.ApiRequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The server calls: one static method per call, each answering its listener with its action number.
 * `data` and pay strings arrive already URL-encoded from the callers; named values are encoded here
 * (sid comes encoded from GMcenter.getSid()).
 */
public class MarketAPI {

    /**
     * Action numbers tie a response to its call. They are unique among these constants but not
     * contiguous, so listeners should compare against the constants rather than test ranges.
     */
    public static final int ACTION_GET_BAR_URL = 5;
    public static final int ACTION_CHECK_LOGIN = 3;
    public static final int ACTION_ACCOUNT_BIND = 7;
    public static final int ACTION_VERIFY_CODE_GET = 10;
    public static final int ACTION_PWD_REST = 11;
    public static final int ACTION_ACCOUNT_FIND = 12;
    public static final int ACTION_PWD_CHANGE = 13;
    public static final int ACTION_REGISTER_ONE = 14;
    public static final int ACTION_REGISTER_PHONE = 15;
    public static final int ACTION_REGISTER = 16;
    public static final int ACTION_OAUTH_WB = 17;
    public static final int ACTION_QUICKPAY_HEEPAYWX = 18;
    public static final int ACTION_QUICKPAY_HEEPAYZFB = 19;
    public static final int ACTION_QUICKPAY_SHENGPAY = 20;
    public static final int ACTION_QUICKPAY_ALIPAY = 21;
    public static final int ACTION_QUICKPAY_18ZFWX = 22;
    public static final int ACTION_GET_LOGIN_KEY_PARAM = 23;
    public static final int ACTION_OAUTH_QQ = 31;
    public static final int ACTION_ACCESS_TOKEN_QQ = 32;
    public static final int ACTION_SHIMING = 33;
    public static final int ACTION_CHECK_ORDER = 34;
    public static final int ACTION_LOGOUT_SERVER = 35;
    public static final int ACTION_SUBMIT_ROLEINFO = 36;

    /**
     * Every appended part starts with "&", so the requests are well formed only if this base
     * already carries a query string.
     */
    private static final String URL = Config.URL_MAIN;

    /**
     * Percent-encodes one value as UTF-8 form data, so a space becomes "+" and "&" becomes "%26".
     * A null value becomes an empty parameter rather than the text "null". UTF-8 is a standard
     * charset, so the catch branch is not expected to run.
     */
    private static String enc(Object value) {
        try {
            return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The single path every call takes; ApiAsyncTask.get takes the action before the url and the
     * listener last, unlike this helper.
     */
    private static void get(Context context, ApiRequestListener listener, int action, String url) {
        ApiAsyncTask.get(context, action, url, listener);
    }

    /** The app's settings; the callers pass "" as the first string. */
    public static void getLoginKeyParams(Context context, ApiRequestListener listener, String key, String data) {
        get(context, listener, ACTION_GET_LOGIN_KEY_PARAM, URL + "&ac=getloginkey&data=" + data);
    }

    public static void checkLogin(Context context, ApiRequestListener listener, String data) {
        get(context, listener, ACTION_CHECK_LOGIN, URL + "&ac=login&data=" + data);
    }

    public static void register(Context context, ApiRequestListener listener, String data) {
        get(context, listener, ACTION_REGISTER, URL + "&ac=reg&data=" + data);
    }

    /**
     * Sends the same "reg" action as register and differs only in the action number reported to
     * the listener.
     */
    public static void registerOne(Context context, ApiRequestListener listener, String data) {
        get(context, listener, ACTION_REGISTER_ONE, URL + "&ac=reg&data=" + data);
    }

    public static void registerPhone(Context context, ApiRequestListener listener, String data) {
        get(context, listener, ACTION_REGISTER_PHONE, URL + "&ac=reg_phone&data=" + data);
    }

    /**
     * Sends a data payload that the caller has already encoded; verifyCodeGet builds that payload
     * itself.
     */
    public static void verifyCodeGet2(Context context, ApiRequestListener listener, String data) {
        get(context, listener, ACTION_VERIFY_CODE_GET, URL + "&ac=checkcode&data=" + data);
    }

    public static void verifyCodeGet(Context context, ApiRequestListener listener, String address, String user,
                                     String type, String countryCode) {
        // The JSON is Base64-encoded by toEncode and then URL-encoded, because Base64 output can
        // contain "+", "/" and "=" that would otherwise be altered in a query string.
        verifyCodeGet2(context, listener, enc(Utils.toEncode(
                Utils.getCheckCodeJsonInfo("checkcode", context, address, user, type, countryCode))));
    }

    public static void bindShiming(Context context, ApiRequestListener listener, String data) {
        get(context, listener, ACTION_SHIMING, URL + "&ac=shiming&data=" + data);
    }

    /**
     * sid is inserted without enc because getSid returns it already encoded, while the other three
     * values are encoded here. center must not be null, or getSid throws.
     */
    public static void accountBind(Context context, ApiRequestListener listener, GMcenter center, String code,
                                   String phone, String areaCode) {
        get(context, listener, ACTION_ACCOUNT_BIND, URL + "&ac=bindphone&sid=" + center.getSid() + "&code="
                + enc(code) + "&phone=" + enc(phone) + "&countrycode=" + enc(areaCode));
    }

    /**
     * All four values go through enc, so empty or null inputs are sent as empty parameters rather
     * than being left out.
     */
    public static void pwdRest(Context context, ApiRequestListener listener, String code, String address,
                               String password, String repassword) {
        get(context, listener, ACTION_PWD_REST, URL + "&ac=resetpwd&code=" + enc(code) + "&address=" + enc(address)
                + "&password=" + enc(password) + "&repassword=" + enc(repassword));
    }

    public static void accountFind(Context context, ApiRequestListener listener, String address) {
        get(context, listener, ACTION_ACCOUNT_FIND, URL + "&ac=findaccount&address=" + enc(address));
    }

    /**
     * sid is appended raw, unlike the encoded password fields, so callers must pass it already
     * encoded.
     */
    public static void pwdChange(Context context, ApiRequestListener listener, String appid, String oldPwd,
                                 String newPwd, String reNewPwd, String sid) {
        get(context, listener, ACTION_PWD_CHANGE, URL + "&ac=changepwd&appid=" + enc(appid) + "&oldpwd=" + enc(oldPwd)
                + "&newpwd=" + enc(newPwd) + "&renewpwd=" + enc(reNewPwd) + "&sid=" + sid);
    }

    public static void getBarUrl(Context context, ApiRequestListener listener, String appid) {
        get(context, listener, ACTION_GET_BAR_URL, URL + "&ac=getbarurl&appid=" + enc(appid));
    }

    public static void logoutServer(Context context, ApiRequestListener listener, String username) {
        get(context, listener, ACTION_LOGOUT_SERVER, URL + "&ac=logout&username=" + enc(username));
    }

    /**
     * role must not be null. Each getter's value goes through enc, so a null field is sent as an
     * empty parameter and a numeric field is sent as its string form.
     */
    public static void submitRoleinfo(Context context, ApiRequestListener listener, RoleInfo role, String sid) {
        get(context, listener, ACTION_SUBMIT_ROLEINFO, URL + "&ac=roleinfo&sid=" + sid + "&appid=" + enc(role.getAppid())
                + "&serverid=" + enc(role.getServerid()) + "&servername=" + enc(role.getServername())
                + "&roleid=" + enc(role.getRoleid()) + "&rolename=" + enc(role.getRolename())
                + "&rolelevel=" + enc(role.getRolelevel()) + "&rolectime=" + enc(role.getRolectime()));
    }

    /**
     * s is placed unencoded right after ac=, so any further parameters it carries must already be
     * joined with "&" and encoded by the caller. The five quickpay methods differ only in the
     * paychannel name and the action number.
     */
    public static void quickpayHeepaywx(Context context, ApiRequestListener listener, String s) {
        get(context, listener, ACTION_QUICKPAY_HEEPAYWX, URL + "&ac=" + s + "&paychannel=heepaywx");
    }

    public static void quickpayHeepayzfb(Context context, ApiRequestListener listener, String s) {
        get(context, listener, ACTION_QUICKPAY_HEEPAYZFB, URL + "&ac=" + s + "&paychannel=heepayzfb");
    }

    public static void quickpayShengpay(Context context, ApiRequestListener listener, String s) {
        get(context, listener, ACTION_QUICKPAY_SHENGPAY, URL + "&ac=" + s + "&paychannel=shengpay");
    }

    public static void quickpayAlipay(Context context, ApiRequestListener listener, String s) {
        get(context, listener, ACTION_QUICKPAY_ALIPAY, URL + "&ac=" + s + "&paychannel=alipay");
    }

    public static void quickpay18ZFWX(Context context, ApiRequestListener listener, String s) {
        get(context, listener, ACTION_QUICKPAY_18ZFWX, URL + "&ac=" + s + "&paychannel=18zfwx");
    }

    /**
     * Works like the quickpay calls but appends no paychannel.
     */
    public static void checkOrder(Context context, ApiRequestListener listener, String s) {
        get(context, listener, ACTION_CHECK_ORDER, URL + "&ac=" + s);
    }

    /** The Weibo token exchange; the callers encode the values they want encoded. */
    public static void oauthWb(Context context, ApiRequestListener listener, String key, String secret,
                               String grantType, String redirectUri, String code) {
        get(context, listener, ACTION_OAUTH_WB, "http://api.weibo.com/oauth2/access_token?client_id=" + key
                + "&client_secret=" + secret + "&grant_type=" + grantType + "&redirect_uri=" + redirectUri
                + "&code=" + code);
    }

    /** The QQ token exchange; the callers encode the values they want encoded. */
    public static void oauthQQ(Context context, ApiRequestListener listener, String appid, String secret,
                               String grantType, String redirectUri, String code) {
        get(context, listener, ACTION_OAUTH_QQ, "http://graph.qq.com/oauth2.0/token?client_id=" + appid
                + "&client_secret=" + secret + "&grant_type=" + grantType + "&redirect_uri=" + redirectUri
                + "&code=" + code);
    }

    public static void accessTokenQQ(Context context, ApiRequestListener listener, String token) {
        get(context, listener, ACTION_ACCESS_TOKEN_QQ, "http://graph.qq.com/oauth2.0/me?access_token=" + token);
    }
}
