/*
 * Turns role-count maps, keyed by numeric strings, into display text or into a
 * RecoConfigItemModel, and builds a time-based id string. configMapConvertToString walks the role
 * map and writes one line per known role. When the witch key is present, it passes the rule map to
 * configWitchToString, which reads rule keys 1 and 2 and asks WereWolfConstants for the matching
 * rule text. rolesConvert reads the same kind of role map but keeps every entry as a QueryModel.
 * No state is shared between calls.
 */
package com.sytetec.werewolf.utils;

import android.text.TextUtils;

import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.QueryModel;
import com.sytetec.werewolf.model.RecoConfigItemModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonUtils {

    /**
     * Joins the arguments that are neither null nor empty, each followed by one space, so any
     * non-empty result ends with a space; for example ("a", "", null, "b") gives "a b ", and no
     * arguments or only empty ones give "".
     */
    public static String getStr(String... strings) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int k = 0; k < strings.length; k++) {
            if (TextUtils.isEmpty(strings[k])) {
                continue;
            }
            stringBuffer.append(strings[k]).append(" ");
        }
        return stringBuffer.toString();
    }

    /**
     * Keys are parsed with Integer.valueOf, so a key that is not a decimal integer throws
     * NumberFormatException; keys other than 1 and 2 are parsed but ignored. For example {"1": 0,
     * "3": 5} passes doubleRule 0 and the default selfRule 2 to getWitchStr.
     */
    public static String configWitchToString(Map<String, Integer> ruleMap) {
        StringBuffer stringBuffer = new StringBuffer();
        Set<Map.Entry<String, Integer>> set = ruleMap.entrySet();
        Iterator<Map.Entry<String, Integer>> iterator = set.iterator();
        // doubleRule and selfRule both stay 2 when the map lacks key 1 or key 2 respectively.
        int doubleRule = 2;
        int selfRule = 2;
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> item = iterator.next();
            // Keys such as "1" and "01" both parse to 1, so when both are present the one iterated
            // last sets the value.
            if (Integer.valueOf(item.getKey()) == 1) {
                doubleRule = item.getValue();
            } else if (Integer.valueOf(item.getKey()) == 2) {
                selfRule = item.getValue();
            }
        }
        stringBuffer.append("女巫规则:");
        String str = WereWolfConstants.getWitchStr(doubleRule, selfRule);
        stringBuffer.append(str);
        return stringBuffer.toString();
    }

    /**
     * Milliseconds since the epoch, an underscore, then a random whole number from 0 to 9999 with
     * no zero padding, so the suffix has one to four digits and ids can differ in length, e.g.
     * "<millis>_42".
     */
    public static String generateNum() {
        return System.currentTimeMillis() + "_" + (int) (Math.random() * 10000);
    }

    /**
     * 转换model
     */
    public static RecoConfigItemModel rolesConvert(Map<String, Integer> map) {
        // Builds one QueryModel per map entry, in the map's iteration order, copying the parsed
        // role id and the count as given, so entries with a count of 0 are kept; a key that is not
        // a decimal integer makes parseInt throw NumberFormatException.
        RecoConfigItemModel recoConfigItemModel = new RecoConfigItemModel();
        List<QueryModel> queryModelList = new ArrayList<>();
        Set<Map.Entry<String, Integer>> set = map.entrySet();
        Iterator<Map.Entry<String, Integer>> iterator = set.iterator();
        boolean isWitch = false;
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> item = iterator.next();
            QueryModel queryModel = new QueryModel();
            queryModel.setRoleId(Integer.parseInt(item.getKey()));
            queryModel.setRoleNum( item.getValue());
            // The witch's key marks a witch even when its count is 0.
            if (Integer.valueOf(item.getKey()) == WereWolfConstants.ROLE_WITCH) {
                isWitch = true;
            }
            queryModelList.add(queryModel);
        }
        recoConfigItemModel.setList(queryModelList);
        recoConfigItemModel.setHaveWitch(isWitch);
        return recoConfigItemModel;

    }

    /**
     * Each matched role adds "\n<count> x <name>", so the result starts with a newline whenever
     * any role matched; keys that match none of the listed role constants add nothing, and the
     * lines follow the map's iteration order rather than a fixed role order. For example, a map
     * holding only the wolf key with count 3 gives "\n3 x 狼".
     */
    public static String configMapConvertToString(Map<String, Integer> map, Map<String, Integer> ruleMap) {
        StringBuffer stringBuffer = new StringBuffer();
        Set<Map.Entry<String, Integer>> set = map.entrySet();
        Iterator<Map.Entry<String, Integer>> iterator = set.iterator();
        boolean isWitch = false;
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> item = iterator.next();
            // The key is parsed again in each test until one matches; a key that is not numeric
            // throws NumberFormatException at the first test.
            if (Integer.valueOf(item.getKey()) == WereWolfConstants.ROLE_WOLF) {
                stringBuffer.append("\n");
                stringBuffer.append(item.getValue());
                stringBuffer.append(" x ");
                stringBuffer.append("狼");
            } else if (Integer.valueOf(item.getKey()) == WereWolfConstants.ROLE_WITCH) {
                stringBuffer.append("\n");
                stringBuffer.append(item.getValue());
                stringBuffer.append(" x ");
                stringBuffer.append("女巫");
                isWitch = true;
            } else if (Integer.valueOf(item.getKey()) == WereWolfConstants.ROLE_PROPHET) {
                stringBuffer.append("\n");
                stringBuffer.append(item.getValue());
                stringBuffer.append(" x ");
                stringBuffer.append("预言家");
            } else if (Integer.valueOf(item.getKey()) == WereWolfConstants.ROLE_GUARD) {
                stringBuffer.append("\n");
                stringBuffer.append(item.getValue());
                stringBuffer.append(" x ");
                stringBuffer.append("守卫");
            } else if (Integer.valueOf(item.getKey()) == WereWolfConstants.ROLE_VILLAGER) {
                stringBuffer.append("\n");
                stringBuffer.append(item.getValue());
                stringBuffer.append(" x ");
                stringBuffer.append("民");
            } else if (Integer.valueOf(item.getKey()) == WereWolfConstants.ROLE_BEAR) {
                stringBuffer.append("\n");
                stringBuffer.append(item.getValue());
                stringBuffer.append(" x ");
                stringBuffer.append("熊");
            } else if (Integer.valueOf(item.getKey()) == WereWolfConstants.ROLE_HIDEWOLF) {
                stringBuffer.append("\n");
                stringBuffer.append(item.getValue());
                stringBuffer.append(" x ");
                stringBuffer.append("隐狼");
            } else if (Integer.valueOf(item.getKey()) == WereWolfConstants.ROLE_KNIGHT) {
                stringBuffer.append("\n");
                stringBuffer.append(item.getValue());
                stringBuffer.append(" x ");
                stringBuffer.append("骑士");
            } else if (Integer.valueOf(item.getKey()) == WereWolfConstants.ROLE_HUNTER) {
                stringBuffer.append("\n");
                stringBuffer.append(item.getValue());
                stringBuffer.append(" x ");
                stringBuffer.append("猎人");
            } else if (Integer.valueOf(item.getKey()) == WereWolfConstants.ROLE_IDIOT) {
                stringBuffer.append("\n");
                stringBuffer.append(item.getValue());
                stringBuffer.append(" x ");
                stringBuffer.append("白痴");
            } else if (Integer.valueOf(item.getKey()) == WereWolfConstants.ROLE_WHITEWOLF) {
                stringBuffer.append("\n");
                stringBuffer.append(item.getValue());
                stringBuffer.append(" x ");
                stringBuffer.append("白狼");
            } else if (Integer.valueOf(item.getKey()) == WereWolfConstants.ROLE_WILDCHILD) {
                stringBuffer.append("\n");
                stringBuffer.append(item.getValue());
                stringBuffer.append(" x ");
                stringBuffer.append("野孩子");
            }else if (Integer.valueOf(item.getKey()) == WereWolfConstants.ROLE_ELDER) {
                stringBuffer.append("\n");
                stringBuffer.append(item.getValue());
                stringBuffer.append(" x ");
                stringBuffer.append("长老");
            }
        }
        // The witch rule text is added only when the witch's key is present, even with a count of
        // 0, so ruleMap is read only in that case.
        if (isWitch) {
            // The two newlines leave a blank line between the last role line and the "女巫规则:" text
            // that configWitchToString returns.
            stringBuffer.append("\n");
            stringBuffer.append("\n");
            stringBuffer.append(configWitchToString(ruleMap));
        }
        return stringBuffer.toString();
    }

}
