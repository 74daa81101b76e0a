/*
 * Process-wide singleton holding the application context and one listener. download queues a
 * DownloadManager request that saves into the public Download folder, naming the file after the
 * URL's last path segment. It then registers a receiver for completion broadcasts and returns the
 * id. When the broadcast for that id arrives, the receiver unregisters itself and reports 100 and
 * then completion to the listener. A listener must therefore be set before any download completes.
 */
package com.belnedor.sdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * 下载文件: hands a page's download link to the system DownloadManager (into the public
 * Download folder) and tells the listener when that download is complete.
 */
public class DownloadFile {

    public interface OnDownloadListener {
        void OnComplet();

        void UpDatePorcess(int process);
    }

    private static DownloadFile sDownloadFile;
    private Context mContext;
    private OnDownloadListener mListener;

    private DownloadFile(Context context) {
        // Keeps the application context so the singleton holds no activity; the receiver is
        // registered and unregistered on this same context.
        mContext = context.getApplicationContext();
    }

    public static DownloadFile getInstance(Context context) {
        if (sDownloadFile == null) {
            // Only the first caller's context is kept; later calls return the same instance
            // whatever context they pass.
            sDownloadFile = new DownloadFile(context);
        }
        return sDownloadFile;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        mListener = listener;
    }

    /** Queues the download; returns its DownloadManager id, or -1 when it cannot be queued. */
    public long download(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            final long id = manager.enqueue(request);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Every completed download is broadcast to each receiver. Ids other than this
                    // one are ignored, so parallel downloads keep their own receivers.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                        return;
                    }
                    mContext.unregisterReceiver(this);
                    // Progress is reported only once, as 100, and only at completion.
                    mListener.UpDatePorcess(100);
                    mListener.OnComplet();
                }
            };
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The completion broadcast comes from the system's download process.
            if (Build.VERSION.SDK_INT >= 33) {
                mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(receiver, filter);
            }
            return id;
        } catch (Exception e) {
            Utils.E("DownloadFile download " + e.toString());
            return -1;
        }
    }
}
