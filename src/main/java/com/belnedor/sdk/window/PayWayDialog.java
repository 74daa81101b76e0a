/*
 * Shows a full-screen dialog around a WebView that loads the SDK's own pages (app list, order log,
 * packs, account, forum, payment) or a QQ or Weibo OAuth page, chosen by the act string that
 * setParam stores before the dialog is added. Every navigation goes through
 * shouldOverrideUrlLoading, which looks for markers in the URL and then either loads the page,
 * starts an APK download, captures an OAuth code or posts a message to mHandler. The handler turns
 * those messages into MarketAPI requests, native payment SDK calls, or login and pay results.
 * MarketAPI replies come back through onSuccess and onError, which post further handler messages.
 * Boolean in-flight flags are set when a request goes out and cleared when its reply arrives, so a
 * URL seen twice does not send the same request twice. Login results are written to the "abc"
 * SharedPreferences file, and createWebViewUrl reads the sessionid back from that file.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.shengpay.smc.sdk.callback.AbstractPaymentCallback;
import com.shengpay.smc.sdk.common.enums.Stage;
import com.shengpay.smc.sdk.pay.SMCPaymentClient;
import com.shengpay.smc.sdk.vo.OrderInfo;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belnedor.sdk.HeePayActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.sign.PayResult;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.DownloadFile;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DialogFragment that also acts as the MarketAPI listener. Every request it sends passes this
 * instance, so all replies arrive in onSuccess and onError below.
 */
public class PayWayDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {

    /**
     * Shared SDK centre, fetched in onActivityCreated. The close button and the LogOut message
     * call it, so neither may run before that callback.
     */
    private GMcenter gMcenter;
    private TextView tvTitle;
    private ProgressBar progressBar;
    private WebView webView;
    private String payInfo = "";
    private final String errorHtml = "Page not found !";
    /**
     * The handler's what code for the raw result string sent back by the background PayTask
     * thread. Its value 1 does not collide with the four- and five-digit codes below.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Chooses the page URL in createWebViewUrl and the title in setTitle. It also decides whether
     * close and back behave as login (qqlogin, sinalogin) or as pay or browse. It must be set
     * through setParam before the dialog is shown, and it must not be null when the close button
     * is tapped.
     */
    private String act;
    /**
     * The order fields from here to callbackInfo are copied in by setParam and appended to the URL
     * only when act is "pay". cporderid is also reported on success and used by check_order.
     */
    private int isuse;
    private float money;
    private String productname;
    private String serverId;
    private String charId;
    private String cporderid;
    private String callbackInfo;
    /**
     * Set to false on each close path through goback and dodismiss.
     */
    private boolean canShow = true;
    /**
     * Called when the user backs out of the first page or when a "payback" close happens. goback
     * and dodismiss call it without a null check, so those paths need a listener supplied through
     * setParam.
     */
    private PopupWindow.OnDismissListener onDismissListener;
    /**
     * Starts true and is cleared after the first history update, so the WebView history is wiped
     * exactly once per dialog.
     */
    private boolean needClearHistory = true;

    //Handler常量
    final int heepayWx = 1001;
    final int heepay = 1002;
    final int thirdAuthLogin = 2001;
    final int qqAuthLogin = 2002;
    final int heepayZfbWap = 3001;
    final int paySuccess = 4001;
    final int payFailure = 4002;
    final int alipayWap = 5001;
    final int alipay = 5002;
    final int zfwxWap18 = 5003;
    final int shengpPayWAp = 6001;
    final int shengPay = 6002;
    final int dismiss = 7001;
    final int paySusecced = 8001;
    final int payFailed = 8002;
    final int LogOut = 9001;
    final int aibeipay = 10001;
    final int loginFailed = 2003;
    final int backgamecode = 11001;
    /**
     * Host activity captured in onCreateView. It is used as the context for resources,
     * preferences, intents and MarketAPI requests, so none of those work before the view is
     * created.
     */
    private Activity mActivity;

    /**
     * The framework re-creates fragments through a public no-argument constructor. After
     * re-creation the act and order fields are unset until setParam is called again.
     */
    public PayWayDialog() {
    }

    /**
     * Inflates the layout by name through MResource, not through generated R ids, binds the views
     * and removes the dialog's title bar. requestWindowFeature has to run before the dialog's
     * content is set, which is why it happens while the view is being created.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View dialogView = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_webview"), null);
        initView(dialogView);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialogView;
    }

    /**
     * Runs after onCreateView, so tvTitle and webView already exist. The page URL is built here
     * from whatever setParam stored, which is why setParam has to come first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gMcenter = GMcenter.getInstance(mActivity);
        setTitle(act);
        initWebView();
    }

    /**
     * Window attributes are set in onResume because the dialog window exists by then. The
     * transparent background and MATCH_PARENT make the dialog cover the screen. FLAG_DIM_BEHIND
     * with a dimAmount of 0 keeps the dim flag set but leaves the game behind the dialog
     * undarkened.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.00f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    /**
     * Tears down the WebView together with the fragment. No callback may touch webView after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.loadUrl("");
        webView.destroy();
    }

    /**
     * Looks up every view id by name through MResource. Back runs goback, and close runs the
     * listener below.
     */
    private void initView(View dialogView) {
        RelativeLayout rlTop = (RelativeLayout) dialogView.findViewById(MResource.getIdById(mActivity, "rl_top"));
        FrameLayout flBack = (FrameLayout) dialogView.findViewById(MResource.getIdById(mActivity, "fl_back"));
        tvTitle = (TextView) dialogView.findViewById(MResource.getIdById(mActivity, "tv_title"));
        ImageView ivClose = (ImageView) dialogView.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        webView = (WebView) dialogView.findViewById(MResource.getIdById(mActivity, "web_view"));
        progressBar = (ProgressBar) dialogView.findViewById(MResource.getIdById(mActivity, "progress_bar"));

        // Fixed colour for the header bar, parsed from the hex string each time the view is
        // created.
        rlTop.setBackgroundColor(Color.parseColor("#0086ff"));

        flBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        // Closing a login page calls checkLogin again so the login flow continues. Closing any
        // other page reports payGoBack to the pay listener, if one is registered. In both cases
        // the dialog is then dismissed.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (act.equals("qqlogin") || act.equals("sinalogin")) {
                    gMcenter.checkLogin();
                } else {
                    if (GMcenter.getPayListener() != null) {
                        GMcenter.getPayListener().payGoBack();
                    }
                }
                dismissDialog();
            }
        });
    }

    /**
     * Turns on JavaScript, DOM storage, file access and wide viewport with overview mode. Pinch
     * zoom stays supported, but the on-screen zoom buttons are turned off. The first page load is
     * started before the clients below are attached.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        webView.loadUrl(createWebViewUrl());
        // Progress changes are ignored. The progress bar is shown in onPageStarted and hidden in
        // onPageFinished instead.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.E("WebView: " + url);
                // Each index is -1 when its marker is absent. The if-blocks below test them
                // independently, so a single URL can post several handler messages and still reach
                // the download or OAuth chain further down.
                int apk = url.indexOf(".apk");
                int code = url.indexOf("code=");
                int state = url.indexOf("state=");
                int zfb_callback = url.indexOf("zfb_callback-cporderid");
                int wapaccount = url.indexOf("wapcashier_pure_login");
                int zfb_close = url.indexOf("result=success");
                int zfb_close2 = url.indexOf("op=logout");
                int wx_back = url.indexOf("http://sdkapi.example/sdkapi.php?sdkversion=5.3");
                int quickpay_alipay = url.indexOf("quickpay_alipay");
                int quickpay_shengpay = url.indexOf("quickpay_shengpay");
                int quickpay_heepaywx = url.indexOf("quickpay_heepaywx");
                int quickpay_heepayzfb = url.indexOf("quickpay_heepayzfb");
                int quickpay_18zfwx = url.indexOf("http://quickpay_18zfwx:");
                int toUrl_weixinWap_login = url.indexOf("weixin://wap/pay");
                int toUrl_alipays_login = url.indexOf("alipays://platformapi/startApp");
                int toUrl_mqqapi_login = url.indexOf("mqqapi://forward");
                int wx_web = url.indexOf("https://wx.tenpay.com/");

                // The four quickpay markers each post the whole URL to the handler. The matching
                // getinfo method strips its prefix and sends the rest to MarketAPI as an order
                // request.
                if (quickpay_heepaywx != -1) {
                    showToastTips(heepayWx, url, null);
                }
                if (quickpay_heepayzfb != -1) {
                    showToastTips(heepayZfbWap, url, null);
                }
                if (quickpay_shengpay != -1) {
                    showToastTips(shengpPayWAp, url, null);
                }
                if (quickpay_alipay != -1) {
                    showToastTips(alipayWap, url, null);
                }
                // A URL containing "op=logout" makes the handler log the user out of GMcenter and
                // close the dialog.
                if (zfb_close2 != -1) {
                    showToastTips(LogOut, url, null);
                }

                if (quickpay_18zfwx != -1) {
                    showToastTips(zfwxWap18, url, null);
                }
                // The three app-scheme URLs (weixin, alipays, mqqapi) share the aibeipay message.
                // aibwei_pay hands them to whichever installed app handles the scheme.
                if (toUrl_weixinWap_login != -1) {
                    showToastTips(aibeipay, url, null);
                }
                if (toUrl_alipays_login != -1) {
                    showToastTips(aibeipay, url, null);
                }
                if (toUrl_mqqapi_login != -1) {
                    showToastTips(aibeipay, url, null);
                }

                // Because the test is "> 0", the marker only counts after the first character. On
                // "result=success" the field cporderid is reported as paid and the dialog closes.
                // On "result=fail" the dialog only closes, and the result is not reported.
                if (url.indexOf("ac=chkwxh5order") > 0) {
                    if (url.indexOf("result=success") > 0) {
                        showToastTips(paySuccess, cporderid, null);
                        dismissDialog();
                    } else if (url.indexOf("result=fail") > 0) {
                        dismissDialog();
                    }
                    hideDialog();
                }
                // Example: a URL containing
                // "zfb_callback-cporderid-ORD1&out_trade_no=T9&result=success" is split on the
                // marker, giving "ORD1&out_trade_no=T9&result=success". That is split on
                // "&out_trade_no=", giving "ORD1", which is reported as paid. Callback URLs that
                // also carry a quickpay or cashier-login marker are skipped.
                if (zfb_callback != -1) {
                    if (quickpay_alipay != -1 || quickpay_shengpay != -1 || wapaccount != -1) {
                    } else if (zfb_close != -1) {
                        String[] param = url.split("zfb_callback-cporderid-");
                        String cporderid = param[1].split("&out_trade_no=")[0];
                        showToastTips(paySuccess, cporderid, null);
                    } else if (wx_back == 0) {
                        showToastTips(payFailure, null, null);
                    }
                }

                // Any URL containing ".apk" is passed to DownloadFile instead of the WebView. A
                // result of -1 shows the download-error toast. Any other result shows the
                // downloading toast with the file name.
                if (apk != -1) {
                    DownloadFile downloadFile = DownloadFile.getInstance(mActivity);
                    downloadFile.setOnDownloadListener(new DownloadFile.OnDownloadListener() {
                        @Override
                        public void OnComplet() {

                        }

                        @Override
                        public void UpDatePorcess(int progress) {

                        }
                    });
                    long rusult = downloadFile.download(mActivity, url);
                    if (rusult == -1) {
                        ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_tool_down_error"));
                    } else {
                        // Takes the text between the last '/' and the first ".apk", then adds
                        // ".apk" back. For example, "dl/game.apk" gives "game.apk".
                        String apkname = url.substring(url.lastIndexOf("/")+1, url.indexOf(".apk")) + ".apk";
                        ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_tool_down_ing"
                        ) + " " + apkname);
                    }
                } else if (code != -1) {
                    // QQ redirects carry both code= and state=. For "code=AB12&state=1" the
                    // substring starts five characters after "code=" and ends one before "state=",
                    // dropping the '&' and giving "AB12". Without state= the URL is treated as the
                    // Weibo redirect.
                    if (state != -1) {
                        String str_code = url.substring(code + 5, state - 1);
                        // oauthQQ is set once the exchange request is sent and cleared by its
                        // reply or error. onLoadResource checks the same flag, so a code seen by
                        // both callbacks is exchanged only once.
                        if (!oauthQQ) {
                            try {
                                // The app id, grant type and redirect address are URL-encoded
                                // before the token request is sent. The app secret is passed as
                                // read from the config.
                                String mqq_appid = URLEncoder.encode(GMcenter.getConfigInfo().getQQ_APPID(), "UTF-8");
                                String qq_appsecret = GMcenter.getConfigInfo().getQQ_APPSECRET();
                                String authcode = URLEncoder.encode("authorization_code", "UTF-8");

                                String authurl = URLEncoder.encode("http://sdkapi.example/sdkapi.php?sdkversion=5.3&ac=qqlogin", "UTF-8");

                                MarketAPI.oauthQQ(mActivity, PayWayDialog.this, mqq_appid, qq_appsecret, authcode, authurl, str_code);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            oauthQQ = true;
                        }
                    } else {
                        if (!oauthWb) {
                            // For Weibo, everything after "code=" to the end of the URL is taken
                            // as the code, then encoded together with the app id, secret and grant
                            // type.
                            String code_sina = url.substring(code + 5);
                            try {
                                MarketAPI.oauthWb(mActivity, PayWayDialog.this, URLEncoder.encode(GMcenter.getConfigInfo().getSINA_APPID(), "UTF-8"), URLEncoder.encode(GMcenter.getConfigInfo().getSINA_APPSECRET(), "UTF-8"), URLEncoder.encode("authorization_code", "UTF-8"), "http://sdkapi.example/sdkapi.php?sdkversion=5.3", URLEncoder.encode(code_sina, "UTF-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            oauthWb = true;
                        }
                    }
                } else if (quickpay_alipay == -1 && quickpay_shengpay == -1 && quickpay_heepaywx == -1 && quickpay_heepayzfb == -1
                        && quickpay_18zfwx == -1 && toUrl_weixinWap_login == -1 && toUrl_alipays_login == -1 && toUrl_mqqapi_login == -1) {
                    // Pages on the tenpay host are loaded with a Referer header set to the API
                    // host. All other pages load without extra headers.
                    if (wx_web != -1) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", "http://sdkapi.example");
                        view.loadUrl(url, extraHeaders);
                    } else {
                        view.loadUrl(url);
                    }
                }
                // Returning true tells the WebView this method has handled the URL itself. A page
                // is therefore shown only when view.loadUrl above is reached.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // On a load error the page is replaced with an empty HTML document, so the
                // WebView's own error page is not shown.
                view.loadData("", "text/html", "UTF-8");
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling the handler refuses any page whose certificate fails validation, so
                // such a page never loads.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            // The OAuth code can also arrive as a sub-resource load rather than a navigation. The
            // same QQ extraction runs here under the shared oauthQQ guard. A Weibo-style "code="
            // without state= is left to shouldOverrideUrlLoading.
            @Override
            public void onLoadResource(WebView view, String url) {
                Utils.E("onLoadResource:" + url);
                int code = url.indexOf("code=");
                int state = url.indexOf("state=");
                if (code != -1) {
                    if (state != -1) {
                        String str_code = url.substring(code + 5, state - 1);
                        if (!oauthQQ) {
                            try {
                                String mqq_appid = URLEncoder.encode(GMcenter.getConfigInfo().getQQ_APPID(), "UTF-8");
                                String qq_appsecret = GMcenter.getConfigInfo().getQQ_APPSECRET();
                                String authcode = URLEncoder.encode("authorization_code", "UTF-8");
                                String authurl = URLEncoder.encode("http://sdkapi.example/sdkapi.php?sdkversion=5.3&ac=qqlogin", "UTF-8");

                                MarketAPI.oauthQQ(mActivity, PayWayDialog.this, mqq_appid, qq_appsecret, authcode, authurl, str_code);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            oauthQQ = true;
                        }
                    } else {
                        super.onLoadResource(view, url);
                    }
                } else {
                    super.onLoadResource(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Utils.E("onPageStarted:" + url);
                if (url.endsWith(".apk")) {

                }
                // A callback page whose URL contains both "ac=zfb_callback" and "op-close" closes
                // the dialog as a "payback" close, which also notifies onDismissListener.
                if (url.indexOf("ac=zfb_callback") != -1) {
                    if (url.indexOf("op-close") != -1) {
                        dodismiss("payback");
                    }
                }
                // Shows the spinner for every page start. onPageFinished hides it again.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Utils.E("onPageFinished:" + url);
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                Utils.E("doUpdateVisitedHistory:" + url);
                super.doUpdateVisitedHistory(view, url, isReload);
                // On the first history entry the stack is cleared. goBack from that page therefore
                // finds no history, and goback closes the dialog instead.
                if (needClearHistory) {
                    needClearHistory = false;
                    webView.clearHistory();
                }
            }
        });
    }

    /**
     * Used for browse and login pages that carry no order data. It stores act and the dismiss
     * listener, hides an already-created dialog and updates the title.
     */
    public void setParam(String act, PopupWindow.OnDismissListener onDismissListener) {
        this.act = act;
        hideDialog();
        this.onDismissListener = onDismissListener;
        setTitle(this.act);
    }

    /**
     * Sets act and all order fields for the pay page but leaves onDismissListener as it was.
     */
    public void setParam(String act, int isuse, float money, String productname,
                         String serverId, String charId, String cporderid, String callbackInfo) {
        this.act = act;
        this.isuse = isuse;
        this.money = money;
        this.productname = productname;
        this.serverId = serverId;
        this.charId = charId;
        this.cporderid = cporderid;
        this.callbackInfo = callbackInfo;
        setTitle(this.act);
    }

    /**
     * Same as the overload above, but also stores the dismiss listener. The title is not set here;
     * onActivityCreated sets it when the view is ready.
     */
    public void setParam(String act, int isuse, float money, String productname, String serverId,
                         String charId, String cporderid, String callbackInfo, PopupWindow.OnDismissListener onDismissListener) {
        this.act = act;
        this.isuse = isuse;
        this.money = money;
        this.productname = productname;
        this.serverId = serverId;
        this.charId = charId;
        this.cporderid = cporderid;
        this.callbackInfo = callbackInfo;
        this.onDismissListener = onDismissListener;
    }

    /**
     * Shows nothing itself; it posts a handler message whose obj is an ArrayList of [str1, str2].
     * Handler cases cast obj back to ArrayList and read index 0, and also index 1 for the login
     * cases. Routing through mHandler moves work from WebView and network callbacks onto the
     * handler's thread.
     */
    protected void showToastTips(int what, String str1, String str2) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        List<String> param = new ArrayList<String>();
        param.add(str1);
        param.add(str2);
        msg.obj = param;
        mHandler.sendMessage(msg);
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates the
     * fragment. Messages posted from the PayTask thread or from payment callbacks are therefore
     * handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // For this case obj is the raw result string from PayTask, not a list. A
                // resultStatus of "9000" reports the field cporderid as paid; any other status
                // reports failure with a null order id.
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.resultStatus;

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payUpdateInfo("1", cporderid);
                    } else {
                        payUpdateInfo("-1", null);
                    }
                    break;
                }
                case heepayWx: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    quickpay_heepaywx_getinfo(list.get(0));
                    break;
                }
                case heepay: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    quickpay_heepay(list.get(0));
                    break;
                }
                // The list holds the Weibo uid and its access token, in that order.
                case thirdAuthLogin: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    requestThirdAuthLogin(list.get(0), list.get(1));
                    break;
                }
                // The list holds the QQ openid and the access token saved from the earlier
                // exchange step.
                case qqAuthLogin: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    requestQQAuthLogin(list.get(0), list.get(1));
                    break;
                }
                case heepayZfbWap: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    quickpay_heepayzfb_getinfo(list.get(0));
                    break;
                }
                // Expects obj to be the two-item list from showToastTips, with the paid order id
                // at index 0.
                case paySuccess: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    payUpdateInfo("1", list.get(0));
                    break;
                }
                case payFailure: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    payUpdateInfo("-1", null);
                    break;
                }
                case alipayWap: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    quickpay_alipay_getinfo(list.get(0));
                    break;
                }
                case alipay: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    quickpay_alipay(list.get(0));
                    break;
                }
                case zfwxWap18: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    quickpay_18zfwx_getinfo(list.get(0));
                    break;
                }
                case shengpPayWAp: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    quickpay_shengpay_getinfo(list.get(0));
                    break;
                }
                case shengPay: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    quickpay_shengpay(list.get(0));
                    break;
                }
                case dismiss: {
                    dodismiss("payback");
                    break;
                }
                // Posted by the payment SDK callbacks with no obj, so the order id comes from the
                // cporderid field set in setParam.
                case paySusecced: {
                    payUpdateInfo("1", cporderid);
                    break;
                }
                case payFailed: {
                    payUpdateInfo("-1", null);
                    break;
                }
                // Logs out through GMcenter, then closes the dialog with no listener call, because
                // an empty param takes dodismiss's default branch.
                case LogOut: {
                    gMcenter.logout();
                    dodismiss("");
                    break;
                }
                case aibeipay: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    aibwei_pay(list.get(0));
                    break;
                }
                case loginFailed: {
                    loginFailInfo();
                    break;
                }
                // Starts a server-side order status check. Its reply comes back through
                // ACTION_CHECK_ORDER in onSuccess.
                case backgamecode:
                    check_order();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Reads sessionid from the "abc" preferences that the login methods below write. If none is
     * stored, string concatenation appends the text "null". Each known act adds its ac value plus
     * session, app and coop ids. An unknown act returns only the base address.
     */
    private String createWebViewUrl() {
        SharedPreferences sp = mActivity.getSharedPreferences("abc",
                Context.MODE_PRIVATE);
        sessionid = sp.getString("sessionid", null);

        String url = "http://sdkapi.example/sdkapi.php?sdkversion=5.3";
        if ("moreapp".equals(act)) {
            url += "&ac=moreapp";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        } else if ("payorder".equals(act)) {
            url += "&ac=paylog";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        } else if ("pack".equals(act)) {
            url += "&ac=pack";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        } else if ("manage".equals(act)) {
            url += "&ac=manage";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        } else if ("bbs".equals(act)) {
            url += "&ac=bbs";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        } else if ("sinalogin".equals(act)) {
            // The Weibo redirect target comes back with code= but no state=, which sends it down
            // the Weibo branch of the code check.
            url = "https://api.weibo.com/oauth2/authorize"
                    + "?client_id="
                    + GMcenter.getConfigInfo().getSINA_APPID()
                    + "&response_type=code"
                    + "&redirect_uri=http://sdkapi.example/sdkapi.php?sdkversion=5.3";
        } else if ("qqlogin".equals(act)) {
            // state=1 makes the QQ redirect carry both code= and state=, which routes it to the QQ
            // branch of the code check. Only the redirect address is encoded here.
            url = "https://graph.qq.com/oauth2.0/authorize?client_id="
                    + GMcenter.getConfigInfo().getQQ_APPID()
                    + "&response_type=code&redirect_uri="
                    + URLEncoder
                    .encode("http://sdkapi.example/sdkapi.php?sdkversion=5.3&ac=qqlogin")
                    + "&state=1";
        } else if ("pay".equals(act)) {
            // Numbers are appended through string concatenation. For example, isuse 1 and money 6
            // produce "&isuse=1&money=6.0", because a float is rendered with a decimal part.
            url += "&ac=pay";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&isuse=" + isuse;
            url += "&money=" + money;
            url += "&productname=" + productname;
            url += "&charId=" + charId;
            url += "&serverId=" + serverId;
            url += "&callbackInfo=" + callbackInfo;
            url += "&cporderid=" + cporderid;
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        }
        return url;
    }

    /**
     * Maps act to a string resource looked up by name. An unknown or null act leaves the current
     * title unchanged.
     */
    private void setTitle(String act) {
        if ("moreapp".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_moreapp"));
        } else if ("payorder".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_paylog"));
        } else if ("bbs".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_shequ"));
        } else if ("pack".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_pack"));
        } else if ("manage".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_manage"));
        } else if ("sinalogin".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_sinalogin"));
        } else if ("qqlogin".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_qqlogin"));
        } else if ("pay".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_pay"));
        }
    }

    /**
     * Set from the QQ token reply and read when the openid reply arrives, so it carries the token
     * between the two QQ steps.
     */
    private String access_token;
    /**
     * Filled in by createWebViewUrl from the "abc" preferences.
     */
    private String sessionid;

    /**
     * A null uid does nothing, and the dialog stays open. Otherwise the token is stored as both
     * "p" and "sessionid" in "abc", where createWebViewUrl will find it. The login type "2" is
     * kept under a global key and under a per-user key, then the dialog closes and checkLogin
     * runs.
     */
    private void requestThirdAuthLogin(String uid, String token) {
        if (uid != null) {
            gMcenter.setLoginType("2");
            gMcenter.setUsername("s_" + uid);

            SharedPreferences sp = mActivity.getSharedPreferences("abc",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("p", token);
            ed.putString("sessionid", token);
            ed.putString("u", "sina_" + uid);
            ed.putString("logintype", "2");
            ed.putString("sina_" + uid + "_logintype", "2");
            ed.commit();
            dismissDialog();
            gMcenter.checkLogin();
        }
    }

    /**
     * Works like the Weibo version with login type "3". The stored user key uses only the first 12
     * characters of openid, so openid must be at least 12 characters long or substring throws. The
     * centre's username keeps the full openid.
     */
    private void requestQQAuthLogin(String openid, String token) {
        if (openid != null) {
            gMcenter.setLoginType("3");
            gMcenter.setUsername("qq_" + openid);

            SharedPreferences sp = mActivity.getSharedPreferences("abc",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("p", token);
            ed.putString("sessionid", token);
            ed.putString("u", "qq_" + openid.substring(0, 12));
            ed.putString("logintype", "3");
            ed.putString("qq_" + openid.substring(0, 12) + "_logintype", "3");
            ed.commit();
            dismissDialog();
            gMcenter.checkLogin();
        }
    }

    /**
     * Reports "1" with the order id on success or "-1" with null on failure to the registered pay
     * listener. A pay listener must be registered. Afterwards it closes the dialog and shows the
     * matching toast.
     */
    private void payUpdateInfo(String param, String cporderid) {
        GMcenter.getPayListener().paySuccessed(param, cporderid);
        dismissDialog();
        if (param.equals("1")) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_tool_paysuc"));
        } else {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_tool_payerr"));
        }
    }


    /**
     * Closes the dialog and shows the login-failure toast. No login state is written.
     */
    private void loginFailInfo() {
        dismissDialog();
        ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_loginfail"));
    }
    //支付宝
    private void quickpay_alipay(final String params) {
        // PayTask.pay blocks until the user finishes, so it runs on its own thread. The result
        // string is posted back as SDK_PAY_FLAG. The instanceof test is false only when mActivity
        // is null.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                if (mActivity instanceof Activity) {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(mActivity);
                    Utils.E(mActivity.toString());

                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(params, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
        // The fragment is dismissed right after the thread starts. The payment carries on, and its
        // result still arrives through mHandler.
        dismiss();
    }

    /**
     * Expects the server JSON to have token_id, agent_id, billno, paytype and cporderid. A
     * token_id of "error", a missing key or bad JSON reports failure. Otherwise HeePayActivity
     * starts in a new task with those values as extras, and the dialog closes in every case.
     */
    private void quickpay_heepay(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            Intent intent = new Intent(mActivity, HeePayActivity.class);
            if (jsonObj.getString("token_id").equals("error")) {
                mHandler.sendEmptyMessage(payFailed);
            } else {
                intent.putExtra("token_id", jsonObj.getString("token_id"));
                intent.putExtra("agent_id", jsonObj.getString("agent_id"));
                intent.putExtra("billno", jsonObj.getString("billno"));
                intent.putExtra("paytype", jsonObj.getString("paytype"));
                intent.putExtra("cporderid", jsonObj.getString("cporderid"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(payFailed);
        }
        dismissDialog();
    }

    /**
     * Hands the server JSON directly to SMCPaymentClient in PROD stage. Bad JSON reports failure
     * right away. The dialog closes without waiting for the result, which arrives later in the
     * callback.
     */
    private void quickpay_shengpay(String json) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setSignFromClient(false);
        try {
            JSONObject obj = new JSONObject(json);

            AbstractPaymentCallback callback = new AbstractPaymentCallback() {
                @Override
                protected void onPaymentFinished(String msg) {
                    try {
                        JSONObject obj = new JSONObject(msg);

                        // A transStatus of "01" counts as paid, and any other value or unparseable
                        // reply counts as failed. The outcome is delivered through the handler
                        // because the callback may not run on the handler's thread.
                        if (obj.get("transStatus").equals("01")) {
                            mHandler.sendEmptyMessage(paySusecced);
                        } else {
                            mHandler.sendEmptyMessage(payFailed);
                        }
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(payFailed);
                    }
                }
            };
            SMCPaymentClient.performPay(mActivity, callback, obj, Stage.PROD);
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(payFailed);
        }
        dismissDialog();
    }

    /**
     * Removes the quickpay_heepaywx prefix, scheme and colon included, and sends the rest as
     * "pay_order&" plus the parameters. For example, prefix + "a=1&b=2" becomes
     * "pay_order&a=1&b=2". The flag blocks a second request until onSuccess or onError clears it.
     */
    private void quickpay_heepaywx_getinfo(String param) {
        String payParams = param.replace("http://quickpay_heepaywx:", "");
        if (!quickpayHeepaywx) {
            MarketAPI.quickpayHeepaywx(mActivity, this, "pay_order&" + payParams);
            quickpayHeepaywx = true;
        }
    }

    /**
     * Same prefix stripping and one-request guard for the heepayzfb marker. Its reply goes to the
     * same HeePayActivity path as the WeChat variant.
     */
    private void quickpay_heepayzfb_getinfo(String param) {
        String payParams = param.replace("http://quickpay_heepayzfb:", "");
        if (!quickpayHeepayzfb) {
            MarketAPI.quickpayHeepayzfb(mActivity, this, "pay_order&" + payParams);
            quickpayHeepayzfb = true;
        }
    }

    //盛付通
    private void quickpay_shengpay_getinfo(String param) {
        String payParams = param.replace("http://quickpay_shengpay:", "");
        if (!quickpayShengpay) {
            MarketAPI.quickpayShengpay(mActivity, this, "pay_order&" + payParams);
            quickpayShengpay = true;
        }
    }

    /**
     * Same prefix stripping and guard. The server reply is the order string later passed to
     * PayTask in quickpay_alipay.
     */
    private void quickpay_alipay_getinfo(String param) {
        String payParams = param.replace("http://quickpay_alipay:", "");
        if (!quickpayAlipay) {
            MarketAPI.quickpayAlipay(mActivity, this, "pay_order&" + payParams);
            quickpayAlipay = true;
        }
    }

    /**
     * Same prefix stripping and guard. The reply is JSON whose code and url decide whether an
     * external page is opened.
     */
    private void quickpay_18zfwx_getinfo(String param) {
        String payParams = param.replace("http://quickpay_18zfwx:", "");
        if (!quickpay18ZFWX) {
            MarketAPI.quickpay18ZFWX(mActivity, this, "pay_order&" + payParams);
            quickpay18ZFWX = true;
        }
    }

    /**
     * Only non-http URLs such as weixin, alipays or mqqapi schemes are launched, with an
     * ACTION_VIEW intent. If no installed app takes the intent, the exception is caught and a long
     * toast asks for a newer wallet app. Empty URLs are ignored.
     */
    private void aibwei_pay(final String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http") && !url.startsWith("https")) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showLongToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_pay_weixin_alipay_low_version"));
                }
            }
        }
    }

    //检测订单状态
    private void check_order() {
        // The sign is the MD5 of cporderid, the app id and a fixed key joined in that order. The
        // request string carries the order id, app id, sign and "ostype=android".
        String md5Str = Utils.getMD5Str(cporderid + GMcenter.getConfigInfo().getAPPID() + "SIGN_KEY_PLACEHOLDER");
        MarketAPI.checkOrder(mActivity, PayWayDialog.this, "chkorder&cporderid=" + cporderid + "&appid=" + GMcenter.getConfigInfo().getAPPID() + "&sign=" + md5Str + "&ostype=android");
    }


    /**
     * In-flight guards, one for each MarketAPI request type. Each is set when its request is sent
     * and cleared in onSuccess or onError for that task type.
     */
    private boolean quickpayAlipay;
    private boolean quickpayShengpay;
    private boolean quickpayHeepaywx;
    private boolean quickpayHeepayzfb;
    private boolean quickpay18ZFWX;
    private boolean oauthQQ;
    private boolean oauthWb;
    private boolean accessTokenQQ;

    /**
     * For browse and pay pages it steps back through WebView history. When no history remains, it
     * notifies onDismissListener and closes. Login pages close at once without the listener.
     */
    private void goback() {
        if (!"qqlogin".equals(act) && !"sinalogin".equals(act)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onDismissListener.onDismiss();
                dismissDialog();
                canShow = false;
            }
        } else {
            dismissDialog();
        }
    }

    /**
     * "payback" is the only param that also calls onDismissListener. "pay" and any other value
     * just close the dialog. Every branch sets canShow to false.
     */
    private void dodismiss(String param) {
        if (param.equals("pay")) {
            dismissDialog();
            canShow = false;
        } else if (param.equals("payback")) {
            dismissDialog();
            onDismissListener.onDismiss();
            canShow = false;
        } else {
            dismissDialog();
            canShow = false;
        }
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW. When no app does, the exception reaches
     * the caller, where the 18ZFWX case turns it into a failure.
     */
    private void startActivity(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Handles every MarketAPI reply. Each case first clears its own in-flight flag, then posts a
     * handler message, so UI work and login writes happen on the handler's thread.
     */
    @Override
    public void onSuccess(int taskType, Object data) {
        switch (taskType) {
            // Weibo OAuth token
            case MarketAPI.ACTION_OAUTH_WB:
                // Cleared before parsing, so a later Weibo code can be exchanged again whatever
                // this reply contains.
                oauthWb = false;
                if (data != null && data.toString().length() > 0) {
                    String jsonStr = data.toString();
                    if (jsonStr != null) {
                        if (jsonStr.indexOf("access_token") != -1) {
                            try {
                                // The Weibo reply is JSON with access_token, expires_in and uid. A
                                // missing key throws and is reported as a login failure.
                                String access_token = new JSONObject(jsonStr)
                                        .getString("access_token");
                                String expires_in = new JSONObject(jsonStr)
                                        .getString("expires_in");
                                String uid = new JSONObject(jsonStr).getString("uid");
                                // The token is saved in a per-user preferences file named from the
                                // uid plus "_sina" before the login message is posted.
                                SharedPreferences sp = mActivity.getSharedPreferences(uid
                                        + "_sina", Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = sp.edit();
                                ed.putString("access_token", access_token);
                                ed.putString("expires_in", expires_in);
                                ed.putString("uid", uid);
                                ed.commit();
                                if (uid != null) {
                                    showToastTips(thirdAuthLogin, uid, access_token);
                                } else {
                                    mHandler.sendEmptyMessage(loginFailed);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(loginFailed);
                            }

                        } else {
                            mHandler.sendEmptyMessage(loginFailed);
                        }
                    } else {
                        mHandler.sendEmptyMessage(loginFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(loginFailed);
                }
                break;
            // QQ OAuth token
            case MarketAPI.ACTION_OAUTH_QQ:
                // The QQ token reply is parsed as form text rather than JSON. Any exception while
                // slicing it is caught and reported as a login failure.
                oauthQQ = false;
                if (data != null && data.toString().length() > 0) {
                    try {
                        String jsonStr = data.toString();
                        if (jsonStr != null) {
                            int accessTokenIndex = jsonStr.indexOf("access_token");
                            int expiresInIndex = jsonStr.indexOf("&expires_in=");
                            int refreshTokenIndex = jsonStr.indexOf("&refresh_token=");
                            if (accessTokenIndex != -1) {
                                // "access_token=" has 13 characters and "&expires_in=" has 12. For
                                // "access_token=T1&expires_in=60&refresh_token=R" this gives
                                // access_token "T1" and expires_in "60". A missing &expires_in= or
                                // &refresh_token= makes substring throw.
                                access_token = jsonStr.substring(accessTokenIndex + 13, expiresInIndex);
                                String expires_in = jsonStr.substring(expiresInIndex + 12, refreshTokenIndex);
                                // Starts the openid lookup with the new token, guarded by
                                // accessTokenQQ. Its reply comes back as ACTION_ACCESS_TOKEN_QQ.
                                if (!accessTokenQQ) {
                                    MarketAPI.accessTokenQQ(mActivity,
                                            PayWayDialog.this, access_token);
                                    accessTokenQQ = true;
                                }
                                SharedPreferences sp = mActivity.getSharedPreferences("qq_"
                                        + null, Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = sp.edit();
                                ed.putString("access_token", access_token);
                                ed.putString("expires_in", expires_in);
                                ed.putString("openid", null);
                                ed.commit();
                            } else {
                                mHandler.sendEmptyMessage(loginFailed);
                            }
                        } else {
                            mHandler.sendEmptyMessage(loginFailed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(loginFailed);
                    }

                } else {
                    mHandler.sendEmptyMessage(loginFailed);
                }
                break;
            // QQ openid lookup
            case MarketAPI.ACTION_ACCESS_TOKEN_QQ:
                accessTokenQQ = false;
                if (data != null && data.toString().length() > 0) {
                    String jsonStr = data.toString();
                    // The openid reply is wrapped as callback( {...} );. Removing "callback(",
                    // ");" and every space leaves plain JSON to read openid from.
                    if (jsonStr.indexOf("callback") != -1) {
                        String openidJson = jsonStr.replace("callback(", "")
                                .replace(");", "").replace(" ", "");
                        try {
                            String openid = new JSONObject(openidJson)
                                    .getString("openid");
                            if (openid != null) {
                                showToastTips(qqAuthLogin, openid, access_token);
                            } else {
                                mHandler.sendEmptyMessage(loginFailed);
                            }

                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(loginFailed);
                            e.printStackTrace();
                        }
                    } else {
                        mHandler.sendEmptyMessage(loginFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(loginFailed);
                }
                break;
            // order check
            case MarketAPI.ACTION_CHECK_ORDER:
                // A reply code of 1 reports the cporderid field as paid, and any other code
                // reports failure. Unparseable JSON closes the dialog without reporting a result.
                try {
                    JSONObject jsonObj = new JSONObject(data.toString());
                    int code = Utils.checkInt(jsonObj.get("code"));
                    String orderid = jsonObj.get("orderid").toString();
                    if (code == 1) {
                        showToastTips(paySuccess, cporderid, null);
                    } else {
                        mHandler.sendEmptyMessage(payFailed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dodismiss("");
                }
                break;
            // Once the in-flight flag is cleared, a non-empty reply is forwarded as the JSON for
            // quickpay_heepay. An empty reply or an exception reports failure.
            case MarketAPI.ACTION_QUICKPAY_HEEPAYWX:
                quickpayHeepaywx = false;
                if (data != null && data.toString().length() > 0) {
                    try {
                        if (data.toString() != null) {
                            if (data.toString() == "SUCCESS") {
                                mHandler.sendEmptyMessage(paySuccess);
                            } else {
                                showToastTips(heepay, data.toString(), null);
                            }
                        } else {
                            mHandler.sendEmptyMessage(payFailed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(payFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(payFailed);
                }
                break;
            // The heepayzfb reply takes the same heepay message as the WeChat one, so both launch
            // HeePayActivity.
            case MarketAPI.ACTION_QUICKPAY_HEEPAYZFB:
                quickpayHeepayzfb = false;
                if (data != null && data.toString().length() > 0) {
                    try {
                        if (data.toString() != null) {
                            if (data.toString() == "SUCCESS") {
                                mHandler.sendEmptyMessage(paySuccess);
                            } else {
                                showToastTips(heepay, data.toString(), null);
                            }
                        } else {
                            mHandler.sendEmptyMessage(payFailed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(payFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(payFailed);
                }
                break;
            // A non-empty reply is posted as the shengPay message, whose handler passes it to
            // quickpay_shengpay and the payment SDK.
            case MarketAPI.ACTION_QUICKPAY_SHENGPAY:
                quickpayShengpay = false;
                if (data != null && data.toString().length() > 0) {
                    try {
                        if (data.toString() != null) {
                            if (data.toString() == "SUCCESS") {
                                mHandler.sendEmptyMessage(paySuccess);
                            } else {
                                showToastTips(shengPay, data.toString(), null);
                            }
                        } else {
                            mHandler.sendEmptyMessage(payFailed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(payFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(payFailed);
                }
                break;
            // A non-empty reply is posted as the alipay message. Its handler starts PayTask with
            // that string on a background thread.
            case MarketAPI.ACTION_QUICKPAY_ALIPAY:
                quickpayAlipay = false;
                if (data != null && data.toString().length() > 0) {
                    try {
                        if (data.toString() != null) {
                            if (data.toString() == "SUCCESS") {
                                mHandler.sendEmptyMessage(paySuccess);
                            } else {
                                showToastTips(alipay, data.toString(), null);
                            }
                        } else {
                            mHandler.sendEmptyMessage(payFailed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(payFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(payFailed);
                }
                break;


            // The reply is JSON. When code is 200 and url is not null, the url opens in an
            // external app. Other codes, a missing key or a launch failure report a failed
            // payment.
            case MarketAPI.ACTION_QUICKPAY_18ZFWX:
                quickpay18ZFWX = false;
                if (data != null && data.toString().length() > 0) {
                    try {
                        if (data.toString() != null) {
                            if (data.toString() == "SUCCESS") {
                                mHandler.sendEmptyMessage(paySuccess);
                            } else {
                                JSONObject jsonObj = new JSONObject(data.toString());
                                int code = Utils.checkInt(jsonObj.get("code"));
                                String url = Utils.checkEmpty(jsonObj.get("url"));
                                if (code == 200 && url != null) {
                                    startActivity(mActivity, url);
                                } else {
                                    mHandler.sendEmptyMessage(payFailed);
                                }
                            }
                        } else {
                            mHandler.sendEmptyMessage(payFailed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(payFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(payFailed);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Clears the in-flight flag for the failed task, so the same URL can trigger a new request.
     * Order and payment failures are also reported as failed payments. QQ token failures only
     * clear their flag, and the dialog stays open.
     */
    @Override
    public void onError(int taskType, int errCode) {
        switch (taskType) {
            case MarketAPI.ACTION_OAUTH_QQ:
                oauthQQ = false;
                break;
            case MarketAPI.ACTION_ACCESS_TOKEN_QQ:
                accessTokenQQ = false;
                break;
            case MarketAPI.ACTION_CHECK_ORDER:
                quickpayShengpay = false;
                mHandler.sendEmptyMessage(payFailed);
                break;
            case MarketAPI.ACTION_QUICKPAY_HEEPAYWX:
                quickpayHeepaywx = false;
                mHandler.sendEmptyMessage(payFailed);
                break;
            case MarketAPI.ACTION_QUICKPAY_HEEPAYZFB:
                quickpayHeepayzfb = false;
                mHandler.sendEmptyMessage(payFailed);
                break;
            case MarketAPI.ACTION_QUICKPAY_SHENGPAY:
                quickpayShengpay = false;
                mHandler.sendEmptyMessage(payFailed);
                break;
            case MarketAPI.ACTION_QUICKPAY_ALIPAY:
                quickpayAlipay = false;
                mHandler.sendEmptyMessage(payFailed);
                break;


            case MarketAPI.ACTION_QUICKPAY_18ZFWX:
                quickpay18ZFWX = false;
                mHandler.sendEmptyMessage(payFailed);
                break;
            default:
                break;
        }

    }

    /**
     * Adds the fragment without a container, using its toString as the tag.
     * commitAllowingStateLoss lets this run after the host has saved its state, in which case the
     * add is not restored if the activity is re-created.
     */
    public void showDialog(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }

    /**
     * Dismisses only the Dialog object and leaves the fragment attached. It does nothing when no
     * dialog exists yet or when it is already gone.
     */
    public void dismissDialog() {
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * Hides the dialog window without dismissing it, so the fragment and WebView stay alive and
     * the window can be shown again.
     */
    public void hideDialog() {
        if (getDialog() != null) {
            getDialog().hide();
        }
    }
}
