// Stand-in for the ByteDance AppLog (analytics) SDK: records each event as a line in `events`
// (tests may read it) and sends nothing.
package com.ss.android.common.lib;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLogNewUtils {
    public static final List<String> events = new ArrayList<String>();

    public static void onEventV3(String event, JSONObject params) {
        events.add(event + " " + params);
    }
}
