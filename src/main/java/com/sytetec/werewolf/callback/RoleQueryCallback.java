/*
 * Parses a response into a RoleReadyModel, even though the class is named for role queries. The
 * body is first read as a BaseModel envelope, and its content is then parsed as the payload.
 */
package com.sytetec.werewolf.callback;

import com.sytetec.werewolf.model.BaseModel;
import com.sytetec.werewolf.model.RoleReadyModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

public abstract class RoleQueryCallback extends Callback<RoleReadyModel> {

    @Override
    public RoleReadyModel parseNetworkResponse(Response response) throws IOException {
        String string = response.body().string();
        BaseModel baseModel = new Gson().fromJson(string, BaseModel.class);
        RoleReadyModel resultModel = null;
        try {
            // If the payload is not valid JSON for RoleReadyModel, the error is only printed and
            // the fallback creates an empty model instead.
            resultModel = new Gson().fromJson(baseModel.getContent(), RoleReadyModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (null == resultModel) {
            resultModel = new RoleReadyModel();
        }
        resultModel.setCode(baseModel.getCode());
        resultModel.setMessage(baseModel.getMessage());
        return resultModel;
    }
}
