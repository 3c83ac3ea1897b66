/*
 * Checks how the role-count adapter totals the counts set on its QueryModel list for one type. It
 * reports a label and total through its callback, with getResult() leaving out roles whose count
 * is zero.
 */
package com.sytetec.werewolf.adapter;

import static org.junit.Assert.assertEquals;

import com.sytetec.werewolf.model.QueryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoleGridViewAdapterTest {

    /**
     * Holds the latest callback as "text/num".
     */
    private String reported;

    @Test
    public void totalsPerTypeAndResultWithoutUnchosenRoles() {
        List<QueryModel> roles = new ArrayList<>();
        roles.add(new QueryModel(1));
        roles.add(new QueryModel(11));
        roles.add(new QueryModel(7));
        RoleGridViewAdapter wolves = new RoleGridViewAdapter(RuntimeEnvironment.getApplication(), roles, 2);
        wolves.setRoleItemClickCallBack((text, num) -> reported = text + "/" + num);
        roles.get(0).setRoleNum(3);
        roles.get(1).setRoleNum(1);
        wolves.generalCallBackStr();
        // Roles 1 and 11 with counts 3 and 1 total 4. Role 7 is still 0 and so is absent from the
        // result.
        assertEquals("4狼/4", reported);
        assertEquals("{11=1, 1=3}", wolves.getResult().toString());

        // After clearData the label is empty, the total is 0 and the result has no entries.
        wolves.clearData();
        wolves.generalCallBackStr();
        assertEquals("/0", reported);
        assertEquals(0, wolves.getResult().size());

        // Roles 1 and 11 were cleared, so under type 4 only role 7's count of 2 is reported.
        RoleGridViewAdapter other = new RoleGridViewAdapter(RuntimeEnvironment.getApplication(), roles, 4);
        other.setRoleItemClickCallBack((text, num) -> reported = text + "/" + num);
        roles.get(2).setRoleNum(2);
        other.generalCallBackStr();
        assertEquals("2其他/2", reported);
        assertEquals("{1=2, 2=2}", other.getConfigMap().toString());
    }
}
