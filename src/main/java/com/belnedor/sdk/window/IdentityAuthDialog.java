/*
 * Shows a non-cancelable real-name verification form that takes a name and an ID number, sends
 * them to the server and reports the outcome with toasts. Views are bound in onCreateView, the
 * GMcenter instance and initial state are set in onActivityCreated, and window size and dimming
 * are applied in onResume once the dialog window exists. A submit passes local checks in
 * identityAuth and goes out through MarketAPI.bindShiming with this fragment as the listener. The
 * reply arrives in onSuccess or onError, getResultCode turns it into a message code, and mHandler
 * acts on it. Closing the form can lead on to LoginTipDialog, which can open this dialog again.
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
import android.widget.TextView;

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

/**
 * 实名认证弹窗
 */
public class IdentityAuthDialog extends DialogFragment implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    private Activity mActivity;
    private GMcenter mCenter;
    private ImageView ivBack, ivDismiss, ivIsNotice;
    private TextView tvNotice;
    private ClearEditText etName, etIdNumber;
    private Button btnIdentityAuth;
    /**
     * Message codes for mHandler. BIND_ERROR is 0, the same value as server code 0, while server
     * codes 4 and 5 pass through unchanged as message codes.
     */
    private final int BIND_SUCCESS = 200;
    private final int REGISTER_EXISTED = 400;
    private final int BIND_ERROR = 0;
    /**
     * Dialog size in dp, converted to pixels in onResume.
     */
    private int designWidth = 350;
    private int designHeight = 325;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_identity_auth"), null);
        initView(view);
        // The title bar is removed while the view is being created, before the dialog is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity, "game_sdk_MyAnim");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // identityAuth and the close button read mCenter, so it must be set before the form can be
        // used.
        mCenter = GMcenter.getInstance(mActivity);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the dialog is non-cancelable, the back key and outside taps do not close it;
        // only the icons in onClick and a successful bind dismiss it.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(
                Utils.dip2px(mActivity, designWidth),
                Utils.dip2px(mActivity, designHeight)
        );
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // FLAG_DIM_BEHIND is set but dimAmount is 0, so the screen behind is not visibly darkened.
        params.dimAmount = 0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    /**
     * The checkbox icon mirrors the stored flag: it is checked when isCloseIdentityAuthNotice is
     * true.
     */
    private void initData() {
        if (SpModel.isCloseIdentityAuthNotice(mActivity)) {
            ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_paychecked"));
        }else {
            ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_unpaychecked"));
        }

        // 此配置下隐藏关闭按钮
        if (GMcenter.getConfigInfo().getISOPENSHIMING() == 2){
            ivDismiss.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        tvNotice = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_notice"));
        etName = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_name"));
        etIdNumber = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_id_number"));
        btnIdentityAuth = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_identity_auth"));
        ivIsNotice = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_is_notice"));

        ivBack.setOnClickListener(this);
        ivDismiss.setOnClickListener(this);
        btnIdentityAuth.setOnClickListener(this);
        ivIsNotice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back only dismisses. The close icon dismisses and, when ISCHECK is 0 and the safety
        // notice has not been turned off, goes on to show LoginTipDialog.
        if (id == MResource.getIdById(mActivity, "iv_back")) {
            dismissDialog();

        }else if (id == MResource.getIdById(mActivity, "iv_dismiss")) {
            dismissDialog();
            if (mCenter.getConfigInfo().getISCHECK() == 0) {
                if (!SpModel.isCloseSafeNotice(mActivity)) {
                    LoginTipDialog loginTipDialog = new LoginTipDialog();
                    loginTipDialog.show(mActivity);
                }
            }

        }else if (id == MResource.getIdById(mActivity, "btn_identity_auth")) {
            identityAuth();
            
        }else if (id == MResource.getIdById(mActivity, "iv_is_notice")) {
            // Reads the current flag, shows the icon for the opposite value, then saves the
            // inverse, so each tap flips both the icon and the stored preference.
            boolean isCloseIdentityAuthNotice = SpModel.isCloseIdentityAuthNotice(mActivity);
            if (isCloseIdentityAuthNotice) {
                ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_unpaychecked"));
            }else {
                ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_paychecked"));
            }
            SpModel.setCloseIdentityAuthNotice(mActivity, !isCloseIdentityAuthNotice);
            
        }
    }

    /**
     * The ID number is checked before the name, so with an invalid ID and an empty name only the
     * ID toast appears. Valid input is packed into JSON with the config, encoded by
     * Utils.toEncode, then URL-encoded. The progress dialog started here is stopped in onSuccess
     * or onError.
     */
    private void identityAuth() {
        String userName = etName.getText().toString().trim();
        String sfzinfo = etIdNumber.getText().toString().trim();
        boolean isSfzValid = ToolsUtil.checkSfz(sfzinfo);
        if (!isSfzValid) {//判断身份证是否正确
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_sfzinfo"));
        }else if (userName == null || userName.equals("")) {//判断是否为空
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_realname"));
        }else {
            String jsonInfo = Utils.getJsonInfoByShiming("shiming", mActivity,userName.trim(),sfzinfo,mCenter.getConfigInfo());
            ProgressDialogUtil.startLoad(mActivity, "");
            MarketAPI.bindShiming(mActivity, this, URLEncoder.encode(Utils.toEncode(jsonInfo)));
        }
    }

    /**
     * Adds the fragment under its toString tag. commitAllowingStateLoss lets the call go through
     * even after the activity's state has been saved, though the transaction may then be lost on
     * restore.
     */
    public void show(Activity activity) {
        activity.getFragmentManager().beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * Maps the server's "code" field to a handler message. A reply that is not JSON, or that lacks
     * an integer "code", leaves code at 0 and reports BIND_ERROR. Code 1 reports BIND_SUCCESS; 2
     * and 3 also report BIND_ERROR; 4 and 5 are sent as messages 4 and 5. Any other code sends no
     * message, so only the progress dialog closes.
     */
    private void getResultCode(String response) {
        int code = 0;
        try {
            code = new JSONObject(response).getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (code) {
            case 0:
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                break;
            case 1:
                //成功
                mHandler.sendMessage(mHandler.obtainMessage(BIND_SUCCESS));
                break;
            case 2:
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                break;
            case 3:
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                break;
            case 4:
                mHandler.sendMessage(mHandler.obtainMessage(4));
                break;
            case 5:
                mHandler.sendMessage(mHandler.obtainMessage(5));
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        // Only replies to ACTION_SHIMING are handled. A null or empty reply counts as BIND_ERROR,
        // as does any exception that escapes getResultCode.
        if (requestCode == MarketAPI.ACTION_SHIMING) {
            ProgressDialogUtil.stopLoad();
            if (response != null && response.toString().length() > 0) {
                try {
                    getResultCode(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                }
            }else {
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
            }
        }
    }

    @Override
    public void onError(int requestCode, int errCode) {
        if (requestCode == MarketAPI.ACTION_SHIMING) {
            ProgressDialogUtil.stopLoad();
            mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this fragment; results are posted here so toasts and dismissDialog run on that
     * thread. Message 4 shows the real-name hint and 5 the ID hint, the same strings identityAuth
     * uses for its local checks. Only BIND_SUCCESS closes the dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BIND_ERROR:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_shiming_error"));
                    break;
                case 4:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_realname"));
                    break;
                case 5:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_sfzinfo"));
                    break;
                case BIND_SUCCESS:// 成功
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_shiming_success"));
                    dismissDialog();
                    break;
                case 6:// 需要实名
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_needshiming"));
                    break;
            }
        }
    };
}
