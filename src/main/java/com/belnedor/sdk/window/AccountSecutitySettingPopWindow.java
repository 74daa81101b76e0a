/*
 * Shows a centred popup that binds a phone number or email to the current account with a one-time
 * code. The constructor builds every view in code, scaled from a 748×580 design, and shows the
 * popup when the context is an Activity that is not finishing. "Get code" checks the input and a
 * 60-second cooldown, then calls MarketAPI.verifyCodeGet2; "confirm" calls MarketAPI.accountBind
 * with the code, account and dial code. Both report to onSuccess/onError, which clear the
 * in-flight flags checkCode and bindAccount and post result messages to mHandler. mHandler shows
 * toasts, applies country picks, and on bind success reports OnSettingComplete(1) and dismisses.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 功能：账户安全设置
 *
 */
public class AccountSecutitySettingPopWindow implements ApiAsyncTask.ApiRequestListener{

	private Context mContext;
	private GMcenter gMcenter;
	private PopupWindow mPopupWindow;
	private PopupWindow.OnDismissListener onDismissListener;
	private TextView currentuser;
	private EditText etName;
	private EditText edittextCheckCode;
	private Button buttonOk;

	
	/**
	 * Screen factor from ScreenInfo; every design size in this class is multiplied by it, e.g. 72
	 * design units at scale 1.5 become 108 px.
	 */
	private float scale;
	/**
	 * Second (not millisecond) timestamp of the last code request; -1 means the next "get code"
	 * click sends at once with no cooldown.
	 */
	private long oldTime = -1;
	private boolean bindAccount; // 是否正在绑定手机或者邮箱
	private boolean checkCode; // 是否正在获取验证码
	private OnAccountManagerListener mOnAccountManagerListener;
	private EditText editcountry; // 国家或者地区
	private EditText countryCode; // 国家或者地区对应的国际电话区号
	/**
	 * Display names for the drop-down; index i here must match index i of countryCodes, because a
	 * pick reads both lists at the same position.
	 */
	private ArrayList<String> countrys;
	private ArrayList<String> countryCodes;
	private ListView listCountrys;
	private LinearLayout linearCountryList;
	/**
	 * Kept as a field so showCountryList can move the drop-down by changing its margins.
	 */
	private RelativeLayout.LayoutParams linearCountryListParams;
	
	/**
	 * Builds and shows the popup in one step; callers get no separate show call. The dismiss
	 * listener must be non-null, since every dismissal forwards to it.
	 */
	public AccountSecutitySettingPopWindow(Context context, OnAccountManagerListener pLoginRegisterListener, PopupWindow.OnDismissListener onDismissListener){
		
		this.mContext = context;
		this.gMcenter = GMcenter.getInstance(mContext);
		this.onDismissListener = onDismissListener;
		this.mOnAccountManagerListener = pLoginRegisterListener;
		
		ScreenInfo.getInstance();
		// Field initialisers such as mHandler, designWidth and designHeight have already run at
		// this point, so initUI and createPopWindow can use them.
		scale = ScreenInfo.getScale(context);

		currentuser = new TextView(context);
		etName = new EditText(context);
		edittextCheckCode = new EditText(context);
		buttonOk = new Button(context);
		currentuser.setText(gMcenter.getUsername());
		
		editcountry = new EditText(context); // 国家或者地区名称
		countryCode = new EditText(context); // 国家或者地区对应的国际区号
		
		countrys =  new ArrayList<String>();
		countryCodes =  new ArrayList<String>();
		listCountrys = new ListView(context);
		linearCountryList = new LinearLayout(context);
		// getCountrys returns two fixed entries, which replaces the empty list allocated just
		// above.
		countrys = getCountrys(mContext);
		countryCodes = ConfigInfo.getCountryCodes();
		// loadData must run before showWindow so the list already has its adapter when the user
		// first opens it.
		loadData();
		showWindow();
		
	}
	/**
	 * 显示提示信息
	 */
	protected void showToastTips(int what, String info) {
		// Results go through mHandler rather than straight to the UI, so the toast and dismissal
		// run on the looper of the thread that built this object, whichever thread calls onSuccess
		// or onError.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = info;
		mHandler.sendMessage(msg);
	}

	/**
	 * 展示弹出窗口
	 */
	private void showWindow() {
		// With a non-Activity context, or an Activity that is finishing, no popup is created and
		// the object stays inert.
		if (mContext instanceof Activity) {
			if (!((Activity) mContext).isFinishing()) {
				
				createPopWindow(new TextView(mContext));
			}
		}
	}

	private void createPopWindow(TextView tv) {
		
		// The popup is only created once; later calls reuse the same content view.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(initUI(),
					(int) (scale*designWidth), (int) (scale*designHeight));
		}
		// Focusable so the EditTexts can take keyboard input; outside touches don't dismiss, so
		// the popup only closes through its own buttons or a successful bind.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		// ADJUST_RESIZE lets the popup shrink when the soft keyboard opens instead of hiding the
		// input rows.
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mPopupWindow.update();
		mPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Every dismissal path (close, back or bind success) ends here and
						// notifies the caller.
						onDismissListener.onDismiss();
					}
				});
		mPopupWindow.showAtLocation(tv, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Design size in unscaled units; at scale 2 the popup is 1496×1160 px.
	 */
	private int designWidth = 748;
	private int designHeight = 580;
	/**
	 * Returns a RelativeLayout holding the framed content and, above it, the hidden country
	 * drop-down, which is kept outside the framed content so it can overlap the rows below.
	 */
	private View initUI() {
		
		// Close reports OnSettingComplete(2) as well as dismissing; back only dismisses and
		// reports nothing.
		BasePopBackground baseWindow = new BasePopBackground(mContext, scale, true, true, true, new PopWindowInterface() {
			
			@Override
			public void closewindow() {
				mPopupWindow.dismiss();// 取消账号安全设置界面
				mOnAccountManagerListener.OnSettingComplete(2);
			}

			@Override
			public void backbuttonclick() {
				mPopupWindow.dismiss();
			}
		});// 容器
		// Matches designHeight so the frame fills the popup vertically.
		baseWindow.setLayoutParams(new  RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(580 * scale)));
		
		RelativeLayout.LayoutParams paramsTitle= new  RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		
		LinearLayout linearpagetop = new LinearLayout(mContext); 
		linearpagetop.setLayoutParams(paramsTitle);
		linearpagetop.setOrientation(LinearLayout.HORIZONTAL);
		paramsTitle.topMargin = (int)(48 * scale);
		linearpagetop.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView title = new TextView(mContext);
		title.setTextColor(Color.WHITE);
		title.setText(MResource.getStringByString(mContext,"game_sdk_win_account_secset"));//账号安全设置
		title.getPaint().setFakeBoldText(true);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
		linearpagetop.addView(title);

		
		RelativeLayout relativeContentOut = new RelativeLayout(mContext);
		relativeContentOut.setLayoutParams(new  RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		RelativeLayout.LayoutParams paramscontent= new  RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		LinearLayout content = new LinearLayout(mContext); // 内容
		content.setLayoutParams(paramscontent);
		content.setOrientation(LinearLayout.VERTICAL);
		// Pushes the form below the title, which sits at a top margin of 48 design units.
		paramscontent.topMargin = (int)(144 * scale);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LinearLayout.LayoutParams currentUserRowParams = new LinearLayout.LayoutParams((int)(660 * scale),
				LayoutParams.WRAP_CONTENT); 
		LinearLayout currentUserRow = new LinearLayout(mContext); // 当前用户
		currentUserRow.setLayoutParams(currentUserRowParams);
		currentUserRow.setOrientation(LinearLayout.HORIZONTAL);
		currentUserRow.setGravity(Gravity.CENTER_VERTICAL);
		TextView user = new TextView(mContext); //当前用户
		user.setTextColor(Color.parseColor("#047fef"));
		user.setText(MResource.getStringByString(mContext,"game_sdk_win_account_curacc"));//当前账号：
		user.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		currentuser.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		currentuser.setTextColor(Color.parseColor("#047fef"));
		
		currentUserRow.addView(user);
		currentUserRow.addView(currentuser);
		content.addView(currentUserRow);
		
		
		LinearLayout.LayoutParams contentSubParams = new LinearLayout.LayoutParams((int)(660 * scale),
				(int)(72 * scale)); // 国家 方形
		contentSubParams.topMargin = (int)(30 * scale);
		LinearLayout contentSub = new LinearLayout(mContext);
		contentSub.setLayoutParams(contentSubParams);
		
		contentSub.setOrientation(LinearLayout.HORIZONTAL);
		contentSub.setGravity(Gravity.TOP);
		contentSub.setPadding(0, 0, 0, 0);
		
		LinearLayout.LayoutParams countryClickParams = new LinearLayout.LayoutParams(
				(int)(196*scale), (int)(72*scale)); 
		LinearLayout linearCountry = new LinearLayout(mContext);
		linearCountry.setLayoutParams(countryClickParams);
		linearCountry.setOrientation(LinearLayout.HORIZONTAL);
		linearCountry.setBackgroundResource(
				MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
		
		LinearLayout.LayoutParams countryParams = new LinearLayout.LayoutParams(
				(int)(126*scale), (int)(72*scale)); 
		countryParams.bottomMargin = 0;
		countryParams.topMargin = 0;
		countryParams.gravity = Gravity.CENTER_VERTICAL;
		
		editcountry.setLayoutParams(countryParams);
		editcountry.setHint(MResource.getStringByString(mContext,"game_sdk_win_account_inpcountry"));//请选择您的国家/地区
		editcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		editcountry.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "game_sdk_black")));
		editcountry.setSingleLine(true);
		editcountry.setSingleLine(true);
		editcountry.setPadding(0, 0, 0, 0);
		editcountry.setBackground(new BitmapDrawable());
		editcountry.setGravity(Gravity.CENTER);
		// Disabled so the country can only be changed through the drop-down list, never by typing.
		editcountry.setEnabled(false); // 国家 内嵌方框
		editcountry.setBackgroundResource(
				MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
		
		// The dial code lives in a hidden field; it is what the code request and the bind request
		// actually send, not the visible country name.
		countryCode.setLayoutParams(countryParams); // 手机号(国家区号) 内嵌方框
		countryCode.setVisibility(View.GONE);
		
		// Default pairing: the mainland entry with dial code 86, the same pair as list index 1
		// when countryCodes matches getCountrys.
		editcountry.setText(MResource.getStringByString(mContext,"game_sdk_win_account_country_dalu"));
		countryCode.setText("86");

		linearCountry.addView(countryCode);
		linearCountry.addView(editcountry);
		
		
		contentSub.addView(linearCountry);
		
		LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
				(int)(72*scale), (int)(72*scale)); 
		spinnerParams.gravity = Gravity.CENTER_VERTICAL;
		spinnerParams.setMargins(0, 0, (int)(16*scale), 0);//内嵌框 距离两边的距离
		
		
		Button selectCountry = new Button(mContext); // 添加下拉复选框
		selectCountry.setTextColor(Color.GREEN);
		selectCountry.setLayoutParams(spinnerParams);
		contentSub.addView(selectCountry);
		selectCountry.setBackgroundResource(
				MResource.getIdByName(mContext, "drawable", "game_sdk_countrylist"));
		
		selectCountry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The arrow button toggles the drop-down: hidden opens it under the country box,
				// visible closes it.
				if (linearCountryList.getVisibility() == View.VISIBLE) {
					hideCountryList();
				} else {
					showCountryList();
				}
			}
		});
		
		
		// Clear button for the account field; it starts hidden and the TextWatcher below shows it
		// only while the field has text.
		final Button clearNameBtn = generateButton(generateParam(30, 30),  new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etName.setText("");
			}
		});//带有删除功能的文本框
		
		LinearLayout.LayoutParams accountBoxParams = new LinearLayout.LayoutParams((int)(448 * scale),
				(int)(72 * scale)); // 帐号 方形
		
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams((int)(448 * scale),
				(int)(72 * scale)); // 帐号 方形
		
		LinearLayout accountBox = new LinearLayout(mContext);
		accountBox.setLayoutParams(accountBoxParams);
		accountBox.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox_short"));
		etName.setHint(MResource.getStringByString(mContext,"game_sdk_win_account_inpphone"));//帐号
		etName.setLayoutParams(nameParams);
		etName.setSingleLine(true);
		etName.setGravity(Gravity.CENTER_VERTICAL);
		etName.setPadding((int)(24*scale),0,0,0);
		etName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		etName.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "game_sdk_black")));
		etName.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));

		etName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Editing the account lifts the 60-second cooldown, so a code can be requested for
				// the new address at once.
				oldTime = -1; // 重新点击发送验证码
				if (s.length() <= 0) {
					clearNameBtn.setVisibility(View.GONE);
				} else {
					clearNameBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		
		accountBox.addView(etName);
		
		accountBox.addView(clearNameBtn);//绑定帐号
		
		contentSub.addView(accountBox);
		
	      
		// 验证码 输入框+按钮
		LinearLayout.LayoutParams codeRowParams = new LinearLayout.LayoutParams((int)(660 * scale),
				(int)(72 * scale));
		codeRowParams.topMargin = (int)(36 * scale);
		LinearLayout codeRow = new LinearLayout(mContext); // 验证码输入框和按钮
		codeRow.setLayoutParams(codeRowParams);
		codeRow.setOrientation(LinearLayout.HORIZONTAL);
		codeRow.setPadding(0, 0, 0, 0);
		codeRow.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams allParams = Utils.generateParam(412, 72, scale);//验证码 边框
		allParams.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams etParams = Utils.generateParam(412, 72, scale);
		LinearLayout.LayoutParams clearTextButtonParams = Utils.generateParam(30, 30, scale);
		clearTextButtonParams.gravity = Gravity.CENTER_VERTICAL;
		
		LinearLayout relativeborder = new LinearLayout(mContext);
		relativeborder.setLayoutParams(allParams);
		relativeborder.setBackgroundResource(
				MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
		relativeborder.setOrientation(LinearLayout.HORIZONTAL);
		
		
		
		
		// Same clear-button pattern for the code field, built by Utils.generateButton instead of
		// this class's own generateButton.
		final Button clearTextButton =  Utils.generateButton(mContext, clearTextButtonParams, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edittextCheckCode.setText("");
				
			}
		});
		
		edittextCheckCode.setHint(MResource.getStringByString(mContext,"game_sdk_win_account_inpcode"));//短信验证码
		edittextCheckCode.setLayoutParams(etParams);
		edittextCheckCode.setSingleLine(true);
		edittextCheckCode.setGravity(Gravity.CENTER_VERTICAL);
		edittextCheckCode.setPadding((int)(24 * scale), 0, 0, 0);
		edittextCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		edittextCheckCode.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "game_sdk_black")));
		edittextCheckCode.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
		// Toggles the clear button: empty text hides it, any character shows it.
		edittextCheckCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if (s.length() <= 0) {
					clearTextButton.setVisibility(View.GONE);
				} else {
					clearTextButton.setVisibility(View.VISIBLE);
				}
			}
		});
		
		relativeborder.addView(edittextCheckCode);
		relativeborder.addView(clearTextButton);
		
		codeRow.addView(relativeborder);
		
		LinearLayout.LayoutParams getCodeBoxParams = new LinearLayout.LayoutParams((int)(232 * scale),
				(int)(72 * scale));//获取验证码  外边
		getCodeBoxParams.gravity = Gravity.CENTER;
		getCodeBoxParams.leftMargin = (int)(16 * scale);
		LinearLayout getCodeBox = new LinearLayout(mContext); // 发送验证码
		getCodeBox.setLayoutParams(getCodeBoxParams);
		getCodeBox.setOrientation(LinearLayout.HORIZONTAL);
		getCodeBox.setGravity(Gravity.CENTER);
		
		
		LinearLayout.LayoutParams getCodeParams = new LinearLayout.LayoutParams((int)(232 * scale),
				(int)(72 * scale)); // 获取验证码
		Button getCode = new Button(mContext);////获取验证码
		getCode.setLayoutParams(getCodeParams);
		getCode.setText(MResource.getStringByString(mContext,"game_sdk_win_pass_getcode"));//"获取验证码"
		getCode.setTextColor(Color.WHITE);
		getCode.setPadding(0, 0, 0, 0);
		getCode.getPaint().setFakeBoldText(true);
		getCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);

		getCode.setBackgroundResource(
				MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox2"));
		getCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Validation, cooldown and duplicate-request checks all happen inside
				// getVerifyCode.
				getVerifyCode();
			}
		});
		getCodeBox.addView(getCode);
	
		codeRow.addView(getCodeBox);
		
		LinearLayout.LayoutParams paramsFather = new LinearLayout.LayoutParams((int)(660 * scale),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout linearFather = new LinearLayout(mContext);
		paramsFather.gravity = Gravity.CENTER;
		linearFather.setLayoutParams(paramsFather);
		linearFather.setOrientation(LinearLayout.VERTICAL);
		linearFather.addView(contentSub);
		linearFather.addView(codeRow);
		
		content.addView(linearFather);
		
		LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams((int)(660 * scale),
				(int)(72 * scale)); // 确定 
		okParams.topMargin = (int)(36 * scale);
		buttonOk.setLayoutParams(okParams);
		buttonOk.setGravity(Gravity.CENTER);
		buttonOk.setPadding(0, 0, 0, 0);
		buttonOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		ColorStateList csl=mContext.getResources().getColorStateList(
				MResource.getIdByName(mContext, "drawable", "game_sdk_white_base"));  
		buttonOk.setTextColor(csl);
		buttonOk.setText(MResource.getStringByString(mContext,"game_sdk_win_account_checkover"));//确定
		buttonOk.setBackgroundResource(
				MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox2"));
		buttonOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				toCheckVerifyCode();
			}
		});
		content.addView(buttonOk);
		
		
		
		LinearLayout.LayoutParams  paramsmailsub = new  LinearLayout.LayoutParams(
				  (int)(660 * scale),  LinearLayout.LayoutParams.WRAP_CONTENT);
         paramsmailsub.topMargin=(int) (26*scale);
		
		LinearLayout mailsubinfo = new LinearLayout(mContext);
		mailsubinfo.setLayoutParams(paramsmailsub);
		mailsubinfo.setOrientation(LinearLayout.HORIZONTAL);
		mailsubinfo.setGravity(Gravity.CENTER);
		TextView textviewmailinfo=new TextView(mContext);
		textviewmailinfo.setTextColor(Color.parseColor("#047fef"));
		textviewmailinfo.setText(MResource.getStringByString(mContext, "game_sdk_win_account_mailinfo"));
		textviewmailinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		mailsubinfo.addView(textviewmailinfo);
		
		content.addView(mailsubinfo);
		
		
		// Width matches the 196-unit country box; the margins are set later by showCountryList.
		linearCountryListParams = new
				 RelativeLayout.LayoutParams((int)(196*scale),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		linearCountryList.setLayoutParams(linearCountryListParams);
		linearCountryList.setOrientation(LinearLayout.HORIZONTAL);
		linearCountryList.setGravity(Gravity.CENTER);
		linearCountryList.setBackgroundResource(
				MResource.getIdByName(mContext, "drawable", "game_sdk_downwindow"));
		// Starts hidden; the arrow button, a list pick and any touch on the frame control its
		// visibility.
		linearCountryList.setVisibility(View.GONE);
		
		LinearLayout.LayoutParams listCountrysParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		listCountrysParams.leftMargin = (int)(15*scale);
		listCountrys.setLayoutParams(listCountrysParams);
		listCountrys.setCacheColorHint(Color.TRANSPARENT);//listview背景色为透明
		linearCountryList.addView(listCountrys);
		
		listCountrys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				Message msg = new Message();
				msg.what = 2018;
				// The index is carried as a string in msg.obj; dropdowcountrySelected parses it
				// back, e.g. "1" selects the second entry.
				msg.obj = "" + index;
				mHandler.sendMessage(msg);
			}
		});
		
		baseWindow.addView(linearpagetop);
		baseWindow.addView(content);

		
		relativeContentOut.addView(baseWindow);
		// Added after baseWindow so the drop-down draws on top of the form when visible.
		relativeContentOut.addView(linearCountryList);
		
		// Any press on the frame closes an open drop-down; returning false leaves the touch
		// unconsumed so the views still get it.
		baseWindow.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (v != etName) {
						hideCountryList();
					}
				}
				
				return false;
			}
		});
		
		return relativeContentOut;
	}
	
	/**
	 * 提交验证码
	 */
	private void toCheckVerifyCode() {
		
		// The code check comes first, so with both fields empty only the "enter the code" toast
		// appears.
		if (TextUtils.isEmpty(edittextCheckCode.getText()
				.toString().trim())) {
			ToastUtil.showShortToast(
					mContext,
					MResource.getStringByString(mContext,"game_sdk_win_account_codenull"));//请输入验证码
		} else if (etName.getText().length() <= 0) {
			ToastUtil.showShortToast(
					mContext,
					MResource.getStringByString(mContext,"game_sdk_win_account_null"));//绑定帐号不能为空
		} else {
			// bindAccount blocks duplicate bind requests until onSuccess or onError for the bind
			// clears it.
			if (!bindAccount) {
				MarketAPI
					.accountBind(
							mContext,
							this,
							gMcenter,
							edittextCheckCode.getText().toString().trim(), etName
									.getText().toString().trim(),
							countryCode.getText().toString().trim());
				
				bindAccount = true;
			}
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		
		// Checks the trimmed account with ToolsUtil.checkPhoneAndEmail; on failure nothing
		// changes, including the cooldown.
		if(!ToolsUtil.checkPhoneAndEmail(etName.getText().toString().trim())){
			ToastUtil.showShortToast(
					mContext,
					MResource.getStringByString(mContext,"game_sdk_win_account_mailerr"));//请输入有效的手机或者邮箱
			
			return;
		}
			// Cooldown example: first click at 1000 s sends and stores 1000; a click at 1030 gives
			// 30 < 60 and only shows a toast; a click at 1065 gives 65 ≥ 60, stores 1065 and sends
			// again.
			long curtime = System.currentTimeMillis() / 1000;
			if (oldTime == -1) { // 第一次点击
				oldTime = curtime;
				requestGetVerifyCode();
			} else {
				if ((System.currentTimeMillis() / 1000 - oldTime) < 60) { // 秒
					ToastUtil.showShortToast(
							mContext,
							MResource.getStringByString(mContext,"game_sdk_win_account_waitsend"));//"60秒内不能重复发送验证码，请稍后重试"
				} else {
					oldTime = curtime;
					requestGetVerifyCode();
				}
			}
	}
	
	/**
	 * 请求获取验证码
	 */
	private void requestGetVerifyCode() {
		
		// Only one code request is in flight at a time; checkCode is cleared when onSuccess or
		// onError gets type 10.
		if (!checkCode) {
			// The payload is the JSON from Utils.getCheckCodeJsonInfo ("checkcode", account, sid,
			// "2", dial code), passed through Utils.toEncode and then URL-encoded for the request.
			MarketAPI
			.verifyCodeGet2(
					mContext,
					this,
					URLEncoder.encode(Utils.toEncode(
							Utils.getCheckCodeJsonInfo("checkcode", mContext, etName
									.getText().toString(), gMcenter.getSid(),"2",countryCode.getText().toString())
							)
						)
					);
			checkCode = true;
		}
	}
	
	/**
	 * Creates a hidden clear button with the shared drawable; callers show it when their field has
	 * text.
	 */
	public Button generateButton(LinearLayout.LayoutParams params, OnClickListener onClickListener)
	  {
		Button clearButton = new Button(this.mContext);
	    clearButton.setBackgroundResource(MResource.getIdByName(this.mContext, "drawable", "game_sdk_clear"));
	    clearButton.setLayoutParams(params);
	    clearButton.setVisibility(View.GONE);
	    clearButton.setOnClickListener(onClickListener);
	    return clearButton;
	  }
	
	/**
	 * Width and height are scaled, but the 10 px side margins are not; e.g. (30, 30) at scale 2
	 * gives a 60×60 px button with 10 px margins.
	 */
	public LinearLayout.LayoutParams generateParam(int width, int height)
	  {
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(width * this.scale), (int)(height * this.scale));
	    layoutParams.bottomMargin = 0;
	    layoutParams.topMargin = 0;
	    layoutParams.rightMargin = 10;
	    layoutParams.leftMargin = 10;
	    layoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
	    return layoutParams;
	  }
	
	/**
	 * 消息处理中心
	 */
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Every message sent here carries a String in obj, including the 2018 index, so the
			// cast holds for all codes used in this class.
			String info = (String) msg.obj;
			switch (msg.what) {
			// Bind success: the toast, then the completion callback with 1, then dismissal, which
			// also triggers the caller's dismiss listener.
			case 2001:// 绑定
				ToastUtil.showShortToast(mContext, info);
				mOnAccountManagerListener.OnSettingComplete(1);
				mPopupWindow.dismiss();// 取消账号安全设置界面
				break;
			// Country pick posted by the list's item click.
			case 2018: // 显示国家和或者地区
				dropdowcountrySelected(msg.obj.toString());
				break;
			// 2002 (code sent) and 2003 (send failed) only show their text; the separate codes
			// only record where the message came from.
			case 2002:
			case 2003:
				ToastUtil.showShortToast(
						mContext,
						info);
				break;
			case 3001:
				ToastUtil.showShortToast(mContext, info);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onSuccess(int requestType, Object data) {
		switch (requestType) {
			case MarketAPI.ACTION_VERIFY_CODE_GET: { // 获取验证码返回结果
				checkCode = false;
				ProgressDialogUtil.stopLoad();
				// A null or empty response shows the send-failed toast without resetting oldTime,
				// so the 60-second wait still applies.
				if(data != null && data.toString().length() > 0){
					try {
						// The response is decoded by Utils.jsonDecoder and read as JSON with an
						// integer "code": 1 means sent, -1 means already bound elsewhere, anything
						// else means failure.
						String decodeurl = Utils.jsonDecoder(data.toString());
						if(decodeurl != null){
							JSONObject root = new JSONObject(decodeurl);
							int status = root.getInt("code");
						    	if(status == 1){
						    		showToastTips(2002,MResource.getStringByString(mContext,"game_sdk_win_account_sendsuc")+etName.getText().toString());//验证码已发送至
						    	}else if(status == -1){// 用户已绑定其它手机
									// Resetting the cooldown here lets the user enter a different
									// account and request again immediately.
									oldTime = -1; // 重新点击获取验证码
									showToastTips(3001,MResource.getStringByString(mContext,"game_sdk_win_account_phonebinded"));//此帐号已绑定过其它帐号
						    	}else{
						    		showToastTips(2003,MResource.getStringByString(mContext,"game_sdk_win_account_senderr"));//发送失败，请您稍后重试
						    	}
						    }else{
						    	showToastTips(2003,MResource.getStringByString(mContext,"game_sdk_win_account_senderr"));//发送失败，请您稍后重试
						}
					} catch (Exception e) {
						// A parse failure, such as a missing "code" key making getInt throw, also
						// lifts the cooldown.
						oldTime = -1; // 重新点击获取验证码
						e.printStackTrace();
						showToastTips(2003,MResource.getStringByString(mContext,"game_sdk_win_account_senderr"));//发送失败，请您稍后重试
					}
				}else{
					showToastTips(2003,MResource.getStringByString(mContext,"game_sdk_win_account_senderr"));//发送失败，请您稍后重试
				}
				break;
			} 
			// Clearing bindAccount first lets the user submit again whatever the outcome below.
			case MarketAPI.ACTION_ACCOUNT_BIND: { // 绑定账号返回结果
				bindAccount = false;
				ProgressDialogUtil.stopLoad();
			    if(data != null && data.toString().length() > 0){
			    	
					try {
						String decodeurl = Utils.jsonDecoder(data.toString());
						if(decodeurl != null){
							JSONObject root = new JSONObject(decodeurl);
							int status = root.getInt("code");
						    	if(status == 1){
						    		// Message 2001 makes mHandler report OnSettingComplete(1) and
						    		// close the popup, so no more input is taken after a success.
						    		showToastTips(2001,MResource.getStringByString(mContext,"game_sdk_win_account_bindsuc")+etName.getText().toString().trim());//绑定成功
						    		// Records the bind in the shared config object from GMcenter.
						    		GMcenter.getConfigInfo().setISCHECK(1);
						    	}else if(status == -2){ // 用户已绑定其它帐号
						    		showToastTips(3001,MResource.getStringByString(mContext,"game_sdk_win_account_phonebinded"));//此帐号已绑定过其它帐号
						    	}else{
						    		showToastTips(3001,MResource.getStringByString(mContext,"game_sdk_win_account_binderr"));//绑定失败，请您稍后重试
						    	}
						}
					} catch (Exception e) {
						// On a bind parse error the code-request cooldown is also reset so a fresh
						// code can be asked for straight away.
						oldTime = -1; // 重新点击获取验证码
						e.printStackTrace();
						showToastTips(3001,MResource.getStringByString(mContext,"game_sdk_win_account_binderr"));//绑定失败，请您稍后重试
					}
			    }else{
			    	showToastTips(3001,MResource.getStringByString(mContext,"game_sdk_win_account_binderr"));//绑定失败，请您稍后重试
			    }
				break;
			}
		}
	}

	@Override
	public void onError(int requestType, int errorCode) {
		switch (requestType) {
			// Type 10 failure: clears checkCode so requestGetVerifyCode can send again.
			case MarketAPI.ACTION_VERIFY_CODE_GET: {
				// Any failed code request clears the in-flight flag but keeps oldTime, so a retry
				// still waits out the 60 seconds.
				checkCode = false;
				ProgressDialogUtil.stopLoad();
				showToastTips(2003,MResource.getStringByString(mContext,"game_sdk_win_account_senderr"));//发送失败，请您稍后重试
				break;
			}
			case MarketAPI.ACTION_ACCOUNT_BIND: {
				// Failure of the bind request frees the confirm button for another attempt.
				bindAccount = false;
				ProgressDialogUtil.stopLoad();
				showToastTips(3001,MResource.getStringByString(mContext,"game_sdk_win_account_binderr"));//绑定失败，请您稍后重试
				break;
			}
			default:
				break;
		}
	}

	//显示国家或者地区列表
	private void showCountryList(){
		
		// Coordinates are relative to the popup's window, which relativeContentOut fills, so they
		// can be used directly as margins inside it.
		int[] location = new int[2];
		editcountry.getLocationInWindow(location);
		
		// Puts the list just under the country box, overlapping it by 8 design units; e.g. y 300,
		// height 108, scale 1.5 gives 300 + 108 − 12 = 396.
		location[1] = location[1] + editcountry.getHeight() - (int)(8*scale);
		
		linearCountryListParams.leftMargin = location[0];
		linearCountryListParams.topMargin = location[1];
		
		linearCountryList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏国家列表
	 */
	private void hideCountryList() {
		
		// Safe to call when the list is already hidden; that case does nothing.
		if ( linearCountryList.getVisibility() == View.VISIBLE){
			linearCountryList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 选择国家
	 */
	private void dropdowcountrySelected(String indexPos) {
		
		// The same index reads both lists, so countryCodes needs at least as many entries as
		// countrys; the visible name and the hidden dial code change together, then the list
		// closes.
		editcountry.setText(countrys.get(Integer.parseInt(indexPos)));
		countryCode.setText(countryCodes.get(Integer.parseInt(indexPos)));
		hideCountryList();
	}
	
	/**
	 * 加载下拉国家列表
	 */
	private void loadData() {
		// An empty or null list leaves the ListView without an adapter; with getCountrys as
		// written it always holds two entries, shown at text size 36 × scale.
		if (countrys != null && countrys.size() > 0) {
			AccountListArrayAdapter appsAdapter = new AccountListArrayAdapter(
					mContext,  36* scale, countrys);
			listCountrys.setAdapter(appsAdapter);
		}
	}
	
	/**
	 * 获取国家或者地区列表名称
	 */
	public final ArrayList<String> getCountrys(Context context){
		ArrayList<String> countryLists = new ArrayList<String>();
		countryLists.add(MResource.getStringByString(context, "game_sdk_win_account_country_taiwan"));// 台湾
		countryLists.add(MResource.getStringByString(context, "game_sdk_win_account_country_dalu"));// 中国大陆
		return countryLists;
	}
}
