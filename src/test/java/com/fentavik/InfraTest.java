/*
 * Exercises image upload and file download through the test server under Robolectric, with files
 * written to and saved under the app's cache directory. Each callback writes into a one-element
 * array or list that the test thread polls with TestServer.waitFor, because the uploads and
 * downloads finish asynchronously. The first test uploads one file, checks that its reported URL
 * matches the single-item success list, downloads it back to compare bytes, then sends a batch
 * that includes a nonexistent file and expects onFailure. The second test compares a downloaded
 * template with its copy on disk and checks that a failed download leaves no file behind.
 */
package com.fentavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.keyi.middleplugin.imageupload.ImageUploadManager;
import com.keyi.middleplugin.imageupload.UploadCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.Call;

/**
 * The upload and download channels against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class InfraTest {

    /**
     * Cache directory of the Robolectric application, set again before each test; every download
     * lands in its "down" subfolder.
     */
    private File dir;

    @Before
    public void setUp() {
        // The server is started before each test, so it is running before any request the test
        // makes.
        TestServer.start("491", "1");
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    @Test
    public void uploadedFileIsServedBackAndABatchFailsAsAWhole() throws Exception {
        byte[] bytes = "photo bytes".getBytes(StandardCharsets.UTF_8);
        File photo = new File(dir, "证件.jpg");
        Files.write(photo.toPath(), bytes);
        // The one-element array and the list let the anonymous callback pass results to the test
        // thread, since captured locals must be effectively final.
        String[] single = new String[1];
        ArrayList<ArrayList<String>> lists = new ArrayList<>();
        ImageUploadManager.getInstance().upload(photo, null, true, new UploadCallback() {
            @Override
            public void onFileUploaded(String url) {
                single[0] = url;
            }

            @Override
            public void onSuccess(ArrayList<String> urls) {
                lists.add(urls);
            }
        });
        // Waits only for onSuccess; the next assertion also requires onFileUploaded to have run by
        // then and to have reported the same URL as the one-item list.
        TestServer.waitFor(() -> !lists.isEmpty());
        assertEquals(Collections.singletonList(single[0]), lists.get(0));
        // Downloading the served URL and comparing bytes proves the upload round-trips unchanged.
        assertArrayEquals(bytes, Files.readAllBytes(download(single[0], "copy.jpg").toPath()));

        boolean[] failed = {false};
        // The second entry names a file that is never written, so the batch mixes one readable and
        // one missing file, and only onFailure is awaited for it.
        ArrayList<File> batch = new ArrayList<>(Arrays.asList(photo, new File(dir, "missing.jpg")));
        ImageUploadManager.getInstance().uploadFiles(batch, null, true, new UploadCallback() {
            @Override
            public void onFailure() {
                failed[0] = true;
            }
        });
        TestServer.waitFor(() -> failed[0]);
    }

    @Test
    public void templateOnFilesExampleComesFromTheServerAndAMissingFileFails() throws Exception {
        String name = "科特派工作报告附件样例.doc";
        // The saved bytes must equal the file of the same name under stubs/server/files, a path
        // relative to the test's working directory.
        File saved = download("https://files.example/Areas/KeTePai/" + name, name);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files", name)), Files.readAllBytes(saved.toPath()));

        Exception[] error = new Exception[1];
        // The server is expected to have no file under this name; onError stores the exception and
        // onResponse is left empty.
        OkHttpUtils.get().url("https://files.example/Areas/KeTePai/none.doc").build()
                .execute(new FileCallBack(new File(dir, "down").getPath(), "none.doc") {
                    @Override
                    public void onError(Call call, Exception e) {
                        error[0] = e;
                    }

                    @Override
                    public void onResponse(File response) {
                    }
                });
        TestServer.waitFor(() -> error[0] != null);
        // After the error, no file may remain at down/none.doc.
        assertFalse(new File(dir, "down/none.doc").exists());
    }

    /**
     * The single result slot takes either a File or an Exception, and the method waits until it is
     * non-null. The assertion uses the slot's string as its message, so a failed download shows
     * the exception text; on success, the file is saved as dir/down/name.
     */
    private File download(String url, String name) {
        Object[] result = new Object[1];
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(new File(dir, "down").getPath(), name) {
            @Override
            public void onError(Call call, Exception e) {
                result[0] = e;
            }

            @Override
            public void onResponse(File file) {
                result[0] = file;
            }
        });
        TestServer.waitFor(() -> result[0] != null);
        assertTrue(String.valueOf(result[0]), result[0] instanceof File);
        return (File) result[0];
    }
}
