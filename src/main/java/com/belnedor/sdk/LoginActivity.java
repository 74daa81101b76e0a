package com.belnedor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.window.LoginDialog;

/**
 * 登录界面: hosts LoginDialog; the dialog and the screens it opens finish this activity when
 * they are done.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoginDialog(true, GMcenter.getConfigInfo()).showDialog(getFragmentManager());
    }

    /**
     * The WeChat mediator app answers here (request 1000); LoginDialog closed itself before
     * starting it, so after GMcenter has the answer this empty activity finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GMcenter.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
        finish();
    }
}
