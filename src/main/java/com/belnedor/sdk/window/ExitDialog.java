package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belnedor.sdk.center.GMcenter;

/**
 * 退出游戏确认框: on confirm the game's ExitGameListener (when set) hears it, then GMcenter
 * releases the floating icon and its service; cancel only closes the box.
 */
public class ExitDialog {

    public void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GMcenter center = GMcenter.getInstance(activity);
                        if (center.getExitGameListener() != null) {
                            center.getExitGameListener().onExitGame();
                        }
                        center.exitGame(activity);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
