/*
 * Runs a two-page password recovery popup. The first page takes a bound email or phone and asks
 * for a code. The first successful code reply swaps in a reset page for the code and a new
 * password. Button clicks send MarketAPI requests with this object as listener. onSuccess parses
 * each JSON reply and posts a message to mHandler, which toasts the result and switches pages or
 * closes the popup. The oldTime throttle and the getCode/pwdRest/accountFind flags limit repeat
 * requests, and currentWindowView must be set before showWindow builds a window around it.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 找回密码的弹层，处理找回密码的逻辑
 */

public class FindPasswordPopWindow2 implements
		ApiAsyncTask.ApiRequestListener {
	private PopupWindow mPopupWindow;
	private Activity mActivity;
	private GMcenter gMcenter; 
	/**
	 * Epoch seconds of the last code request that was sent; -1 means the next request goes out at
	 * once. Failed replies and the page switch put it back to -1.
	 */
	private long oldTime = -1;// 获取时间
	/**
	 * Values for Message.what, sent by showToastTips and read by mHandler; each pair is the
	 * success and failure outcome of one API action.
	 */
	private static final int MSG_FETCHID_SUCCESS = 2001;
	private static final int MSG_FETCHID_FAIL = 2002;
	private static final int MSG_RESETPWD_SUCCESS = 3001;
	private static final int MSG_RESETPWD_FAIL = 3002;
	private static final int MSG_FINDACCOUNT_SUCCESS = 4001;
	private static final int MSG_FINDACCOUNT_FAIL = 4002;
	private TextView tvAccount;// 账号
	private ClearEditText etBindAddress;// 绑定邮箱手机
	private ClearEditText etIdentifyingCode;// 验证码
	private ClearEditText etPassword;// 新密码
	private ClearEditText etRepeatPassword;// 确认密码
	private Button btnRegainCode;// 重新获取验证码
	/**
	 * False while the first page is shown and flipped once on the first successful code reply.
	 * Later resends from the reset page only toast, and createPopWindow uses the flag to pick the
	 * taller reset height.
	 */
	private boolean isReGetcode = false;
	/**
	 * A new countdown is made each time the reset page is built; it drives btnRegainCode on that
	 * page.
	 */
	private TimeCount times;
	/**
	 * In-flight guards, one per API action. A set flag makes the matching request method do
	 * nothing until onSuccess or onError for that action clears it.
	 */
	private boolean getCode, pwdRest, accountFind;
	/**
	 * Content view that the next createPopWindow wraps; assign it before calling showWindow.
	 */
	private View currentWindowView;// 当前可见view

	/**
	 * Sizes in dp, turned into pixels by Utils.dip2px when the window is built.
	 */
	private int designWidth = 350;
	private int designHeight = 270;

	public FindPasswordPopWindow2(Activity activity) {
		mActivity = activity;
		ScreenInfo.getInstance();
		// initUI must run before showWindow because createPopWindow wraps currentWindowView. It
		// also assigns etBindAddress, which the reset page and every request read later.
		currentWindowView = initUI();// 初始化找回密码的UI
		gMcenter = GMcenter.getInstance(mActivity);
		showWindow();//显示找回密码的弹层
	}

	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			switch (msg.what) {
			case MSG_FETCHID_SUCCESS:
				ToastUtil.showShortToast(mActivity, obj);
				// Only the first success swaps pages. For example, a resend that succeeds from the
				// reset page finds isReGetcode already true and just toasts.
				if (!isReGetcode) {
					isReGetcode = !isReGetcode;
					goToResetpassword();
				}

				break;
			case MSG_FETCHID_FAIL:
				ToastUtil.showShortToast(mActivity, obj);
				break;
			case MSG_RESETPWD_SUCCESS:
				ToastUtil.showShortToast(mActivity, obj);
				// Dismissing here still fires the listener set in createPopWindow, so a
				// LoginActivity host finishes before checkLogin runs.
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					mPopupWindow = null;
				}
				gMcenter.checkLogin();// 检查状态登录 回到欢迎界面或者登录界面
				break;
			case MSG_RESETPWD_FAIL:
				ToastUtil.showShortToast(mActivity, obj);
				break;
			case MSG_FINDACCOUNT_SUCCESS:
				ToastUtil.showShortToast(mActivity, obj);
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					mPopupWindow = null;
				}
				gMcenter.checkLogin();
				break;
			case MSG_FINDACCOUNT_FAIL:
				ToastUtil.showShortToast(mActivity, obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 重置密码
	 */
	private void goToResetpassword() {
		// Clears the throttle, so the first resend from the reset page is sent at once even though
		// a code was just delivered.
		oldTime = -1;
		if (mPopupWindow != null) {
			// Without removing the listener first, this dismiss would finish a LoginActivity host
			// in the middle of the page switch. Setting mPopupWindow to null makes createPopWindow
			// build a fresh window around the reset view.
			mPopupWindow.setOnDismissListener(null);// 切换页面不结束找回密码
			if(mPopupWindow.isShowing())
				mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		currentWindowView = createResetPasswordUi();
		showWindow();
	}

	/**
	 * 重设密码UI
	 * 
	 * @return 返回创建好的UI对象
	 */
	public View createResetPasswordUi() {
		View cv = LayoutInflater.from(mActivity).inflate(
				MResource.getIdByLayout(mActivity,
						"game_sdk_dialog_reset_password"), null);
		ImageView ivBack = (ImageView) cv.findViewById(MResource
				.getIdById(mActivity, "iv_back"));
		ImageView ivDismiss = (ImageView) cv.findViewById(MResource
				.getIdById(mActivity, "iv_dismiss"));
		TextView tvTitle = (TextView) cv.findViewById(MResource.getIdById(
				mActivity, "tv_title"));
		tvAccount = (TextView) cv.findViewById(MResource.getIdById(mActivity,
				"tv_account"));// 当前账号
		etIdentifyingCode = (ClearEditText) cv.findViewById(MResource
				.getIdById(mActivity, "et_identifying_code"));// 验证码
		etPassword = (ClearEditText) cv.findViewById(MResource.getIdById(
				mActivity, "et_password"));// 新密码
		etRepeatPassword = (ClearEditText) cv.findViewById(MResource.getIdById(
				mActivity, "et_repeat_password"));// 确认新密码
		Button btnSave = (Button) cv.findViewById(MResource.getIdById(
				mActivity, "btn_save"));// 保存新密码确认
		btnRegainCode = (Button) cv.findViewById(MResource.getIdById(mActivity,
				"btn_regain_code"));// 重新获取验证码

		tvTitle.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_pass_reset"));
		tvAccount.setTextColor(Color.parseColor("#047fef"));
		// Shows the address typed on the first page, whose field object is still held in
		// etBindAddress.
		tvAccount.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_account_curacc")
				+ etBindAddress.getText().toString().trim());
		etIdentifyingCode.setHint(MResource.getStringByString(mActivity,
				"game_sdk_win_account_inpcode"));
		etPassword.setHint(MResource.getStringByString(mActivity,
				"game_sdk_win_pass_inpnewpass"));
		etRepeatPassword.setHint(MResource.getStringByString(mActivity,
				"game_sdk_win_pass_inpsurenewpass"));
		btnSave.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_pass_save"));// 保存
		btnRegainCode.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_pass_resendcode"));

		// Counts down 60 seconds in one-second ticks, the same span that getVerifyCode enforces.
		times = new TimeCount(60 * 1000, 1000);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dismiss listener is still attached on this page, so a LoginActivity host is
				// finished before checkLogin runs.
				mPopupWindow.dismiss();
				gMcenter.checkLogin();// 检查状态登录 退回到登录页面或者欢迎页面
			}
		});
		ivDismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
				// Unlike the back button, this closes the flow by reporting a cancel with the
				// argument "1" to the login listener.
				gMcenter.getLoginListener().logcancelSuccessed("1");// 关闭
			}
		});
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reSetPwd();// 重新设置密码
			}
		});
		btnRegainCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getVerifyCode();// 获取验证码
				// The countdown starts whether or not getVerifyCode actually sent a request, and
				// onTick keeps the button unclickable until it ends.
				times.start();// 开始倒计时
			}
		});
		return cv;
	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		// Validates the trimmed address; an invalid address only toasts and leaves oldTime
		// unchanged.
		if (!ToolsUtil.checkPhoneAndEmail(etBindAddress.getText().toString()
				.trim())) {
			ToastUtil.showShortToast(mActivity, MResource.getStringByString(
					mActivity, "game_sdk_win_account_mailerr"));
		} else {
			// Seconds resolution. Example: sent at t=1000 so oldTime=1000; a click at 1045 gives
			// elapsed 45 and shows the wait toast; a click at 1060 gives 60, sends, and sets
			// oldTime=1060.
			long time = System.currentTimeMillis() / 1000;// 当前时间
			if (oldTime == -1) {
				oldTime = time;
				requestGetVerifyCode();// 请求获取验证码
			} else {
				long elapsed = System.currentTimeMillis() / 1000 - oldTime;
				if (elapsed < 60) {
					ToastUtil.showShortToast(mActivity, MResource
							.getStringByString(mActivity,
									"game_sdk_win_account_waitsend"));
				} else {
					oldTime = time;
					requestGetVerifyCode();// 请求获取验证码
				}
			}
		}
	}

	/**
	 * 请求获取验证
	 */
	private void requestGetVerifyCode() {
		// While a code request is pending, further calls return silently, although getVerifyCode
		// has already moved oldTime forward.
		if (!getCode) {
			ProgressDialogUtil.startLoad(mActivity, MResource
					.getStringByString(mActivity, "game_sdk_data_loading"));
			// Request body: JSON built by Utils.getCheckCodeJsonInfo from the untrimmed address,
			// passed through Utils.toEncode, then URL-encoded with the platform default charset.
			MarketAPI.verifyCodeGet2(
					mActivity,
					this,
					URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", mActivity,
							etBindAddress.getText().toString(), "", "", ""))));
			getCode = true;
		}
	}

	/**
	 * 计时器-60秒获取验证码
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnRegainCode.setText(MResource.getStringByString(mActivity,
					"game_sdk_win_pass_recheck"));
			btnRegainCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnRegainCode.setClickable(false);
			// Integer division drops the remainder; for example 59400 ms left shows "59" followed
			// by the seconds suffix string.
			btnRegainCode.setText(millisUntilFinished / 1000
					+ MResource.getStringByString(mActivity, "game_sdk_time_second"));
		}
	}

	/**
	 * 重设密码
	 */
	private void reSetPwd() {
		// Checks run in order: empty code, then password format, then mismatch. The first that
		// fails toasts and stops, and a request is made only when all three pass.
		String pwd = etPassword.getText().toString().trim();
		String surePwd = etRepeatPassword.getText().toString().trim();

		if (TextUtils.isEmpty(etIdentifyingCode.getText().toString().trim())) {
			ToastUtil.showShortToast(mActivity, MResource.getStringByString(
					mActivity, "game_sdk_win_account_codenull"));// 验证码为空
		} else if (!ToolsUtil.checkPassword(pwd)) {
			ToastUtil.showShortToast(mActivity, MResource.getStringByString(
					mActivity, "game_sdk_win_account_passinfo"));// 密码格式不符
		} else if (!pwd.equals(surePwd)) {
			ToastUtil.showShortToast(mActivity, MResource.getStringByString(
					mActivity, "game_sdk_win_account_passsureinfo"));// 两次密码不一致
		} else {
			requestResetPwd();// 请求重置密码
		}
	}

	/**
	 * 请求重置密码
	 */
	private void requestResetPwd() {
		// Unlike requestGetVerifyCode, no loading dialog is started here, although the reply
		// handlers still call stopLoad.
		if (!pwdRest) {
			// Sends the code, the trimmed address, the new password and the confirmation, each
			// trimmed.
			MarketAPI.pwdRest(mActivity, this, etIdentifyingCode.getText()
					.toString().trim(), etBindAddress.getText().toString()
					.trim(), etPassword.getText().toString().trim(),etRepeatPassword.getText().toString().trim());
			pwdRest = true;
		}
	}

	/**
	 * 显示提示
	 */
	protected void showToastTips(int what, String msg) {
		// The message is delivered on the thread mHandler was created on, so results from the
		// listener callbacks are shown there in order.
		Message myMessage = mHandler.obtainMessage();
		myMessage.what = what;
		myMessage.obj = msg;
		mHandler.sendMessage(myMessage);
	}

	/**
	 * 显示窗口
	 */
	private void showWindow() {
		// The field's type is Activity, so this test is false only when mActivity is null. A
		// finishing activity gets no window.
		if (mActivity instanceof Activity) {
			if (!mActivity.isFinishing()) {
				// A new TextView is passed as the anchor view for showAtLocation.
				TextView currentView = new TextView(mActivity);
				createPopWindow(currentView);
			}
		}
	}

	/**
	 * 创建窗口
	 */
	private void createPopWindow(TextView view) {
		// A window is built only when none exists: 350x270 dp for the first page, or 350x335 dp
		// after isReGetcode flips.
		if (mPopupWindow == null) {
			if (!isReGetcode) {
				mPopupWindow = new PopupWindow(currentWindowView, Utils.dip2px(
						mActivity, designWidth), Utils.dip2px(mActivity,
						designHeight));
			} else {
				mPopupWindow = new PopupWindow(currentWindowView, Utils.dip2px(
						mActivity, designWidth), Utils.dip2px(mActivity, 335));
			}
		}
		// These settings are applied again on every show, including to the new window made after a
		// page switch.
		mPopupWindow.setFocusable(true);// 设置可获得焦点
		// 点击弹层外部不关闭弹层
		mPopupWindow.setOutsideTouchable(false);
		// 弹出软键盘时调整弹层大小，展现文本输入区域
		mPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity,
				"style", "game_sdk_MyAnim"));
		mPopupWindow.update();
		// Closing the popup also finishes the host when it is a LoginActivity; goToResetpassword
		// removes this listener before switching pages.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mActivity instanceof LoginActivity) {
					mActivity.finish();
				}
			}
		});
		// Centered on screen with no offset.
		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 初始化找回密码的UI
	 */
	private View initUI() {
		View cv = LayoutInflater.from(mActivity).inflate(
				MResource.getIdByLayout(mActivity,
						"game_sdk_dialog_forget_password"), null);
		ImageView ivBack = (ImageView) cv.findViewById(MResource.getIdById(
				mActivity, "iv_back"));
		ImageView ivDismiss = (ImageView) cv.findViewById(MResource.getIdById(
				mActivity, "iv_dismiss"));
		TextView tvTitle = (TextView) cv.findViewById(MResource.getIdById(
				mActivity, "tv_title"));

		etBindAddress = (ClearEditText) cv.findViewById(MResource.getIdById(
				mActivity, "et_bind_address"));// 绑定地址
		Button btnNext = (Button) cv.findViewById(MResource.getIdById(mActivity,
				"btn_next"));// 下一步
		TextView tvCustomerService = (TextView) cv
				.findViewById(MResource.getIdById(mActivity,
						"tv_customer_service"));

		tvTitle.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_pass_findpass"));
		etBindAddress.setHint(MResource.getStringByString(mActivity,
				"game_sdk_win_account_inpmail"));// 输入邮箱/手机
		btnNext.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_pass_getcode"));
		// The customer-service line is filled in only when the configured KEFU value is non-empty;
		// otherwise the layout's own text stays.
		if (!TextUtil.isEmpty(GMcenter.getConfigInfo().getKEFU())) {
			tvCustomerService.setText(MResource.getStringByString(mActivity,
					"game_sdk_win_account_kefutext")
					+ " "
					+ GMcenter.getConfigInfo().getKEFU());
		}

		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
				gMcenter.checkLogin();// 检查状态登录 退回到欢迎页面或者登录页面
			}
		});
		ivDismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only dismisses. In a LoginActivity host the dismiss listener finishes the
				// activity, and no cancel is reported, unlike the reset page's close button.
				mPopupWindow.dismiss();
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Here the button goes through the throttle but starts no countdown; only the
				// reset page's resend button does.
				getVerifyCode();// 获取验证码
			}
		});
		return cv;
	}

	@Override
	public void onSuccess(int action, Object data) {
		// Each case clears its guard flag and stops the loading dialog before parsing, so a later
		// request can go out even if parsing fails.
		switch (action) {
		case MarketAPI.ACTION_VERIFY_CODE_GET:
			getCode = false;
			ProgressDialogUtil.stopLoad();
			// A null or empty reply shows nothing and keeps oldTime set, so the 60-second wait
			// still applies.
			if (data != null && data.toString().length() > 0) {
				try {
					String dataDecoder = Utils.jsonDecoder(data.toString());
					if (dataDecoder != null) {
						JSONObject json = new JSONObject(dataDecoder);
						int code = json.getInt("code");
						// A code of 1 means the code was sent; the toast appends the untrimmed
						// address as typed.
						if (code == 1) {
							showToastTips(MSG_FETCHID_SUCCESS, MResource
									.getStringByString(mActivity,
											"game_sdk_win_account_sendsuc")
									+ etBindAddress.getText().toString());// 验证码发送到手机或邮箱地址给
						} else {
							// Resets the throttle so the user can retry at once. An "@" in the
							// address picks the email-not-bound text, otherwise the
							// phone-not-bound text.
							oldTime = -1;
							if (etBindAddress.getText().toString().indexOf("@") != -1) {
								showToastTips(MSG_FETCHID_FAIL, MResource
										.getStringByString(mActivity,
												"game_sdk_win_account_emailnobind"));// 该邮箱未关联
							} else {
								showToastTips(MSG_FETCHID_FAIL, MResource
										.getStringByString(mActivity,
												"game_sdk_win_account_phonenobind"));// 该手机未关联
							}
						}
					} else {
						// The decoder returned null: the same retry reset and send-error toast as
						// the catch block.
						oldTime = -1;
						showToastTips(MSG_FETCHID_FAIL, MResource
								.getStringByString(mActivity,
										"game_sdk_win_account_senderr"));// 发送失败
					}
				} catch (Exception e) {
					// Also reached when the reply lacks an int "code", because getInt throws. The
					// send-error toast is shown in that case.
					oldTime = -1;
					e.printStackTrace();
					showToastTips(MSG_FETCHID_FAIL, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
				}
			}
			break;
		case MarketAPI.ACTION_PWD_REST:
			pwdRest = false;
			ProgressDialogUtil.stopLoad();
			if (data != null && data.toString().length() > 0) {
				try {
					String dataDecoder = Utils.jsonDecoder(data.toString());
					// When the decoder returns null here, no toast is shown and the page stays as
					// it is.
					if (dataDecoder != null) {
						JSONObject json = new JSONObject(dataDecoder);
						int code = json.getInt("code");
						if (code == 1) {// 重置密码成功
							showToastTips(MSG_RESETPWD_SUCCESS, MResource
									.getStringByString(mActivity,
											"game_sdk_win_pass_resetsuc"));
						} else {
							showToastTips(MSG_RESETPWD_FAIL, MResource
									.getStringByString(mActivity,
											"game_sdk_win_pass_reseterr"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToastTips(MSG_RESETPWD_FAIL, MResource.getStringByString(mActivity, "game_sdk_win_pass_reseterr"));
				}
			}
			break;
		case MarketAPI.ACTION_ACCOUNT_FIND:
			accountFind = false;
			ProgressDialogUtil.stopLoad();
			if (data != null && data.toString().length() > 0) {
				try {
					String dataDecoder = Utils.jsonDecoder(data.toString());
					if (dataDecoder != null) {
						JSONObject json = new JSONObject(dataDecoder);
						int code = json.getInt("code");
						// Success is handled like a successful reset: the handler closes the popup
						// and calls checkLogin.
						if (code == 1) {
							showToastTips(MSG_FINDACCOUNT_SUCCESS, MResource
									.getStringByString(mActivity,
											"game_sdk_win_pass_findaccountsuc")
									+ etBindAddress.getText().toString().trim());
						} else {
							showToastTips(MSG_FINDACCOUNT_FAIL, MResource
									.getStringByString(mActivity,
											"game_sdk_win_pass_findaccounterr"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToastTips(MSG_FINDACCOUNT_FAIL, MResource.getStringByString(mActivity, "game_sdk_win_pass_findaccounterr"));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int action, int code) {
		switch (action) {
		case MarketAPI.ACTION_VERIFY_CODE_GET:
			getCode = false;
			ProgressDialogUtil.stopLoad();
			break;
		case MarketAPI.ACTION_PWD_REST:
			ProgressDialogUtil.stopLoad();
			pwdRest = false;
			break;
		case MarketAPI.ACTION_ACCOUNT_FIND:
			ProgressDialogUtil.stopLoad();
			accountFind = false;
			break;
		default:
			break;
		}
	}

}
