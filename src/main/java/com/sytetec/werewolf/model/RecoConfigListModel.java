/*
 * Wraps a list of RecoConfigModel entries in one field, recommendConfig, which stays null until it
 * is set.
 */
package com.sytetec.werewolf.model;

import java.util.List;

public class RecoConfigListModel extends BaseModel {
    private List<RecoConfigModel> recommendConfig;

    public List<RecoConfigModel> getRecommendConfig() {
        return recommendConfig;
    }

    public void setRecommendConfig(List<RecoConfigModel> recommendConfig) {
        this.recommendConfig = recommendConfig;
    }
}
