package com.belnedor.sdk.util;

import android.app.Activity;

import java.io.IOException;

/**
 * 检查更新 from the game's activity (GMcenter.onCreate / checkLogin, once). The version check and
 * its prompt are UpdateUtil's: UpdateUtil.checkUpdate runs in GMcenter's constructor, which always
 * comes before these calls, and prompts itself when the server says so. So this asks the server
 * nothing again and only logs what UpdateUtil found; the player is prompted once at most.
 */
public class UpdateManager {

    public UpdateManager(Activity activity) {
    }

    public void checkUpdate(int appid, int coopid) throws IOException {
        Utils.E("UpdateManager checkUpdate appid=" + appid + " coopid=" + coopid
                + " prompted=" + UpdateUtil.isUpdate());
    }
}
