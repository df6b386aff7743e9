/*
 * Performs one blocking form POST and turns every failure into a KyException. Transport and
 * parsing failures get code 0, and a server reply with a code other than 1 gets that code and the
 * server's message. Only a reply with code 1 is mapped onto the response class and kept for
 * getResponse.
 */
package com.ky.syntask.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.UserSession;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One server call: POSTs the params (and the signed-in user's id) as a form to the url, and parses
 * the JSON reply into the response class. Code 1 in the reply means success.
 */
public class RequestTask {

    /**
     * Shared by all tasks so that connections are reused. Connecting may take 15 s and reading 30
     * s before an IOException.
     */
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private Map<String, String> params;
    private Class<? extends BaseResponse> responseClass = BaseResponse.class;
    private String url;
    /**
     * Set only on success, so after a failure it still holds the previous result, or null.
     */
    private BaseResponse response;

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setResponseClass(Class<? extends BaseResponse> responseClass) {
        this.responseClass = responseClass;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BaseResponse getResponse() {
        return response;
    }

    /**
     * Runs the call on the current thread.
     */
    public BaseResponse execute() throws KyException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs with a null key or value are skipped rather than sent.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // Added after the caller's params, so a caller's own "userid" pair is sent alongside this
        // one.
        form.add("userid", UserSession.getUserId());
        Request request = new Request.Builder().url(url).post(form.build()).build();
        String body;
        try (Response reply = CLIENT.newCall(request).execute()) {
            // Thrown inside the try, so it is not turned into the network message by the
            // IOException catch; the reply is still closed.
            if (!reply.isSuccessful() || reply.body() == null) {
                throw new KyException(0, "服务器异常(" + reply.code() + ")");
            }
            body = reply.body().string();
        } catch (IOException e) {
            throw new KyException(0, "网络连接失败，请检查网络");
        }
        JsonObject json;
        try {
            json = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new KyException(0, "服务器返回数据错误");
        }
        // A missing code counts as 0, the same code as a network failure.
        int code = json.has("code") ? json.get("code").getAsInt() : 0;
        if (code != 1) {
            // A missing or null msg falls back to a generic failure message.
            String msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : "请求失败";
            throw new KyException(code, msg);
        }
        // Gson maps the already parsed object, so fields a subclass adds, such as data, are filled
        // from the same JSON.
        response = new Gson().fromJson(json, responseClass);
        return response;
    }
}
