package com.belnedor.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.window.PayWayDialog;

/**
 * 支付界面 for GMcenter.pay(Context[, rmb, productname]): hosts the PayWayDialog pay desk for the
 * extras rmb and productname and finishes when the desk goes away. The desk takes appid and
 * coopid from GMcenter.getConfigInfo(), the same values GMcenter puts in the extras.
 */
public class PayActivity extends Activity {

    private PayWayDialog mPayWayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        float rmb = intent.getFloatExtra("rmb", 0);
        String productname = intent.getStringExtra("productname");
        Utils.E("PayActivity rmb=" + rmb + " appid=" + intent.getIntExtra("appid", 0)
                + " coopid=" + intent.getIntExtra("coopid", 0));

        mPayWayDialog = new PayWayDialog();
        mPayWayDialog.setParam("pay", 1, rmb, productname, "", "", "", "",
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Utils.E("PayActivity pay desk back");
                        GMcenter.getPayListener().payGoBack();
                    }
                });
        getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                if (f == mPayWayDialog) {
                    finish();
                }
            }
        }, false);
        mPayWayDialog.showDialog(getFragmentManager());
    }
}
