package com.sytetec.werewolf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.ServerTestCase;
import com.sytetec.werewolf.activity.MoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CheckForUpdateServiceTest extends ServerTestCase {

    @Test
    public void updateDownloadsTheServersFileAndRefusesAForeignOne() throws Exception {
        startServer(2, false, false);
        MoreActivity more = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://more")));
        more.findViewById(R.id.update_layout).performClick();
        awaitRequest("validateVersion");
        awaitAnswer();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("http://www.game-server.example/lyingman/update.apk", start.getStringExtra("fileUrl"));

        // onStartCommand is called directly: startCommand would idle the looper and could run the
        // whole download's callbacks before the first notification is recorded.
        ServiceController<CheckForUpdateService> service = Robolectric.buildService(CheckForUpdateService.class, start).create();
        assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(start, 0, 1));
        NotificationManager notifications = (NotificationManager) more.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> shown = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                shown.add(shadowOf(notification).getContentTitle() + " " + shadowOf(notification).getContentText());
            }
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("/lyingman/update.apk", awaitRequest("update.apk"));
        assertEquals("开始下载 null", shown.get(0));
        assertTrue(shown.toString(), shown.contains("正在下载面杀助手 下载进度 100.0%"));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, Environment.getExternalStorageDirectory().listFiles().length);
    }
}
