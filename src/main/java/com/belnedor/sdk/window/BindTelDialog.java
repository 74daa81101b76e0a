/*
 * Lets the signed-in user bind a phone number or email to the current account in two steps:
 * request a verification code for the entered number, then submit that code with the number and
 * the chosen area code. The click handlers set in initView start both steps through MarketAPI. The
 * results come back to onSuccess or onError, which post toast messages through mHandler. A
 * successful bind reports 1 to mOnAccountManagerListener and closes the dialog, while the back
 * button closes it and reports 2. The click paths and the callbacks share the flags bindAccount
 * and checkCode and the cooldown stamp oldTime.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class BindTelDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {
    private Activity mActivity;
    private TextView tvArea;
    private EditText etTel;
    private EditText etIdentifyingCode;
    private PopupWindow.OnDismissListener onDismissListener;
    /**
     * True while a bind request is in flight. It is set after MarketAPI.accountBind is called and
     * cleared only in the ACTION_ACCOUNT_BIND branches of onSuccess and onError, so repeated taps
     * on the next button send one request.
     */
    private boolean bindAccount;
    /**
     * Same guard for the verification-code request; it is cleared only in the
     * ACTION_VERIFY_CODE_GET branches of the callbacks.
     */
    private boolean checkCode;
    private GMcenter gMcenter;
    private ListView lvAreaList;
    /**
     * Display names for the area list. Position i must correspond to position i of mAreaCodeList,
     * because dropdowcountrySelected reads both lists with one index.
     */
    private ArrayList<String> mAreaNameList;
    private ArrayList<String> mAreaCodeList;
    /**
     * Area code sent with both requests; it stays empty until the user picks a row from the list.
     */
    private String mAreaCode = "";
    private OnAccountManagerListener mOnAccountManagerListener;
    /**
     * Time in whole seconds of the last code request that started a cooldown; -1 means no cooldown
     * is running, so the next request goes out at once.
     */
    private long oldTime = -1;

    /**
     * Dialog size in dp, converted to pixels in onResume.
     */
    private int designWidth = 350;
    private int designHeight = 300;


    public BindTelDialog(Context context, OnAccountManagerListener onAccountManagerListener) {
        mOnAccountManagerListener = onAccountManagerListener;
        mAreaNameList = getCountrys(context);
        mAreaCodeList = ConfigInfo.getCountryCodes();
    }

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String msgStr = (String) msg.obj;
            switch (msg.what) {
                case 2018:
                    dropdowcountrySelected(msg.obj.toString());
                    break;
                case 2001:
                    ToastUtil.showShortToast(mActivity, msgStr);
                    mOnAccountManagerListener.OnSettingComplete(1);
                    dismissDialog();
                    break;
                case 3001:
                    ToastUtil.showShortToast(mActivity, msgStr);
                    break;
                case 2003:
                    ToastUtil.showShortToast(mActivity, msgStr);
                    break;
                case 2002:
                    ToastUtil.showShortToast(mActivity, msgStr);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示提示消息
     *
     * @param mWhat 消息类别
     * @param text  消息内容
     */
    protected void showToastTips(int mWhat, String text) {
        // Routed through mHandler instead of showing the toast directly, so the listener call and
        // dismissal after a successful bind happen in handleMessage.
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        msg.obj = text;
        mHandler.sendMessage(msg);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(MResource.getIdByLayout( mActivity, "game_sdk_dialog_bind_tel"), null);
        initView(view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle( mActivity, "game_sdk_MyAnim");
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched here, after onCreateView, because both requests pass this instance and the code
        // request reads its session id.
        gMcenter = GMcenter.getInstance(mActivity);
        loadData();
        // The label starts with the same string resource as the second entry of getCountrys while
        // mAreaCode is cleared; picking a row later sets both together.
        tvArea.setText(MResource.getStringByString( mActivity, "game_sdk_win_account_country_dalu"));
        mAreaCode = "";
    }

    /**
     * 每次跳转到改界面都调用
     */
    @Override
    public void onResume() {
        super.onResume();
        // The back key and outside taps cannot close the dialog; only the two image buttons or a
        // successful bind do.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px( mActivity, designWidth), Utils.dip2px( mActivity, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A zero dim amount with FLAG_DIM_BEHIND set leaves the activity behind visible without
        // darkening it.
        params.dimAmount = 0.0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    private void initView(View view) {
        ImageView ivBack = view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ImageView ivDismiss = view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        TextView tvAccount = view.findViewById(MResource.getIdById(mActivity, "tv_account"));
        tvArea = view.findViewById(MResource.getIdById(mActivity, "tv_area"));
        ImageView ivAreaList = view.findViewById(MResource.getIdById(mActivity, "iv_area_list"));
        etTel = view.findViewById(MResource.getIdById(mActivity, "et_tel"));
        etIdentifyingCode = view.findViewById(MResource.getIdById(mActivity, "et_identifying_code"));
        Button btnSendCode = view.findViewById(MResource.getIdById(mActivity, "btn_send_code"));
        Button btnNext = view.findViewById(MResource.getIdById(mActivity, "btn_next"));
        lvAreaList = view.findViewById(MResource.getIdById(mActivity, "lv_area_list"));
        // Shows a label string followed by the stored user name.
        tvAccount.setText(MResource.getStringByString( mActivity, "game_sdk_win_account_curacc") + SpModel.getUserName(mActivity));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the dialog and reports 2 to the listener, whereas the dismiss icon
                // below closes it without any listener call.
                dismissDialog();
                mOnAccountManagerListener.OnSettingComplete(2);
            }
        });

        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        // Toggles the area list between VISIBLE and GONE.
        ivAreaList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lvAreaList.getVisibility() == View.VISIBLE) {
                    hideCountryList();
                } else {
                    showCountryList();
                }
            }
        });
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCheckVerifyCode();
            }
        });
    }

    /**
     * 添加DialogFragment
     *
     * @param fManager 用于添加的FragmentManager
     */
    public void showDialog(FragmentManager fManager) {
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state. The tag is the object's toString, so each instance gets its own tag.
        fManager.beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }

    /**
     * 移除DialogFragment
     */
    public void dismissDialog() {
        dismiss();
    }

    private void toCheckVerifyCode() {
        // Checks run in order: an empty code first (after trimming), then an empty number (before
        // trimming). A number of only spaces therefore passes this check and is sent trimmed to
        // empty.
        if (TextUtils.isEmpty(etIdentifyingCode.getText().toString().trim())) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString( mActivity, "game_sdk_win_account_codenull"));
            return;
        } else if (etTel.getText().length() <= 0) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString( mActivity, "game_sdk_win_account_null"));
            return;
        } else {
            // A second tap while bindAccount is true does nothing and shows no message.
            if (!bindAccount) {
                MarketAPI.accountBind(mActivity, this, gMcenter, etIdentifyingCode.getText().toString().trim(), etTel.getText().toString().trim(), mAreaCode);
                bindAccount = true;
            }
        }
    }

    private void getVerifyCode() {
        // One field accepts either a phone number or an email; ToolsUtil.checkPhoneAndEmail
        // decides which inputs pass.
        boolean isPhoneOrEmail = ToolsUtil.checkPhoneAndEmail(etTel.getText().toString().trim());
        if (!isPhoneOrEmail) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString( mActivity, "game_sdk_win_account_mailerr"));
        } else {
            // Cooldown of 60 seconds. With a request at 1000 s, a tap at 1030 s gives 30 < 60 and
            // shows the wait message. A tap at 1060 s gives 60, which is not below 60, so oldTime
            // becomes 1060 and a new request goes out.
            long now = System.currentTimeMillis() / 1000;
            if (oldTime == -1) {
                oldTime = now;
                requestGetVerifyCode();
            } else {
                if (System.currentTimeMillis() / 1000 - oldTime < 60) {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString( mActivity, "game_sdk_win_account_waitsend"));
                } else {
                    oldTime = now;
                    requestGetVerifyCode();
                }
            }
        }
    }

    private void requestGetVerifyCode() {
        if (!checkCode) {
            // The payload is built from the untrimmed number text, the session id and the area
            // code. It is passed through Utils.toEncode and then URL-encoded before MarketAPI
            // sends it.
            MarketAPI.verifyCodeGet2(mActivity, this, URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", mActivity, etTel.getText().toString(), gMcenter.getSid(), "2", mAreaCode))));
            checkCode = true;
        }
    }

    @Override
    public void onSuccess(int action, Object resultObject) {
        switch (action) {
            case MarketAPI.ACTION_ACCOUNT_BIND:
                bindAccount = false;
                ProgressDialogUtil.stopLoad();
                if (resultObject != null && resultObject.toString().length() > 0) {
                    try {
                        String resultInfo = Utils.jsonDecoder(resultObject.toString());
                        if (null != resultInfo) {
                            JSONObject json = new JSONObject(resultInfo);
                            int resultCode = json.getInt("code");
                            // Code 1 means bound: the success message leads to the listener call
                            // and dismissal in mHandler, and the config's check flag is set to 1.
                            // Code -2 shows the already-bound text, and any other code shows the
                            // bind error.
                            if (resultCode == 1) {
                                showToastTips(2001, MResource.getStringByString( mActivity, "game_sdk_win_account_bindsuc") + etTel.getText().toString().trim());
                                GMcenter.getConfigInfo().setISCHECK(1);
                            } else if (resultCode == -2) {
                                showToastTips(3001, MResource.getStringByString( mActivity, "game_sdk_win_account_phonebinded"));
                            } else {
                                showToastTips(3001, MResource.getStringByString( mActivity, "game_sdk_win_account_binderr"));
                            }
                        }
                    } catch (Exception e) {
                        // Clearing the cooldown lets the user request a new code straight away
                        // after an unreadable response.
                        oldTime = -1;
                        e.printStackTrace();
                        showToastTips(3001, MResource.getStringByString( mActivity, "game_sdk_win_account_binderr"));
                    }
                } else {
                    showToastTips(3001, MResource.getStringByString( mActivity, "game_sdk_win_account_binderr"));
                }
                break;
            case MarketAPI.ACTION_VERIFY_CODE_GET:
                checkCode = false;
                ProgressDialogUtil.stopLoad();
                if (null != resultObject && resultObject.toString().length() > 0) {
                    try {
                        String resultInfo = Utils.jsonDecoder(resultObject.toString());
                        if (resultInfo != null) {
                            JSONObject jObject = new JSONObject(resultInfo);
                            int resultCode = jObject.getInt("code");
                            if (resultCode == 1) {
                                showToastTips(2002, MResource.getStringByString( mActivity, "game_sdk_win_account_sendsuc") + etTel.getText().toString());
                            } else if (resultCode == -1) {
                                oldTime = -1;
                                showToastTips(3001, MResource.getStringByString( mActivity, "game_sdk_win_account_phonebinded"));
                            } else {
                                showToastTips(2003, MResource.getStringByString( mActivity, "game_sdk_win_account_senderr"));
                            }
                        } else {
                            showToastTips(2003, MResource.getStringByString( mActivity, "game_sdk_win_account_senderr"));
                        }
                    } catch (Exception e) {
                        oldTime = -1;
                        e.printStackTrace();
                        showToastTips(2003, MResource.getStringByString( mActivity, "game_sdk_win_account_senderr"));
                    }
                } else {
                    showToastTips(2003, MResource.getStringByString( mActivity, "game_sdk_win_account_senderr"));
                }
                break;
        }
    }


    @Override
    public void onError(int action, int errorCode) {
        switch (action) {
            case MarketAPI.ACTION_ACCOUNT_BIND:
                bindAccount = false;
                ProgressDialogUtil.stopLoad();
                showToastTips(3001, MResource.getStringByString( mActivity, "game_sdk_win_account_binderr"));
                break;
            case MarketAPI.ACTION_VERIFY_CODE_GET:
                checkCode = false;
                ProgressDialogUtil.stopLoad();
                showToastTips(2003, MResource.getStringByString( mActivity, "game_sdk_win_account_senderr"));
                break;
        }
    }

    private void showCountryList() {
        lvAreaList.setVisibility(View.VISIBLE);
    }

    private void hideCountryList() {
        if (lvAreaList.getVisibility() == View.VISIBLE) {
            lvAreaList.setVisibility(View.GONE);
        }
    }

    /**
     * The id is the list row id sent as a string by the item listener in loadData; it is parsed
     * back and used as an index into both lists.
     */
    private void dropdowcountrySelected(String id) {
        tvArea.setText(mAreaNameList.get(Integer.parseInt(id)));
        mAreaCode = mAreaCodeList.get(Integer.parseInt(id));
        hideCountryList();
    }

    private void loadData() {
        // With no names, no adapter or click listener is set, so the list stays empty and the area
        // code stays empty.
        if (null != mAreaNameList && mAreaNameList.size() > 0) {
            LoginSpinerAdapter accAdapter = new LoginSpinerAdapter(mActivity, mAreaNameList);
            lvAreaList.setAdapter(accAdapter);
            lvAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Message msg = new Message();
                    msg.what = 2018;
                    // The row id, not the position, is passed on, and dropdowcountrySelected
                    // treats it as an index.
                    msg.obj = "" + id;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Returns two names in a fixed order. That order has to match ConfigInfo.getCountryCodes for
     * the name and code lookups at one index to pair up.
     */
    public final ArrayList<String> getCountrys(Context context) {
        ArrayList<String> countryList = new ArrayList<>();
        countryList.add(MResource.getStringByString( context, "game_sdk_win_account_country_taiwan"));
        countryList.add(MResource.getStringByString( context, "game_sdk_win_account_country_dalu"));
        return countryList;
    }


}
