/*
 * Covers the four-digit password screen, which the key extra sets to create or to join a room.
 * Digits typed into the first box spread across four boxes. Once the fourth arrives the screen
 * sends createRoom or enterRoom, stores the answer in WereWolfConstants and starts the next
 * screen. On refusal it toasts the server's message and stays.
 */
package com.sytetec.werewolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.ServerTestCase;
import com.sytetec.werewolf.constant.WereWolfConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RoomActivityTest extends ServerTestCase {

    private RoomActivity open(String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://room"));
        // "create" and "enter" pick the mode, which the title reflects.
        intent.putExtra("key", key);
        return launch(intent);
    }

    /** Types one digit into the first box, as the soft keyboard does. */
    private static void type(RoomActivity activity, String digits) {
        EditText first = activity.findViewById(R.id.room_first_number_edittext);
        for (char digit : digits.toCharArray()) {
            // Appending one character at a time mirrors key-by-key entry rather than setting the
            // whole text at once.
            first.append(String.valueOf(digit));
        }
    }

    private static String boxes(RoomActivity activity) {
        int[] ids = {R.id.room_first_number_edittext, R.id.room_second_number_textview,
                R.id.room_third_number_textview, R.id.room_forth_number_textview};
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append('[').append(((TextView) activity.findViewById(id)).getText()).append(']');
        }
        return sb.toString();
    }

    @Test
    public void createTypesPasswordDigitByDigitAndOpensConfiguration() {
        RoomActivity activity = open("create");
        assertEquals("创建房间", activity.getTitle().toString());
        // Idling lets the keyboard request run, so the soft input is already up for the first box.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        type(activity, "123");
        assertEquals("[1][2][3][]", boxes(activity));
        ((EditText) activity.findViewById(R.id.room_first_number_edittext)).setText("");
        assertEquals("[1][2][][]", boxes(activity));
        type(activity, "45");

        assertEquals("/lyingman/createRoom userId=" + DEVICE + " pwd=1245", awaitRequest("createRoom"));
        awaitAnswer();
        assertEquals("1245", WereWolfConstants.roomNum);
        assertEquals(1, WereWolfConstants.owner);
        // A successful create marks this phone as owner and opens the configuration screen.
        assertEquals(Uri.parse("werewolf://config"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void createWithPasswordInUseShowsServerMessageAndStays() throws Exception {
        // Another user already holds 7777, so the create is refused and no screen is started.
        call("createRoom", "userId", "other", "pwd", "7777");
        RoomActivity activity = open("create");
        type(activity, "7777");
        awaitRequest("createRoom");
        awaitAnswer();
        assertEquals("该房间密码已被使用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void joinGoesToSeatScreenOrStraightToRoleWhenSeated() throws Exception {
        call("createRoom", "userId", "owner", "pwd", "4321");
        // The room's role counts come back in readable form as roomInfo, "狼人x1 平民x1".
        call("initialRoom", "userId", "owner", "roomId", "1", "tableId", "0", "roleInfo", "{\"1\":1,\"5\":1}", "configInfo", "{\"1\":2,\"2\":2}");
        RoomActivity activity = open("enter");
        assertEquals("加入房间", activity.getTitle().toString());
        type(activity, "4321");
        awaitAnswer();
        // Not yet seated, so joining leads to the seat screen.
        assertEquals(Uri.parse("werewolf://table"), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(0, WereWolfConstants.owner);
        assertEquals(1, WereWolfConstants.roomId);
        assertEquals("狼人x1 平民x1", WereWolfConstants.roomInfo);

        // After this phone is seated at 2 on the server, the same join goes straight to the role
        // screen with its seat and seat count.
        call("inputTableId", "userId", DEVICE, "roomId", "1", "tableId", "2", "lat", "0", "lng", "0");
        activity = open("enter");
        type(activity, "4321");
        awaitAnswer();
        Intent role = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("werewolf://role"), role.getData());
        assertEquals(2, role.getIntExtra("totalAmount", 0));
        assertEquals(2, WereWolfConstants.tableNum);
    }

    @Test
    public void joinUnknownRoomShowsServerMessage() {
        // No room was created, so 9999 is unknown to the server.
        RoomActivity activity = open("enter");
        type(activity, "9999");
        awaitRequest("enterRoom");
        awaitAnswer();
        assertEquals("房间不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
