/*
 * Drives the role configuration screen through Robolectric against the local test server. Tapping
 * role tiles and answering their dialogs builds a per-group summary and a confirm prompt;
 * confirming posts the chosen roles to initialRoom and starts the table screen. The recommendation
 * menu opens a list screen for a result, and the chosen row's configuration fills the grids.
 */
package com.sytetec.werewolf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.ServerTestCase;
import com.sytetec.werewolf.constant.WereWolfConstants;

import org.junit.Test;

public class ConfigActivityTest extends ServerTestCase {

    private ConfigActivity open() {
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://config")));
    }

    /** Taps the role tile at a position of a grid. */
    private static void tap(Activity activity, int gridId, int position) {
        GridView grid = activity.findViewById(gridId);
        // Clicks role_item_ll inside the grid cell rather than the cell itself, then idles the
        // main looper so posted work, such as a dialog opening, runs before the caller checks.
        grid.getChildAt(position).findViewById(R.id.role_item_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the count dialog that a tile opened. */
    private static void enterCount(String count) {
        // The count dialog's input field has no id, so it is found by type in the dialog's view
        // tree.
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText(count);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static String summary(Activity activity) {
        return ((TextView) activity.findViewById(R.id.confirm_text)).getText().toString();
    }

    @Test
    public void configureRolesConfirmAndCreateTable() throws Exception {
        // A room must exist on the server before the table is created, and the app-wide roomId is
        // set to match it before the screen opens.
        call("createRoom", "userId", DEVICE, "pwd", "2468");
        WereWolfConstants.roomId = 1;
        ConfigActivity activity = open();
        View submit = activity.findViewById(R.id.submit);
        assertFalse(submit.isEnabled());
        int roles = 0;
        for (int grid : new int[]{R.id.gold_gridview, R.id.wolf_gridview, R.id.villager_gridview, R.id.other_gridview}) {
            roles += ((GridView) activity.findViewById(grid)).getChildCount();
        }
        assertEquals(13, roles);

        tap(activity, R.id.gold_gridview, 0);
        tap(activity, R.id.gold_gridview, 4);
        // Tapping tile 4 twice selects and then deselects it, so only tile 0 counts: one god role,
        // which is enough to enable submit.
        tap(activity, R.id.gold_gridview, 4);
        assertEquals("1神 ", summary(activity));
        assertTrue(submit.isEnabled());
        // This tile opens a rules dialog; checking savebox is what gives 可自救 in the confirm text
        // and "2":1 in configInfo below.
        tap(activity, R.id.gold_gridview, 1);
        ((CheckBox) latestDialog().findViewById(R.id.savebox)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        tap(activity, R.id.wolf_gridview, 0);
        enterCount("3");
        assertEquals("3", ((TextView) ((GridView) activity.findViewById(R.id.wolf_gridview)).getChildAt(0).findViewById(R.id.role_num)).getText().toString());
        tap(activity, R.id.villager_gridview, 0);
        enterCount("4");
        // Gold tiles 0 and 1 give 2 gods, then 3 wolves and 4 villagers: 9 players in all, as the
        // confirm title states.
        assertEquals("2神 3狼 4民 ", summary(activity));

        submit.performClick();
        assertEquals("本局游戏共9玩家", dialogTitle());
        assertEquals("\n3 x 狼\n1 x 女巫\n1 x 预言家\n4 x 民\n\n女巫规则:不可双开 可自救", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        String request = awaitRequest("initialRoom");
        // roleInfo maps role id to count and lists the ids in the same order as the confirm
        // message's lines; configInfo carries the rules chosen in the dialog.
        assertTrue(request, request.contains(" roleInfo={\"1\":3,\"2\":1,\"3\":1,\"5\":4} configInfo={\"1\":2,\"2\":1}"));
        awaitAnswer();
        // Only the data URI of the started intent is checked; the table screen itself is not
        // launched.
        assertEquals(Uri.parse("werewolf://table"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void recommendedConfigurationFillsTheScreen() {
        ConfigActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_recommond);
        EditText count = find(latestDialog().getWindow().getDecorView(), EditText.class);
        // Confirming with an empty count sets an error on the field and starts no list screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(count.getError());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.action_recommond);
        enterCount("9");
        // Kept so receiveResult below can match the list's result to this request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        ConfigListActivity list = launch(request);
        assertEquals("/lyingman/recommendConfig userId=" + DEVICE + " peopleNum=9", awaitRequest("recommendConfig"));
        awaitAnswer();
        RecyclerView rows = list.findViewById(R.id.configlist_recyclerview);
        // Rows bind only after the answer has been handled on the main looper, so the test waits
        // for them instead of checking once.
        waitFor(() -> rows.getChildCount() == 2);
        View row = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("9人白痴局", ((TextView) row.findViewById(R.id.reconfig_text)).getText().toString());
        assertEquals("女巫规则:不可双开 可自救", ((TextView) row.findViewById(R.id.rerule_text)).getText().toString());
        // Six entries: four god tiles plus wolves and villagers, matching the 4神 3狼 2民 summary
        // later.
        assertEquals(6, ((GridView) row.findViewById(R.id.reconfig_gridview)).getAdapter().getCount());

        row.findViewById(R.id.reconfig_layout).performClick();
        // Choosing a row sets a result and finishes the list; the result is handed back to the
        // config screen by hand, since the two activities were built separately.
        assertTrue(list.isFinishing());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4神 3狼 2民 ", summary(activity));
        activity.findViewById(R.id.submit).performClick();
        assertTrue(dialogMessage(), dialogMessage().endsWith("\n\n女巫规则:不可双开 可自救"));
    }
}
