/*
 * Holds compile-time constants for the SDK: API host and endpoint URLs carrying the SDK version,
 * floating-bar position codes and app key values.
 */
package com.belnedor.sdk.data;

public interface Config {
	
	String WX_H5_URL ="http://sdkapi.sample-sdk.example";
	
	String HOST = "sdkapi.sample-sdk.example";
	String HOST_NAME = "SAMPLESDK";
	/**
	 * Config.SDKVERSION is qualified because a simple-name reference to a constant declared
	 * further down would not compile.
	 */
	String URL_MAIN = "http://"+HOST+"/sdkapi.php?sdkversion="+ Config.SDKVERSION;
	String QQ_CALLBACKURL =  "http://"+HOST+"/sdkapi.php?sdkversion="+ Config.SDKVERSION+"&ac=qqlogin";
	String SINA_CALLBACKURL = "http://"+HOST+"/sdkapi.php?sdkversion="+ Config.SDKVERSION;
	String USERNAME_PREFIX = "IW";
	
	String SDKVERSION="5.3";
	String PRE_SDK="SAMPLESDK";
	
	int SHOW_BAR_LEFT = 0;
	int SHOW_BAR_RIGHT = 1;
	int SHOW_BTN = 2;

	String APP_KEY = "YOUR_APP_KEY";
	String PUBLIC_KEY = "";
	String TRACKING_SDK_KEY="";
	int APPKEY = 123;

	String MEDIATOR_SDK_APK_NAME = "MediatorSDK.apk";
	String MEDIATOR_SDK_PACKAGE_NAME = "com.cy.sdk.iwanhudong";
}
