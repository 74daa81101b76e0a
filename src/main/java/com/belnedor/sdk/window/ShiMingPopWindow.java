/*
 * Shows a centred popup with a name field (editname) and an sfz field (editsfz), submits them to
 * the server, and reports the outcome as toasts and listener calls. The constructor creates the
 * widgets, then showWindow and createPopWindow build the view tree through initUI and display it.
 * Pressing confirm calls bindshiming, which validates the input and starts MarketAPI.bindShiming
 * with this object as the callback. onSuccess and onError clear the isRequest guard, stop the
 * progress dialog and turn the server result into Handler messages. Only the success message
 * dismisses the popup and calls listener.OnSettingComplete(1); close, back and cancel report 2 or
 * nothing.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 实名认证框
 */
@SuppressLint("HandlerLeak")
public class ShiMingPopWindow implements ApiAsyncTask.ApiRequestListener {
	/**
	 * Shared center taken from GMcenter.getInstance; its ConfigInfo decides whether the popup may
	 * be closed and also goes into the request payload.
	 */
	private GMcenter gMcenter;
	/**
	 * Handler message codes: server result 1 becomes 200, and results 0, 2 and 3 become 0, as do
	 * parse and network failures. Results 4 and 5 are passed through unchanged, and 6 is sent
	 * locally when closing is refused.
	 */
	private final static int BIND_SUCCESS = 200;
	private final static int REGISTER_EXISTED = 400;
	private final static int BIND_ERROR = 0;
	/**
	 * Factor applied to every design-unit size and text size; at scale 0.5 the 748 x 660 popup
	 * becomes 374 x 330 pixels.
	 */
	private float scale;
	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private int designWidth = 748;
	private int designHeight = 660;
	private OnAccountManagerListener listener;
	private EditText editPwdRepeat; // 重复密码
	private ConfigInfo configInfo;
	private EditText editname;
	private EditText editsfz;
	private Button clearusername;
	private Button clearsfz;
	private Button btnRegister;// 确认按钮
	/**
	 * The Handler is created with the no-argument constructor, so it binds to the Looper of the
	 * thread that constructs this window. All toasts, dismissal and the success callback run
	 * there, whichever thread delivers the API result.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success is the only message that closes the popup; it then reports 1 to the
			// listener.
			case BIND_SUCCESS:
				ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity, "game_sdk_win_shiming_success"));
				mPopupWindow.dismiss();
				listener.OnSettingComplete(1);
				break;
			case BIND_ERROR:
				ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity, "game_sdk_win_shiming_error"));
				break;
			// Codes 4 and 5 show the same toasts that bindshiming shows for local validation
			// failures.
			case 4:
				ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity, "game_sdk_win_account_realname"));
				break;
			case 5:
				ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity, "game_sdk_win_account_sfzinfo"));
				break;
			// Code 6 only shows a toast and leaves the popup open; closewindow and backbuttonclick
			// send it when ISOPENSHIMING is 2.
			case 6:
				ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity, "game_sdk_win_needshiming"));
				break;
			}
		}
	};
	/**
	 * Set true once a request is sent and cleared by onSuccess or onError for ACTION_SHIMING.
	 * While it is true, bindshiming returns early, so repeated taps send a single request.
	 */
	private boolean isRequest;

	public ShiMingPopWindow(final Activity activity,
			OnAccountManagerListener listener) {
		this.mActivity = activity;
		if(gMcenter == null){
			gMcenter = GMcenter.getInstance(mActivity);
		}
		this.listener = listener;
		// The scale must be read before showWindow, because every size in initUI is multiplied by
		// it.
		scale = ScreenInfo.getInstance().getScale(this.mActivity);

		// The widgets are created here, before showWindow, because initUI configures them and the
		// watchers and click listeners refer to each other through these fields.
		editname = new EditText(mActivity);
		editsfz = new EditText(mActivity);
		clearusername = new Button(mActivity);
		clearsfz = new Button(mActivity);
		btnRegister = new Button(mActivity);
		showWindow();
	}

	private void showWindow() {
		// When the activity is finishing, nothing is built or shown; the object still exists, but
		// mPopupWindow stays null.
		if (!(mActivity instanceof Activity) || mActivity.isFinishing()) {
			return;
		}
		// A new TextView is used only as the view argument for showAtLocation; the popup's
		// position comes from Gravity.CENTER with zero offsets.
		TextView view = new TextView(mActivity);
		createPopWindow(view);
	}

	/** 创建popup Window */
	private void createPopWindow(TextView mview) {
		// The view tree and the PopupWindow are built only while mPopupWindow is null, so a later
		// call would reuse the existing window.
		if (mPopupWindow == null) {
			View rootView = initUI();
			// The size is the design size times scale, truncated; at scale 1.5 that is 1122 x 990
			// pixels.
			mPopupWindow = new PopupWindow(rootView,
					(int) (scale * designWidth),
					(int) (scale * designHeight));
		}
		// The popup must be focusable so the EditTexts can take keyboard input; ADJUST_RESIZE lets
		// the window resize when the soft keyboard opens.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow
				.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setAnimationStyle(MResource.getIdByName(this.mActivity,
				"style", "game_sdk_MyAnim"));
		// update applies the focus, touch and input-mode changes made above.
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
		mPopupWindow.showAtLocation(mview, Gravity.CENTER, 0, 0);
	}

	/**
	 * 生成ui
	 */
	private View initUI() {
		BasePopBackground rootView = new BasePopBackground(mActivity, scale,false, true,true ,new PopWindowInterface() {

			
			@Override
			public void closewindow() {
				// When ISOPENSHIMING is 2, closing is refused with toast 6. Otherwise the popup is
				// dismissed and the listener receives 2.
				if(gMcenter.getConfigInfo().getISOPENSHIMING() == 2){
					mHandler.sendMessage(mHandler.obtainMessage(6));
				}else{
					mPopupWindow.dismiss();
					listener.OnSettingComplete(2);
				}
				
			}


			@Override
			public void backbuttonclick() {
				// Same rule as closewindow, except that a permitted back press dismisses without
				// calling the listener.
				if(gMcenter.getConfigInfo().getISOPENSHIMING() == 2){
					mHandler.sendMessage(mHandler.obtainMessage(6));
				}else{
					mPopupWindow.dismiss();
				}
			}
		});
		// The root fills the parent width and takes the scaled design height, matching the
		// PopupWindow height.
		RelativeLayout.LayoutParams rootViewparams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (designHeight * scale));
		rootView.setLayoutParams(rootViewparams);
		// 第一布局：标题
		RelativeLayout.LayoutParams topparams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout toplayout = new LinearLayout(mActivity);
		toplayout.setLayoutParams(topparams);
		toplayout.setOrientation(LinearLayout.HORIZONTAL);
		// The margin is set after setLayoutParams, but on the same params object, so it still
		// applies.
		topparams.topMargin = (int) (scale * 48);
		toplayout.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView textView = new TextView(mActivity);
		textView.setTextColor(Color.WHITE);
		textView.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_account_shiming"));
		textView.getPaint().setFakeBoldText(true);
		// Text sizes are raw pixels scaled from design units; 48 at scale 0.5 gives 24 px.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
		toplayout.addView(textView);
		// 第二布局：内容
		RelativeLayout.LayoutParams centerparams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout centerlayout = new LinearLayout(mActivity);
		centerlayout.setLayoutParams(centerparams);
		centerlayout.setOrientation(LinearLayout.VERTICAL);
		// The content column starts 144 design units from the top, below the title, which sits at
		// 48.
		centerparams.topMargin = (int) (scale * 144);
		centerlayout.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams tipslayoutparams = new LinearLayout.LayoutParams(
				(int) (scale * 660), LayoutParams.WRAP_CONTENT);
		tipslayoutparams.setMargins(0, 0, 0, (int) (scale * 20));
		LinearLayout tipslayout = new LinearLayout(mActivity);
		tipslayout.setLayoutParams(tipslayoutparams);
		tipslayout.setOrientation(LinearLayout.HORIZONTAL);
		tipslayout.setGravity(Gravity.CENTER_VERTICAL);

		// 提示文字
		LinearLayout.LayoutParams inputlayoutParams = new LinearLayout.LayoutParams(
				(int) (scale * 660), LayoutParams.WRAP_CONTENT);

		TextView tips = new TextView(mActivity);
		tips.setLayoutParams(inputlayoutParams);
		tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 24);
		tips.setGravity(Gravity.CENTER_HORIZONTAL);
		tips.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_account_shiming_tips"));
		tips.setTextColor(Color.WHITE);
		tipslayout.addView(tips);
		centerlayout.addView(tipslayout);

		// 姓名
		LinearLayout.LayoutParams userlayoutparams = new LinearLayout.LayoutParams(
				(int) (scale * 660), (int) (scale * 72));

		RelativeLayout userlayout = new RelativeLayout(mActivity);
		userlayout.setLayoutParams(userlayoutparams);

		// 身份证号码
		LinearLayout.LayoutParams sfzlayoutparams = new LinearLayout.LayoutParams(
				(int) (scale * 660), (int) (scale * 72));
		RelativeLayout sfzlayout = new RelativeLayout(mActivity);
		sfzlayout.setLayoutParams(sfzlayoutparams);

		// 姓名输入框
		LinearLayout.LayoutParams inputparams = new LinearLayout.LayoutParams(
				(int) (scale * 660), (int) (scale * 72));
		inputparams.topMargin = (int) (scale * 36);

		editname.setTop((int) (scale * 20));
		editname.setHint(MResource.getStringByString(mActivity,
						"game_sdk_win_account_inpname"));
		editname.setLayoutParams(inputparams);
		editname.setSingleLine(true);
		editname.setGravity(Gravity.CENTER_VERTICAL);
		editname.setPadding((int) (scale * 24), 0, 0, 0);
		editname.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 36);
		editname.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
				"game_sdk_black")));
		editname.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox"));
		// Watches editname to keep the clear button in step with the text.
		editname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Restores the hint whenever the field becomes empty.
				if (s.length() <= 0) {
					editname.setHint(MResource.getStringByString(mActivity,
									"game_sdk_win_account_inpname"));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the field has text, so emptying the field
				// by typing or by the button hides it.
				if (s.length() <= 0) {
					clearusername.setVisibility(View.GONE);
				} else {
					clearusername.setVisibility(View.VISIBLE);
				}
			}
		});
		// Puts the caret at the end of the current text, which is still empty here, so it lands at
		// position 0.
		editname.setSelection(editname.getText().length());

		// 添加姓名清除按钮
		RelativeLayout.LayoutParams clearusernameparams = new RelativeLayout.LayoutParams(
				(int) (scale * 30), (int) (scale * 30));
		// Overlays the right end of the 660-wide input: a left margin of 610 plus a width of 30
		// ends at 640.
		clearusernameparams.setMargins((int) (scale * 610),
				(int) (scale * 15), 0, 0);
		clearusername.setLayoutParams(clearusernameparams);
		clearusername.setVisibility(View.GONE);
		clearusername.setSingleLine(true);
		clearusername.setPadding((int) (scale * 10), (int) (scale * 10),
				(int) (scale * 10), (int) (scale * 10));
		clearusername.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		clearusername.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_clear"));
		clearusername.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides this button again.
				editname.setText("");
				editname.setHint(MResource.getStringByString(mActivity,
								"game_sdk_win_account_inpname"));
			}
		});

		userlayout.addView(editname);
		userlayout.addView(clearusername);
		centerlayout.addView(userlayout);

		// 添加提示信息
		LinearLayout.LayoutParams warnparams = new LinearLayout.LayoutParams(
				(int) (scale * 660), LayoutParams.WRAP_CONTENT);
		// A local label with empty text and red colour; no other method can reach it, so it acts
		// only as spacing between the two inputs.
		TextView txt_warn_username = new TextView(mActivity);
		txt_warn_username.setLayoutParams(warnparams);
		txt_warn_username.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 36);
		txt_warn_username.setText("");
		txt_warn_username.setTextColor(Color.rgb(200, 0, 0));
		centerlayout.addView(txt_warn_username);

		// 身份证号码输入框
		LinearLayout.LayoutParams sfzparams = new LinearLayout.LayoutParams(
				(int) (scale * 660), (int) (scale * 72));
		sfzparams.topMargin = (int) (scale * 36);
		editsfz.setHint(MResource.getStringByString(mActivity,
				"game_sdk_win_account_inpsfz"));
		editsfz.setText("");
		editsfz.setLayoutParams(sfzparams);
		editsfz.setSingleLine(true);
		editsfz.setGravity(Gravity.CENTER_VERTICAL);
		editsfz.setPadding((int) (scale * 24), 0, 0, 0);
		editsfz.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 36);
		editsfz.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
				"game_sdk_black")));
		editsfz.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox"));
		// Unlike the name watcher, this one only toggles clearsfz and never resets the hint; the
		// clear button's click handler does that.
		editsfz.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() <= 0) {
					clearsfz.setVisibility(View.GONE);
				} else {
					clearsfz.setVisibility(View.VISIBLE);
				}
			}
		});
		RelativeLayout.LayoutParams clearsfzparams = new RelativeLayout.LayoutParams(
				(int) (scale * 30), (int) (scale * 30));
		clearsfzparams.setMargins((int) (scale * 610), (int) (scale * 15), 0, 0);
		clearsfz.setLayoutParams(clearsfzparams);
		clearsfz.setVisibility(View.GONE);
		clearsfz.setSingleLine(true);
		clearsfz.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		clearsfz.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_clear"));
		clearsfz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editsfz.setText("");
				editsfz.setHint(MResource.getStringByString(mActivity,
						"game_sdk_win_account_inpsfz"));
			}
		});
		// editsfz is added before clearsfz so the clear button is drawn above the input within the
		// RelativeLayout.
		sfzlayout.addView(editsfz);
		sfzlayout.addView(clearsfz);
		centerlayout.addView(sfzlayout);

		// 添加提示信息
		LinearLayout.LayoutParams warnpwdparams = new LinearLayout.LayoutParams(
				(int) (scale * 660), LayoutParams.WRAP_CONTENT);
		// A local spacer like txt_warn_username, placed between the sfz input and the confirm
		// button.
		TextView txt_warn_password = new TextView(mActivity);
		txt_warn_password.setLayoutParams(warnpwdparams);
		txt_warn_password.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 36);
		txt_warn_password.setText("");
		txt_warn_password.setTextColor(Color.rgb(200, 0, 0));
		centerlayout.addView(txt_warn_password);

		// 添加确认按钮
		LinearLayout.LayoutParams confirmparams = new LinearLayout.LayoutParams(
				(int) (scale * 660), (int) (scale * 72));
		confirmparams.topMargin = (int) (scale * 10);
		btnRegister.setLayoutParams(confirmparams);
		btnRegister.setGravity(Gravity.CENTER);
		btnRegister.setPadding(0, 0, 0, 0);
		btnRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 36);
		btnRegister.setTextColor(Color.WHITE);
		btnRegister
				.setText(MResource.getStringByString(mActivity,
						"game_sdk_win_account_shiming"));
		btnRegister.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox2"));
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are trimmed before validation.
				String name = editname.getText().toString().trim();
				String sfz = editsfz.getText().toString().trim();
				// bindshiming uses the sfz argument for validation but reads editname again for
				// the name check and reads both fields again for the payload.
				bindshiming(name, sfz);
			}
		});
		centerlayout.addView(btnRegister);
		// 添加注销按钮
		LinearLayout.LayoutParams cancelparams = new LinearLayout.LayoutParams(
				(int) (scale * 660), (int) (scale * 72));
		cancelparams.topMargin = (int) (scale * 30);
		Button btnCancel = new Button(mActivity);
		btnCancel.setLayoutParams(cancelparams);
		btnCancel.setGravity(Gravity.CENTER);
		btnCancel.setPadding(0, 0, 0, 0);
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 36);
		btnCancel.setTextColor(Color.WHITE);
		btnCancel.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_manage_zhuxiao"));
		btnCancel.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox2"));
		// Cancel ignores ISOPENSHIMING: it logs out, then calls checkLogin, then dismisses and
		// reports 2.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gMcenter.logout();
				gMcenter.checkLogin();
				mPopupWindow.dismiss();
				listener.OnSettingComplete(2);
			}
		});
		centerlayout.addView(btnCancel);

		rootView.addView(toplayout);
		rootView.addView(centerlayout);
		return rootView;
	}

	// 请求绑定实名
	private void bindshiming(String name, String sfz) {
		// The sfz is checked first, so when both inputs are invalid only the sfz toast appears.
		if (!ToolsUtil.checkSfz(sfz)) {
			ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity, "game_sdk_win_account_sfzinfo"));
			return;
		}
		// An empty or whitespace-only name stops the request with the real-name toast.
		if(editname.getText().toString().trim() == null || editname.getText().toString().trim().equals("")){
			ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity, "game_sdk_win_account_realname"));
			return;
		}
		// The pending-request guard comes after validation, so invalid input still gets its toast
		// while a request is in flight.
		if (isRequest) {
			return;
		}
		// The payload is built from the fields' trimmed contents at click time plus the current
		// ConfigInfo.
		String jsonInfo = Utils.getJsonInfoByShiming("shiming", mActivity, editname.getText().toString().trim(), editsfz.getText().toString().trim(), gMcenter.getConfigInfo());
		ProgressDialogUtil.startLoad(mActivity, "");
		// The JSON goes through Utils.toEncode and then the one-argument URLEncoder.encode, which
		// uses the platform default charset.
		MarketAPI.bindShiming(this.mActivity, this,
				URLEncoder.encode(Utils.toEncode(jsonInfo)));
		// The flag is set only after bindShiming returns; if that call throws, the flag stays
		// false and the progress dialog stays open.
		isRequest = true;
		return;
	}

	/**
	 * Reads the integer "code" from the response; missing or malformed JSON gives 0. For example,
	 * {"code":1} posts BIND_SUCCESS and {"code":3} posts BIND_ERROR, but {"code":7} posts nothing,
	 * so the popup stays open with no toast.
	 */
	private void getResultCode(String encodejsonstr) {
		int code = 0;
		try {
			JSONObject jsonObject = new JSONObject(encodejsonstr);
			code = jsonObject.getInt("code");
		} catch (JSONException e) {
			code = 0;
			e.printStackTrace();
		}
		switch (code) {
		case 0:// 绑定失败
			mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
			break;
		case 1:// 绑定成功
			mHandler.sendMessage(mHandler.obtainMessage(BIND_SUCCESS));
			break;
		case 2:
			mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
			break;
		case 3:
			mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
			break;
		case 4:// 请填写真实姓名
			mHandler.sendMessage(mHandler.obtainMessage(4));
			break;
		case 5:// 请填写正确的身份证号码
			mHandler.sendMessage(mHandler.obtainMessage(5));
			break;
		}
	}

	@Override
	public void onSuccess(int action, Object obj) {
		Utils.E("ACTION_SHIMING  " + action + "  obj  " + obj);
		switch (action) {
		case MarketAPI.ACTION_SHIMING:// 实名绑定请求
			// The flag is cleared and the progress dialog stopped before the body is examined, so
			// any outcome allows the user to submit again.
			isRequest = false;
			ProgressDialogUtil.stopLoad();
			// A null or empty body counts as a failed bind.
			if (obj == null || obj.toString().length() <= 0) {
				mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
				break;
			}
			// 有返回
			try {
				getResultCode(obj.toString());
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
			}
			break;
		}
	}

	@Override
	public void onError(int action, int error) {
		Utils.E("ACTION_SHIMING  " + action + "  statusCode  " + error);
		switch (action) {
		case MarketAPI.ACTION_SHIMING:// 实名绑定请求
			isRequest = false;
			ProgressDialogUtil.stopLoad();
			mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
			break;
		}
	}
}
