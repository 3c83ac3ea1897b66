/*
 * Small view helpers: dp-to-pixel conversion and the update prompt that hands the download to
 * CheckForUpdateService.
 */
package com.sytetec.werewolf.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.sytetec.werewolf.service.CheckForUpdateService;

public class ViewUtils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Asks to update; confirming downloads fileUrl in CheckForUpdateService. A forced update can't
     * be dismissed: declining it closes the app instead of carrying on with the old version.
     */
    public static void showUpdateDialog(final Activity activity, final String fileUrl, final boolean isForce) {
        // A forced prompt isn't cancelable, so the back key and outside taps can't close it; only
        // its two buttons end it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("版本更新")
                .setMessage(isForce ? "当前版本已停止使用,请更新后继续" : "发现新版本,是否更新?")
                .setCancelable(!isForce)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, CheckForUpdateService.class);
                        // The download address travels to the service in the "fileUrl" extra.
                        intent.putExtra("fileUrl", fileUrl);
                        activity.startService(intent);
                    }
                })
                .setNegativeButton(isForce ? "退出" : "以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isForce) {
                            // Ends the whole process; for an optional update the button only lets
                            // the dialog close.
                            System.exit(0);
                        }
                    }
                });
        builder.show();
    }
}
