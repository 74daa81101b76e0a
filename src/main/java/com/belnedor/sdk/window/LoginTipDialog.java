/*
 * Shows a non-cancelable prompt that offers to bind a phone number or verify identity, plus a
 * checkbox that stores whether this safety notice should stay off. Views are bound in
 * onCreateView, mCenter and the checkbox state are set in onActivityCreated, and size and dimming
 * are applied in onResume. Each action button closes this prompt first and then opens
 * BindTelDialog or IdentityAuthDialog on the same activity.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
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
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.util.Utils;

/**
 * 提示绑定手机弹窗
 */
public class LoginTipDialog extends DialogFragment implements View.OnClickListener {
    private Activity mActivity;
    private GMcenter mCenter;
    private ImageView ivBack, ivDismiss, ivIsNotice;
    private Button btnBindTel, btnIdentityAuth;
    private int designWidth = 350;
    /**
     * Dialog size in dp, converted to pixels in onResume; it is 25dp shorter than
     * IdentityAuthDialog.
     */
    private int designHeight = 300;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_login_tip"), null);
        initView(view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity, "game_sdk_MyAnim");
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData also sets mCenter, which the phone-binding callback reads later.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back key and outside taps do not close the prompt. dimAmount 0 together with
        // FLAG_DIM_BEHIND leaves the screen behind undimmed.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(
                Utils.dip2px(mActivity, designWidth),
                Utils.dip2px(mActivity, designHeight)
        );
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    private void initData() {
        mCenter = GMcenter.getInstance(mActivity);
        if (SpModel.isCloseSafeNotice(mActivity)) {
            ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_paychecked"));
        }else {
            ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_unpaychecked"));
        }
    }

    private void initView(View view) {
        ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        btnBindTel = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_bind_tel"));
        btnIdentityAuth = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_identity_auth"));
        ivIsNotice = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_is_notice"));

        ivBack.setOnClickListener(this);
        ivDismiss.setOnClickListener(this);
        btnBindTel.setOnClickListener(this);
        btnIdentityAuth.setOnClickListener(this);
        ivIsNotice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back and close icons behave the same: they only dismiss.
        if (id == MResource.getIdById(mActivity, "iv_dismiss") || id == MResource.getIdById(mActivity, "iv_back")) {
            dismissDialog();
            
        }else if (id == MResource.getIdById(mActivity, "btn_bind_tel")) {
            dismissDialog();
            // The callback runs after this prompt has been dismissed. Result code 1 sets ISCHECK
            // to 1 on the config from GMcenter, and IdentityAuthDialog shows this prompt only when
            // ISCHECK is 0. The callback then returns when ISOPENSHIMING is above 1 and ISSHIMING
            // is 0, and otherwise calls dismissDialog.
            BindTelDialog bindTelDialog = new BindTelDialog(mActivity, new OnAccountManagerListener() {
                @Override
                public void OnSettingComplete(int requestCode) {
                    if (requestCode == 1) {//成功
                        mCenter.getConfigInfo().setISCHECK(1);
                    }
                    if (mCenter.getConfigInfo().getISOPENSHIMING() > 1 && mCenter.getConfigInfo().getISSHIMING() == 0) {
                        return;
                    }else {
                        dismissDialog();
                    }
                }

                @Override
                public void OnLogout() {
                    dismissDialog();
                }
            });
            bindTelDialog.showDialog(mActivity.getFragmentManager());
            
        }else if (id == MResource.getIdById(mActivity, "btn_identity_auth")) {
            dismissDialog();
            IdentityAuthDialog identityAuthDialog = new IdentityAuthDialog();
            identityAuthDialog.show(mActivity);
            
        }else if (id == MResource.getIdById(mActivity, "iv_is_notice")) {
            // Works like the toggle in IdentityAuthDialog, but on the safe-notice flag, which
            // IdentityAuthDialog also reads before showing this prompt.
            boolean isCloseSafeNotice = SpModel.isCloseSafeNotice(mActivity);
            if (isCloseSafeNotice) {
                ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_unpaychecked"));
            }else {
                ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_paychecked"));
            }
            SpModel.setCloseSafeNotice(mActivity, !isCloseSafeNotice);
            
        }
    }

    /**
     * Adds the fragment under its toString tag with commitAllowingStateLoss, so it can be shown
     * even after state is saved, though the transaction may then be lost on restore.
     */
    public void show(Activity activity) {
        activity.getFragmentManager().beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }

    public void dismissDialog() {
        dismiss();
    }
 
}
