/*
 * Runs a forgot-password popup flow over an Activity. One PopupWindow is switched between three
 * screens built in code: an entry screen that takes a bound phone number or email and requests a
 * verification code, a reset screen that takes the code and a new password twice, and a
 * find-username screen. Input widgets are created once in the constructor and shared by the screen
 * builders, so text such as the address survives a screen switch. Button handlers check input,
 * then call MarketAPI with this object as listener. onSuccess and onError clear a per-request
 * in-flight flag and post coded messages to mHandler, which shows toasts and switches screens or
 * returns to login through GMcenter.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class FindPasswordPopWindow implements ApiAsyncTask.ApiRequestListener {

    /**
     * Shared SDK center. It is used to go back to the login flow through checkLogin, and to reach
     * the login listener when the reset screen is closed.
     */
    private GMcenter gMcenter;
    private Activity mActivity;
    /**
     * Pixel multiplier from ScreenInfo that is applied to every size in this class. Design values
     * are multiplied by it and cast to int, so a 660-unit field at scale 1.5 becomes 990 px.
     */
    private float scale;
    /**
     * The one popup on screen. Each screen switch dismisses it and sets it to null, so that
     * createPopWindow builds a new window around currentWindowView.
     */
    private PopupWindow mPopupWindow;
    /**
     * Root view of the screen to show next. It is assigned before each showWindow call because
     * createPopWindow wraps whatever it holds.
     */
    private View currentWindowView;
    /**
     * Countdown for the resend button. A new instance is created each time the reset screen is
     * built.
     */
    private TimeCount times;
    /**
     * The entry screen shows this field. The reset screen reads its text for display and
     * requestResetPwd sends it, so it must keep its text across screen switches.
     */
    private EditText editSecurityInfo;//绑定的手机或邮箱
    private Button buttonGetCheckCode;
    private Button buttonReGetCheckCode;
    /**
     * Shown next to the current-account label on the reset screen. goToResetpassword fills it from
     * editusername.
     */
    private TextView resetpassword_currentuser;
    private EditText resetpassword_checkcode;
    private EditText resetpassword_neweditpassword1;
    private EditText resetpassword_neweditpassword2;
    private Button resetpassword_button;
    /**
     * Created with empty text in the constructor. goToResetpassword copies its trimmed text into
     * resetpassword_currentuser.
     */
    private EditText editusername;
    private EditText editpassword;
    private EditText editrepassword;
    private EditText editcode;
    /**
     * Phone or email field of the username lookup screen. requestFindAccount checks and sends its
     * trimmed text, and the 4001 success toast appends it.
     */
    private EditText edittextFindAccount;

    /**
     * True while a code request is in flight. requestGetVerifyCode sends nothing while it is set,
     * and the ACTION_VERIFY_CODE_GET branches of onSuccess and onError clear it.
     */
    private boolean getCode;//,忘记密码中，获取验证码
    /**
     * In-flight guard for the reset request. It is set in requestResetPwd and cleared by the
     * ACTION_PWD_REST callbacks.
     */
    private boolean pwdRest;//忘记密码中，重置密码和提交
    /**
     * In-flight guard for the username lookup. It is set in requestFindAccount and cleared by the
     * ACTION_ACCOUNT_FIND callbacks.
     */
    private boolean accountFind;//,忘记密码中，找回用户名
    /**
     * Time in whole seconds of the last accepted code request, or -1 when no wait applies. It is
     * reset to -1 when an address field changes, on each screen switch, and when a send is
     * rejected or its reply can't be parsed.
     */
    private long oldTime = -1;
    /**
     * Set on the first successful send, which is the moment the flow moves to the reset screen.
     * Later successful sends, such as from the resend button, then only show the toast.
     */
    private boolean isReGetcode = false;
    /**
     * Design-unit size of the popup and of the entry screen root, multiplied by scale. At scale
     * 1.5 the popup is 1122 by 1080 px.
     */
    private int designWidth = 748;
    private int designHeight = 720;



    /**
     * Turns result codes posted by showToastTips into UI work on the Looper of the thread that
     * created this object. Codes 2001 and 2002 cover code sending, 3001 and 3002 the password
     * reset, and 4001 and 4002 the username lookup. Each message carries its toast text in
     * msg.obj, and any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            switch (msg.what) {
                // Code sent. The toast is shown every time, and the switch to the reset screen
                // happens only on the first success.
                case 2001:
                    ToastUtil.showShortToast(mActivity, message);
                    // goToResetpassword adds the shared reset widgets to a new layout, and Android
                    // refuses to add a view that already has a parent. The reset screen must
                    // therefore be built only once, which this flag ensures.
                    if (!isReGetcode) {
                        isReGetcode = true;
                        goToResetpassword();
                    }
                    break;
                // All send failures land here. They only show a toast, so the user stays on the
                // current screen and can retry.
                case 2002:
                    ToastUtil.showShortToast(mActivity, message);
                    break;
                case 3001:
                    ToastUtil.showShortToast(mActivity, message);
                    // A successful reset ends the flow. The popup is closed and nulled so no stale
                    // window remains, then checkLogin returns the user to login.
                    if (mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }
                    gMcenter.checkLogin();
                    break;
                case 3002:
                    ToastUtil.showShortToast(mActivity, message);
                    break;
                case 4001:
                    ToastUtil.showShortToast(mActivity, message);
                    // Same closing step as 3001, taken after a username lookup succeeds.
                    if (mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }
                    gMcenter.checkLogin();
                    break;
                case 4002:
                    ToastUtil.showShortToast(mActivity, message);
                    break;
            }
        }
    };

    /**
     * Every shared input widget is built before initUI, because initUI and the later screen
     * builders attach and read these same instances. The entry screen is then built and shown at
     * once, so constructing this object is enough to open the popup.
     */
    public FindPasswordPopWindow(Activity activity) {
        this.mActivity = activity;
        ScreenInfo.getInstance();
        // scale must be set before initUI runs, because every dimension there is multiplied by it.
        scale = ScreenInfo.getScale(mActivity);
        gMcenter = GMcenter.getInstance(mActivity);
        editusername = new EditText(mActivity);
        editusername.setText("");
        editpassword = new EditText(mActivity);
        editpassword.setText("");
        editrepassword = new EditText(mActivity);
        editrepassword.setText("");
        editcode = new EditText(mActivity);
        editcode.setText("");
        editSecurityInfo = new EditText(mActivity);
        buttonGetCheckCode = new Button(mActivity);
        buttonReGetCheckCode = new Button(mActivity);
        resetpassword_currentuser = new TextView(mActivity);
        resetpassword_currentuser.setText("");
        resetpassword_checkcode = new EditText(mActivity);
        resetpassword_checkcode.setText("");
        resetpassword_neweditpassword1 = new EditText(mActivity);
        resetpassword_neweditpassword1.setText("");
        resetpassword_neweditpassword2 = new EditText(mActivity);
        resetpassword_neweditpassword2.setText("");
        resetpassword_button = new Button(mActivity);
        edittextFindAccount = new EditText(mActivity);
        // initUI has to finish before showWindow, because createPopWindow wraps the view stored in
        // currentWindowView.
        currentWindowView = initUI();
        showWindow();
    }

    /**
     * 忘记密码--->页面--->重置密码
     */
    private void goToResetpassword() {
        // Clears the send throttle, so the first resend on the new screen is not measured against
        // the request that led here.
        oldTime = -1;
        // The old popup must be dismissed and nulled because createPopWindow only builds a window
        // when the field is null. Without this, the old window with the entry screen would be
        // shown again.
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            mPopupWindow = null;
        }
        // Copies the trimmed username text into the display view before the screen is built around
        // it.
        resetpassword_currentuser.setText(editusername.getText().toString().trim());
        currentWindowView = createResetPasswordUi();
        showWindow();
    }

    /**
     * 忘记密码--->页面--->重置密码 create
     */

    public View createResetPasswordUi() {
        // Closing this screen also reports a cancel to the login listener with "1". The back
        // button dismisses and returns to the login flow through checkLogin.
        BasePopBackground popBackground = new BasePopBackground(mActivity, scale, true, true, false, new PopWindowInterface() {
            @Override
            public void closewindow() {
                mPopupWindow.dismiss();
                gMcenter.getLoginListener().logcancelSuccessed("1");
            }

            @Override
            public void backbuttonclick() {
                mPopupWindow.dismiss();
                gMcenter.checkLogin();
            }
        });
        // Full width and 720 design units tall, the same as designHeight, so the background fills
        // the popup.
        RelativeLayout.LayoutParams background = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (720 * scale));
        popBackground.setLayoutParams(background);

        RelativeLayout.LayoutParams titlelayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout titleLayout = new LinearLayout(mActivity);
        titleLayout.setLayoutParams(titlelayout);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A margin set after setLayoutParams still applies, because the view keeps this same
        // params object and reads it at layout time.
        titlelayout.topMargin = (int) (48 * scale);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView findpswtitle = new TextView(mActivity);
        findpswtitle.setTextColor(Color.WHITE);
        findpswtitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_reset"));
        findpswtitle.getPaint().setFakeBoldText(true);
        findpswtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
        titleLayout.addView(findpswtitle);

        // center layout
        RelativeLayout.LayoutParams containerIndParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout containerInd = new LinearLayout(mActivity);
        containerInd.setLayoutParams(containerIndParam);
        containerInd.setOrientation(LinearLayout.VERTICAL);
        // The fields start 120 design units down, below the title placed at 48.
        containerIndParam.topMargin = (int) (120 * scale);
        containerInd.setGravity(Gravity.CENTER_HORIZONTAL);

        // This row shows the current-account label with the entered phone or email, then the
        // shared username view.
        LinearLayout.LayoutParams vparam = new LinearLayout.LayoutParams((int) (660 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout verticalLayout = new LinearLayout(mActivity);
        verticalLayout.setLayoutParams(vparam);
        verticalLayout.setOrientation(LinearLayout.HORIZONTAL);
        verticalLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView currentuser = new TextView(mActivity);
        currentuser.setTextColor(Color.parseColor("#047fef"));
        // The label text is fixed when the screen is built. It does not follow later edits to
        // editSecurityInfo.
        currentuser.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_curacc") + editSecurityInfo.getText().toString());
        currentuser.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        resetpassword_currentuser.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        resetpassword_currentuser.setTextColor(Color.parseColor("#047fef"));
        verticalLayout.addView(currentuser);
        verticalLayout.addView(resetpassword_currentuser);
        containerInd.addView(verticalLayout);

        // tparams is one object shared by the code field and both password fields. Changing its
        // size or margin changes all three rows.
        LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
        tparams.topMargin = (int) (36 * scale);
        resetpassword_checkcode.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpcode"));
        resetpassword_checkcode.setLayoutParams(tparams);
        // The long-message variation on a text class keeps the code visible. The two password
        // fields below use the password variation, which masks input.
        resetpassword_checkcode.setInputType(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE | InputType.TYPE_CLASS_TEXT);
        resetpassword_checkcode.setSingleLine(true);
        Utils.setBackground(resetpassword_checkcode);
        resetpassword_checkcode.setGravity(Gravity.CENTER_VERTICAL);
        resetpassword_checkcode.setPadding((int) (24 * scale), 0, 0, 0);
        resetpassword_checkcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        resetpassword_checkcode.setTextColor(Color.rgb(0, 0, 0));
        resetpassword_checkcode.setBackgroundResource(MResource
                .getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
        containerInd.addView(resetpassword_checkcode);

        resetpassword_neweditpassword1.setHint(MResource.getStringByString(mActivity, "game_sdk_win_pass_inpnewpass"));
        resetpassword_neweditpassword1.setLayoutParams(tparams);
        // Masked input. The same style is used for the confirmation field so both entries look
        // alike.
        resetpassword_neweditpassword1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        resetpassword_neweditpassword1.setSingleLine(true);
        Utils.setBackground(resetpassword_neweditpassword1);
        resetpassword_neweditpassword1.setGravity(Gravity.CENTER_VERTICAL);
        resetpassword_neweditpassword1.setPadding((int) (24 * scale), 0, 0, 0);
        resetpassword_neweditpassword1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        resetpassword_neweditpassword1.setTextColor(Color.rgb(0, 0, 0));
        resetpassword_neweditpassword1.setBackgroundResource(MResource
                .getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
        containerInd.addView(resetpassword_neweditpassword1);

        resetpassword_neweditpassword2.setHint(MResource.getStringByString(mActivity,
                "game_sdk_win_pass_inpsurenewpass"));
        resetpassword_neweditpassword2.setLayoutParams(tparams);
        resetpassword_neweditpassword2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        resetpassword_neweditpassword2.setSingleLine(true);
        Utils.setBackground(resetpassword_neweditpassword2);
        resetpassword_neweditpassword2.setGravity(Gravity.CENTER_VERTICAL);
        resetpassword_neweditpassword2.setPadding((int) (24 * scale), 0, 0, 0);
        resetpassword_neweditpassword2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        resetpassword_neweditpassword2.setTextColor(Color.rgb(0, 0, 0));
        resetpassword_neweditpassword2.setBackgroundResource(MResource
                .getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
        containerInd.addView(resetpassword_neweditpassword2);

        LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
        tvparams.topMargin = (int) (36 * scale);
        resetpassword_button.setLayoutParams(tvparams);
        resetpassword_button.setGravity(Gravity.CENTER);
        resetpassword_button.setPadding(0, 0, 0, 0);
        resetpassword_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        resetpassword_button.setTextColor(Color.WHITE);
        resetpassword_button.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_save"));
        resetpassword_button.setBackgroundResource(MResource.getIdByName(mActivity, "drawable",
                "game_sdk_inputbox2"));
        // Swaps the background on press and on release to show a pressed state.
        resetpassword_button.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable",
                            "game_sdk_inputbox2_click"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable",
                            "game_sdk_inputbox2"));
                }
                // Returning false leaves the touch event unconsumed, so the button's click
                // listener still fires.
                return false;
            }
        });
        resetpassword_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                reSetPwd();
            }
        });

        // Shares tvparams with the save button, so both buttons get the same 660 by 72 size and
        // 36-unit top margin.
        buttonReGetCheckCode.setLayoutParams(tvparams);
        buttonReGetCheckCode.setGravity(Gravity.CENTER);
        buttonReGetCheckCode.setPadding(0, 0, 0, 0);
        buttonReGetCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        buttonReGetCheckCode.setTextColor(Color.WHITE);
        buttonReGetCheckCode.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_resendcode"));
        buttonReGetCheckCode.setBackgroundResource(MResource
                .getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));

        buttonReGetCheckCode.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable",
                            "game_sdk_inputbox2_click"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable",
                            "game_sdk_inputbox2"));
                }
                return false;
            }
        });

        // A 60-second countdown ticking once per second, which matches the 60-second throttle in
        // getVerifyCode.
        times = new TimeCount(60 * 1000, 1000);

        // times.start() runs after every click whatever getVerifyCode decides. From then on,
        // onTick keeps the button unclickable until onFinish.
        buttonReGetCheckCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
                times.start();
            }
        });
        // Order in the column: the three fields added above, then the save button, then the resend
        // button.
        containerInd.addView(resetpassword_button);
        containerInd.addView(buttonReGetCheckCode);
        popBackground.addView(titleLayout);
        popBackground.addView(containerInd);
        return popBackground;
    }

    /***
     * 获取验证码
     */
    private void getVerifyCode() {
        // The address must pass checkPhoneAndEmail before any timing check, so invalid input never
        // changes oldTime.
        String emailOrPhone = editSecurityInfo.getText().toString().trim();
        if (!ToolsUtil.checkPhoneAndEmail(emailOrPhone)) {
            ToastUtil.showShortToast(mActivity,
                    MResource.getStringByString(mActivity, "game_sdk_win_account_mailerr"));
        } else {
            // Time in whole seconds. For example, a first valid click at 1000 sends and stores
            // 1000. A click at 1030 gives addTime 30 and only shows the wait toast. A click at
            // 1060 gives 60, which is not below 60, so it sends and stores 1060.
            long curTime = System.currentTimeMillis() / 1000;
            // 第一次点击
            if (oldTime == -1) {
                oldTime = curTime;
                requestGetVerifyCode();
            } else {
                long addTime = (System.currentTimeMillis() / 1000) - oldTime;
                if (addTime < 60) {
                    ToastUtil.showShortToast(mActivity,
                            MResource.getStringByString(mActivity, "game_sdk_win_account_waitsend"));
                } else {
                    oldTime = curTime;
                    requestGetVerifyCode();
                }
            }
        }
    }

    /*****
     * 请求获取验证码
     */
    private void requestGetVerifyCode() {
        // A second request is blocked until a callback for this action clears getCode. That
        // callback also stops the progress dialog started here.
        if (!getCode) {
            ProgressDialogUtil.startLoad(mActivity,
                    MResource.getStringByString(mActivity, "game_sdk_data_loading"));
            // Builds the payload with getCheckCodeJsonInfo for type "checkcode" and the raw
            // address. It is passed through Utils.toEncode, then URL-encoded before MarketAPI
            // sends it.
            MarketAPI.verifyCodeGet2(mActivity, this, URLEncoder.encode(
                    Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", mActivity,
                            editSecurityInfo.getText().toString(), "", "", ""))));
            getCode = true;
        }
    }

    // 忘记密码页面，重置密码按钮事件
    private void reSetPwd() {
        // Checks run in order and stop at the first failure: empty code, then
        // ToolsUtil.checkPassword on the first password, then equality of the two. Values are
        // trimmed first, so " abc " and "abc" count as equal.
        String pwd = resetpassword_neweditpassword1.getText().toString().trim();
        String repwd = resetpassword_neweditpassword2.getText().toString().trim();
        String code = resetpassword_checkcode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortToast(mActivity,
                    MResource.getStringByString(mActivity, "game_sdk_win_account_codenull"));
        } else if (!ToolsUtil.checkPassword(pwd)) {
            ToastUtil.showShortToast(mActivity,
                    MResource.getStringByString(mActivity, "game_sdk_win_account_passinfo"));
        } else if (!pwd.equals(repwd)) {
            ToastUtil.showShortToast(mActivity,
                    MResource.getStringByString(mActivity, "game_sdk_win_account_passsureinfo"));
        } else {
            requestResetPwd();
        }
    }

    /**
     * Sends the trimmed code, address and both passwords. pwdRest blocks repeat sends until an
     * ACTION_PWD_REST callback clears it.
     */
    private void requestResetPwd() {
        if (!pwdRest) {
            MarketAPI.pwdRest(mActivity, this,
                    resetpassword_checkcode.getText().toString().trim(), editSecurityInfo
                            .getText().toString().trim(), resetpassword_neweditpassword1.getText()
                            .toString().trim(), resetpassword_neweditpassword2.getText().toString()
                            .trim());
            pwdRest = true;
        }
    }

    /**
     * Results travel as coded messages instead of touching views directly. Whatever thread a
     * MarketAPI callback runs on, the toast and screen changes then run on mHandler's Looper.
     */
    protected void showToastTips(int what, String message) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    /***
     * 展示window
     */
    private void showWindow() {
        // Nothing is shown once the activity is finishing.
        if (mActivity instanceof Activity && !mActivity.isFinishing())
            createPopWindow(new TextView(mActivity));
    }

    private void createPopWindow(TextView anchorView) {
        // A window is built only when none exists. Callers null mPopupWindow first, so the new
        // window wraps the current currentWindowView at the design size times scale.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(currentWindowView, (int) (scale * designWidth),
                    (int) (scale * designHeight));
        }
        // Focusable lets the popup's EditTexts take keyboard input. Outside touches don't close
        // it, and adjust-resize resizes the window when the soft keyboard opens. All of this is
        // set before showAtLocation.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_MyAnim"));
        mPopupWindow.update();
        // Centered on screen with zero offset. The new TextView from showWindow is passed as the
        // parent argument.
        mPopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds the entry screen: a title, the phone or email field, the get-code button and a
     * customer-service line, inside a BasePopBackground. Here close only dismisses, and back
     * dismisses and returns to login.
     */
    private View initUI() {
        RelativeLayout containerlayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams containerlayoutparam = new RelativeLayout.LayoutParams((int) (designWidth * scale),
                (int) (designHeight * scale));
        containerlayout.setLayoutParams(containerlayoutparam);
        BasePopBackground iv = new BasePopBackground(mActivity, scale, false, true, true, new PopWindowInterface() {
            @Override
            public void closewindow() {
                mPopupWindow.dismiss();
            }

            @Override
            public void backbuttonclick() {
                mPopupWindow.dismiss();
                gMcenter.checkLogin();
            }
        });
        // The background is 580 design units tall and starts 48 from the top, inside a root sized
        // designWidth by designHeight.
        RelativeLayout.LayoutParams ivlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (580 * scale));
        iv.setLayoutParams(ivlayout);
        ivlayout.topMargin = (int) (48 * scale);

        // title layout
        RelativeLayout.LayoutParams parentlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout tipsLayout = new LinearLayout(mActivity);
        tipsLayout.setLayoutParams(parentlayout);
        tipsLayout.setOrientation(LinearLayout.HORIZONTAL);
        parentlayout.topMargin = (int) (48 * scale);
        tipsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView tipsTextView = new TextView(mActivity);
        tipsTextView.setTextColor(Color.WHITE);
        tipsTextView.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_findpass"));
        tipsTextView.getPaint().setFakeBoldText(true);
        tipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
        tipsLayout.addView(tipsTextView);

        // center layout
        RelativeLayout.LayoutParams centerlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout containerInd = new LinearLayout(mActivity);
        containerInd.setLayoutParams(centerlayout);
        containerInd.setOrientation(LinearLayout.HORIZONTAL);// 横向
        // The form starts 180 design units down, so it sits below the title at 48.
        centerlayout.topMargin = (int) (180 * scale);
        containerInd.setGravity(Gravity.CENTER);
        // The input row and its inner layout both use 660 by 72. Margins are zeroed and the inner
        // layout is centered vertically.
        LinearLayout.LayoutParams editbglytparams = Utils.generateParam(660, 72, scale);
        editbglytparams.bottomMargin = 0;
        editbglytparams.topMargin = 0;
        editbglytparams.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout firstInsideLayout = new LinearLayout(mActivity);
        firstInsideLayout.setLayoutParams(editbglytparams);
        LinearLayout editbglyt = new LinearLayout(mActivity);
        LinearLayout.LayoutParams editRowParams = Utils.generateParam(660, 72, scale);
        editRowParams.topMargin = (int) (15 * scale);
        editbglyt.setLayoutParams(editRowParams);
        editbglyt.setOrientation(LinearLayout.HORIZONTAL);// 横向
        editbglyt.setBackgroundResource(MResource.getIdByName(mActivity, "drawable",
                "game_sdk_inputbox"));
        editbglyt.setGravity(Gravity.CENTER_VERTICAL);
        // Empties the address field. The button's visibility follows that field through the
        // watcher below.
        final Button clearNameBtn = Utils.generateButton(mActivity, Utils.generateParam(30, 30, scale),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editSecurityInfo.setText("");
                    }
                });
        LinearLayout.LayoutParams editPasswordlytparams = Utils.generateParam(660, 72, scale);
        editSecurityInfo.setLayoutParams(editPasswordlytparams);
        editSecurityInfo.setHint(MResource.getStringByString(mActivity,
                "game_sdk_win_account_inpmail"));
        editSecurityInfo.setSingleLine(true);
        editSecurityInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        // The text color comes from the "game_sdk_black" color resource, looked up by name through
        // MResource.
        editSecurityInfo.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
        editSecurityInfo.setPadding((int) (24 * scale), 0, 0, 0);
        editSecurityInfo.setSingleLine(true);
        editSecurityInfo.setBackgroundResource(MResource
                .getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
        editSecurityInfo.setGravity(Gravity.CENTER_VERTICAL);
        // Any edit resets oldTime to -1, so switching to a different address lifts the 60-second
        // wait and allows an immediate request.
        editSecurityInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                oldTime = -1;
                // Hidden when the field is empty and visible otherwise; a fully deleted address
                // hides it again.
                if (editable.length() <= 0) {
                    clearNameBtn.setVisibility(View.GONE);
                } else {
                    clearNameBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        firstInsideLayout.addView(editSecurityInfo);
        editbglyt.addView(firstInsideLayout);

        LinearLayout.LayoutParams secondparentlayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout formColumn = new LinearLayout(mActivity);
        formColumn.setLayoutParams(secondparentlayout);
        formColumn.setOrientation(LinearLayout.VERTICAL);// 竖向

        LinearLayout.LayoutParams checkcodelayout = new LinearLayout.LayoutParams((int) (660 * scale),
                (int) (72 * scale));
        checkcodelayout.topMargin = (int) (36 * scale);
        LinearLayout miaomaLyt = new LinearLayout(mActivity);
        miaomaLyt.setLayoutParams(checkcodelayout);
        miaomaLyt.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams buttonparam = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));
        buttonGetCheckCode.setLayoutParams(buttonparam);
        buttonGetCheckCode
                .setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_getcode"));
        buttonGetCheckCode.setTextColor(Color.WHITE);
        TextPaint tp = buttonGetCheckCode.getPaint();
        buttonGetCheckCode.setPadding(0, 0, 0, 0);
        tp.setFakeBoldText(true);
        buttonGetCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        buttonGetCheckCode.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
        // Uses the same check and throttle as the resend button but starts no countdown. On
        // success the 2001 message moves to the reset screen.
        buttonGetCheckCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });

        miaomaLyt.addView(buttonGetCheckCode);
        formColumn.addView(editbglyt);
        formColumn.addView(miaomaLyt);

        // third parent layout (forgot username)
        LinearLayout.LayoutParams thirdparentlayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * scale));
        thirdparentlayout.topMargin = (int) (56 * scale);
        LinearLayout thirdLayout = new LinearLayout(mActivity);
        thirdLayout.setLayoutParams(thirdparentlayout);
        thirdLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams bangdingTvparam = new LinearLayout.LayoutParams((int) (160 * scale), (int) (40 * scale));
        TextView bangdingTv = new TextView(mActivity);
        bangdingTv.setLayoutParams(bangdingTvparam);
        bangdingTv.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_pass_forgetusername"));
        bangdingTv.getPaint().setFakeBoldText(true);
        bangdingTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        bangdingTv.setTextColor(Color.rgb(5, 117, 251));
        bangdingTv.setPadding(0, (int) (10 * scale), 0, 0);
        bangdingTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToFindAccount();
            }
        });
        thirdLayout.addView(bangdingTv);

        // four parent layout (kefu)
        LinearLayout.LayoutParams fourthLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * scale));
        fourthLayoutparams.topMargin = (int) (56 * scale);
        LinearLayout fourthLayout = new LinearLayout(mActivity);
        fourthLayout.setLayoutParams(fourthLayoutparams);
        fourthLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams kefuTvparam = Utils.generateParam(660, 40, scale);
        kefuTvparam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        TextView kefuTv = new TextView(mActivity);
        kefuTv.setLayoutParams(kefuTvparam);
        // The customer-service line joins the localized label, a space and the KEFU value from
        // GMcenter's config.
        kefuTv.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_kefutext")
                + " " + GMcenter.getConfigInfo().getKEFU());
        kefuTv.getPaint().setFakeBoldText(true);
        kefuTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        kefuTv.setTextColor(Color.rgb(5, 117, 251));
        kefuTv.setPadding(0, (int) (5 * scale), 0, 0);
        fourthLayout.addView(kefuTv);

        // Stacks the form and the customer-service line vertically. This column is the only child
        // of the centered container.
        LinearLayout.LayoutParams centerColumnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout centerColumn = new LinearLayout(mActivity);
        centerColumn.setLayoutParams(centerColumnParams);
        centerColumn.setOrientation(LinearLayout.VERTICAL);// 竖向
        centerColumn.addView(formColumn);
        centerColumn.addView(fourthLayout);
        containerInd.addView(centerColumn);
        iv.addView(tipsLayout);
        iv.addView(containerInd);
        containerlayout.addView(iv);
        return containerlayout;
    }

    /**
     * 忘记密码--->点击找回用户名
     */
    private void goToFindAccount() {
        // Clears the throttle and replaces the popup with the username lookup screen. It uses the
        // same dismiss-and-null step as goToResetpassword so that createPopWindow builds a new
        // window.
        oldTime = -1;
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            mPopupWindow = null;
        }
        currentWindowView = createFindAccountUi();
        showWindow();
    }

    /**
     * 忘记密码--->找回用户名
     */
    private View createFindAccountUi() {
        // Builds the username lookup screen with the same background geometry as the entry screen.
        // It has a title, a phone or email field, a submit button and two info lines, the last
        // being the customer-service contact.
        RelativeLayout containerlayout = new RelativeLayout(mActivity);
        LinearLayout.LayoutParams containerlayoutparam = new LinearLayout.LayoutParams((int) (designWidth * scale),
                (int) (designHeight * scale));
        containerlayout.setLayoutParams(containerlayoutparam);
        BasePopBackground iv = new BasePopBackground(mActivity, scale, false, true, true, new PopWindowInterface() {
            @Override
            public void closewindow() {
                mPopupWindow.dismiss();
            }

            @Override
            public void backbuttonclick() {
                mPopupWindow.dismiss();
                gMcenter.checkLogin();
            }
        });
        RelativeLayout.LayoutParams ivlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (580 * scale));
        iv.setLayoutParams(ivlayout);
        ivlayout.topMargin = (int) (48 * scale);

        // title parent layout
        RelativeLayout.LayoutParams parentlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout parentlayoutcontainerInd = new LinearLayout(mActivity);
        parentlayoutcontainerInd.setLayoutParams(parentlayout);
        parentlayoutcontainerInd.setOrientation(LinearLayout.HORIZONTAL);
        parentlayout.topMargin = (int) (48 * scale);
        parentlayoutcontainerInd.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView parentlayoutTv = new TextView(mActivity);
        parentlayoutTv.setTextColor(Color.WHITE);
        parentlayoutTv
                .setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_findaccount"));
        parentlayoutTv.getPaint().setFakeBoldText(true);
        parentlayoutTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
        parentlayoutcontainerInd.addView(parentlayoutTv);

        // center layout
        RelativeLayout.LayoutParams centerlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout centercontainerInd = new LinearLayout(mActivity);
        centercontainerInd.setLayoutParams(centerlayout);
        centercontainerInd.setOrientation(LinearLayout.VERTICAL);// 竖向
        // The form starts 144 design units down, leaving room for the title at 48.
        centerlayout.topMargin = (int) (144 * scale);
        centercontainerInd.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams editbglytparams = Utils.generateParam(660, 72, scale);
        LinearLayout.LayoutParams editPasswordlytparams = Utils.generateParam(660, 72, scale);
        LinearLayout.LayoutParams editclearBtnparams = Utils.generateParam(30, 30, scale);
        LinearLayout editbglyt = new LinearLayout(mActivity);
        editbglyt.setOrientation(LinearLayout.HORIZONTAL);
        editbglyt.setLayoutParams(editbglytparams);
        // Empties edittextFindAccount. Its visibility is driven by the watcher below.
        final Button clearNameBtn = Utils.generateButton(mActivity, editclearBtnparams,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edittextFindAccount.setText("");
                    }
                });

        edittextFindAccount.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
        edittextFindAccount.setSingleLine(true);
        edittextFindAccount.setLayoutParams(editPasswordlytparams);
        edittextFindAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        edittextFindAccount.setPadding((int) (24 * scale), 0, 0, 0);
        edittextFindAccount.setBackgroundResource(MResource.getIdByName(mActivity, "drawable",
                "game_sdk_inputbox"));
        edittextFindAccount.setHint(MResource
                .getStringByString(mActivity, "game_sdk_win_account_inpmail"));
        // As on the entry screen, any edit resets oldTime and toggles the clear button.
        edittextFindAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                oldTime = -1;
                if (editable.length() <= 0) {
                    clearNameBtn.setVisibility(View.GONE);
                } else {
                    clearNameBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        editbglyt.addView(edittextFindAccount);
        centercontainerInd.addView(editbglyt);

        LinearLayout.LayoutParams submitlayout = new LinearLayout.LayoutParams((int) (660 * scale),
                (int) (72 * scale));
        submitlayout.topMargin = (int) (36 * scale);
        // Submit button sized like the other rows, 660 by 72 with a 36-unit top margin. Its click
        // goes to requestFindAccount.
        Button submitBtn = new Button(mActivity);
        submitBtn.setLayoutParams(submitlayout);
        submitBtn.setPadding(0, 0, 0, 0);
        submitBtn.setGravity(Gravity.CENTER);
        submitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        submitBtn.setBackgroundResource(MResource.getIdByName(mActivity, "drawable",
                "game_sdk_inputbox2"));
        submitBtn.setTextColor(Color.WHITE);
        submitBtn.getPaint().setFakeBoldText(true);
        submitBtn.setText(MResource
                .getStringByString(mActivity, "game_sdk_win_pass_findaccount"));
        submitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFindAccount();

            }
        });
        centercontainerInd.addView(submitBtn);
        // Two info lines follow the button: a 50-unit line of fixed help text, then a 72-unit line
        // with the customer-service contact, centered.
        LinearLayout.LayoutParams textviewlp=new LinearLayout.LayoutParams((int)(660*scale),(int)(50*scale));
        textviewlp.topMargin=(int)(5*scale);
        LinearLayout textviewlyt=new LinearLayout(mActivity);
        textviewlyt.setLayoutParams(textviewlp);
        textviewlyt.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams mingchengparam =new LinearLayout.LayoutParams((int)(660*scale),(int)(50*scale));
        TextView mingchengTv =new TextView(mActivity);
        mingchengTv.setLayoutParams(mingchengparam);
        mingchengTv.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_findusernametext"));
        mingchengTv.getPaint().setFakeBoldText(true);
        mingchengTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*scale);
        mingchengTv.setTextColor(Color.rgb(5, 117, 251));
        mingchengTv.setPadding(0,(int)(10*scale),0,0);
        textviewlyt.addView(mingchengTv);

        LinearLayout.LayoutParams textviewlp01=new LinearLayout.LayoutParams((int)(660*scale),(int)(72*scale));
        LinearLayout textviewlyt01=new LinearLayout(mActivity);
        textviewlyt01.setLayoutParams(textviewlp01);
        textviewlyt01.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams mingchengparam01 =new LinearLayout.LayoutParams((int)(660*scale),(int)(72*scale));
        TextView mingchengTv01 =new TextView(mActivity);
        mingchengTv01.setLayoutParams(mingchengparam01);
        mingchengTv01.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_kefutext")+" "+GMcenter.getConfigInfo().getKEFU());
        mingchengTv01.getPaint().setFakeBoldText(true);
        mingchengTv01.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*scale);
        mingchengTv01.setTextColor(Color.rgb(5, 117, 251));
        mingchengTv01.setPadding(0,(int)(5*scale),0,0);
        mingchengTv01.setGravity(Gravity.CENTER);
        textviewlyt01.addView(mingchengTv01);
        centercontainerInd.addView(textviewlyt);
        centercontainerInd.addView(textviewlyt01);
        iv.addView(parentlayoutcontainerInd);
        iv.addView(centercontainerInd);

        containerlayout.addView(iv);
        return containerlayout;
    }

    /**
     * 忘记密码--->找回用户名>请求Api获取用户名
     */
    private void requestFindAccount() {
        // Same phone-or-email check as code requests. Invalid input shows the error toast and
        // sends nothing.
        if (!ToolsUtil.checkPhoneAndEmail(edittextFindAccount.getText().toString().trim())) {
            ToastUtil.showShortToast(mActivity,
                    MResource.getStringByString(mActivity, "game_sdk_win_account_mailerr"));
        } else {
            // accountFind blocks repeat lookups until an ACTION_ACCOUNT_FIND callback clears it.
            // The loading dialog is stopped there as well.
            if (!accountFind) {
                ProgressDialogUtil.startLoad(mActivity,
                        MResource.getStringByString(mActivity, "game_sdk_data_loading"));
                MarketAPI.accountFind(mActivity, this, edittextFindAccount.getText().toString()
                        .trim());
                accountFind = true;
            }
        }
    }

    /**
     * Each branch first clears its in-flight flag and stops the progress dialog. It then decodes
     * the body with Utils.jsonDecoder, parses it as JSON and reads "code", where 1 means success.
     * Results go out through showToastTips, so UI changes run on mHandler's thread.
     */
    @Override
    public void onSuccess(int action, Object obj) {
        switch (action) {
            case MarketAPI.ACTION_VERIFY_CODE_GET:
                getCode = false;
                ProgressDialogUtil.stopLoad();
                // With a null or empty body the flag is already cleared, no toast appears, and
                // oldTime keeps the value set when the request went out.
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        String result = Utils.jsonDecoder(obj.toString());
                        if (result != null) {
                            JSONObject json = new JSONObject(result);
                            // getInt throws when "code" is missing or not numeric, which sends
                            // control to the catch below.
                            int code = json.getInt("code");
                            if (code == 1) {
                                showToastTips(
                                        2001,
                                        MResource
                                                .getStringByString(mActivity,
                                                        "game_sdk_win_account_sendsuc")
                                                + editSecurityInfo.getText()
                                                .toString());
                            } else {
                                oldTime = -1;
                                String checkstr = editSecurityInfo.getText()
                                        .toString();
                                if (checkstr.indexOf("@") != -1) {
                                    showToastTips(
                                            2002,
                                            MResource
                                                    .getStringByString(
                                                            mActivity,
                                                            "game_sdk_win_account_emailnobind"));
                                } else {
                                    showToastTips(
                                            2002,
                                            MResource
                                                    .getStringByString(
                                                            mActivity,
                                                            "game_sdk_win_account_phonenobind"));
                                }
                            }
                        } else {
                            // A null result from jsonDecoder is treated as a send error, with the
                            // same throttle reset.
                            oldTime = -1;
                            showToastTips(
                                    2002,
                                    MResource.getStringByString(mActivity,
                                            "game_sdk_win_account_senderr"));
                        }
                    } catch (Exception e) {
                        // A parse exception shows the send-error toast and clears the throttle. The
                        // dialog has already been stopped above.
                        oldTime = -1;
                        e.printStackTrace();
                        showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                    }
                }
                break;
            // Code 1 posts 3001, which closes the popup and returns to login. Other codes and
            // parse failures post 3002, which only shows a toast, so the user can correct the
            // input and save again. A null decode result shows nothing.
            case MarketAPI.ACTION_PWD_REST:
                pwdRest = false;
                ProgressDialogUtil.stopLoad();
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        String result = Utils.jsonDecoder(obj.toString());
                        if (result != null) {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            if (code == 1) {
                                showToastTips(
                                        3001,
                                        MResource.getStringByString(mActivity,
                                                "game_sdk_win_pass_resetsuc"));
                            } else {
                                showToastTips(
                                        3002,
                                        MResource.getStringByString(mActivity,
                                                "game_sdk_win_pass_reseterr"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastTips(3002, MResource.getStringByString(mActivity, "game_sdk_win_pass_reseterr"));
                    }
                }
                break;
            // Code 1 posts 4001 with the trimmed looked-up address appended to the success text,
            // and the handler then closes the popup and returns to login. Other codes and parse
            // failures post 4002.
            case MarketAPI.ACTION_ACCOUNT_FIND:
                accountFind = false;
                ProgressDialogUtil.stopLoad();
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        String result = Utils.jsonDecoder(obj.toString());
                        if (result != null) {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            if (code == 1) {
                                showToastTips(
                                        4001,
                                        MResource.getStringByString(mActivity,
                                                "game_sdk_win_pass_findaccountsuc")
                                                + edittextFindAccount.getText()
                                                .toString().trim());
                            } else {
                                showToastTips(
                                        4002,
                                        MResource.getStringByString(mActivity,
                                                "game_sdk_win_pass_findaccounterr"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse failures give the same toast as a non-1 code.
                        showToastTips(4002, MResource.getStringByString(mActivity, "game_sdk_win_pass_findaccounterr"));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request failures only clear the in-flight flag and stop the dialog, with no toast. For code
     * requests oldTime stays unchanged, so a failed send still counts toward the 60-second wait.
     */
    @Override
    public void onError(int action, int code) {
        switch (action) {
            case MarketAPI.ACTION_VERIFY_CODE_GET:
                getCode = false;
                ProgressDialogUtil.stopLoad();
                break;
            case MarketAPI.ACTION_PWD_REST:
                ProgressDialogUtil.stopLoad();
                pwdRest = false;
                break;
            case MarketAPI.ACTION_ACCOUNT_FIND:
                ProgressDialogUtil.stopLoad();
                accountFind = false;
                break;
            default:
                break;
        }
    }

    /**
     * 倒计时函数
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the 60 seconds end, the button gets the recheck label and becomes clickable again.
         */
        @Override
        public void onFinish() {
            buttonReGetCheckCode
                    .setText(MResource
                            .getStringByString(mActivity, "game_sdk_win_pass_recheck"));
            buttonReGetCheckCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // This timer drives buttonReGetCheckCode. It is made unclickable on every tick and
            // clickable again only in onFinish.
            buttonReGetCheckCode.setClickable(false);
            // Whole seconds left come from integer division, so 59999 ms gives "59" followed by
            // the localized seconds text.
            buttonReGetCheckCode.setText(millisUntilFinished / 1000 + MResource.getStringByString(mActivity,
                    "game_sdk_time_second"));
        }
    }
}
