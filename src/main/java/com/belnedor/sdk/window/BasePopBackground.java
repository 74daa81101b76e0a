package com.belnedor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.PopWindowInterface;

/**
 * The frame of the code-built popups: a plain rounded dark panel. The callers add their title and
 * content rows with addView, each carrying RelativeLayout.LayoutParams with a topMargin.
 * showBack puts a back button at the top left (backbuttonclick), showClose a close button at the
 * top right (closewindow). The first flag asks for the patterned frame; it is drawn plain.
 */
public class BasePopBackground extends RelativeLayout {

    public BasePopBackground(Context context, float scale, boolean pattern, boolean showBack,
                             boolean showClose, final PopWindowInterface listener) {
        super(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.parseColor("#EE2B3340"));
        frame.setCornerRadius(20 * scale);
        setBackground(frame);

        int size = (int) (64 * scale);
        int margin = (int) (24 * scale);
        if (showBack) {
            ImageView back = new ImageView(context);
            back.setBackgroundResource(MResource.getIdByDrawable(context, "game_sdk_bt_back"));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(ALIGN_PARENT_TOP);
            params.leftMargin = margin;
            params.topMargin = margin;
            back.setLayoutParams(params);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.backbuttonclick();
                }
            });
            addView(back);
        }
        if (showClose) {
            TextView close = new TextView(context);
            close.setText("\u00D7");
            close.setTextColor(Color.WHITE);
            close.setTextSize(TypedValue.COMPLEX_UNIT_PX, 56 * scale);
            close.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(ALIGN_PARENT_TOP);
            params.rightMargin = margin;
            params.topMargin = margin;
            close.setLayoutParams(params);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.closewindow();
                }
            });
            addView(close);
        }
    }
}
