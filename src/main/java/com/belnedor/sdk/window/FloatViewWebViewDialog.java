/*
 * Shows a full-screen dialog holding a WebView whose start page and title depend on the `act`
 * string passed to setParam, which must be called before the dialog is shown. The WebViewClient
 * scans every URL for marker substrings. Payment, chat, dial and APK links go to other apps or the
 * downloader. Sina and QQ OAuth codes become MarketAPI requests that answer through onSuccess and
 * onError. Results go to mHandler as coded messages, and its cases save login data to the "abc"
 * preferences and GMcenter. The flags oauthWb, oauthQQ and accessTokenQQ keep a second token
 * request from starting while one is still pending.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.DownloadFile;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ScreenInfo;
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
 * Implements ApiAsyncTask.ApiRequestListener so that each MarketAPI request started here reports
 * back through onSuccess or onError, with an action code naming the request.
 */
public class FloatViewWebViewDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {

    /**
     * Assigned in onCreateView from getActivity(), and used by every resource lookup, toast and
     * preference read after that, so none of those may run earlier.
     */
    private Context mContext;
    private static final int SDK_PAY_FLAG = 1;
    private static ToolBarWebPopWindowFloat_old instance;
    private WebView webView;
    /**
     * Page key set by setParam. It picks the start URL in createWebViewUrl and the title in
     * setTitle, and "qqlogin" or "sinalogin" route closing through the login flow.
     * createWebViewUrl and the close button call act.equals, so act must be non-null before the
     * dialog is shown.
     */
    private String act;
    private PopupWindow.OnDismissListener onDismissListener;
    private int designHeight;
    private int designWidth;
    private float scale;
    private TextView tvTitle;
    private ProgressBar progressBar;
    /**
     * Set after a Sina token request is sent and cleared when onSuccess gets ACTION_OAUTH_WB, so
     * later redirects carrying the same code start no second request.
     */
    private boolean oauthWb;// 防止多次oauth
    /**
     * Set after a QQ token request is sent and cleared in onSuccess or onError for
     * ACTION_OAUTH_QQ. Both shouldOverrideUrlLoading and onLoadResource check it, so whichever
     * sees the code first sends the only request.
     */
    private boolean oauthQQ;
    /**
     * Guards the follow-up openid request that onSuccess starts after the QQ token arrives;
     * cleared when that request succeeds or fails.
     */
    private boolean accessTokenQQ;
    private int isuse;
    private float money;
    private String productname;
    private String serverId;
    private String charId;
    /**
     * Merchant order id from the payment setParam overloads; sent with paySuccess when a WeChat H5
     * check URL reports result=success.
     */
    private String cporderid;
    private String callbackInfo;
    /**
     * Plain text that onReceivedError loads into the WebView in place of the page that failed.
     */
    private final String errorHtml = "Page not found !";
    private GMcenter gMcenter;
    /**
     * QQ access token parsed in onSuccess(ACTION_OAUTH_QQ). It is kept here until the openid reply
     * arrives and is then posted together with the openid.
     */
    private String access_token;
    /**
     * Read from the "abc" preferences on each createWebViewUrl call. If nothing was stored it is
     * null, and string concatenation puts the text "null" into the URL.
     */
    private String sessionid;
    private boolean canShow = true;
    /**
     * True until the first doUpdateVisitedHistory. That call clears the history once, so canGoBack
     * in goback starts false on the first loaded page.
     */
    private boolean needClearHistory = true;


    /**
     * Message codes for mHandler, sent through showToastTips or sendEmptyMessage. In handleMessage
     * only thirdAuthLogin, qqAuthLogin, dismiss, LogOut and loginFailed lead to any action.
     */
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

    /**
     * Inflates the layout found by name through MResource and wires its views.
     * requestWindowFeature must run before the dialog's content view is set, and DialogFragment
     * sets it only after this method returns.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        int layoutId = MResource.getIdByLayout(mContext,"game_sdk_dialog_webview");
        // Inflated with no parent, so the XML root's layout params are not applied. The
        // full-screen size is set on the window in onResume instead.
        View view = inflater.inflate(layoutId,null);
        initView(view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    /**
     * Runs after onCreateView, so tvTitle and webView already exist. gMcenter is assigned here,
     * before the close button or handler cases can use it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gMcenter = GMcenter.getInstance(mContext);
        setTitle(act);
        // Applies the WebView settings and loads the URL built from act.
        initWebView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On key-up of BACK, finishes the host activity when it is LoginActivity. Returning false
        // leaves the event unconsumed, so the dialog's default back handling still cancels it.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    //点击返回键干的事
                    if (getActivity() instanceof LoginActivity){
                        getActivity().finish();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Drops the framed dialog background and stretches the window to match parent, giving a
     * full-screen overlay. FLAG_DIM_BEHIND with dimAmount 0 leaves the content behind undimmed.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    /**
     * Replaces the current page before destroy() releases the WebView; webView must not be used
     * after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.loadUrl("");
        webView.destroy();
    }

    /**
     * Looks up each view id by name at runtime through MResource. The back area walks the WebView
     * history through goback, and the close icon dismisses the dialog.
     */
    private void initView(View view){
        RelativeLayout rl_top = (RelativeLayout) view.findViewById(MResource.getIdById(mContext,"rl_top"));
        FrameLayout fl_back = (FrameLayout) view.findViewById(MResource.getIdById(mContext,"fl_back"));
        tvTitle = (TextView) view.findViewById(MResource.getIdById(mContext,"tv_title"));
        ImageView iv_dismiss = (ImageView) view.findViewById(MResource.getIdById(mContext,"iv_dismiss"));
        webView = (WebView) view.findViewById(MResource.getIdById(mContext,"web_view"));
        progressBar = (ProgressBar) view.findViewById(MResource.getIdById(mContext,"progress_bar"));
        rl_top.setBackgroundColor(Color.parseColor("#0086ff"));
        fl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the two login pages, closing finishes the host activity and calls
                // GMcenter.checkLogin before the dialog is dismissed. Other pages are only
                // dismissed.
                if (act.equals("qqlogin") || act.equals("sinalogin")){
                    getActivity().finish();
                    gMcenter.checkLogin();
                }
                dismissDialog();
            }
        });
    }

    /**
     * Enables JavaScript, script-opened windows, DOM storage and file access. Wide viewport plus
     * overview mode fit the page to the screen width, and zoom is allowed without the built-in
     * controls.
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
        // onProgressChanged is left empty; the progress bar follows onPageStarted and
        // onPageFinished instead.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.E("FloatView WebView = " + url);
                int downIndex = url.indexOf(".apk");
                int codeIndex = url.indexOf("code=");
                int stateIndex = url.indexOf("state=");

                int zfbCallbackIndex = url.indexOf("zfb_callback-cporderid");
                int wapPureLoginIndex = url.indexOf("wapcashier_pure_login");
                int resultIndex = url.indexOf("result=success");
                int logoutIndex = url.indexOf("op=logout");
                // Compared against 0 below, meaning the URL must begin with the API base address.
                int apiUrlIndex = url.indexOf("http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3");

                int quickpay_alipayIndex = url.indexOf("quickpay_alipay");
                int quickpay_shengpayIndex = url.indexOf("quickpay_shengpay");
                int quickpay_heepaywxIndex = url.indexOf("quickpay_heepaywx");
                int quickpay_heepayzfbIndex = url.indexOf("quickpay_heepayzfb");
                int quickpay18ZfwxIndex = url.indexOf("http://quickpay_18zfwx:");

                int mqqOpenSdkApiIndex = url.indexOf("mqqopensdkapi");
                int mqqwpa = url.indexOf("mqqwpa://im/chat?chat_type=wpa");
                // 1 for tel: links and -1 otherwise, so it can be tested with != -1 like the index
                // values.
                int schemeFlag = url.startsWith("tel:") ? 1 : -1;
                int tenpayIndex = url.indexOf("https://wx.tenpay.com/");
                int weixinIndex = url.indexOf("weixin://wap/pay");
                int zhifubaoIndex = url.indexOf("alipays://platformapi");


                // Each quickpay marker posts its code to mHandler. These URLs are also left out of
                // the final loadUrl branch, so the WebView stays on its current page.
                if (quickpay_heepaywxIndex != -1) {
                    showToastTips(heepayWx, url, null);
                }
                if (quickpay_heepayzfbIndex != -1) {
                    showToastTips(heepayZfbWap, url, null);
                }

                if (quickpay_shengpayIndex != -1) {
                    showToastTips(shengpPayWAp, url, null);
                }

                if (quickpay_alipayIndex != -1) {
                    showToastTips(alipayWap, url, null);
                }

                // A logout URL makes the handler call gMcenter.logout and dismiss the dialog. The
                // URL still runs through the checks below and may be loaded.
                if (logoutIndex != -1){
                    showToastTips(LogOut, url, null);
                }

                if (quickpay18ZfwxIndex != -1) {
                    showToastTips(zfwxWap18, url, null);
                }

                // QQ chat and open-API links are handed to an external app. If no app can take
                // one, returning false lets the WebView try to load it itself.
                if (mqqOpenSdkApiIndex != -1 || mqqwpa != -1) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        return false;
                    }
                    return true;
                }

                //支付宝支付
                if (zhifubaoIndex != -1) {
                    // An Alipay scheme URL is passed to the installed app, and a toast is shown if
                    // the launch fails. Returning true either way keeps the WebView from loading
                    // the scheme.
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.showLongToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_pay_weixin_alipay_low_version"));
                    }
                    return true;
                }
                if (weixinIndex != -1) {
                    // After WeChat Pay opens, the dialog is hidden rather than dismissed, so the
                    // fragment and its WebView remain while the user pays in the other app.
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try {
                        mContext.startActivity(intent);
                        hideDialog();
                    } catch (Exception e) {
                        ToastUtil.showLongToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_pay_weixin_alipay_low_version"));
                    }
                    return true;
                }

                // WeChat H5 check page: result=success posts paySuccess with cporderid and
                // dismisses, and result=fail dismisses. Neither branch returns, so the URL still
                // reaches the final branch and is loaded.
                if (url.indexOf("ac=chkwxh5order") > 0) {
                    //wap支付微信成功关键字
                    if (url.indexOf("result=success") > 0) {
                        showToastTips(paySuccess, cporderid, null);
                        dismissDialog();

                    } else if (url.indexOf("result=fail") > 0) {
                        dismissDialog();
                    }
                    hideDialog();
                }

                // ACTION_DIAL only fills in the number in the dialer and places no call. NEW_TASK
                // is set because mContext is used as the starting context.
                if (schemeFlag != -1) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return true;
                }

                //支付宝
                if (zfbCallbackIndex != -1) {
                    // An Alipay callback counts only when the URL is not also a quickpay or
                    // pure-login URL.
                    if (quickpay_alipayIndex == -1 && quickpay_shengpayIndex == -1 && wapPureLoginIndex == -1) {
                        if (resultIndex != -1) {
                            // Takes the text between "zfb_callback-cporderid-" and
                            // "&out_trade_no=". For example,
                            // "...zfb_callback-cporderid-A12&out_trade_no=9&result=success" gives
                            // "A12". The dash-suffixed marker must be present, or split returns a
                            // single element.
                            String cpOrder = url.split("zfb_callback-cporderid-")[1].split("&out_trade_no=")[0];
                            showToastTips(paySuccess, cpOrder, null);
                        }else {
                            // With no result=success, failure is reported only when the URL starts
                            // with the API base address.
                            if (apiUrlIndex == 0){
                                showToastTips(payFailure, null, null);
                            }
                        }
                    }
                }

                // The DownloadFile singleton gets a new listener that dismisses the dialog when
                // the download finishes. A returned id of -1 means the download did not start.
                if (downIndex != -1) {
                    DownloadFile downloadFile = DownloadFile.getInstance(mContext);
                    downloadFile.setOnDownloadListener(new DownloadFile.OnDownloadListener() {
                        @Override
                        public void UpDatePorcess(int process) {

                        }

                        @Override
                        public void OnComplet() {
                            dismissDialog();
                        }
                    });
                    long downloadId = downloadFile.download(mContext, url);
                    if (downloadId == -1) {
                        ToastUtil.showShortToast(mContext,MResource.getStringByString(mContext,"game_sdk_win_tool_down_error"));
                    } else {
                        // The name runs from the last "/" to the first ".apk". For example,
                        // ".../files/game.apk" gives "game" + ".apk" = "game.apk".
                        String apkName = url.substring(url.lastIndexOf("/") + 1, url.indexOf(".apk")) + ".apk";
                        ToastUtil.showShortToast(mContext,MResource.getStringByString(mContext,"game_sdk_win_tool_down_ing")+" " + apkName);
                    }
                } else if (codeIndex != -1) {
                    if (stateIndex != -1) {
                        String code = url.substring(codeIndex + 5, stateIndex - 1);
                        if (!oauthQQ) {
                            try {
                                String appId = URLEncoder.encode(GMcenter.getConfigInfo().getQQ_APPID(), "UTF-8");
                                String appSecret = GMcenter.getConfigInfo().getQQ_APPSECRET();
                                String grant_type = "authorization_code";
                                // Must match the redirect_uri sent in the QQ authorize URL from
                                // createWebViewUrl, because OAuth rejects a token request whose
                                // redirect differs.
                                String redirect_uri = URLEncoder.encode("http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3"+"&"+"ac=qqlogin", "UTF-8");
                                MarketAPI.oauthQQ(mContext, FloatViewWebViewDialog.this, appId, appSecret, grant_type, redirect_uri, code);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // Set right after sending, so further redirects carrying the same code
                            // are ignored until a reply clears the flag.
                            oauthQQ = true;
                        }
                    } else {
                        if (!oauthWb) {
                            String code = url.substring(codeIndex + 5);
                            try {
                                //新浪登陆浏览器授权取access_token
                                String appKey = URLEncoder.encode(GMcenter.getConfigInfo().getSINA_APPID(), "UTF-8");
                                String appScreat = URLEncoder.encode(GMcenter.getConfigInfo().getSINA_APPSECRET(), "UTF-8");
                                String grantType = URLEncoder.encode("authorization_code", "UTF-8");
                                // Must match the redirect_uri in the Sina authorize URL built by
                                // createWebViewUrl.
                                String redirectUrl = "http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3";
                                code = URLEncoder.encode(code, "UTF-8");
                                MarketAPI.oauthWb(mContext, FloatViewWebViewDialog.this, appKey, appScreat, grantType, redirectUrl, code);//新浪
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            oauthWb = true;
                        }
                    }
                }
                 else if (quickpay_alipayIndex == -1 && quickpay_shengpayIndex == -1 && quickpay_heepaywxIndex == -1 && quickpay_heepayzfbIndex == -1 && quickpay18ZfwxIndex == -1) {
                     if (tenpayIndex != -1) {
                         Map<String, String> extraHeaders = new HashMap<String, String>();
                         extraHeaders.put("Referer", "http://sdkapi.sdkhost.example");
                         view.loadUrl(url, extraHeaders);
                     } else {
                         view.loadUrl(url);
                     }
                 }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows a network-error toast and then replaces the page with the errorHtml text.
                ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext,"game_sdk_win_tool_networkerr"));
                view.loadData(errorHtml, "text/html", "UTF-8");
            }

            // Any certificate error cancels the load, and the user gets no prompt to proceed.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            // Repeats the QQ code branch for every resource request, so the code is caught even
            // when the redirect does not pass through shouldOverrideUrlLoading. oauthQQ makes sure
            // only one of the two sends it. Sina codes are not handled here.
            @Override
            public void onLoadResource(WebView view, String url) {
                int codeIndex = url.indexOf("code=");
                int stateIndex = url.indexOf("state=");
                if (codeIndex != -1) {
                    if (stateIndex != -1) {
                        String code = url.substring(codeIndex + 5, stateIndex - 1);
                        if (!oauthQQ) {
                            try {
                                String appId = URLEncoder.encode(GMcenter.getConfigInfo().getQQ_APPID(), "UTF-8");
                                String appSecret = GMcenter.getConfigInfo().getQQ_APPSECRET();
                                String grant_type = URLEncoder.encode("authorization_code", "UTF-8");
                                String redirect_uri = URLEncoder.encode("http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3"+"&"+"ac=qqlogin", "UTF-8");
                                MarketAPI.oauthQQ(mContext, FloatViewWebViewDialog.this, appId, appSecret, grant_type, redirect_uri, code);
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
                if (url.endsWith(".apk")) {

                }
                // Shown at each page start and hidden again in onPageFinished.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Utils.E("onPageFinished:" + url);
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            // Clears the back stack once, after the first history update, and calls super before
            // the check.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                Utils.E("doUpdateVisitedHistory:" + url);
                super.doUpdateVisitedHistory(view, url, isReload);
                // 第一次更新历史时清除历史
                if (needClearHistory) {
                    needClearHistory = false;
                    webView.clearHistory();
                }
            }
        });
    }



    /**
     * Each overload only stores its fields. It must be called before showDialog, because
     * onActivityCreated reads act to set the title and build the start URL.
     */
    public void setParam(String title, PopupWindow.OnDismissListener onDismissListener) {
        this.act = title;
        this.onDismissListener = onDismissListener;
    }

    /**
     * Payment variant: stores the order details, of which cporderid is reported on WeChat H5
     * success.
     */
    public void setParam(String title,int isuse, float money, String productname, String serverId, String charId, String cporderid,String callbackInfo){
        this.act = title;
        this.isuse = isuse;
        this.money = money;
        this.productname = productname;
        this.serverId = serverId;
        this.charId = charId;
        this.cporderid = cporderid;
        this.callbackInfo = callbackInfo;
    }

    /**
     * Same as the payment variant, but also stores a dismiss listener.
     */
    public void setParam(String title,int isuse, float money, String productname, String serverId, String charId, String cporderid,String callbackInfo,PopupWindow.OnDismissListener onDismissListener){
        this.act = title;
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
     * Packs the two strings, nulls included, into a two-element list set as msg.obj, so
     * handleMessage can read them by position.
     */
    protected void showToastTips(int what, String obj1, String obj2 ){
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        List<String> obj = new ArrayList<String>();
        obj.add(obj1);
        obj.add(obj2);
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler(){
        public void handleMessage(Message msg){

            switch(msg.what){
                case heepayWx:
                    break;
                // From onSuccess(ACTION_OAUTH_WB): element 0 is the Sina uid and element 1 the
                // access token.
                case thirdAuthLogin:
                    List<String> sinaList = (List<String>) msg.obj;
                    requestThirdAuthLogin(sinaList.get(0),sinaList.get(1));
                    break;
                // From onSuccess(ACTION_ACCESS_TOKEN_QQ): element 0 is the openid and element 1
                // the saved access_token.
                case qqAuthLogin:
                    List<String> qqlist = (List<String>) msg.obj;
                    requestQQAuthLogin(qqlist.get(0),qqlist.get(1));
                    break;
                case heepayZfbWap:
                    break;
                case paySusecced:
                    break;
                case payFailure:
                    break;
                case alipayWap:
                    break;
                case shengpPayWAp:
                    break;
                case dismiss:
                    dismissDialog();
                    break;
                case LogOut:
                    gMcenter.logout();
                    dismissDialog();
                    break;
                // loginFailed is declared below, but as a final int with a constant initializer it
                // is a compile-time constant, so it is valid as a case label here.
                case loginFailed:
                    ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_account_loginfail"));
                    break;

            }
        }
    };

    private final int loginFailed = 2003;

    /**
     * Sizes the WebView to the screen width and to the screen height minus 80 * scale pixels. For
     * example, a height of 1920 with scale 2.0 gives 1920 - 160 = 1760. The params are
     * LinearLayout ones, so the WebView's parent must be a LinearLayout.
     */
    private void refreshView(){

        designHeight = ScreenInfo.getScreenHeight(mContext);
        designWidth = ScreenInfo.getScreenWidth(mContext);

        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(designWidth,
                 designHeight - (int) (80 * scale));
        webView.setLayoutParams(webViewParams);
    }

    /**
     * Re-reads sessionid from the "abc" preferences on every call, then picks a URL by act. The
     * five portal pages append ac, sessionid, appid, coopid and sdkversion to the API base. The
     * two login acts build OAuth authorize URLs, appkefu passes act itself as ac, and any other
     * act keeps the bare API base.
     */
    private String createWebViewUrl() {
        sessionid = mContext.getSharedPreferences("abc", Context.MODE_PRIVATE).getString("sessionid", null);

        String url = "http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3";
        if (act.equals("moreapp")) {
            url = "http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3" + "&ac=moreapp";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        } else if (act.equals("payorder")) {
            url = "http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3" + "&ac=paylog";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        } else if (act.equals("pack")) {
            url = "http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3" + "&ac=pack";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        } else if (act.equals("manage")) {
            url = "http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3" + "&ac=manage";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        } else if (act.equals("bbs")) {
            url = "http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3" + "&ac=bbs";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        } else if (act.equals("sinalogin")) {
            //新浪登陆调用
            url = "https://api.weibo.com/oauth2/authorize?client_id=" + GMcenter.getConfigInfo().getSINA_APPID()
                    + "&response_type=code&redirect_uri=" + "http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3";

        } else if (act.equals("qqlogin")) {
            //qq登陆
            String redirectUri = "http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3"+"&"+"ac=qqlogin";
            // The single-argument encode uses the platform default charset. It turns the
            // redirect's "&" into "%26", so ac=qqlogin stays inside redirect_uri and is not read
            // as a separate authorize parameter.
            url = "https://graph.qq.com/oauth2.0/authorize?client_id=" + GMcenter.getConfigInfo().getQQ_APPID()
                    + "&response_type=code&redirect_uri=" + URLEncoder.encode(redirectUri) + "&state=1";
        } else if (act.equals("appkefu")) {
            //应用客服
            url = "http://sdkapi.sdkhost.example/sdkapi.php?sdkversion=5.3" + "&ac=" + act;
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.3";
        }
        Utils.E(url);
        return url;
    }

    /**
     * The constant-first equals is null-safe. An unmatched act, such as appkefu, leaves the title
     * the layout already shows.
     */
    private void setTitle(String act) {
        if ("moreapp".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext,"game_sdk_win_tool_moreapp"));
        } else if ("payorder".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext,"game_sdk_win_tool_paylog"));
        } else if ("bbs".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext,"game_sdk_win_tool_shequ"));
        } else if ("pack".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext,"game_sdk_win_tool_pack"));
        } else if ("manage".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext,"game_sdk_win_tool_manage"));
        } else if ("sinalogin".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext,"game_sdk_win_tool_sinalogin"));
        } else if ("qqlogin".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext,"game_sdk_win_tool_qqlogin"));
        }
    }

    /**
     * 新浪登陆回调，保存userid与accessToken
     */
    private void requestThirdAuthLogin(String userid, String accessToken) {
        // Sina login: sets login type "2" and username "s_" + uid. The token is stored as both "p"
        // and "sessionid", so later createWebViewUrl calls send it. commit writes synchronously
        // before the dialog closes and checkLogin runs.
        if(userid!=null){
            gMcenter.setLoginType("2");
            gMcenter.setUsername("s_" + userid);
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("abc", android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("p",accessToken);
            editor.putString("sessionid",accessToken);
            editor.putString("u", "sina_"+userid);
            editor.putString("logintype", "2");
            editor.commit();

            dismissDialog();
            gMcenter.checkLogin();
            if (getActivity() instanceof LoginActivity){
                getActivity().finish();
            }
        }
    }

    /**
     * qq登陆回调，保存openid与openkey
     */
    private void requestQQAuthLogin(String openid, String openkey) {

        // QQ login: sets login type "3" and stores openkey as "p" and "sessionid". Unlike the Sina
        // path, it does not dismiss the dialog; only a LoginActivity host is finished.
        if(openid!=null){
            gMcenter.setLoginType("3");
            gMcenter.setUsername("qq_"+ openid);

            SharedPreferences sharedPreferences = mContext.getSharedPreferences("abc", android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("p",openkey);
            editor.putString("sessionid",openkey);
            // Needs an openid of at least 12 characters, or substring throws. A 32-character
            // openid, for example, is stored as "qq_" plus its first 12 characters.
            editor.putString("u", "qq_"+openid.substring(0,12));
            editor.putString("logintype", "3");
            editor.commit();

            gMcenter.checkLogin();
            if (getActivity() instanceof LoginActivity){
                getActivity().finish();
            }
        }
    }

    /**
     * On a login page, backing out dismisses the dialog, finishes the activity and reports a
     * cancel to the login listener with "1". On other pages it walks the WebView history and
     * dismisses the dialog once none is left.
     */
    private void goback(){
        if("qqlogin".equals(act)||"sinalogin".equals(act)){
            dismissDialog();
            getActivity().finish();
            GMcenter.getInstance(mContext).getLoginListener().logcancelSuccessed("1");
        } else {
            if(webView.canGoBack()){
                webView.goBack();
            } else {
                dismissDialog();
            }
        }
    }

    /**
     * Opens url with ACTION_VIEW in whichever app handles it. startActivity throws
     * ActivityNotFoundException when no app does.
     */
    private void startActivity(Context cxt, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        cxt.startActivity(intent);
    }

    @Override
    public void onSuccess(int action, Object obj) {

        switch (action) {
            // Expects a JSON reply with access_token, expires_in and uid, and saves them to the
            // "<uid>_sina" preferences. For example,
            // {"access_token":"T","expires_in":"3600","uid":"42"} writes "42_sina" and posts
            // thirdAuthLogin with "42" and "T". A missing key makes getString throw, which is
            // reported as loginFailed.
            case MarketAPI.ACTION_OAUTH_WB:
                oauthWb = false;
                if (obj != null && obj.toString().length() > 0) {
                    String sinaObj = obj.toString();
                    try {
                        if (sinaObj != null) {
                            if (sinaObj.indexOf("access_token") != -1) {
                                String access_token = new JSONObject(sinaObj).getString("access_token");
                                String expires_in = new JSONObject(sinaObj).getString("expires_in");
                                String uid = new JSONObject(sinaObj).getString("uid");
                                SharedPreferences sp = mContext.getSharedPreferences(uid + "_sina", mContext.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("access_token", access_token);
                                editor.putString("expires_in", expires_in);
                                editor.putString("uid", uid);
                                editor.commit();
                                if(uid != null){
                                    showToastTips(thirdAuthLogin, uid, access_token);
                                }else {
                                    mHandler.sendEmptyMessage(loginFailed);
                                }
                            } else {
                                mHandler.sendEmptyMessage(loginFailed);
                            }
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
                break;
            // The QQ token reply is form-encoded text and is cut by fixed offsets: "access_token="
            // is 13 characters and "&expires_in=" is 12. For example,
            // "access_token=T1&expires_in=7776000&refresh_token=R" gives "T1" and "7776000". A
            // missing marker makes substring throw, which is caught as loginFailed.
            case MarketAPI.ACTION_OAUTH_QQ:
                oauthQQ = false;
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        String expires_in = null;
                        String resultAllStr = obj.toString();
                        if (resultAllStr != null) {
                            int accessTokenIndex = resultAllStr.indexOf("access_token");
                            int expiresInIndex = resultAllStr.indexOf("&expires_in=");
                            int refreshTokenIndex = resultAllStr.indexOf("&refresh_token=");
                            if (accessTokenIndex != -1) {
                                access_token = resultAllStr.substring(accessTokenIndex + 13, expiresInIndex);
                                expires_in = resultAllStr.substring(expiresInIndex + 12, refreshTokenIndex);
                                // Starts the openid lookup with the new token, at most once while
                                // a lookup is pending.
                                if (!accessTokenQQ) {
                                    MarketAPI.accessTokenQQ(mContext, FloatViewWebViewDialog.this, access_token);
                                    accessTokenQQ = true;
                                }
                                String openid = null;
                                SharedPreferences sp = mContext.getSharedPreferences("qq_" + openid, mContext.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("access_token", access_token);
                                editor.putString("expires_in", expires_in);
                                editor.putString("openid", openid);
                                editor.commit();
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
            // The openid reply looks like "callback( {...} );". Removing the wrapper and every
            // space leaves JSON, whose openid is posted with the saved access_token. For example,
            // callback( {"openid":"ABC"} ); gives "ABC".
            case MarketAPI.ACTION_ACCESS_TOKEN_QQ:
                accessTokenQQ = false;
                if (obj != null && obj.toString().length() > 0) {
                    String strQQ = obj.toString();
                    if (strQQ.indexOf("callback") != -1) {
                        String openidJson = strQQ.replace("callback(", "").replace(");", "").replace(" ", "");
                        try {
                            String openid = new JSONObject(openidJson).getString("openid");
                            if (openid != null) {
                                showToastTips(qqAuthLogin,openid,access_token);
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

            default:
                break;

        }
    }

    /**
     * Clears the two QQ in-flight flags so a later redirect can retry. ACTION_OAUTH_WB falls to
     * default, so oauthWb keeps its value.
     */
    @Override
    public void onError(int action, int errorCode) {
        switch (action) {
            case MarketAPI.ACTION_OAUTH_QQ:
                oauthQQ = false;
                break;
            case MarketAPI.ACTION_ACCESS_TOKEN_QQ:
                accessTokenQQ = false;
                break;
            default:
                break;
        }

    }

    public void showDialog(FragmentManager fragmentManager){

        // Adding a DialogFragment without a container shows its dialog, and the instance's
        // toString is used as the tag. commitAllowingStateLoss lets this run after the activity
        // saved its state, but the add is then not restored.
        fragmentManager.beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }

    /**
     * getDialog() is null before the dialog is created and after teardown, hence the check.
     * Dismissing the dialog also triggers the fragment's own dismiss handling, which removes it.
     */
    public void dismissDialog(){
        if (getDialog() != null){
            getDialog().dismiss();
        }
    }

    /**
     * hide() only makes the window invisible; the dialog, fragment and WebView stay alive and can
     * be shown again.
     */
    public void hideDialog(){
        if (getDialog() != null){
            getDialog().hide();
        }
    }

}
