/*
 * Builds a registration popup entirely in code, with every size taken from a design pixel value
 * multiplied by a screen scale. It holds username, password and confirm-password fields and a
 * register button. The constructor reads the scale, creates the edit fields and the button, then
 * shows the window; initUI places them on a BasePopBackground whose close and back callbacks
 * dismiss the popup. A tap runs register, which validates the fields and sends the request through
 * MarketAPI.register. onSuccess passes the decoded reply to getResultCode, which posts what 0
 * (success, credentials saved via SpModel) or what 1 (account exists) to mHandler. The register
 * flag blocks duplicate requests while one is pending.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.belnedor.sdk.base.info.GameInfo;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class RegisterPopWindow implements ApiAsyncTask.ApiRequestListener{
	private Activity mActivity;
	private ConfigInfo configInfo;
	private GMcenter gMcenter;
	private LoginListener ls;
	private EditText editusername;
	private EditText editpassword1;
	private EditText editpassword2;
	private Button button;
	private ArrayList<String> recommendNames = new ArrayList<String>();
	private PopupWindow mPopupWindow;
	// Screen scale from ScreenInfo that every size here is multiplied by; for example, a scale of
	// 0.5 turns the 748 by 580 window into 374 by 290 pixels.
	private float scale;
	// True while a request is in flight; register skips sending while it is set, and both
	// callbacks clear it for ACTION_REGISTER.
	private boolean register;
	private int designWidth = 748;
	private int designHeight = 580;

	private GameInfo gameInfo = new GameInfo();

	// Bound to the looper of the constructing thread; what 0 means success and what 1 means the
	// account exists, as posted by getResultCode.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				ToastUtil
						.showShortToast(
								mActivity,
								MResource.getStringByString(
										mActivity,
										"game_sdk_win_register_success"));
				// The popup is dismissed before the credentials are read, which works because the
				// EditText objects are fields that outlive the popup content.
				mPopupWindow.dismiss();
				SpModel.setUserName(mActivity, editusername.getText()
						.toString().trim());
				SpModel.setPassword(mActivity, editpassword1.getText()
						.toString().trim());
				break;
			case 1:

				ToastUtil.showShortToast(
						mActivity,
						MResource.getStringByString(
								mActivity,
								"game_sdk_win_register_accountexist"));
				break;
			}
		}
	};

	public RegisterPopWindow(Activity activity, LoginListener listener,
			ConfigInfo config) {
		this.mActivity = activity;
		this.configInfo = config;
		gMcenter = GMcenter.getInstance(mActivity);
		this.ls = listener;
		scale = ScreenInfo.getInstance().getScale(mActivity);
		// The fields and the button are created before showWindow because initUI only configures
		// and adds these existing instances, and the click handler and mHandler read them later.
		editusername = new EditText(mActivity);
		editpassword1 = new EditText(mActivity);
		editpassword2 = new EditText(mActivity);
		button = new Button(mActivity);
		showWindow();
	}

	private void showWindow() {
		if (mActivity instanceof Activity && !mActivity.isFinishing()) {
			createPopWindow(new TextView(mActivity));
		}
	}


	@SuppressWarnings("deprecation")
	private void createPopWindow(TextView gravityView) {
		if (null == mPopupWindow) {
			// The (int) cast truncates; for example, 748 × 0.75 gives 561 pixels wide.
			mPopupWindow = new PopupWindow(initUI(),
					(int) (scale * designWidth), (int) (scale * designHeight));
		}
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow
				.setAnimationStyle(MResource.getIdByName(mActivity, "style",
						"game_sdk_MyAnim"));
		mPopupWindow.update();
		// The dismiss listener does nothing, so the host activity stays open after the popup
		// closes.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		mPopupWindow.showAtLocation(gravityView, Gravity.CENTER, 0, 0);
	}

	private View initUI() {

		// The background receives the scale and a callback: close only dismisses, while back also
		// calls checkLogin to return to login.
		BasePopBackground register_view = new BasePopBackground(mActivity,
				scale, true, true, false, new PopWindowInterface() {

					@Override
					public void closewindow() {
						mPopupWindow.dismiss();

					}

					@Override
					public void backbuttonclick() {
						mPopupWindow.dismiss();
						gMcenter.checkLogin();

					}

				});
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (580 * scale));
		register_view.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		LinearLayout info = new LinearLayout(mActivity);
		info.setLayoutParams(layoutParams);
		info.setOrientation(LinearLayout.HORIZONTAL);
		// The margin is set after setLayoutParams; the view keeps a reference to this params
		// object, so the margin still applies at layout.
		layoutParams.topMargin = (int) (48 * scale);
		info.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView info_text = new TextView(mActivity);
		info_text.setTextColor(Color.WHITE);

		info_text.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_login_fastregister"));
		info_text.getPaint().setFakeBoldText(true);
		info_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
		info.addView(info_text);

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// 主窗口布局
		LinearLayout main_layout = new LinearLayout(mActivity);
		main_layout.setLayoutParams(layoutParams);
		main_layout.setOrientation(LinearLayout.VERTICAL);
		// Places the field column 144 scaled pixels from the top, below the title row with its
		// 48-pixel margin.
		layoutParams.topMargin = (int) (144 * scale);
		main_layout.setGravity(Gravity.CENTER_HORIZONTAL);

		// The 660-wide column leaves 88 of the 748 design pixels, about 44 on each side, since
		// main_layout centers its children horizontally.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				(int) (660 * scale), LayoutParams.WRAP_CONTENT);
		TextView warninfo1 = new TextView(mActivity);
		warninfo1.setLayoutParams(ll);
		warninfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * scale);
		warninfo1.setText("");
		warninfo1.setTextColor(Color.rgb(200, 0, 0));

		ll = new LinearLayout.LayoutParams((int) (660 * scale),
				(int) (72 * scale));
		editusername.setHint(MResource.getStringByString(mActivity,
				"game_sdk_win_account_inpuser"));
		editusername.setLayoutParams(ll);
		editusername.setSingleLine(true);
		editusername.setGravity(Gravity.CENTER_VERTICAL);
		editusername.setPadding((int) (24 * scale), 0, 0, 0);
		editusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		editusername.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
				"game_sdk_black")));
		editusername.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox"));

		main_layout.addView(editusername);

		ll = new LinearLayout.LayoutParams((int) (660 * scale),
				LayoutParams.WRAP_CONTENT);
		TextView usernameinfo = new TextView(mActivity);
		usernameinfo.setLayoutParams(ll);
		usernameinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		usernameinfo.setText("");
		usernameinfo.setTextColor(Color.rgb(200, 0, 0));
		main_layout.addView(usernameinfo);

		ll = new LinearLayout.LayoutParams((int) (660 * scale),
				(int) (72 * scale));
		// This params object is shared by both password fields, so each one gets the 72-pixel
		// height and the 5-pixel top margin.
		ll.topMargin = (int) (5 * scale);

		editpassword1.setHint(MResource.getStringByString(mActivity,
				"game_sdk_win_account_inppass"));
		editpassword1.setLayoutParams(ll);
		editpassword1.setInputType(129);
		editpassword1.setSingleLine(true);
		editpassword1.setGravity(Gravity.CENTER_VERTICAL);
		editpassword1.setPadding((int) (24 * scale), 0, 0, 0);
		editpassword1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		editpassword1.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
				"game_sdk_black")));
		editpassword1.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox"));
		main_layout.addView(editpassword1);
		editpassword2.setHint(MResource.getStringByString(mActivity,
				"game_sdk_win_account_inpsurepass"));
		editpassword2.setLayoutParams(ll);
		editpassword2.setInputType(129);
		editpassword2.setSingleLine(true);
		editpassword2.setGravity(Gravity.CENTER_VERTICAL);
		editpassword2.setPadding((int) (24 * scale), 0, 0, 0);
		editpassword2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		editpassword2.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
				"game_sdk_black")));
		editpassword2.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox"));
		main_layout.addView(editpassword2);
		ll = new LinearLayout.LayoutParams((int) (660 * scale),
				LayoutParams.WRAP_CONTENT);
		TextView warninfo2 = new TextView(mActivity);
		warninfo2.setLayoutParams(ll);
		warninfo2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * scale);
		warninfo2.setText("");
		warninfo2.setTextColor(Color.rgb(200, 0, 0));
		main_layout.addView(warninfo2);

		ll = new LinearLayout.LayoutParams((int) (660 * scale),
				(int) (72 * scale));
		ll.topMargin = (int) (10 * scale);
		button.setLayoutParams(ll);
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, 0, 0, 0);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		button.setTextColor(Color.WHITE);
		button.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_register_register"));

		button.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox2"));

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// All three values are trimmed, so leading or trailing spaces in a password are
				// dropped before validation and sending.
				register(editusername.getText().toString().trim(),
						editpassword1.getText().toString().trim(),
						editpassword2.getText().toString().trim());
			}
		});

		main_layout.addView(button);

		register_view.addView(info);
		register_view.addView(main_layout);
		return register_view;
	}

	private void register(String username, String password1,
			String password2) {
		// The checks stop at the first failure: account format, then password format, then a
		// matching confirmation; a request is sent only when all pass and none is pending.
		if (!ToolsUtil.checkAccount(username))
			ToastUtil
					.showShortToast(
							mActivity,
							MResource.getStringByString(
									mActivity,
									"game_sdk_win_account_accinfo"));
		else if (!ToolsUtil.checkPassword(password1))
			ToastUtil
					.showShortToast(
							mActivity,
							MResource.getStringByString(
									mActivity,
									"game_sdk_win_account_passinfo"));
		else if (!password1.equals(password2))
			ToastUtil
					.showShortToast(
							mActivity,
							MResource.getStringByString(
									mActivity,
									"game_sdk_win_account_passsureinfo"));
		else if (!register) {
			// The JSON from Utils.getJsonInfo is encoded by Utils.toEncode and then URL-encoded;
			// no loading dialog is shown while it is pending.
			MarketAPI.register(
					mActivity,
					this,
					URLEncoder.encode(Utils.toEncode(Utils
							.getJsonInfo(
									"reg",
									mActivity,
									username,
									password1,configInfo))));

			// Set after the send call and cleared only when onSuccess or onError arrives for
			// ACTION_REGISTER.
			register = true;
		}
	}

	private void getResultCode(String json) {
		// 233 is an initial value that matches no case, so when "code" cannot be read the switch
		// falls to default and nothing is shown.
		int successCode = 233;
		try {
			JSONObject jsonObject = new JSONObject(json);
			successCode = jsonObject.getInt("code");
			// getString throws when "sessionid" is absent, but code has already been read: for
			// {"code":1} the catch runs, successCode stays 1, and success is still posted.
			jsonObject.getString("sessionid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only codes 1 and -3 post a message; 0 and every other value leave the popup as it is
		// with no toast.
		switch (successCode) {
		case 1:
			Message msg2 = new Message();
			msg2.what = 0;
			mHandler.sendMessage(msg2);
			break;
		case -3:
			Message msg3 = new Message();
			msg3.what = 1;
			mHandler.sendMessage(msg3);
			break;
		case 0:
			break;
		default:
			break;
		}
	}

	private void changeToResult(String json) {
	}

	@Override
	public void onSuccess(int action, Object obj) {
		if (action == MarketAPI.ACTION_REGISTER) {
			register = false;
			// A null or empty reply, or an exception while decoding or parsing, posts no message,
			// so the user sees no result.
			if (null != obj && obj.toString().length() > 0) {
				try {
					String json = Utils.jsonDecoder(obj.toString());
					getResultCode(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}		
	}

	@Override
	public void onError(int action, int statusCode) {
		// Only clears the pending flag, so the button can send again.
		if (action == MarketAPI.ACTION_REGISTER) {
			register = false;
		}
	}
}
