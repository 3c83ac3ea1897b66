package com.sytetec.werewolf.model;

import java.util.Map;

/**
 * One recommended configuration: role id to count, and the witch's rules ("1" double use, "2"
 * self-save).
 */
public class RecoConfigModel extends BaseModel {
    private String title;
    private Map<String, Integer> roleInfo;
    private Map<String, Integer> configInfo;

    public String getTitle() {
        return title;
    }

    public Map<String, Integer> getRoleInfo() {
        return roleInfo;
    }

    public Map<String, Integer> getConfigInfo() {
        return configInfo;
    }
}
