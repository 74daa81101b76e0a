/*
 * Shows a centered popup login form over an Activity, prefilled from accounts saved through
 * SpModel, and sends the entered credentials to MarketAPI.checkLogin, receiving the reply as an
 * ApiRequestListener. The constructor loads the saved account names, then showWindow posts a task
 * that builds the popup through createPopWindow and initUI, optionally prefills the fields, and
 * runs loadData to bind the dropdown list. The view fields stay null until that posted task has
 * run. A server reply flows from onSuccess to getSessionId and then to mHandle message 1, where
 * the handler records the user, updates the numbered account slots, dismisses the popup and may
 * open LoginTipPopWindow. Failures become message ErrorPwdOrName, and isLoginIng blocks repeat
 * requests until a callback clears it.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnedor.sdk.base.info.ClientInfo;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.ui.TipToast;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MD5;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.OverlayPermissionCompat;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button handler here dismisses this popup before opening the next window, so only one SDK
 * window shows at a time.
 */
public class LoginPopWindow2 implements
        ApiAsyncTask.ApiRequestListener {

    private float scale;
    private Activity mActivity;
    private LoginListener mLoginS;
    private ConfigInfo configInfo;

    private PopupWindow mPopupWindow;// 登录界面

    /**
     * Popup size in dp, converted to pixels through Utils.dip2px when createPopWindow builds the
     * PopupWindow.
     */
    private int designWidth = 350;
    private int designHeight = 270;

    /**
     * Saved account names in slot order; index i pairs with the SpModel keys "username_" + i and
     * "password_" + i, which both the handler and dropdowusrnameSelected rely on.
     */
    private ArrayList<String> accounts;
    /**
     * When true, showWindow prefills both fields with the last saved user name and password.
     */
    private boolean mAutoLogin;

    private EditText etAccount;
    private ListView lvAccountList;
    private EditText etPassword;
    private TextView tvForgetPassword;
    private ImageView ivQQLogin;
    private ImageView ivSinaLogin;
    private ImageView ivWechatLogin;
    private TextView tvOneRegister;
    private TextView tvRegisterNow;
    private ProgressBar downloadProgressBar;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Message code for a failed login, kept apart from 1 (success) and 2018 (dropdown selection)
     * in mHandle's switch.
     */
    private final int ErrorPwdOrName = -1;
    /**
     * Set right after checkLogin is issued and cleared only in onSuccess or onError for
     * ACTION_CHECK_LOGIN; while true, login() ignores further clicks without feedback.
     */
    private boolean isLoginIng;


    /**
     * Created with no Looper argument, so it binds to the Looper of the thread constructing this
     * object; messages run on that thread, where the view fields are read.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 登录成功提示
                case 1:
                    // 保存本次登录的用户
                    GMcenter.getInstance(mActivity).setUsername(etAccount.getText().toString());
                    // 通知登录成功
                    mLoginS.loginSuccessed("1");
                    // This pair is read back by showWindow as the prefill when auto login is
                    // requested.
                    SpModel.setUserName(mActivity, etAccount.getText().toString());
                    SpModel.setPassword(mActivity, etPassword.getText().toString());
                    // 保存登录方式
                    String loginType = SpModel.getLoginTypeByUser(mActivity, etAccount.getText().toString() + "_logintype");
                    if (TextUtils.isEmpty(loginType)) {
                        loginType = "1";
                    }
                    SpModel.setLoginType(mActivity, loginType);
                    // Each slot whose name matches gets its password overwritten; with no match a
                    // new slot is appended at index accountCount. Example: three saved accounts
                    // and a new name write username_3 and password_3 and raise the count to 4.
                    int accountCount = 0;
                    boolean exist = false; //是否包含当前登录用户
                    if (accounts != null) {
                        int size = accounts.size();
                        accountCount = size;
                        for (int i = 0; i < size; i++) {
                            //当前用户不为空时，判断新用户是否包含
                            if (accounts.get(i).equals(etAccount.getText().toString())) {
                                SpModel.setPasswordByUser(mActivity, "password_" + i, etPassword.getText().toString());
                                exist = true;
                            }
                        }
                    }
                    // Only a name not already in the list gets a new slot, so the stored count
                    // grows by one per distinct account.
                    if (exist != true) {
                        SpModel.setUserNameByUser(mActivity, "username_" + accountCount, etAccount.getText().toString());
                        SpModel.setPasswordByUser(mActivity, "password_" + accountCount, etPassword.getText().toString());
                        SpModel.setUserNums(mActivity, accountCount + 1);
                    }

                    GMcenter.getInstance(mActivity).setIsLogin(1);
                    TipToast.getToast(mActivity).showAtTop(MResource.getStringByString(mActivity, "game_sdk_win_login_back") + SpModel.getUserName(mActivity));
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }

                    // With no value from getISNOTIPS, the tip depends on configInfo: a nonzero
                    // ISCHECK shows it only when ISSHIMING is 0 and ISOPENSHIMING exceeds 1, while
                    // ISCHECK 0 always shows it. Example: ISCHECK 1, ISSHIMING 0, ISOPENSHIMING 2
                    // shows the tip; ISSHIMING 1 does not. Any other value shows it unless it is
                    // exactly "1".
                    String isShowTip = GMcenter.getInstance(mActivity).getISNOTIPS();
                    if (TextUtil.isEmpty(isShowTip)) {
                        // These reads use the configInfo passed to the constructor, while
                        // getSessionId writes ISCHECK and ISSHIMING into GMcenter.getConfigInfo();
                        // the new values are seen here only if both refer to the same object.
                        int isCheck = configInfo.getISCHECK();
                        int isShiMing = configInfo.getISSHIMING();
                        if (isCheck != 0) {
                            if (isShiMing == 0 && configInfo.getISOPENSHIMING() > 1) {
                                new LoginTipPopWindow(mActivity);
                            }
                        } else {
                            new LoginTipPopWindow(mActivity);
                        }
                    } else {
                        if (!isShowTip.equals("1")) {
                            new LoginTipPopWindow(mActivity);
                        }

                    }

                    break;

                // 登录失败提示
                case ErrorPwdOrName:
                    // Failure goes through the same loginSuccessed callback with "-1", and the
                    // stored session id is removed.
                    mLoginS.loginSuccessed("-1");
                    SpModel.removeSessionId(mActivity);
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_login_fail"));

                    break;
                // 账号列表选中某一项
                case 2018:
                    // msg.obj carries the account name posted by the item click listener set in
                    // loadData.
                    dropdowusrnameSelected(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Starts the window as a side effect: reads the saved slot count and names, then posts the UI
     * build, so login() may only run once that posted task has created etAccount and etPassword.
     */
    public LoginPopWindow2(Activity activity, Boolean auto,
                           final String account, final String passwordString, LoginListener loginListener, ConfigInfo configInfo) {

        this.mActivity = activity;
        this.mLoginS = loginListener;
        this.configInfo = configInfo;
        mPopupWindow = null;

        mAutoLogin = auto;
        // A count of 0 leaves accounts empty, and loadData then binds no adapter.
        int size = SpModel.getUserNums(mActivity);
        accounts = new ArrayList<String>();
        for (int i = 0; i < size; i++) {

            accounts.add(SpModel.getUserNameByUser(mActivity, "username_" + i));
        }
        showWindow();


    }

    /**
     * 创建PopWindow
     */

    private void createPopWindow(Context context) {
        // The constructor sets mPopupWindow to null, so the first call builds a new window; a
        // later call would dismiss and reuse the existing window and its views.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }

        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(initUI(), Utils.dip2px(mActivity, designWidth), Utils.dip2px(mActivity, designHeight));
        }
        // Focusable so the EditTexts receive keyboard input, not dismissed by outside touches, and
        // resized when the soft keyboard appears.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_PopupAnimation"));

        mPopupWindow.update();
        TextView parent = new TextView(mActivity);
        Utils.E("createPopWindow  " + mActivity.toString());

        // Shown centered with zero offsets.
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

    }

    /**
     * 给PopWindow添加内容
     *
     * @return
     */
    private View initUI() {

        // The layout, drawable, ids and strings are all looked up by name through MResource at run
        // time, so renaming a resource breaks only at run time.
        final View menuView = LayoutInflater.from(mActivity).inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_login"), null);

        menuView.setBackgroundResource(MResource.getIdByDrawable(mActivity, "game_sdk_background"));

        /**
         * View赋值
         */
        ImageView iv_dismiss = (ImageView) menuView.findViewById((MResource.getIdById(mActivity, "iv_dismiss")));

        TextView tv_title = (TextView) menuView.findViewById((MResource.getIdById(mActivity, "tv_title")));
        etAccount = (EditText) menuView.findViewById((MResource.getIdById(mActivity, "et_account")));
        ImageView iv_account_list = (ImageView) menuView.findViewById((MResource.getIdById(mActivity, "iv_account_list")));

        etPassword = (EditText) menuView.findViewById((MResource.getIdById(mActivity, "et_password")));

        Button btnLogin = (Button) menuView.findViewById((MResource.getIdById(mActivity, "btn_login")));

        tvForgetPassword = (TextView) menuView.findViewById((MResource.getIdById(mActivity, "tv_forget_password")));

        ivQQLogin = (ImageView) menuView.findViewById((MResource.getIdById(mActivity, "iv_qq_login")));
        ivSinaLogin = (ImageView) menuView.findViewById((MResource.getIdById(mActivity, "iv_sina_login")));
        ivWechatLogin = (ImageView) menuView.findViewById((MResource.getIdById(mActivity, "iv_wechat_login")));

        tvOneRegister = (TextView) menuView.findViewById((MResource.getIdById(mActivity, "tv_one_register")));
        tvRegisterNow = (TextView) menuView.findViewById((MResource.getIdById(mActivity, "tv_register_now")));
        // 实例账号列表
        lvAccountList = (ListView) menuView.findViewById((MResource.getIdById(mActivity, "lv_account_list")));


        // 各字段真正赋值
        tvRegisterNow.setTextColor(Color.rgb(5, 117, 251));
        // The three link texts share the same blue.
        tvOneRegister.setTextColor(Color.rgb(5, 117, 251));
        tvForgetPassword.setTextColor(Color.rgb(5, 117, 251));
        tv_title.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_loginacc"));
        etAccount.setHint(MResource.getStringByString(mActivity, "game_sdk_win_login_account"));
        etPassword.setHint(MResource.getStringByString(mActivity, "game_sdk_win_login_pass"));
        btnLogin.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_login"));
        tvForgetPassword.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_forgetpassandacc"));
        tvOneRegister.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_oneregister"));
        tvRegisterNow.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_fastregister"));
        // 第三方登录图标根据配置信息显示或隐藏
        if (GMcenter.getConfigInfo().getTHIRDSTATUS() == 1) {
            ivQQLogin.setVisibility(View.VISIBLE);
            ivSinaLogin.setVisibility(View.VISIBLE);
            ivWechatLogin.setVisibility(View.INVISIBLE);
        } else {
            ivQQLogin.setVisibility(View.INVISIBLE);
            ivSinaLogin.setVisibility(View.INVISIBLE);
            ivWechatLogin.setVisibility(View.INVISIBLE);
        }

        /**
         * 内容、事件处理
         */
        // 关闭事件
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel is reported through the listener held by GMcenter, not through mLoginS.
                GMcenter.getInstance(mActivity).getLoginListener().logcancelSuccessed("1");

                mPopupWindow.dismiss();
            }
        });
        // 本地账号下拉显示或隐藏控制
        iv_account_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the dropdown; hideAccountList uses GONE, so the list takes no space
                // while hidden.
                if (lvAccountList.getVisibility() == View.VISIBLE) {
                    hideAccountList();
                } else {
                    showAccountList();
                }
            }
        });
        //忘记密码事件
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed before the next window opens with the same Activity.
                mPopupWindow.dismiss();
                new FindPasswordPopWindow2(mActivity);
            }
        });
        //一键快速注册事件
        tvOneRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // CLOSEREG 1 blocks registration with a toast and keeps this popup open.
                if (configInfo.getCLOSEREG() == 1) {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closereg"));
                } else {
                    mPopupWindow.dismiss();
                    new OneRegisterPopWindow2(mActivity, mLoginS, configInfo);
                }


            }
        });
        // 立即注册事件
        tvRegisterNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (configInfo.getCLOSEREG() == 1) {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closereg"));
                } else {
                    mPopupWindow.dismiss();

                    // ISUSEPHONEREGISTER 1 picks the phone-number registration window; any other
                    // value picks the plain one.
                    if (configInfo.getISUSEPHONEREGISTER() == 1) {
                        new TelRegisterPopWindow(mActivity, mLoginS, configInfo);
                    } else {
                        new RegisterPopWindow(mActivity, mLoginS, configInfo);
                    }
                }


            }
        });

        // QQ登录事件
        ivQQLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqLogin();
            }
        });
        // 新浪登录事件
        ivSinaLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sinaLogin();
            }
        });
        // 微信登录事件
        ivWechatLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only when that package is installed is the loading dialog shown; thirdPartyLogin
                // stops it first and may show it again after launching.
                if (Utils.isInstallApp(mActivity, "com.tencent.mm")) {
                    ProgressDialogUtil.startLoad(mActivity, "");
                    thirdPartyLogin("weixin");
                } else {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_uninstalled_weixin"));
                }
            }
        });

        // 登录事件
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        return menuView;
    }


    /**
     * Binds the dropdown only for a non-empty list; an item click posts message 2018 with the name
     * instead of filling the fields directly, so the handler does the update.
     */
    private void loadData() {
        if (accounts != null && accounts.size() > 0) {
            LoginSpinerAdapter adapter = new LoginSpinerAdapter(mActivity, accounts);
            lvAccountList.setAdapter(adapter);

            lvAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    String aName = accounts.get(position);
                    Message msg = new Message();
                    msg.what = 2018;
                    msg.obj = aName.toString();
                    mHandle.sendMessage(msg);
                }
            });
        }

    }


    /**
     * QQ登录
     */
    private void qqLogin() {

        // Only when ClientInfo.DefaultProductId equals "1151" does it dismiss this popup and open
        // the web popup with "qqlogin"; the two branches of the overlay check differ only in their
        // log text. Any other id shows a fixed toast and keeps the popup open.
        if (ClientInfo.DefaultProductId != null && ClientInfo.DefaultProductId.equals("1151")) {
            mPopupWindow.dismiss();
            if (!OverlayPermissionCompat.check(mActivity)) {
                Utils.E("ToolBarWebPopWindow old");
                ToolBarWebPopWindowFloat_old.getInstance(mActivity).setParam("qqlogin", new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Utils.E("PopupWindow Close");
                    }
                });
            } else {
                Utils.E("ToolBarWebPopWindow new");
                ToolBarWebPopWindowFloat_old.getInstance(mActivity).setParam("qqlogin", new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Utils.E("PopupWindow Close");
                    }
                });
            }
        } else {
            ToastUtil.showShortToast(mActivity, "FaceBook");
        }
    }

    /**
     * 新浪登录
     */
    private void sinaLogin() {
        // Same flow as qqLogin but passes "sinalogin" to the web popup and shows a different fixed
        // toast otherwise.
        if (ClientInfo.DefaultProductId.equals("1151")) {
            mPopupWindow.dismiss();
            if (!OverlayPermissionCompat.check(mActivity)) {
                Utils.E("ToolBarWebPopWindow old");
                ToolBarWebPopWindowFloat_old.getInstance(mActivity).setParam("sinalogin", new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Utils.E("PopupWindow Close");
                    }
                });
            } else {
                Utils.E("ToolBarWebPopWindow new");
                ToolBarWebPopWindowFloat_old.getInstance(mActivity).setParam("sinalogin", new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Utils.E("PopupWindow Close");
                    }
                });
            }
        } else {
            ToastUtil.showShortToast(mActivity, "Google Login");
        }
    }

    public void login() {
        // CLOSELOGIN 1 blocks every login attempt with a toast.
        if (configInfo.getCLOSELOGIN() == 1) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closelogin"));
        } else {
            String loginString = etAccount.getText().toString();
            String pwdString = etPassword.getText().toString();

            // Both fields must be non-empty, otherwise an error toast is shown and no request is
            // sent.
            if (loginString != null && !loginString.equals("") && pwdString != null && !pwdString.equals("")) {

                if (isLoginIng == false) {
                    // 按账号保存的登录类型选择请求方式
                    String loginType = SpModel.getLoginTypeByUser(mActivity, etAccount.getText().toString() + "_logintype");
                    if (TextUtil.isEmpty(loginType)) {
                        loginType = "1";
                    }
                    String loginInfo = "";
                    if (loginType.equals("2")) {// 新浪登录
                        // The JSON is passed through Utils.toEncode and then URL-encoded before
                        // being sent.
                        loginInfo = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("sinalogin", mActivity, etAccount.getText().toString(), etPassword.getText().toString(), configInfo)));
                    } else if (loginType.equals("3")) {// QQ登录
                        loginInfo = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("qqlogin", mActivity, etAccount.getText().toString(), etPassword.getText().toString(), configInfo)));
                    } else if (loginType.equals("4")) {// 微信登录
                        loginInfo = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("wxlogin", mActivity, etAccount.getText().toString(), etPassword.getText().toString(), configInfo)));
                    } else {// 账号密码登录
                        loginInfo = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("login", mActivity, etAccount.getText().toString(), etPassword.getText().toString(), configInfo)));
                    }
                    // The loading dialog opened here is closed in onSuccess or onError for
                    // ACTION_CHECK_LOGIN.
                    ProgressDialogUtil.startLoad(mActivity, "");
                    // LOGIN
                    MarketAPI.checkLogin(mActivity, this, loginInfo);
                    isLoginIng = true;
                }


            } else {
                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_loginerrorinfo"));
            }

        }


    }

    /**
     * Finds the last slot whose name matches and loads that slot's password; with no match j stays
     * 0, so slot 0's password is used. Example: accounts ["a", "b"] and selecting "b" gives j = 1,
     * reading "password_1".
     */
    private void dropdowusrnameSelected(String selectname) {
        etAccount.setText(selectname);
        etAccount.setSelection(selectname.length());
        // 取出所选账号保存的密码
        int j = 0;
        if (selectname != "") {

            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).equals(selectname)) {
                    j = i;
                }
            }
        }
        etPassword.setText(SpModel.getPasswordByUser(mActivity, "password_" + j));


        // Hides the dropdown once a choice is made.
        hideAccountList();
    }

    /**
     * Reads code, sessionid, ischeck, isshiming and uid in that order; if a key is missing, the
     * JSONException is only printed, fields read before it keep their parsed values and later ones
     * stay 0.
     */
    private void getSessionId(String result) {
        String sessionid = null;
        int uid = 0;
        int status = 0;
        int isCheck = 0;
        int isShiming = 0;

        try {
            JSONObject json = new JSONObject(result);
            status = json.getInt("code");
            sessionid = json.getString("sessionid");
            isCheck = json.getInt("ischeck"); //是否验证防沉迷
            isShiming = json.getInt("isshiming");  //是否实名认证
            uid = json.getInt("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only code 1 stores the session and posts message 1; any other code is only logged and no
        // message reaches the handler.
        if (status == 1) {// 登录成功
            SpModel.setSessionId(mActivity, sessionid);
            //游戏SDK用户id
            GMcenter.getInstance(mActivity).setUid(uid);
            // Stored in GMcenter's config so the login tip logic and other SDK parts can read
            // them.
            GMcenter.getConfigInfo().setISCHECK(isCheck);
            GMcenter.getConfigInfo().setISSHIMING(isShiming);
            Message msg = new Message();
            msg.what = status;
            msg.obj = SpModel.getUserName(mActivity);
            mHandle.sendMessage(msg);
        } else {
            Utils.E("first Login Error");
        }
    }

    /**
     * 隐藏账号列表
     */
    private void hideAccountList() {
        if (lvAccountList.getVisibility() == View.VISIBLE) {
            lvAccountList.setVisibility(View.GONE);
        }
    }

    /**
     * 显示账号列表
     */
    private void showAccountList() {
        lvAccountList.setVisibility(View.VISIBLE);
    }

    /**
     * Posts to a Handler on the calling thread's Looper, so the popup is built after the
     * constructor returns, in a later message on that thread.
     */
    private void showWindow() {
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                createPopWindow(mActivity);
                if (mAutoLogin) {
                    etAccount.setText(SpModel.getUserName(mActivity));
                    etPassword.setText(SpModel.getPassword(mActivity));
                    // Places the cursor after the prefilled name.
                    etAccount.setSelection(etAccount.getText().length());
                }
                // Must follow createPopWindow, because lvAccountList is assigned in initUI.
                loadData();
            }
        });
    }

    @Override
    public void onSuccess(int method, Object result) {
        if (method == MarketAPI.ACTION_CHECK_LOGIN) {
            // Cleared before the result checks, so even a null or empty result lets the user
            // retry; those two cases return without posting any message.
            isLoginIng = false;
            ProgressDialogUtil.stopLoad();

            String json = "";

            if (result == null) {
                return;
            }
            if (result.toString().length() < 1) {
                return;
            }

            try {
                // A result equal to the localized network error text only shows a toast; no
                // failure message is posted.
                if (result.toString().equals(MResource.getStringByString(mActivity, "game_sdk_win_net_error"))) {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_net_error"));
                } else {
                    // The raw result is decoded by Utils.jsonDecoder, and code is read here and
                    // again in getSessionId.
                    json = Utils.jsonDecoder(result.toString());
                    JSONObject j = new JSONObject(json);
                    int status = j.getInt("code");

                    if (status == 1) {// 登录成功

                        getSessionId(json);
                        // The float view is set up only when it has not already been added.
                        if (FloatView.getInstance(mActivity).isAddFloatView() == false) {
                            FloatView.getInstance(mActivity).initParams();
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = ErrorPwdOrName;
                        mHandle.sendMessage(msg);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                mHandle.sendEmptyMessage(ErrorPwdOrName);
            }

        }

    }

    /**
     * Only clears the busy flag and the dialog; the listener receives no failure callback.
     */
    @Override
    public void onError(int method, int statusCode) {
        if (method == MarketAPI.ACTION_CHECK_LOGIN) {
            isLoginIng = false;
            ProgressDialogUtil.stopLoad();
        }

    }


    /**
     * 第三方登录
     *
     * @param way
     */
    private void thirdPartyLogin(String way) {
        // Closes the dialog started by the click handler before choosing a branch.
        ProgressDialogUtil.stopLoad();
        // With the named package installed, its activity is started with a "sign" extra (MD5.toMd5
        // of a fixed string's bytes) and the "way" value; request code 1000 routes the result to
        // the hosting Activity's onActivityResult.
        if (Utils.isInstallApp(mActivity, "com.cy.sdk.iwanhudong")) {
            ComponentName componentName = new ComponentName("com.cy.sdk.iwanhudong", "com.cy.sdk.iwanhudong.MainActivity");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.putExtra("sign", MD5.toMd5("yyjiasdk".getBytes()));
            intent.putExtra("way", way);
            mActivity.startActivityForResult(intent, 1000);
            ProgressDialogUtil.startLoad(mActivity, "");
        } else {
            // Otherwise a bundled asset APK is copied into app-private files in 1024-byte chunks;
            // try-with-resources closes both streams, and on any exception the method returns
            // before dismissing the popup.
            try (InputStream is = this.mActivity.getClass().getResourceAsStream("/assets/MediatorSDK.apk");
                 FileOutputStream fos = mActivity.openFileOutput("MediatorSDK.apk", Context.MODE_WORLD_READABLE)) {
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // This is the same path openFileOutput wrote to, passed to the package installer
            // through an ACTION_VIEW intent.
            File file = new File(mActivity.getFilesDir().getPath() + "/MediatorSDK.apk");
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            mActivity.startActivity(intent);
        }
        // Reached after either branch unless the copy failed.
        mPopupWindow.dismiss();
    }

}
