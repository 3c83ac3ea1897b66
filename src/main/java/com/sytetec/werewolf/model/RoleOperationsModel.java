package com.sytetec.werewolf.model;

/**
 * A payload that is a single text result.
 */
public class RoleOperationsModel extends BaseModel {
    private String result;

    public String getResult() {
        return result;
    }
}
