/*
 * Checks the speaking-order screen for six seats. Taps in the grid toggle candidates, and the
 * confirm button lists them in a dialog. Accepting the dialog toasts who speaks first and in which
 * direction, then the screen finishes.
 */
package com.sytetec.werewolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Checkable;
import android.widget.GridView;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.ServerTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RollActivityTest extends ServerTestCase {

    /** The speaking-order screen for six seats, as the role screen's menu opens it. */
    private static RollActivity open() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://roll"));
        intent.putExtra("totalAmount", 6);
        return launch(intent);
    }

    @Test
    public void chosenCandidatesGetARandomFirstSpeaker() {
        RollActivity activity = open();
        GridView seats = activity.findViewById(R.id.operation_gridview);
        assertEquals(6, seats.getAdapter().getCount());
        seats.getChildAt(0).performClick();
        seats.getChildAt(4).performClick();
        seats.getChildAt(2).performClick();
        // Seat 5 is tapped twice, which clears it again, so only seats 1 and 3 remain candidates.
        seats.getChildAt(4).performClick();

        activity.findViewById(R.id.role_btn).performClick();
        assertEquals("1号.3号.竞选警长", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        String order = ShadowToast.getTextOfLatestToast();
        // The first speaker and the direction are random, so only the form is checked: one of the
        // chosen seats, speaking toward higher or lower seats.
        assertTrue(order, order.matches("[13]号玩家开始,向[大小]号发言"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReusedSeatShowsItsOwnChoiceAndNoCandidateIsSaid() {
        RollActivity activity = open();
        GridView seats = activity.findViewById(R.id.operation_gridview);
        seats.getChildAt(0).performClick();
        assertTrue(((Checkable) seats.getChildAt(0)).isChecked());
        // Reusing seat 1's view for position 1 must show position 1's own unchecked state, not the
        // stale check.
        assertFalse(((Checkable) seats.getAdapter().getView(1, seats.getChildAt(0), seats)).isChecked());
        // Clicking the view given back for position 0 clears seat 1, so no candidate is left and
        // the dialog shows only the bare text.
        seats.getAdapter().getView(0, seats.getChildAt(0), seats).performClick();

        activity.findViewById(R.id.role_btn).performClick();
        assertEquals("竞选警长", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("没有玩家竞选警长", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
