/*
 * Pass-through activity for a Heepay payment. onCreate reads the token, agent, bill number, pay
 * type and the game's order id from its intent and calls HeepayPlugin.pay with them. It reports
 * the outcome to GMcenter's pay listener with that order id, shows a toast and finishes at once.
 */
package com.belnedor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.heepay.plugin.HeepayPlugin;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

/**
 * 汇付宝支付: hands the Heepay order to the Heepay plugin and reports its answer to the pay listener.
 */
public class HeePayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String tokenId = intent.getStringExtra("token_id");
        String agentId = intent.getStringExtra("agent_id");
        String billno = intent.getStringExtra("billno");
        String paytype = intent.getStringExtra("paytype");
        String cporderid = intent.getStringExtra("cporderid");
        Utils.E("HeePay billno: " + billno + " paytype: " + paytype);

        String code = HeepayPlugin.pay(this, tokenId, agentId, billno, paytype);
        Utils.E("HeePay result: " + code);
        // Only the answer "1" counts as paid; any other value, null included, is reported to the
        // listener as "-1".
        if ("1".equals(code)) {
            GMcenter.getPayListener().paySuccessed("1", cporderid);
            ToastUtil.showShortToast(this, MResource.getStringByString(this, "game_sdk_win_tool_paysuc"));
        } else {
            GMcenter.getPayListener().paySuccessed("-1", cporderid);
            ToastUtil.showShortToast(this, MResource.getStringByString(this, "game_sdk_win_tool_payerr"));
        }
        finish();
    }
}
