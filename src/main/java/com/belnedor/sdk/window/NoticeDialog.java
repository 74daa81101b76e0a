/*
 * Shows the announcement web page in an untitled dialog of fixed size, framed by
 * BasePopBackground, whose close callback dismisses it. Dismissing the dialog by that close
 * button, or by back when it is cancelable, runs showLoginNotice and then finishes the activity if
 * it is a LoginActivity. showLoginNotice reads the saved no-tips value and the login config to
 * decide whether GMcenter shows its post-login notice.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.Utils;

/**
 * 公告: the announcement page (ConfigInfo.getGongGaoUrl) in a dialog with a close button. Closing
 * it leads on to the post-login notice that the login step skipped for it, and finishes
 * LoginActivity when the announcement was shown there.
 */
public class NoticeDialog {

    /**
     * Window size handed to Utils.dip2px, applied once the dialog is showing.
     */
    private int designWidth = 350;
    private int designHeight = 300;

    public void show(final Activity activity, boolean cancelable) {
        float scale = ScreenInfo.getScale(activity);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        BasePopBackground rootView = new BasePopBackground(activity, scale, false, false, true, new PopWindowInterface() {
            @Override
            public void closewindow() {
                // Dismissing also fires the dismiss listener set below, so closing leads on to the
                // login notice.
                dialog.dismiss();
            }

            @Override
            public void backbuttonclick() {
            }
        });
        WebView webView = new WebView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins scale with the screen: at scale 2 the page starts 200 px down and sits 48 px in
        // from the other edges.
        params.topMargin = (int) (100 * scale);
        params.leftMargin = params.rightMargin = params.bottomMargin = (int) (24 * scale);
        webView.setLayoutParams(params);
        rootView.addView(webView);
        webView.loadUrl(GMcenter.getConfigInfo().getGongGaoUrl());

        dialog.setContentView(rootView);
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showLoginNotice(activity);
                if (activity instanceof LoginActivity) {
                    activity.finish();
                }
            }
        });
        // A transparent window background means only the frame's own drawing shows around the
        // content.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // Set after show() so the size applies to the window as shown.
        dialog.getWindow().setLayout(Utils.dip2px(activity, designWidth), Utils.dip2px(activity, designHeight));
    }

    /** The same conditions as GMcenter's login handler. */
    private void showLoginNotice(Activity activity) {
        GMcenter center = GMcenter.getInstance(activity);
        ConfigInfo configInfo = GMcenter.getConfigInfo();
        String notips = center.getISNOTIPS();
        // With no saved value, the notice shows only when ISCHECK is 0, or when ISSHIMING is 0 and
        // ISOPENSHIMING is above 1. For example, 1, 0, 2 shows it and 1, 0, 1 does not.
        if (TextUtil.isEmpty(notips)) {
            if (configInfo.getISCHECK() == 0
                    || (configInfo.getISSHIMING() == 0 && configInfo.getISOPENSHIMING() > 1)) {
                center.showLoginNotice();
            }
        } else if (!notips.equals("1")) {
            center.showLoginNotice();
        }
    }
}
