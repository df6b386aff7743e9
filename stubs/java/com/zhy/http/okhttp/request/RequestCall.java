// Small working replacement for the outside library okhttputils (com.zhy.http.okhttp), file download only, over okhttp3.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.ky.syntask.request.ApiConfig;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A GET whose body is saved by a FileCallBack; the callbacks run on the main thread.
 */
public class RequestCall {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;

    public RequestCall(String url) {
        this.url = url;
    }

    public void execute(final FileCallBack callback) {
        HttpUrl target = url == null ? null : HttpUrl.parse(url);
        if (target == null) {
            MAIN.post(() -> callback.onError(null, new IOException("bad url: " + url)));
            return;
        }
        // The app links its document templates on the placeholder host files.example; they are
        // fetched from the configured server (ApiConfig base) under the same path instead, so no
        // run leaves this machine.
        if ("files.example".equals(target.host())) {
            target = HttpUrl.get(ApiConfig.getInstance().base).resolve(target.encodedPath().substring(1));
        }
        CLIENT.newCall(new Request.Builder().url(target).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                MAIN.post(() -> callback.onError(call, e));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try (Response reply = response) {
                    if (!reply.isSuccessful() || reply.body() == null) {
                        throw new IOException("HTTP " + reply.code());
                    }
                    final File file = callback.saveFile(reply, MAIN);
                    MAIN.post(() -> callback.onResponse(file));
                } catch (final IOException e) {
                    MAIN.post(() -> callback.onError(call, e));
                }
            }
        });
    }
}
