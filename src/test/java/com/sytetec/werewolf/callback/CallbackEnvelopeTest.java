/*
 * Checks how the callbacks turn a server answer into models. The answer is an envelope of code,
 * message and a content string that itself holds JSON. parseNetworkResponse parses the content
 * into the callback's model, then takes code and message from the envelope, so a code inside the
 * content is overridden. When content is null or not valid JSON, the model still carries the
 * envelope's code and message. When the body is not an envelope at all, a model still comes back
 * with code 0.
 */
package com.sytetec.werewolf.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.sytetec.werewolf.model.BaseModel;
import com.sytetec.werewolf.model.RecoConfigListModel;
import com.sytetec.werewolf.model.RoleReadyModel;
import com.sytetec.werewolf.model.RoomModel;

import org.junit.Test;

public class CallbackEnvelopeTest {

    private static Response response(String body) {
        // The builder requires a request URL; nothing is fetched.
        return new Response.Builder().request(new Request.Builder().url("http://game-server.example/").build())
                .protocol(Protocol.HTTP_1_1).code(200)
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    private static String envelope(int code, String message, String content) {
        // Content goes in as a JSON string with its quotes escaped, or as the literal null.
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"content\":"
                + (content == null ? "null" : "\"" + content.replace("\"", "\\\"") + "\"") + "}";
    }

    /**
     * Its handlers do nothing, so one instance serves every parse in the tests.
     */
    private static final RoomCallback ROOM = new RoomCallback() {
        @Override
        public void onError(Request request, Exception e) {
        }

        @Override
        public void onResponse(RoomModel response) {
        }
    };

    @Test
    public void contentIsParsedAgainAndTheEnvelopeGivesCodeAndMessage() throws Exception {
        RoomModel room = ROOM.parseNetworkResponse(response(envelope(200, "成功",
                "{\"roomId\":5,\"owner\":1,\"seatStatus\":1,\"roleId\":3,\"tableId\":2,\"totalAmount\":9,\"code\":500}")));
        // The content's own code 500 loses to the envelope's 200.
        assertEquals(200, room.getCode());
        assertEquals("成功", room.getMessage());
        assertEquals(5, room.getRoomId());
        assertEquals(3, room.getRoleId());
        assertEquals(9, room.getTotalAmount());

        RoleReadyModel ready = new RoleQueryCallback() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(RoleReadyModel response) {
            }
        }.parseNetworkResponse(response(envelope(200, "", "{\"result\":\"1\",\"target\":-2,\"witchConfig\":{\"1\":2,\"2\":1}}")));
        // A nested object such as witchConfig becomes a map with string keys and Integer values.
        assertEquals(-2, ready.getTarget());
        assertEquals(Integer.valueOf(1), ready.getWitchConfig().get("2"));

        RecoConfigListModel list = new ConfigListCallback() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(RecoConfigListModel response) {
            }
        }.parseNetworkResponse(response(envelope(200, "", "{\"recommendConfig\":[{\"title\":\"9人局\",\"roleInfo\":{\"1\":3},\"configInfo\":{\"1\":2}}]}")));
        assertEquals(Integer.valueOf(3), list.getRecommendConfig().get(0).getRoleInfo().get("1"));
    }

    @Test
    public void missingOrMalformedContentStillGivesTheEnvelope() throws Exception {
        RoomModel missing = ROOM.parseNetworkResponse(response(envelope(404, "房间不存在", null)));
        assertEquals(404, missing.getCode());
        assertEquals("房间不存在", missing.getMessage());
        // With null content, fields absent from the envelope keep their defaults, so roomId is 0.
        assertEquals(0, missing.getRoomId());

        // The content breaks off mid-object, yet the envelope's code still comes through.
        RoomModel malformed = ROOM.parseNetworkResponse(response(envelope(500, "错误", "{roomId:")));
        assertEquals(500, malformed.getCode());
        assertNull(malformed.getRoomInfo());

        BaseModel empty = new CommonCallback() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseModel response) {
            }
        }.parseNetworkResponse(response("[1,2"));
        // The body is a truncated array, not an envelope, so the model returned has code 0.
        assertEquals(0, empty.getCode());
    }
}
