/*
 * Shows a full-screen popup with a blue title bar and an embedded WebView that loads a server page
 * chosen by the act string: more apps, pay log, pack, manage, forum, or a Weibo or QQ OAuth
 * authorize page. Each setParam overload stores its arguments, rebuilds the WebView and view tree
 * through refreshWebView and initUI, sets the title, then showWindow shows the PopupWindow and
 * loads the address built by createWebViewUrl. The WebViewClient inspects every navigation: it
 * posts marker messages to mHandler, starts APK downloads, and turns an OAuth code in the address
 * into a MarketAPI token request. The onSuccess callback parses that reply and, through mHandler,
 * stores credentials in the "abc" preferences and calls GMcenter.checkLogin. The host calls onShow
 * and onHide to re-show or dismiss the popup, and canShow records whether the user closed it.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.PayActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.ShowListener;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.DownloadFile;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolBarWebPopWindowFloat_old implements ApiAsyncTask.ApiRequestListener,ShowListener {
	/**
	 * Holds the object most recently built by getInstance; onHide sets it back to null.
	 */
	private static ToolBarWebPopWindowFloat_old instance;
	private Dialog dialog = null;
	/**
	 * Both contexts are static, so building a new instance overwrites them for every object.
	 * mContext must be set before the constructor runs, because the constructor reads it.
	 * mActivity is then replaced by the activity that GMcenter returns.
	 */
	private static Context mActivity;
	private static Context mContext;
	/**
	 * Root view returned by initUI; it is the PopupWindow content and the anchor passed to
	 * showAtLocation.
	 */
	private View windoeView = null;
	private String act;
	private TextView textTitle,parent;
	private ImageView imageView;
	private Button backgame ;
	/**
	 * Multiplier from ScreenInfo applied to every design size in the layout; with scale 1.5 the
	 * title bar is 150 px tall.
	 */
	private float scale;
	private int designWidth;
	private int designHeight;
	private WebView webView;
	private ProgressBar progressBar, downloadProgressBar;
	private PopupWindow mPopupWindow = null;
	private String sessionid, access_token;
	/**
	 * In-flight guards: each is set true when its token request is sent, so the same code seen
	 * again does not send a second request. onSuccess or onError sets it false again.
	 */
	private boolean oauthQQ, accessTokenQQ,oauthWb;
	private String payInfo = "";
	private PopupWindow.OnDismissListener onDismissListener;
	private final String errorHtml = "Page not found !";
	/**
	 * Set true when createPopWindow shows the popup and false when the user closes it with back or
	 * dismiss; onShow only re-shows while this is true.
	 */
	private boolean canShow = true;
	/**
	 * Lets doUpdateVisitedHistory clear the history once, on the first history update of this
	 * object, so the first loaded page becomes the bottom of the back stack.
	 */
	private boolean needClearHistory = true;
	private GMcenter gMcenter;
	private int isuse;
	/**
	 * Order details stored by the eight- and nine-argument setParam overloads.
	 */
	private float money ;
    private String productname ;
    private String serverId ;
    private String charId ;
    private String cporderid ;
    private String callbackInfo  ;
	// for pay
	
	private boolean quickpayAlipay;
	private boolean quickpayShengpay;
	private boolean quickpayHeepaywx;
	private boolean quickpayHeepayzfb;
	private boolean quickpay18ZFWX;
	
	private static final int SDK_PAY_FLAG = 1;
	
	/**
	 * Message codes used as Message.what for mHandler; they only need to differ from one another.
	 */
	final int heepayWx = 1001;
	final int heepay = 1002;
	final int thirdAuthLogin = 2001;
	final int qqAuthLogin = 2002;
	final int heepayZfbWap = 3001;
	final int paySuccess = 4001;
	final int payFailure = 4002;
	final int alipayWap = 5001;
	final int alipay = 5002;
	final int zfwxWap18 = 5003;
	final int shengpPayWAp = 6001;
	final int shengPay = 6002;
	final int dismiss = 7001;

	final int paySusecced = 8001;
	final int payFailed = 8002;
	final int LogOut = 9001;
	
	
	/**
	 * Requires mContext to be set first, which getInstance does. Builds the shared widgets on the
	 * GMcenter activity, reads the screen size once, and builds the first view tree.
	 */
	private ToolBarWebPopWindowFloat_old(){
		gMcenter = GMcenter.getCenter(mContext);
		if(gMcenter == null){
			GMcenter.SystemExit();
		}
		mActivity = gMcenter.getActivity();
		textTitle = new TextView(mActivity);
		parent = new TextView(mActivity);
		imageView = new ImageView(mActivity);
		backgame = new Button(mActivity);
		scale = ScreenInfo.getScale(mActivity);
		designWidth = ScreenInfo.getScreenWidth(mActivity);
		designHeight = ScreenInfo.getScreenHeight(mActivity);
		webView = new WebView(mActivity);
		progressBar = new ProgressBar(mActivity);
		downloadProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
		windoeView = initUI();
		
	}
	
	/**
	 * Each call stores the context and builds a new object that replaces the previous one; no
	 * earlier instance is reused.
	 */
	public static ToolBarWebPopWindowFloat_old getInstance(Context activity) {
			Utils.E(activity.toString());
			mContext = activity;
			instance = new ToolBarWebPopWindowFloat_old();
		return instance;
	}
	
	/**
	 * The popup is dismissed before the rebuild. act must be stored first because setTitle and
	 * createWebViewUrl both read it.
	 */
	public void setParam(String act , PopupWindow.OnDismissListener onDismissListener) {
		this.act = act;
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		this.onDismissListener = onDismissListener;
		refreshWebView();
		setTitle(this.act);
		showWindow() ;
	}
	/**
	 * Replaces the WebView and rebuilds the whole tree around it. Widgets kept across rebuilds
	 * (title, back image, button, progress bars) are detached from their old parents inside initUI
	 * before they are added again.
	 */
	public void refreshWebView() {
		webView = new WebView(mActivity);
		windoeView = initUI();
	}
	/**
	 * 游戏中显示悬浮udi界面
	 */
	public void setParam(String act, int isuse, float money,
			String productname, String serverId, String charId,
			String cporderid, String callbackInfo) {
		// Same sequence as the two-argument overload; the order fields are stored only, and the
		// dismiss listener keeps its previous value.
		this.act = act ;
		this.isuse = isuse ;
		this.money = money ;
		this.productname = productname ;
		this.serverId = serverId ;
		this.charId = charId ;
		this.cporderid = cporderid ;
		this.callbackInfo = callbackInfo ;
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		refreshWebView();
		setTitle(this.act);
		showWindow() ;
	}
	/**
	 * 游戏中显示悬浮udi界面
	 */
	public void setParam(String act, int isuse, float money,
			String productname, String serverId, String charId,
			String cporderid, String callbackInfo,PopupWindow.OnDismissListener onDismissListener) {
		// No dismiss is done here before the rebuild, but showWindow still dismisses any open
		// popup before showing it.
		this.act = act ;
		this.isuse = isuse ;
		this.money = money ;
		this.productname = productname ;
		this.serverId = serverId ;
		this.charId = charId ;
		this.cporderid = cporderid ;
		this.callbackInfo = callbackInfo ;
		this.onDismissListener = onDismissListener;
		refreshWebView();
		setTitle(this.act);
		showWindow() ;
	}
	/**
	 * Handler() binds to the looper of the thread that builds the object, so login, logout and
	 * dismiss work posted from API callbacks and WebView clients runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case dismiss:
				dodismiss();
				break;
			case LogOut:
				gMcenter.logout();
				dodismiss();
				break;
			case thirdAuthLogin:
				// msg.obj is the two-entry list built by showToastTips; entry 0 is the user id and
				// entry 1 is the access token.
				List<String> sinaList = (List<String>) msg.obj;
				requestThirdAuthLogin(sinaList.get(0), sinaList.get(1));
				break;
			case qqAuthLogin:
				List<String> qqlist = (List<String>) msg.obj;
				requestQQAuthLogin(qqlist.get(0), qqlist.get(1));
				break;
			case payFailed: // what the QQ/Weibo token answers post when the login fails
				ToastUtil.showShortToast(mContext, MResource.getStringByString(mActivity, "game_sdk_win_account_loginfail"));
				break;
			}
		}
	};

	/**
	 * Packs the two strings, either of which may be null, into a list as msg.obj and posts the
	 * code to mHandler; receivers read index 0 and index 1.
	 */
	protected void showToastTips(int id,String info1, String info2) {
		Message message = mHandler.obtainMessage();
		message.what = id;
		List<String> list = new ArrayList<String>();
		list.add(info1);
		list.add(info2);
		message.obj = list;
		mHandler.sendMessage(message);
	}

	/**
	 * popupWindow
	 */
	private void showWindow() {
		// Order matters: the old popup is dismissed, the popup is shown, the WebView is resized,
		// and only then is the page loaded. Any exception is logged; for example a null act makes
		// createWebViewUrl throw.
		try {
			
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			createPopWindow(parent);
			refreshView() ;
			webView.loadUrl(createWebViewUrl());
		} 
		catch (Exception e) {
			Utils.E("ToolBarWebPopWindowFloat Error:" + e.toString());
		}
	}
	
	private void refreshView() {
		// Reads the screen size again so that a rotation is picked up. The WebView gets the full
		// width and the height minus 80*scale; for a 1920x1080 screen at scale 1.5 that is
		// 1920x960.
		designHeight = ScreenInfo.getScreenHeight(mActivity);
		designWidth = ScreenInfo.getScreenWidth(mActivity);
		webView.setLayoutParams(new LayoutParams(designWidth, designHeight - (int) (80 * scale)));
	}

	/**
	 * sessionid comes from the "abc" preferences and is null when absent, which concatenation
	 * writes as "null". The management acts append ac, sessionid, appid, coopid and the version.
	 * bbs ends on a fixed forum address, the two OAuth acts replace the whole address, and any
	 * other act gets the bare base address.
	 */
	private String createWebViewUrl() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("abc",
				Context.MODE_PRIVATE);
		sessionid = sharedPreferences.getString("sessionid", null);
		String url = "";
		url = "http://api.example/sdkapi.php?sdkversion=5.3";
			if (act.equals("moreapp")) {
				url += "&ac=moreapp";
				url += "&sessionid=" + sessionid;
				url += "&appid=" + GMcenter.getConfigInfo().getAPPID() ;
				url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID() ;
				url += "&sdkversion=5.3";
			} else if (act.equals("payorder")) {
				url += "&ac=paylog";			
				url += "&sessionid=" + sessionid;
				url += "&appid=" + GMcenter.getConfigInfo().getAPPID() ;
				url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID() ;
				url += "&sdkversion=5.3";
			} else if (act.equals("pack")) {
				url += "&ac=pack";
				url += "&sessionid=" + sessionid;
				url += "&appid=" + GMcenter.getConfigInfo().getAPPID() ;
				url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID() ;
				url += "&sdkversion=5.3";
			} else if (act.equals("manage")) {
				url += "&ac=manage";
				url += "&sessionid=" + sessionid;
				url += "&appid=" + GMcenter.getConfigInfo().getAPPID() ;
				url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID() ;
				url += "&sdkversion=5.3";				
			} else if (act.equals("bbs")) {
				url += "&ac=bbs";
				url += "&sessionid=" + sessionid;
				url += "&appid=" + GMcenter.getConfigInfo().getAPPID() ;
				url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID() ;
				url += "&sdkversion=5.3";
				
				url = "http://forum.example/tool/index.htm";
			} else if (act.equals("sinalogin")) {
				url = "https://api.weibo.com/oauth2/authorize?client_id="
						+ GMcenter.getConfigInfo().getSINA_APPID()
						+ "&response_type=code&redirect_uri="
						+ "http://api.example/sdkapi.php?sdkversion=5.3" ;
			} else if (act.equals("qqlogin")) {
				// The redirect address is encoded so that it survives as a single query value, and
				// state=1 is the marker the WebViewClient later uses to find where the code ends.
				url = "https://graph.qq.com/oauth2.0/authorize?client_id="
						+ GMcenter.getConfigInfo().getQQ_APPID()
						+ "&response_type=code&"
						+ "redirect_uri="
						+ URLEncoder.encode("http://api.example/sdkapi.php?sdkversion=5.3&ac=qqlogin")
						+ "&state=" + 1;
			}
			// the session id is masked so it does not end up in the log
			Utils.E(sessionid == null || sessionid.isEmpty() ? url : url.replace(sessionid, "***"));
		return url;
	}

	/**
	 * The PopupWindow is built once, sized to the screen, and later calls reuse it. It is
	 * focusable so that page inputs get the keyboard, ADJUST_RESIZE shrinks it when the keyboard
	 * opens, and the background drawable is set before it is shown. canShow is set true after each
	 * show.
	 */
	private void createPopWindow(TextView view) {
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(windoeView
				, designWidth
				, designHeight);
		}
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);  
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); 
        mPopupWindow.update();
        mPopupWindow.setOnDismissListener(onDismissListener);
		mPopupWindow.showAtLocation(windoeView, Gravity.CENTER, 0, 0);
		canShow = true;
	}

	/**
	 * An act with no branch here, such as "pay", leaves the previous title in place; a null act
	 * throws.
	 */
	private void setTitle(String actString) {
		if (actString.equals("moreapp"))
			textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_moreapp"));
		else if (actString.equals("payorder")) {
			textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_paylog"));
		} else if (actString.equals("bbs")) {
			textTitle.setText(MResource.getStringByString(mActivity,  "game_sdk_win_tool_shequ"));
		} else if (actString.equals("pack")) {
			textTitle.setText(MResource.getStringByString(mActivity,  "game_sdk_win_tool_pack"));
		} else if (actString.equals("manage")){
			textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_manage"));
		} else if (actString.equals("sinalogin")){
			textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_sinalogin"));
		} else if (actString.equals("qqlogin")){
			textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_qqlogin"));
		}
	}
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private View initUI() {
		RelativeLayout relativeLayout = new RelativeLayout(mActivity);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		//title
		LinearLayout.LayoutParams titleBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (100 * scale));
		LinearLayout linearLayout = new LinearLayout(mActivity);
		linearLayout.setBackgroundColor(Color.parseColor("#0086ff"));
		linearLayout.setLayoutParams(titleBarParams);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.LEFT);
		
		LinearLayout.LayoutParams linParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		LinearLayout backLayout = new LinearLayout(mActivity);
		backLayout.setLayoutParams(linParams);
		
		// Back arrow of 24x35 design px, with margins that keep it inside the 100*scale-high bar.
		LinearLayout.LayoutParams linImageParams = new LayoutParams((int) (24 * scale), (int) (35 * scale));
		linImageParams.topMargin = (int) (20 * scale);
		linImageParams.leftMargin = (int) (40 * scale);
		linImageParams.bottomMargin = (int) (20 * scale);
		linImageParams.rightMargin = (int) (20 * scale);
		imageView.setLayoutParams(linImageParams);
	    imageView.setBackgroundResource(MResource.getIdByName(mActivity, "drawable",  "game_sdk_bt_back"));
		
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});


		// Detaches the image from the back area of an earlier build before adding it here.
		Utils.removeParentView(imageView);
		backLayout.addView(imageView);
		
		
		linearLayout.addView(backLayout);
		
		LinearLayout.LayoutParams btnParams = new LayoutParams((int)(100*scale),(int)(40*scale));
		btnParams.rightMargin = (int)(20*scale);
		backgame.setLayoutParams(btnParams);
		backgame.setTextColor(Color.parseColor("#0086ff"));
		backgame.setText("");
		backgame.setBackgroundResource(MResource.getIdByName(mActivity, "drawable",  "game_sdk_hdyx"));
		backgame.setGravity(Gravity.CENTER);
		backgame.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*scale);
		backgame.setRight((int)(10*scale));
		backgame.getPaint().setFakeBoldText(false);
		backgame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing goes through mHandler, so the dismiss runs on the handler thread and
				// also clears canShow.
				showToastTips(dismiss, "", "");
			}
		});
		
		
		// Weight 1 lets the title fill the space left between the back area and the button.
		LinearLayout.LayoutParams textLayoutparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1);
		textTitle.setLayoutParams(textLayoutparams);
		textTitle.setTextColor(Color.WHITE);
		textTitle.setPadding(0, (int)(15*scale), 0, 0);
		textTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		textTitle.getPaint().setFakeBoldText(true);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35*scale);
		
		// The back area was added above; detaching and re-adding it keeps the bar ordered back
		// area, title, button.
		Utils.removeParentView(backLayout);
		Utils.removeParentView(textTitle);
		Utils.removeParentView(backgame);
		linearLayout.addView(backLayout);
		linearLayout.addView(textTitle);
		linearLayout.addView(backgame);
		
		
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams((int) (100 * scale), (int) (100 * scale));
		progressBar.setLayoutParams(progressParams);
		// Centres the spinner in the area below the bar: left = (w - 100s)/2 and top = 80s + (h -
		// 180s)/2. With w=1080, h=1920 and s=1 that gives left 490 and top 950.
		progressParams.leftMargin = (designWidth - (int) (100 * scale)) / 2;
		progressParams.topMargin = (int) (80*scale) + (designHeight - (int) (180 * scale)) / 2;
		RelativeLayout.LayoutParams downloadProgressParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (10 * scale));
		downloadProgressBar.setLayoutParams(downloadProgressParams);
		// The 10*scale-high download bar sits 65*scale from the top.
		downloadProgressParams.topMargin = (int) (65 * scale);
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout webViewLayout = new LinearLayout(mActivity);
		webViewLayout.setLayoutParams(webViewParams);
		webViewParams.topMargin = (int) (80 * scale);
		webViewLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Initial height matches refreshView: the screen height minus 80*scale.
		LayoutParams webLinearParams = new LayoutParams(LayoutParams.MATCH_PARENT,(designHeight-(int) (80 * scale)));
		webView.setLayoutParams(webLinearParams);
		//初始化 webView
		WebSettings webSetting = webView.getSettings();
		// Script, window opening and DOM storage are enabled for the server pages. Wide viewport
		// with overview mode fits each page to the screen width.
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        /*
         * 是否自适应屏幕
         */
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSetting.setSupportZoom(true);
		// Consuming the long press stops text selection and the context menu inside the page.
		webView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}  
		});
		// Toggles focusability during a gesture; returning false leaves the touch for the WebView
		// to handle.
		webView.setOnTouchListener(new OnTouchListener() {
			  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {  
                case MotionEvent.ACTION_UP:  
                    v.setFocusable(false);  
                    v.setFocusableInTouchMode(true);  
                    break;  
                case MotionEvent.ACTION_MOVE:  
                    v.setFocusable(false);  
                    v.setFocusableInTouchMode(false);  
                    break;  
                default:  
                    break;  
                }  
                return false;  
            }  
        });
		// Every address returns true, so the WebView never loads on its own. Only a plain link
		// with none of the markers is reloaded through view.loadUrl. Several markers in one
		// address each post their own message.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				int apkindex = url.indexOf(".apk");
				int codeindex = url.indexOf("code=");
				int stateindex = url.indexOf("state=");
				int alipayindex = url.indexOf("zfb_callback-cporderid");
				int wapPureLoginIndex = url.indexOf("wapcashier_pure_login");
				int successindex = url.indexOf("result=success");
				int logoutindex = url.indexOf("op=logout");
				int apiUrlIndex = url.indexOf("http://api.example/sdkapi.php?sdkversion=5.3"); 
				
				
				
				int quickpay_alipayindex_v2 = url.indexOf("quickpay_alipay");
				int quickpay_shengpayindex_v2 = url.indexOf("quickpay_shengpay");
				int quickpay_heepaywxindex_v2 = url.indexOf("quickpay_heepaywx");
				int quickpay_heepayzfbindex_v2 = url.indexOf("quickpay_heepayzfb");
				int quickpay_18zfwx_v2 = url.indexOf("http://quickpay_18zfwx:");
				
				
				// Each marker posts its code with the full address as the first list entry.
				if (quickpay_heepaywxindex_v2 != -1) {
					showToastTips(heepayWx,url,null);
				}
				if (quickpay_heepayzfbindex_v2 != -1) {
					showToastTips(heepayZfbWap,url,null);
				}
				if (quickpay_shengpayindex_v2 != -1) {
					showToastTips(shengpPayWAp,url,null);
				}
				if (quickpay_alipayindex_v2 != -1) {
					showToastTips(alipayWap,url,null);
				}
				if (logoutindex != -1) {
					showToastTips(LogOut,url,null);
				}
				if (quickpay_18zfwx_v2 != -1) {
					showToastTips(zfwxWap18,url,null);
				}
				
				// The order id is the text between "zfb_callback-cporderid-" and "&out_trade_no=".
				// For ".../zfb_callback-cporderid-123&out_trade_no=9&result=success" it is "123".
				// Without success, a failure is posted only when the address starts with the base
				// API address, which is what apiUrlIndex == 0 tests.
				if (alipayindex != -1) {
					if (-1 == quickpay_alipayindex_v2 && -1 == quickpay_shengpayindex_v2
							 && -1 == wapPureLoginIndex) {
						if (successindex != -1) {
							String orderId = url.split("zfb_callback-cporderid-")[1].split("&out_trade_no=")[0];
							showToastTips(paySuccess, orderId, null);
						} else if (apiUrlIndex == 0){
							showToastTips(payFailure, null, null);
						}
					} 
				}
				
				if (apkindex != -1) {
					showProgress();
					DownloadFile downloadFile = DownloadFile.getInstance(mContext);
					downloadFile.setOnDownloadListener(new DownloadFile.OnDownloadListener() {
						
						@Override
						public void OnComplet() {
							hideProgress();
						}
						
						@Override
						public void UpDatePorcess(int progress) {
							updateProgress(progress);
						}
					});
					long downloadId =downloadFile.download(mActivity,url) ;
					if (downloadId==-1)
						ToastUtil.showShortToast(mContext,
								MResource.getStringByString(mActivity, "game_sdk_win_tool_down_error"));
					else {
						String apkName = "";
						apkName = url.substring(url.lastIndexOf("/")+1, url.indexOf(".apk"));
						apkName+=".apk";
						ToastUtil.showShortToast(mContext, MResource.getStringByString(mActivity, "game_sdk_win_tool_down_ing")+" "+apkName);
					}
					hideProgress();
				} else if (codeindex != -1) {
					// A code followed by state= is read as a QQ redirect. The code is the text
					// between "code=" and the "&" before "state=", so "...?code=ABC&state=1" gives
					// "ABC".
					if (stateindex != -1) {
						String code = url.substring(codeindex + 5, stateindex - 1);
						if (!oauthQQ) {
							try {
								MarketAPI.oauthQQ(
										mContext,
										ToolBarWebPopWindowFloat_old.this,
										URLEncoder.encode(GMcenter.getConfigInfo().getQQ_APPID(), "UTF-8"),
										GMcenter.getConfigInfo().getQQ_APPSECRET(),
										"authorization_code",
										URLEncoder.encode("http://api.example/sdkapi.php?sdkversion=5.3&ac=qqlogin", "UTF-8"),
										code);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							oauthQQ = true;
						}
					} else if (!oauthWb) {
						String code = url.substring(codeindex+5);
						try {
							MarketAPI.oauthWb(
									mContext, 
									ToolBarWebPopWindowFloat_old.this,
									URLEncoder.encode(GMcenter.getConfigInfo().getSINA_APPID(), "UTF-8"),
									URLEncoder.encode(GMcenter.getConfigInfo().getSINA_APPSECRET(), "UTF-8"),
									URLEncoder.encode("authorization_code", "UTF-8"),
									"http://api.example/sdkapi.php?sdkversion=5.3",
									URLEncoder.encode(code, "UTF-8")); 
						} catch (Exception e) {
							e.printStackTrace();
						}
						oauthWb = true;
					}
				} else if (-1 == quickpay_alipayindex_v2 && -1 == quickpay_shengpayindex_v2 && -1 == quickpay_heepaywxindex_v2 && -1 == quickpay_heepayzfbindex_v2 && -1 == quickpay_18zfwx_v2) {
					view.loadUrl(url);
				}
				return true;
			}

			/**
			 * 处理一般化的错误页面
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Shows a network-error toast and replaces the page with a plain text message.
				ToastUtil.showShortToast(mContext, MResource.getStringByString(mActivity, "game_sdk_win_tool_networkerr"));
				view.loadData(errorHtml, "text/html", "UTF-8");
			}
						
			/*处理https请求*/
			@Override  
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// cancel() stops loading any page whose certificate check fails.
				handler.cancel();
			}
			
			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}
			@Override
			public void onLoadResource(WebView view, String url) {
				int codeindex = url.indexOf("code=");
				int stateindex = url.indexOf("state=");
				if (codeindex != -1) {
					if (stateindex == -1) {
						super.onLoadResource(view, url);
						return ;
					}
					String code = url.substring(codeindex + 5, stateindex - 1);
					if (!oauthQQ) {
						try {
							MarketAPI.oauthQQ(
									mContext,
									ToolBarWebPopWindowFloat_old.this,
									URLEncoder.encode(GMcenter.getConfigInfo().getQQ_APPID(), "UTF-8"),
									GMcenter.getConfigInfo().getQQ_APPSECRET(),
									URLEncoder.encode("authorization_code","UTF-8"),
									URLEncoder.encode("http://api.example/sdkapi.php?sdkversion=5.3&ac=qqlogin","UTF-8"),
									code);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						oauthQQ = true;
					}
				}else {
					super.onLoadResource(view, url);
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shows both the spinner and the bar while a page loads; onPageFinished hides
				// them.
				showProgress();
				if (url.endsWith(".apk")) {
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
				super.onPageFinished(view, url);
			}
			
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				if (needClearHistory) {
					needClearHistory = false;
					webView.clearHistory();
				}
			}
		});
		// The page progress, 0 to 100, drives the horizontal bar, whose maximum showProgress sets
		// to 100.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				updateProgress(newProgress);
			}
		});

		// Detaches every child before adding it, so a rebuild never adds a view that still has a
		// parent.
		Utils.removeParentView(webView);
		Utils.removeParentView(linearLayout);
		Utils.removeParentView(webViewLayout);
		Utils.removeParentView(progressBar);
		Utils.removeParentView(downloadProgressBar);
		webViewLayout.addView(webView);
		relativeLayout.addView(linearLayout);
		relativeLayout.addView(webViewLayout);
		relativeLayout.addView(progressBar);
		relativeLayout.addView(downloadProgressBar);
		return relativeLayout;
	}

	/**
	 * Does nothing for a null id. Otherwise it sets login type "2" and a username prefixed "s_",
	 * and stores the token under both "p" and "sessionid", so the next createWebViewUrl sends it.
	 * commit writes synchronously before the popup closes and checkLogin runs.
	 */
	private void requestThirdAuthLogin(String userId, String accessToken) {
		if (userId != null) {
			gMcenter.setLoginType("2");
			gMcenter.setUsername("s_"+userId);
			SharedPreferences sp = mContext.getSharedPreferences("abc",
					 Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("p", accessToken);
			editor.putString("sessionid", accessToken);
			editor.putString("u", "sina_"+userId);
			editor.putString("logintype", "2");
			editor.commit();
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			gMcenter.checkLogin();
		}
	}

	/**
	 * qq认证
	 */
	private void requestQQAuthLogin(String openId, String accessToken) {
		// Same flow as the Weibo login with type "3". The stored user keeps only the first 12
		// characters of openId, so openId must be at least 12 characters long.
		if (openId != null) {
			gMcenter.setLoginType("3");
			gMcenter.setUsername("qq_"+openId);
			SharedPreferences sp = mContext.getSharedPreferences("abc",
					 Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("p", accessToken);
			editor.putString("sessionid", accessToken);
			editor.putString("u", "qq_"+openId.substring(0, 12));
			editor.putString("logintype", "3");
			editor.commit();
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			gMcenter.checkLogin();
		}
	}

	/**
	 * Steps back through the page history first. At the first page it closes the popup, calls the
	 * dismiss listener directly, and clears canShow so onShow will not reopen it.
	 */
	private void goback() {
    	if (webView.canGoBack()) {
			webView.goBack();
		} else {
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
				if (onDismissListener != null) {
					onDismissListener.onDismiss();
				}
				canShow = false;
			}
		}
	}
	/**
	 * Closes without calling the dismiss listener directly and clears canShow.
	 */
	private void dodismiss(){
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			canShow = false;
		}
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		downloadProgressBar.setMax(100);
		downloadProgressBar.setVisibility(View.VISIBLE);
	}

	private void updateProgress(int percent) {
		downloadProgressBar.setProgress(percent);
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
		downloadProgressBar.setVisibility(View.GONE);
	}


	/**
	 * Opens url in whichever app handles ACTION_VIEW for it.
	 */
	private void startActivity(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		context.startActivity(intent);
	}

	@Override
	public void onSuccess(int apiId, Object value) {
		switch (apiId) {
		// Expects a JSON reply with access_token, expires_in and uid. These are saved in the
		// "<uid>_sina" preferences, then uid and the token go to mHandler for the login.
		case MarketAPI.ACTION_OAUTH_WB:
			{
				oauthWb = false;
				if (value != null) {
					if (value.toString().length()>0) {
						String defResult = value.toString();
						if (defResult != null) {
							if (defResult.indexOf("access_token")!=-1) {
								try {
									String access_token = new JSONObject(defResult).getString("access_token");
									String expires_in = new JSONObject(defResult).getString("expires_in");
									String uid = new JSONObject(defResult).getString("uid");
									SharedPreferences sharedPreferences = mContext.getSharedPreferences(uid+"_sina",
											Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString("access_token",access_token);
									editor.putString("expires_in",expires_in);
									editor.putString("uid",uid);
									editor.commit();
									if (uid!=null) {
										showToastTips(thirdAuthLogin, uid, access_token);
									}else {
										mHandler.sendEmptyMessage(payFailed);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									mHandler.sendEmptyMessage(payFailed);
								}
							} else {
								mHandler.sendEmptyMessage(payFailed);
							}
						}else {
							mHandler.sendEmptyMessage(payFailed);
						}
					}else {
						mHandler.sendEmptyMessage(payFailed);
					}
				}else {
					mHandler.sendEmptyMessage(payFailed);
				}
			}
			break;
		// The reply is wrapped as "callback( {...} );". The wrapper and all spaces are removed
		// before openid is parsed. The token sent with openid is the access_token field set by the
		// ACTION_OAUTH_QQ branch, so that branch must have run first.
		case MarketAPI.ACTION_ACCESS_TOKEN_QQ:
			{
				accessTokenQQ = false;
				if (value != null) {
					if (value.toString().length()>0) {
						String defResult = value.toString();
						if (defResult.indexOf("callback")!=-1) {
							String json = defResult.replace("callback(", "").replace(");", "").replace(" ", "");
							try {
								JSONObject jsonObject = new JSONObject(json);
								String openid = jsonObject.getString("openid");
								if (openid != null) {
									showToastTips(qqAuthLogin, openid, access_token);						
								}else {
									mHandler.sendEmptyMessage(payFailed);
								}
							} catch (JSONException e) {
								mHandler.sendEmptyMessage(payFailed);
								e.printStackTrace();
							}
						} else {
							mHandler.sendEmptyMessage(payFailed);
						}
					} else {
						mHandler.sendEmptyMessage(payFailed);
					}
				}else {
					mHandler.sendEmptyMessage(payFailed);
				}
			}
			break;
		// Expects a form reply "access_token=X&expires_in=Y&refresh_token=Z". Offsets 13 and 12
		// skip "access_token=" and "&expires_in=". For
		// "access_token=AB&expires_in=7776000&refresh_token=CD" this gives token "AB" and expiry
		// "7776000". It then sends the openid request.
		case MarketAPI.ACTION_OAUTH_QQ:
			{
				oauthQQ = false;
				if (value != null) {
					if (value.toString().length()>0) {
						try {
							String defResult = value.toString();
							int accesstokenindex = -1;
							if (defResult!=null) {
								accesstokenindex = defResult.indexOf("access_token");
								int expires_inindex = defResult.indexOf("&expires_in=");
								int refresh_tokenindex = defResult.indexOf("&refresh_token=");
								if (accesstokenindex != -1) {
									access_token = defResult.substring(accesstokenindex + 13,expires_inindex);
									String expires_in=defResult.substring(expires_inindex + 12,refresh_tokenindex);
									String openid = null;
									if (!accessTokenQQ) {
										MarketAPI.accessTokenQQ(mContext,
												this, access_token);
										accessTokenQQ = true;
									}
									SharedPreferences sharedPreferences = mContext.getSharedPreferences("qq_" +openid ,
											 Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString("access_token",access_token);
									editor.putString("expires_in",expires_in);
									editor.putString("openid",openid);
									editor.commit();
								}else {
									mHandler.sendEmptyMessage(payFailed);
								}
							}else {
								mHandler.sendEmptyMessage(payFailed);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(payFailed);
						}
					}else {
						mHandler.sendEmptyMessage(payFailed);
					}
				}else {
					mHandler.sendEmptyMessage(payFailed);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int apiId, int errorTip){
		switch (apiId) {
		case MarketAPI.ACTION_OAUTH_QQ:
			oauthQQ = false;
			break;
		case MarketAPI.ACTION_ACCESS_TOKEN_QQ:
			accessTokenQQ = false;
			break;
		default:
			break;
		}	
	}

	@Override
	public void onShow() {
		if(mPopupWindow!=null
				&&canShow
				&&act!=null){
			if (mActivity instanceof PayActivity ) {
				if (act.equals("pay")) {
					refreshView() ;
					if (!mPopupWindow.isShowing()) {
						mPopupWindow.showAtLocation(windoeView, Gravity.CENTER, 0, 0);
					}
				}
			}else{
				if (!act.equals("pay")) {
					refreshView() ;
					if (!mPopupWindow.isShowing()) {
						mPopupWindow.showAtLocation(windoeView, Gravity.CENTER, 0, 0);
					}
				}
			}
		}
	}
	@Override
	public void onHide() {
		if (mPopupWindow!=null) {
			mPopupWindow.dismiss();
		}
		if (instance != null) {
			instance = null;
		}
	}
}
