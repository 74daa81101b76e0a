/*
 * Shows a phone-number sign-up form in a fixed-size PopupWindow over the given Activity and sends
 * its two server requests, one for a verification code and one for the registration. Button
 * handlers validate the fields, set an in-flight flag and call MarketAPI with this object as the
 * listener. onSuccess and onError clear that flag, stop the progress dialog and read the JSON
 * "code" field. Outcomes become Message codes posted to mHandler, which shows toasts, saves
 * credentials or applies an area choice. oldTime, verifyCodeGet, registerPhone and mAreaCode are
 * shared between the click handlers and the network callbacks.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册
 */

public class TelRegisterPopWindow implements ApiAsyncTask.ApiRequestListener {

    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private ImageView ivBack, ivDismiss, ivAreaList;
    private TextView tvTitle, tvArea;
    private EditText etTel, etIdentifyingCode, etPassword;
    private Button btnSendCode, btnRegister;
    /**
     * Area display names, indexed in step with mAreaCodeList: dropdowcountrySelected reads the
     * same index from both lists, so their orders must line up.
     */
    private ArrayList<String> mAreaNameList;
    private ArrayList<String> mAreaCodeList;
    /**
     * Area code sent with both requests; it stays empty until the user picks a row in lvAreaList.
     */
    private String mAreaCode = "";

    private ListView lvAreaList;
    private GMcenter gMcenter;
    private ConfigInfo configInfo;
    /**
     * Epoch seconds of the last send-code request, used for the 60-second throttle; -1 means no
     * wait applies, and failed sends reset it to -1.
     */
    private long oldTime = -1;//防止用户在60后点击多次

    private LoginListener ls;
    /**
     * 注册话机接口：0-false   1-true
     */
    private boolean registerPhone;//防止用户多次执行注册登录接口
    /**
     * 获取验证码：0-false   1-true
     */
    private boolean verifyCodeGet;

    private int designWidth = 350;//设计图大小，单位dp
    private int designHeight = 270;//设计图大小，单位dp

    /**
     * Message codes: 0 means registered, 1 means the phone already exists, -1111 and -1112 repeat
     * the server codes, 2001 and 2002 toast the text in obj, and 2018 carries a selected area row
     * id as text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only 2001, 2002 and 2018 carry a string in obj; the register outcomes from
            // getResultCode leave obj null, and str is not used in their cases.
            String str = (String) msg.obj;
            switch (msg.what) {
                case -1112:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_phonebinded"));
                    break;
                case -1111:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_codeerr"));

                    break;
                case 0:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_register_success"));
                    // Dismissing runs the OnDismissListener, which finishes a LoginActivity host;
                    // the field views are still readable afterwards, so the trimmed phone and
                    // password are stored next.
                    mPopupWindow.dismiss();
                    SpModel.setUserName(mActivity, etTel.getText().toString().trim());
                    SpModel.setPassword(mActivity, etPassword.getText().toString().trim());

                    break;
                case 1:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_register_account_phoneexist"));
                    break;
                //短消息发送成功
                case 2001:
                    ToastUtil.showShortToast(mActivity, str);
                    break;
                //短消息发送失败
                case 2002:
                    ToastUtil.showShortToast(mActivity, str);
                    break;
                case 2018:
                    // Turns the row id back into an index for both area lists.
                    dropdowcountrySelected(msg.obj.toString());
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The area lists must be filled before showWindow, because loadData binds mAreaNameList to the
     * list view; building the object is enough to show the window.
     */
    public TelRegisterPopWindow(Activity activity, LoginListener li, ConfigInfo configInfo) {
        this.mActivity = activity;
        this.configInfo = configInfo;
        gMcenter = GMcenter.getInstance(mActivity);
        ls = li;
        mAreaNameList = getCountrys(mActivity);
        mAreaCodeList = ConfigInfo.getCountryCodes();
        showWindow();
    }

    private void showWindow() {
        // For a finishing activity nothing is shown and loadData is skipped, so lvAreaList never
        // gets an adapter.
        if (!mActivity.isFinishing()) {
            // The new TextView only serves as the parent view passed to showAtLocation.
            createPopWindow(new TextView(mActivity));
            loadData();
        }
    }

    /**
     * 创建PopupWindow
     */
    private void createPopWindow(TextView textView) {
        // initUI runs only when the window is first built, so the views and listeners are created
        // once per instance.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(initUI(), Utils.dip2px(mActivity, designWidth),
                    Utils.dip2px(mActivity, designHeight));
        }
        // Focusable lets the EditTexts take keyboard input; with setOutsideTouchable(false) a tap
        // outside does not close the form.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_MyAnim"));
        mPopupWindow.update();
        // Runs on every dismiss (back icon or successful registration), finishing the host only
        // when it is a LoginActivity.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mActivity instanceof LoginActivity) {
                    mActivity.finish();
                }
            }
        });

        mPopupWindow.showAtLocation(textView, Gravity.CENTER, 0, 0);
    }

    /**
     * 初始化View，并对用户交互做处理
     */
    private View initUI() {
        // The layout and every view id are looked up by name through MResource instead of
        // generated R constants.
        View view = LayoutInflater.from(mActivity).inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_tel_register"), null);
        ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        ivAreaList = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_area_list"));
        tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_title"));
        tvArea = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_area"));
        etTel = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_tel"));
        etIdentifyingCode = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_identifying_code"));
        etPassword = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_password"));
        btnSendCode = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_send_code"));
        btnRegister = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_register"));
        lvAreaList = (ListView) view.findViewById(MResource.getIdById(mActivity, "lv_area_list"));

        tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_fastregister"));
        etTel.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpphone"));
        etIdentifyingCode.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpcode"));
        etPassword.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inppass"));
        // Resets the code to empty while the label shows the "dalu" area name; a row pick replaces
        // both.
        mAreaCode = "";
        tvArea.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_country_dalu"));
        btnSendCode.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_getcode"));
        btnRegister.setText(MResource.getStringByString(mActivity, "game_sdk_win_register_register"));



        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first runs the OnDismissListener, so a LoginActivity host is already
                // finishing when gMcenter.checkLogin is called.
                mPopupWindow.dismiss();
                gMcenter.checkLogin();
            }
        });

        ivAreaList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same icon opens and closes the area list, based on its current visibility.
                if (lvAreaList.getVisibility() == View.VISIBLE) {
                    hideAreaList();
                } else {
                    showAreaList();
                }
            }
        });

        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVerifyCode();

            }

        });



        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are trimmed here; register does all validation before any request.
                register(etTel.getText().toString().trim(),
                        etPassword.getText().toString().trim(),
                        etIdentifyingCode.getText().toString().trim()
                );
            }
        });


        etTel.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter toggles the soft keyboard and consumes the event; every
                // other key, including Enter's key-down, returns false and reaches the EditText.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    ((InputMethodManager) mActivity
                            .getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                    return true;
                }
                return false;
            }
        });

        return view;
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // A phone number rejected by ToolsUtil.checkPhoneAndEmail only shows a toast; no request
        // is sent and oldTime is left as it was.
        if (!ToolsUtil.checkPhoneAndEmail(etTel.getText().toString().trim())) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_phoneerr"));
        }
        else {
            // Throttle example: a first tap at t=1000 sets oldTime=1000 and sends; a tap at t=1030
            // gives 30 < 60 and only toasts; a tap at t=1065 gives 65 >= 60, sets oldTime=1065 and
            // sends again.
            long systemNowTime = System.currentTimeMillis() / 1000;
            long interval = 60;// 一分钟
            if (oldTime == -1) {
                oldTime = systemNowTime;
                requestGetVerifyCode();
                // 请求网络收取验证码
                return;
            }
            if ((System.currentTimeMillis() / 1000 - oldTime) < interval) {
                // 从上次获取验证码时间小于60秒
                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_waitsend"));
            }
            else {
                // 间隔大于60秒，请求网络收取验证码
                oldTime = systemNowTime;
                requestGetVerifyCode();
            }
        }

    }

    /**
     * 请求网络收取验证码
     */
    private void requestGetVerifyCode() {
        // While a code request is in flight, further calls do nothing; onSuccess and onError for
        // ACTION_VERIFY_CODE_GET clear the flag.
        if (!verifyCodeGet) {
            ProgressDialogUtil.startLoad(mActivity, "");

            // The phone text (untrimmed here) fills two fields of the checkcode payload, along
            // with type "3" and the area code; the JSON is encoded by Utils.toEncode and then
            // URL-encoded.
            MarketAPI.verifyCodeGet2(mActivity, TelRegisterPopWindow.this,
                    URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", mActivity
                            , etTel.getText().toString(), etTel.getText().toString(), "3", mAreaCode))));
            verifyCodeGet = true;
        }
    }

    /**
     * 显示toast提示
     */
    protected void showToastTips(int what, String summary) {
        // Posting through mHandler shows the toast on the handler's thread; obtainMessage takes a
        // Message from the shared pool.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = summary;
        mHandler.sendMessage(msg);
    }


    /**
     * Checks run in order (phone, password, code length) and the first failure shows its toast and
     * stops; a code shorter than six characters, e.g. "1234", is rejected.
     */
    private void register(String telNumber, String userPassword, String codeStr) {

        if (!ToolsUtil.checkPhoneAndEmail(telNumber)) {
            //手机号码
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_phoneerr"));
        }
        else if (!ToolsUtil.checkPassword(userPassword)) {
            //密码不合法
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passinfo"));
        }
        else if (codeStr.length() < 6) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_codenull"));
        }
        else if (etIdentifyingCode.getText().toString() == null || etIdentifyingCode.getText().toString() == "") {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_country_codenulls"));
        }
        else {
            // Blocks a second registration while one is in flight; both MarketAPI callbacks for
            // ACTION_REGISTER_PHONE clear the flag.
            if (!registerPhone) {
                ProgressDialogUtil.startLoad(mActivity, "");

                // The reg_phone payload carries the phone, password, code, area code and
                // configInfo, encoded the same way as the code request.
                MarketAPI.registerPhone(mActivity, this,
                        URLEncoder.encode(Utils.toEncode(Utils.getPhoneJsonInfo("reg_phone", mActivity
                                , telNumber, userPassword, codeStr, mAreaCode, configInfo))));

                registerPhone = true;
            }

        }

    }

    /**
     * Maps the server code to a handler message: 1 becomes 0 (success), -1 and -3 become 1, and
     * -1111 and -1112 pass through unchanged; any other code shows nothing.
     */
    private void getResultCode(String decoder) {
        int loginResult;
        try {
            JSONObject jsonObj = new JSONObject(decoder);
            loginResult = jsonObj.getInt("code");
        }
        catch (JSONException e) {
            // 233 matches no case below, so unparsable JSON or a missing "code" field shows no
            // toast.
            loginResult = 233;
            e.printStackTrace();
        }
        switch (loginResult) {
            case 1:
                Message msgSuc = new Message();
                msgSuc.what = 0;
                mHandler.sendMessage(msgSuc);

                break;
            //用户已被绑定
            case -3:
            case -1:
                Message msgFail = new Message();
                msgFail.what = 1;
                mHandler.sendMessage(msgFail);
                break;
            case -1111:
                Message msgCodeError = new Message();
                msgCodeError.what = -1111;
                mHandler.sendMessage(msgCodeError);
                break;

            case -1112:
                Message msgPhoneBound = new Message();
                msgPhoneBound.what = -1112;
                mHandler.sendMessage(msgPhoneBound);
                break;

        }
    }

    @Override
    public void onSuccess(int action, Object object) {
        switch (action) {

            // 获取验证码
            case MarketAPI.ACTION_VERIFY_CODE_GET:
                // The flag and progress dialog are cleared before the body is read, so every
                // outcome unlocks the send-code button.
                verifyCodeGet = false;
                ProgressDialogUtil.stopLoad();
                // A null or empty body leaves oldTime set and shows no toast, so the 60-second
                // wait still applies.
                if (object != null && object.toString().length() > 0) {
                    try {
                        String decoder = Utils.jsonDecoder(object.toString());
                        if (decoder != null) {
                            JSONObject jsonObject = new JSONObject(decoder);
                            int resultCode = jsonObject.getInt("code");
                            if (resultCode == 1) {
                                // The success toast appends the phone number as typed in the
                                // field.
                                showToastTips(2001, MResource.getStringByString(mActivity, "game_sdk_win_account_sendsuc") + etTel.getText().toString());
                            }
                            else if (resultCode == -1) {
                                // Each failed outcome sets oldTime to -1, letting the user request
                                // a new code at once instead of waiting 60 seconds.
                                oldTime = -1;
                                showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_phonebinded"));
                            }
                            else if (resultCode == -2) {
                                oldTime = -1;
                                showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_phonebinded"));
                            }
                            else if (resultCode == -3) {
                                oldTime = -1;
                                showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_codeerr"));
                            }
                            else {
                                oldTime = -1;
                                showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                            }
                        }
                        else {
                            // A null result from Utils.jsonDecoder is handled like an unknown
                            // server code.
                            oldTime = -1;
                            showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                        }
                    }
                    catch (Exception e) {
                        oldTime = -1;
                        showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                        e.printStackTrace();
                    }
                }
                break;

            // 手机注册
            case MarketAPI.ACTION_REGISTER_PHONE:
                // Cleared before parsing so the register button works again whatever the result.
                registerPhone = false;
                ProgressDialogUtil.stopLoad();

                if (null != object) {
                    if (object.toString().length() > 0) {
                        try {
                            String decoder = Utils.jsonDecoder(object.toString());
                            // Decoding or parsing errors that escape getResultCode are only
                            // printed; the user sees no toast.
                            getResultCode(decoder);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onError(int action, int statusCode) {
        /**错误处理*/
        switch (action) {
            // statusCode is ignored and no toast is shown; clearing the flag and resetting oldTime
            // lets the user retry at once.
            case MarketAPI.ACTION_VERIFY_CODE_GET:
                verifyCodeGet = false;
                oldTime = -1;
                ProgressDialogUtil.stopLoad();
                break;
            case MarketAPI.ACTION_REGISTER_PHONE:
                // Only the in-flight flag and dialog are reset; the form stays open with its
                // input.
                registerPhone = false;
                ProgressDialogUtil.stopLoad();
                break;

            default:
                break;
        }
    }

    private void showAreaList() {
        lvAreaList.setVisibility(View.VISIBLE);
    }

    private void hideAreaList() {
        // Calling this when the list is already hidden changes nothing.
        if (lvAreaList.getVisibility() == View.VISIBLE) {
            lvAreaList.setVisibility(View.GONE);
        }
    }

    private void dropdowcountrySelected(String id) {
        // Example: a row id of "1" sets the label to mAreaNameList.get(1) and mAreaCode to
        // mAreaCodeList.get(1); a non-numeric or out-of-range id throws here.
        tvArea.setText(mAreaNameList.get(Integer.parseInt(id)));
        mAreaCode = mAreaCodeList.get(Integer.parseInt(id));
        hideAreaList();
    }


    /**
     * 绑定listview适配器
     */
    private void loadData() {
        // getCountrys always returns two entries, so the adapter is bound whenever the constructor
        // filled the list.
        if (null != mAreaNameList && mAreaNameList.size() > 0) {
            LoginSpinerAdapter customAdapter = new LoginSpinerAdapter(mActivity, mAreaNameList);
            lvAreaList.setAdapter(customAdapter);
            lvAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's row id is sent as text and later used as an index into both
                    // area lists, so LoginSpinerAdapter ids must match list positions.
                    Message message = new Message();
                    message.what = 2018;
                    message.obj = "" + id;
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * The order is fixed (taiwan label at index 0, dalu label at index 1) and must match the order
     * of ConfigInfo.getCountryCodes().
     */
    public final ArrayList<String> getCountrys(Context context) {
        ArrayList<String> codeNameList = new ArrayList<>();
        codeNameList.add(MResource.getStringByString(context, "game_sdk_win_account_country_taiwan"));
        codeNameList.add(MResource.getStringByString(context, "game_sdk_win_account_country_dalu"));
        return codeNameList;
    }


}
