/*
 * Holds a file key, a load URL and a local URL as public strings. Each has a getter and setter
 * that read or assign the field directly, with no checks.
 */
package com.elrofen.app.blecontrol.bean;

public class VideoFile {
    public String fileKey;
    public String loadUrl;
    public String localUrl;


    public String getLoadUrl() {
        return loadUrl;
    }

    public void setLoadUrl(final String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(final String fileKey) {
        this.fileKey = fileKey;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(final String localUrl) {
        this.localUrl = localUrl;
    }
}
