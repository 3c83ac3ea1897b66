package com.sytetec.werewolf.model;

/**
 * The version check's payload: where to download the newer version.
 */
public class CheckForUpdateModel extends BaseModel {
    private String url;

    public String getUrl() {
        return url;
    }
}
