/*
 * Builds a RoomModel from a response by parsing the body as a BaseModel envelope and then parsing
 * the envelope's content as room data. Status code and message are copied from the envelope.
 */
package com.sytetec.werewolf.callback;

import com.sytetec.werewolf.model.BaseModel;
import com.sytetec.werewolf.model.RoomModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

public abstract class RoomCallback extends Callback<RoomModel> {

    @Override
    public RoomModel parseNetworkResponse(Response response) throws IOException {
        String string = response.body().string();
        BaseModel baseModel = new Gson().fromJson(string, BaseModel.class);
        RoomModel resultModel = null;
        try {
            resultModel = new Gson().fromJson(baseModel.getContent(), RoomModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (null == resultModel) {
            resultModel = new RoomModel();
        }
        // These copies run after the fallback, so an empty RoomModel still carries the server's
        // code and message.
        resultModel.setCode(baseModel.getCode());
        resultModel.setMessage(baseModel.getMessage());
        return resultModel;
    }
}
