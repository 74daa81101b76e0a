package com.belnedor.sdk.util;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.belnedor.sdk.window.FloatView;

/**
 * 悬浮窗服务: GMcenter binds it at start-up and drives the floating icon (window.FloatView)
 * through it.
 */
public class FloatViewService extends Service {

    private final IBinder mBinder = new FloatViewServiceBinder();

    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Called when the service connects. GMcenter binds from its constructor, before onCreate has
     * given it the game's activity, so activity is often null here: the icon is added later by
     * showFloat or, after a login, by FloatView.initParams.
     */
    public void init(Activity activity) {
        Utils.E("FloatViewService init " + activity);
        if (activity != null) {
            FloatView.getInstance(activity);
        }
    }

    public void showFloat(Activity activity) {
        FloatView.getInstance(activity).show(activity);
    }

    public void hideFloat(Activity activity) {
        FloatView.getInstance(activity).hide();
    }

    public void destroyFloat(Activity activity) {
        FloatView.getInstance(activity).remove();
    }
}
