/*
 * Holds a selectable item identified by a string number, with a checked flag that starts false and
 * is changed through setIsChecked.
 */
package com.sytetec.werewolf.model;

public class OprModel extends BaseModel {
    //是否选中
    private boolean isChecked;
    //编号
    private String num;

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public OprModel(String num) {
        this.num = num;
    }

    public OprModel() {
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
