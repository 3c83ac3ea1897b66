/*
 * Shared base for the app's activities. It keeps the screen on, closes the activity on the
 * action-bar home arrow, and tracks one managed progress dialog through managedDialog and
 * managedDialogId, so that showProgressDialog and dismissDialog pair up across network callbacks.
 * sendCheckForUpdateRequest shows that dialog and posts the installed version code and device id
 * to the version endpoint. On the reply it dismisses the dialog, branches on the response code to
 * toast, exit the process or show an update dialog, and records the force flag in shared
 * preferences.
 */
package com.sytetec.werewolf.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.sytetec.werewolf.callback.CheckForUpdateCallback;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.CheckForUpdateModel;
import com.sytetec.werewolf.utils.SharedPreferencesUtils;
import com.sytetec.werewolf.utils.ViewUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

public class BaseActivity extends AppCompatActivity {

    private static final String VERSION_REQUEST = "http://www.game-server.example/lyingman/validateVersion";
    protected static final int DLG_PROGRESS = 64005;

    protected Dialog managedDialog;
    /**
     * Zero means no dialog is managed; dismissDialog then does nothing, so calling it twice or
     * before any dialog is shown is harmless.
     */
    protected int managedDialogId = 0;
    protected String dlgProgressTitle;

    public void dismissDialog() {

        if (managedDialogId != 0) {

            if (managedDialog != null && managedDialog.isShowing()) {
                managedDialog.dismiss();
            }
            dlgProgressTitle = null;
            managedDialogId = 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow just closes the activity; every other item falls through to
            // the superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * isIndex only suppresses the toast for the success code. The progress dialog shown here is
     * dismissed in both the error and the response callback.
     */
    public void sendCheckForUpdateRequest(final boolean isIndex) throws PackageManager.NameNotFoundException {
        showProgressDialog("请稍后...");
        SharedPreferencesUtils.put(BaseActivity.this, "showDate", System.currentTimeMillis());
        String versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "";
        // The server identifies the caller by device id and receives the version code as a decimal
        // string, e.g. versionCode 7 is sent as "7".
        RequestCall requestCall = OkHttpUtils.post().url(VERSION_REQUEST).addParams("userId", getImeiId()).addParams("isAndroid", "1").addParams("version", versionCode).build();
        requestCall.execute(new CheckForUpdateCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissDialog();
                Toast.makeText(BaseActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(CheckForUpdateModel response) {
                dismissDialog();
                // isForce is cleared on every reply and set again only for code 120, so it
                // reflects the latest answer.
                SharedPreferencesUtils.put(BaseActivity.this, "isForce", false);
                if (response.getCode() == WereWolfConstants.SUCCESS) {
                    if (!isIndex) {
                        Toast.makeText(BaseActivity.this, "已经是最高版本", Toast.LENGTH_SHORT).show();
                    }
                } else if (response.getCode() == 110) {
                    Toast.makeText(BaseActivity.this, "系统维护中", Toast.LENGTH_SHORT).show();
                    // The app closes once the toast has been on screen for its short duration.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, 2000);
                } else if (response.getCode() == 130) {
                    // Code 130 shows the update dialog with false as its third argument; code 120
                    // below passes true.
                    ViewUtils.showUpdateDialog(BaseActivity.this, response.getUrl(), false);
                } else if (response.getCode() == 120) {
                    SharedPreferencesUtils.put(BaseActivity.this, "isForce", true);
                    ViewUtils.showUpdateDialog(BaseActivity.this, response.getUrl(), true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Title and body are applied only when non-empty, so passing null leaves them out. The
     * negative button has an empty listener, so tapping it only closes the dialog.
     */
    public AlertDialog createCommonDialog(String title, String body, DialogInterface.OnClickListener confirmListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton("确定", confirmListener).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        if (!TextUtils.isEmpty(body)) {
            alertDialog.setMessage(body);
        }
        if (!TextUtils.isEmpty(title)) {
            alertDialog.setTitle(title);
        }
        return alertDialog;
    }


    public void showProgressDialog(String title) {
        // Any dialog already managed is closed first, so only one progress dialog is tracked at a
        // time.
        dismissDialog();
        dlgProgressTitle = title;
        ProgressDialog dlg = new ProgressDialog(this, 94);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The id is cleared only if this dialog is still the managed one, so dismissDialog
                // will not later try to dismiss a dialog the user cancelled.
                if (managedDialogId == DLG_PROGRESS) {
                    managedDialogId = 0;
                }
                dlgProgressTitle = null;
            }
        });

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Swallow the search key while the progress dialog is shown
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        dlg.setMessage(dlgProgressTitle == null ? "载入中..." : dlgProgressTitle);
        managedDialogId = DLG_PROGRESS;
        managedDialog = dlg;
        dlg.show();
    }

    /**
     * Device id from TelephonyManager, sent as userId in the requests of this class and its
     * subclasses.
     */
    public String getImeiId() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
}
