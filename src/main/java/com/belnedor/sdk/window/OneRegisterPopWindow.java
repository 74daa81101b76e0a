/*
 * Builds and shows a centered one-tap registration popup that prefills a generated account name,
 * checks the account and password, sends a single registration request and reacts to the server's
 * answer. The constructor creates the input widgets, then showWindow builds the layout through
 * initUI and shows it unless the activity is finishing. The register button calls register, which
 * validates the input and calls MarketAPI.registerOne with this object as the listener. isRequest
 * blocks a second request until onSuccess or onError clears it. onSuccess decodes the reply,
 * getResultCode maps the server code to a message for mHandler, and mHandler shows a toast; on
 * success it also saves the credentials and opens LoginPopWindow.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.lib.EventUtils;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the result of the one-tap registration call through ApiRequestListener. The lint
 * suppression covers the anonymous Handler subclass in mHandler, which holds a reference to this
 * window.
 */
@SuppressLint("HandlerLeak")
public class OneRegisterPopWindow implements ApiAsyncTask.ApiRequestListener {
    private Activity mActivity;
    private PopupWindow mPopupWindow;

    /**
     * Screen scale factor from ScreenInfo. Every pixel and text size in the layout is a design
     * value multiplied by it and truncated to int; for example, 660 * 0.5 gives a 330 px wide row.
     */
    private float scale;
    /**
     * Design size of the popup before scaling. createPopWindow multiplies both values by scale
     * when it sizes the PopupWindow.
     */
    private int designWidth = 748;
    private int designHeight = 580;
    /**
     * Login listener that is passed on unchanged to LoginPopWindow after a successful
     * registration.
     */
    private LoginListener ls;

    private EditText editusername; // 帐号输入框
    private EditText editPwd; // 密码输入框
    private EditText editPwdRepeat; // 重复密码输入框（未加入界面）

    private Button clearusername;
    private Button clearpassword;
    private ConfigInfo configInfo;
    /**
     * True while a registration request is in flight. register sends nothing while it is set, and
     * onSuccess and onError clear it for ACTION_REGISTER_ONE.
     */
    private boolean isRequest;
    private GMcenter gMcenter;

    /**
     * Message codes for mHandler. They are separate from the server codes 1, -3 and 0, which
     * getResultCode maps onto them.
     */
    private static final int REGISTER_SUCCESS = 200;
    private static final int REGISTER_ERROR = 0;
    private static final int REGISTER_EXISTED = 400;


    private Button btnRegister; // 注册按钮

    /**
     * The widgets are created before showWindow because initUI configures and attaches these same
     * instances, and the click handlers and mHandler read them later.
     */
    public OneRegisterPopWindow(Activity activity, LoginListener ls, ConfigInfo config) {
        this.mActivity = activity;
        this.configInfo = config;
        this.gMcenter = GMcenter.getInstance(mActivity);
        this.ls = ls;
        scale = ScreenInfo.getInstance().getScale(mActivity);

        editusername = new EditText(mActivity);
        editPwd = new EditText(mActivity);
        editPwdRepeat = new EditText(mActivity);
        clearusername = new Button(mActivity);
        clearpassword = new Button(mActivity);
        btnRegister = new Button(mActivity);

        // The popup is shown as a side effect of construction, so creating the object is enough to
        // display it.
        showWindow();
    }

    private void showWindow() {
        // Skips showing when the activity is finishing, so no popup is attached to an activity
        // that is going away.
        if (mActivity instanceof Activity && !mActivity.isFinishing()) {
            createPopWindow(new TextView(mActivity));
        }
    }

    private void createPopWindow(TextView gravityView) {
        // The PopupWindow is built only on the first call. With a scale of 0.5, its size is 374 by
        // 290 px.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(initUI(), (int) (designWidth * scale),
                    (int) (designHeight * scale));
        }
        // Focusable so the EditText fields can take keyboard input. ADJUST_RESIZE makes the soft
        // keyboard resize the window instead of covering the fields.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style",
                "game_sdk_MyAnim"));
        mPopupWindow.update();
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        // Centers the popup on screen. gravityView serves only as the view argument that
        // showAtLocation requires.
        mPopupWindow.showAtLocation(gravityView, Gravity.CENTER, 0, 0);
    }

    private View initUI() {
        // Background frame with two callbacks. Close only dismisses the popup; back dismisses it
        // and then calls gMcenter.checkLogin.
        BasePopBackground view = new BasePopBackground(mActivity, scale, false, true, false,
                new PopWindowInterface() {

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

        // The height is fixed at 580 design px, the same as designHeight.
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (580 * scale)));

        RelativeLayout.LayoutParams layoutParams;
        LinearLayout inputmain = new LinearLayout(mActivity);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        inputmain.setLayoutParams(layoutParams);
        inputmain.setOrientation(LinearLayout.HORIZONTAL);
        // The title row sits 48 design px from the top, while the form below starts lower, at 144.
        layoutParams.topMargin = (int) (48 * scale);
        inputmain.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView textViewTitle = new TextView(mActivity);

        textViewTitle.setTextColor(Color.WHITE);

        textViewTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_oneregister"));
        textViewTitle.getPaint().setFakeBoldText(true);
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
        inputmain.addView(textViewTitle);

        LinearLayout.LayoutParams params;
        RelativeLayout.LayoutParams pa;
        LinearLayout layout;
        RelativeLayout layoutInput;

        pa = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout formLayout = new LinearLayout(mActivity);
        formLayout.setLayoutParams(pa);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        pa.topMargin = (int) (144 * scale);
        formLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // 一键注册提示
        params = new LinearLayout.LayoutParams(
                (int) (660 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        // The tip row has a 20 px bottom margin, which separates the tips text from the account
        // box.
        params.setMargins(0, 0, 0, (int) (20 * scale));
        layout = new LinearLayout(mActivity);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                (int) (660 * scale), LayoutParams.WRAP_CONTENT);

        TextView textView = new TextView(mActivity);
        textView.setLayoutParams(layoutParams1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * scale);
        textView.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_account_oneregister_tips"));

        textView.setTextColor(Color.WHITE);
        layout.addView(textView);
        formLayout.addView(layout);

        // /输入帐号名字
        params = new LinearLayout.LayoutParams((int) (660 * scale),
                (int) (72 * scale));
        layoutInput = new RelativeLayout(mActivity);
        layoutInput.setLayoutParams(params);
        RelativeLayout usernameRow = new RelativeLayout(mActivity);
        params = new LinearLayout.LayoutParams((int) (660 * scale),
                (int) (72 * scale));
        usernameRow.setLayoutParams(params);

        LinearLayout.LayoutParams layoutParamsusername = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));
        // The 36 px top margin on the account box is applied inside usernameRow, pushing the field
        // down within its 72 px row.
        layoutParamsusername.topMargin = (int) (36 * scale);

        // 自动生成的帐号：IW + 时间戳后几位 + 随机数
        long time = System.currentTimeMillis();
        String timeText = time + "";
        double randomValue = Math.random();

        editusername.setTop((int) (20 * scale));
        // The generated name is "IW", then the millisecond timestamp from index 8 onward, then a
        // random integer from 0 to 99. For example, a time text of "1234567890123" and a random
        // value of 0.457 give "IW9012345". The random part has no fixed width, so the name length
        // can vary by one.
        editusername.setText("IW" + timeText.substring(8, timeText.length()) + (int) (randomValue * 100));
        editusername.setLayoutParams(layoutParamsusername);
        editusername.setSingleLine(true);
        editusername.setGravity(Gravity.CENTER_VERTICAL);
        editusername.setPadding((int) (24 * scale), 0, 0, 0);
        editusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        editusername.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
                "game_sdk_black")));
        editusername.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox"));
        editusername.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Sets the account hint again once the field is emptied.
                if (s.length() <= 0) {
                    editusername.setHint(MResource.getStringByString(
                            mActivity, "game_sdk_win_account_inpuser"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field holds text.
                if (s.length() <= 0) {
                    clearusername.setVisibility(View.GONE);
                } else {
                    clearusername.setVisibility(View.VISIBLE);
                }
            }
        });
        // Moves the cursor to the end of the generated name so that typing appends to it.
        editusername.setSelection(editusername.getText().length());

        RelativeLayout.LayoutParams layoutParamsclear = new
                RelativeLayout.LayoutParams((int) (30 * scale), (int) (30 * scale));
        // Places the 30 px clear icon at x 610, y 15 inside the 660 by 72 row, so it ends at 640,
        // 20 px short of the right edge. All values are design px before scaling.
        layoutParamsclear.setMargins((int) (610 * scale), (int) (15 * scale), 0, 0);

        clearusername.setLayoutParams(layoutParamsclear);
        // Visible from the start because the account field is prefilled. The password clear button
        // starts GONE because that field starts empty.
        clearusername.setVisibility(View.VISIBLE);
        clearusername.setSingleLine(true);
        clearusername.setPadding((int) (10 * scale), (int) (10 * scale),
                (int) (10 * scale), (int) (10 * scale));
        clearusername.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        clearusername.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_clear"));
        clearusername.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the TextWatcher, which hides this button. The hint is
                // also set directly here.
                editusername.setText("");
                editusername.setHint(MResource.getStringByString(mActivity,
                        "game_sdk_win_account_inpuser"));
            }
        });

        usernameRow.addView(editusername);
        usernameRow.addView(clearusername);
        formLayout.addView(usernameRow);

        /**
         * 帐号提示文本框
         */
        LinearLayout.LayoutParams layoutParamstip = new LinearLayout.LayoutParams(
                (int) (660 * scale), LayoutParams.WRAP_CONTENT);

        // Red tip line under the account row. It starts empty.
        TextView tipuser = new TextView(mActivity);
        tipuser.setLayoutParams(layoutParamstip);
        tipuser.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        tipuser.setText("");
        tipuser.setTextColor(Color.rgb(200, 0, 0));

        formLayout.addView(tipuser);
        // 密码输入

        params = new LinearLayout.LayoutParams((int) (660 * scale),
                (int) (72 * scale));
        // The 36 px top margin gives the password box the same spacing from the row above as the
        // account box.
        params.topMargin = (int) (36 * scale);
        editPwd.setHint(MResource.getStringByString(mActivity,
                "game_sdk_win_account_inppass"));
        editPwd.setText("");
        editPwd.setLayoutParams(params);
        editPwd.setSingleLine(true);
        editPwd.setGravity(Gravity.CENTER_VERTICAL);
        editPwd.setPadding((int) (24 * scale), 0, 0, 0);
        editPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        editPwd.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
                "game_sdk_black")));
        editPwd.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox"));
        editPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as for the account field: the password clear button shows only while
                // there is text.
                if (s.length() <= 0) {
                    clearpassword.setVisibility(View.GONE);
                } else {
                    clearpassword.setVisibility(View.VISIBLE);
                }
            }
        });

        RelativeLayout.LayoutParams layoutParamsclear1 = new RelativeLayout.LayoutParams(
                (int) (30 * scale), (int) (30 * scale));
        // Uses the same 610/15 offsets as the account clear button, so both icons line up at the
        // right end of their rows.
        layoutParamsclear1.setMargins((int) (610 * scale),(int) (15 * scale), 0, 0);

        clearpassword.setLayoutParams(layoutParamsclear1);
        clearpassword.setVisibility(View.GONE);
        clearpassword.setSingleLine(true);
        clearpassword.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        clearpassword.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_clear"));
        clearpassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editPwd.setText("");
            }
        });

        layoutInput.addView(editPwd);
        layoutInput.addView(clearpassword);
        formLayout.addView(layoutInput);

        /**
         * 提示文本框
         */
        LinearLayout.LayoutParams layoutParamstip1 = new LinearLayout.LayoutParams(
                (int) (660 * scale), LayoutParams.WRAP_CONTENT);
        // Red tip line under the password row. It also starts empty.
        TextView tippass = new TextView(mActivity);
        tippass.setLayoutParams(layoutParamstip1);
        tippass.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        tippass.setText("");
        tippass.setTextColor(Color.rgb(200, 0, 0));
        formLayout.addView(tippass);

        // <----------------注册按钮---------------------------------//
        LinearLayout.LayoutParams paramsbutton = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));
        paramsbutton.topMargin = (int) (10 * scale);

        btnRegister.setLayoutParams(paramsbutton);
        btnRegister.setGravity(Gravity.CENTER);
        btnRegister.setPadding(0, 0, 0, 0);
        btnRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                36 * scale);
        btnRegister.setTextColor(Color.WHITE);
        btnRegister.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_register_register"));
        btnRegister.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox2"));
        btnRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the trimmed values when the button is clicked, so any edit the user made
                // to the generated name is what gets registered.
                String userName = editusername.getText().toString().trim();
                String passWrod = editPwd.getText().toString().trim();
                String rePassWord = editPwdRepeat.getText().toString().trim();

                register(userName, passWrod, rePassWord);
            }
        });
        formLayout.addView(btnRegister);
        view.addView(inputmain);
        view.addView(formLayout);
        return view;
    }

    /**
     * 用户注册请求校验
     */
    private void register(String userName, String passWord, String rePassWord) {
        // The account is checked before the password, so only the first failing rule is reported.
        // Each failure shows a toast and sends no request.
        if (!ToolsUtil.checkAccount(userName)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_accinfo"));
        } else if (!ToolsUtil.checkPassword(passWord)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passinfo"));
        } else {
            // A click while a request is pending is ignored and gives no feedback.
            if (!isRequest) {
                // The payload is built by Utils.getJsonInfo with action "reg". It passes through
                // Utils.toEncode and then URLEncoder before registerOne sends it, and the answer
                // arrives in onSuccess or onError.
                String dataInfo = Utils.getJsonInfo(
                        "reg", mActivity,
                        userName, passWord, configInfo);
                // The progress dialog started here is stopped in onSuccess or onError.
                ProgressDialogUtil.startLoad(mActivity, "");
                MarketAPI.registerOne(mActivity, this,
                        URLEncoder.encode(Utils.toEncode(dataInfo)));

                isRequest = true;
            }
        }
    }

    /**
     * Parses the decoded reply and posts the matching message to mHandler. codeId starts at 0, so
     * a reply that is not JSON, or has no integer code, ends up as REGISTER_ERROR.
     */
    private void getResultCode(String result) {
        int codeId = 0;
        String userId = "";

        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");

            // optInt yields 0 when uid is missing or not a number, so userId becomes "0" instead
            // of throwing.
            userId = jsonObject.optInt("uid") + "";
            codeId = code;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Server code 1 means success, -3 means the account exists, and 0 means error. Any other
        // code posts no message, so the user sees nothing and the popup stays open.
        switch (codeId) {
            case 1:
                //注册成功流水
                Tracking.setRegisterWithAccountID(userId);
                EventUtils.setRegister("guest", true);
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_SUCCESS));
                break;
            case -3:
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_EXISTED));
                break;
            case 0:
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
                break;
            default:
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object and
     * throws if that thread has none. The toast and window calls below run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REGISTER_SUCCESS:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_register_success"));
                    // Dismisses the popup first. The field values are still readable afterwards
                    // because this instance keeps the widget objects.
                    mPopupWindow.dismiss();
                    // Saves the trimmed credentials through SpModel, then opens LoginPopWindow
                    // with the same values and the original listener and config.
                    SpModel.setUserName(mActivity,editusername.getText().toString().trim());
                    SpModel.setPassword(mActivity,editPwd.getText().toString().trim());
                    new LoginPopWindow(mActivity, true, editusername.getText().toString().trim(),
                            editPwd.getText().toString().trim(), ls, configInfo);
                    break;
                case REGISTER_EXISTED:
                    ToastUtil.showShortToast(mActivity,
                            MResource.getStringByString(mActivity,"game_sdk_win_register_accountexist"));
                    break;
                case REGISTER_ERROR:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_register_error"));
                    break;
            }
        }
    };

    @Override
    public void onSuccess(int action, Object obj) {
        Utils.E("ACTION_REGISTER_ONE  " + action + "  obj  " + obj);

        switch (action) {
            case MarketAPI.ACTION_REGISTER_ONE: // 一键注册请求
                // Clears the in-flight flag and the progress dialog before handling the reply, so
                // the user can try again whatever the outcome.
                isRequest = false;
                ProgressDialogUtil.stopLoad();
                String result = null;
                // A null or empty reply counts as an error. An exception from decoding or handling
                // the reply is also turned into REGISTER_ERROR.
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        result = Utils.jsonDecoder(obj.toString());
                        Utils.E("ACTION_REGISTER_ONE  " + result);
                        getResultCode(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
                    }
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
                }
                break;
        }
    }

    @Override
    public void onError(int action, int statusCode) {
        Utils.E("ACTION_REGISTER_ONE  " + action + "  statusCode  "
                + statusCode);

        switch (action) {
            case MarketAPI.ACTION_REGISTER_ONE: // 一键注册请求
                // Any transport failure for this action, whatever the statusCode, clears the
                // request state and shows the generic error toast.
                isRequest = false;
                ProgressDialogUtil.stopLoad();
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));

                break;
        }
    }

}
