/*
 * Parses a response into a QueryModel: the body becomes a BaseModel envelope, and the envelope's
 * content is parsed again as the query payload. The envelope's code and message are copied onto
 * the result.
 */
package com.sytetec.werewolf.callback;

import com.sytetec.werewolf.model.BaseModel;
import com.sytetec.werewolf.model.QueryModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

public abstract class QueryCallback extends Callback<QueryModel> {

    @Override
    public QueryModel parseNetworkResponse(Response response) throws IOException {
        String string = response.body().string();
        BaseModel baseModel = new Gson().fromJson(string, BaseModel.class);
        QueryModel resultModel = null;
        try {
            resultModel = new Gson().fromJson(baseModel.getContent(), QueryModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Covers both a syntax error and a null parse result, so the returned model is never null
        // and its setters below always have a target.
        if (null == resultModel) {
            resultModel = new QueryModel();
        }
        resultModel.setCode(baseModel.getCode());
        resultModel.setMessage(baseModel.getMessage());
        return resultModel;
    }
}
