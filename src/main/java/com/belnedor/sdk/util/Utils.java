/*
 * Shared helpers: debug logging gated by sDebug, lenient value conversion, dp and scale sizing,
 * and the request wire format. The get*JsonInfo builders return JSON strings that callers run
 * through toEncode (Base64 of the UTF-8 bytes) before MarketAPI URL-encodes or sends them, and
 * jsonDecoder reverses the Base64 step. It also holds small view helpers for the code-built popups
 * and an installed-package check.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

public class Utils {

    private static final String TAG = "sdk";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * While this is false, E writes nothing, though callers still pay for building the message
     * string.
     */
    public static boolean sDebug = false;
    private static Context sContext;

    public static void E(String msg) {
        if (sDebug) {
            // String.valueOf turns a null message into "null" instead of passing null to Log.
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void setContext(Context context) {
        // Storing the application context keeps this static field from holding an activity after
        // that activity is destroyed.
        sContext = context.getApplicationContext();
    }

    /** Lenient int: a Number's value or a String's digits, 0 otherwise. */
    public static int checkInt(Object o) {
        // The value is truncated, so a Double 3.9 gives 3. A Long beyond int range wraps through
        // intValue.
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o instanceof String) {
            try {
                // " 42 " trims to 42, while "4.5" or "" throws and gives 0. A result of 0
                // therefore cannot be told apart from a failed parse.
                return Integer.parseInt(((String) o).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** Never null: "" for null / JSON null. */
    public static String checkEmpty(Object o) {
        // JSONObject.NULL is the org.json marker for JSON null, and its toString is "null", so it
        // is matched by identity before toString runs.
        if (o == null || o == JSONObject.NULL) {
            return "";
        }
        return o.toString();
    }

    /** The channel's number (the coop id), 0 when it is not a number. */
    public static int checkCoopId(String channel) {
        // Follows the checkInt rules, so "1001" gives 1001 and null or "abc" give 0.
        return checkInt(channel);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 1.75 is 17.5, plus 0.5 is 18.0, cast to 18.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Wire encoding: Base64 (NO_WRAP) of the UTF-8 bytes. */
    public static String toEncode(String json) {
        // NO_WRAP keeps the output on one line, because the DEFAULT flag inserts a line break
        // every 76 characters.
        return Base64.encodeToString(json.getBytes(UTF8), Base64.NO_WRAP);
    }

    /** The reverse of toEncode; null on bad input. */
    public static String jsonDecoder(String data) {
        if (data == null) {
            return null;
        }
        try {
            // DEFAULT decoding accepts the unwrapped output of toEncode as well as wrapped input.
            // Malformed Base64 throws IllegalArgumentException, which is mapped to null.
            return new String(Base64.decode(data, Base64.DEFAULT), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String getJsonInfo(String ac, Context context, String username, String password,
                                     ConfigInfo configInfo) {
        // Without a third-party id, the thirdpartid key is left out of the JSON entirely.
        return getJsonInfo(ac, context, username, password, configInfo, null);
    }

    public static String getJsonInfo(String ac, Context context, String username, String password,
                                     ConfigInfo configInfo, String thirdPartId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("ac", ac);
            // org.json's put with a null value removes the key, so a null username or password is
            // simply absent from the payload.
            jo.put("username", username);
            jo.put("password", password);
            // configInfo must not be null; the resulting NullPointerException is not caught by the
            // JSONException handler.
            jo.put("appid", configInfo.getAPPID());
            jo.put("coopid", configInfo.getCOOPID());
            jo.put("sdkversion", "5.3");
            if (thirdPartId != null) {
                jo.put("thirdpartid", thirdPartId);
            }
        } catch (JSONException e) {
            E("getJsonInfo " + e);
        }
        return jo.toString();
    }

    /** type "3" register, "2" bind (username holds the session id), "" password reset. */
    public static String getCheckCodeJsonInfo(String ac, Context context, String address, String username,
                                              String type, String countryCode) {
        // Unlike the other builders, this one reads the config from GMcenter and sends 0 for appid
        // and coopid when no config is set yet.
        ConfigInfo configInfo = GMcenter.getConfigInfo();
        JSONObject jo = new JSONObject();
        try {
            jo.put("ac", ac);
            jo.put("address", address);
            jo.put("username", username);
            jo.put("type", type);
            jo.put("countrycode", countryCode);
            jo.put("appid", configInfo != null ? configInfo.getAPPID() : 0);
            jo.put("coopid", configInfo != null ? configInfo.getCOOPID() : 0);
        } catch (JSONException e) {
            E("getCheckCodeJsonInfo " + e);
        }
        return jo.toString();
    }

    public static String getPhoneJsonInfo(String ac, Context context, String phone, String password, String code,
                                          String countryCode, ConfigInfo configInfo) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("ac", ac);
            jo.put("phone", phone);
            jo.put("password", password);
            jo.put("code", code);
            jo.put("countrycode", countryCode);
            jo.put("appid", configInfo.getAPPID());
            jo.put("coopid", configInfo.getCOOPID());
        } catch (JSONException e) {
            E("getPhoneJsonInfo " + e);
        }
        return jo.toString();
    }

    public static String getJsonInfoByShiming(String ac, Context context, String realName, String idCard,
                                              ConfigInfo configInfo) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("ac", ac);
            jo.put("realname", realName);
            jo.put("idcard", idCard);
            // The username and session id come from the values last saved in SpModel, not from
            // parameters.
            jo.put("username", SpModel.getUserName(context));
            jo.put("sessionid", SpModel.getSessionId(context));
            jo.put("appid", configInfo.getAPPID());
            jo.put("coopid", configInfo.getCOOPID());
        } catch (JSONException e) {
            E("getJsonInfoByShiming " + e);
        }
        return jo.toString();
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String getMD5Str(String s) {
        // Converting with UTF-8 explicitly keeps the hash the same whatever the device's default
        // charset is.
        return MD5.toMd5(s.getBytes(UTF8));
    }

    public static boolean isInstallApp(Context context, String packageName) {
        try {
            // Flag 0 requests no extra package details, because only whether the lookup throws
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void removeParentView(View view) {
        // A view can have only one parent, so a view must be detached here before it is added
        // elsewhere. A parent that is not a ViewGroup is left alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Removes the view's background. */
    public static void setBackground(View view) {
        setBackground(view, null);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** LayoutParams of design units times scale. */
    public static LinearLayout.LayoutParams generateParam(int width, int height, float scale) {
        // The sizes are truncated, not rounded, so 748 units at scale 0.9 give 673.2 and become
        // 673 px.
        return new LinearLayout.LayoutParams((int) (width * scale), (int) (height * scale));
    }

    /** The clear-text button (drawable game_sdk_clear), hidden until its field holds text. */
    public static Button generateButton(Context context, LinearLayout.LayoutParams params,
                                        View.OnClickListener listener) {
        Button button = new Button(context);
        button.setBackgroundResource(MResource.getIdByName(context, "drawable", "game_sdk_clear"));
        button.setLayoutParams(params);
        button.setVisibility(View.GONE);
        button.setOnClickListener(listener);
        return button;
    }
}
