/*
 * Wraps a context so that callers can show a short toast at the top centre; getToast builds a new
 * wrapper on every call.
 */
package com.belnedor.sdk.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** A short toast shown at the top of the screen. */
public class TipToast {

    private final Context context;

    private TipToast(Context context) {
        this.context = context;
    }

    public static TipToast getToast(Context context) {
        return new TipToast(context);
    }

    public void showAtTop(String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Zero offsets keep the toast flush against the top edge.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
