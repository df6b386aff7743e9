/*
 * Robolectric tests for the report form (ComplaintActivity) and the signed-in user's report list
 * (ComplaintListActivity), run against a ReplacementServer. Each test starts the server with its
 * own user id. The form test walks the whole UI: picture pick, upload, SMS code, submit. The list
 * test seeds reports through submit, which sends the same two calls without the UI, and then
 * checks ordering, thumbnails, the preview and the reply dialog. The last test covers the form's
 * required-field checks, a wrong code and the code button's countdown.
 */
package com.fentavik;

import static com.fentavik.TestServer.call;
import static com.fentavik.TestServer.text;
import static com.fentavik.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.activity.complaint.ClipZoomActivity;
import com.fentavik.activity.complaint.ComplaintActivity;
import com.fentavik.activity.complaint.ComplaintListActivity;
import com.fentavik.protocol.data.GetComplaintListResponse;
import com.fentavik.protocol.data.mode.ComplaintInfo;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.utils.UserSession;
import com.sch.rfview.MyRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import stubserver.ReplacementServer;

/**
 * Reporting a user and the signed-in user's reports, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {

    private static ComplaintActivity openForm() {
        // The extras name the person being reported and their user id; the form shows the name in
        // tv_to_name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplaintActivity.class)
                .putExtra("to_name", "李四").putExtra("to_user_id", "u42");
        return Robolectric.buildActivity(ComplaintActivity.class, intent).setup().get();
    }

    /** Submits a report through the server as the form does. */
    private static void submit(ReplacementServer server, String message, String pictures) throws KyException {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", UserSession.getMobile());
        // The code request has to come before lastCode, because the server can only report a code
        // it has issued for this mobile.
        params.put("serviceType", "7");
        call(ApiConfig.getInstance().sendCheckCodeUrl, params, BaseResponse.class);
        // lastCode reads the code the server last issued for the session's mobile, so the
        // submission passes the server's code check.
        params.put("captcha", server.lastCode(UserSession.getMobile()));
        params.put("message", message);
        params.put("contact", "王五");
        // pictures is a single string; callers pass one URL or an empty string, and the empty case
        // gives a report with no thumbnails.
        params.put("pictures", pictures);
        call(ApiConfig.getInstance().complaintSubmitUrl, params, BaseResponse.class);
    }

    @Test
    public void reportWithAPictureAndTheSmsCodeIsSubmittedAndTheFormCloses() throws Exception {
        ReplacementServer server = TestServer.start("801", "1");
        ComplaintActivity activity = openForm();
        assertEquals("李四", text(activity, R.id.tv_to_name));
        assertEquals(UserSession.getMobile(), text(activity, R.id.tv_phone));
        type(activity, R.id.et_content, "服务态度恶劣");

        // The picker's result names a file path, so a real PNG is copied into the public pictures
        // folder first.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "现场.png");
        Files.copy(Paths.get("stubs/server/files/product.png"), photo.toPath());
        // The storage and camera permissions are granted before the add button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ViewGroup grid = activity.findViewById(R.id.ll_upload_picture);
        grid.findViewById(R.id.iv_upload_add).performClick();
        // The add tap starts a picker for a result; the test answers it with RESULT_OK and a
        // string list under "EXTRA_RESULT_SELECTION" holding the photo's path.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> selection = new ArrayList<>();
        selection.add(photo.getPath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RESULT_SELECTION", selection));
        // The picture is uploaded in the background, and an image view appears in the grid only
        // once that finishes.
        TestServer.waitFor(() -> grid.findViewById(R.id.iv_upload_image) != null);

        type(activity, R.id.et_from_name, "王五");
        activity.findViewById(R.id.tv_get_check_code).performClick();
        // The button text changes to a 60-second countdown once the code request succeeds, and
        // that text is what the test waits for.
        TestServer.waitFor(() -> text(activity, R.id.tv_get_check_code).equals("60秒后重新获取"));
        type(activity, R.id.et_code, server.lastCode(UserSession.getMobile()));
        activity.findViewById(R.id.tv_submit).performClick();
        // The form finishes after a successful submit; the toast is checked only after that.
        TestServer.waitFor(activity::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());

        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "1");
        // Page 1 of the list API returns the newest report first, so element 0 is the report just
        // submitted.
        ComplaintInfo saved = call(ApiConfig.getInstance().complaintListUrl, params, GetComplaintListResponse.class).data.get(0);
        assertEquals("李四", saved.toname);
        assertEquals("服务态度恶劣", saved.message);
        assertEquals(1, saved.pictures.size());
        // The uploaded picture is stored under a name ending in ".png".
        assertTrue(saved.pictures.get(0).endsWith(".png"));
    }

    @Test
    public void myReportsShowPicturesAndRepliesNewestFirst() throws Exception {
        ReplacementServer server = TestServer.start("802", "1");
        // The picture URL points at a file the server itself serves, so the preview can load it.
        String picture = server.baseUrl() + "files/product.png";
        submit(server, "第一次举报", picture);
        submit(server, "第二次举报", "");
        ComplaintListActivity activity = Robolectric.buildActivity(ComplaintListActivity.class).setup().get();
        RecyclerView list = ((MyRefreshRecyclerView) activity.findViewById(R.id.rv_com_recyclerview)).getAnimRFRecyclerView();
        // Two rows are expected, newest first: the second report sits at index 0.
        TestServer.waitFor(() -> list.getChildCount() == 2);
        View newest = list.getChildAt(0), first = list.getChildAt(1);
        assertEquals("第二次举报", ((TextView) newest.findViewById(R.id.tv_complaint_content)).getText().toString());
        assertEquals(0, ((ViewGroup) newest.findViewById(R.id.ll_complaint_pictures)).getChildCount());
        assertEquals(View.GONE, newest.findViewById(R.id.tv_complaint_reply).getVisibility());
        // Only the first report has a reply, so its reply view is visible and the newest report's
        // is gone.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_complaint_reply).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) first.findViewById(R.id.ll_complaint_pictures)).getChildAt(0).performClick();
        // Tapping a thumbnail starts ClipZoomActivity with the picture's full URL as a string
        // extra.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClipZoomActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(picture, preview.getStringExtra("com.fentavik.string"));
        ClipZoomActivity zoom = Robolectric.buildActivity(ClipZoomActivity.class, preview).setup().get();
        // The zoom view loads the image asynchronously, so the test waits for a drawable.
        TestServer.waitFor(() -> ((ImageView) zoom.findViewById(R.id.iv_clip_zoom)).getDrawable() != null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        first.findViewById(R.id.tv_complaint_reply).performClick();
        // The reply is shown in a dialog that uses the download dialog's view ids, with the reply
        // text after the prefix "回复：".
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("回复：您的举报已收到，我们已安排工作人员核查，感谢您的监督。",
                ((TextView) dialog.findViewById(R.id.tv_download_message)).getText().toString());
        // The dialog's button dismisses it.
        dialog.findViewById(R.id.tv_download_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void submitNeedsContentNameAndCodeAndTheServersCode() {
        ReplacementServer server = TestServer.start("803", "1");
        ComplaintActivity activity = openForm();
        View submit = activity.findViewById(R.id.tv_submit);
        // The checks run in this order: content, reporter name, code. Each one fails first when
        // empty and again when it holds only spaces, then gets "123456" so that the next check is
        // reached.
        int[] fields = {R.id.et_content, R.id.et_from_name, R.id.et_code};
        String[] messages = {"请输入举报内容！", "请输入举报人！", "请输入验证码！"};
        for (int k = 0; k < fields.length; k++) {
            submit.performClick();
            assertEquals(messages[k], ShadowToast.getTextOfLatestToast());
            // Two spaces draw the same message as an empty field, so the input is trimmed before
            // it is checked.
            type(activity, fields[k], "  ");
            submit.performClick();
            assertEquals(messages[k], ShadowToast.getTextOfLatestToast());
            type(activity, fields[k], "123456");
        }

        TextView getCode = activity.findViewById(R.id.tv_get_check_code);
        getCode.performClick();
        // The button stops being clickable while its countdown runs.
        TestServer.waitFor(() -> !getCode.isClickable());
        // Appending "0" makes the code wrong; the server rejects it, the form shows "验证码错误" and
        // stays open.
        type(activity, R.id.et_code, server.lastCode(UserSession.getMobile()) + "0");
        submit.performClick();
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // Moving the clock on by 60 seconds ends the countdown, which restores the button's label
        // and makes it clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }
}
