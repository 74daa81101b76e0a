/*
 * Shows a centered popup for one-step registration with a random username already filled in, sends
 * the entered name and password through MarketAPI.registerOne, and reports the result. The
 * constructor builds and shows the window at once. initUI wires the back and register buttons, and
 * register validates the input and starts the request. The listener callbacks onSuccess and
 * onError parse the reply and post a message to mHandler, which shows the toast and, on success,
 * saves the credentials through SpModel. The isRequest flag is set when a request starts and
 * cleared in both callbacks, so a second tap cannot send a duplicate request.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.lib.EventUtils;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OneRegisterPopWindow2 implements ApiAsyncTask.ApiRequestListener {
	
	private Activity mActivity;
	private ConfigInfo configInfo;
	private GMcenter gMcenter;
	private LoginListener ls;
	/**
	 * Window size in dp, converted to pixels with Utils.dip2px when the PopupWindow is first
	 * created.
	 */
	private int designWidth = 350;
	private int designHeight = 270;
	/** 标题 */
	private TextView tvTitle;
	/** 返回按钮 */
	private ImageView ivBack;
	/** 通知 */
	private TextView tvNotice;
	private Button btnRegister;
	private ClearEditText etUserName,etPassword;
    /**
     * Values for Message.what posted to mHandler; getResultCode maps server codes 1, 0 and -3 onto
     * success, error and existing account.
     */
    private static final int REGISTER_SUCCESS=200;
    private static final int  REGISTER_ERROR=0;
    private static final int  REGISTER_EXISTED=400;
    /**
     * True while a registration request is in flight; register ignores taps while it is set, and
     * onSuccess/onError clear it for ACTION_REGISTER_ONE.
     */
    private boolean isRequest;
    private PopupWindow mPopupWindow;
	
	/**
	 * Created without a Looper argument, so handleMessage runs on the thread that constructed the
	 * window, and the toasts and the dismiss happen there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_ERROR:
				ToastUtil.showShortToast(
						mActivity,
						MResource.getStringByString(
								mActivity,
								"game_sdk_win_register_error"));
				break;
			case REGISTER_EXISTED:
				ToastUtil.showShortToast(
						mActivity,
						MResource.getStringByString(
								mActivity,
								"game_sdk_win_register_accountexist"));
				break;
			case REGISTER_SUCCESS:
				ToastUtil.showShortToast(
						mActivity,
						MResource.getStringByString(
								mActivity,
								"game_sdk_win_register_success"));
				// Dismissing runs the OnDismissListener, which finishes a LoginActivity host; the
				// edit fields are read afterwards, which works because the views stay referenced
				// as fields.
				mPopupWindow.dismiss();
				SpModel.setUserName(mActivity, etUserName.getText()
						.toString().trim());
				SpModel.setPassword(mActivity, etPassword.getText()
						.toString().trim());
				break;
			}
		}
	};
	
	public OneRegisterPopWindow2(Activity activity, LoginListener listener,
			ConfigInfo config) {
		this.mActivity = activity;
		this.configInfo = config;
		gMcenter = GMcenter.getInstance(mActivity);
		this.ls = listener;
		// Showing the popup is a side effect of construction, so callers only need to create the
		// object.
		showWindow();
	}
	
	private void showWindow() {
		// Skips showing anything when the host activity is already finishing.
		if (mActivity instanceof Activity && !mActivity.isFinishing()) {
			createPopWindow(new TextView(mActivity));
		}
	}


	@SuppressWarnings("deprecation")
	private void createPopWindow(TextView gravityView) {
		// The view is inflated only on first creation; a later call would reuse the same popup and
		// content.
		if (null == mPopupWindow) {
			mPopupWindow = new PopupWindow(initUI(),
					Utils.dip2px(mActivity, designWidth),
					Utils.dip2px(mActivity, designHeight));
		}
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow
				.setAnimationStyle(MResource.getIdByName(mActivity, "style",
						"game_sdk_MyAnim"));
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Closing the popup for any reason, including success and the back button, ends a
				// LoginActivity host; other hosts stay open.
				if (mActivity instanceof LoginActivity) {
					mActivity.finish();
				}
			}
		});
		mPopupWindow.showAtLocation(gravityView, Gravity.CENTER, 0, 0);
	}
	
	private View initUI() {
		View one_register_view = LayoutInflater.from(mActivity).inflate(
				MResource.getIdByLayout(mActivity, "game_sdk_dialog_one_register"),
				null);
		ivBack =(ImageView) one_register_view.findViewById(MResource.getIdById(mActivity, "iv_back"));
		tvTitle=(TextView)one_register_view.findViewById(MResource.getIdById(mActivity, "tv_title"));
		tvNotice=(TextView)one_register_view.findViewById(MResource.getIdById(mActivity, "tv_notice"));
		etUserName=(ClearEditText) one_register_view.findViewById(MResource.getIdById(mActivity, "et_user_name"));
		etPassword=(ClearEditText)one_register_view.findViewById(MResource.getIdById(mActivity, "et_password"));
		btnRegister=(Button)one_register_view.findViewById(MResource.getIdById(mActivity, "btn_register"));
		/*设置显示文字*/
		tvTitle.setText(MResource.getStringByString(mActivity,"game_sdk_win_login_oneregister"));
		tvNotice.setText(MResource.getStringByString(mActivity,"game_sdk_win_account_oneregister_tips"));
		etUserName.setHint(MResource.getStringByString(mActivity,
				"game_sdk_win_account_inpuser"));
		/**随机用户名："IW" + 当前时间从第9位起的数字 + 0~99的随机数*/
		String curTime=System.currentTimeMillis()+"";
		int randomSuf=(int)(Math.random()*100);
		String randomStr="IW"+curTime.substring(8,curTime.length())+randomSuf;
		etUserName.setText(randomStr);
		// Moves the cursor after the prefilled name so the user edits from its end.
		etUserName.setSelection(etUserName.getText().length());
		etPassword.setHint(MResource.getStringByString(mActivity,
				"game_sdk_win_account_inppass"));
		btnRegister.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_register_register"));
		/*添加点击事件*/
		ivBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Dismissing runs the dismiss listener first; checkLogin is then called to return
				// to the login flow.
				mPopupWindow.dismiss();
				gMcenter.checkLogin();
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The single password field is passed as both password arguments, since this form
				// has no confirmation field.
				register(etUserName.getText().toString().trim(), etPassword.getText()
						.toString().trim(), etPassword.getText()
						.toString().trim());
			}
		});
		return one_register_view;
	}
	
	private void register(String username, String password1,
			String password2) {
		// The checks stop at the first failure and show its toast, in this order: account format,
		// password format, then the in-flight guard.
		if (!ToolsUtil.checkAccount(username)) {
			ToastUtil.showShortToast(
					mActivity,
					MResource.getStringByString(
							mActivity,
							"game_sdk_win_account_accinfo"));

		} else if (!ToolsUtil.checkPassword(password1)) {

			ToastUtil.showShortToast(
					mActivity,
					MResource.getStringByString(
							mActivity,
							"game_sdk_win_account_passinfo"));

		} else if (!isRequest) {
			String jsoninfo = Utils.getJsonInfo(
					"reg", mActivity,
					username,
					password1,
					configInfo);
			// The loading dialog started here is stopped in onSuccess or onError for this action.
			ProgressDialogUtil.startLoad(mActivity, "");
			MarketAPI.registerOne(
					mActivity,
					this,
					URLEncoder.encode(Utils.toEncode(jsoninfo)));
			// Set after the send call; the reply arrives later through onSuccess or onError.
			isRequest = true;
		}
	}
	
	private void getResultCode(String json) {
		int successCode;
		String uid="";
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing or non-numeric "code" throws and is treated as 0, which gives the error
			// toast; a missing uid becomes "0" through optInt.
			successCode = jsonObject.getInt("code");
			uid=jsonObject.optInt("uid") +"";
		} catch (JSONException e) {
			e.printStackTrace();
			successCode = 0;
		}
		// Any code other than 1, 0 or -3 posts no message, so the popup stays open and no toast
		// appears.
		switch (successCode) {
		case 1:
			/*发送注册成功事件*/
			Tracking.setRegisterWithAccountID(uid);
			EventUtils.setRegister("guest", true);
			mHandler.sendMessage(mHandler.obtainMessage(REGISTER_SUCCESS));
			break;
		case 0:
			mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
			break;
		case -3:
			mHandler.sendMessage(mHandler.obtainMessage(REGISTER_EXISTED));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSuccess(int action, Object obj) {
		Utils.E("ACTION_REGISTER_ONE"+"  "+action+"  obj  "+obj);
		 if(action == MarketAPI.ACTION_REGISTER_ONE){
	        	isRequest = false;
	        	ProgressDialogUtil.stopLoad();
	        	// A null or empty reply counts as an error, and so does an exception while
	        	// decoding or parsing.
	        	if(null != obj && obj.toString().length() > 0) {
	        		try {
	        			String json = Utils.jsonDecoder(obj.toString());
	        			Utils.E("ACTION_REGISTER_ONE"+"  "+json);
						getResultCode(json);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
					}
	        	}else{
	        		mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
	        	}
	        } 
	}
	
	@Override
	public void onError(int action, int statusCode) {
		Utils.E("ACTION_REGISTER_ONE"+"  "+action+"  statusCode  "+statusCode);
		 // Callbacks for other actions are ignored; for this one the flag and the loading dialog
		 // are reset before the error is shown, so the user can try again.
		 if(action == MarketAPI.ACTION_REGISTER_ONE){
	        	isRequest = false;
            ProgressDialogUtil.stopLoad();
	        	mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
	        }
	}
}
