package com.sytetec.werewolf.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytetec.werewolf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WereWolfConstantsTest {

    @Test
    public void witchTexts() {
        assertEquals("可双开 不可自救", WereWolfConstants.getWitchStr(1, 2));
        assertEquals(" ", WereWolfConstants.getWitchStr(0, 0));
        assertEquals("今晚救人,不毒人", WereWolfConstants.getWitchTarget("1", -1));
        assertEquals("毒杀0号玩家", WereWolfConstants.getWitchTarget(null, 0));
        assertEquals("女巫,昨夜是平安夜.", WereWolfConstants.getWitchResult(-1));
        assertEquals("女巫,昨夜死的是0号.", WereWolfConstants.getWitchResult(0));
    }

    @Test
    public void roleSidesNamesAndImages() {
        assertTrue(WereWolfConstants.isWolf(WereWolfConstants.ROLE_HIDEWOLF));
        assertFalse(WereWolfConstants.isWolf(WereWolfConstants.ROLE_WILDCHILD));
        assertFalse(WereWolfConstants.isGod(WereWolfConstants.ROLE_WILDCHILD));
        assertFalse(WereWolfConstants.isGod(WereWolfConstants.ROLE_VILLAGER));
        assertTrue(WereWolfConstants.isGod(WereWolfConstants.ROLE_ELDER));
        assertEquals("野孩子", WereWolfConstants.getNameByRoleId(12));
        assertNull(WereWolfConstants.getNameByRoleId(14));
        assertEquals(R.drawable.child, WereWolfConstants.getImageByRoleId(12));
        assertEquals(0, WereWolfConstants.getImageByRoleId(0));
        assertEquals("raw/wildchild_open", WereWolfConstants.convertRawStr(R.raw.wildchild_open));
    }
}
