/*
 * Builds and shows a centred popup, sized from a 610 by 550 design scaled to the screen, where the
 * signed-in user can open a password change form, open a security settings window or log out. The
 * account panel and the password form are each built once and cached. To switch between them, the
 * code dismisses the current PopupWindow, sets the field to null and shows the other view in a new
 * window, with windowType recording which one is up. The password form checks its input locally
 * and sends at most one request at a time through MarketAPI. The result comes back through the
 * ApiRequestListener callbacks and is passed to mHandler, which shows a toast and, on success,
 * blanks the saved passwords for the current user and logs out.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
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

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.PropertiesInfo;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import org.json.JSONObject;

/**
 * 账号管理相关界面
 */

public class ManagerAccountPopWindow implements ApiAsyncTask.ApiRequestListener {
    /**
     * Read by the account panel's close callback: when it is 1, closing returns to the panel
     * instead of dismissing. The change-password row sets it to 1; backToAccountManagerState and
     * the form's back button reset it to 0.
     */
    private int windowType = 0;//0：账号管理；1：修改密码
    private Context mContext;
    /**
     * Multiplier from ScreenInfo applied to every design-pixel size in both layouts; with a scale
     * of 0.5 the popup is 305 by 275 pixels and a 26-unit font is 13 pixels.
     */
    private float scale;
    private GMcenter gMcenter;
    private OnAccountManagerListener accountManagerListener;
    private int designWidth = 610;
    private int designHeight = 550;
    /**
     * Set to null after every view switch so that createPopWindow builds a new window around the
     * next view, because it reuses any window it still holds.
     */
    private PopupWindow mPopupWindow;
    private View accountManagerView;//账号管理界面，用于返回操作
    private View changePasswordView;//修改密码界面，用于返回操作
    /**
     * These widgets are created in the constructor, before any layout, so the same instances are
     * placed in the password form and read by requestChangePassword. Because the form is cached,
     * text typed into them is still there when the form is shown again.
     */
    private TextView currentuser;
    private TextView changepassword_currentuser;
    private EditText changepassword_oldpassword;
    private EditText changepassword_neweditpassword1;
    private EditText changepassword_neweditpassword2;
    private Button changepassword_button;
    private PropertiesInfo propertiesInfo;//当前账号信息
    /**
     * Set true right after a password request is sent and cleared by onSuccess or onError for
     * ACTION_PWD_CHANGE; while it is true, taps on the save button send nothing and show no
     * message.
     */
    private boolean pwdChange;//修改密码请求是否进行中

    /**
     * Creating the object opens the window: the shared widgets are made first, then the account
     * panel is built and shown straight away. The dismiss listener passed in is not stored by the
     * shown code.
     */
    public ManagerAccountPopWindow(Context mContext, OnAccountManagerListener accountManagerListener, PopupWindow.OnDismissListener onDismissListener) {
        this.mContext = mContext;
        this.gMcenter = GMcenter.getInstance(mContext);
        this.accountManagerListener = accountManagerListener;
        scale = ScreenInfo.getInstance().getScale(mContext);
        currentuser = new TextView(mContext);
        changepassword_currentuser = new TextView(mContext);
        changepassword_oldpassword = new EditText(mContext);
        changepassword_neweditpassword1 = new EditText(mContext);
        changepassword_neweditpassword2 = new EditText(mContext);
        changepassword_button = new Button(mContext);
        if (propertiesInfo != null) {
            String username = propertiesInfo.username;
            currentuser.setText(username);
            changepassword_currentuser.setText(username);
        }
        // The panel is kept in a field so that later returns from the password form or the
        // security window show this same view instead of rebuilding it.
        accountManagerView = initUI();
        showWindow(accountManagerView);
    }

    //在页面上展示类型对应的数据信息
    protected void showToastTips(int code, String message) {
        // Hands a code and text to mHandler so that the toast, and for 2001 the logout, run in
        // handleMessage; 2001 and 2002 are the only codes it acts on.
        Message msg = mHandler.obtainMessage();
        msg.what = code;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    /**
     * 显示页面
     */
    private void showWindow(View view) {
        if ((mContext instanceof Activity) && !((Activity) mContext).isFinishing()) {
            // 如果当前界面是一个activity，并且这个activity不能处于finish（）状态，那么就显示这个popwindow
            TextView contentView = new TextView(mContext);
            createPopWindow(contentView, view);
        }
    }

    private void createPopWindow(TextView contentView, View view) {
        // The view is used only when a new window is created, so to show a different view a caller
        // must first set mPopupWindow to null, as every switch path does.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(view, (int) (designWidth * scale), (int) (designHeight * scale));
        }
        // Focus is needed so the password EditTexts can take keyboard input; outside touches do
        // not dismiss the window, and the soft keyboard resizes the window instead of covering the
        // fields.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.update();
        mPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * 账号管理界面布局
     */
    private View initUI() {
        // The close callback checks windowType; in state 0 it dismisses the window and leaves the
        // field set, so a later backToAccountManagerState call can still find and discard it.
        BasePopBackground relativeLayout = new BasePopBackground(mContext, scale, true, false, true,
                new PopWindowInterface() {
                    @Override
                    public void closewindow() {
                        if (windowType == 1) {
                            backToAccountManagerState();
                        } else {
                            mPopupWindow.dismiss();
                        }
                    }

                    @Override
                    public void backbuttonclick() {
                    }
                });//设置显示背景，以及出发事件
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        //账号管理文字描述
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout titleLayout = new LinearLayout(mContext);
        titleLayout.setLayoutParams(titleParams);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The margin is set after the params are attached. It still applies because the view holds
        // this same params object, and layout has not run yet.
        titleParams.topMargin = (int) (50 * scale);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView titleText = new TextView(mContext);
        titleText.setTextColor(Color.WHITE);
        titleText.setText(MResource.getStringByString(mContext, "game_sdk_win_account_manage"));
        titleText.getPaint().setFakeBoldText(true);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (35 * scale));
        titleLayout.addView(titleText);
        //中间布局
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout centerLayout = new LinearLayout(mContext);
        centerLayout.setLayoutParams(centerParams);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerParams.topMargin = (int) (138 * scale);
        centerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        //centerLayout内部layout
        LinearLayout.LayoutParams currentUserRowParams = new LinearLayout.LayoutParams((int) (513 * scale), LayoutParams.WRAP_CONTENT);
        LinearLayout currentUserRow = new LinearLayout(mContext);
        currentUserRow.setLayoutParams(currentUserRowParams);
        currentUserRow.setOrientation(LinearLayout.HORIZONTAL);
        currentUserRow.setGravity(Gravity.CENTER_VERTICAL);
        // currentUserRow内部的textview
        TextView currentUserLabel = new TextView(mContext);
        currentUserLabel.setTextColor(Color.parseColor("#047fef"));
        // The label joins the resource prefix with the username GMcenter returns at build time;
        // because the panel is cached, the text stays fixed for the life of this object.
        currentUserLabel.setText(MResource.getStringByString(mContext, "game_sdk_win_account_curacc") + gMcenter.getUsername());
        currentUserLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (26 * scale));
        currentUserRow.addView(currentUserLabel);
        currentUserRow.addView(currentuser);//将textView添加到currentUserRow中去

        centerLayout.addView(currentUserRow);//将currentUserRow添加到centerLayout中去

        //修改密码入口布局
        LinearLayout.LayoutParams changePasswordRowParams = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        changePasswordRowParams.topMargin = (int) (20 * scale);
        LinearLayout changePasswordRow = new LinearLayout(mContext);
        changePasswordRow.setLayoutParams(changePasswordRowParams);
        changePasswordRow.setOrientation(LinearLayout.HORIZONTAL);
        changePasswordRow.setGravity(Gravity.CENTER_VERTICAL);
        changePasswordRow.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox2"));
        //修改密码文字描述
        LinearLayout.LayoutParams rowTextParams = new LinearLayout.LayoutParams((int) (460 * scale), LayoutParams.WRAP_CONTENT);
        TextView changePasswordText = new TextView(mContext);
        changePasswordText.setTextColor(Color.WHITE);
        changePasswordText.setLayoutParams(rowTextParams);
        changePasswordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (26 * scale));
        changePasswordText.setPadding((int) (12 * scale), 0, 0, 0);
        changePasswordText.setText(MResource.getStringByString(mContext, "game_sdk_win_manage_editpass"));
        //进入按钮
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (24 * scale), (int) (41 * scale));
        Button changePasswordArrow = new Button(mContext);
        changePasswordArrow.setLayoutParams(buttonParams);
        changePasswordArrow.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_rightarrow"));
        changePasswordRow.addView(changePasswordText);
        changePasswordRow.addView(changePasswordArrow);
        //布局添加点击事件
        changePasswordRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: the state is marked first, the form is built only on the
                // first visit, and the old window is then discarded.
                windowType = 1;
                if (changePasswordView == null) {
                    changePasswordView = createChangePasswordUi();
                }
                mPopupWindow.dismiss();
                // Without setting the field to null, createPopWindow would reshow the window that
                // still wraps the account panel instead of showing the form.
                mPopupWindow = null;
                showWindow(changePasswordView);
            }
        });
        centerLayout.addView(changePasswordRow);
        //账号安全设置布局
        LinearLayout.LayoutParams securityRowParams = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        securityRowParams.topMargin = (int) (15 * scale);
        LinearLayout securityRow = new LinearLayout(mContext);
        securityRow.setLayoutParams(securityRowParams);
        securityRow.setOrientation(LinearLayout.HORIZONTAL);
        securityRow.setGravity(Gravity.CENTER_VERTICAL);
        securityRow.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox2"));
        //账号安全设置文字描述
        TextView securityText = new TextView(mContext);
        securityText.setTextColor(Color.WHITE);
        securityText.setLayoutParams(rowTextParams);
        securityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (26 * scale));
        securityText.setPadding((int) (12 * scale), 0, 0, 0);
        securityText.setText(MResource.getStringByString(mContext, "game_sdk_win_account_secset"));
        //进入按钮
        Button securityArrow = new Button(mContext);
        securityArrow.setLayoutParams(buttonParams);
        securityArrow.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_rightarrow"));
        securityRow.addView(securityText);
        securityRow.addView(securityArrow);
        //布局添加点击事件
        securityRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's window is dismissed but kept in the field. The security window's
                // dismiss listener then calls backToAccountManagerState, which discards that
                // window and shows the cached panel in a new one.
                mPopupWindow.dismiss();
                new AccountSecutitySettingPopWindow(mContext, accountManagerListener, new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        backToAccountManagerState();
                    }
                });
            }
        });

        // The security row is always built, but it is added only when the config flag ISCHECK is
        // not 1; the logout row follows directly in either case.
        if (GMcenter.getConfigInfo().getISCHECK() != 1) {
            centerLayout.addView(securityRow);
        }

        //注销布局
        LinearLayout.LayoutParams logoutRowParams = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        logoutRowParams.topMargin = (int) (27 * scale);
        LinearLayout logoutRow = new LinearLayout(mContext);
        logoutRow.setLayoutParams(logoutRowParams);
        logoutRow.setOrientation(LinearLayout.VERTICAL);
        logoutRow.setGravity(Gravity.CENTER_HORIZONTAL);
        // The button fills its 513 by 65 row exactly, so logoutRow's own margin of 27 is the only
        // gap above it.
        LinearLayout.LayoutParams logoutButtonParams = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        Button logoutButton = new Button(mContext);
        logoutButton.setLayoutParams(logoutButtonParams);
        logoutButton.setPadding(0, 0, 0, 0);
        logoutButton.setGravity(Gravity.CENTER);
        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (30 * scale));
        logoutButton.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox2"));
        logoutButton.setTextColor(mContext.getResources().getColorStateList(
                MResource.getIdByName(mContext, "drawable", "game_sdk_white_base")));
        logoutButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //弹出提示框
                showLogoutAlertDialog();
            }
        });
        logoutButton.getPaint().setFakeBoldText(true);
        logoutButton.setText(MResource.getStringByString(mContext, "game_sdk_win_manage_zhuxiao"));
        logoutRow.addView(logoutButton);
        centerLayout.addView(logoutRow);

        relativeLayout.addView(titleLayout);
        relativeLayout.addView(centerLayout);

        return relativeLayout;
    }

    /**
     * 返回账号管理界面
     */
    protected void backToAccountManagerState() {
        // The state is reset first so the panel's close button dismisses again instead of looping
        // back here. The window is dismissed only if it is showing, because the security path has
        // already dismissed it, and it is then dropped so showWindow wraps the panel in a new one.
        windowType = 0;
        if (accountManagerView == null) {
            accountManagerView = initUI();
        }
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            mPopupWindow = null;
        }
        showWindow(accountManagerView);
    }

    /**
     * 请求修改密码
     */
    protected void requestChangePassword() {
        // Values are trimmed before checking and sending, so "pass1 " and "pass1" count as the
        // same confirmation.
        final String etOldPwd = changepassword_oldpassword.getText().toString().trim();
        final String etNewPwd = changepassword_neweditpassword1.getText().toString().trim();
        final String ReNewPwd = changepassword_neweditpassword2.getText().toString().trim();

        // The checks run in order and stop at the first failure, each with its own toast: an empty
        // old password, a new password rejected by ToolsUtil.checkPassword, then a confirmation
        // that differs from the new password.
        if (TextUtils.isEmpty(etOldPwd)) {
            ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_manage_oldpass"));
        } else if (!ToolsUtil.checkPassword(etNewPwd)) {
            ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_manage_newpass"));
        } else if (!etNewPwd.equals(ReNewPwd)) {
            ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_account_passsureinfo"));
        } else {
            // The flag is set only after the call returns; a second tap before a callback clears
            // it is ignored with no feedback.
            if (!pwdChange) {
                // The app id is joined with an empty string to pass it as text, and both the new
                // password and its confirmation are sent with the session id from GMcenter.
                MarketAPI.pwdChange(mContext, this, GMcenter.getConfigInfo().getAPPID() + "", etOldPwd, etNewPwd, ReNewPwd, gMcenter.getSid());
                pwdChange = true;
            }
        }
    }

    /**
     * 修改密码界面
     */
    protected View createChangePasswordUi() {
        // Called only once, from the change-password row, because it places the shared field
        // widgets into this layout; a second build would try to give the same EditTexts a second
        // parent, which Android rejects. On close, the window is dismissed and dropped without
        // returning to the panel, and windowType stays 1.
        BasePopBackground relativeLayout = new BasePopBackground(mContext, scale, true, true, true, new PopWindowInterface() {

            @Override
            public void closewindow() {
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    mPopupWindow = null;
                }
            }

            @Override
            public void backbuttonclick() {
                // Same steps as backToAccountManagerState.
                windowType = 0;
                if (accountManagerView == null) {
                    accountManagerView = initUI();
                }
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    mPopupWindow = null;
                }
                showWindow(accountManagerView);
            }
        });
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        //显示修改密码
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout titleLayout = new LinearLayout(mContext);
        titleLayout.setLayoutParams(titleParams);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The title sits 50 design pixels down, the same as on the account panel, so the two
        // screens line up when switching.
        titleParams.topMargin = (int) (50 * scale);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView titleText = new TextView(mContext);
        titleText.setTextColor(Color.WHITE);
        titleText.setText(MResource.getStringByString(mContext, "game_sdk_win_manage_editpass"));
        titleText.getPaint().setFakeBoldText(true);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (35 * scale));
        titleLayout.addView(titleText);

        //中间布局
        RelativeLayout.LayoutParams changepassword_commenlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout changepassword_commenlayout = new LinearLayout(mContext);
        changepassword_commenlayout.setLayoutParams(changepassword_commenlayoutParams);
        changepassword_commenlayout.setOrientation(LinearLayout.VERTICAL);
        // The form starts at 120 instead of the panel's 138 to make room for three input fields
        // plus the save button in the same 550-pixel height.
        changepassword_commenlayoutParams.topMargin = (int) (120 * scale);
        changepassword_commenlayout.setGravity(Gravity.CENTER_HORIZONTAL);
        //当前账号提示
        LinearLayout.LayoutParams changepassword_currentuserlayoutParams = new LinearLayout.LayoutParams((int) (513 * scale), LayoutParams.WRAP_CONTENT);
        LinearLayout changepassword_currentuserlayout = new LinearLayout(mContext);
        changepassword_currentuserlayout.setLayoutParams(changepassword_currentuserlayoutParams);
        changepassword_currentuserlayout.setOrientation(LinearLayout.HORIZONTAL);
        changepassword_currentuserlayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView currentUserLabel = new TextView(mContext);
        currentUserLabel.setTextColor(Color.parseColor("#047fef"));
        currentUserLabel.setText(MResource.getStringByString(mContext, "game_sdk_win_account_curacc") + gMcenter.getUsername());
        currentUserLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (26 * scale));

        // Styles the shared username view to match the label; it shows text only if the
        // constructor set some.
        changepassword_currentuser.setTextColor(Color.parseColor("#047fef"));
        changepassword_currentuser.setTextSize(TypedValue.COMPLEX_UNIT_PX, (26 * scale));

        changepassword_currentuserlayout.addView(currentUserLabel);
        changepassword_currentuserlayout.addView(changepassword_currentuser);
        changepassword_commenlayout.addView(changepassword_currentuserlayout);

        //旧密码
        LinearLayout.LayoutParams changepassword_oldpasswordParams = new LinearLayout.LayoutParams((int) (506 * scale), (int) (66 * scale));
        changepassword_oldpasswordParams.topMargin = (int) (20 * scale);
        changepassword_oldpassword.setHint(MResource.getStringByString(mContext, "game_sdk_win_manage_inpoldpass"));
        changepassword_oldpassword.setLayoutParams(changepassword_oldpasswordParams);
        // Combining the text class with the password variation masks what is typed; either flag
        // alone would not give a masked text field.
        changepassword_oldpassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        changepassword_oldpassword.setSingleLine(true);
        changepassword_oldpassword.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "game_sdk_black")));
        changepassword_oldpassword.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
        changepassword_oldpassword.setGravity(Gravity.CENTER_VERTICAL);
        changepassword_oldpassword.setPadding((int) (10 * scale), 0, 0, 0);

        changepassword_oldpassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, (26 * scale));

        changepassword_commenlayout.addView(changepassword_oldpassword);
        //新密码
        LinearLayout.LayoutParams changepassword_neweditpasswordParams = new LinearLayout.LayoutParams((int) (506 * scale), (int) (66 * scale));
        changepassword_neweditpasswordParams.topMargin = (int) (15 * scale);
        changepassword_neweditpassword1.setHint(MResource.getStringByString(mContext, "game_sdk_win_manage_inpnewpass"));
        changepassword_neweditpassword1.setLayoutParams(changepassword_neweditpasswordParams);
        changepassword_neweditpassword1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        changepassword_neweditpassword1.setSingleLine(true);

        changepassword_neweditpassword1.setGravity(Gravity.CENTER_VERTICAL);
        changepassword_neweditpassword1.setPadding((int) (10 * scale), 0, 0, 0);
        changepassword_neweditpassword1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (26 * scale));
        changepassword_neweditpassword1.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "game_sdk_black")));
        changepassword_neweditpassword1.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));

        changepassword_commenlayout.addView(changepassword_neweditpassword1);
        //确认新密码
        changepassword_neweditpassword2.setHint(MResource.getStringByString(mContext, "game_sdk_win_manage_inpsurenewpass"));
        changepassword_neweditpassword2.setLayoutParams(changepassword_neweditpasswordParams);
        changepassword_neweditpassword2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        changepassword_neweditpassword2.setSingleLine(true);

        changepassword_neweditpassword2.setGravity(Gravity.CENTER_VERTICAL);
        changepassword_neweditpassword2.setPadding((int) (10 * scale), 0, 0, 0);
        changepassword_neweditpassword2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (26 * scale));
        changepassword_neweditpassword2.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "game_sdk_black")));
        changepassword_neweditpassword2.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
        changepassword_commenlayout.addView(changepassword_neweditpassword2);
        //提交修改按钮
        LinearLayout.LayoutParams changepassword_buttonParams = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        // The larger top margin of 35 separates the save button from the last input field.
        changepassword_buttonParams.topMargin = (int) (35 * scale);
        changepassword_button.setLayoutParams(changepassword_buttonParams);
        changepassword_button.setGravity(Gravity.CENTER);
        changepassword_button.setPadding(0, 0, 0, 0);
        changepassword_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (30 * scale));

        changepassword_button.setTextColor(mContext.getResources().getColorStateList(
                MResource.getIdByName(mContext, "drawable",
                        "game_sdk_white_base")));
        changepassword_button
                .setText(MResource.getStringByString(mContext, "game_sdk_win_pass_save"));
        changepassword_button.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox2"));
        // The click only forwards to requestChangePassword, where all the checks and the in-flight
        // guard run.
        changepassword_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 验证输入信息符合规则时，执行修改密码请求
                requestChangePassword();
            }
        });
        changepassword_commenlayout.addView(changepassword_button);

        relativeLayout.addView(titleLayout);
        relativeLayout.addView(changepassword_commenlayout);

        return relativeLayout;
    }

    /**
     * 显示退出登录的提示框
     */
    private void showLogoutAlertDialog() {
        // On confirm, GMcenter's login flag is set to 0 before the popup is dismissed and logout
        // is called. Cancel leaves the account panel open and unchanged.
        AlertDialogPopWindow alert = new AlertDialogPopWindow(mContext);
        alert.setTitle(MResource.getStringByString(mContext, "game_sdk_win_manage_zhuxiao2"));
        alert.setMessage(MResource.getStringByString(mContext, "game_sdk_win_manage_zhuxiaoinfo"));
        alert.setOnClickListener(new AlertDialogPopWindow.DialogClickListener() {
            @Override
            public void ClickOk() {
                gMcenter.setIsLogin(0);
                mPopupWindow.dismiss();
                gMcenter.logout();
            }

            @Override
            public void ClickCancel() {
            }
        });
        alert.show();
    }

    // 处理Toast提示的handler，修改密码成功时清除保存的密码并退出登录
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            switch (msg.what) {
                // On success the window is closed, the value stored under "p" is blanked, the
                // saved password of each stored entry matching the current username is blanked,
                // the edits are committed, and then the user is logged out.
                case 2001:
                    ToastUtil.showShortToast(mContext, message);
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    SharedPreferences share = mContext
                            .getSharedPreferences("abc", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = share.edit();
                    edit.putString("p", "");
                    // Entries are indexed from 0 to count minus 1, so a count of 3 checks
                    // username_0, username_1 and username_2. A missing count defaults to 0 and
                    // skips the loop, leaving only "p" blanked.
                    int usernums = share.getInt("userrnums", 0);
                    for (int i = 0; i < usernums; i++) {
                        String username = share.getString("username_" + i, null);
                        if (username.equals(gMcenter.getUsername())) {
                            edit.putString("password_" + i, "");
                        }
                    }
                    // commit writes the edits before returning, so the blanked passwords are
                    // stored before logout runs.
                    edit.commit();
                    gMcenter.logout();
                    break;
                // On failure only the toast is shown; the form stays open with its typed values,
                // and the flag is already clear, so the user can edit and resend.
                case 2002:
                    ToastUtil.showShortToast(mContext, message);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onSuccess(int method, Object object) {
        switch (method) {
            case MarketAPI.ACTION_PWD_CHANGE:
                pwdChange = false;
                // The flag is cleared before parsing, so the user can retry even if the response
                // is unusable. An empty or null body, or a null decoded result, shows no toast; a
                // reply that cannot be parsed shows the error toast.
                if (object != null && object.toString().length() > 0) {
                    try {
                        String response = Utils.jsonDecoder(object.toString());
                        if (response != null) {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 1) { // 修改成功
                                showToastTips(2001, MResource.getStringByString(mContext,
                                        "game_sdk_win_manage_passsuc"));
                            } else {
                                showToastTips(2002, MResource.getStringByString(mContext, "game_sdk_win_manage_passerr"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastTips(2002, MResource.getStringByString(mContext, "game_sdk_win_manage_passerr"));
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onError(int method, int responseCode) {
        switch (method) {
            case MarketAPI.ACTION_PWD_CHANGE:
                pwdChange = false;
                break;
        }
    }
}
