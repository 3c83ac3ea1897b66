/*
 * Checks the seat screen. sitAt() seeds a two-seat room, types a seat number and submits
 * inputTableId; the submit button is enabled only once something is typed. A valid seat stores the
 * seat and the dealt role, then opens the role screen with pages describing that role and
 * finishes. A seat out of range leaves the server's message as a toast.
 */
package com.sytetec.werewolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.ServerTestCase;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.BannerModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class TableActivityTest extends ServerTestCase {

    private TableActivity sitAt(String seat) throws Exception {
        call("createRoom", "userId", "owner", "pwd", "1357");
        call("initialRoom", "userId", "owner", "roomId", "1", "tableId", "0", "roleInfo", "{\"3\":1,\"5\":1}", "configInfo", "{\"1\":2,\"2\":2}");
        WereWolfConstants.roomId = 1;
        TableActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://table")));
        assertFalse(activity.findViewById(R.id.submit).isEnabled());
        ((EditText) activity.findViewById(R.id.query_num_edittext)).setText(seat);
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        activity.findViewById(R.id.submit).performClick();
        awaitRequest("inputTableId");
        awaitAnswer();
        return activity;
    }

    @Test
    public void seatDealsRoleAndOpensRoleScreen() throws Exception {
        TableActivity activity = sitAt("2");
        // Location goes out as doubles, hence 0.0 although the other tests pass "0".
        assertEquals("/lyingman/inputTableId userId=" + DEVICE + " roomId=1 tableId=2 lat=0.0 lng=0.0", requests("inputTableId").get(0));
        Intent role = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("werewolf://role"), role.getData());
        assertEquals(2, role.getIntExtra("totalAmount", 0));
        assertEquals(2, WereWolfConstants.tableNum);
        // The room holds one each of roles 3 and 5 and either may be dealt, so both are accepted.
        assertTrue(WereWolfConstants.roleId == 3 || WereWolfConstants.roleId == 5);
        ArrayList<BannerModel> pages = role.getParcelableArrayListExtra("additionalDesc");
        // The first page's title is built from the dealt role's name.
        assertEquals("您的身份:" + WereWolfConstants.getNameByRoleId(WereWolfConstants.roleId), pages.get(0).getTitle());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void seatOutOfRangeShowsServerMessage() throws Exception {
        // Seat 5 lies outside the range 1 to 2 of this room.
        TableActivity activity = sitAt("5");
        assertEquals("座位号须在1到2之间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
