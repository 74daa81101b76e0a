/*
 * Collects an account name and a password typed twice, checks them locally, and sends a
 * registration request through MarketAPI. The response reaches onSuccess, where getResultCode
 * reads the JSON field code and posts a message to mHandler. On success the handler saves the
 * credentials with SpModel, opens a LoginDialog and closes this one. An existing account only
 * shows a toast, and other codes or errors only stop the loading indicator.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonRegisterDialog extends DialogFragment implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    private Activity mActivity;
    private ImageView ivBack;
    private ClearEditText etAccount;
    private ClearEditText etPassword;
    private ClearEditText etRepeatPassword;
    private Button btnRegister;
    private int designWidth = 350;
    private int designHeight = 300;


    /**
     * Case 0 reads the account and password fields again when the message is handled, so the
     * stored values are whatever the fields hold at that moment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    ToastUtil.showShortToast(mActivity,MResource.getStringByString( mActivity, "game_sdk_win_register_success"));
                    SpModel.setUserName(mActivity,etAccount.getText().toString().trim());
                    SpModel.setPassword(mActivity,etPassword.getText().toString().trim());
                    // The LoginDialog is added before this dialog is dismissed.
                    new LoginDialog(true, GMcenter.getConfigInfo()).showDialog(mActivity.getFragmentManager());
                    dismissDialog();
                    break;
                case 1:
                    ToastUtil.showShortToast(mActivity,MResource.getStringByString( mActivity, "game_sdk_win_register_accountexist"));
                    break;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(MResource.getIdByLayout( mActivity, "game_sdk_dialog_common_register"), null);
        initView(view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    /**
     * 每次跳转到改界面都调用
     */
    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCancelable(false);
        // Size is in dp from designWidth and designHeight. The dialog is not cancelable, so only
        // the back icon or a successful registration closes it.
        getDialog().getWindow().setLayout(Utils.dip2px( mActivity, designWidth), Utils.dip2px( mActivity, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A zero dim amount with FLAG_DIM_BEHIND set leaves the screen behind undimmed.
        params.dimAmount = 0.0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    private void initView(View view) {
        ivBack = view.findViewById(MResource.getIdById( mActivity, "iv_back"));
        etAccount = view.findViewById(MResource.getIdById( mActivity, "et_account"));
        etPassword = view.findViewById(MResource.getIdById( mActivity, "et_password"));
        etRepeatPassword = view.findViewById(MResource.getIdById( mActivity, "et_repeat_password"));
        btnRegister = view.findViewById(MResource.getIdById( mActivity, "btn_register"));

        ivBack.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // View ids are resolved by name through MResource on each click and compared with the
        // clicked view's id.
        if (id == MResource.getIdById( mActivity, "iv_back")) {
            new LoginDialog(true, GMcenter.getConfigInfo()).showDialog(getFragmentManager());
            dismissDialog();
        } else if (id == MResource.getIdById( mActivity, "btn_register")) {
            String acc = etAccount.getText().toString().trim();
            String pas = etPassword.getText().toString().trim();
            String repeatPas = etRepeatPassword.getText().toString().trim();
            register(acc,pas,repeatPas);
        }
    }

    /**
     * The first failing check shows its toast and stops: account format, then password format,
     * then equality with the repeated password. Only when all three pass is the loading indicator
     * started and the request sent.
     */
    private void register(String iaccount,String password,String repeat){
        if (!ToolsUtil.checkAccount(iaccount)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString( mActivity, "game_sdk_win_account_accinfo"));
        } else if (!ToolsUtil.checkPassword(password)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString( mActivity, "game_sdk_win_account_passinfo"));
        } else if (!password.equals(repeat)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString( mActivity, "game_sdk_win_account_passsureinfo"));
        }else {
            ProgressDialogUtil.startLoad(mActivity, "");
            // The payload is built by Utils.getJsonInfo with the reg action and the config, then
            // passed through Utils.toEncode and URL-encoded.
            MarketAPI.register(mActivity, this, URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("reg", mActivity, iaccount, password, GMcenter.getConfigInfo()))));
        }
    }

    private void getResultCode(String resultStr) {
        // The starting value differs from both -3 and 1, so if parsing fails before code is read,
        // no message is posted.
        int resultcode = 233;

        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            resultcode = jsonObject.getInt("code");
            // Reading sessionid happens after code is stored. A response without sessionid throws
            // here, but the code already read still selects the message.
            jsonObject.getString("sessionid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Code -3 posts message 1 (the account-exists toast) and code 1 posts message 0 (success);
        // any other code posts nothing.
        if (resultcode == -3) {
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
        } else if (resultcode == 1) {
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onSuccess(int taskId, Object resultObject) {
        switch (taskId) {
            case MarketAPI.ACTION_REGISTER:
                ProgressDialogUtil.stopLoad();
                if (resultObject != null && resultObject.toString().length() > 0) {
                    try {
                        String resultStr = Utils.jsonDecoder(resultObject.toString());
                        getResultCode(resultStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onError(int taskId, int errorCode) {
        switch (taskId) {
            case MarketAPI.ACTION_REGISTER:
                ProgressDialogUtil.stopLoad();
                break;
            default:
                break;
        }
    }


    public void dismissDialog() {
        dismiss();
    }

    /**
     * Uses the activity's FragmentManager, with the object's toString as the tag.
     */
    public void show(Activity activity) {
        show(activity.getFragmentManager(), this.toString());
    }


}
