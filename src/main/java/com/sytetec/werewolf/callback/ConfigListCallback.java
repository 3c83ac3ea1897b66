/*
 * Reads the response body as a BaseModel envelope and parses its content a second time as a
 * RecoConfigListModel. The envelope's code and message are then written onto the result, so
 * callers see one object with both status and payload.
 */
package com.sytetec.werewolf.callback;

import com.sytetec.werewolf.model.BaseModel;
import com.sytetec.werewolf.model.RecoConfigListModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

public abstract class ConfigListCallback extends Callback<RecoConfigListModel> {

    @Override
    public RecoConfigListModel parseNetworkResponse(Response response) throws IOException {
        String string = response.body().string();
        BaseModel baseModel = new Gson().fromJson(string, BaseModel.class);
        RecoConfigListModel resultModel = null;
        try {
            // A JsonSyntaxException here is printed and swallowed, leaving resultModel null so the
            // empty-model fallback below takes over.
            resultModel = new Gson().fromJson(baseModel.getContent(), RecoConfigListModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (null == resultModel) {
            resultModel = new RecoConfigListModel();
        }
        resultModel.setCode(baseModel.getCode());
        resultModel.setMessage(baseModel.getMessage());
        return resultModel;
    }
}
