/*
 * Builds a GameStateModel from a response by parsing the body as a BaseModel envelope, then
 * parsing the envelope's content as the game-state payload. A payload that fails to parse is
 * replaced by an empty model.
 */
package com.sytetec.werewolf.callback;

import com.sytetec.werewolf.model.BaseModel;
import com.sytetec.werewolf.model.GameStateModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

public abstract class GameStateCallback extends Callback<GameStateModel> {

    @Override
    public GameStateModel parseNetworkResponse(Response response) throws IOException {
        String string = response.body().string();
        BaseModel baseModel = new Gson().fromJson(string, BaseModel.class);
        GameStateModel resultModel = null;
        try {
            resultModel = new Gson().fromJson(baseModel.getContent(), GameStateModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (null == resultModel) {
            resultModel = new GameStateModel();
        }
        // Status fields come from the envelope even when the payload failed to parse, so a caller
        // can still compare code with WereWolfConstants.SUCCESS (200).
        resultModel.setCode(baseModel.getCode());
        resultModel.setMessage(baseModel.getMessage());
        return resultModel;
    }
}
