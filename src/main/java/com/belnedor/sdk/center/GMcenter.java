/*
 * Runs an Android game SDK from one shared instance. getInstance builds it once: it reads app
 * metadata into a static ConfigInfo, binds the floating-icon service, and sets up the Tracking,
 * TeaAgent and QbSdk libraries. After a phone-state permission check, it asks the server for
 * login-key parameters. Server replies come back through onSuccess and onError, which update
 * ConfigInfo or session data and post numbered messages to mHandle; that handler turns them into
 * InitListener and LoginListener calls, toasts and notice dialogs. The game drives login through
 * checkLogin and login and payment through pay, and forwards its activity lifecycle through the
 * on* methods. Payment results pass through a hook PayListener that notifies the game and then
 * reports purchases to analytics.
 */
package com.belnedor.sdk.center;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.PayActivity;
import com.belnedor.sdk.data.Config;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.RoleInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.ExitGameListener;
import com.belnedor.sdk.listener.InitListener;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.LogoutListener;
import com.belnedor.sdk.listener.PayListener;
import com.belnedor.sdk.ui.TipToast;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.FloatViewService;
import com.belnedor.sdk.util.MD5;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.UpdateManager;
import com.belnedor.sdk.util.UpdateUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.window.ExitDialog;
import com.belnedor.sdk.window.IdentityAuthDialog;
import com.belnedor.sdk.window.LoginTipDialog;
import com.belnedor.sdk.window.NoticeDialog;
import com.belnedor.sdk.window.PayWayDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public final class GMcenter extends AppCompatActivity implements ApiAsyncTask.ApiRequestListener {

    /**
     * Application context taken from the first context passed to getInstance; being static it
     * outlives any one activity and is used for SpModel reads, server calls and service binding.
     */
    private static Context mContext;
    /**
     * The single shared instance; it is assigned only inside getInstance, so getCenter returns
     * null until getInstance has run once.
     */
    private static GMcenter mCenter = null;
    /**
     * The game's own PayListener from the latest full pay call; the hook listener forwards every
     * result to it, so pay must have stored one before any result arrives.
     */
    private static PayListener payListeners;
    private Activity mActivity;
    private Context mCurrentContext;
    /**
     * Wrapper built by createHookCallback and handed out by getPayListener; it forwards to
     * payListeners and then reports purchases to Tracking and EventUtils.
     */
    private static PayListener hookPayListeners;

    /**
     * Snapshot of the most recent order, written by the full pay overload and read by the hook
     * listener when the result arrives; a second pay call before the first result overwrites it.
     */
    private static String payParam_cporderid;
    private static float payParam_rmb;
    private static String payParam_productname;
    private static String payParam_serverId;
    private static String payParam_charId;
    /**
     * Currency and pay type are assigned only here in this class and are passed as they are to
     * Tracking and EventUtils with every order and purchase.
     */
    private static String payParam_currencyType = "CNY";
    private static String payParam_payType = "alipay";

    /**
     * Login state flag: 1 after a successful server check handled in mHandle, 0 after logout;
     * checkLogin reads it to decide whether a saved type "4" login must go back through
     * LoginActivity.
     */
    private int isLogin;
    private RoleInfo proleInfo;
    private String loginType;
    private String username;
    private String password;
    private String moreappUrl;
    private String bbsUrl;
    private String paylogUrl;

    /**
     * Set to 1 after the first UpdateManager check, so onCreate and checkLogin together run that
     * check at most once per instance.
     */
    private int ischeck = 0;

    /**
     * Bound FloatViewService, filled by onServiceConnected and cleared on disconnect or in
     * exitGame; the float show, hide and destroy calls skip the service while it is null.
     */
    private FloatViewService mFloatViewService;

    /**
     * Static configuration: app id and coop id from the constructor, then switches, third-party
     * settings and notice settings filled in from the login-key and login replies.
     */
    private static ConfigInfo configInfo;
    private ExitGameListener exitGameListener;
    private LogoutListener logoutListener;
    private LoginListener loginListener;
    private PayListener payListener;
    private InitListener initListener;

    /**
     * The payment dialog from the latest pay call; pay dismisses an open one before creating the
     * next, so at most one is held.
     */
    private PayWayDialog payWayDialog;
    /**
     * Saved credentials loaded from SpModel by login and checkLogin; checkLogin passes them into
     * the encoded auth request.
     */
    private String savedUsername = null;
    /**
     * True while a MarketAPI.checkLogin request is in flight; set by checkLogin and
     * thirdPartyLogin and cleared in both the ACTION_CHECK_LOGIN success and error callbacks, so
     * repeated checkLogin calls do not send duplicate requests.
     */
    private boolean isDoLogin;

    /**
     * User id from the login reply; setIsLogin(1) passes it to TeaAgent, so it must be set first,
     * as getSessionId does.
     */
    private int uid;

    /**
     * Notice preference loaded from SpModel; in mHandle an empty value lets the server flags
     * decide on a login notice, "1" suppresses it, and any other value calls showLoginNotice.
     */
    private String ISNOTIPS;
    private ImageView splashView;// 启动画面
    private LinearLayout linear;
    private Dialog dialog = null;

    /**
     * Becomes 1 once bindService has been called without throwing and returns to 0 in exitGame;
     * showFloatingView requires it along with a connected service.
     */
    private int isconnectionservice = 0;

    /**
     * Public init flag: 1 after any getInstance call, reset to 0 by onDestroy, exitGame and
     * SystemExit.
     */
    public static int isinit = 0;

    private GMcenter() {
    }

    /**
     * 获取活动
     */
    public Activity getActivity() {
        Utils.E("getActivity");
        // mActivity is set only by onCreate, so this returns null until the game forwards its
        // first onCreate.
        if (mActivity != null)
            return mActivity;
        else
            return null;
    }

    /**
     * 获取全局环境
     */
    public Context getContext() {
        Utils.E("getContext");
        // mCurrentContext is the context passed when the instance was built; later getInstance
        // calls with other contexts do not replace it.
        if (mCurrentContext != null)
            return mCurrentContext;
        else
            return null;
    }

    private GMcenter(Context context) {
        Utils.E("GMcenter");
        // Both contexts are kept: the application context for long-lived work and the caller's own
        // context, which isHasPermission casts to Activity.
        mContext = context.getApplicationContext();
        mCurrentContext = context;
        Utils.setContext(context);
        // Binding is requested before the metadata is read, so the float service is started even
        // if the package lookup below fails.
        startService();

        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            // The channel comes from a marker entry inside the APK (see getChannel); an empty
            // result is replaced by "1" below.
            String channel = getChannel(mContext);
            if (channel == ""){
                channel = "1";
            }
            // keyid is derived from the channel by Utils.checkCoopId and appid from the
            // IWANHUDONG_APPID metadata; an app id of 0 later makes mHandle report an init failure
            // naming that key.
            final int keyid = Utils.checkCoopId(channel);
            final int appid = Utils.checkInt(appInfo.metaData
                    .get("IWANHUDONG_APPID"));
            // 配置debug模式
            Utils.sDebug = (Utils.checkInt(appInfo.metaData.get("debug_type"))) == 1 ? true
                    : false;
            // configInfo is assigned only here, so on the NameNotFoundException path it stays
            // unset.
            configInfo = new ConfigInfo("", appid, keyid);

            // Every branch of isHasPermission ends in doLogin, so this starts the login-key
            // request that completes initialisation whether or not the permission is granted.
            isHasPermission();

            // Any exception in this block is swallowed and skips the remaining steps, including
            // createHookCallback.
            try {
                // 检查更新
                UpdateUtil.checkUpdate(appid, channel, context);

                // 回调接口
                createHookCallback();
                //reyun
                initWithKeyAndChannelId(context, appInfo.metaData
                        .getString("RE_APP_KEY"), appInfo.metaData
                        .getString("RE_APP_CHANNEL"));
                //TT
                String TT_AppName = appInfo.metaData.getString("TT_APP_NAME");
                // Bundle.getInt returns 0 when the TT_APP_KEY entry is missing or not an integer.
                Integer TT_APP_KEY = appInfo.metaData.getInt("TT_APP_KEY");
                String TT_APP_CHANNEL = appInfo.metaData.getString("TT_APP_CHANNEL");
                // An empty or missing channel falls back to the app name, so TeaAgent gets a
                // channel string whenever the name is set.
                if (TT_APP_CHANNEL == null || TT_APP_CHANNEL.isEmpty()){
                    TT_APP_CHANNEL = TT_AppName;
                }
                TeaAgent.init(TeaConfigBuilder.create(context)
                        // 填写头条后分配的appName(头条后台申请)
                        .setAppName(TT_AppName)
                        // 应用商店对应的渠道名称，与您在开发者平台的账号管理中注册的渠道名称相同
                        .setChannel(TT_APP_CHANNEL)
                        // 在开发者平台注册应用后获得的app id
                        .setAid(TT_APP_KEY)
                        .createTeaConfig());

                // Both callbacks are empty, so the outcome of the kernel load is not acted on
                // here.
                QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                    @Override
                    public void onViewInitFinished(boolean b) {
                        // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                    }

                    @Override
                    public void onCoreInitFinished() {
                    }
                };
                //x5内核初始化接口
                QbSdk.initX5Environment(mContext, cb);

            } catch (Exception e) {

            }
        } catch (PackageManager.NameNotFoundException e) {
            // 初始化失败，检查Android 配置
            e.printStackTrace();
        }
    }

    /**
     * 启动服务 FloatViewService
     */
    private void startService() {
        Utils.E("startService");
        // Prevents a second bind once the service is connected; a bind still pending is not
        // covered, since the field is filled only in onServiceConnected.
        if (mFloatViewService == null) {
            try {
                Intent mIntent = new Intent(mContext, FloatViewService.class);

                // BIND_AUTO_CREATE creates the service if it is not running; the connection result
                // arrives later on mServiceConnection.
                mContext.bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                isconnectionservice = 1;
            } catch (Exception e) {
                Utils.E("startService " + e.toString());
            }

        }
    }

    /**
     * 服务连接
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Utils.E("onServiceDisconnected");
            // With the field cleared, showFloatingView, hideFloatingView and onDestroy skip the
            // service until it reconnects.
            mFloatViewService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to return its FloatViewServiceBinder from onBind.
            mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();
            Utils.E("onServiceConnected");
            // Passes whatever activity onCreate has stored by the time the connection completes;
            // if onCreate has not run yet this is null.
            mFloatViewService.init(mActivity);
        }
    };

    /**
     * 返回已创建的 GMcenter 对象，不会新建
     */
    public static GMcenter getCenter(Context context) {
        Utils.E("getCenter");
        // Unlike getInstance this never creates the instance and ignores its context argument.
        return mCenter;
    }

    /**
     * 初始化 Tracking 统计
     *
     * @param context
     * @param appid
     * @param channelId
     */
    public static void initWithKeyAndChannelId(Context context, String appid, String channelId) {
        Tracking.initWithKeyAndChannelId(context, appid, channelId);
    }

    /**
     * <br>
     * 功能简述:获取GMcenter SDK 对象 <br>
     * 功能详细描述: <br>
     * 注意:G <br>
     *
     * @param context
     * @return
     */
    public static GMcenter getInstance(Context context) {
        Utils.E("getInstance");
        // Double-checked lock: only the first call runs the constructor and its context is the one
        // kept; later calls return the same instance whatever context they pass.
        if (mCenter == null) {
            synchronized (GMcenter.class) {
                if (mCenter == null) {
                    mCenter = new GMcenter(context);
                }
            }
        }
        // isinit is set on every call, including ones that reuse the instance, so it returns to 1
        // after an onDestroy or exitGame reset.
        isinit = 1;
        return mCenter;
    }

    /**
     * 登录参数加密获取登陆KEY
     */
    private void doLogin() {
        // The request body is JSON built by Utils.getJsonInfo for the "getloginkey" action with
        // empty user fields, passed through Utils.toEncode and then URL-encoded; the reply is
        // handled in onSuccess or onError under ACTION_GET_LOGIN_KEY_PARAM.
        String loginKeyParams = URLEncoder
                .encode(Utils.toEncode(Utils.getJsonInfo("getloginkey", mContext, "", "",
                        configInfo)));
        MarketAPI.getLoginKeyParams(mContext, this, "", loginKeyParams);
    }

    /**
     * 处理登录及初始化结果
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandle = new Handler() {
        // new Handler() with no Looper binds to the looper of the thread that builds the instance,
        // so getInstance must first be called on a thread with a Looper, normally the main thread,
        // and every case below runs there.
        @Override
        public void handleMessage(Message msg) {
            Utils.E("mHandle " + msg.what);
            // Message codes: 1 and -1 come from getSessionId, -2 from a network-error reply to the
            // login check, 5 from a fully parsed login-key reply and 4 from a malformed one (arg1
            // 500) or a failed login-key request (arg1 408).
            switch (msg.what) {
                // -4 reports success to the login listener without any toast or state change.
                case -4:
                    if (loginListener != null)
                        loginListener.loginSuccessed("1");
                    break;
                // -2 only shows the network-error toast; the login listener is not called.
                case -2:
                    ToastUtil.showShortToast(mContext, MResource.getStringByString(mActivity,
                            "game_sdk_win_net_error"));
                    break;
                // -1 reports failure "-1", shows the failure toast and drops the stored session id
                // through clearSessionId.
                case -1:
                    if (loginListener != null)
                        loginListener.loginSuccessed("-1");
                    ToastUtil.showShortToast(mContext, MResource.getStringByString(mActivity,
                            "game_sdk_win_login_fail"));
                    clearSessionId();
                    break;
                case 1:

                    // For login type "4" the welcome toast uses the stored third-party name;
                    // otherwise it uses msg.obj, which getSessionId sets to the saved user name.
                    if ("4".equals(SpModel.getLoginType(mContext))) {
                        TipToast.getToast(mContext).showAtTop(
                                MResource.getStringByString(mActivity, "game_sdk_win_login_back")
                                        + SpModel.getThirdPartName(mContext));
                    } else {
                        TipToast.getToast(mContext).showAtTop(
                                MResource.getStringByString(mActivity, "game_sdk_win_login_back")
                                        + msg.obj.toString());
                    }
                    if (loginListener != null)
                        loginListener.loginSuccessed("1");

                    // setIsLogin(1) also hands the uid to TeaAgent; getSessionId sets uid before
                    // posting this message.
                    setIsLogin(1);
                    // A shown announcement takes priority: the handler returns and no login notice
                    // is shown for this login.
                    if (showNoticeDialog()) {
                        return;
                    }
                    // With no stored preference, showLoginNotice is called when ISCHECK is 0, or
                    // when ISSHIMING is 0 while ISOPENSHIMING is above 1; exceptions from the
                    // dialogs are ignored.
                    if (TextUtil.isEmpty(ISNOTIPS)) {
                        if (configInfo.getISCHECK() == 0
                                || (configInfo.getISSHIMING() == 0 && configInfo
                                .getISOPENSHIMING() > 1)) {
                            try {
                                showLoginNotice();
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // A stored "1" turns the notice off; any other non-empty value calls
                        // showLoginNotice regardless of the server flags, and that method then
                        // applies its own checks.
                        if (!ISNOTIPS.equals("1")) {
                            try {
                                showLoginNotice();
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                // Init failure: an app id of 0 replaces the reported error with code 1 and a
                // message formatted with the metadata key name; otherwise arg1 and obj from the
                // sender pass through, for example 408 with the timeout text.
                case 4:
                    if (initListener != null) {
                        if (configInfo.getAPPID() == 0) {
                            initListener
                                    .onFailure(1, String.format(
                                            MResource.getStringByString(mContext,
                                                    "game_sdk_get_appid_error"),
                                            "IWANHUDONG_APPID"));
                        } else {
                            initListener.onFailure(msg.arg1, (String) msg.obj);
                        }
                    }
                    break;
                // Init success is reported only when the app id is non-zero and UpdateUtil reports
                // no pending update; with an update pending the listener hears nothing from this
                // message.
                case 5:
                    if (initListener != null) {
                        if (configInfo.getAPPID() == 0) {
                            initListener
                                    .onFailure(1, String.format(
                                            MResource.getStringByString(mContext,
                                                    "game_sdk_get_appid_error"),
                                            "IWANHUDONG_APPID"));
                        } else if (UpdateUtil.isUpdate()) {
                            return;
                        } else {
                            initListener.onSuccess(0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run before any pay result arrives, since getPayListener returns hookPayListeners; only
     * the constructor calls it here.
     */
    private void createHookCallback() {
        hookPayListeners = new PayListener() {

            @Override
            public void paySuccessed(String paycodes, String paymsg) {
                // The game's listener is told first, so its callback has already run before the
                // analytics calls below.
                payListeners.paySuccessed(paycodes, paymsg);
                if (paycodes == "1") {
                    Tracking.setPayment(payParam_cporderid, payParam_payType, payParam_currencyType, payParam_rmb);
                    // The EventUtils amount is a whole number of at least 1: 0.5 becomes 1, and
                    // 12.9 becomes 12 because the cast drops the fraction.
                    int payrmb = 1;
                    if (payParam_rmb >= 1) {
                        payrmb = (int) payParam_rmb;
                    }
                    // Quantity is fixed at 1 and the success flag at true; product name and order
                    // id come from the last pay call.
                    EventUtils.setPurchase("", payParam_productname, payParam_cporderid, 1, payParam_payType, payParam_currencyType, true, payrmb);
                }else {
                    Tracking.getDeviceId();
                }
            }

            @Override
            public void payGoBack() {
                // payGoBack is forwarded unchanged; pay's dismiss listener triggers it whenever
                // the payment dialog closes.
                payListeners.payGoBack();
            }
        };
    }

    /**
     * activity第一次打开的时候生命周期函数
     *
     * @param activity
     */
    public void onCreate(Activity activity) {
        Utils.E("onCreate");
        // A null activity keeps the previously stored one.
        if (activity != null) {
            this.mActivity = activity;
        }
        // The update check runs once per instance, on whichever of onCreate or checkLogin first
        // sees a non-null activity; an IOException still marks it done.
        if (ischeck == 0 && mActivity != null) {
            UpdateManager updateManager = new UpdateManager(mActivity);
            try {
                updateManager.checkUpdate(configInfo.getAPPID(), configInfo.getCOOPID());
            } catch (IOException e) {
                e.printStackTrace();
            }
            ischeck = 1;
        }
    }

    public void onResume(Activity activity) {
        // Forwards resume and pause to TeaAgent; the restart, start and stop hooks do nothing.
        TeaAgent.onResume(activity);
    }

    public void onRestart(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onPause(Activity activity) {
        TeaAgent.onPause(activity);
    }

    public void onDestroy(Activity activity) {
        Utils.E("onDestroy");
        // Removes the floating icon from this activity but keeps the service bound; exitGame does
        // the full teardown.
        if (mFloatViewService != null)
            mFloatViewService.destroyFloat(activity);
        isinit = 0;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Utils.E("onActivityResult");
        Utils.E("requestCode = " + requestCode + " ," + "resultCode = " + resultCode);

        switch (requestCode) {
            /** 第三方登陆回调 **/
            case 1000:
                // Request code 1000 carries the third-party login result; the loading indicator is
                // stopped before thirdPartyLogin either completes that login or falls back to
                // checkLogin.
                ProgressDialogUtil.stopLoad();
                thirdPartyLogin(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * 发起登录请求
     *
     * @param activity
     *            上下文
     */
    public void login(Activity activity, LoginListener listener) {
        Utils.E("login:" + configInfo.getCLOSELOGIN());// 控制账户中心是否关闭
        // CLOSELOGIN comes from the login-key reply; when it is 1 only a toast is shown and no
        // login screen opens.
        if (configInfo.getCLOSELOGIN() == 1) {
            Utils.E("login CLOSE");
            ToastUtil.showShortToast(
                    mActivity,
                    MResource.getStringByString(mActivity,
                            "game_sdk_win_account_closelogin"));
        } else {
            Utils.E("login OPEN");
            // Loads saved credentials and the notice preference into fields and clears the current
            // user name before LoginActivity opens.
            savedUsername = SpModel.getUserName(mActivity);
            password = SpModel.getPassword(mActivity);
            setISNOTIPS(SpModel.getNotips(mActivity));
            setUsername(null);
            // The screen is started from the activity passed in, while the toast above uses the
            // stored mActivity.
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    public void pay(Context context) {
        // Launches PayActivity with a fixed amount of 0.01 and product name TestProduct, plus the
        // configured app and coop ids.
        Intent intent = new Intent();
        intent.putExtra("rmb", 0.01f);
        intent.putExtra("productname", "TestProduct");
        intent.putExtra("appid", configInfo.getAPPID());
        intent.putExtra("coopid", configInfo.getCOOPID());
        intent.setClass(context, PayActivity.class);
        context.startActivity(intent);
    }

    public void pay(Context context, float rmb, String productname) {
        // Same launch with the caller's amount and product; unlike the full overload it has no
        // debounce, closed-pay check or analytics.
        Intent intent = new Intent();
        intent.putExtra("rmb", rmb);
        intent.putExtra("productname", productname);
        intent.putExtra("appid", configInfo.getAPPID());
        intent.putExtra("coopid", configInfo.getCOOPID());
        intent.setClass(context, PayActivity.class);
        context.startActivity(intent);
    }

    /**
     * 发起支付请求
     *
     * @param rmb 支付金额
     * @param productname 产品名称
     * @param serverId 服务器id
     * @param charId 角色id
     * @param cporderid 自定义订单号
     * @param notifyurl 通知地址
     * @param listener 支付监听方法
     */
    private long clickTime = 0;

    public void pay(Context context, float rmb, String productname,
                    String serverId, String charId, String cporderid,
                    String notifyurl, PayListener listener) {
        Utils.E("PAY: " + configInfo.getCLOSEPAY());// 控制支付中心是否关闭
        Utils.E("configInfo: " + configInfo.toString());
        // Calls within 500 ms of the last pay or checkLogin are ignored; for example, a checkLogin
        // at 1000 ms followed by pay at 1300 ms drops the pay. clickTime is updated before the
        // closed-pay check, so a rejected call still restarts the window.
        if ((System.currentTimeMillis() - clickTime) < 500) {
            return;
        }
        clickTime = System.currentTimeMillis();
        if (configInfo.getCLOSEPAY() == 1) {
            Utils.E("PAY CLOSE");
            ToastUtil.showShortToast(
                    mActivity,
                    MResource.getStringByString(mActivity,
                            "game_sdk_win_account_closepay"));
        } else {
            Utils.E("PAY OPEN");
            // The caller's listener becomes payListeners, which the hook listener forwards to.
            setPayListeners(listener);

            // These statics feed the hook listener's purchase report when the result comes back.
            payParam_productname = productname;
            payParam_serverId = serverId;
            payParam_charId = charId;
            payParam_cporderid = cporderid;
            payParam_rmb = rmb;

            // The order is reported to Tracking and AppLogNewUtils before the dialog opens, so it
            // is recorded even if the payment is later abandoned.
            Tracking.setOrder(cporderid, payParam_currencyType, rmb);
            setOrderForToutiao(payParam_rmb, payParam_productname,payParam_serverId,payParam_charId,payParam_cporderid);

            Utils.E("PAY NEW");
            // Closing the dialog sends payGoBack through the hook listener, which forwards it to
            // the game's listener.
            PopupWindow.OnDismissListener onDismiss = new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    getPayListener().payGoBack();
                }
            };

            // An open dialog is dismissed first; both branches then create a new PayWayDialog.
            if (payWayDialog != null && payWayDialog.getDialog() != null) {
                payWayDialog.dismissDialog();
                payWayDialog = new PayWayDialog();
            } else {
                payWayDialog = new PayWayDialog();
            }

            payWayDialog.setParam("pay",1,
                    rmb, productname, serverId, charId,
                    cporderid, notifyurl, onDismiss);
            // mActivity must have been set by onCreate, since the dialog is shown with its
            // fragment manager.
            payWayDialog.showDialog(mActivity.getFragmentManager());
        }
    }

    /**
     * 检查用户登录状态
     */
    public void checkLogin() {
        Utils.E("checkLogin");
        // 点击事件间隔控制
        if ((System.currentTimeMillis() - clickTime) < 500) {
            return;
        }
        // clickTime is shared with pay, so this method and pay debounce each other.
        clickTime = System.currentTimeMillis();
        if (ischeck == 0 && mActivity != null) {
            UpdateManager updateManager = new UpdateManager(mActivity);
            try {
                updateManager.checkUpdate(configInfo.getAPPID(), configInfo.getCOOPID());
            } catch (IOException e) {
                e.printStackTrace();
            }
            ischeck = 1;
        }

        // Same CLOSELOGIN switch as login: when it is 1 only a toast is shown.
        if (configInfo.getCLOSELOGIN() == 1) {
            Utils.E("checkLogin CLOSE");
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closelogin"));
        } else {
            Utils.E("checkLogin OPEN");
            // The stored session decides below between a server re-check and the login screen.
            String sessionid = SpModel.getSessionId(mActivity);

            setLoginType(SpModel.getLoginType(mActivity));
            Utils.E("LoginType = " + SpModel.getLoginType(mActivity));

            savedUsername = SpModel.getUserName(mActivity);
            password = SpModel.getPassword(mActivity);
            setISNOTIPS(SpModel.getNotips(mActivity));

            // An empty stored type defaults to "1", which falls through to the plain "login"
            // action below.
            if (TextUtil.isEmpty(loginType)) {
                setLoginType("1");
            }

            // The auth request is built for every type, even when the login screen opens instead;
            // types "2", "3" and "4" select the sinalogin, qqlogin and wxlogin actions, and "4"
            // also adds the stored third-party id.
            String authParam = "";
            if (loginType.equals("2")) {
                authParam = URLEncoder
                        .encode(Utils.toEncode(Utils.getJsonInfo("sinalogin",
                                mContext, savedUsername, password, configInfo)));
            } else if (loginType.equals("3")) {
                authParam = URLEncoder
                        .encode(Utils.toEncode(Utils.getJsonInfo("qqlogin",
                                mContext, savedUsername, password, configInfo)));
            } else if (loginType.equals("4")) {
                authParam = URLEncoder.encode(Utils.toEncode(Utils
                        .getJsonInfo("wxlogin", mContext, savedUsername, password,
                                configInfo, SpModel.getThirdPartId(mContext))));
            } else {
                authParam = URLEncoder
                        .encode(Utils.toEncode(Utils.getJsonInfo("login",
                                mContext, savedUsername, password, configInfo)));
            }

            // No session, or auto-login turned off, opens the login screen using mActivity or,
            // before onCreate, the construction context cast to Activity.
            if (TextUtil.isEmpty(sessionid) || !SpModel.isAutoLogin(mContext)) {
                if (mActivity != null) {
                    login(mActivity, loginListener);
                } else {
                    login((Activity)mCurrentContext, loginListener);
                }
            } else {
                // With a session, nothing happens while a check is already in flight.
                if (!isDoLogin) {
                    // A type "4" session while isLogin is still 0 goes through LoginActivity;
                    // other types, or type "4" after login, re-check the session with the server
                    // and mark the request in flight.
                    if ("4".equals(SpModel.getLoginType(mContext))
                            && isLogin == 0) {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        mActivity.startActivity(intent);
                    } else {
                        MarketAPI.checkLogin(mContext, this, authParam);
                        isDoLogin = true;
                    }
                }
            }
        }
    }

    private void getSessionId(String data) {
        // The starting value only matters when parsing fails: anything other than 1 takes the
        // error branch.
        int code = 567;
        String sessionid = null;
        String username = null;
        int uid = 0;
        JSONObject jo = null;
        try {
            jo = new JSONObject(data);
            code = Utils.checkInt(jo.get("code"));
            uid = Utils.checkInt(jo.get("uid"));
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.E("getSessionId object Error = " + e.getMessage());
        }
        if (code == 1) {
            try {
                if (jo == null)
                    jo = new JSONObject(data);
                sessionid = Utils.checkEmpty(jo.get("sessionid"));
                username = Utils.checkEmpty(jo.get("username"));

                // The login reply refreshes ISCHECK and ISSHIMING, which mHandle case 1 and
                // showLoginNotice read to choose a notice.
                configInfo.setISCHECK(Utils.checkInt(jo.get("ischeck")));
                configInfo.setISSHIMING(Utils.checkInt(jo.get("isshiming")));
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.E("sessionId Error = " + e.getMessage());
            }
            // If reading a key throws, the values not yet read stay null and are saved as null.
            SpModel.setSessionId(mActivity, sessionid);
            SpModel.setUserName(mActivity, username);
            // Records the current login type under the key username plus "_logintype"; for
            // example, user abc is stored under abc_logintype.
            SpModel.setLoginTypeByUser(mActivity, username + "_logintype", SpModel.getLoginType(mActivity));

            Utils.E(username + "_logintype");
            Utils.E("LoginType = " + SpModel.getLoginType(mActivity));
            setUsername(username);
            // uid is set before the message is posted, so setIsLogin(1) in mHandle sees it.
            setUid(uid);

                // msg.what is the response code, which is 1 on this branch, so mHandle runs its
                // success case with the saved name as obj.
                Message msg = new Message();
                msg.what = code;
                msg.obj = SpModel.getUserName(mActivity);
                mHandle.sendMessage(msg);

        } else {
            Utils.E("LOGIN_ERROR");
            Message msg = new Message();
            msg.what = -1;
            mHandle.sendMessage(msg);
        }
    }

    public String getSid() {
        Utils.E("getSid");
        String sessionid = "";
        try {
            // URL-encodes the stored session id as UTF-8 for requests such as submitRoleinfo; on
            // UnsupportedEncodingException an empty string is returned.
            sessionid = URLEncoder.encode(SpModel.getSessionId(mActivity),
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Utils.E("getSid Error =" + e.getMessage());
        }
        return sessionid;
    }

    /**
     * setLoginListener,into LoginListener
     *
     * @param loginListener
     */
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * getLoginListener,return LoginListener
     *
     * @return
     */
    public LoginListener getLoginListener() {
        return loginListener;
    }

    /**
     * logout()
     */
    public void logout() {
        Utils.E("logout");
        try {
            // Session removal, server logout and flag resets run in order; any exception reports
            // "-1" to the login listener instead of "1".
            SpModel.removeSessionId(mActivity);
            // The user name is still read from SpModel here, since only the session id has been
            // removed.
            logoutServer(SpModel.getUserName(mActivity));

            setIsLogin(0);
            setUsername(null);
            // Re-enables both notices so they can appear after the next login.
            SpModel.setCloseIdentityAuthNotice(mContext, false);
            SpModel.setCloseSafeNotice(mContext, false);
            if (loginListener != null) loginListener.logoutSuccessed("1");
        } catch (Exception e) {
            if (loginListener != null) loginListener.logoutSuccessed("-1");
        }
    }

    private void clearSessionId() {
        SpModel.removeSessionId(mActivity);
    }

    /**
     * getLogoutListener,logoutListener
     *
     * @return
     */
    public LogoutListener getLogoutListener() {
        return logoutListener;
    }

    /**
     * setLogoutListener,into logoutListener
     *
     * @param logoutListener
     */
    public void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    /**
     * get main login status
     *
     * @return login status
     */
    public int getIsLogin() {
        return isLogin;
    }

    /**
     * set main login status
     *
     * @param isLogin
     *            login status
     */
    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
        // Logging in copies uid to TeaAgent as a string, so uid 1234 becomes "1234"; setting 0
        // does not clear it.
        if (isLogin == 1) {
            TeaAgent.setUserUniqueID("" + uid);
        }
    }
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void logoutServer(String username) {
        MarketAPI.logoutServer(mContext, this, username);
    }

    public void getbarUrl() {
        // The reply arrives under ACTION_GET_BAR_URL in onSuccess, which stores the bbs, more-apps
        // and pay-log URLs when its code is 1.
        MarketAPI.getBarUrl(mContext, this, configInfo.getAPPID() + "");
    }

    /**
     * 上传角色信息
     *
     * @param serverid
     *            服务器ID
     * @param servername
     *            服务器名称
     * @param roleid
     *            角色ID
     * @param rolename
     *            角色名称
     * @param rolelevel
     *            游戏等级
     * @param rolectime
     *            角色创建时间
     */
    public void submitRoleInfo(String serverid, String servername,
                               String roleid, String rolename, String rolelevel, String rolectime) {
        Utils.E("submitRoleInfo");
        // A new RoleInfo is built on each call with the configured app id, then sent with the
        // URL-encoded session id from getSid.
        proleInfo = new RoleInfo();
        proleInfo.setAppid(configInfo.getAPPID());
        proleInfo.setServerid(serverid);
        proleInfo.setServername(servername);
        proleInfo.setRoleid(roleid);
        proleInfo.setRolelevel(rolelevel);
        proleInfo.setRolename(rolename);
        proleInfo.setRolectime(rolectime);
        MarketAPI.submitRoleinfo(mContext, this, proleInfo, getSid());
        // The same role data also goes to AppLogNewUtils as a create_gamerole event.
        submitRoleInfoForToutiao(serverid, servername, roleid, rolename, rolelevel, rolectime);

    }

    private void submitRoleInfoForToutiao(String serverid, String servername,
                                          String roleid, String rolename, String rolelevel, String rolectime) {
        Utils.E("submitRoleInfoForToutiao");
        try {
            // A JSONException while building the params skips the event without any report.
            JSONObject params = new JSONObject();
            params.put("serverId", serverid);
            params.put("serverName", servername);
            params.put("gamerole_id", roleid);
            params.put("roleName", rolename);
            params.put("roleLevel", rolelevel);
            params.put("roleCTime", rolectime);
            //用户进行角色信息的上报时调用。
            AppLogNewUtils.onEventV3("create_gamerole", params);
        } catch (JSONException e) {
        }
    }

    private void setOrderForToutiao(float rmb, String productname, String serverId, String charId, String cporderid) {
        Utils.E("submitRoleInfoForToutiao");
        try {
            JSONObject params = new JSONObject();
            params.put("productname", productname);
            params.put("serverId", serverId);
            params.put("charId", charId);
            params.put("cporderid", cporderid);
            // A float rmb goes to JSONObject's double overload, which throws JSONException for NaN
            // or infinity; the payOrder event is then skipped.
            params.put("rmb", rmb);
            //用户下单时上报订单信息。
            AppLogNewUtils.onEventV3("payOrder", params);
        } catch (JSONException e) {
        }
    }

    public String getMoreappUrl() {
        return moreappUrl;
    }

    public void setMoreappUrl(String moreappUrl) {
        this.moreappUrl = moreappUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public void setBbsUrl(String bbsUrl) {
        this.bbsUrl = bbsUrl;
    }

    public String getPaylogUrl() {
        return paylogUrl;
    }

    public void setPaylogUrl(String paylogUrl) {
        this.paylogUrl = paylogUrl;
    }

    public static ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public static PayListener getPayListener() {
        // Callers get the hook wrapper rather than the game's listener, so results they report
        // also reach analytics.
        return hookPayListeners;
    }

    public void setPayListeners(PayListener listeners) {
        payListeners = listeners;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * 获取apk文件里channel文件名称
     */
    public static String getChannel(Context context) {
        // Scans the APK entries for the first name containing yyjiachannel and returns everything
        // after that name's first underscore; it returns "" when no entry matches, the name has no
        // underscore, or the APK cannot be read.
        String fileName = "";
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                int startIndex = entryName.indexOf("yyjiachannel");
                if (startIndex != -1) {
                    fileName = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    // The zip is closed in finally, whether or not a match was found or reading
                    // failed.
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Example: META-INF/yyjiachannel_42 splits into two parts, the first 21 characters long,
        // so substring(22) gives 42; META-INF/yyjiachannel_a_b gives a_b, because only the first
        // underscore is cut.
        String[] arr = fileName.split("_");
        if (arr != null) {
            int length = arr.length;
            if (length >= 2) {
                String first = arr[0];
                int startIndex = first.length() + 1;
                return fileName.substring(startIndex);
            }
        }
        return "";
    }

    public InitListener getInitListener() {
        return initListener;
    }

    public void setInitListener(InitListener listener) {
        this.initListener = listener;
    }

    public ExitGameListener getExitGameListener() {
        return exitGameListener;
    }

    public void setExitGameListener(ExitGameListener listener) {
        this.exitGameListener = listener;
    }

    public String getISNOTIPS() {
        return ISNOTIPS;
    }

    public void setISNOTIPS(String iSNOTIPS) {
        ISNOTIPS = iSNOTIPS;
    }

    public String getSdkVersion() {
        return Config.SDKVERSION;
    }

    @Override
    public void onSuccess(int action, Object data) {
        // Only the three MarketAPI actions below are handled; any other action is ignored.
        switch (action) {
            case MarketAPI.ACTION_GET_BAR_URL:
                if (data != null && data.toString().length() > 0) {
                    try {
                        JSONObject jso = new JSONObject(data.toString());
                        int success = Utils.checkInt(jso.get("code"));
                        // Only code 1 updates the URLs; a parse error leaves the previous values
                        // in place.
                        if (success == 1) {
                            String bbs = Utils.checkEmpty(jso.get("bbsUrl"));
                            setBbsUrl(bbs);
                            String moreapp = Utils.checkEmpty(jso
                                    .get("moreappUrl"));
                            setMoreappUrl(moreapp);
                            String paylog = Utils.checkEmpty(jso
                                    .get("paylogUrl"));
                            setPaylogUrl(paylog);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MarketAPI.ACTION_CHECK_LOGIN:
                // The in-flight flag is cleared before the reply is examined, so a new checkLogin
                // can start even if this one fails.
                isDoLogin = false;
                if (data != null && data.toString().length() > 0) {
                    try {
                        // A reply equal to the game_sdk_win_net_error string posts -2; anything
                        // else goes through Utils.jsonDecoder and then getSessionId, and an
                        // exception reaching here ends the attempt with no listener call.
                        if (data.toString().equals(
                                MResource.getStringByString(mActivity,
                                        "game_sdk_win_net_error"))) {
                            Message msg = new Message();
                            msg.what = -2;
                            mHandle.sendMessage(msg);
                            return;
                        }
                        // 转换登录数据
                        getSessionId(Utils.jsonDecoder(data.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.E("Login Result Failure = " + e.getMessage());
                    }
                }
                break;
            case MarketAPI.ACTION_GET_LOGIN_KEY_PARAM:
                if (data != null && data.toString().length() > 0) {
                    try {
                        // Each key is read with jso.get, which throws JSONException when the key
                        // is missing; values set before the missing key stay, and the catch below
                        // then applies its fallbacks.
                        final JSONObject jso = new JSONObject(data.toString());
                        configInfo.setBBS(Utils.checkInt(jso.get("bbs")));
                        configInfo.setKEFU(Utils.checkEmpty(jso
                                .get("kefu")));
                        configInfo.setISUSEONEREGISTER(Utils.checkInt(jso
                                .get("oneregister")));
                        configInfo.setISUSEPHONEREGISTER(Utils.checkInt(jso
                                .get("phoneregister")));
                        configInfo.setMANAGE(Utils.checkInt(jso
                                .get("manage")));
                        configInfo.setMOREAPP(Utils.checkInt(jso
                                .get("moreapp")));
                        configInfo.setPACK(Utils.checkInt(jso
                                .get("pack")));
                        configInfo.setPLAYLOG(Utils.checkInt(jso
                                .get("paylog")));
                        configInfo.setQQ_APPID(Utils.checkEmpty(jso
                                .get("qq_appid")));
                        configInfo.setQQ_APPSECRET(Utils.checkEmpty(jso
                                .get("qq_appsecret")));
                        configInfo.setSINA_APPID(Utils.checkEmpty(jso
                                .get("sina_appid")));
                        configInfo.setSINA_APPSECRET(Utils.checkEmpty(jso
                                .get("sina_appsecret")));
                        configInfo.setTHIRDSTATUS((Utils.checkInt(jso
                                .get("thirdstatus"))));
                        configInfo.setQQ_LOGIN_STATUS(Utils.checkInt(jso
                                .get("qqlogin")));
                        configInfo.setWEIBO_LOGIN_STATUS(Utils.checkInt(jso
                                .get("weibologin")));
                        configInfo.setWEIXIN_LOGIN_STATUS(Utils.checkInt(jso
                                .get("weixinlogin")));
                        configInfo.setCLOSELOGIN(Utils.checkInt(jso
                                .get("closelogin")));
                        configInfo.setCLOSEPAY(Utils.checkInt(jso
                                .get("closepay")));
                        configInfo.setCLOSEREG(Utils.checkInt(jso
                                .get("closereg")));
                        configInfo.setISSHIMING(Utils.checkInt(jso
                                .get("shimingrenzheng")));
                        configInfo.setISOPENSHIMING(Utils.checkInt(jso
                                .get("isopenshiming")));
                        configInfo.setGongGaoStatus(Utils.checkInt(jso
                                .get("gonggaostatus")));
                        configInfo.setGongGaoUrl(Utils.checkEmpty(jso
                                .get("gonggaourl")));

                        // Reached only when every key was present; message 5 makes mHandle report
                        // init success.
                        Message msg = new Message();
                        msg.what = 5;
                        mHandle.sendMessage(msg);
                    } catch (Exception e) {
                        Utils.E("  ACTION_GET_LOGIN_KEY_PARAM  "
                                + e.toString());
                        e.printStackTrace();
                        // On a malformed reply, four switches fall back to 1, and init failure
                        // code 500 is posted with the data-error message.
                        configInfo.setISUSEONEREGISTER(1);
                        configInfo.setISUSEPHONEREGISTER(1);
                        configInfo.setMANAGE(1);
                        configInfo.setPLAYLOG(1);
                        Message msg = mHandle.obtainMessage();
                        msg.obj = MResource.getStringByString(mContext,
                                "game_sdk_server_return_data_error");
                        msg.arg1 = 500;
                        msg.what = 4;
                        mHandle.sendMessage(msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int action, int errorCode) {
        Utils.E("onError  " + action + "  " + errorCode);
        switch (action) {
            // A failed bar-URL request leaves the URLs unchanged.
            case MarketAPI.ACTION_GET_BAR_URL:
                break;
            case MarketAPI.ACTION_CHECK_LOGIN:
                // A failed login check only clears the in-flight flag; no message is posted, so
                // the login listener is not told.
                isDoLogin = false;
                break;
            case MarketAPI.ACTION_GET_LOGIN_KEY_PARAM:
                // A failed login-key request uses the same four fallbacks as a malformed reply but
                // reports code 408 with the timeout message.
                configInfo.setISUSEONEREGISTER(1);
                configInfo.setISUSEPHONEREGISTER(1);
                configInfo.setMANAGE(1);
                configInfo.setPLAYLOG(1);
                Message msg = mHandle.obtainMessage();
                msg.what = 4;
                msg.arg1 = 408;
                msg.obj = MResource.getStringByString(mContext,
                        "game_sdk_net_time_out");
                mHandle.sendMessage(msg);
                break;
        }
    }

    /**
     * 显示启动画面
     */
    public void showSplash() {
        // Builds a full-screen image inside a LinearLayout on each call, using the drawable
        // belnedor_splash looked up through MResource.
        splashView = new ImageView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        splashView.setLayoutParams(layoutParams);
        splashView.setBackgroundResource(MResource.getIdByName(mContext,
                "drawable", "belnedor_splash"));
        splashView.setVisibility(View.VISIBLE);
        linear = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linear.setLayoutParams(layoutParams2);
        linear.addView(splashView);
        // The dialog is created only on the first call and reused afterwards.
        if (dialog == null) {
            dialog = new Dialog(mContext, MResource.getIdByName(mContext,
                    "style", "game_sdk_plugin_splash"));
            dialog.setContentView(linear);
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setGravity(Gravity.TOP);
            // From API 19 the window uses TYPE_TOAST; below that it uses TYPE_PHONE.
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                dialog.getWindow().setType(
                        WindowManager.LayoutParams.TYPE_TOAST);
            } else {
                dialog.getWindow().setType(
                        WindowManager.LayoutParams.TYPE_PHONE);
            }
        }
        if (dialog.getWindow() != null)
            dialog.show();

    }

    /**
     * 关闭启动画面
     */
    public void closeSplash() {
        // Dismissal waits 1000 ms on a Timer thread; the task cancels its own timer after running,
        // so that thread ends.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                if (dialog != null && dialog.getWindow() != null)
                    dialog.dismiss();
                timer.cancel();
            }
        };
        timer.schedule(task, 1 * 1000);
    }

    /**
     * 显示ＳＤＫ浮动图标
     */
    public void showFloatingView(Activity mActivity) {
        Utils.E("showFloatingView");
        // The icon is shown only after bindService was called and the connection has delivered the
        // service; before that the call does nothing.
        if (isconnectionservice == 1 && mFloatViewService != null) {
            mFloatViewService.showFloat(mActivity);
        }
    }

    /**
     * 隐藏SDK浮动图标
     */
    public void hideFloatingView(Activity mActivity) {
        // Unlike showFloatingView this needs only a connected service.
        if (mFloatViewService != null) {
            mFloatViewService.hideFloat(mActivity);
        }
    }

    public static void SystemExit() {
        Utils.E("SystemExit");
        try {
            // isinit is reset before System.exit(0) ends the process.
            isinit = 0;
            System.exit(0);
        } catch (Exception e) {
        }
    }

    /**
     * 退出游戏
     */
    public void exitDialog(Activity mActivity) {
        // A new ExitDialog is shown on the passed activity each time.
        ExitDialog exitDialog = new ExitDialog();
        exitDialog.show(mActivity);
    }

    public void exitGame(Activity mActivity) {
        Utils.E("exitGame");
        try {
            // With a connected service, the float is removed and the service is stopped and
            // unbound; without one, unbinding is still attempted. An exception, such as the
            // IllegalArgumentException Android throws for an unregistered connection, ends the
            // method early and leaves isinit unchanged.
            if (mFloatViewService != null) {
                Utils.E("exitGame222");
                mFloatViewService.destroyFloat(mActivity);
                mFloatViewService.stopSelf();
                mFloatViewService = null;
                mContext.unbindService(mServiceConnection);
                isconnectionservice = 0;
            } else {
                Utils.E("exitGame3333");
                mFloatViewService = null;
                mContext.unbindService(mServiceConnection);
                isconnectionservice = 0;
            }
            isinit = 0;
        } catch (Exception e) {
            Utils.E("exitGame:" + e.toString());
        }
    }

    /**
     * 对微信登录的验证
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void thirdPartyLogin(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with action onComplete and a non-empty uid completes the login here;
        // every other result falls back to checkLogin.
        if (resultCode == RESULT_OK) {
            String action = data.getStringExtra("action");
            String uid = data.getStringExtra("uid");
            if ("onComplete".equals(action) && !TextUtil.isEmpty(uid)) {
                if (action.equals("onComplete")) {
                    setLoginType("4");
                    setUsername("wx_" + uid);
                    // The password is the first 12 characters of MD5.toMd5 of the uid and the
                    // session id is the full value. The stored user name is wx_ plus the first 12
                    // uid characters while the in-memory name keeps the whole uid, so the uid must
                    // have at least 12 characters.
                    SpModel.setPassword(mActivity,
                            MD5.toMd5(uid.getBytes()).substring(0, 12));
                    SpModel.setSessionId(mActivity, MD5.toMd5(uid.getBytes()));
                    SpModel.setUserName(mActivity, "wx_" + uid.substring(0, 12));
                    SpModel.setLoginType(mActivity, "4");
                    SpModel.setLoginTypeByUser(mActivity, "wx_"
                                    + uid.substring(0, 12) + "_logintype",
                            "4");
                    SpModel.setThirdPartId(mActivity, uid);
                    Utils.E("thirdPartyLogin onComplete");
                    // 用微信的回调直接验证登录(与 checkLogin 对登录类型4发送的请求相同)
                    isDoLogin = true;
                    // The request reads the user name and password just stored, so those SpModel
                    // writes must come first; the reply is handled under ACTION_CHECK_LOGIN like
                    // any other login check.
                    MarketAPI.checkLogin(mContext, this, URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("wxlogin",
                            mContext, SpModel.getUserName(mActivity), SpModel.getPassword(mActivity), configInfo, uid))));
                    return;
                }
            }
        }
        checkLogin();
        Utils.E("thirdPartyLogin End");
    }

    /**
     * 根据配置情况显示公告返回true,否则false
     *
     * @param
     * @return 是否需要显示公告
     */
    private boolean showNoticeDialog() {
        // Returns true only when the announcement status is 1 and a URL is set; the NoticeDialog
        // is then shown on mActivity.
        if (configInfo.getGongGaoStatus() == 1) {
            if (!TextUtil.isEmpty(configInfo.getGongGaoUrl())) {
                NoticeDialog nd = new NoticeDialog();
                nd.show(mActivity, false);
                return true;
            }
        }
        return false;
    }

    public void showLoginNotice() {
        // The identity dialog comes first when ISSHIMING is 0, ISOPENSHIMING is above 1 and that
        // notice is not closed; otherwise the tip dialog shows when ISCHECK is 0 and its notice is
        // open; otherwise nothing is shown.
        if (getConfigInfo()
                .getISSHIMING() == 0
                && getConfigInfo()
                .getISOPENSHIMING() > 1 && !SpModel.isCloseIdentityAuthNotice(mContext))
            new IdentityAuthDialog().show(mActivity);
        else if (getConfigInfo()
                .getISCHECK() == 0 && !SpModel.isCloseSafeNotice(mContext))
            new LoginTipDialog().show(mActivity);
    }

    private void isHasPermission() {
        if (!XXPermissions.isHasPermission(mCurrentContext,
                Manifest.permission.READ_PHONE_STATE)) {
            // Requires the construction context to be an Activity, since it is cast for the
            // permission request.
            XXPermissions.with((Activity) mCurrentContext)
                    .permission(Manifest.permission.READ_PHONE_STATE)
                    .request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted,
                                                  boolean all) {
                            // Full or partial grants both go on to the login-key request.
                            if (all) {
                                doLogin();
                            } else {
                                doLogin();
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied,
                                                 boolean never) {
                            // A permanent denial also opens the app settings page; doLogin runs in
                            // both cases.
                            if (never) {
                                XXPermissions.gotoPermissionSettings(mCurrentContext);
                                doLogin();
                            } else {
                                doLogin();
                            }
                        }
                    });

        } else {
            doLogin();
        }
    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        // Overrides Context.checkPermission on this object to report
        // PackageManager.PERMISSION_GRANTED (0) for every permission, pid and uid.
        return 0;
    }

    public boolean isCheckPermission(String permission, int pid, int uid) {
        // Returns false for every input.
        return false;
    }
}
