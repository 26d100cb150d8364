/*
 * Gson-mapped error with a numeric code from "code" and text from "msg", kept Serializable with a
 * fixed serialVersionUID so serialized forms stay readable while the fields are unchanged.
 */
package com.global.foodpanda.android.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Error implements Serializable {
    private static final long serialVersionUID = -2747982878258595466L;

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String message;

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
}
