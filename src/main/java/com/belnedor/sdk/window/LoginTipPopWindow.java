/*
 * Shows a centred popup whose first screen offers, depending on the config flags ISCHECK,
 * ISSHIMING and ISOPENSHIMING, a bind button, a shiming button and a do-not-show-again checkbox,
 * and which can be rebuilt as a password-reset form. The constructor creates the widgets, picks
 * the popup height, builds the tip view and shows it at once. The reset form sends verify-code and
 * reset requests through MarketAPI with this object as listener. onSuccess and onError clear
 * per-request in-flight flags and report results as what codes through showToastTips to mHandler,
 * which shows toasts and either switches to the reset form or dismisses the popup and calls
 * gMcenter.checkLogin(). mPopupWindow, currentWindowView and the oldTime throttle are the state
 * that these paths share.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import org.json.JSONObject;

/**
 * Each MarketAPI request type has a boolean guard that is set when the request is sent and cleared
 * in onSuccess or onError, so a second tap while a request is pending sends nothing.
 */
public class LoginTipPopWindow implements ApiAsyncTask.ApiRequestListener {
	
	/**
	 * In-flight guard for the verify-code request: true from the moment requestGetVerifyCode sends
	 * until the ACTION_VERIFY_CODE_GET callback arrives.
	 */
	private boolean verifyCodeGet ;
	/**
	 * In-flight guard for the reset request, set in requestResetPwd and cleared by the
	 * ACTION_PWD_REST callbacks.
	 */
	private boolean pwdRest ;
	private boolean accountFind ;
	
	/**
	 * Host activity: it is the context for every widget, the source of strings and drawables, and
	 * the owner of the preferences written on close.
	 */
	private Activity mActivity;
	/**
	 * createPopWindow reuses this while it is non-null, so any code that swaps currentWindowView
	 * must dismiss and null it first, or the old content is shown again.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Content for a newly created PopupWindow: set to the tip view in the constructor and to the
	 * reset form in goToResetpassword.
	 */
	private View currentWindowView;
	
	private GMcenter gMcenter;
	
	/**
	 * Created once in the constructor, so their text and state outlive any layout that hosts them;
	 * editusername supplies the account name shown on the reset form and sent with the verify-code
	 * request.
	 */
	private EditText editusername, editpassword, editrepassword, editcode, editSecurityInfo;
	private Button buttonGetCheckCode, buttonReGetCheckCode;

	/**
	 * Replaced by a new 60-second timer with one-second ticks each time the reset form is built.
	 */
	private TimeCount times;
	/**
	 * Its checked state decides, when the tip is closed, whether "1" is stored under "notips".
	 */
	private CheckBox notips;
	
	private Button resetpassword_button;
	private TextView resetpassword_currentuser;
	private EditText resetpassword_checkcode;
	private EditText resetpassword_neweditpassword1;
	private EditText resetpassword_neweditpassword2;
	
	
	/**
	 * Epoch seconds of the last verify-code request that getVerifyCode let through; -1 means no
	 * wait applies, so the next valid tap sends at once.
	 */
	private long oldTime = -1;
	/**
	 * Factor from ScreenInfo, applied to every design-unit size, margin and text size below.
	 */
	private float scale;
	
	private EditText edittextFindAccount;

	private boolean isReGetcode = false;	//是否重新获取二次验证码
	
	/**
	 * Design units. createPopWindow multiplies them by scale, so a scale of 0.5 gives a popup 374
	 * pixels wide.
	 */
	private int designWidth = 748;
	private int designHeight = 660;
	
	/**
	 * Builds and shows the popup straight away. mHandler is bound to the Looper of the calling
	 * thread, so construction must happen on a thread that has one.
	 */
	public LoginTipPopWindow(Activity act) {
		this.mActivity = act;
		
		this.scale = ScreenInfo.getScale(mActivity);
		gMcenter = GMcenter.getInstance(mActivity);
		
		// The reset widgets are also built here rather than in createResetPasswordUi, so every
		// rebuild of that form reuses the same instances.
		editusername = new EditText(mActivity);
		editusername.setText("");
		
		editpassword = new EditText(mActivity);
		editpassword.setText("");
		editrepassword = new EditText(mActivity);
		editrepassword.setText("");
		editcode = new EditText(mActivity);
		editcode.setText("");
		editSecurityInfo = new EditText(mActivity);
		buttonGetCheckCode = new Button(mActivity);
		buttonReGetCheckCode = new Button(mActivity);
		notips = new CheckBox(mActivity);
		resetpassword_button = new Button(mActivity);
		resetpassword_currentuser = new TextView(mActivity);
		resetpassword_checkcode = new EditText(mActivity);
		resetpassword_neweditpassword1 = new EditText(mActivity);
		resetpassword_neweditpassword2 = new EditText(mActivity);

		// designHeight must be set before initUI and showWindow, because createPopWindow sizes the
		// popup from it. It is 660 when both the bind row and the shiming row appear, which
		// matches the root height chosen in initUI, and 580 otherwise.
		if (GMcenter.getConfigInfo().getISCHECK() == 0 && GMcenter.getConfigInfo().getISSHIMING() == 0 && GMcenter.getConfigInfo().getISOPENSHIMING() > 1) {
			designHeight = 660;
		} else {
			designHeight = 580;
		}
		
		currentWindowView = initUI();
		showWindow();
	}
	
	/**
	 * Switches the popup to the reset form; mHandler calls this on the first successful
	 * verify-code send. Resetting oldTime lets the next resend tap go out at once. Dismissing and
	 * nulling mPopupWindow makes createPopWindow build a new popup around the new view instead of
	 * showing the old one again.
	 */
	private void goToResetpassword() {
		oldTime = -1;
		
		if(mPopupWindow != null) {
			if(mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			mPopupWindow = null;
		}
		
		// The name typed into editusername is shown as the account being reset.
		resetpassword_currentuser.setText(editusername.getText().toString().trim());
		// The reset widgets may sit on a reset view built before (the one whose resend was tapped).
		for (View v : new View[] {resetpassword_currentuser, editSecurityInfo, resetpassword_checkcode, resetpassword_neweditpassword1, resetpassword_neweditpassword2, resetpassword_button, buttonReGetCheckCode}) {
			Utils.removeParentView(v);
		}
		currentWindowView = createResetPasswordUi(); 
		showWindow();
	}

	/**
	 * 重设密码界面
	 */
	@SuppressLint("ClickableViewAccessibility")
	public View createResetPasswordUi() {

		// Lays out, from top to bottom, the title, current account, contact field, code field, two
		// new-password fields, save button and resend button. Every call reuses the same widget
		// fields and replaces times, so the widgets must first be detached from any earlier
		// parent, as goToResetpassword does.
		BasePopBackground rootView = new BasePopBackground(mActivity, scale, true, true, true, new PopWindowInterface() {
			
			@Override
			public void closewindow() {
				mPopupWindow.dismiss();
			}

			@Override
			public void backbuttonclick() {
				// Back also calls gMcenter.checkLogin() after dismissing; close only dismisses.
				mPopupWindow.dismiss();
				gMcenter.checkLogin();
			}
		});
		// Root height is fixed at 660 design units here, unlike initUI, which chooses 660 or 580.
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (660 * scale)));

		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout topLayout = new LinearLayout(mActivity);
		topLayout.setLayoutParams(topParams);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The title sits 48 units from the top and the content column starts at 144 units, below
		// it.
		topParams.topMargin = (int) (scale * 48);
		topLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView textViewTitle = new TextView(mActivity);
		textViewTitle.setTextColor(Color.WHITE);
		textViewTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_reset"));
		textViewTitle.getPaint().setFakeBoldText(true);
		textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
		topLayout.addView(textViewTitle);

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout contentLayout = new LinearLayout(mActivity);
		contentLayout.setLayoutParams(contentParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentParams.topMargin = (int) (scale * 144);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// 当前账号
		LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams((int) (660 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout accountLayout = new LinearLayout(mActivity);
		accountLayout.setLayoutParams(accountParams);
		accountLayout.setOrientation(LinearLayout.HORIZONTAL);
		accountLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView currentAccountTitle = new TextView(mActivity);
		currentAccountTitle.setTextColor(Color.parseColor("#047fef"));
		currentAccountTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_curacc"));
		currentAccountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);

		resetpassword_currentuser.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		resetpassword_currentuser.setTextColor(Color.parseColor("#047fef"));
		
		accountLayout.addView(currentAccountTitle);
		accountLayout.addView(resetpassword_currentuser);
		contentLayout.addView(accountLayout);

		// 输入验证码
		LinearLayout.LayoutParams checkcodeparams = new LinearLayout.LayoutParams((int) (660.0f * scale), (int) (72 * scale));
		// One LayoutParams object is shared by the contact field, the code field and both password
		// fields, so changing it resizes all four.
		checkcodeparams.topMargin = (int) (10 * scale);
		// 绑定的手机或邮箱，验证码发往此处
		editSecurityInfo.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpmail"));
		editSecurityInfo.setLayoutParams(checkcodeparams);
		editSecurityInfo.setSingleLine(true);
		editSecurityInfo.setGravity(Gravity.CENTER_VERTICAL);
		editSecurityInfo.setPadding((int) (10 * scale), 0, 0, 0);
		editSecurityInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		editSecurityInfo.setTextColor(Color.rgb(0, 0, 0));
		editSecurityInfo.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
		contentLayout.addView(editSecurityInfo);
		resetpassword_checkcode.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpcode"));
		resetpassword_checkcode.setLayoutParams(checkcodeparams);
		resetpassword_checkcode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
		resetpassword_checkcode.setSingleLine(true);
		resetpassword_checkcode.setBackground(new BitmapDrawable());
		resetpassword_checkcode.setGravity(Gravity.CENTER_VERTICAL);
		resetpassword_checkcode.setPadding((int) (10 * scale), 0, 0, 0);
		resetpassword_checkcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		resetpassword_checkcode.setTextColor(Color.rgb(0, 0, 0));
		resetpassword_checkcode.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
		contentLayout.addView(resetpassword_checkcode);


		/*
		 * 新密码和重复输入新密码
		 */
		// 输入密码
		resetpassword_neweditpassword1.setHint(MResource.getStringByString(mActivity, "game_sdk_win_pass_inpnewpass"));

		resetpassword_neweditpassword1.setLayoutParams(checkcodeparams);
		// The password variation masks typed characters; the confirm field below uses the same
		// setting.
		resetpassword_neweditpassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		resetpassword_neweditpassword1.setSingleLine(true);
		resetpassword_neweditpassword1.setBackground(new BitmapDrawable());
		resetpassword_neweditpassword1.setGravity(Gravity.CENTER_VERTICAL);
		resetpassword_neweditpassword1.setPadding((int) (10 * scale), 0, 0, 0);
		resetpassword_neweditpassword1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		resetpassword_neweditpassword1.setTextColor(Color.rgb(0, 0, 0));
		resetpassword_neweditpassword1.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
		contentLayout.addView(resetpassword_neweditpassword1);

		resetpassword_neweditpassword2.setHint(MResource.getStringByString(mActivity, "game_sdk_win_pass_inpsurenewpass"));
		resetpassword_neweditpassword2.setLayoutParams(checkcodeparams);
		resetpassword_neweditpassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		resetpassword_neweditpassword2.setSingleLine(true);
		resetpassword_neweditpassword2.setBackground(new BitmapDrawable());
		resetpassword_neweditpassword2.setGravity(Gravity.CENTER_VERTICAL);
		resetpassword_neweditpassword2.setPadding((int) (10 * scale), 0, 0, 0);
		resetpassword_neweditpassword2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		resetpassword_neweditpassword2.setTextColor(Color.rgb(0, 0, 0));
		resetpassword_neweditpassword2.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
		contentLayout.addView(resetpassword_neweditpassword2);

		// 513 by 65 design units, shared by the save and resend buttons, each with a 15-unit gap
		// above.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
		buttonParams.topMargin = (int) (15 * scale);

		//保存
		resetpassword_button.setLayoutParams(buttonParams);
		resetpassword_button.setGravity(Gravity.CENTER);
		resetpassword_button.setPadding(0, 0, 0, 0);
		resetpassword_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		resetpassword_button.setTextColor(Color.WHITE);
		resetpassword_button.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_save"));
		resetpassword_button.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
		resetpassword_button.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps to the pressed drawable on ACTION_DOWN and back on ACTION_UP. Returning
				// false leaves the event unconsumed, so the click listener still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2_click"));
				else if (event.getAction() == MotionEvent.ACTION_UP)
					v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
				return false;
			}
		});
		resetpassword_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// reSetPwd validates the fields before any request is sent.
				reSetPwd();
			}
		});
		
		
		buttonReGetCheckCode.setLayoutParams(buttonParams);
		buttonReGetCheckCode.setGravity(Gravity.CENTER);
		buttonReGetCheckCode.setPadding(0, 0, 0, 0);
		buttonReGetCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		buttonReGetCheckCode.setTextColor(Color.WHITE);
		buttonReGetCheckCode.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_resendcode"));
		buttonReGetCheckCode.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
		buttonReGetCheckCode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same pressed-state swap as the save button; returning false keeps the click
				// working.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2_click"));
				else if (event.getAction() == MotionEvent.ACTION_UP)
					v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
				return false;
			}
		});
		// 60000 ms in total with 1000 ms ticks. The timer updates the text and clickability of
		// buttonGetCheckCode, not of the resend button built here.
		times = new TimeCount(60000, 1000);
		buttonReGetCheckCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getVerifyCode();
				// The countdown starts on every tap, including taps that getVerifyCode turns away
				// for bad input or for the 60-second wait.
				times.start();
			}
		});

		contentLayout.addView(resetpassword_button);
		contentLayout.addView(buttonReGetCheckCode);

		rootView.addView(topLayout);
		rootView.addView(contentLayout);

		return rootView;
	}
	

	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		// The trimmed contact text is checked first. A value that fails checkPhoneAndEmail only
		// shows the error toast and leaves oldTime untouched.
		if (!ToolsUtil.checkPhoneAndEmail(editSecurityInfo.getText().toString().trim())) {
			ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_mailerr"));
		} else {
			// Throttle in whole seconds: with oldTime at 1000, a tap at 1030 gives 30, which is
			// below 60, so only the wait toast appears. A tap at 1060 gives 60, which passes,
			// stores 1060 and sends.
			long nowTime = System.currentTimeMillis() / 1000;
			if(oldTime == -1) {
				// oldTime is stored before the request goes out. Only the failure branches in
				// onSuccess put it back to -1; onError leaves it, so after a transport error the
				// 60-second wait still applies.
				oldTime = nowTime;
				requestGetVerifyCode();
			}else {
				if (((System.currentTimeMillis() / 1000)-oldTime) < 60) {
					ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_waitsend"));
				}else {
					oldTime = nowTime;
					requestGetVerifyCode();
				}
			}
		}
	}

	/*
	 * 请求获取密码重置验证码
	 */
	private void requestGetVerifyCode() {
		// Skips sending while a verify-code request is in flight. The raw contact text, the
		// editusername text and two empty strings are passed, with this object as listener.
		if(!verifyCodeGet) {
			MarketAPI.verifyCodeGet(mActivity, LoginTipPopWindow.this, editSecurityInfo.getText().toString(), editusername.getText().toString(), "", "");
			verifyCodeGet = true;
		}
	}
	
	
	/**
	 * 重置密码提交
	 */
	private void reSetPwd() {
		// The checks run in a fixed order and stop at the first failure: empty code, then
		// checkPassword on the new password, then equality with the repeat. The request is sent
		// only when all three pass.
		String newPassword = resetpassword_neweditpassword1.getText().toString().trim();
		String repeatPassword = resetpassword_neweditpassword2.getText().toString().trim();
		
		if(TextUtils.isEmpty(resetpassword_checkcode.getText().toString().trim())) {
			ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_codenull"));
		}else {
			if (!ToolsUtil.checkPassword(newPassword)) {
				ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_accinfo"));
			} else if (!newPassword.equals(repeatPassword)) {
				ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passsureinfo"));
			} else {

				requestResetPwd();
			}
		}
	}
	
	/*
	 * 请求重置密码
	 */
	private void requestResetPwd() {
		// Guarded by pwdRest in the same way as requestGetVerifyCode. It sends the trimmed code,
		// contact text and both password entries.
		if(!pwdRest) {
			MarketAPI.pwdRest(mActivity, LoginTipPopWindow.this, resetpassword_checkcode.getText().toString().trim(), editSecurityInfo.getText().toString().trim(), resetpassword_neweditpassword1.getText().toString().trim(), resetpassword_neweditpassword2.getText().toString().trim());
			pwdRest = true;
		}
	}
	
	
	/**
	 * Handles results on the Looper of the thread that built this object, whatever thread the
	 * MarketAPI callbacks arrive on. The what codes pair up as 2001/2002 for sending a code,
	 * 3001/3002 for resetting and 4001/4002 for finding an account. 4002 is also used when closing
	 * is refused.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String msgTip = (String) msg.obj;
			switch (msg.what) {
			case 2001:
				ToastUtil.showShortToast(mActivity, msgTip);
				// Only the first successful send switches to the reset form. Later successes just
				// show the toast, so a resend from the reset form does not rebuild it.
				if(!isReGetcode) {
					isReGetcode = true;
					goToResetpassword();
				}
				break;
			case 2002:
				ToastUtil.showShortToast(mActivity, msgTip);
				break;
			case 3001:
				ToastUtil.showShortToast(mActivity, msgTip);
				
				// A successful reset removes the popup completely and nulls the reference before
				// asking gMcenter to check login again.
				if(mPopupWindow != null) {
					if(mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					mPopupWindow = null;
				}
				gMcenter.checkLogin();
				break;
			case 3002:
				ToastUtil.showShortToast(mActivity, msgTip);
				break;
			case 4001:
				ToastUtil.showShortToast(mActivity, msgTip);
				
				// Same teardown and checkLogin as a successful reset.
				if(mPopupWindow != null) {
					if(mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					mPopupWindow = null;
				}
				gMcenter.checkLogin();
				break;
			case 4002:
				ToastUtil.showShortToast(mActivity, msgTip);
				break;
			}
		}
	};

	// 倒计时类
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			buttonGetCheckCode.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_recheck"));
			// Clickability comes back only here, once the full countdown has run out.
			buttonGetCheckCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示
			buttonGetCheckCode.setClickable(false);
			// Shows whole seconds left, rounded down: with 42,500 ms remaining it shows 42
			// followed by the seconds suffix string.
			buttonGetCheckCode.setText(millisUntilFinished / 1000 + MResource.getStringByString(mActivity, "game_sdk_time_second"));
		}
	}

	/**
	 * Posts the what code and message to mHandler instead of touching views directly, so callbacks
	 * on any thread can report results.
	 */
	protected void showToastTips(int what, String msgTip) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = msgTip;
		
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 展示弹窗
	 */
	private void showWindow(){
		// Shows nothing when the activity is finishing, so no window is attached to an activity
		// that is going away.
		if (mActivity.isFinishing()) {
			return;
		}
		
		TextView anchor = new TextView(mActivity);
		
		// Any exception from building or showing the popup is swallowed here and in
		// createPopWindow, so a failure leaves no popup and gives no error.
		try{
			createPopWindow(anchor);
		}catch(Exception e){
		}
	}
	
	/**
	 * 显示自身的弹框
	 */
	private void createPopWindow(TextView view) {
		// A PopupWindow is built only when none exists. Otherwise the existing one is reconfigured
		// and shown again, keeping its original content and size.
		if(mPopupWindow == null) {
			// Size is the design size times scale; 748 by 580 at scale 0.5 gives 374 by 290
			// pixels.
			mPopupWindow = new PopupWindow(currentWindowView, (int) (designWidth * scale), (int) (designHeight * scale));
		}
		
		// Focusable so the input fields can take the soft keyboard. Outside taps do not dismiss
		// the popup, and ADJUST_RESIZE lets the keyboard shrink the window instead of covering it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_MyAnim"));
		mPopupWindow.update();
		try {
			mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * 初始化UI
	 */
	@SuppressLint("NewApi")
	private View initUI() {

		// Builds the tip screen: a full-size RelativeLayout wraps the background, the title and a
		// vertical content column whose rows depend on the config flags.
		RelativeLayout rlGame = new RelativeLayout(mActivity);
		rlGame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		BasePopBackground rootView = new BasePopBackground(mActivity, scale, false, false, true, new PopWindowInterface() {

			@SuppressLint("CommitPrefEdits")
			@Override
			public void closewindow() {
				// Closing is refused with a 4002 toast while ISOPENSHIMING is 2 and ISSHIMING is
				// 0. Otherwise a checked notips box stores "1" under key "notips" in the private
				// "notips" preferences, written synchronously by commit(), before the popup is
				// dismissed.
				if(gMcenter.getConfigInfo().getISOPENSHIMING() == 2 && gMcenter.getConfigInfo().getISSHIMING() == 0) {
					showToastTips(4002, MResource.getStringByString(mActivity, "game_sdk_win_needshiming"));
				}else {
					if (notips.isChecked()) {
						SharedPreferences.Editor sharedata = mActivity.getSharedPreferences("notips", Context.MODE_PRIVATE).edit();
						sharedata.putString("notips", "1");
						sharedata.commit();
					}
					mPopupWindow.dismiss();
				}
			}

			@Override
			public void backbuttonclick() {
				// Back dismisses and then calls gMcenter.checkLogin(); the notips choice is not
				// saved on this path.
				mPopupWindow.dismiss();
				gMcenter.checkLogin();
			}
		});
		// Root height follows the same three-flag rule as designHeight: 660 units when both rows
		// show, 580 otherwise.
		rootView.setLayoutParams(((gMcenter.getConfigInfo().getISCHECK() == 0) && (gMcenter.getConfigInfo().getISSHIMING() == 0) && (gMcenter.getConfigInfo().getISOPENSHIMING() > 1)) ? 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (660 * scale)) : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (580 * scale)));
		RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
		rootParams.topMargin = (int) (scale * 48);

		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout topLayout = new LinearLayout(mActivity);
		topLayout.setLayoutParams(topParams);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
		topLayoutParams.topMargin = (int) (scale * 48);
		topLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView textViewTitle = new TextView(mActivity);
		textViewTitle.setTextColor(Color.WHITE);
		textViewTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_tiptitle"));
		textViewTitle.getPaint().setFakeBoldText(true);
		textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
		topLayout.addView(textViewTitle);

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout contentLayout = new LinearLayout(mActivity);
		contentLayout.setLayoutParams(contentParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// The content column starts at 144 units when both rows show and at 180 units otherwise.
		if ((gMcenter.getConfigInfo().getISCHECK() == 0) && (gMcenter.getConfigInfo().getISSHIMING() == 0) && (gMcenter.getConfigInfo().getISOPENSHIMING() > 1)) {
			contentParams.topMargin = (int) (scale * 144);
		}else {
			contentParams.topMargin = (int) (scale * 180);
		}
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView textViewContent = new TextView(mActivity);
		textViewContent.setTextColor(Color.WHITE);

		textViewContent.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_tips"));
		textViewContent.setTop((int) (56 * scale));
		textViewContent.setGravity(Gravity.CENTER_HORIZONTAL);
		textViewContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		
		// The tip text and the bind button appear only while ISCHECK is 0.
		if (gMcenter.getConfigInfo().getISCHECK() == 0) {
			contentLayout.addView(textViewContent);
		}
		
		TextView textViewContentShiming = new TextView(mActivity);
		textViewContentShiming.setTextColor(Color.WHITE);
		textViewContentShiming.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_tipsm"));
		textViewContentShiming.setTop((int) (56 * scale));
		textViewContentShiming.setGravity(Gravity.CENTER_HORIZONTAL);
		textViewContentShiming.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		// The shiming text and button appear only while ISSHIMING is 0 and ISOPENSHIMING is above
		// 1.
		if ((gMcenter.getConfigInfo().getISSHIMING() == 0) && (gMcenter.getConfigInfo().getISOPENSHIMING() > 1)) {
			contentLayout.addView(textViewContentShiming);
		}
		
		LinearLayout.LayoutParams surebuttonParams = new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
		surebuttonParams.topMargin = (int) (36 * scale);
		Button buttonBind = new Button(mActivity);
		buttonBind.setLayoutParams(surebuttonParams);
		buttonBind.setPadding(0, 0, 0, 0);
		buttonBind.setGravity(Gravity.CENTER);
		buttonBind.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		buttonBind.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
		buttonBind.setTextColor(Color.WHITE);
		buttonBind.getPaint().setFakeBoldText(true);
		buttonBind.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_gobind"));
		buttonBind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BindTelDialog bindTelDialog = new BindTelDialog(mActivity, new OnAccountManagerListener() {
					
					@Override
					public void OnSettingComplete(int code) {
						// Code 1 records ISCHECK as 1. Any code then dismisses the popup unless
						// the shiming step is still pending (ISOPENSHIMING above 1 and ISSHIMING
						// 0), in which case the popup stays open with its rows unchanged.
						if ((code == 1)) {
							gMcenter.getConfigInfo().setISCHECK(1);
						}
						if((gMcenter.getConfigInfo().getISOPENSHIMING() > 1) && (gMcenter.getConfigInfo().getISSHIMING() == 0)) {
							return;
						}
						mPopupWindow.dismiss();
					}
					
					@Override
					public void OnLogout() {
						// Logout from the dialog dismisses the popup without calling checkLogin.
						mPopupWindow.dismiss();
					}
				});
				bindTelDialog.showDialog(mActivity.getFragmentManager());
			}
		});
		if (gMcenter.getConfigInfo().getISCHECK() == 0) {
			contentLayout.addView(buttonBind);
		}
		
		LinearLayout.LayoutParams shimingButtonParams = new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
		shimingButtonParams.topMargin = (int) (36 * scale);
		Button buttonShiming = new Button(mActivity);
		buttonShiming.setLayoutParams(shimingButtonParams);
		buttonShiming.setPadding(0, 0, 0, 0);
		buttonShiming.setGravity(Gravity.CENTER);
		buttonShiming.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		buttonShiming.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
		buttonShiming.setTextColor(Color.WHITE);
		buttonShiming.getPaint().setFakeBoldText(true);
		buttonShiming.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_shiming"));
		buttonShiming.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShiMingPopWindow(mActivity, new OnAccountManagerListener() {

					@Override
					public void OnSettingComplete(int code) {
						// On code 1, ISSHIMING becomes 1 and the popup closes only if ISCHECK is
						// no longer 0, so a pending bind keeps it open. Any other code closes it.
						if (code == 1) {	//提交成功
							gMcenter.getConfigInfo().setISSHIMING(1);
							if (gMcenter.getConfigInfo().getISCHECK() != 0) {
								mPopupWindow.dismiss();
							}
							return;
						}
						mPopupWindow.dismiss();
					}

					@Override
					public void OnLogout() {
						mPopupWindow.dismiss();
					}
				});
			}
		});
		if ((gMcenter.getConfigInfo().getISSHIMING() == 0) && (gMcenter.getConfigInfo().getISOPENSHIMING() > 1)) {
			contentLayout.addView(buttonShiming);
		}
		
		RelativeLayout.LayoutParams rightTipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightTipParams.rightMargin = (int) (24 * scale);
		LinearLayout rightTipLayout = new LinearLayout(mActivity);
		rightTipLayout.setLayoutParams(rightTipParams);
		rightTipLayout.setOrientation(LinearLayout.HORIZONTAL);
		rightTipLayout.setGravity(Gravity.CENTER_VERTICAL);
		// A 50-unit square box, pushed 500 units from the left so it sits to the right of the
		// column.
		LinearLayout.LayoutParams notipsParams = new LinearLayout.LayoutParams((int) (50 * scale), (int) (50 * scale));
		notipsParams.leftMargin = (int) (500 * scale);
		notipsParams.topMargin = (int) (10 * scale);
		notips.setLayoutParams(notipsParams);
		notips.setPadding(0, 0, 0, 0);
		notips.setGravity(Gravity.CENTER_VERTICAL);
		// The stock check mark is replaced by an empty drawable; the checked look comes from
		// swapping the background instead.
		notips.setButtonDrawable(new BitmapDrawable());
		notips.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_unpaychecked"));
		notips.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// CheckBox toggles its state before the click listener runs, so isChecked here is
				// already the new state.
				if (notips.isChecked()) {
					notips.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_paychecked"));
				} else {
					notips.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_unpaychecked"));
				}
			}
		});
		rightTipLayout.addView(notips);

		TextView protocolView = new TextView(mActivity);
		LinearLayout.LayoutParams protocolParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		protocolParams.topMargin = (int) (10 * scale);
		protocolView.setLayoutParams(protocolParams);
		protocolView.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_notip"));
		protocolView.setGravity(Gravity.CENTER_VERTICAL);
		protocolView.setSingleLine(true);
		protocolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		protocolView.setTextColor(mActivity.getResources().getColorStateList(MResource.getIdByName(mActivity, "drawable", "game_sdk_white_base")));
		protocolView.setGravity(Gravity.LEFT);
		rightTipLayout.addView(protocolView);
		contentLayout.addView(rightTipLayout);

		rootView.addView(topLayout);
		rootView.addView(contentLayout);

		// rlGame becomes currentWindowView and so the content of the popup.
		rlGame.addView(rootView);
		return rlGame;
	}

	
	/**
	 * Each branch clears its in-flight flag first, before the empty-response check, so even an
	 * empty body lets the user try again. Utils.jsonDecoder turns the body into a JSON string or
	 * null, and a "code" of 1 counts as success.
	 */
	@Override
	public void onSuccess(int requestCode, Object responseObject) {
		switch (requestCode) {
		case MarketAPI.ACTION_VERIFY_CODE_GET:	//发送验证码
			verifyCodeGet = false;
			if (responseObject == null || responseObject.toString().length() <= 0) {
				return;
			}
			try {
				String sdStatus = Utils.jsonDecoder(responseObject.toString());
				// A null decode counts as a send failure: oldTime goes back to -1, so the next tap
				// is not held to the 60-second wait.
				if (sdStatus == null) {
					oldTime = -1;
					showToastTips(2002,
							MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
				} else {
					JSONObject object = new JSONObject(sdStatus);
					int code = object.getInt("code");
					
					if (code == 1) {
						// The contact text is appended to the success message, and 2001 then
						// switches to the reset form the first time.
						showToastTips(2001,
								MResource.getStringByString(mActivity, "game_sdk_win_account_sendsuc")+
								editSecurityInfo.getText().toString());
					}else {
						oldTime = -1;
						showToastTips(2002,
								MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
					}
				}
			} catch (Exception e) {
				// A parse failure also clears the throttle but shows no toast.
				oldTime = -1;
				e.printStackTrace();
			}
			break;
		case MarketAPI.ACTION_PWD_REST:	//重置密码
			pwdRest = false;
			if (responseObject == null || responseObject.toString().length() <= 0) {
				return;
			}
			
			try {
				String sdStatus = Utils.jsonDecoder(responseObject.toString());
				// For reset and account find, a null decode shows nothing and a parse failure is
				// only logged; oldTime is not touched.
				if (sdStatus != null) {
					JSONObject object = new JSONObject(sdStatus);
					int code = object.getInt("code");
					
					if (code == 1) {
						showToastTips(3001, MResource.getStringByString(mActivity, "game_sdk_win_pass_resetsuc"));
					}else {
						showToastTips(3002, MResource.getStringByString(mActivity, "game_sdk_win_pass_reseterr"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MarketAPI.ACTION_ACCOUNT_FIND:	//找回账号
			accountFind = false;
			if (responseObject == null || responseObject.toString().length() <= 0) {
				return;
			}
			try {
				String sdStatus = Utils.jsonDecoder(responseObject.toString());
				if (sdStatus != null) {
					JSONObject object = new JSONObject(sdStatus);
					int code = object.getInt("code");
					
					if (code == 1) {
						// Success appends the trimmed text of edittextFindAccount, and 4001 then
						// leads to the same teardown and checkLogin as a reset.
						showToastTips(4001, MResource.getStringByString(mActivity, "game_sdk_win_pass_findaccountsuc")+
								edittextFindAccount.getText().toString().trim());
					}else {
						showToastTips(4002, MResource.getStringByString(mActivity, "game_sdk_win_pass_findaccounterr"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Only clears the in-flight flag for the matching request. statusCode is not consulted and no
	 * message is shown.
	 */
	@Override
	public void onError(int requestCode, int statusCode) {
		switch(requestCode) {
		case MarketAPI.ACTION_VERIFY_CODE_GET:	//发送验证码
			verifyCodeGet = false;
			break;
		case MarketAPI.ACTION_PWD_REST:	//重置密码
			pwdRest = false;
			break;
		case MarketAPI.ACTION_ACCOUNT_FIND:	//找回账号
			accountFind = false;
			break;
		}
	}
}
