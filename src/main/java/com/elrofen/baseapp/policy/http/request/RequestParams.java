/*
 * Builds the query or body of a MyHttp request from the stored pairs. They sit in a LinkedHashMap,
 * so they are sent in put order, and putting a key again replaces its value but keeps its first
 * position. Every value that is not a File is sent as its String.valueOf text, so null becomes
 * "null".
 */
package com.elrofen.baseapp.policy.http.request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Parameters of a MyHttp request, in the order they are put: a query for GET, a form for POST, or a
 * multipart form once a File is among them.
 */
public class RequestParams {

    private final Map<String, Object> params = new LinkedHashMap<>();

    public void put(String key, Object value) {
        params.put(key, value);
    }

    /**
     * The pairs are appended after any query the url already has; a malformed url makes
     * HttpUrl.get throw.
     */
    public HttpUrl toUrl(String url) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        return builder.build();
    }

    public RequestBody toBody() {
        boolean multipart = false;
        // A single File anywhere switches the whole body to multipart.
        for (Object value : params.values()) {
            multipart |= value instanceof File;
        }
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
            return form.build();
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                // The part's type comes from the file name, e.g. "photo.JPG" gives extension "jpg"
                // and image/jpeg; an unknown extension gives application/octet-stream.
                body.addFormDataPart(e.getKey(), file.getName(),
                        RequestBody.create(file, MediaType.parse(CommonRequest.getMimeType(file.getName()))));
            } else {
                body.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return body.build();
    }
}
