package com.sytetec.werewolf.model;

import java.util.Map;

/**
 * Whether it is this role's turn ("1"), the witch's target, and the witch's rules.
 */
public class RoleReadyModel extends BaseModel {
    private String result;
    private int target;
    private Map<String, Integer> witchConfig;

    public String getResult() {
        return result;
    }

    public int getTarget() {
        return target;
    }

    public Map<String, Integer> getWitchConfig() {
        return witchConfig;
    }
}
