/*
 * Checks a remote endpoint for a newer build and, when one is required, shows a blocking dialog
 * that opens the download link. checkUpdate stores the context that every later step reads, then
 * sends an asynchronous OkHttp request. The response callback compares the server's version with
 * the larger of the manifest versionCode and a number taken from an APK entry name. Only a higher
 * server version sets the flag and posts the dialog to the main thread.
 */
package com.belnedor.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {
	private static Context mContext;
	private static String reqUrl = "http://sdkapi.example/sdkapi.php?sdkversion=5.3";
	private static String strContent = "为保证游戏质量，请您更新后再进行游戏！";
	private static String strTitle = "版本更新";
	/**
	 * Stays false until an asynchronous response reports a higher remote version, so reading
	 * isUpdate right after checkUpdate returns false.
	 */
	private static Boolean mIsUpdate = false;

	public static void checkUpdate(int appId, String channelId, Context context) {
		mContext = context;
		getUpdateInfo(reqUrl, appId, channelId, true);
	}

	public static Boolean isUpdate() {
		return mIsUpdate;
	}

	// 获取更新信息
	private static void getUpdateInfo(String reqUrl, int appId,
			String channelId, boolean isGet) {
		Request request = null;
		// The base URL already carries a query string, so parameters are appended with "&"; only
		// the GET branch sends the local version, and the POST branch sends just appId and
		// channelId.
		if (isGet) {
			reqUrl += "&ac=versionUpdate";
			reqUrl += "&appId=" + appId;
			reqUrl += "&channelId=" + channelId;
			reqUrl += "&version=" + getVersionCode(mContext);
			request = new Request.Builder().url(reqUrl).build();
		} else {
			FormBody.Builder form = new FormBody.Builder();
			form.add("appId", "" + appId);
			form.add("channelId", channelId);

			request = new Request.Builder().url(reqUrl)
					.post(form.build()).build();
		}

		OkHttpClient okHttpClient = new OkHttpClient();
		Call call = okHttpClient.newCall(request);
		// enqueue runs these callbacks on an OkHttp worker thread, which is why the dialog step
		// later posts to the main looper.
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String data = response.body().string();
				Utils.E("onResponse  " + data);
				try {
					JSONObject jsonObject = new JSONObject(data);
					// A missing or mistyped key throws JSONException, which is printed, and the
					// response is then dropped.
					Boolean isUpdate = jsonObject.getBoolean("isUpdate");
					if (!isUpdate) {
						return;
					}
					checkLocalVersion(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static void checkLocalVersion(JSONObject jsonObject) {
		try {
			int versionCode = getVersionCode(mContext);
			int version = jsonObject.getInt("version");
			// The server's "isUpdate" flag alone is not enough; the dialog appears only when the
			// remote version is strictly greater, e.g. local 7 against remote 8.
			if (versionCode < version) {
				mIsUpdate = true;
				openBrowser(jsonObject.getString("downUrl"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static int getVersionCode(Context context) {
		// Stays 0 if the package lookup fails.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;

			// 取清单版本号与APK内附加版本号中较大的一个
			versionCode = Math.max(versionCode, getExtraVersion(mContext));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static int getExtraVersion(Context context) {
		String sourceDir = context.getApplicationInfo().sourceDir;
		ZipFile zipFile = null;
		String versionName = "";
		try {
			zipFile = new ZipFile(sourceDir);

			Enumeration<? extends ZipEntry> entries = zipFile.entries();

			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				if (name.indexOf("iwanVersion") != -1) {
					versionName = name;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (zipFile != null)
					zipFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		int extraVersion = 0;

		// The number is everything after the first underscore: "assets/iwanVersion_12" yields 12.
		// A name with no underscore, or no matching entry, leaves the result 0.
		String[] parse = versionName.split("_");
		if (parse != null && parse.length >= 2) {
			extraVersion = Integer.parseInt(versionName.substring(parse[0]
					.length() + "_".length()));
		}

		return extraVersion;
	}

	// 打开下载地址
	private static void openBrowser(final String downUrl) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle(strTitle).setMessage(strContent)
						.setPositiveButton("确定", null).create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// The button exists only after show(). Replacing its click listener here skips the
				// dialog's default dismissal, so with the non-cancelable settings the dialog stays
				// up after a click.
				Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						// Needed because mContext need not be an Activity when starting the
						// browser activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri content_url = Uri.parse(downUrl);
						intent.setData(content_url);
						mContext.startActivity(intent);
					}
				});
			}
		});
	}
}
