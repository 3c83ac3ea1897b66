package com.sytetec.werewolf.model;

import java.util.List;

/**
 * A configuration's roles as grid entries, and whether a witch is among them.
 */
public class RecoConfigItemModel {
    private List<QueryModel> list;
    private boolean haveWitch;

    public List<QueryModel> getList() {
        return list;
    }

    public void setList(List<QueryModel> list) {
        this.list = list;
    }

    public boolean isHaveWitch() {
        return haveWitch;
    }

    public void setHaveWitch(boolean haveWitch) {
        this.haveWitch = haveWitch;
    }
}
