/*
 * Exercises the role screen against the server that call() reaches. seated() builds a two-seat
 * room, copies this phone's room, seat, owner flag and dealt role into the static
 * WereWolfConstants fields, and launches the screen with the extras the seat screen passes. The
 * tests flip the card and drag the pull-to-refresh pager with synthetic touches. They follow the
 * night action into OperationsActivity and back, and use the menu to query last night, take over
 * as god and quit. Requests are checked by the string recorded for each, in the order the test
 * awaits them.
 */
package com.sytetec.werewolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.sytetec.werewolf.R;
import com.sytetec.werewolf.ServerTestCase;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.BannerModel;
import com.sytetec.werewolf.widget.pullviewpager.PullViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class RoleActivityTest extends ServerTestCase {

    /**
     * A room of the given roles whose owner is this phone or another one; this phone sits at seat 1
     * and "other" at seat 2. Returns the role screen as the seat screen opens it.
     */
    private RoleActivity seated(String roleInfo, boolean owner, ArrayList<BannerModel> pages) throws Exception {
        String ownerId = owner ? DEVICE : "other";
        call("createRoom", "userId", ownerId, "pwd", "2468");
        // Both players join before any test action, so each test starts from a full two-seat room.
        call("initialRoom", "userId", ownerId, "roomId", "1", "tableId", "0", "roleInfo", roleInfo, "configInfo", "{\"1\":2,\"2\":2}");
        String answer = call("inputTableId", "userId", DEVICE, "roomId", "1", "tableId", "1", "lat", "0", "lng", "0");
        call("inputTableId", "userId", "other", "roomId", "1", "tableId", "2", "lat", "0", "lng", "0");
        WereWolfConstants.roomNum = "2468";
        WereWolfConstants.roomId = 1;
        WereWolfConstants.tableNum = 1;
        WereWolfConstants.owner = owner ? 1 : 0;
        // The answer embeds its content as an escaped JSON string, so the pattern expects a
        // backslash before the quote; from ...roleId\":1,... it keeps 1.
        WereWolfConstants.roleId = Integer.parseInt(answer.replaceAll(".*roleId\\\\\":(\\d+).*", "$1"));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://role"));
        // totalAmount must match the two seats filled above.
        intent.putExtra("totalAmount", 2);
        intent.putParcelableArrayListExtra("additionalDesc", pages);
        return launch(intent);
    }

    private static BannerModel page(String title, String content) {
        // Title and content go into the JSON unescaped, so they must not contain quotes or
        // backslashes.
        return new Gson().fromJson("{\"title\":\"" + title + "\",\"content\":\"" + content + "\"}", BannerModel.class);
    }

    private static void flip(RoleActivity activity) {
        activity.findViewById(R.id.role_image).performClick();
        // idleFor advances the main looper clock by 700 ms, so delayed work the click posted
        // within that time has run before the views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private static void drag(View view, int action, float x) {
        // Arguments are downTime, eventTime, action, x, y and metaState; only x varies, y is fixed
        // at 10.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        // Events from obtain() go back to the shared pool once dispatched.
        event.recycle();
    }

    @Test
    public void cardFlipsToRoleAndBack() throws Exception {
        ArrayList<BannerModel> pages = new ArrayList<>();
        pages.add(page("身份", "狼人"));
        pages.add(page("配置", "狼人x2"));
        RoleActivity activity = seated("{\"1\":2}", false, pages);
        assertEquals("房间号:2468 号码牌:1", activity.getTitle().toString());
        PullViewPager pager = activity.findViewById(R.id.role_viewpager);
        assertEquals(2, pager.getViewPager().getAdapter().getCount());
        // One dot per page, so two pages give two dots.
        assertEquals(2, ((LinearLayout) pager.findViewById(R.id.pullviewpager_dotview)).getChildCount());

        // With a listener set, a pull left on the last page moves the pager and its right view with
        // the finger; moving back right of the down point calls the refresh off.
        List<PullViewPager> refreshed = new ArrayList<>();
        pager.setOnViewPagerRefreshListener(new PullViewPager.OnViewPagerRefreshListener() {
            public void onViewPagerRefresh(PullViewPager pullViewPager) {
                refreshed.add(pullViewPager);
            }

            public void onViewPagerSelected(int position) {
            }
        });
        // Jumping straight to the last page without animation puts the pull at the end of the
        // pager.
        pager.getViewPager().setCurrentItem(1, false);
        View right = pager.findViewById(R.id.pullviewpager_rightview);
        // The right view's resting offset is kept so its movement can be checked relative to it.
        float hidden = right.getTranslationX();
        drag(pager, MotionEvent.ACTION_DOWN, 250);
        drag(pager, MotionEvent.ACTION_MOVE, 240);
        // The final move sits 100 px left of the down point at 250, and both the pager and the
        // right view are shifted by exactly that.
        drag(pager, MotionEvent.ACTION_MOVE, 150);
        assertEquals(-100, pager.getViewPager().getTranslationX(), 0);
        assertEquals(hidden - 100, right.getTranslationX(), 0);
        // Moving back to 260, right of the down point, and lifting there cancels: no refresh is
        // reported and the pager returns to 0.
        drag(pager, MotionEvent.ACTION_MOVE, 260);
        drag(pager, MotionEvent.ACTION_UP, 260);
        assertTrue(refreshed.isEmpty());
        assertEquals(0, pager.getViewPager().getTranslationX(), 0);

        // For role 1 the first flip shows the wolf card, puts the role name in the title, hides
        // the pager and shows the action area.
        flip(activity);
        ImageView card = activity.findViewById(R.id.role_image);
        assertEquals(R.drawable.wolf, shadowOf(card.getDrawable()).getCreatedFromResId());
        assertEquals("狼人", activity.getTitle().toString());
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.custom_linlyout).getVisibility());
        assertEquals("开始猎杀", ((Button) activity.findViewById(R.id.enter_btn)).getText().toString());

        // A second flip restores the card back, the room title and the pager.
        flip(activity);
        assertEquals(R.drawable.defaultbg, shadowOf(card.getDrawable()).getCreatedFromResId());
        assertEquals("房间号:2468 号码牌:1", activity.getTitle().toString());
        assertEquals(View.VISIBLE, pager.getVisibility());

        flip(activity);
        // Starting the screen again while the card is face up turns it face down and hides the
        // action area.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(R.drawable.defaultbg, shadowOf(card.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.custom_linlyout).getVisibility());
    }

    @Test
    public void wolfKillsThenRoleScreenEndsTheAct() throws Exception {
        // This phone owns the room here, so it can start the game before acting.
        RoleActivity activity = seated("{\"1\":2}", true, null);
        call("startGame", "userId", DEVICE, "roomId", "1");
        flip(activity);
        activity.findViewById(R.id.enter_btn).performClick();
        assertEquals("/lyingman/roleReady userId=" + DEVICE + " roomId=1 round=1", awaitRequest("roleReady"));
        awaitAnswer();
        // Robolectric only records the intent, so the test launches OperationsActivity itself from
        // it.
        Intent request = shadowOf(activity).getNextStartedActivity();
        OperationsActivity operations = launch(request);
        GridView seats = operations.findViewById(R.id.operation_gridview);
        // Two seats plus the skip entry give three grid items.
        assertEquals(3, seats.getAdapter().getCount());
        seats.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView line = operations.findViewById(R.id.confirm_text);
        assertEquals("您今晚要猎杀的是 2 号玩家", line.getText().toString());
        assertTrue(line.isShown() && line.getWidth() > 0);
        operations.findViewById(R.id.role_btn).performClick();
        assertEquals("/lyingman/wolfKill userId=" + DEVICE + " roomId=1 round=1 target=2", awaitRequest("wolfKill"));
        awaitAnswer();
        assertTrue(operations.isFinishing());

        // Handing RESULT_OK back to the role screen is what makes it send endAct. The check
        // matches the escaped quote the state takes inside the answer.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        awaitRequest("endAct");
        waitFor(() -> call0("queryGameState").contains("currentState\\\":100"));
    }

    @Test
    public void endActIsRetriedOnFailureUpToItsBudget() throws Exception {
        RoleActivity activity = seated("{\"1\":2}", false, null);
        // Room 99 was never created, so every endAct fails.
        WereWolfConstants.roomId = 99;
        activity.onActivityResult(100, Activity.RESULT_OK, null);
        waitFor(() -> "网络连接出错".equals(ShadowToast.getTextOfLatestToast()));
        // Eleven requests are the first attempt and ten retries, after which the network error
        // toast appears.
        assertEquals(11, requests("endAct").size());
    }

    /**
     * Wraps the checked exception so the call can sit inside a waitFor lambda.
     */
    private String call0(String name) {
        try {
            return call(name, "userId", DEVICE, "roomId", "1");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void lastNightResultAssignsTheGod() throws Exception {
        RoleActivity activity = seated("{\"1\":2}", true, null);
        shadowOf(activity).clickMenuItem(R.id.action_query);
        awaitRequest("dawn");
        awaitAnswer();
        assertEquals("昨夜信息", dialogTitle());
        assertEquals("昨夜是平安夜\n\n" + activity.getString(R.string.last_message_content), dialogMessage());
        EditText seat = find(latestDialog().getWindow().getDecorView(), EditText.class);
        // Confirming with the seat box empty leaves an error on the field and sends nothing; the
        // single assignGod counted below proves it.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(seat.getError());

        shadowOf(activity).clickMenuItem(R.id.action_query);
        waitFor(() -> requests("dawn").size() == 2);
        awaitAnswer();
        // Seat 2 typed on the second try becomes tableId=2 in the request.
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText("2");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("/lyingman/assignGod userId=" + DEVICE + " roomId=1 tableId=2", awaitRequest("assignGod"));
        assertEquals(1, requests("assignGod").size());
    }

    @Test
    public void playerBecomesTheGodOnlyWhenAssigned() throws Exception {
        // The room is owned by "other", so this phone can become god only after the owner names
        // it.
        RoleActivity activity = seated("{\"5\":2}", false, null);
        shadowOf(activity).clickMenuItem(R.id.action_becomegod);
        awaitRequest("takeOverGod");
        waitFor(() -> "房主尚未指定您为上帝".equals(ShadowToast.getTextOfLatestToast()));

        // The owner names seat 1 directly through call(), and the retried takeOverGod then shows
        // every seat's role plus last night's result.
        call("assignGod", "userId", "other", "roomId", "1", "tableId", "1");
        shadowOf(activity).clickMenuItem(R.id.action_becomegod);
        waitFor(() -> requests("takeOverGod").size() == 2);
        assertEquals("/lyingman/takeOverGod userId=" + DEVICE + " roomId=1 tableId=1", requests("takeOverGod").get(1));
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("1号:平民\n2号:平民\n昨夜是平安夜", dialogMessage());
    }

    @Test
    public void quitEndsTheGameAndOwnerNeedsTwoBackPresses() throws Exception {
        RoleActivity player = seated("{\"5\":2}", false, null);
        // A player quits on the first request, with no warning.
        shadowOf(player).clickMenuItem(R.id.action_quit);
        assertEquals("/lyingman/endGame userId=" + DEVICE + " roomId=1", awaitRequest("endGame"));
        waitFor(player::isFinishing);

        WereWolfConstants.owner = 1;
        call("inputTableId", "userId", "other", "roomId", "1", "tableId", "1", "lat", "0", "lng", "0");
        RoleActivity owner = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://role")));
        // The owner's first back press only warns and sends nothing. The second sends endGame and
        // finishes, for two endGame requests in all.
        owner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("主机退出将导致其他人游戏中断.", ShadowToast.getTextOfLatestToast());
        assertFalse(owner.isFinishing());
        assertEquals(1, requests("endGame").size());
        owner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(owner::isFinishing);
        assertEquals(2, requests("endGame").size());
    }
}
