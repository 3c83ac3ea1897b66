package com.sytetec.werewolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.ServerTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RollActivityTest extends ServerTestCase {

    @Test
    public void chosenCandidatesGetARandomFirstSpeaker() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://roll"));
        intent.putExtra("totalAmount", 6);
        RollActivity activity = launch(intent);
        GridView seats = activity.findViewById(R.id.operation_gridview);
        assertEquals(6, seats.getAdapter().getCount());
        seats.getChildAt(0).performClick();
        seats.getChildAt(4).performClick();
        seats.getChildAt(2).performClick();
        seats.getChildAt(4).performClick();

        activity.findViewById(R.id.role_btn).performClick();
        assertEquals("1号.3号.竞选警长", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        String order = ShadowToast.getTextOfLatestToast();
        assertTrue(order, order.matches("[13]号玩家开始,向[大小]号发言"));
        assertTrue(activity.isFinishing());
    }
}
