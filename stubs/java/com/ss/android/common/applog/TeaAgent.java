// Stand-in for the ByteDance AppLog (analytics) SDK: records each call as a line in `events`
// (tests may read it) and sends nothing.
package com.ss.android.common.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TeaAgent {
    public static final List<String> events = new ArrayList<String>();

    public static void init(TeaConfig config) {
        events.add("init " + config.appName + " " + config.channel + " " + config.aid);
    }

    public static void onResume(Context context) {
        events.add("resume");
    }

    public static void onPause(Context context) {
        events.add("pause");
    }

    public static void setUserUniqueID(String id) {
        events.add("user " + id);
    }
}
