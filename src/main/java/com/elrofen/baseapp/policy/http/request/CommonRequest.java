package com.elrofen.baseapp.policy.http.request;

import android.webkit.MimeTypeMap;

/**
 * Request helpers shared by the HTTP clients.
 */
public class CommonRequest {

    /**
     * The MIME type that a file name's extension stands for; application/octet-stream when it is
     * unknown.
     */
    public static String getMimeType(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "application/octet-stream" : type;
    }
}
