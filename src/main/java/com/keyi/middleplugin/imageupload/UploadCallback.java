package com.keyi.middleplugin.imageupload;

import java.util.ArrayList;

/**
 * Results of an upload, on the main thread. A single file gives onFileUploaded(url) and then
 * onSuccess([url]); a list gives onSuccess(urls) in the files' order; a failure gives onFailure().
 */
public abstract class UploadCallback {

    public void onFailure() {
    }

    public void onSuccess(ArrayList<String> urls) {
    }

    public void onFileUploaded(String url) {
    }

    public void onMessage(String message) {
    }
}
