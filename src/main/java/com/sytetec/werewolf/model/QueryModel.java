/*
 * Carries a role query made of a role id, a record count, a role count and a list of BannerModel
 * descriptions, all kept as plain fields with getters and setters.
 */
package com.sytetec.werewolf.model;

import java.util.List;

public class QueryModel extends BaseModel {
    private int roleId;
    //记录条数
    private int totalAmount;
    //角色数量
    private int roleNum;
    //描述
    private List<BannerModel> additionalDesc;


    public int getRoleNum() {
        return roleNum;
    }

    public void setRoleNum(int roleNum) {
        this.roleNum = roleNum;
    }

    public List<BannerModel> getAdditionalDesc() {
        return additionalDesc;
    }

    public void setAdditionalDesc(List<BannerModel> additionalDesc) {
        this.additionalDesc = additionalDesc;
    }

    public QueryModel(int roleId) {
        this.roleId = roleId;
    }

    /**
     * The no-argument form leaves roleId and both counts at 0 and additionalDesc null.
     */
    public QueryModel() {
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }
}
