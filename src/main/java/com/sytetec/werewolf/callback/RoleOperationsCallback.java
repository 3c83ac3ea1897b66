/*
 * Converts a response into a RoleOperationsModel in two steps: the full body is parsed as a
 * BaseModel envelope, then the envelope's content is parsed as the operations payload. Code and
 * message are taken from the envelope and set on the result.
 */
package com.sytetec.werewolf.callback;

import com.sytetec.werewolf.model.BaseModel;
import com.sytetec.werewolf.model.RoleOperationsModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

public abstract class RoleOperationsCallback extends Callback<RoleOperationsModel> {

    @Override
    public RoleOperationsModel parseNetworkResponse(Response response) throws IOException {
        String string = response.body().string();
        // The envelope is parsed outside the try block, so a syntax error in the outer JSON is not
        // caught here and propagates from this method.
        BaseModel baseModel = new Gson().fromJson(string, BaseModel.class);
        RoleOperationsModel resultModel = null;
        try {
            resultModel = new Gson().fromJson(baseModel.getContent(), RoleOperationsModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (null == resultModel) {
            resultModel = new RoleOperationsModel();
        }
        resultModel.setCode(baseModel.getCode());
        resultModel.setMessage(baseModel.getMessage());
        return resultModel;
    }
}
