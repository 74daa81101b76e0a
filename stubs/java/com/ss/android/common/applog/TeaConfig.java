// Stand-in for the ByteDance AppLog (analytics) SDK: the settings TeaConfigBuilder makes for TeaAgent.init.
package com.ss.android.common.applog;

public class TeaConfig {
    public String appName;
    public String channel;
    public int aid;
}
