/*
 * Shows a dialog fragment where the user signs in with a saved or typed account, picks a
 * third-party or tourist sign-in, or moves on to registration. View setup fills fields from
 * SpModel and builds the saved-account dropdown. login() sends an encoded request through
 * MarketAPI, which answers through onSuccess/onError. On success the session data is stored and a
 * Handler message leads to the main-thread step that saves credentials, tells the LoginListener
 * and then shows notices or finishes the host activity. The isLoginIng flag keeps a second request
 * from starting while one is pending.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.reyun.tracking.sdk.Tracking;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.ui.TipToast;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MD5;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录注册对话框
 */
public class LoginDialog extends DialogFragment implements
		ApiAsyncTask.ApiRequestListener{

	/**
	 * Set in onCreateView and used by every later step, so no method that touches it may run
	 * before the view is created.
	 */
	private Activity mActivity;
	private ListView lvAccountList;
	/**
	 * Dialog size in dp, converted to pixels in onResume.
	 */
	private int designWidth = 350, designHeight = 300;
	private EditText etAccount, etPassword;
	private ImageView ivAutoLogin, ivWechatLogin, ivSinaLogin, ivQQLogin,
			ivOneRegister;
	private TextView tvForgetPassword;
	private Button tvRegisterNow;
	private LinearLayout llAutoLogin, llWechatLogin, llSinaLogin, llQQLogin,
			llTouristLogin;
	/**
	 * When true, onActivityCreated fills the fields from the last stored credentials.
	 */
	private boolean mAutoLogin;
	private ConfigInfo configInfo;

	/**
	 * The listener is fetched once here, so each outcome is reported to whatever GMcenter held
	 * when the dialog was built.
	 */
	public LoginDialog(Boolean autoLogin, ConfigInfo configInfo) {
		this.mAutoLogin = autoLogin;
		mLoginS = GMcenter.getCenter(null).getLoginListener();
		this.configInfo = configInfo;
	}

	/**
	 * True from the moment login() sends a request until onSuccess or onError handles the
	 * check-login reply; while set, further login() calls do nothing.
	 */
	private boolean isLoginIng;
	/**
	 * Message code for a rejected login; it is kept apart from the success code 1 and the dropdown
	 * code 2018.
	 */
	private final int ErrorPwdOrName = -1;
	/**
	 * Saved account names in slot order (username_0, username_1, ...); once the list is shown,
	 * loadData adds one extra clear entry at the end.
	 */
	private ArrayList<String> accounts;
	/**
	 * Runs each login outcome and each dropdown choice on the main thread, because they change
	 * views and start dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandle = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reports "-1" to the listener and drops the stored session id, so an earlier session
			// is not reused after a failed login.
			case ErrorPwdOrName:
				mLoginS.loginSuccessed("-1");

				SpModel.removeSessionId(mActivity);
				ToastUtil.showShortToast(
						mActivity,
						MResource.getStringByString(mActivity,
								"game_sdk_win_login_fail"));
				break;

			case 1:
				Boolean isHas = false;
				int userNums = 0;

				// The listener is notified before the credentials are saved, so it sees the old
				// stored name and password if it reads them at once.
				GMcenter.getInstance(mActivity).setUsername(
						etAccount.getText().toString());
				mLoginS.loginSuccessed("1");

				SpModel.setUserName(mActivity, etAccount.getText().toString());
				SpModel.setPassword(mActivity, etPassword.getText().toString());
				// The login type is stored per account under "<account>_logintype"; it falls back
				// to "1", the same default login() uses.
				String key = etAccount.getText().toString() + "_logintype";
				String loginType = SpModel.getLoginTypeByUser(mActivity, key);

				if (TextUtils.isEmpty(loginType)) {
					loginType = "1";
				}
				SpModel.setLoginType(mActivity, loginType);

				// Only the first userNums entries are scanned, which skips the clear entry that
				// loadData appends. A match overwrites that slot's password.
				if (accounts != null) {
					userNums = SpModel.getUserNums(mActivity);
					for (int i = 0; i < userNums; ++i) {
						String account = accounts.get(i);
						if (account.equals(etAccount.getText().toString())) {
							SpModel.setPasswordByUser(mActivity, "password_"
									+ i, etPassword.getText().toString());
							isHas = true;
						}
					}

				}
				// An unknown account takes the next free slot. With 2 saved accounts, it is
				// written to username_2/password_2 and the count becomes 3.
				if (isHas != true) {
					SpModel.setUserNameByUser(mActivity, "username_" + userNums,
							etAccount.getText().toString());
					SpModel.setPasswordByUser(mActivity, "password_" + userNums,
							etPassword.getText().toString());
					SpModel.setUserNums(mActivity, userNums + 1);
				}
				GMcenter.getInstance(mActivity).setIsLogin(1);
				TipToast.getToast(mActivity).showAtTop(
						MResource.getStringByString(mActivity,
								"game_sdk_win_login_back")
								+ SpModel.getUserName(mActivity));
				dismissDialog();

				// The dialog is already dismissed here, so the later steps use only the activity
				// and the config, never this fragment's views.
				String status = GMcenter.getInstance(mActivity).getISNOTIPS();
				// If the announcement dialog opens, the host activity stays open and no login tip
				// is shown. Otherwise tips follow the ISNOTIPS status.
				if (!showNoticeDialog()) {
					// An empty status lets the config decide: ischeck 0, or isshiming 0 with
					// ISOPENSHIMING above 1, shows the tip. A non-empty status shows it unless it
					// equals "1".
					if (TextUtil.isEmpty(status)) {
						int ischeck = configInfo.getISCHECK();
						int isshiming = configInfo.getISSHIMING();
						if (ischeck == 0) {
							showLoginNotice();
						} else if (isshiming == 0
								&& configInfo.getISOPENSHIMING() > 1) {
							showLoginNotice();
						}
					} else {
						if (!status.equals("1")) {
							showLoginNotice();
						}
					}

					// Finishing the host activity ends the login screen once no announcement needs
					// it.
					getActivity().finish();
				}
				break;

			// Sent by the dropdown; obj holds the chosen account name.
			case 2018:
				dropdowusrnameSelected(msg.obj.toString());
				break;

			default:
				break;
			}

		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, Bundle savedInstanceState) {
		// Stored before initView, because every resource lookup there needs the activity.
		mActivity = getActivity();
		View view = inflater.inflate(
				MResource.getIdByLayout(mActivity, "game_sdk_dialog_login"),
				null);
		initView(view);
		// The title feature is requested before the view is returned, because the dialog's content
		// is not yet set at this point.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mAutoLogin) {
			// A stored login type of "4" clears both fields instead of prefilling them.
			if ("4".equals(SpModel.getLoginType(mActivity))) {
				etAccount.setText("");
				etPassword.setText("");
				etAccount.setSelection(etAccount.getText().length());
			} else {
				etAccount.setText(SpModel.getUserName(mActivity));
				etPassword.setText(SpModel.getPassword(mActivity));
				etAccount.setSelection(etAccount.getText().length());
			}
		}

		// The slot count limits the read, so the list holds exactly the names stored under
		// username_0 to username_{n-1}.
		int accountSize = SpModel.getUserNums(mActivity);

		accounts = new ArrayList<String>();
		for (int i = 0; i < accountSize; i++) {
			accounts.add(SpModel.getUserNameByUser(mActivity,
					"username_" + i));
		}
		// The list is built before loadData, since loadData skips all setup when the list is
		// empty.
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closing is only possible through the dismiss icon, which reports a cancel to the
		// listener first.
		getDialog().setCancelable(false);
		getDialog()
				.getWindow()
				.setLayout(Utils.dip2px(mActivity, designWidth),
						Utils.dip2px(mActivity, designHeight));
		getDialog()
				.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);// 去掉原有的背景
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// A dim amount of 0 keeps the dim flag set but leaves the content behind fully visible.
		params.dimAmount = 0;// 去掉遮罩层
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(params);
	}

	/**
	 * Finds each view by name through MResource, sets visibility from the global config and wires
	 * every click handler.
	 */
	private void initView(View view) {
		ImageView ivDismiss = (ImageView) view.findViewById(MResource
				.getIdById(mActivity, "iv_dismiss"));
		etAccount = (EditText) view.findViewById(MResource.getIdById(mActivity,
				"et_account"));
		final ImageView ivAccountList = (ImageView) view
				.findViewById(MResource.getIdById(mActivity, "iv_account_list"));
		etPassword = (EditText) view.findViewById(MResource.getIdById(mActivity,
				"et_password"));
		final ImageView ivShowPassword = (ImageView) view
				.findViewById(MResource.getIdById(mActivity,
						"iv_show_password"));
		Button btnLogin = (Button) view.findViewById(MResource.getIdById(
				mActivity, "btn_login"));
		tvForgetPassword = (TextView) view.findViewById(MResource.getIdById(
				mActivity, "tv_forget_password"));
		ivQQLogin = (ImageView) view.findViewById(MResource.getIdById(mActivity,
				"iv_qq_login"));
		ivSinaLogin = (ImageView) view.findViewById(MResource.getIdById(
				mActivity, "iv_sina_login"));
		ivWechatLogin = (ImageView) view.findViewById(MResource.getIdById(
				mActivity, "iv_wechat_login"));
		ivOneRegister = (ImageView) view.findViewById(MResource.getIdById(
				mActivity, "iv_tourist_login"));
		tvRegisterNow = (Button) view.findViewById(MResource.getIdById(
				mActivity, "tv_register_now"));
		lvAccountList = (ListView) view.findViewById(MResource.getIdById(
				mActivity, "lv_account_list"));
		ivAutoLogin = (ImageView) view.findViewById(MResource.getIdById(
				mActivity, "iv_auto_login"));
		llAutoLogin = (LinearLayout) view.findViewById(MResource.getIdById(
				mActivity, "ll_auto_login"));
		llWechatLogin = (LinearLayout) view.findViewById(MResource.getIdById(
				mActivity, "ll_wechat_login"));
		llSinaLogin = (LinearLayout) view.findViewById(MResource.getIdById(
				mActivity, "ll_sina_login"));
		llTouristLogin = (LinearLayout) view.findViewById(MResource.getIdById(
				mActivity, "ll_tourist_login"));
		llQQLogin = (LinearLayout) view.findViewById(MResource.getIdById(
				mActivity, "ll_qq_login"));

		// Each alternative sign-in row is shown only when its config flag equals 1; any other
		// value hides it.
		if (GMcenter.getConfigInfo().getISUSEONEREGISTER() == 1) {
			llTouristLogin.setVisibility(View.VISIBLE);
		} else {
			llTouristLogin.setVisibility(View.GONE);
		}
		if (GMcenter.getConfigInfo().getQQ_LOGIN_STATUS() == 1) {
			llQQLogin.setVisibility(View.VISIBLE);
		} else {
			llQQLogin.setVisibility(View.GONE);
		}
		if (GMcenter.getConfigInfo().getWEIBO_LOGIN_STATUS() == 1) {
			llSinaLogin.setVisibility(View.VISIBLE);
		} else {
			llSinaLogin.setVisibility(View.GONE);
		}
		if (GMcenter.getConfigInfo().getWEIXIN_LOGIN_STATUS() == 1) {
			llWechatLogin.setVisibility(View.VISIBLE);
		} else {
			llWechatLogin.setVisibility(View.GONE);
		}
		// The checkbox image mirrors the stored auto-login preference; the row's click handler
		// flips both together.
		if (SpModel.isAutoLogin(mActivity)) {
			ivAutoLogin.setImageResource(MResource.getIdByDrawable(mActivity,
					"game_sdk_check"));
		} else {
			ivAutoLogin.setImageResource(MResource.getIdByDrawable(mActivity,
					"game_sdk_uncheck"));
		}

		// Closing reports "1" through logcancelSuccessed and finishes the host activity as well as
		// the dialog.
		ivDismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLoginS.logcancelSuccessed("1");
				dismissDialog();
				getActivity().finish();
			}

		});

		ivAccountList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lvAccountList.getVisibility() == View.VISIBLE) {
					hideAccountList();
				} else {
					showAccountList();
				}
			}
		});
		ivShowPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the masked and visible password input types. Any other current
				// type counts as visible and is switched to masked.
				if (etPassword.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
					etPassword
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					ivShowPassword.setImageResource(MResource.getIdByDrawable(
							mActivity, "game_sdk_show_password"));
				} else {
					etPassword
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
					ivShowPassword.setImageResource(MResource.getIdByDrawable(
							mActivity, "game_sdk_hide_password"));
				}
			}
		});

		tvForgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到找回密码
				dismissDialog();
				new FindPasswordPopWindow2(mActivity);
			}
		});

		// Tourist sign-in is blocked while CLOSEREG is 1, just like normal registration.
		llTouristLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (configInfo.getCLOSEREG() == 1) {
					ToastUtil.showShortToast(
							mActivity,
							MResource.getStringByString(mActivity,
									"game_sdk_win_account_closereg"));
				} else {
					// 游客登陆
					dismissDialog();
					new OneRegisterPopWindow2(mActivity, mLoginS ,configInfo);
				}
			}
		});

		tvRegisterNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 在此处进行注册跳转操作
				if (configInfo.getCLOSEREG() == 1) {
					// Registration is blocked when CLOSEREG is 1. Otherwise the phone form is used
					// if ISUSEPHONEREGISTER is 1, else the common form.
					ToastUtil.showShortToast(
							mActivity,
							MResource.getStringByString(mActivity,
									"game_sdk_win_account_closereg"));
				} else if (configInfo.getISUSEPHONEREGISTER() == 1) {
					dismissDialog();
					new TelRegisterPopWindow(mActivity, mLoginS,configInfo);
				} else {
					dismissDialog();
					new CommonRegisterDialog().show(mActivity);
				}

			}
		});

		llQQLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qqLogin();
			}
		});

		llSinaLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sinaLogin();
			}
		});

		llWechatLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress indicator starts only when the checked package is installed;
				// thirdPartyLogin stops it at once.
				boolean installed = Utils.isInstallApp(mActivity,
						"com.tencent.mm");
				if (installed) {
					ProgressDialogUtil.startLoad(mActivity, "");
					thirdPartyLogin("weixin");
				} else {
					ToastUtil.showShortToast(
							mActivity,
							MResource.getStringByString(
									mActivity, "game_sdk_win_uninstalled_weixin"));
				}
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});

		llAutoLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean autoLogin = SpModel.isAutoLogin(mActivity);
				if (autoLogin) {
					ivAutoLogin.setImageResource(MResource.getIdByDrawable(
							mActivity, "game_sdk_uncheck"));
				} else {
					ivAutoLogin.setImageResource(MResource.getIdByDrawable(
							mActivity, "game_sdk_check"));
				}
				// The preference is saved as the opposite of the value read just before, keeping
				// it in step with the image set above.
				SpModel.setAutoLogin(mActivity, !autoLogin);
			}
		});
	}

	/**
	 * Receives success, failure and cancel results; it is set only in the constructor.
	 */
	private LoginListener mLoginS;

	private void loadData() {

		// Does nothing when no accounts are saved, so the dropdown then has no adapter or click
		// handler.
		if (accounts != null && accounts.size() > 0) {
			String clear = MResource.getStringByString(mActivity,
					"game_sdk_win_dialog_clear_account_list");
			// The clear entry is always the last item, so its position is accounts.size() - 1.
			accounts.add(clear);
			lvAccountList.setAdapter(new LoginSpinerAdapter(mActivity, accounts));
			lvAccountList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The clear item drops the slot count, the last name and the last
							// password, then empties the list. The per-slot username_i/password_i
							// entries are not removed here.
							if (position == accounts.size() - 1) {
								SpModel.removeUserNums(mActivity);
								SpModel.removeUserName(mActivity);
								SpModel.removePassword(mActivity);
								etAccount.setText("");
								etPassword.setText("");
								accounts.clear();
								hideAccountList();
							} else {
								// A saved name is sent through the handler as message 2018 instead
								// of being applied here.
								String s = accounts.get(position);
								Message msg = new Message();
								msg.what = 2018;
								msg.obj = s.toString();
								mHandle.sendMessage(msg);
							}
						}

					});

		}

	}

	/**
	 * Hands the "qqlogin" flow to a web view dialog after this dialog closes; sinaLogin does the
	 * same with "sinalogin".
	 */
	private void qqLogin(){
		dismissDialog();
		FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
		dialog.setParam("qqlogin", null);
		dialog.showDialog(mActivity.getFragmentManager());
	}

	private void sinaLogin(){
		dismissDialog();
		FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
		dialog.setParam("sinalogin", null);
		dialog.showDialog(mActivity.getFragmentManager());
	}

	/**
	 * Checks the CLOSELOGIN switch and that both fields are filled, then builds and sends one
	 * check-login request unless one is already pending.
	 */
	public void login(){

		if (configInfo.getCLOSELOGIN() == 1) {

			ToastUtil.showShortToast(
					mActivity,
					MResource.getStringByString(mActivity,
							"game_sdk_win_account_closelogin"));
		} else {
			String account = etAccount.getText().toString();
			String password = etPassword.getText().toString();
			if (account != null && !account.equals("") && password != null && !password.equals("")) {
				if (!isLoginIng) {
					// The account's stored login type picks the request action: "2" is sinalogin,
					// "3" is qqlogin, "4" is wxlogin, and anything else, including no stored
					// value, is login.
					String loginType = SpModel.getLoginTypeByUser(mActivity,
							etAccount.getText().toString() + "_logintype");
					if (TextUtil.isEmpty(loginType))
						loginType = "1";

					String loginInfo = "";
					if (loginType.equals("2")) {
						loginInfo = Utils.toEncode(Utils.getJsonInfo(
								"sinalogin", mActivity, etAccount.getText()
										.toString(), etPassword.getText()
										.toString(), configInfo));
					} else if (loginType.equals("3")) {
						loginInfo = Utils.toEncode(Utils.getJsonInfo("qqlogin",
								mActivity, etAccount.getText().toString(),
								etPassword.getText().toString(), configInfo));
					} else if (loginType.equals("4")) {
						loginInfo = Utils.toEncode(Utils.getJsonInfo(
								"wxlogin", mActivity, etAccount.getText()
										.toString(), etPassword.getText()
										.toString(), configInfo));
					} else{
						loginInfo = Utils.toEncode(Utils.getJsonInfo("login",
								mActivity, etAccount.getText().toString(),
								etPassword.getText().toString(), configInfo));
					}
					// The payload is first encoded by Utils.toEncode and then URL-encoded with the
					// platform default charset so it can be sent as a request parameter.
					loginInfo = URLEncoder.encode(loginInfo);
					ProgressDialogUtil.startLoad(mActivity, "");
					// The reply comes back to this object through onSuccess or onError for
					// ACTION_CHECK_LOGIN.
					MarketAPI.checkLogin(mActivity, LoginDialog.this, loginInfo);
					isLoginIng = true;
				}
			} else {
				ToastUtil.showShortToast(
						mActivity,
						MResource.getStringByString(mActivity,
								"game_sdk_win_account_loginerrorinfo"));
			}
		}

	}

	/**
	 * Puts the chosen name in the account field and loads the password from the slot whose name
	 * matches.
	 */
	private void dropdowusrnameSelected(String s) {
		String account = null;
		int i = 0;
		int selectedIndex = 0;
		etAccount.setText(s);
		etAccount.setSelection(s.length());
		if (s != "") {
			// The last matching index is kept. If no name matches, selectedIndex stays 0 and slot
			// 0's password is used.
			for (; i < accounts.size(); i++) {
				account = accounts.get(i);
				if (account.equals(s)) {
					selectedIndex = i;
				}
			}
		}
		etPassword.setText(SpModel.getPasswordByUser(mActivity, "password_" + selectedIndex));
		hideAccountList();
	}

	/**
	 * 从登陆结果获取sessionid
	 * 
	 */
	private void getSessionId(String result) {
		// Fields read before a JSON error keep their values and later ones keep their defaults. If
		// "code" cannot be read it stays 0 and nothing is stored.
		String sessionid = null;
		int code = 0,isCheck =0,isShiMing =0,uid=0;
		try {
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.getInt("code");
			sessionid = jsonObject.getString("sessionid");
			isCheck = jsonObject.getInt("ischeck");
			isShiMing = jsonObject.getInt("isshiming");
			uid = jsonObject.getInt("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only code 1 stores the session and uid and updates ISCHECK/ISSHIMING in the global
		// config, which the handler's notice checks then read.
		if (code == 1) {
			SpModel.setSessionId(mActivity, sessionid);
			GMcenter.getInstance(mActivity).setUid(uid);
			GMcenter.getConfigInfo().setISCHECK(isCheck);
			GMcenter.getConfigInfo().setISSHIMING(isShiMing);
			Message msg = new Message();
			msg.what = code;
			msg.obj = SpModel.getUserName(mActivity);
			// what equals code, which is 1 here, so the handler runs its success branch.
			mHandle.sendMessage(msg);
		} else {

			Utils.E("first Login Error");

		}
	}

	/**
	 * 隐藏账号列表pop
	 */
	private void hideAccountList() {
		if (lvAccountList.getVisibility() == View.VISIBLE) {
			lvAccountList.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示账号列表pop
	 */
	private void showAccountList() {
		lvAccountList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccess(int reqId, Object data) {

		// 3: 登录校验请求
		if (reqId == MarketAPI.ACTION_CHECK_LOGIN) {
			// Both the busy flag and the progress indicator are reset before the reply is
			// examined, so a later login can start whatever the outcome.
			isLoginIng = false;
			ProgressDialogUtil.stopLoad();

			// An empty or null reply produces no message, so the listener is not notified.
			if (data != null && data.toString().length() > 0) {
				try {
					// A reply equal to the network error text only shows a toast. It is not
					// counted as a failed login and does not clear the session.
					if (data.toString().equals(
							MResource.getStringByString(mActivity,
									"game_sdk_win_net_error"))) {
						ToastUtil
								.showShortToast(
										mActivity,
										MResource.getStringByString(
												mActivity, "game_sdk_win_net_error"));
					} else {

						int code = 0;
						// The reply is decoded once, and the decoded text is parsed here and again
						// by getSessionId.
						String decoder = Utils.jsonDecoder(data.toString());
						JSONObject json = new JSONObject(decoder);
						code = json.getInt("code");
						// Code 1 stores the session, sets up the floating view if it is not added
						// yet and records the uid with the tracking library. Any other code sends
						// the failure message.
						if (code == 1) {

							getSessionId(decoder);

							if (!FloatView.getInstance(mActivity)
									.isAddFloatView()) {
								FloatView.getInstance(mActivity).initParams();
							}
							Tracking.setLoginSuccessBusiness(json.getString(
									"uid"));
						} else {
							Message msg = new Message();
							msg.what = ErrorPwdOrName;
							mHandle.sendMessage(msg);
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
					// A parse error or any other exception in this branch is handled the same as a
					// rejected login.
					mHandle.sendEmptyMessage(ErrorPwdOrName);
				}
			}
		}
	}

	@Override
	public void onError(int reqId, int errType) {
		// Only the check-login request resets state; errors for other request ids are ignored.
		if (reqId == MarketAPI.ACTION_CHECK_LOGIN){
			isLoginIng = false;
			ProgressDialogUtil.stopLoad();
		}
	}

	/**
	 * If the helper package is installed, it is started for a result with the way and a signature
	 * extra. Otherwise a bundled APK is copied from assets into app storage and passed to the
	 * system installer.
	 */
	private void thirdPartyLogin(String type) {
		ProgressDialogUtil.stopLoad();
		if (Utils.isInstallApp(mActivity, "com.cy.sdk.iwanhudong")) {
			ComponentName componet = new ComponentName(
					"com.cy.sdk.iwanhudong",
					"com.cy.sdk.iwanhudong.MainActivity");
			Intent intent = new Intent();
			intent.setComponent(componet);
			// The signature extra is the MD5 of a fixed byte string, so it is the same on every
			// call.
			intent.putExtra("sign", MD5.toMd5("yyjiasdk".getBytes()));
			intent.putExtra("way", type);
			ProgressDialogUtil.startLoad(mActivity, "");
			mActivity.startActivityForResult(intent, 1000);
			dismissDialog();
			return;
		}
		// The APK is copied in 1024-byte chunks. On any copy error the method returns before the
		// install intent is built.
		try (InputStream is = mActivity.getClass().getResourceAsStream(
					"/assets/" + "MediatorSDK.apk");// 数据源
			FileOutputStream fos = mActivity.openFileOutput(
					"MediatorSDK" + ".apk", Context.MODE_WORLD_READABLE)) {// 输出路径

			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}

			fos.flush();

		} catch (Exception e) {

			e.printStackTrace();
			return;

		}
		// 调用系统的安装方法
		File file = new File(mActivity.getFilesDir().getPath() + "/"
				+ "MediatorSDK" + ".apk");

		// FLAG_ACTIVITY_NEW_TASK is added, and the installer is opened with the copied file's URI
		// and the APK MIME type.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mActivity.startActivity(intent);

	}

	/** dismiss对话框 */
	public void dismissDialog() {
		this.dismiss();
	}

	public void showDialog(FragmentManager fm) {
		// Adds the fragment by transaction with its toString as tag. commitAllowingStateLoss lets
		// this run even after the host has saved its state.
		fm.beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
	}

	/**
	 * Returns true only when the announcement is on (status 1) and its URL is not empty; the
	 * caller then leaves the host activity open.
	 */
	private boolean showNoticeDialog(){
		if (configInfo.getGongGaoStatus() == 1 && !TextUtil.isEmpty(configInfo.getGongGaoUrl())) {
			new NoticeDialog().show(mActivity, false);
			return true;
		}
		return false;
	}

	/**
	 * 显示登录提示框
	 * */
	private void showLoginNotice() {
		// The identity dialog comes first: ISSHIMING 0, ISOPENSHIMING above 1 and not closed by
		// the user. Otherwise the safety tip shows when ISCHECK is 0 and it was not closed. Both
		// dialogs open on GMcenter's activity.
		if (GMcenter.getConfigInfo().getISSHIMING() == 0
				&& GMcenter.getConfigInfo().getISOPENSHIMING() > 1
				&& !SpModel.isCloseIdentityAuthNotice(mActivity))
			new IdentityAuthDialog().show(GMcenter.getInstance(mActivity)
					.getActivity());
		else if (GMcenter.getConfigInfo().getISCHECK() == 0
				&& !SpModel.isCloseSafeNotice(mActivity))
			new LoginTipDialog().show(GMcenter.getInstance(mActivity)
					.getActivity());
	}
}
