/*
 * Builds a code-only confirmation popup with a title, a message and OK/Cancel buttons, scaling
 * every size by a factor from ScreenInfo. The title and message TextViews are created in the
 * constructor, so setTitle and setMessage can run before or after show and always edit the same
 * views. show builds the PopupWindow and its view tree on first use and reuses them afterwards.
 * Each button dismisses the popup before calling the matching DialogClickListener method.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.ScreenInfo;

public class AlertDialogPopWindow {

	private PopupWindow mPopupWindow;
	/**
	 * Multiplies every pixel size below, so layouts are written in one design size; with scale 1.5
	 * the 660 by 580 window becomes 990 by 870 pixels.
	 */
	private float scale = 1;
	private Context mContext;
	private DialogClickListener onClickListener;
	private TextView textTitle;
	private  TextView textMssage;

	public interface DialogClickListener {
		public abstract void ClickOk();
		public abstract void ClickCancel();
	}

	public AlertDialogPopWindow(Context context){
		mContext=context;
		textTitle=new TextView(context);
		textMssage=new TextView(context);
		scale = ScreenInfo.getScale(context);
	};

	public void setTitle(String title){
		textTitle.setText(title);
	};
	public void setMessage(String message){
		textMssage.setText(message);
	};
	public void setOnClickListener(DialogClickListener listener){
		this.onClickListener=listener;
	};

	public void show(){
		// Showing needs a live Activity window, so a non-Activity or finishing context makes show
		// do nothing.
		if(!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()){
			return;
		}
		// A fresh view used only as the anchor for showAtLocation, with centered gravity and zero
		// offsets.
		TextView target = new TextView(mContext);
		createPopWindow(target);
	};

	

	private void createPopWindow(TextView target) {
		// Created once, so initUI runs a single time and later calls to show reuse the same
		// buttons and listener wiring.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(initUI(),
					(int) (660 * scale),
					(int) (580 * scale));
		}
		// The popup takes input focus, and touches outside it do not dismiss it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.update();
		mPopupWindow.showAtLocation(target, Gravity.CENTER, 0, 0);

	}

	private View initUI() {
		// 最终需要返回的父布局
		RelativeLayout bgRelativeLayout = new RelativeLayout(mContext);
		// The background drawable is looked up by name through MResource rather than by a
		// generated resource ID.
		bgRelativeLayout.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_dlgbackup"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bgRelativeLayout.setLayoutParams(lp);

		RelativeLayout.LayoutParams titleRl= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout titleLayout = new LinearLayout(mContext);
		titleLayout.setLayoutParams(titleRl);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The three rows are placed only by top margins inside the RelativeLayout, with no
		// relative rules: title at 48, message at 144 and buttons at 280 design units.
		titleRl.topMargin=(int)(48 * scale);
		titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		textTitle.getPaint().setFakeBoldText(true);
		textTitle.setTextColor(Color.rgb(255, 255, 255));
		// Text sizes use COMPLEX_UNIT_PX so they scale with the same factor as the margins rather
		// than with the system font size.
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
		titleLayout.addView(textTitle);

		RelativeLayout.LayoutParams messageRl= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout messageLayout = new LinearLayout(mContext);
		messageLayout.setLayoutParams(messageRl);
		messageLayout.setOrientation(LinearLayout.HORIZONTAL);
		messageRl.topMargin=(int)(144 * scale);
		messageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		textMssage.setTextColor(Color.WHITE);
		textMssage.setPadding((int)(24* scale), 0, (int)(24* scale), 0);
		textMssage.setGravity(Gravity.CENTER);
		textMssage.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		messageLayout.addView(textMssage);


		RelativeLayout.LayoutParams buttonRl= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(buttonRl);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		buttonRl.topMargin=(int)(280 * scale);
		layout.setGravity(Gravity.CENTER);

		LinearLayout ok = null;
		LinearLayout.LayoutParams okLinearLayout = null;

		LinearLayout.LayoutParams buttonLayoutParams = null;
		Button button = null;

		// 确定按钮
		okLinearLayout= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ok=new LinearLayout(mContext);
		ok.setLayoutParams(okLinearLayout);
		ok.setOrientation(LinearLayout.HORIZONTAL);
		ok.setGravity(Gravity.CENTER_HORIZONTAL);


		buttonLayoutParams = new LinearLayout.LayoutParams((int) (180 * scale),
				(int) (70 * scale));
		button = new Button(mContext);
		button.setLayoutParams(buttonLayoutParams);
		button.setTextColor(mContext.getResources().getColorStateList(MResource.getIdByName(mContext, "drawable", "game_sdk_white_base")));
		button.setPadding(0, 0, 0, 0);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		button.setText(MResource.getStringByString(mContext, "game_sdk_win_alert_sure"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the popup is gone before the listener runs; a listener
				// must be set through setOnClickListener before any click.
				mPopupWindow.dismiss();
				onClickListener.ClickOk();
			}
		});
		ok.addView(button);

		// 取消按钮
		LinearLayout cancel = new LinearLayout(mContext);
		cancel.setLayoutParams(okLinearLayout);
		cancel.setOrientation(LinearLayout.HORIZONTAL);
		cancel.setGravity(Gravity.CENTER_HORIZONTAL);

		// The button variable is reused for the second button; the first button's listener never
		// reads it, so reassigning does not affect that button.
		button = new Button(mContext);
		button.setLayoutParams(buttonLayoutParams);
		button.setTextColor(mContext.getResources().getColorStateList(MResource.getIdByName(mContext, "drawable", "game_sdk_white_base")));
		button.setPadding(0, 0, 0, 0);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);

		button.setText(MResource.getStringByString(mContext, "game_sdk_win_alert_cancel"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				onClickListener.ClickCancel();
			}
		});
		cancel.addView(button);
		// OK is added before Cancel, so OK sits on the left of the centered row.
		layout.addView(ok);
		layout.addView(cancel);

		bgRelativeLayout.addView(titleLayout);
		bgRelativeLayout.addView(messageLayout);
		// The button row is added last, so it draws above the title and message rows where they
		// overlap.
		bgRelativeLayout.addView(layout);
		return bgRelativeLayout;
	}

}
