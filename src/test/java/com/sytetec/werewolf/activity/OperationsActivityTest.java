/*
 * Drives the night-action screen under Robolectric. Each test sets the static WereWolfConstants
 * fields and an intent the way the role screen does. It then taps grid entries and reads back the
 * grid labels, the confirmation line and the confirm button's state. The first two tests never
 * contact a server. The third first builds a started game through call(), so that the confirm
 * button's request reaches a game in progress. Because the constants are static and shared, open()
 * rewrites them right before each launch, so every screen sees its own role.
 */
package com.sytetec.werewolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.ServerTestCase;
import com.sytetec.werewolf.constant.WereWolfConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OperationsActivityTest extends ServerTestCase {

    /** The night screen as the role screen opens it, for this phone at seat 1 of four. */
    private static OperationsActivity open(int roleId, int target, int witchConfig1, int witchConfig2) {
        // These fields are static, so each open() overwrites whatever the previous screen in the
        // same test set; seat 1 is this phone's own seat.
        WereWolfConstants.roleId = roleId;
        WereWolfConstants.tableNum = 1;
        WereWolfConstants.roomId = 1;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://operation"));
        // Four seats, so the grid shows seats 1 to 4 plus, for some roles, one extra skip entry.
        intent.putExtra("totalAmount", 4);
        // A positive target is the seat reported dead last night; -2 is shown as the antidote
        // already being used.
        intent.putExtra("target", target);
        // As the witch test shows, 2 and 2 forbid using both potions in one night and saving
        // oneself, while 1 lifts the limit named by each value.
        intent.putExtra("witchConfig1", witchConfig1);
        intent.putExtra("witchConfig2", witchConfig2);
        return launch(intent);
    }

    private static void tap(Activity activity, int position) {
        ((GridView) activity.findViewById(R.id.operation_gridview)).getChildAt(position).performClick();
        // Idling the main looper runs anything the click queued, so the next assertion sees
        // settled views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String labels(Activity activity) {
        GridView grid = activity.findViewById(R.id.operation_gridview);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every child is read as a TextView; labels are joined with spaces and the trailing
            // one trimmed, e.g. "1 2 3 4 空刀".
            sb.append(((TextView) grid.getChildAt(i)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    private static String confirm(Activity activity) {
        return ((TextView) activity.findViewById(R.id.confirm_text)).getText().toString();
    }

    @Test
    public void eachRoleMapsPositionsToSeatsAndSkipEntries() {
        // For this role the skip entry comes last, so position n is seat n+1: position 2 is seat 3
        // and position 4 means no kill; the button stays off until a choice is made.
        OperationsActivity wolf = open(11, 0, 0, 0);
        assertEquals("1 2 3 4 空刀", labels(wolf));
        assertFalse(wolf.findViewById(R.id.role_btn).isEnabled());
        tap(wolf, 2);
        assertEquals("您今晚要猎杀的是 3 号玩家", confirm(wolf));
        tap(wolf, 4);
        assertEquals("您今晚要空刀", confirm(wolf));

        OperationsActivity guard = open(4, 0, 0, 0);
        assertEquals("1 2 3 4 空守", labels(guard));
        tap(guard, 4);
        assertEquals("您今晚空守", confirm(guard));
        tap(guard, 0);
        assertEquals("您今晚要守护的是 1 号玩家", confirm(guard));

        OperationsActivity seer = open(3, 0, 0, 0);
        assertEquals("1 2 3 4", labels(seer));
        tap(seer, 3);
        assertEquals("您今晚验的是 4 号玩家", confirm(seer));

        // Position 0 is seat 1, this phone's own seat, so choosing it is refused and the button
        // stays disabled; any other seat enables it.
        OperationsActivity child = open(12, 0, 0, 0);
        tap(child, 0);
        assertEquals("不要选择自己为偶像.", confirm(child));
        assertFalse(child.findViewById(R.id.role_btn).isEnabled());
        tap(child, 1);
        assertEquals("您选择的偶像是 2 号玩家", confirm(child));
        assertTrue(child.findViewById(R.id.role_btn).isEnabled());

        // Here the skip entry comes first, so position n is seat n: position 3 names seat 3, not
        // 4, and position 0 clears the poison.
        OperationsActivity witch = open(2, 0, 0, 0);
        assertEquals("不毒 1 2 3 4", labels(witch));
        tap(witch, 3);
        assertEquals("今晚不救人,毒杀3号玩家", confirm(witch));
        tap(witch, 0);
        assertEquals("今晚不救人,不毒人", confirm(witch));
    }

    @Test
    public void witchSavesUnderHerRules() {
        OperationsActivity single = open(2, 3, 2, 2);
        assertEquals("不可双开 不可自救", single.getTitle().toString());
        assertEquals("女巫,昨夜死的是3号.", ((TextView) single.findViewById(R.id.witch_textview)).getText().toString());
        // With both limits on, save and poison exclude each other. Checking save after picking
        // position 2 moves the grid back to the skip entry, and a later tap on 2 still leaves
        // poison off.
        tap(single, 2);
        single.<RadioButton>findViewById(R.id.save).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("今晚救人,不毒人", confirm(single));
        assertTrue(((CheckedTextView) ((GridView) single.findViewById(R.id.operation_gridview)).getChildAt(0)).isChecked());
        tap(single, 2);
        assertEquals("今晚救人,不毒人", confirm(single));

        // With the first limit lifted, save and a poison on position 2 (seat 2) can both stand.
        OperationsActivity both = open(2, 3, 1, 2);
        both.<RadioButton>findViewById(R.id.save).setChecked(true);
        tap(both, 2);
        assertEquals("今晚救人,毒杀2号玩家", confirm(both));

        // Target 1 is this phone's own seat, so the second value decides whether save is offered;
        // target -2 disables it whatever the config says.
        assertFalse(open(2, 1, 1, 2).findViewById(R.id.save).isEnabled());
        assertTrue(open(2, 1, 1, 1).findViewById(R.id.save).isEnabled());
        OperationsActivity used = open(2, -2, 1, 1);
        assertEquals("女巫,的解药已经用过了.", ((TextView) used.findViewById(R.id.witch_textview)).getText().toString());
        assertFalse(used.findViewById(R.id.save).isEnabled());
    }

    @Test
    public void seerSeesTheResultThenClosesAndARefusalKeepsTheScreen() throws Exception {
        // The room holds two of role 3; this phone sits at seat 1, "other" at seat 2, and the game
        // is started so round 1 is live.
        call("createRoom", "userId", DEVICE, "pwd", "2468");
        call("initialRoom", "userId", DEVICE, "roomId", "1", "tableId", "0", "roleInfo", "{\"3\":2}", "configInfo", "{}");
        call("inputTableId", "userId", DEVICE, "roomId", "1", "tableId", "1", "lat", "0", "lng", "0");
        call("inputTableId", "userId", "other", "roomId", "1", "tableId", "2", "lat", "0", "lng", "0");
        call("startGame", "userId", DEVICE, "roomId", "1");
        OperationsActivity seer = open(3, 0, 0, 0);
        tap(seer, 1);
        seer.findViewById(R.id.role_btn).performClick();
        // Position 1 becomes target=2, and the round comes from the started game.
        assertEquals("/lyingman/seerAction userId=" + DEVICE + " roomId=1 round=1 target=2", awaitRequest("seerAction"));
        // The screen stays open while the result dialog shows; only its positive button sets
        // RESULT_OK and finishes it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("2号是好人", dialogTitle());
        assertFalse(seer.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(seer).getResultCode());
        assertTrue(seer.isFinishing());

        // Role 1 has no turn in this game, so the server refuses; its message is toasted and the
        // screen stays open for another try.
        OperationsActivity wolf = open(1, 0, 0, 0);
        tap(wolf, 1);
        wolf.findViewById(R.id.role_btn).performClick();
        awaitRequest("wolfKill");
        awaitAnswer();
        assertEquals("现在不是您的行动时间", ShadowToast.getTextOfLatestToast());
        assertFalse(wolf.isFinishing());
    }
}
