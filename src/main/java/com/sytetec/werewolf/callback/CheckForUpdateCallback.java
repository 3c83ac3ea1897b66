/*
 * Turns an HTTP response into a CheckForUpdateModel in two passes. The whole body is read as a
 * BaseModel envelope, then the envelope's content is parsed again as the update payload. The
 * envelope's code and message are copied onto whatever payload object results.
 */
package com.sytetec.werewolf.callback;

import com.sytetec.werewolf.model.BaseModel;
import com.sytetec.werewolf.model.CheckForUpdateModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

public abstract class CheckForUpdateCallback extends Callback<CheckForUpdateModel> {

    @Override
    public CheckForUpdateModel parseNetworkResponse(Response response) throws IOException {
        // An OkHttp body can be read only once, so it is kept as a string for both parse passes.
        String string = response.body().string();
        BaseModel baseModel = new Gson().fromJson(string, BaseModel.class);
        CheckForUpdateModel resultModel = null;
        try {
            resultModel = new Gson().fromJson(baseModel.getContent(), CheckForUpdateModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (null == resultModel) {
            resultModel = new CheckForUpdateModel();
        }
        resultModel.setCode(baseModel.getCode());
        resultModel.setMessage(baseModel.getMessage());
        return resultModel;
    }
}
