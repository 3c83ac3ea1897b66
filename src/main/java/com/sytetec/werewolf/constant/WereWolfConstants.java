/*
 * Holds process-wide session state and fixed codes for the game client, together with lookup
 * helpers. Mutable statics (room info and number, table, room id, owner flag, role id) keep the
 * current session for every reader in the process, and each holds its default 0 or null until
 * assigned. Fixed codes cover owner flags, the success code, night and day states, and role ids 1
 * to 13. Helpers turn role ids into names, images and camp checks, raw sound ids into
 * resource-path strings, and witch settings and targets into Chinese display text.
 */
package com.sytetec.werewolf.constant;

import com.sytetec.werewolf.R;

/**
 * FORCE_TIME evaluates 24*60*60 as an int (86400), then multiplies by 1000L in long arithmetic,
 * giving 86,400,000 ms.
 */
public class WereWolfConstants {

    /**
     * 房间配置信息
     */
    public static String roomInfo;

    /**
     * 房间号
     */
    public static String roomNum;

    /**
     * 请求到的桌号
     */
    public static int tableNum;

    /**
     * 房间ID
     */
    public static int roomId;

    /**
     * 房主编号
     */
    public static final int OWNER_MASTER = 1;
    /**
     * OWNER_COMMON equals the default value of the static owner field, so an owner that was never
     * set reads as common, not master.
     */
    public static final int OWNER_COMMON = 0;

    /**
     * 房间身份编号
     */
    public static int owner;

    /**
     * 玩家角色ID
     */
    public static int roleId;

    /**
     * 一天的毫秒数
     */
    public static final long FORCE_TIME = 24 * 60 * 60 * 1000L;

    /**
     * 接口返回编码
     */
    public static final int SUCCESS = 200;

    /**
     * 状态
     */
    public static final int STATE_NIGHT = -1;
    /**
     * State codes are not in declaration order numerically: NIGHT is -1, WILDCHILD is 5, WOLF 10,
     * WITCH 30, SEER 40, GUARD 50 and DAY 100.
     */
    public static final int STATE_WOLF = 10;
    public static final int STATE_WITCH = 30;
    public static final int STATE_SEER = 40;
    public static final int STATE_GUARD = 50;
    public static final int STATE_WILDCHILD = 5;
    public static final int STATE_DAY = 100;

    /**
     * 身份
     */
    public static final int ROLE_WOLF = 1;
    /**
     * Role ids run from 1 to 13 with no gaps. The same ids key getNameByRoleId, getImageByRoleId,
     * isWolf and isGod.
     */
    public static final int ROLE_WITCH = 2;
    public static final int ROLE_PROPHET = 3;
    public static final int ROLE_GUARD = 4;
    public static final int ROLE_VILLAGER = 5;
    public static final int ROLE_BEAR = 6;
    public static final int ROLE_HIDEWOLF = 7;
    public static final int ROLE_KNIGHT = 8;
    public static final int ROLE_HUNTER = 9;
    public static final int ROLE_IDIOT = 10;
    public static final int ROLE_WHITEWOLF = 11;
    public static final int ROLE_WILDCHILD = 12;
    public static final int ROLE_ELDER = 13;

    /**
     * 根据身份号返回中文名称
     */
    public static String getNameByRoleId(int roleId) {
        // Any id outside 1 to 13 matches no case and falls through to return null, not an empty
        // string. For example, getNameByRoleId(0) gives null.
        switch (roleId) {
            case ROLE_WOLF:
                return "狼人";
            case ROLE_WITCH:
                return "女巫";
            case ROLE_PROPHET:
                return "预言家";
            case ROLE_GUARD:
                return "守卫";
            case ROLE_VILLAGER:
                return "平民";
            case ROLE_BEAR:
                return "熊";
            case ROLE_HIDEWOLF:
                return "隐狼";
            case ROLE_KNIGHT:
                return "骑士";
            case ROLE_HUNTER:
                return "猎人";
            case ROLE_IDIOT:
                return "白痴";
            case ROLE_WHITEWOLF:
                return "白狼";
            case ROLE_ELDER:
                return "长老";
            case ROLE_WILDCHILD:
                return "野孩子";
        }
        return null;
    }

    /**
     * 队友
     */
    public static boolean isWolf(int roleId){
        // Only the three wolf ids count (1, 7, 11). For example, isWolf(7) is true, while the wild
        // child (12) and villager (5) are false.
        return roleId == ROLE_WOLF || roleId == ROLE_WHITEWOLF || roleId == ROLE_HIDEWOLF;
    }

    /**
     * 神职
     */
    public static boolean isGod(int roleId){

        // Eight ids fall through to true. Villager, the three wolves and the wild child return
        // false, so 5 and 12 are neither wolf nor god.
        switch (roleId){
            case ROLE_WITCH:
            case ROLE_PROPHET:
            case ROLE_GUARD:
            case ROLE_BEAR:
            case ROLE_KNIGHT:
            case ROLE_HUNTER:
            case ROLE_IDIOT:
            case ROLE_ELDER:
                return true;
        }

        return false;
    }

    /**
     * 房主
     */
    public static boolean isMaster(int owner){
        // Only the exact value 1 counts as master. Any other value, including unset 0, returns
        // false.
        return owner == OWNER_MASTER;
    }

    /**
     * 开始游戏
     */
    public static final String MESSAGE_START = "准备开始";

    /**
     * 加入房间轮询时间间隔
     */
    public static final int REQUEST_TIME = 3000;

    /**
     * 待机参数
     */
    public static final int REVERTTIME = 600;

    /**
     * 请求中
     */
    public static final String MESSAGE_JOIN_ROOM_REQUESTING = "请稍后...";

    /**
     * 请求失败
     */
    public static final String MESSAGE_FAILED = "网络连接出错";

    /**
     * 获取音频文件名
     */
    public static String convertRawStr(int resId) {

        // Starts as null and stays null for a resource id that matches no case.
        String soundStr = null;

        // Each case returns "raw/" followed by the resource's own field name. For example,
        // R.raw.wolf_open gives "raw/wolf_open".
        switch (resId) {
            case R.raw.end_night:
                soundStr = "raw/end_night";
                break;
            case R.raw.end_night_bg:
                soundStr = "raw/end_night_bg";
                break;
            case R.raw.guard_bg:
                soundStr = "raw/guard_bg";
                break;
            case R.raw.guard_end:
                soundStr = "raw/guard_end";
                break;
            case R.raw.guard_open:
                soundStr = "raw/guard_open";
                break;
            case R.raw.enter_night:
                soundStr = "raw/enter_night";
                break;
            case R.raw.enter_night_bg:
                soundStr = "raw/enter_night_bg";
                break;
            case R.raw.seer_bg:
                soundStr = "raw/seer_bg";
                break;
            case R.raw.seer_end:
                soundStr = "raw/seer_end";
                break;
            case R.raw.seer_open:
                soundStr = "raw/seer_open";
                break;
            case R.raw.wildchild_bg:
                soundStr = "raw/wildchild_bg";
                break;
            case R.raw.wildchild_end:
                soundStr = "raw/wildchild_end";
                break;
            case R.raw.wildchild_open:
                soundStr = "raw/wildchild_open";
                break;
            case R.raw.witch_bg:
                soundStr = "raw/witch_bg";
                break;
            case R.raw.witch_end:
                soundStr = "raw/witch_end";
                break;
            case R.raw.witch_open:
                soundStr = "raw/witch_open";
                break;
            case R.raw.wolf_bg:
                soundStr = "raw/wolf_bg";
                break;
            case R.raw.wolf_end:
                soundStr = "raw/wolf_end";
                break;
            case R.raw.wolf_open:
                soundStr = "raw/wolf_open";
                break;
        }
        return soundStr;
    }

    /**
     * 基础网址
     */
    public static final String BASE_URL = "http://www.game-server.example/lyingman";

    /**
     * 根据身份号返回头像资源，未知身份返回0
     */
    public static int getImageByRoleId(int roleId) {
        // Zero is returned for an unknown role, so callers can test for 0 before using the result
        // as a drawable id.
        int imageRes = 0;
        switch (roleId) {
            case ROLE_WOLF:
                imageRes = R.drawable.wolf;
                break;
            case ROLE_WITCH:
                imageRes = R.drawable.witch;
                break;
            case ROLE_PROPHET:
                imageRes = R.drawable.prophet;
                break;
            case ROLE_GUARD:
                imageRes = R.drawable.guard;
                break;
            case ROLE_VILLAGER:
                imageRes = R.drawable.villager;
                break;
            case ROLE_BEAR:
                imageRes = R.drawable.bear;
                break;
            case ROLE_HIDEWOLF:
                imageRes = R.drawable.hidewolf;
                break;
            case ROLE_KNIGHT:
                imageRes = R.drawable.knight;
                break;
            case ROLE_HUNTER:
                imageRes = R.drawable.hunter;
                break;
            case ROLE_IDIOT:
                imageRes = R.drawable.idiot;
                break;
            case ROLE_WHITEWOLF:
                imageRes = R.drawable.whitewolf;
                break;
            case ROLE_WILDCHILD:
                // The wild child's drawable is named child, unlike its role constant.
                imageRes = R.drawable.child;
                break;
            case ROLE_ELDER:
                imageRes = R.drawable.elder;
                break;

        }
        return imageRes;
    }

    /**
     * Each config only adds text for the values 1 or 2, and the space is always added. For
     * example, (1, 2) gives "可双开 不可自救", and (0, 0) gives a single space.
     */
    public static String getWitchStr(int witchConfig1, int witchConfig2) {
        StringBuffer stringBuffer = new StringBuffer();
        if (witchConfig1 == 1) {
            stringBuffer.append("可双开");
        } else if (witchConfig1 == 2) {
            stringBuffer.append("不可双开");
        }
        stringBuffer.append(" ");
        if (witchConfig2 == 1) {
            stringBuffer.append("可自救");
        } else if (witchConfig2 == 2) {
            stringBuffer.append("不可自救");
        }
        return stringBuffer.toString();
    }

    /**
     * The antidote is compared as the strings "0" and "1", and "0".equals tolerates null, which
     * adds no antidote phrase. For example, ("1", 3) gives "今晚救人,毒杀3号玩家" and (null, -1) gives
     * "不毒人".
     */
    public static String getWitchTarget(String antidote,int chooseNum) {
        String str = "";
        if("0".equals(antidote)) {
            str+= "今晚不救人,";
        } else if("1".equals(antidote)) {
            str+= "今晚救人,";
        }
        if(chooseNum == -1) {
            str+= "不毒人";
        } else {
            str+= "毒杀"+chooseNum+"号玩家";
        }
        return  str;
    }

    /**
     * 女巫历史结果
     */
    public static String getWitchResult(int target) {
        // -1 and -2 are sentinels. Every other value, including 0, is printed as a seat number, so
        // 5 gives "女巫,昨夜死的是5号.".
        if(target == -1) {
            return  "女巫,昨夜是平安夜.";
        } else if (target == -2) {
            return  "女巫,的解药已经用过了.";
        } else {
            return  "女巫,昨夜死的是"+target+"号.";
        }
    }
}
