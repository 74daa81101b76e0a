/*
 * Keeps at most one progress dialog, held in a static field. Starting a new dialog first dismisses
 * the previous one, and stopping clears the reference.
 */
package com.belnedor.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/** One loading dialog at a time. */
public class ProgressDialogUtil {

    private static ProgressDialog sDialog;

    public static void startLoad(Context context, String msg) {
        stopLoad();
        sDialog = new ProgressDialog(context);
        sDialog.setMessage(msg);
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.show();
    }

    public static void stopLoad() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            // The reference is cleared even when the dialog was no longer showing, so a second
            // stopLoad does nothing.
            sDialog = null;
        }
    }
}
