/*
 * Builds and shows a centered popup for registering by phone number. The popup has a country
 * picker, a phone field, a verification-code field with a request button, a password field and a
 * register button. The constructor creates the widgets and fills the parallel country name and
 * code lists, then lays out the view tree and shows the window. Code requests are throttled to one
 * per 60 seconds through oldTime, and each request kind is held to one in flight by verifyCodeGet
 * or registerPhone. Server replies reach onSuccess or onError, which turn them into Message codes
 * for mHandler; mHandler shows toasts and, on a successful registration, saves the credentials and
 * opens the login popup. Country list clicks also pass through mHandler as what 2018.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机快速注册
 */
@SuppressLint("HandlerLeak")
public class PhoneRegisterPopWindow implements ApiAsyncTask.ApiRequestListener {
	
	private Activity mActivity;
	private PopupWindow mPopupWindow;
	/**
	 * Screen scale factor from ScreenInfo; every size below is written in design units and
	 * multiplied by it, e.g. a 748-unit width at scale 0.5 becomes 374 px.
	 */
	private float scale;
	/**
	 * Popup and content size in design units before scaling; designHeight matches the 580 used for
	 * the background height in initUI.
	 */
	private int  designWidth=748;
	private int designHeight=580;
	/**
	 * Kept as a field so showCountryList can move the dropdown by changing the margins of this
	 * object after it has been attached.
	 */
	private RelativeLayout.LayoutParams linearCountryListParams;
	private GMcenter gMcenter;
	private EditText editusername;
	/**
	 * Shows the chosen country name; it is disabled in initUI, so only the dropdown changes it.
	 */
	private EditText editcountry;
	/**
	 * Hidden field that holds the dialing code sent with both requests; it is paired by index with
	 * editcountry through the two lists below.
	 */
	private EditText countryCode;
	/**
	 * Country names and dialing codes are parallel lists: dropdowcountrySelected reads the same
	 * position from both, so their order must match and countryCodes needs at least as many
	 * entries as countrys.
	 */
	private ArrayList<String>countrys;
	private ArrayList<String>countryCodes;
	private ListView listCountrys;
	private EditText editcode;
	private Button buttonGetCheckCode;
	private Button clearusername;
	private EditText editPwd;
	private EditText editpassword2;
	private Button button;
	private LinearLayout linearCountryList;
	private LoginListener ls;
	/**
	 * Time in whole seconds of the last code request; -1 means none was sent or the last one
	 * failed, so the next click sends at once.
	 */
	private long oldTime=-1;
	/**
	 * True while a verification-code request is in flight; cleared in onSuccess and onError.
	 */
	private boolean verifyCodeGet;
	/**
	 * True while a registration request is in flight; cleared in onSuccess and onError.
	 */
	private boolean registerPhone;
	private ConfigInfo configInfo;
	
	public PhoneRegisterPopWindow(Activity activity, LoginListener ls,
			ConfigInfo configInfo) {
		this.mActivity=activity;
		this.configInfo=configInfo;
		gMcenter = GMcenter.getInstance(mActivity);
		this.ls=ls;
		scale =ScreenInfo.getInstance().getScale(mActivity);
		
		// Widgets used by listeners, the handler and the request methods are created here as
		// fields, before initUI configures and places them.
		editusername = new EditText(mActivity);
		editcountry= new EditText(mActivity);
		countryCode= new EditText(mActivity);
		countrys = new ArrayList<String>();
		countryCodes= new ArrayList<String>();
		
		listCountrys= new ListView(mActivity);
		editcode= new EditText(mActivity);
		buttonGetCheckCode = new Button(mActivity);
		clearusername = new Button(mActivity);
		editPwd= new EditText(mActivity);
		editpassword2= new EditText(mActivity);
		button = new Button(mActivity);
		linearCountryList=new LinearLayout(mActivity);
		// Replaces the empty list created above with the names from getCountrys; the codes come
		// from ConfigInfo in matching order.
		countrys=getCountrys(mActivity);
		countryCodes = ConfigInfo.getCountryCodes();
		// Must run after countrys is filled, because loadData sets no adapter on an empty list.
		loadData();
		// Builds the view tree and shows it, so the popup appears as soon as the object is
		// constructed.
		showWindow();
	}
	
	  /**
     * 显示窗口
     */
    private void showWindow(){
    	// Skips creating the window when the activity is finishing, so no popup is attached to an
    	// activity that is going away.
    	if(!mActivity.isFinishing()){
    		createPopWindow(new TextView(mActivity));
    	}
    }
    
    private void createPopWindow(TextView gravityView)  {
    	// The PopupWindow and its view tree are built only once; a second call reuses them and
    	// only reapplies the settings below.
    	if (mPopupWindow == null) {	    
    		mPopupWindow = new PopupWindow(initUI(), (int) (designWidth*scale),
    				(int) (designHeight*scale));
    	}
    	 // Focusable so the EditTexts receive keyboard input; outside touches do not dismiss the
    	 // popup, so the close and back buttons are the way out.
    	 mPopupWindow.setFocusable(true);
    	 mPopupWindow.setOutsideTouchable(false);
		 // Resize mode lets the soft keyboard shrink the popup area instead of covering the input
		 // rows.
		 mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		 // The animation style is looked up by resource name through MResource rather than a
		 // generated R id.
		 mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_MyAnim"));
		 mPopupWindow.update();
		 mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			} 
		 });
	     // Shown centered with no offset.
	     mPopupWindow.showAtLocation(gravityView, Gravity.CENTER, 0, 0);
    }

	/**
	 * Returns contentLayout, a RelativeLayout that holds the form background and the country
	 * dropdown as siblings; this lets the dropdown float over the form at positions set through
	 * margins.
	 */
	private View initUI() {
		// The back button dismisses the popup and asks GMcenter to run its login check; the close
		// button only dismisses.
		BasePopBackground popBackground = new BasePopBackground(
				mActivity, scale, true, true, false, new PopWindowInterface() {
					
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
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, (int) (580 * scale));
		popBackground.setLayoutParams(layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout lineartitlelayout = new LinearLayout(mActivity);
		lineartitlelayout.setLayoutParams(layoutParams);
		lineartitlelayout.setOrientation(LinearLayout.HORIZONTAL);
		// The margin is set after the params were attached, which still applies because the view
		// keeps this same object.
		layoutParams.topMargin = (int) (48 * scale);
		lineartitlelayout.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView textv = new TextView(mActivity);
		textv.setTextColor(Color.WHITE);
		textv.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_login_fastregister"));
		textv.getPaint().setFakeBoldText(true);
		textv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (48 * scale));
		lineartitlelayout.addView(textv);

		RelativeLayout contentLayout = new RelativeLayout(mActivity);
		layoutParams = new RelativeLayout.LayoutParams(
				(int) (designWidth * scale), (int) (designHeight * scale));
		contentLayout.setLayoutParams(layoutParams);
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int) (144 * scale);

		LinearLayout rootLayout = new LinearLayout(mActivity);
		rootLayout.setLayoutParams(layoutParams);
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.setGravity(Gravity.CENTER);

		// Each form row is 660 by 72 design units.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (660 * scale), (int) (72 * scale));

		LinearLayout phoneRow = new LinearLayout(mActivity);
		phoneRow.setLayoutParams(params);
		phoneRow.setOrientation(LinearLayout.HORIZONTAL);
		phoneRow.setGravity(Gravity.CENTER);

		// The country box is 196 units wide and holds the hidden countryCode and the 126-unit
		// editcountry.
		LinearLayout topLinearLayout = new LinearLayout(mActivity);
		params = new LinearLayout.LayoutParams((int) (196 * scale),
				(int) (72 * scale));
		params.gravity = Gravity.CENTER;
		topLinearLayout.setLayoutParams(params);
		topLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLinearLayout.setGravity(Gravity.CENTER);
		topLinearLayout.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox"));
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				(int) (126 * scale), (int) (72 * scale));
		params2.bottomMargin = (int) (0 * scale);
		params2.topMargin = (int) (0 * scale);
		params2.gravity = Gravity.CENTER;

		editcountry.setLayoutParams(params2);
		editcountry.setHint(MResource.getStringByString(mActivity,
				"game_sdk_win_account_inpcountry"));
		editcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * scale));
		editcountry.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
				"game_sdk_black")));
		editcountry.setSingleLine(true);
		editcountry.setPadding(0, 0, 0, 0);
		editcountry.setBackground(new BitmapDrawable());
		editcountry.setGravity(Gravity.CENTER);
		// Disabled so the country can only change by picking from the dropdown, keeping the name
		// in step with countryCode.
		editcountry.setEnabled(false);
		editcountry.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox"));
		
		countryCode.setLayoutParams(params2);
		countryCode.setVisibility(View.GONE);
		// Default pair: the mainland name with dialing code 86, in place until the user picks from
		// the list.
		editcountry.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_account_country_dalu"));
		countryCode.setText("86");
		topLinearLayout.addView(countryCode);
		topLinearLayout.addView(editcountry);
		phoneRow.addView(topLinearLayout);

		params = new LinearLayout.LayoutParams((int) (72 * scale),
				(int) (72 * scale));
		params.gravity=Gravity.CENTER_VERTICAL;

		Button btnCountrylist = new Button(mActivity);
		btnCountrylist.setTextColor(Color.GREEN);
		btnCountrylist.setLayoutParams(params);
		phoneRow.addView(btnCountrylist);
		btnCountrylist.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_countrylist"));
		
		 btnCountrylist.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						  // The country button toggles the dropdown: it hides it when visible and
						  // shows it below editcountry otherwise.
						  if(linearCountryList.getVisibility()==View.VISIBLE){
								hideCountryList();
							}
							else
							{
								showCountryList();
							}
					}
				});

		// Width for the phone field, 448 units.
		params2 = new LinearLayout.LayoutParams((int) (448 * scale),
				(int) (72 * scale));
		params2.bottomMargin = (int) (0 * scale);
		params2.topMargin = (int) (0 * scale);
		params2.gravity=Gravity.CENTER_VERTICAL;
		
		
		
		// This one LayoutParams object is handed to every clear button, so a change to it affects
		// all of them.
		LinearLayout.LayoutParams clearButtonParams = new LinearLayout.LayoutParams(
				(int) (30 * scale), (int) (30 * scale));
		 clearButtonParams .bottomMargin=(int)(0*scale);
		 clearButtonParams .topMargin=(int)(0*scale);
		 // These side margins are raw pixels and are not multiplied by scale.
		 clearButtonParams .rightMargin=10;
		 clearButtonParams .leftMargin=10;
		 clearButtonParams.gravity= Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		
		
		
		// The clear button starts hidden (generateButton sets GONE); the text watcher below shows
		// it only while the phone field has text.
		Button clearUserNameBtn=generateButton(clearButtonParams,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editusername.setText("");
			}
		});
		
		LinearLayout usernamel= new LinearLayout(mActivity);
		LinearLayout.LayoutParams paramusername = new LinearLayout.LayoutParams((int)(448*scale),(int)(72*scale));
		paramusername.leftMargin=(int)(16*scale);
		usernamel.setLayoutParams(paramusername);
		usernamel.setOrientation(LinearLayout.HORIZONTAL);
		usernamel.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox"));
		editusername.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox"));

		editusername.setLayoutParams(params2);
		editusername.setHint(MResource.getStringByString(mActivity,
				"game_sdk_win_account_inpphone"));
		editusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * scale));
		editusername.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
				"game_sdk_black")));
		editusername.setSingleLine(true);
		editusername.setPadding((int)(24*scale), 0, 0, 0);
		editusername.setGravity(Gravity.CENTER_VERTICAL);
		
		
		
		editusername.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When the field becomes empty, the hint is set again from the string resource.
				if(s.length()<=0)
				{
					editusername.setHint(MResource.getStringByString(mActivity,
							"game_sdk_win_account_inpphone"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// The clear button is visible only while the phone field is non-empty, so an empty
				// field has nothing to clear.
				if (editable.length() <= 0) {
					clearUserNameBtn.setVisibility(View.GONE);
				} else {
					clearUserNameBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		usernamel.addView(editusername);
		usernamel.addView(clearUserNameBtn);
		
		phoneRow.addView(usernamel);
		

		
		params = new LinearLayout.LayoutParams((int) (660 * scale),
				(int) (72 * scale));
		LinearLayout codeRow = new LinearLayout(mActivity);
		// A 36-unit gap separates the code row from the phone row.
		params.topMargin = (int) (36 * scale);
		codeRow.setLayoutParams(params);
		codeRow.setOrientation(LinearLayout.HORIZONTAL);

		codeRow.setPadding(0, 0, 0, 0);

		codeRow.setGravity(Gravity.CENTER);

		LinearLayout codeInputLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams paramc = new LinearLayout.LayoutParams(
				(int) (412 * scale), (int) (72 * scale));
		paramc.gravity = Gravity.CENTER;

		codeInputLayout.setLayoutParams(paramc);
		codeInputLayout.setOrientation(LinearLayout.HORIZONTAL);
		codeInputLayout.setGravity(Gravity.CENTER);

		
		
		Button clearCodeBtn=generateButton(clearButtonParams,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editcode.setText("");
			}
		});
		
		
		
		
		params2 = new LinearLayout.LayoutParams((int) (412 * scale),
				(int) (72 * scale));
		params2.bottomMargin = (int) (0 * scale);
		params2.topMargin = (int) (0 * scale);
		params2.gravity=Gravity.CENTER;
		
        editcode.setLayoutParams(params2);
		editcode.setSingleLine(true);

		editcode.setHint(MResource.getStringByString(mActivity,
				"game_sdk_win_account_inpcode"));
		editcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * scale));
		editcode.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
				"game_sdk_black")));
		editcode.setPadding((int)(24*scale), 0, 0, 0);
		editcode.setSingleLine(true);
		editcode.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox"));
		editcode.setGravity(Gravity.CENTER_VERTICAL);


		editcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length()<=0)
				{
					editcode.setHint(MResource.getStringByString(mActivity,
							"game_sdk_win_account_inpcode"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				if (editable.length() <= 0) {
					clearCodeBtn.setVisibility(View.GONE);
				} else {
					clearCodeBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		codeInputLayout.addView(editcode);
		codeRow.addView(codeInputLayout);
		
		
		
		//get checkcode

		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams((int)(232*scale), (int)(72*scale) );
	
		LinearLayout linearGetCheckCode = new LinearLayout(mActivity);
		
		params4.gravity=Gravity.CENTER;
		params4.leftMargin=(int)(16*scale);
	
		linearGetCheckCode.setLayoutParams(params4);
		linearGetCheckCode.setOrientation(LinearLayout.HORIZONTAL);
		linearGetCheckCode.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams((int)(232*scale), (int)(72*scale));
		
		buttonGetCheckCode.setLayoutParams(params5);
		buttonGetCheckCode.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_pass_getcode"));
		buttonGetCheckCode.setTextColor(Color.WHITE);
		buttonGetCheckCode.setPadding(0, 0, 0, 0);
		buttonGetCheckCode.getPaint().setFakeBoldText(true);
		buttonGetCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * scale));
		buttonGetCheckCode.setBackgroundResource(MResource.getIdByName(
				mActivity, "drawable", "game_sdk_inputbox2"));
		
		buttonGetCheckCode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Validation and throttling happen in getVerifyCode before any request is
					// sent.
					getVerifyCode();
	
				}
			});
		
		
		
		linearGetCheckCode.addView(buttonGetCheckCode);
		codeRow.addView(linearGetCheckCode);
	
		// The 180-unit height fits the phone row, the 36-unit gap and the code row: 72+36+72 =
		// 180.
		params = new LinearLayout.LayoutParams((int) (660 * scale),
				(int) (180 * scale));
		LinearLayout phoneAndCodeLayout = new LinearLayout(mActivity);
		phoneAndCodeLayout.setLayoutParams(params);
		params.gravity =Gravity.CENTER;
		phoneAndCodeLayout.setOrientation(LinearLayout.VERTICAL);
		
		phoneAndCodeLayout.addView(phoneRow);
		phoneAndCodeLayout.addView(codeRow);

		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		LinearLayout passwordAndButtonLayout = new LinearLayout(mActivity);
		passwordAndButtonLayout.setLayoutParams(params);
		passwordAndButtonLayout.setOrientation(LinearLayout.VERTICAL);

		// 密码
		params2 = new LinearLayout.LayoutParams((int) (660 * scale),
				(int) (72 * scale));
		params2.bottomMargin = (int) (0 * scale);
		// The password row also sits 36 units below the row above it.
		params2.topMargin = (int) (36 * scale);
		params2.gravity=Gravity.CENTER_VERTICAL;

		LinearLayout passwordRow = new LinearLayout(mActivity);
		passwordRow.setLayoutParams(params2);
		passwordRow.setOrientation(LinearLayout.HORIZONTAL);
		passwordRow.setBackgroundResource(MResource.getIdByName(
				mActivity, "drawable", "game_sdk_inputbox"));
		passwordRow.setGravity(Gravity.CENTER_VERTICAL);
		
		Button clearPwdBtn=generateButton(clearButtonParams,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editPwd.setText("");
			}
		});
		

		params2 = new LinearLayout.LayoutParams((int) (660 * scale),
				(int) (72 * scale));
		params2.gravity=Gravity.CENTER_VERTICAL;
		editPwd.setLayoutParams(params2);
		editPwd.setHint(MResource.getStringByString(mActivity,
				"game_sdk_win_account_inppass"));
		editPwd.setSingleLine(true);
		editPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * scale));
		editPwd.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
				"game_sdk_black")));
		editPwd.setPadding((int)(24*scale), 0, 0, 0);
		editPwd.setSingleLine(true);
		editPwd.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox"));
		editPwd.setGravity(Gravity.CENTER_VERTICAL);
		editPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length()<=0)
				{
					editPwd.setHint(MResource.getStringByString(mActivity,
							"game_sdk_win_account_inppass"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// As with the phone field, the password clear button is visible only while there
				// is text.
				if (editable.length() <= 0) {
					clearPwdBtn.setVisibility(View.GONE);
				} else {
					clearPwdBtn.setVisibility(View.VISIBLE);
				}
				
				
			}
		});
		

		//确定
		
		params = new LinearLayout.LayoutParams((int) (660 * scale),
				(int) (72 * scale));
		params.topMargin = (int) (20 * scale);
		button.setLayoutParams(params);
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, 0,0, 0);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36 * scale));
		button.setTextColor(Color.WHITE);
		button.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_register_register"));
		button.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_inputbox2"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// The phone, password and code are trimmed here; register validates them in that
			// order.
			register(editusername.getText().toString().trim(), editPwd.getText().toString().trim(),editcode.getText().toString().trim());
			}
		});

		// 密码
		passwordRow.addView(editPwd);
		passwordRow.addView(clearPwdBtn);

		passwordAndButtonLayout.addView(passwordRow);// 密码
		passwordAndButtonLayout.addView(button);//注册
		

		LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout formLayout = new LinearLayout(mActivity);
		formLayout.setLayoutParams(formParams);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		formLayout.addView(phoneAndCodeLayout);
		formLayout.addView(passwordAndButtonLayout);
		rootLayout.addView(formLayout);
		
		// The dropdown is 160 units wide and as tall as its list; showCountryList places it with
		// margins.
		linearCountryListParams = new RelativeLayout.LayoutParams((int) (160 * scale),ViewGroup.LayoutParams.WRAP_CONTENT);
		linearCountryList.setLayoutParams(linearCountryListParams);
		linearCountryList.setOrientation(LinearLayout.HORIZONTAL);
		linearCountryList.setGravity(Gravity.CENTER);
		linearCountryList.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_downwindow"));
		// Hidden until the country button is pressed.
		linearCountryList.setVisibility(View.GONE);
		LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		params8.leftMargin = (int) (15 * scale);
		listCountrys.setLayoutParams(params8);
		listCountrys.setCacheColorHint(Color.TRANSPARENT);
		linearCountryList.addView(listCountrys);
		// A picked row posts what 2018 with its position as a string; the handler turns it back
		// into an index into both country lists.
		listCountrys.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				((TextView) view).getText();
				Message msg = new Message();
				msg.what = 2018;
				msg.obj = position + "";
				mHandler.sendMessage(msg);
			}
		});
		
		

		//两个大布局。
		popBackground.addView(lineartitlelayout);
		popBackground.addView(rootLayout);
		contentLayout.addView(popBackground);
		contentLayout.addView(linearCountryList);
		// Any press that reaches the form background closes an open dropdown.
		popBackground.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view,
					MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!view.equals(editusername)) {
						hideCountryList();
					}
				}
				// Returning false leaves the event unconsumed, so normal touch handling continues.
				return false;
			}
		});

		return contentLayout;

	}
    
/**
 * Creates a clear-icon button with the given params and click action; it starts GONE and the text
 * watchers show it while their field has text.
 */
public Button generateButton(LinearLayout.LayoutParams params,View.OnClickListener listener){
	
	Button generateButton = new Button(mActivity);
	generateButton.setBackgroundResource(MResource.getIdByName(mActivity, "drawable",
			"game_sdk_clear"));
	generateButton.setLayoutParams(params);
	generateButton.setVisibility(View.GONE);
	generateButton.setOnClickListener(listener);
	return generateButton;
}//***************** 用于生成按钮样式
	
	  /**
	   * Rejects an input that fails ToolsUtil.checkPhoneAndEmail, then allows one send per 60
	   * seconds. Example: a send at 1000 s and a click at 1030 s gives 30 < 60, so the wait toast
	   * is shown; a click at 1065 s sends and sets oldTime to 1065. Reply handling resets oldTime
	   * to -1 on failure, which allows an immediate retry.
	   */
	  private void getVerifyCode(){
		  if (ToolsUtil.checkPhoneAndEmail(editusername.getText().toString()
					.trim())==false) 
		  {
	            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_phoneerr"));
	        } else {
	            // Seconds, not milliseconds, so the 60 below is a 60-second wait.
	            final long systemNowTime = System.currentTimeMillis() / 1000;
	                if (oldTime == -1) {
	                    // oldTime is stamped before the reply arrives; onSuccess or onError clear
	                    // it again if the send fails.
	                    oldTime = systemNowTime;
	                    requestGetVerifyCode();
	                } else {
	                    if (System.currentTimeMillis() / 1000 - oldTime < 60) {
	                        ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_waitsend"));
	                    } else {
	                        oldTime = systemNowTime;
	                        requestGetVerifyCode();
	                    }
	                }
	        }
	  }
	  
	  /**
	   * Sends nothing while a previous code request is still in flight. The phone text goes in
	   * twice with the literal "3" and the dialing code; the JSON from Utils.getCheckCodeJsonInfo
	   * is passed through Utils.toEncode and then URL-encoded.
	   */
	  private void requestGetVerifyCode(){
	       if(!verifyCodeGet)
	       {
	    	   ProgressDialogUtil.startLoad(mActivity, "");
	    	   MarketAPI.verifyCodeGet2(mActivity, this,
	                   URLEncoder.encode(Utils.toEncode(
	                             Utils.getCheckCodeJsonInfo(
	                                   "checkcode", mActivity,
	                                   editusername.getText().toString(),
	                                    editusername
	                                           .getText().toString(),"3",
	                                    countryCode
	                                           .getText().toString())
	                       )));
	                // Set after the call and cleared in onSuccess or onError for
	                // ACTION_VERIFY_CODE_GET.
	                verifyCodeGet=true;
	       }
	  }
	  
	  
	  
	  /**
	   * Hands a message type and text to mHandler, which shows the text as a toast for types 2001
	   * and 2002.
	   */
	  protected void showToastTips(int type,String body) {
	        Message handlerMsg = mHandler.obtainMessage();
	        handlerMsg.what = type;
	        handlerMsg.obj = body;
	        mHandler.sendMessage(handlerMsg);
	    }
	  
	  
	  /**
	   * Checks the inputs in order and stops at the first failure with its own toast: phone
	   * format, password rule, a code shorter than 6 characters (e.g. "12345" gives the codenull
	   * toast), then the dialing code. It sends only when no registration is already in flight.
	   */
	  private void register(String username,String password,String code){
		     if (ToolsUtil.checkPhoneAndEmail(username)==false)
		     {
		            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_phoneerr"));
		        } else if (ToolsUtil.checkPassword(password)==false) {
		        	  ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_passinfo"));
		        } else if (code.length()<6) {
		            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_codenull"));
		        }
		        else if (countryCode.getText().toString()==null||countryCode.getText().toString()=="") {
		            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_country_codenulls"));
		        }
		        else{
		            if (registerPhone==false) {
		            	 ProgressDialogUtil.startLoad(mActivity, "");
		            	 // Sent with action "reg_phone", the dialing code and configInfo, encoded
		            	 // the same way as the code request.
		            	 MarketAPI.registerPhone(
		            			 mActivity,
		                         this,
		                            URLEncoder .encode(Utils.toEncode(
		                            		Utils.getPhoneJsonInfo(
		                                           "reg_phone", mActivity,
		                                           username,
		                                            password,
		                                           code,
		                                           countryCode.getText().toString(),configInfo)
		                            		)));
		                    // Cleared in onSuccess or onError for ACTION_REGISTER_PHONE, which
		                    // lets the user press register again.
		                    registerPhone=true;
				}
		        }
	  }
	  
	  
	  /**
	   * Maps the decoded server code to a handler message: 1 becomes 0 (success), -1 and -3 become
	   * 1 (phone already registered), and -1111 and -1112 pass through. Any other code posts
	   * nothing.
	   */
	  private void getResultCode(String result) {
			// 233 matches no case below, so JSON that cannot give a code posts no message.
			int code = 233;
			try {
				JSONObject data = new JSONObject(result);
				code = data.getInt("code");
				// If sessionid is missing, the exception comes after code was already read, so the
				// code still counts. For example {"code":1} with no sessionid still leads to
				// success.
				data.getString("sessionid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			switch (code) {
			case 1:// 注册成功
				msg.what = 0;
				mHandler.sendMessage(msg);
				break;
			case -3:
			case -1:
				msg.what = 1;
				mHandler.sendMessage(msg);break;
			case -1111: // 验证码错误
				msg.what = -1111;
				mHandler.sendMessage(msg);break;
			case -1112: //手机号已绑定
				msg.what = -1112;
				mHandler.sendMessage(msg);break;
			}
		}
	  
	   /**
	    * Created on the thread that constructs this object. It shows toasts for the reply codes
	    * and handles country picks (2018). The success case (0) reads the current field text again
	    * to save the credentials and open the login popup.
	    */
	   private Handler mHandler = new Handler(){
	        public void handleMessage(Message msg) {
	            // msg.obj is cast to String for every message; only 2001, 2002 and 2018 use it.
	            String result=(String) msg.obj;
	            switch (msg.what) {  
	              case 2002:
	                  ToastUtil.showShortToast(mActivity, result);
	                  break;
	              case 2001: 
	                  ToastUtil.showShortToast(mActivity, result);
	                break;
	              case -1111: // 验证码错误
	          		ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_codeerr"));
	          		break;  
	              case -1112: //手机号已绑定
		          		ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_phonebinded"));
		          		break;  
	            case 0://注册成功
				 	ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_register_success"));
				 	// On success the popup closes and the trimmed username and password are stored
				 	// through SpModel. They are then passed to a new LoginPopWindow together with
				 	// the same listener and configInfo.
				 	mPopupWindow.dismiss();
					SpModel.setUserName(mActivity,editusername.getText().toString().trim());
					SpModel.setPassword(mActivity,editPwd.getText().toString().trim());
					new LoginPopWindow(mActivity, true, editusername.getText().toString().trim(), editPwd.getText().toString().trim(), ls,configInfo);
					break;
			case 1:
				ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,
						"game_sdk_win_register_account_phoneexist"));
				break;
	              case 2018:
	                  // The position string from the list click is parsed back to an index in
	                  // dropdowcountrySelected.
	                  dropdowcountrySelected(msg.obj.toString());
	                  break;
	          }
	        }
	   };
  
	   /**
	    * Dispatches on requestCode. Each branch first clears its in-flight flag and stops the
	    * progress dialog, then decodes the reply with Utils.jsonDecoder.
	    */
	   @Override
		public void onSuccess(int requestCode, Object result) {
			switch (requestCode) {
			case MarketAPI.ACTION_VERIFY_CODE_GET: // verify code request
				verifyCodeGet=false;
				ProgressDialogUtil.stopLoad();
				// A null or empty result clears the flag but leaves oldTime, so the 60-second wait
				// still applies.
				if (result != null&&result.toString().length() > 0) {
					try {
						String resultString = Utils.jsonDecoder(result.toString());
						if (resultString!=null) {
							JSONObject data = new JSONObject(resultString);
							int code = data.getInt("code");
							// Code 1 shows the sent message with the phone number. Every other
							// code, a null decode or an exception resets oldTime to -1 so the user
							// can request again at once.
							if (code == 1) {
								showToastTips(2001,MResource.getStringByString(mActivity,"game_sdk_win_account_sendsuc")+editusername.getText().toString());
							}else if (code == -1) {
								oldTime=-1;
								showToastTips(2002,MResource.getStringByString(mActivity,"game_sdk_win_account_phonebinded"));
							}else if (code == -2) {
								oldTime=-1;
								showToastTips(2002,MResource.getStringByString(mActivity,"game_sdk_win_account_phonebinded"));
							}else if (code == -3) {
								oldTime=-1;
								showToastTips(2002,MResource.getStringByString(mActivity,"game_sdk_win_account_codeerr"));
							}else {
								oldTime=-1;
								showToastTips(2002,MResource.getStringByString(mActivity,"game_sdk_win_account_senderr"));
							}
						}else {
							oldTime=-1;
							showToastTips(2002,MResource.getStringByString(mActivity,"game_sdk_win_account_senderr"));
						}
					} catch (Exception e) {
						oldTime=-1;
						e.printStackTrace();
					}
				}
				break;
			case MarketAPI.ACTION_REGISTER_PHONE: // phone register request
				registerPhone = false;
				ProgressDialogUtil.stopLoad();
				if (result != null && result.toString().length() > 0) {
					try {
						
						// Decoding and mapping happen in getResultCode; any exception is only
						// printed, and no toast is shown.
						getResultCode(Utils.jsonDecoder(result.toString()));
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
	 
	 default:
		break;
			} 

		}
		/**
		 * A failed request clears the matching in-flight flag and stops the progress dialog. A
		 * code request failure also resets oldTime, so the throttle does not block a retry.
		 */
		@Override
		public void onError(int requestCode, int errorCode) {
			 switch (requestCode) {
		        case MarketAPI.ACTION_VERIFY_CODE_GET:
		        	verifyCodeGet=false;
		        	oldTime=-1;
		            ProgressDialogUtil.stopLoad();
		        	break;
		        case MarketAPI.ACTION_REGISTER_PHONE:
		            registerPhone = false;
		            ProgressDialogUtil.stopLoad();
		            break;

		        default:
		            break;
		        }

		}
		
		
	/**
	 * Places the dropdown just below editcountry. The window location of the field plus its
	 * height, minus 8 design units of overlap, gives the top margin. Example at scale 1: a field
	 * at y=200 with height 72 gives a top margin of 264. The window coordinates are used directly
	 * as margins inside contentLayout.
	 */
	private void showCountryList()
	{
        int[] location = new int[2];
        editcountry.getLocationInWindow(location);
        Utils.E("location"+location.toString()+"00"+location[0]);
        location[1]+=editcountry.getHeight()-(int)(8*scale);
		linearCountryListParams.leftMargin=location[0];
		linearCountryListParams.topMargin=location[1];
		linearCountryList.setVisibility(View.VISIBLE);		
	}
	private void hideCountryList(){
		// Hides the dropdown only when it is visible, so repeated touches on the background do
		// nothing more.
		if(linearCountryList.getVisibility()==View.VISIBLE){
			linearCountryList.setVisibility(View.GONE);
		}
	}
	
/**
 * The argument is a list position as text; the same index picks both the name and the dialing
 * code, then the dropdown closes.
 */
private void dropdowcountrySelected(String i){
		
     editcountry.setText(countrys.get(Integer.parseInt(i)));
		countryCode.setText(countryCodes.get(Integer.parseInt(i)));
		hideCountryList();
	}
	 
	/**
	 * An adapter is set only when there are country names; its text size is 36 design units
	 * scaled.
	 */
	private void loadData() {
		if (countrys != null && countrys.size() > 0) {
			listCountrys.setAdapter(new AccountListArrayAdapter(mActivity, 36*scale,countrys));
		}

	}
	
	/**
	 * Returns two names in a fixed order, Taiwan first and then the mainland; these positions are
	 * the indexes used into countryCodes.
	 */
	public final ArrayList<String> getCountrys(Context context)
	{
		ArrayList<String> countrys = new ArrayList<String>();
		countrys.add(MResource.getStringByString(context, "game_sdk_win_account_country_taiwan"));
		countrys.add(MResource.getStringByString(context, "game_sdk_win_account_country_dalu"));
		return countrys;
	}

}
