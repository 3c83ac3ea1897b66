/*
 * Tests the home screen. On launch it calls validateVersion unless a check ran within the last day
 * and no forced update is pending, and it stays silent when the app is current. Its three buttons
 * open the room screen in create or enter mode and the more screen.
 */
package com.sytetec.werewolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.ServerTestCase;
import com.sytetec.werewolf.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTestCase {

    @Test
    public void launchChecksForUpdateAndButtonsOpenScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("/lyingman/validateVersion userId=" + DEVICE + " isAndroid=1 version=1", awaitRequest("validateVersion"));
        awaitAnswer();
        // The default server's latest version is 1, equal to the app's, so no toast appears.
        assertNull("silent when up to date", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.create_btn).performClick();
        assertStarted(activity, RoomActivity.class, "create");
        activity.findViewById(R.id.add_btn).performClick();
        assertStarted(activity, RoomActivity.class, "enter");
        activity.findViewById(R.id.more_btn).performClick();
        assertStarted(activity, MoreActivity.class, null);
    }

    @Test
    public void launchChecksAgainOnlyWhenForcedOrADayHasPassed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A showDate one hour back counts as a recent check; the sleep gives any request time to
        // reach the server before asserting that none came.
        SharedPreferencesUtils.put(context, "showDate", System.currentTimeMillis() - 60 * 60 * 1000L);
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(300);
        assertEquals(0, requests("validateVersion").size());

        // A pending forced update overrides the one-day wait; once the answer says the update
        // isn't forced, isForce is stored as false again.
        SharedPreferencesUtils.put(context, "isForce", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitRequest("validateVersion");
        awaitAnswer();
        assertFalse((Boolean) SharedPreferencesUtils.get(context, "isForce", true));

        // 25 hours back passes the one-day limit, so a second request arrives.
        SharedPreferencesUtils.put(context, "showDate", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> requests("validateVersion").size() == 2);
    }

    /**
     * Resolves the intent through the package manager to check the manifest route; key selects the
     * room screen's mode and is null for the more screen.
     */
    private static void assertStarted(MainActivity activity, Class<?> screen, String key) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(screen.getName(), info.activityInfo.name);
        assertEquals(key, intent.getStringExtra("key"));
    }
}
