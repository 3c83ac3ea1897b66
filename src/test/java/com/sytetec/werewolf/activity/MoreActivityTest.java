/*
 * Tests the more screen and the screens it opens: the version check's reply for each server state,
 * the three info pages filled from commonDesc, and the feedback form's enabling, failure and
 * success paths. Each server state comes from restarting the test server with new settings. Exits
 * are turned into exceptions so the JVM keeps running.
 */
package com.sytetec.werewolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.ServerTestCase;
import com.sytetec.werewolf.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MoreActivityTest extends ServerTestCase {

    private MoreActivity open() {
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://more")));
    }

    private void checkForUpdate(MoreActivity more) {
        // Counting earlier requests lets repeated checks wait for a new one instead of matching an
        // old request.
        int sent = requests("validateVersion").size();
        more.findViewById(R.id.update_layout).performClick();
        waitFor(() -> requests("validateVersion").size() > sent);
        awaitAnswer();
    }

    /** Runs an action that is to close the app through System.exit(0). */
    private static void assertExits(Runnable action) {
        // checkExit turns System.exit into a SecurityException so the test run survives;
        // checkPermission allows everything else, and finally puts the previous manager back even
        // when an assertion fails.
        SecurityManager host = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // The AssertionError from fail is not a SecurityException, so it passes through the
            // catch and fails the test.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(host);
        }
    }

    @Test
    public void checkForUpdatesAnswersEachCode() throws Exception {
        MoreActivity more = open();
        checkForUpdate(more);
        // The app and the default server both have version 1, so the reply is only a toast.
        assertEquals("已经是最高版本", ShadowToast.getTextOfLatestToast());

        startServer(2, false, false);
        checkForUpdate(more);
        assertEquals("发现新版本,是否更新?", dialogMessage());
        // Read with true as the default, so a missing key would also fail the check.
        assertFalse((Boolean) SharedPreferencesUtils.get(more, "isForce", true));

        startServer(2, true, false);
        checkForUpdate(more);
        assertEquals("当前版本已停止使用,请更新后继续", dialogMessage());
        // A forced update stores isForce as true, the flag that makes the home screen check again
        // on its next launch.
        assertTrue((Boolean) SharedPreferencesUtils.get(more, "isForce", false));

        assertExits(() -> press(DialogInterface.BUTTON_NEGATIVE));

        startServer(1, false, true);
        checkForUpdate(more);
        assertEquals("系统维护中", ShadowToast.getTextOfLatestToast());
        // In maintenance the app exits by itself within two seconds of looper time after the
        // toast.
        assertExits(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)));

        // With the server stopped the request fails; the error toast arrives later, so waitFor
        // polls for it.
        server.stop();
        more.findViewById(R.id.update_layout).performClick();
        waitFor(() -> "网络连接出错".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void infoPagesShowTheServersTextForTheirType() {
        MoreActivity more = open();
        int[] rows = {R.id.appintru_layout, R.id.werewolf_layout, R.id.contect_layout};
        String[] titles = {"app介绍", "狼人杀规则", "联系我们"};
        String[] texts = {"狼人杀助手:", "狼人杀规则:", "联系我们:"};
        for (int i = 0; i < rows.length; i++) {
            more.findViewById(rows[i]).performClick();
            WebViewActivity page = next(more);
            assertEquals(titles[i], page.getTitle().toString());
            // Each row asks commonDesc with its own type: 1 to 3 in row order.
            assertEquals("/lyingman/commonDesc userId=" + DEVICE + " type=" + (i + 1), awaitRequest("commonDesc"));
            awaitAnswer();
            String text = ((TextView) page.findViewById(R.id.web_text)).getText().toString();
            assertTrue(text, text.startsWith(texts[i]));
        }
    }

    @Test
    public void feedbackSubmitsOnlyText() {
        MoreActivity more = open();
        more.findViewById(R.id.suggest_layout).performClick();
        FeedbackActivity feedback = next(more);
        EditText text = feedback.findViewById(R.id.feedback_edit);
        // Submit is enabled only while the feedback text is non-empty, and turns off again when
        // the text is cleared.
        assertFalse(feedback.findViewById(R.id.feedback_btn).isEnabled());
        text.setText("很好用");
        assertTrue(feedback.findViewById(R.id.feedback_btn).isEnabled());
        text.setText("");
        assertFalse(feedback.findViewById(R.id.feedback_btn).isEnabled());
        text.setText("语音再大声些");
        ((EditText) feedback.findViewById(R.id.mobile_edit)).setText("13800000000");

        // A failed send leaves the screen open with the typed text kept.
        server.stop();
        feedback.findViewById(R.id.feedback_btn).performClick();
        waitFor(() -> "网络连接出错".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        assertEquals("语音再大声些", text.getText().toString());
    }

    @Test
    public void feedbackPostsContentAndContactThenCloses() {
        MoreActivity more = open();
        more.findViewById(R.id.suggest_layout).performClick();
        FeedbackActivity feedback = next(more);
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("语音再大声些");
        ((EditText) feedback.findViewById(R.id.mobile_edit)).setText("13800000000");
        feedback.findViewById(R.id.feedback_btn).performClick();
        // The text and the phone number reach the server as the content and contact form values.
        assertEquals("/lyingman/feedBack userId=" + DEVICE + " content=语音再大声些 contact=13800000000", awaitRequest("feedBack"));
        awaitAnswer();
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // After the thank-you toast the form closes itself.
        assertTrue(feedback.isFinishing());
    }
}
