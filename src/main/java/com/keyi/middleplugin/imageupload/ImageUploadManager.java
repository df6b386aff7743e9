/*
 * A lazily created singleton holds one OkHttpClient (15 s connect, 60 s read) and a main-looper
 * Handler. upload and uploadFiles each start a new thread that calls uploadOne, which posts a file
 * and reads the URL from the JSON reply, then post the callback through the Handler. uploadFiles
 * sends its files one after another, not in parallel.
 */
package com.keyi.middleplugin.imageupload;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.utils.UserSession;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to the server (ApiConfig uploadUrl, the raw bytes with the file's name and the
 * signed-in user), which stores each and answers {"code":1,"data":"<url>"}. Work runs on a
 * background thread; results arrive on the main thread. The key and the flag the callers pass
 * are not used.
 */
public class ImageUploadManager {

    private static ImageUploadManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ImageUploadManager getInstance() {
        if (instance == null) {
            instance = new ImageUploadManager();
        }
        return instance;
    }

    public void upload(final File file, Object key, boolean flag, final UploadCallback callback) {
        new Thread(() -> {
            final String url = uploadOne(file);
            main.post(() -> {
                // A null URL stands for any failure in uploadOne; onFailure gets no reason.
                if (url == null) {
                    callback.onFailure();
                    return;
                }
                ArrayList<String> urls = new ArrayList<>();
                urls.add(url);
                // A single upload reports both the URL and a one-element list, in that order.
                callback.onFileUploaded(url);
                callback.onSuccess(urls);
            });
        }).start();
    }

    /**
     * All or nothing: any failed file (or an empty list) gives onFailure().
     */
    public void uploadFiles(final ArrayList<File> files, Object key, boolean flag, final UploadCallback callback) {
        new Thread(() -> {
            ArrayList<String> urls = new ArrayList<>();
            for (File file : files) {
                String url = uploadOne(file);
                if (url == null) {
                    // Stops at the first failure; later files are not sent and URLs already
                    // uploaded are not reported.
                    break;
                }
                urls.add(url);
            }
            // E.g. 3 files with the second failing give 1 URL, not 3, so onFailure.
            final boolean ok = !files.isEmpty() && urls.size() == files.size();
            main.post(() -> {
                if (ok) {
                    callback.onSuccess(urls);
                } else {
                    callback.onFailure();
                }
            });
        }).start();
    }

    /**
     * The stored file's URL, or null on any failure.
     */
    private String uploadOne(File file) {
        // A null path, a missing file or a directory fails before any request.
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            // Name and user id go URL-encoded in the query; a null user id makes encode throw
            // NullPointerException, caught below as a failure.
            String url = ApiConfig.getInstance().uploadUrl + "?name=" + URLEncoder.encode(file.getName(), "UTF-8")
                    + "&userid=" + URLEncoder.encode(UserSession.getUserId(), "UTF-8");
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            Request request = new Request.Builder().url(url).post(body).build();
            // try-with-resources closes the response, releasing its connection, on every path.
            try (Response reply = client.newCall(request).execute()) {
                if (!reply.isSuccessful() || reply.body() == null) {
                    return null;
                }
                JsonObject json = JsonParser.parseString(reply.body().string()).getAsJsonObject();
                // Only code 1 with non-null data counts; a missing code or data fails here, and a
                // non-object body or malformed JSON throws and is caught below.
                if (!json.has("code") || json.get("code").getAsInt() != 1 || !json.has("data") || json.get("data").isJsonNull()) {
                    return null;
                }
                return json.get("data").getAsString();
            }
        } catch (IOException | RuntimeException e) {
            // IOException covers network and read errors, RuntimeException covers parse and
            // conversion errors, so no exception escapes the upload thread.
            return null;
        }
    }
}
