package com.sytetec.werewolf.model;

import java.io.Serializable;

/**
 * The server's envelope: a status code, a message, and the payload as a JSON string in content.
 */
public class BaseModel implements Serializable {
    private int code;
    private String message;
    private String content;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContent() {
        return content;
    }
}
