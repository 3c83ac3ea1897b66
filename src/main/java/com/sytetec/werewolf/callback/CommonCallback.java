/*
 * Parses the whole response body as a single BaseModel, with no second payload pass.
 */
package com.sytetec.werewolf.callback;

import com.sytetec.werewolf.model.BaseModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

public abstract class CommonCallback extends Callback<BaseModel> {

    @Override
    public BaseModel parseNetworkResponse(Response response) throws IOException {
        String string = response.body().string();
        BaseModel resultModel = null;
        try {
            resultModel = new Gson().fromJson(string, BaseModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Malformed JSON is printed and swallowed, and Gson returns null for an empty body, so
        // either case falls back to an empty BaseModel; this method never returns null.
        if (null == resultModel) {
            resultModel = new BaseModel();
        }
        return resultModel;
    }
}
