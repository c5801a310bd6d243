package com.elrofen.app.blecontrol.network.Exceptions;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * A failed API call: the server's result code and message, or one of the local codes below.
 */
public class ApiException extends Exception {

    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;

    private final int code;
    private final String displayMessage;

    public ApiException(int code, String displayMessage) {
        super(displayMessage);
        this.code = code;
        this.displayMessage = displayMessage;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    /**
     * HTTP errors keep their status code (401 logs the user out, see ResultErrorCode); no connection
     * gives NETWORK_ERROR.
     */
    public static ApiException handleException(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        } else if (e instanceof HttpException) {
            return new ApiException(((HttpException) e).code(), e.getMessage());
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            return new ApiException(PARSE_ERROR, "parse error");
        } else if (e instanceof IOException) {
            return new ApiException(NETWORK_ERROR, "network error");
        }
        return new ApiException(UNKNOWN, String.valueOf(e.getMessage()));
    }
}
