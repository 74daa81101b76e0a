/*
 * Builds the SDK's account login popup entirely in code and runs the login request through to its
 * outcome. Every size is a 748x580 design value times a screen scale factor. The constructor loads
 * saved accounts from SpModel into a drop-down, then posts window creation, which builds the view
 * tree in initUI. A login tap sends a request through MarketAPI.checkLogin with this object as
 * listener. onSuccess parses the reply, stores the session via getSessionId and posts to mHandle,
 * which saves the account, notifies the LoginListener and dismisses the popup. Side links dismiss
 * it and open register, find-password or third-party flows.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.base.info.ClientInfo;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.ui.TipToast;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MD5;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.OverlayPermissionCompat;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ScreenInfo;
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

/** 用户登录框 **/
public class LoginPopWindow implements PopWindowInterface, ApiAsyncTask.ApiRequestListener {

  /**
   * Host activity, used for every view, resource lookup, SpModel read and follow-up popup.
   */
  private Activity mActivity;
  /**
   * Built only by createPopWindow on its first run and set back to null only by finish.
   */
  private PopupWindow mPopupWindow;

  /**
   * Its text at success time is the key under which the account, its password and its login type
   * are saved or looked up.
   */
  private EditText editusername;
  private EditText editpassword;
  /**
   * Saved account names, bound by loadData and shown inside linearUserList.
   */
  private ListView listAccounts;

  /**
   * Drop-down container laid over the form; it starts GONE and is moved by changing
   * linearUserListParams margins.
   */
  private LinearLayout linearUserList;
  private LinearLayout linear11;
  private LinearLayout linear12;
  private RelativeLayout.LayoutParams baseWindowParams;
  /** 设计尺寸 **/
  private int designWidth = 748;
  /**
   * A design value becomes pixels by multiplying by scale, e.g. 748x580 at scale 1.5 gives a
   * 1122x870 window.
   */
  private int designHeight = 580;
  /** 缩放因子 **/
  private float scale;
  /** 账号列表 **/
  private ArrayList<String> accounts;
  /**
   * When true, the fields are prefilled with the last used username and password.
   */
  private boolean autoLogin;
  private String mUne;
  private String mPwd;
  /**
   * Receives "1" from mHandle on a successful login and "-1" on a rejected one.
   */
  private LoginListener mLoginS;
  /**
   * Supplies the switches read here: CLOSELOGIN, CLOSEREG, ISUSEONEREGISTER, ISUSEPHONEREGISTER,
   * ISCHECK, ISSHIMING and ISOPENSHIMING.
   */
  private ConfigInfo configInfo;

  /**
   * Used only by createMyUi, which loads an OAuth2 authorize page into it; initUI never attaches
   * it.
   */
  private WebView webView;
  private ProgressBar progressBar;
  /**
   * Horizontal bar that receives the page load percentage, 0 to 100, from the WebChromeClient in
   * createMyUi.
   */
  private ProgressBar downloadProgressBar;

  /**
   * Kept as a field so showAccountList and reLocalUserlist can reposition the drop-down by editing
   * its margins.
   */
  private RelativeLayout.LayoutParams linearUserListParams;

  // 登陆错误
  private final int ErrorPwdOrName = -1;
  // 登陆中不能再次登录
  private boolean isLoginIng;

  /**
   * Creates the widgets and loads saved accounts synchronously, but the popup itself appears only
   * after the posted Runnable from showWindow runs.
   */
  public LoginPopWindow(
      Activity mActivity,
      Boolean isAutoLogin,
      String mUne,
      String mPwd,
      LoginListener mLoginS,
      ConfigInfo configInfo) {
    this.mUne = mUne;
    this.mPwd = mPwd;
    this.mActivity = mActivity;
    this.autoLogin = isAutoLogin;

    // Widgets are created here, before initUI, because loadData and the autoLogin prefill use them
    // before the posted window creation runs.
    editusername = new EditText(mActivity);
    editpassword = new EditText(mActivity);
    listAccounts = new ListView(mActivity);
    linearUserList = new LinearLayout(mActivity);
    linear11 = new LinearLayout(mActivity);
    linear12 = new LinearLayout(mActivity);
    this.mLoginS = mLoginS;
    this.configInfo = configInfo;
    webView = new WebView(mActivity);
    progressBar = new ProgressBar(mActivity);
    downloadProgressBar = new ProgressBar(mActivity, null,
        android.R.attr.progressBarStyleHorizontal);
    // Screen-dependent factor applied to every design size in this class.
    scale = ScreenInfo.getInstance().getScale(mActivity);
    mPopupWindow = null;
    accounts = new ArrayList<>();
    // Accounts are stored under indexed keys username_0 to username_(n-1), and the same index i
    // names password_i. List position therefore equals the storage index that
    // dropdowusrnameSelected and mHandle rely on.
    int userNums = SpModel.getUserNums(mActivity);
    for (int i = 0; i < userNums; i++) {
      accounts.add(SpModel.getUserNameByUser(mActivity, "username_" + i));
    }

    // Must follow the loop, since the adapter is only set when at least one account was read.
    loadData();
    // Both branches only post window creation. The prefill writes to fields that already exist, so
    // the text is in place when initUI later adds them to the layout.
    if (autoLogin) {
      showWindow();
      editusername.setText(SpModel.getUserName(mActivity));
      editpassword.setText(SpModel.getPassword(mActivity));
      // Puts the cursor after the prefilled name.
      editusername.setSelection(editusername.getText().length());
    } else {
      showWindow();
    }
  }

  /**
   * Posting defers creation until the current message finishes. The Handler binds to the calling
   * thread's looper, so the constructor has to run on a thread that has one, normally the main
   * thread.
   */
  private void showWindow() {
    Handler handler = new Handler();
    handler.post(new Runnable() {
      public void run() {
        createPopWindow(mActivity);
      }
    });
  }

  /**
   * An existing window is dismissed and then reused, because the following null check only builds
   * a new PopupWindow, and so calls initUI, the first time.
   */
  private void createPopWindow(Context context) {
    if (mPopupWindow != null) {
      mPopupWindow.dismiss();
    }
    if (mPopupWindow == null) {
      mPopupWindow =
          new PopupWindow(
              initUI(),
              (int) (designWidth * scale),
              (int) (designHeight * scale));
    }
    // Focusable so the text fields can receive keyboard input; outside touches do not close the
    // popup.
    mPopupWindow.setFocusable(true);
    mPopupWindow.setOutsideTouchable(false);
    // Resize mode lets the popup content shrink instead of being covered when the soft keyboard
    // opens.
    mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    // The animation style is looked up by resource name through MResource, like every drawable,
    // colour and string here.
    mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_PopupAnimation"));

    mPopupWindow.update();

    // The new TextView only serves as the parent argument of showAtLocation; with Gravity.CENTER
    // and zero offsets the popup is centred.
    TextView textview = new TextView(mActivity);
    Utils.E("createPopWindow  " + mActivity.toString());
    mPopupWindow.showAtLocation(textview, Gravity.CENTER, 0, 0);
  }

  /**
   * Builds the full view tree and wires every click handler. A RelativeLayout holds the
   * BasePopBackground card, which carries the title and form, with the hidden drop-down added
   * after it so it draws on top. Runs once per new PopupWindow.
   */
  @SuppressLint("ClickableViewAccessibility")
  private View initUI() {
    RelativeLayout mainLayout = new RelativeLayout(mActivity);
    mainLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) (designWidth * scale),
        (int) (designHeight * scale)));

    // The card receives this popup as its PopWindowInterface.
    BasePopBackground baseWindow =
        new BasePopBackground(mActivity, scale, false, false, true, this);
    // Height 580 design px, the same as designHeight, so the card fills the popup vertically.
    baseWindowParams =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            (int) (580 * scale));
    baseWindow.setLayoutParams(baseWindowParams);

    // 登陆标题
    RelativeLayout.LayoutParams parmsTitle =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    LinearLayout linearTitle = new LinearLayout(mActivity);
    linearTitle.setLayoutParams(parmsTitle);
    linearTitle.setOrientation(LinearLayout.HORIZONTAL);
    // Title sits 48 design px below the card's top edge.
    parmsTitle.topMargin = (int) (48 * scale);
    linearTitle.setGravity(Gravity.CENTER_HORIZONTAL);
    {
      TextView textView = new TextView(mActivity);
      textView.setTextColor(Color.WHITE);
      textView.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_loginacc"));
      textView.getPaint().setFakeBoldText(true);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
      linearTitle.addView(textView);
    }
    // 用户名(邮箱、手机)密码
    RelativeLayout.LayoutParams parmsName =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    LinearLayout linearName = new LinearLayout(mActivity);
    linearName.setLayoutParams(parmsName);
    linearName.setOrientation(LinearLayout.HORIZONTAL);
    // The form block starts 144 design px down, below the title.
    parmsName.topMargin = (int) (144 * scale);
    linearName.setGravity(Gravity.CENTER);
    // Created outside the block because its click listener is attached further down, after the
    // whole tree is built.
    Button btn = new Button(mActivity);
    {
      // 用户名(邮箱、手机)
      LinearLayout.LayoutParams usernameRowParams =
          new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
      LinearLayout usernameRow = new LinearLayout(mActivity);
      usernameRow.setLayoutParams(usernameRowParams);
      usernameRow.setOrientation(LinearLayout.HORIZONTAL);
      //这里要通过资源获取
      Drawable d =
          mActivity
              .getResources()
              .getDrawable(
                  MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
      Utils.setBackground(usernameRow, d);
      usernameRow.setGravity(Gravity.CENTER);
      {

        // 图标
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams((int) (33 * scale), (int) (30 * scale));
        params.leftMargin = (int) (8 * scale);
        params.gravity = Gravity.CENTER_VERTICAL;
        // 600 design px for the field plus the 60 px list button added later fills the 660 px row
        // exactly.
        LinearLayout.LayoutParams parmsLoginAcount =
            new LinearLayout.LayoutParams((int) (600 * scale), (int) (72 * scale));
        parmsLoginAcount.bottomMargin = (int) (0 * scale);
        parmsLoginAcount.topMargin = (int) (0 * scale);
        parmsLoginAcount.gravity = Gravity.CENTER;
        editusername.setPadding((int) (24 * scale), (int) (0 * scale), 0, 0);
        editusername.setLayoutParams(parmsLoginAcount);
        editusername.setHint(
            MResource.getStringByString(mActivity, "game_sdk_win_login_account"));
        editusername.setHintTextColor(Color.GRAY);
        editusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        editusername.setTextColor(mActivity.getResources().getColor(
            MResource.getIdByName(
                mActivity, "color", "game_sdk_black")));
        editusername.setSingleLine(true);
        Utils.setBackground(editusername);
        editusername.setGravity(Gravity.CENTER_VERTICAL);
        usernameRow.addView(editusername);
      }
      // 密码
      LinearLayout.LayoutParams passwordRowParams =
          new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
      LinearLayout passwordRow = new LinearLayout(mActivity);
      passwordRowParams.topMargin = (int) (36 * scale);
      passwordRow.setLayoutParams(passwordRowParams);
      passwordRow.setOrientation(LinearLayout.HORIZONTAL);
      Utils.setBackground(passwordRow, d);
      passwordRow.setGravity(Gravity.CENTER_VERTICAL);
      {
        LinearLayout.LayoutParams parmsLoginPass =
            new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
        parmsLoginPass.bottomMargin = (int) (0 * scale);
        parmsLoginPass.topMargin = (int) (0 * scale);
        parmsLoginPass.gravity = Gravity.CENTER;
        editpassword.setPadding((int) (24 * scale), (int) (0 * scale), 0, 0);
        editpassword.setLayoutParams(parmsLoginPass);
        editpassword.setHint(MResource.getStringByString(mActivity, "game_sdk_win_login_pass"));
        editpassword.setHintTextColor(Color.GRAY);
        editpassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        editpassword.setTextColor(mActivity.getResources().getColor(
            MResource.getIdByName(
                mActivity, "color", "game_sdk_black")));
        editpassword.setSingleLine(true);
        Utils.setBackground(editpassword, d);
        editpassword.setGravity(Gravity.CENTER_VERTICAL);
        // Combining the text class with the password variation makes the field mask typed
        // characters.
        editpassword.setInputType(
            InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        editpassword.addTextChangedListener(
            new TextWatcher() {

              @Override
              public void beforeTextChanged(
                  CharSequence s, int start, int count, int after) {
              }

              @Override
              public void onTextChanged(
                  CharSequence s, int start, int before, int count) {
              }

              @Override
              public void afterTextChanged(Editable s) {
              }
            });

        passwordRow.addView(editpassword);
      }

      // Drop-down toggle button, appended to the username row after the field so it sits at the
      // right end.
      LinearLayout.LayoutParams paramsImageButton =
          new LinearLayout.LayoutParams((int) (60 * scale), (int) (72 * scale));
      paramsImageButton.gravity = Gravity.CENTER_VERTICAL;
      Button imageBut = new Button(mActivity);
      imageBut.setTextColor(Color.GREEN);
      imageBut.setLayoutParams(paramsImageButton);
      usernameRow.addView(imageBut);
      imageBut.setBackgroundResource(
          MResource.getIdByName(
              mActivity, "drawable", "game_sdk_accountlist"));
      imageBut.setOnClickListener(
          new OnClickListener() {

            @Override
            public void onClick(View v) {

              // Toggles on the current visibility, so a second tap closes the list it opened.
              if (linearUserList.getVisibility() == View.VISIBLE) {
                hideAccountList();
              } else {
                showAccountList();
              }
            }
          });
      // 登陆按钮
      LinearLayout.LayoutParams loginButtonRowParams =
          new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
      LinearLayout loginButtonRow = new LinearLayout(mActivity);
      loginButtonRowParams.topMargin = (int) (36 * scale);
      loginButtonRow.setLayoutParams(loginButtonRowParams);
      loginButtonRow.setOrientation(LinearLayout.HORIZONTAL);
      // Background image for the row; the button inside also gets its own background.
      loginButtonRow.setBackgroundResource(
          MResource.getIdByName(
              mActivity, "drawable", "game_sdk_login"));
      loginButtonRow.setGravity(Gravity.CENTER_VERTICAL);
      {
        //按钮
        LinearLayout.LayoutParams parmsLoginBut =
            new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));
        parmsLoginBut.bottomMargin = (int) (0 * scale);
        parmsLoginBut.topMargin = (int) (0 * scale);
        parmsLoginBut.gravity = Gravity.CENTER;
        btn.setLayoutParams(parmsLoginBut);
        btn.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_login"));
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        btn.setBackgroundResource(
            MResource.getIdByName(
                mActivity, "drawable", "game_sdk_inputbox2"));
        btn.setSingleLine(true);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(0, 0, 0, 0);
        btn.getPaint().setFakeBoldText(true);
        loginButtonRow.addView(btn);
      }

      // 忘记密码? 快速注册
      LinearLayout.LayoutParams linksRowParams =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
      LinearLayout linksRow = new LinearLayout(mActivity);
      linksRow.setLayoutParams(linksRowParams);
      linksRow.setOrientation(LinearLayout.HORIZONTAL);
      linksRowParams.topMargin = (int) (56 * scale);
      {
        // 忘记密码
        LinearLayout.LayoutParams parmf =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (60 * scale));
        parmf.bottomMargin = (int) (0 * scale);
        parmf.topMargin = (int) (0 * scale);
        parmf.gravity = Gravity.CENTER;
        TextView linkfind = new TextView(mActivity);
        linkfind.setLayoutParams(parmf);
        linkfind.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_forgetpassandacc"));
        linkfind.getPaint().setFakeBoldText(true);
        linkfind.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        linkfind.setTextColor(Color.rgb(5, 117, 251));
        linkfind.setPadding(0, 0, 0, 0);
        linksRow.addView(linkfind);
        // Dismisses this popup before opening the find-password popup; nothing here shows this
        // instance again.
        linkfind.setOnClickListener(
            new OnClickListener() {

              @Override
              public void onClick(View v) {
                mPopupWindow.dismiss();
                FindPasswordPopWindow pop = new FindPasswordPopWindow(mActivity);
              }
            });

        // 三方登陆
        if (GMcenter.getConfigInfo().getTHIRDSTATUS() == 1) {
          // One params object, 50x50 design px with a 30 px left margin, is shared by all three
          // icons.
          LinearLayout.LayoutParams qqparmf =
              new LinearLayout.LayoutParams(
                  (int) (50 * scale), (int) (50 * scale));
          qqparmf.bottomMargin = (int) (0 * scale);
          qqparmf.topMargin = (int) (0 * scale);
          qqparmf.leftMargin = (int) (30 * scale);
          qqparmf.gravity = Gravity.CENTER;
          ImageView qqTxt = new ImageView(mActivity);
          qqTxt.setLayoutParams(qqparmf);
          qqTxt.setBackgroundResource(
              MResource.getIdByName(
                  mActivity, "drawable", "game_sdk_qq"));
          qqTxt.setOnClickListener(
              new OnClickListener() {

                @Override
                public void onClick(View v) {

                  // Only when DefaultProductId equals "1151" does the click close this popup with
                  // closewindow2, which reports no cancel, and open the web popup with "qqlogin".
                  // Any other value only shows a toast. Both overlay-permission branches make the
                  // same call and differ only in the log text.
                  if (ClientInfo.DefaultProductId != null && ClientInfo.DefaultProductId.equals("1151")) {

                    closewindow2();
                    if (!OverlayPermissionCompat.check(mActivity)) {
                      Utils.E("ToolBarWebPopWindow old");
                      ToolBarWebPopWindowFloat_old.getInstance(mActivity)
                          .setParam("qqlogin", new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                              Utils.E("PopupWindow Close");
                            }
                          });
                    } else {
                      Utils.E("ToolBarWebPopWindow new");
                      ToolBarWebPopWindowFloat_old.getInstance(mActivity)
                          .setParam("qqlogin", new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                              Utils.E("PopupWindow Close");
                            }
                          });
                    }
                  } else {

                    // The toast shows a literal string, not a resource.
                    ToastUtil.showShortToast(mActivity, "FaceBook");
                  }
                }
              });

          ImageView sinaTxt = new ImageView(mActivity);
          sinaTxt.setLayoutParams(qqparmf);
          sinaTxt.setBackgroundResource(
              MResource.getIdByName(
                  mActivity, "drawable", "game_sdk_sina"));
          sinaTxt.setOnClickListener(
              new OnClickListener() {

                @Override
                public void onClick(View v) {

                  // Same flow as the icon above, but the web popup is opened with "sinalogin".
                  if (ClientInfo.DefaultProductId.equals("1151")) {
                    closewindow2();
                    if (!OverlayPermissionCompat.check(mActivity)) {
                      Utils.E("ToolBarWebPopWindow old");
                      ToolBarWebPopWindowFloat_old.getInstance(mActivity)
                          .setParam("sinalogin", new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                              Utils.E("PopupWindow Close");
                            }
                          });
                    } else {
                      Utils.E("ToolBarWebPopWindow new");
                      ToolBarWebPopWindowFloat_old.getInstance(mActivity)
                          .setParam("sinalogin", new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                              Utils.E("PopupWindow Close");
                            }
                          });
                    }
                  } else {
                    ToastUtil.showShortToast(mActivity, "Google Login");
                  }
                }
              });

          // Icon for the "weixin" flow, built with its own click handler.
          ImageView weixinTxt = new ImageView(mActivity);
          weixinTxt.setLayoutParams(qqparmf);
          weixinTxt.setBackgroundResource(
              MResource.getIdByName(
                  mActivity, "drawable", "game_sdk_weixin"));
          weixinTxt.setOnClickListener(
              new OnClickListener() {

                @Override
                public void onClick(View v) {
                  // Only when the given package is installed does it start the loading dialog and
                  // hand off to thirdPartyLogin, which stops that dialog as its first step.
                  if (Utils.isInstallApp(mActivity, "com.tencent.mm")) {
                    ProgressDialogUtil.startLoad(mActivity, "");
                    thirdPartyLogin("weixin");
                  } else {
                    ToastUtil.showShortToast(
                        mActivity,
                        MResource.getStringByString(mActivity,
                            "game_sdk_win_uninstalled_weixin"));
                  }
                }
              });
          linksRow.addView(qqTxt);
          linksRow.addView(sinaTxt);
        }

        // 一键注册
        TextView linkOneRegister = new TextView(mActivity);
        linkOneRegister.setLayoutParams(parmf);
        linkOneRegister.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_oneregister"));
        linkOneRegister.getPaint().setFakeBoldText(true);
        linkOneRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        linkOneRegister.setTextColor(Color.rgb(5, 117, 251));
        // With icons shown the link is padded 40 design px; without them 240 px fills the space
        // the icons would take.
        if (GMcenter.getConfigInfo().getTHIRDSTATUS() == 1) {
          linkOneRegister.setPadding((int) (40 * scale), 0, 0, 0);
        } else {
          linkOneRegister.setPadding((int) (240 * scale), 0, 0, 0);
        }

        // The link is added only when ISUSEONEREGISTER is 1, though its listener is set either
        // way.
        if (this.configInfo.getISUSEONEREGISTER() == 1) {
          linksRow.addView(linkOneRegister);
        }
        linkOneRegister.setOnClickListener(
            new OnClickListener() {

              @Override
              public void onClick(View v) {
                // CLOSEREG set to 1 blocks registration with a toast. Otherwise this popup is
                // dismissed and the one-tap register popup opens with the same listener and
                // config.
                if (configInfo.getCLOSEREG() == 1) {
                  ToastUtil.showShortToast(mActivity,
                      MResource.getStringByString(mActivity, "game_sdk_win_account_closereg"));
                } else {
                  mPopupWindow.dismiss();
                  OneRegisterPopWindow regist = new OneRegisterPopWindow(mActivity, mLoginS, configInfo);
                }
              }
            });

        // A fresh params object, so the register link does not share the one already given to the
        // other two links.
        parmf = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (60 * scale));
        TextView linkregist = new TextView(mActivity);
        linkregist.setLayoutParams(parmf);
        linkregist.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_fastregister"));
        linkregist.getPaint().setFakeBoldText(true);
        linkregist.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        linkregist.setTextColor(Color.rgb(5, 117, 251));
        linkregist.setPadding((int) (36 * scale), 0, 0, 0);
        linksRow.addView(linkregist);

        linkregist.setOnClickListener(
            new OnClickListener() {

              @Override
              public void onClick(View v) {
                // Checks run in order: CLOSEREG blocks first, then ISUSEPHONEREGISTER set to 1
                // picks phone registration, and anything else opens the plain register popup.
                if (configInfo.getCLOSEREG() == 1) {
                  ToastUtil.showShortToast(mActivity,
                      MResource.getStringByString(mActivity, "game_sdk_win_account_closereg"));
                } else if (configInfo.getISUSEPHONEREGISTER()
                    == 1) {
                  mPopupWindow.dismiss();
                  PhoneRegisterPopWindow regist = new PhoneRegisterPopWindow(mActivity, mLoginS, configInfo);
                } else {
                  mPopupWindow.dismiss();
                  RegisterPopWindow regist = new RegisterPopWindow(mActivity, mLoginS, configInfo);
                }
              }
            });

      }

      // 最外层
      LinearLayout.LayoutParams parm =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
      // Stacks the username row, password row and login button row vertically, centred in the
      // form.
      parm.gravity = Gravity.CENTER_HORIZONTAL;
      LinearLayout linearAll = new LinearLayout(mActivity);
      linearAll.setLayoutParams(parm);
      linearAll.setOrientation(LinearLayout.VERTICAL);

      linearAll.addView(usernameRow);
      linearAll.addView(passwordRow);
      linearAll.addView(loginButtonRow);

      // 输入区与链接行的容器
      LinearLayout.LayoutParams parmOuter =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
      // Puts the link row under the input rows; this block is the only child of linearName.
      LinearLayout linearOuter = new LinearLayout(mActivity);
      linearOuter.setLayoutParams(parmOuter);
      linearOuter.setOrientation(LinearLayout.VERTICAL);
      linearOuter.addView(linearAll);
      linearOuter.addView(linksRow);
      linearName.addView(linearOuter);
    }
    baseWindow.addView(linearTitle);
    baseWindow.addView(linearName);

    // Checks run in order: CLOSELOGIN set to 1 blocks with a toast, then both fields must be
    // non-empty, then isLoginIng drops taps while a request is in flight. onSuccess and onError
    // clear that flag.
    btn.setOnClickListener(
        new OnClickListener() {

          @Override
          public void onClick(View v) {
            if (configInfo.getCLOSELOGIN() == 1) {
              ToastUtil.showShortToast(
                  mActivity,
                  MResource.getStringByString(mActivity, "game_sdk_win_account_closelogin"));
            } else {
              String userNmae = editusername.getText().toString();
              String passwors = editpassword.getText().toString();
              if (userNmae != null
                  && !userNmae.equals("")
                  && passwors != null
                  && !passwors.equals("")) {
                if (!isLoginIng) {
                  // The per-account login type key is "<username>_logintype", and an empty value
                  // falls back to "1". Mapping: "2" gives "sinalogin", "3" gives "qqlogin", "4"
                  // gives "wxlogin", anything else "login". For example, a saved "3" for user abc
                  // sends a qqlogin request with abc's typed password.
                  String loginWay = SpModel.getLoginTypeByUser(mActivity, editusername.getText().toString() + "_logintype");
                  if (TextUtil.isEmpty(loginWay)) loginWay = "1";

                  String mLogininfo = null;
                  if (loginWay.equals("2"))
                  {
                    // The payload is built by Utils.getJsonInfo, passed through Utils.toEncode,
                    // then URL-encoded with the one-argument URLEncoder.encode, which uses the
                    // platform default charset.
                    mLogininfo = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("sinalogin", mActivity, editusername.getText().toString(), editpassword.getText().toString(), configInfo)));
                  } else if (loginWay.equals("3"))
                  {
                    mLogininfo = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("qqlogin", mActivity, editusername.getText().toString(), editpassword.getText().toString(), configInfo)));
                  } else if (loginWay.equals("4"))
                  {
                    mLogininfo = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("wxlogin", mActivity, editusername.getText().toString(), editpassword.getText().toString(), configInfo)));
                  } else {
                    mLogininfo = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("login", mActivity, editusername.getText().toString(), editpassword.getText().toString(), configInfo)));
                  }
                  // The dialog started here is stopped in onSuccess or onError for
                  // ACTION_CHECK_LOGIN.
                  ProgressDialogUtil.startLoad(mActivity, "");
                  MarketAPI.checkLogin(mActivity, LoginPopWindow.this, mLogininfo);
                  // The flag is set once the request has been handed to MarketAPI.
                  isLoginIng = true;
                }
              } else {
                ToastUtil.showShortToast(
                    mActivity,
                    MResource.getStringByString(
                        mActivity, "game_sdk_win_account_loginerrorinfo"));
              }
            }
          }
        });

    // The drop-down is 600 design px wide, the width of the username field it opens under.
    linearUserListParams =
        new RelativeLayout.LayoutParams((int) (600 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
    linearUserList.setLayoutParams(linearUserListParams);
    linearUserList.setOrientation(LinearLayout.HORIZONTAL);
    linearUserList.setGravity(Gravity.CENTER);
    linearUserList.setBackgroundResource(
        MResource.getIdByName(
            mActivity, "drawable", "game_sdk_downwindow"));
    // Stays hidden until the list button or showAccountList makes it visible.
    linearUserList.setVisibility(View.GONE);
    {

      LinearLayout.LayoutParams listAccountsParams =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      listAccountsParams.leftMargin = (int) (15 * scale);
      listAccounts.setLayoutParams(listAccountsParams);
      // A transparent cache colour hint keeps the list from painting a solid colour over the
      // drop-down background while it scrolls.
      listAccounts.setCacheColorHint(Color.TRANSPARENT);

      linearUserList.addView(listAccounts);
    }
    // Reads the tapped row's text, so the adapter's row views must be TextViews. It passes the
    // name to mHandle as a 2018 message, which calls dropdowusrnameSelected.
    listAccounts.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(
              AdapterView<?> parent, View view, int position, long id) {
            CharSequence data = ((TextView) view).getText();
            Message msg = new Message();
            msg.what = 2018;
            msg.obj = data.toString();
            mHandle.sendMessage(msg);
          }
        });

    // Order of addView sets drawing order: linearUserList is added last and so draws above the
    // card.
    mainLayout.addView(baseWindow);
    mainLayout.addView(linear12);
    mainLayout.addView(linearUserList);
    // A press that reaches the card hides the drop-down. Returning false leaves the event to the
    // card's normal handling.
    baseWindow.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (v != editusername) {
            hideAccountList();
          }
        }
        return false;
      }
    });
    return mainLayout;
  }

  /**
   * With no saved accounts the list gets no adapter and stays empty; rows use 26 design px text.
   */
  private void loadData() {
    if (accounts != null && accounts.size() > 0) {
      AccountListArrayAdapter listAdapter =
          new AccountListArrayAdapter(mActivity, 26 * scale, accounts);
      listAccounts.setAdapter(listAdapter);
    }
  }

  /**
   * Fills both fields from a saved account and closes the drop-down. The index search does not
   * break, so with duplicate names the last match wins: for [a, b, a] and "a", id is 2. A name not
   * found keeps id at 0 and loads password_0.
   */
  private void dropdowusrnameSelected(String title) {
    editusername.setText(title);
    editusername.setSelection(title.length());
    int id = 0;
    if (title != "") {
      for (int i = 0; i < accounts.size(); i++) {
        if (accounts.get(i).equals(title)) {
          id = i;
        }
      }
    }
    editpassword.setText(SpModel.getPasswordByUser(mActivity, "password_" + id));
    hideAccountList();
  }

  /**
   * Builds an OAuth2 authorize URL from the configured app id, response_type=code and a fixed
   * redirect address; values are appended without URL-encoding.
   */
  public String createWebViewUrl() {
    StringBuilder url = new StringBuilder("https://api.weibo.com/oauth2/authorize?");
    url.append("client_id=" + GMcenter.getConfigInfo().getSINA_APPID());
    url.append("&response_type=" + "code");
    String redirecturl = "http://sdkapi.host.example/sdkapi.php?sdkversion=5.3";
    url.append("&redirect_uri=" + redirecturl);
    return url.toString();
  }

  /**
   * Builds a 500x400 design-px panel with the web view, a spinner and a thin top progress bar. The
   * page load starts here.
   */
  @SuppressLint("SetJavaScriptEnabled")
  public View createMyUi() {
    RelativeLayout relativeLayout = new RelativeLayout(mActivity);
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(
            (int) (500 * scale), (int) (400 * scale));
    relativeLayout.setLayoutParams(params);

    RelativeLayout.LayoutParams progressBarParams =
        new RelativeLayout.LayoutParams((int) (100 * scale), (int) (100 * scale));
    progressBar.setLayoutParams(progressBarParams);
    // Centres the spinner, e.g. at scale 1: left (748 - 100) / 2 = 324, top 80 + (580 - 180) / 2 =
    // 280.
    progressBarParams.leftMargin = (designWidth - (int) (100 * scale)) / 2;
    progressBarParams.topMargin =
        (int) (80 * scale) + (designHeight - (int) (180 * scale)) / 2;

    RelativeLayout.LayoutParams downloadProgressBarParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (10 * scale));
    downloadProgressBar.setLayoutParams(downloadProgressBarParams);
    // A 10 px tall bar placed 1 design px below the top edge.
    downloadProgressBarParams.topMargin = (int) (1 * scale);

    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setWebViewClient(new DialogWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(createWebViewUrl());
    webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    webView.setVisibility(WebView.INVISIBLE);

    // Stops the web view from storing entered passwords and form data.
    webView.getSettings().setSavePassword(false);
    webView.getSettings().setSaveFormData(false);
    webView.setWebViewClient(new DialogWebViewClient());
    // Page load percentage goes straight to downloadProgressBar.
    webView.setWebChromeClient(
        new WebChromeClient() {
          @Override
          public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
          }
        });
    relativeLayout.addView(webView);
    relativeLayout.addView(progressBar);
    relativeLayout.addView(downloadProgressBar);
    return relativeLayout;
  }

  /**
   * Runs on the looper of the thread that built this object. Message codes are 1 for a successful
   * login, ErrorPwdOrName (-1) for a rejected one, and 2018 for a drop-down pick.
   */
  @SuppressLint("HandlerLeak")
  private Handler mHandle =
      new Handler() {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case 1: // 登陆成功
              // Steps run in this order: record the username in GMcenter, notify the listener,
              // then save the name and password as the last used account.
              GMcenter.getInstance(mActivity).setUsername(editusername.getText().toString());
              mLoginS.loginSuccessed("1");
              SpModel.setUserName(mActivity, editusername.getText().toString());
              SpModel.setPassword(mActivity, editpassword.getText().toString());

              // Copies the account's stored login type into the last-used login type, defaulting
              // to "1" as the login click does.
              String loginWay = SpModel.getLoginTypeByUser(mActivity, editusername.getText().toString() + "_logintype");
              if (TextUtils.isEmpty(loginWay)) loginWay = "1";
              SpModel.setLoginType(mActivity, loginWay);

              // 保存多账号
              boolean flag = false;
              int i = 0;
              int nums = 0;
              if (accounts != null) {
                nums = accounts.size();
                for (i = 0; i < nums; i++) {
                  if (accounts.get(i).equals(editusername.getText().toString())) {
                    SpModel.setPasswordByUser(mActivity, "password_" + i, editpassword.getText().toString());
                    flag = true;
                  }
                }
              }

              if (!flag) {
                SpModel.setUserNameByUser(mActivity, "username_" + nums, editusername.getText().toString());
                SpModel.setPasswordByUser(mActivity, "password_" + nums, editpassword.getText().toString());
                SpModel.setUserNums(mActivity, nums + 1);
              }
              // 保存多账号

              GMcenter.getInstance(mActivity).setIsLogin(1);
              TipToast.getToast(mActivity).showAtTop(
                  MResource.getStringByString(mActivity, "game_sdk_win_login_back")
                      + SpModel.getUserName(mActivity));

              if (mPopupWindow != null) {
                mPopupWindow.dismiss();
              }

              // 获取信息
              String ips = GMcenter.getInstance(mActivity).getISNOTIPS();
              if (TextUtil.isEmpty(ips)) {
                int isCheck = configInfo.getISCHECK();
                int isShiming = configInfo.getISSHIMING();
                if (isCheck == 0 || (isShiming == 0 && configInfo.getISOPENSHIMING() > 1)) {

                  LoginTipPopWindow tipWindow = new LoginTipPopWindow(mActivity);
                }
              } else if (!ips.equals("1")) {
                LoginTipPopWindow tipWindow = new LoginTipPopWindow(mActivity);
              }
              break;
            // Notifies the listener with "-1", drops any stored session id and shows a failure
            // toast.
            case ErrorPwdOrName: // 登陆错误
              mLoginS.loginSuccessed("-1");
              SpModel.removeSessionId(mActivity);
              ToastUtil.showShortToast(
                  mActivity,
                  MResource.getStringByString(mActivity, "game_sdk_win_login_fail"));
              break;
            // Posted by the account list's item click, with the picked name in obj.
            case 2018:
              dropdowusrnameSelected(msg.obj.toString());
              break;

            default:
              break;
          }
        }
      };

  /**
   * Keys are read in order, so a JSONException stops at the first missing one, leaving it and
   * later values at 0 or null. Only code 1 stores the session, uid and the two verification flags,
   * then posts message 1 to mHandle.
   */
  private void getSessionId(String result) {

    int code = 0;
    String sessionid = null;
    int isCheck = 0;
    int isShiming = 0;
    int uid = 0;
    try {
      JSONObject js = new JSONObject(result);
      code = js.getInt("code");
      sessionid = js.getString("sessionid");
      isCheck = js.getInt("ischeck");
      isShiming = js.getInt("isshiming");
      uid = js.getInt("uid");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (code == 1) {
      SpModel.setSessionId(mActivity, sessionid);
      GMcenter.getInstance(mActivity).setUid(uid);
      // 实名制
      GMcenter.getConfigInfo().setISCHECK(isCheck);
      GMcenter.getConfigInfo().setISSHIMING(isShiming);

      Message msg = new Message();
      msg.what = code;
      msg.obj = SpModel.getUserName(mActivity);
      mHandle.sendMessage(msg);
    } else {
      Utils.E("first Login Error");
    }
  }

  /**
   * Only changes visibility when the list is showing, so repeated calls are harmless.
   */
  private void hideAccountList() {
    if (linearUserList.getVisibility() == View.VISIBLE) {
      linearUserList.setVisibility(View.GONE);
    }
  }

  /**
   * Window coordinates of the username field are used directly as margins inside the popup layout.
   * For example, a field at y 300 with height 72 at scale 1 gives a top of 300 + 72 - 8 = 364,
   * overlapping the field by 8 px. Making the list visible triggers the layout that applies the
   * new margins.
   */
  private void showAccountList() {
    // 获取editusername的坐标
    int[] pos = new int[2];
    editusername.getLocationInWindow(pos);
    Utils.E("showAccountList" + pos.toString());
    // 设置linearUserList的坐标
    pos[1] += editusername.getHeight() - (int) (8 * scale);
    linearUserListParams.leftMargin = pos[0];
    linearUserListParams.topMargin = pos[1];
    // 显示
    linearUserList.setVisibility(View.VISIBLE);
  }

  /** 更新账号下拉列表的位置 */
  private void reLocalUserlist() {
    int[] pos = new int[2];
    editusername.getLocationInWindow(pos);
    // 设置linearUserList的坐标
    pos[1] += editusername.getHeight() - (int) (8 * scale);
    linearUserListParams.leftMargin = pos[0];
    linearUserListParams.topMargin = pos[1];
  }

  /**
   * Reports a cancel ("1") to GMcenter's login listener before dismissing. closewindow2 dismisses
   * without reporting.
   */
  @Override
  public void closewindow() {
    GMcenter.getInstance(mActivity).getLoginListener().logcancelSuccessed("1");
    mPopupWindow.dismiss();
  }

  public void closewindow2() {
    mPopupWindow.dismiss();
  }

  /**
   * Called from onPageStarted; sets the bar's maximum to 100 to match WebChromeClient percentages.
   */
  private void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
    downloadProgressBar.setMax(100);
    downloadProgressBar.setVisibility(View.VISIBLE);
  }

  private void updateProgress(int progress) {
    downloadProgressBar.setProgress(progress);
  }

  private void hideProgress() {
    progressBar.setVisibility(View.GONE);
    downloadProgressBar.setVisibility(View.GONE);
  }

  @Override
  public void backbuttonclick() {
  }

  /**
   * Drops the reference without dismissing, so the next createPopWindow builds a new window
   * through initUI.
   */
  public void finish() {
    mPopupWindow = null;
  }

  /**
   * Client for the web view in createMyUi. shouldOverrideUrlLoading returning true stops the view
   * from following any link or redirect itself.
   */
  private class DialogWebViewClient extends WebViewClient {

    DialogWebViewClient() {}

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

      return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Replaces the failed page with a short plain message.
      view.loadData("Page not found !", "text/html", "UTF-8");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Cancelling aborts the load instead of continuing past a certificate error.
      handler.cancel(); // 证书无效时不继续加载
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
      return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
      super.onLoadResource(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // Shows both progress bars each time a page starts loading.
      showProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
    }
  }

  /**
   * Only ACTION_CHECK_LOGIN is handled. The flag and dialog are cleared first, so every reply
   * re-enables login. A null or empty result does nothing further. A network-error string shows a
   * toast. Otherwise the decoded JSON with code 1 stores the session and sets up the floating view
   * once, and any other code or a parse failure posts ErrorPwdOrName.
   */
  @Override
  public void onSuccess(int requestId, Object result) {
    switch (requestId) {
      case MarketAPI.ACTION_CHECK_LOGIN:
        isLoginIng = false;
        ProgressDialogUtil.stopLoad();
        if (result != null && result.toString().length() > 0) {
          try {
            if (result.toString()
                .equals(MResource.getStringByString(mActivity, "game_sdk_win_net_error"))) {
              ToastUtil.showShortToast(
                  mActivity,
                  MResource.getStringByString(mActivity, "game_sdk_win_net_error"));
            } else {
              String s = Utils.jsonDecoder(result.toString());
              JSONObject json = new JSONObject(s);
              if (json.getInt("code") == 1) {
                getSessionId(s);
                // 加载悬浮窗
                if (!FloatView.getInstance(mActivity).isAddFloatView()) {
                  FloatView.getInstance(mActivity).initParams();
                }
              } else {
                Message msg = new Message();
                msg.what = ErrorPwdOrName;
                mHandle.sendMessage(msg);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            mHandle.sendEmptyMessage(ErrorPwdOrName);
          }
        }
        break;
    }
  }

  /**
   * Only re-enables login and stops the dialog; no message is shown.
   */
  @Override
  public void onError(int requestId, int error) {
    switch (requestId) {
      case MarketAPI.ACTION_CHECK_LOGIN:
        isLoginIng = false;
        ProgressDialogUtil.stopLoad();
        break;
    }
  }

  /**
   * Stops the dialog the click started. If the given package is installed, its MainActivity starts
   * for result with extras "sign", an MD5 of a fixed string's bytes, and "way". The result returns
   * to the host activity with request code 1000.
   */
  private void thirdPartyLogin(String sendflag) {
    ProgressDialogUtil.stopLoad();
    if (Utils.isInstallApp(mActivity, "com.cy.sdk.iwanhudong")) {
      ComponentName com = new ComponentName("com.cy.sdk.iwanhudong", "com.cy.sdk.iwanhudong.MainActivity");
      Intent intent = new Intent();
      intent.setComponent(com);
      String sign = MD5.toMd5("SIGN_KEY_PLACEHOLDER".getBytes());
      intent.putExtra("sign", sign);
      intent.putExtra("way", sendflag);

      mActivity.startActivityForResult(intent, 1000);
      ProgressDialogUtil.startLoad(mActivity, "");
    } else {
      // Otherwise copies an APK bundled under /assets from the class resources into the app's
      // files directory in 1 KB chunks. Any failure logs and returns before the popup is
      // dismissed.
      try (InputStream is = mActivity.getClass().getResourceAsStream("/assets/MediatorSDK.apk");
          FileOutputStream fos = mActivity.openFileOutput("MediatorSDK.apk", Context.MODE_WORLD_READABLE)) {
        byte[] buffer = new byte[1024];
        int count = 0;
        while ((count = is.read(buffer)) != -1) {
          fos.write(buffer, 0, count);
        }
        fos.flush();
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }

      File file = new File(mActivity.getFilesDir().getPath() + "/MediatorSDK.apk");
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction(Intent.ACTION_VIEW);
      // Opens the copied file with the package-archive type, so the platform offers to install it.
      intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
      mActivity.startActivity(intent);
    }
    // Reached after either branch unless the copy failed, dismissing the login popup.
    mPopupWindow.dismiss();
  }
}
