/*
 * Builds a horizontal bar of icon-and-label entries for a floating menu and turns a tap on an
 * entry into a web dialog. The constructors call init, which reads the shared config, sets the
 * orientation and lets initData inflate the entries and apply background and padding. Each entry
 * carries a string tag. onClick reads that tag, reports the new bar state to the ActionBarlistener
 * through changeBar, and opens FloatViewWebViewDialog on the activity held by GMcenter, with a
 * page key chosen from the tag.
 */
package com.belnedor.sdk.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.listener.ActionBarlistener;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

public class FloatViewBar extends LinearLayout implements
		View.OnClickListener {

	private Context mContext;
	private ConfigInfo mConfigInfo;
    private ActionBarlistener mListener;
	private boolean isRight = false;

	/**
	 * Delegates to the three-argument constructor with isRight false, so init has already run by
	 * the time this returns.
	 */
	public FloatViewBar(Context context, ActionBarlistener action) {
        this(context, action, false);
        mListener = action;
	}
	
	/**
	 * The listener and the flag are stored before init runs, so everything init builds can see
	 * them.
	 */
	public FloatViewBar(Context context, ActionBarlistener action, boolean isRight) {
		super(context);
        mListener = action;
		this.isRight = isRight;
		init();
	}

    private void init() {
        mContext = getContext();
        mConfigInfo = GMcenter.getConfigInfo();
        setOrientation(HORIZONTAL);
        initData();
    }

    /**
     * Adds one entry with tag "panNew", which onClick maps to the "appkefu" page. The padding is
     * 20dp on the left and right, converted to pixels with Utils.dip2px, and none on top or
     * bottom.
     */
    private void initData() {
        addView(MResource.getIdByDrawable(mContext, "game_sdk_toolbaricon_moreapp"),
                MResource.getStringByString(mContext, "game_sdk_win_tool_kefu"), "panNew");

        setBackgroundResource(MResource.getIdByDrawable(mContext, "game_sdk_shape_bg_float_view_bar"));
        setPadding(Utils.dip2px(mContext, 20), 0, Utils.dip2px(mContext, 20), 0);
    }

	
	/**
	 * Overload of addView that builds one entry from the item layout, sets its icon, label and
	 * tag, and registers this bar as its click listener. It then appends the entry through
	 * LinearLayout.addView(View). Inflating with a null parent drops the item root's layout
	 * params, so the bar supplies its default ones.
	 */
	private void addView (int resId, String name, String tag) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(MResource.getIdByLayout(mContext, "game_sdk_item_float_view_bar"), null);
		ImageView ivIcon = (ImageView) view.findViewById(MResource.getIdById(mContext, "iv_icon"));
		TextView tvName = (TextView) view.findViewById(MResource.getIdById(mContext, "tv_name"));
		ivIcon.setImageResource(resId);
		tvName.setText(name);
		view.setTag(tag);
		view.setOnClickListener(this);
		addView(view);
	}

    /**
     * Dispatches on the tag set in addView; a tag that matches no branch does nothing. Every
     * branch shares one dismiss listener that only logs. Only the "m" branch depends on login:
     * when getIsLogin() is 1 it calls changeBar(1) and opens "manage", otherwise it calls
     * changeBar(0) and shows the not-logged-in toast instead of a dialog. Every other branch calls
     * changeBar(0) before opening its page.
     */
    public void onClick(View view) {
        String tag = (String)view.getTag();
        PopupWindow.OnDismissListener listener = new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                Utils.E("PopupWindow Close");
            }
        };
        if (tag.equals("b")) {
            mListener.changeBar(0);
            FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
            dialog.setParam("bbs", listener);
            dialog.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
        }else if (tag.equals("panNew")) {
            mListener.changeBar(0);
            FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
            dialog.setParam("appkefu", listener);
            dialog.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
        }else if (tag.equals("a")) {
            mListener.changeBar(0);
            FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
            dialog.setParam("moreapp", listener);
            dialog.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
        }else if (tag.equals("m")) {
            if(GMcenter.getInstance(mContext).getIsLogin() == 1) {
                mListener.changeBar(1);
                FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
                dialog.setParam("manage", listener);
                dialog.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
            }else {
                mListener.changeBar(0);
                ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_hint_no_login"));
            }
        }else if (tag.equals("p")) {
            mListener.changeBar(0);
            FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
            dialog.setParam("payorder", listener);
            dialog.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
        }else if (tag.equals("ps")) {
            mListener.changeBar(0);
            FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
            dialog.setParam("pack", listener);
            dialog.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
        }
    }
}
