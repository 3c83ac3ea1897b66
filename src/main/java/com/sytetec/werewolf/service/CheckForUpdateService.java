/*
 * Downloads an app package from the URL in the start intent, shows its progress in a notification,
 * and opens the system installer only when the file's package name and signatures match the
 * installed app. onStartCommand passes the URL to startUpdate, which posts the notification and
 * then calls getAppFile. The download callback updates that notification while data arrives, and
 * cancels it and stops the service when the download ends. startUpdate must set the builder and
 * manager fields before the callback uses them.
 */
package com.sytetec.werewolf.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.utils.CommonUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Arrays;

/**
 * 更新或检查功能
 */
public class CheckForUpdateService extends Service {

    /**
     * The start, progress and cancel calls share one notification id, so each notify replaces the
     * last one.
     */
    private static final int ID = 1;
    private Notification.Builder builder;
    private NotificationManager updateNotificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String fileUrl = intent.getStringExtra("fileUrl");
        startUpdate(fileUrl);
        // A restart after the process was killed hands the same intent back, so the URL is there.
        return START_REDELIVER_INTENT;
    }

    /**
     * 开始更新,发起通知栏
     */
    public void startUpdate(String fileUrl) {
        updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new Notification.Builder(this);
        builder.setContentTitle("开始下载");
        builder.setSmallIcon(R.drawable.icon);
        updateNotificationManager.notify(ID, builder.build());
        getAppFile(fileUrl);
    }

    /**
     * 申请下载
     */
    public void getAppFile(final String requestFileUrl) {
        RequestCall requestCall = OkHttpUtils.get()
                .url(requestFileUrl)
                .build();
        // The file is saved in the root of external storage, under a name that
        // CommonUtils.generateNum gives.
        requestCall.execute(new FileCallBack(Environment
                .getExternalStorageDirectory().getAbsolutePath(), CommonUtils
                .generateNum()) {

            @Override
            public void inProgress(float progress) {
                builder.setContentTitle("正在下载面杀助手");
                Log.d("progress", String.valueOf(progress));
                // Progress is multiplied by 100 and shown with one decimal, so 0.456 shows as
                // 45.6%.
                builder.setContentText("下载进度 " + String.format("%.1f", progress * 100) + "%");
                updateNotificationManager.notify(ID, builder.build());
            }

            @Override
            public void onError(Request request, Exception e) {
                updateNotificationManager.cancel(ID);
                stopSelf();
            }

            @Override
            public void onResponse(File response) {
                // A missing file, or one that fails the signature check, is deleted and the update
                // stops without installing.
                if (response == null || !hasSameSignature(response)) {
                    if (response != null) {
                        response.delete();
                    }
                    updateNotificationManager.cancel(ID);
                    stopSelf();
                    return;
                }
                Uri uri = Uri.fromFile(response);
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK is needed because the activity is started from a service context, not
                // from an activity.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                updateNotificationManager.cancel(ID);
                stopSelf();
            }
        });
    }

    /**
     * Reads signatures from the downloaded archive and from the installed package. Returns true
     * only if the package name matches this app and both signature arrays are equal element by
     * element. An unreadable archive, an empty signature list or a failed lookup returns false.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns the service itself through MsgBinder, and onBind does not start a
        // download.
        return new MsgBinder();
    }

    public class MsgBinder extends Binder {
        public CheckForUpdateService getService() {
            return CheckForUpdateService.this;
        }
    }
}
