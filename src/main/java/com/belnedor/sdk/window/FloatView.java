package com.belnedor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.ActionBarlistener;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.Utils;

/**
 * 悬浮图标: an icon added to the host activity's WindowManager (TYPE_APPLICATION, so it lives in
 * the game's own window stack and needs no overlay permission). It can be dragged; on release its
 * place is saved with SpModel.setFloatViewPosition and restored the next time it is added. Its
 * background is the drawable named by SpModel.getFloatViewBackground. A tap opens FloatViewBar
 * beside it, on the side that faces the middle of the screen; another tap closes it.
 */
public class FloatView implements View.OnTouchListener, ActionBarlistener {

    private static final String DEFAULT_BACKGROUND = "game_sdk_shape_bg_float_view_bar";
    private static FloatView sFloatView;

    private Context mContext;
    private Activity mActivity;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private LinearLayout mRootView;
    private FloatViewBar mBarView;
    private int mBarShift;
    private boolean isAdd;

    private float mDownX, mDownY;
    private int mStartX, mStartY;
    private boolean isMoved, wasBarOpen;

    private FloatView(Context context) {
        mContext = context.getApplicationContext();
    }

    public static FloatView getInstance(Context context) {
        if (sFloatView == null) {
            sFloatView = new FloatView(context);
        }
        return sFloatView;
    }

    public boolean isAddFloatView() {
        return isAdd;
    }

    /**
     * 登录成功后加载悬浮窗: adds the icon to the game's activity, the one GMcenter.onCreate was
     * given (the login screens run in LoginActivity, which finishes right after).
     */
    public void initParams() {
        show(GMcenter.getInstance(mContext).getActivity());
    }

    /** Adds the icon to this activity's window, or makes it visible again if it is there. */
    public void show(Activity activity) {
        if (activity == null) {
            Utils.E("FloatView show: no activity");
            return;
        }
        if (isAdd && activity == mActivity) {
            mRootView.setVisibility(View.VISIBLE);
            return;
        }
        remove();
        mActivity = activity;
        mWindowManager = activity.getWindowManager();

        mRootView = new LinearLayout(activity);
        mRootView.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(activity);
        int size = Utils.dip2px(activity, 48);
        icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        icon.setImageResource(MResource.getIdByDrawable(activity, "game_sdk_toolbaricon_moreapp"));
        String background = SpModel.getFloatViewBackground(mContext);
        if (TextUtil.isEmpty(background)) {
            background = DEFAULT_BACKGROUND;
            SpModel.setFloatViewBackground(mContext, background);
        }
        icon.setBackgroundResource(MResource.getIdByDrawable(activity, background));
        icon.setOnTouchListener(this);
        mRootView.addView(icon);

        mParams = new WindowManager.LayoutParams();
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int[] position = SpModel.getFloatViewPosition(mContext);
        if (position != null) {
            mParams.x = position[0];
            mParams.y = position[1];
        } else {
            mParams.x = 0;
            mParams.y = activity.getResources().getDisplayMetrics().heightPixels / 3;
        }
        mWindowManager.addView(mRootView, mParams);
        isAdd = true;
    }

    /** Hides the icon (and its bar) but keeps it in the window. */
    public void hide() {
        if (isAdd) {
            hideBar();
            mRootView.setVisibility(View.GONE);
        }
    }

    /** Takes the icon out of the window. */
    public void remove() {
        if (isAdd) {
            hideBar();
            mWindowManager.removeViewImmediate(mRootView);
            isAdd = false;
        }
        mActivity = null;
    }

    /** FloatViewBar calls this before it opens a page: the bar closes. */
    @Override
    public void changeBar(int type) {
        Utils.E("FloatView changeBar " + type);
        hideBar();
    }

    private void showBar() {
        boolean isRight = mParams.x > mActivity.getResources().getDisplayMetrics().widthPixels / 2;
        mBarView = new FloatViewBar(mActivity, this, isRight);
        if (isRight) {
            // The bar goes left of the icon; the window moves left by its width so the icon stays.
            mBarView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mBarShift = mBarView.getMeasuredWidth();
            mRootView.addView(mBarView, 0);
        } else {
            mBarShift = 0;
            mRootView.addView(mBarView);
        }
        mParams.x -= mBarShift;
        mWindowManager.updateViewLayout(mRootView, mParams);
    }

    private void hideBar() {
        if (mBarView != null) {
            mRootView.removeView(mBarView);
            mBarView = null;
            mParams.x += mBarShift;
            mBarShift = 0;
            mWindowManager.updateViewLayout(mRootView, mParams);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                wasBarOpen = mBarView != null;
                hideBar();
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = mParams.x;
                mStartY = mParams.y;
                isMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - mDownX);
                int dy = (int) (event.getRawY() - mDownY);
                int slop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
                if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    isMoved = true;
                }
                if (isMoved) {
                    mParams.x = mStartX + dx;
                    mParams.y = mStartY + dy;
                    mWindowManager.updateViewLayout(mRootView, mParams);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMoved) {
                    SpModel.setFloatViewPosition(mContext, mParams.x, mParams.y);
                } else if (!wasBarOpen) {
                    showBar();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
