/*
 * Drives the join screen and the admin info screen with Robolectric against the test server.
 * Fields are filled with TestServer.type, the area is chosen with TestServer.pick, and
 * asynchronous server replies are awaited with TestServer.waitFor. Each test starts the server
 * with its own first argument before building an activity. The join tests cover sending the code
 * and its 60-second countdown, the client-side checks in the order the screen applies them, and a
 * code the server rejects. The info tests load a profile created through joinAndSaveInfo, save it
 * with a result, and walk through each validation message.
 */
package com.fentavik;

import static com.fentavik.TestServer.call;
import static com.fentavik.TestServer.pick;
import static com.fentavik.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fentavik.activity.commissioner.TecCommissionerInfoActivity;
import com.fentavik.activity.commissioner.TecCommissionerJoinActivity;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.utils.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import stubserver.ReplacementServer;

/**
 * Join and admin info screens against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinInfoTest {

    /**
     * Joins the signed-in user through the server as the join screen does, then saves its admin info.
     */
    static void joinAndSaveInfo(ReplacementServer server, String tags) throws KyException {
        // One map is reused across all three requests, so each later request also carries every
        // earlier key, including mobile and captcha.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", UserSession.getMobile());
        params.put("serviceType", "6");
        // server.lastCode on the next line is read only after this request has gone out, and its
        // value becomes the captcha for the join request.
        call(ApiConfig.getInstance().sendCheckCodeUrl, params, BaseResponse.class);
        params.put("captcha", server.lastCode(UserSession.getMobile()));
        params.put("truename", "张三");
        params.put("province", "福建");
        params.put("city", "龙岩");
        params.put("area", "新罗区");
        call(ApiConfig.getInstance().tecCommissionerJoinUrl, params, BaseResponse.class);
        // With null tags the user is joined but no info is saved, which leaves the saving to the
        // info screen under test.
        if (tags != null) {
            params.put("email", "zs@example.com");
            params.put("servicetags", tags);
            call(ApiConfig.getInstance().tecCommissionerSaveInfoUrl, params, BaseResponse.class);
        }
    }

    /**
     * The click on the address row opens the picker that pick then answers;
     * joinSendsTheCodeCountsDownAndReturnsOk shows the resulting address begins with the first
     * province and its first city.
     */
    private static void pickFirstArea(Activity activity) {
        activity.findViewById(R.id.ll_address).performClick();
        pick(-1, -1, 1);
    }

    @Test
    public void joinSendsTheCodeCountsDownAndReturnsOk() {
        ReplacementServer server = TestServer.start("201", "1");
        TecCommissionerJoinActivity activity = Robolectric.buildActivity(TecCommissionerJoinActivity.class).setup().get();
        assertEquals(UserSession.getMobile(), ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());

        TextView getCode = activity.findViewById(R.id.tv_get_check_code);
        getCode.performClick();
        // The button turning unclickable shows that the code request went through and the
        // countdown has started.
        TestServer.waitFor(() -> !getCode.isClickable());
        assertEquals("60秒后重新获取", getCode.getText().toString());
        // Advancing the main looper by 60 seconds of virtual time runs the countdown to its end,
        // so the button becomes clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isClickable());

        type(activity, R.id.et_code, server.lastCode(UserSession.getMobile()));
        type(activity, R.id.et_name, "李四");
        pickFirstArea(activity);
        assertTrue(((TextView) activity.findViewById(R.id.tv_address)).getText().toString().startsWith("福建 福州 "));
        activity.findViewById(R.id.tv_submit).performClick();
        // Success shows up as the activity finishing; the toast and RESULT_OK are checked only
        // afterwards.
        TestServer.waitFor(activity::isFinishing);
        assertEquals("入驻成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void joinChecksItsInputAndTheServerChecksTheCode() {
        ReplacementServer server = TestServer.start("202", "1");
        TecCommissionerJoinActivity activity = Robolectric.buildActivity(TecCommissionerJoinActivity.class).setup().get();
        TextView submit = activity.findViewById(R.id.tv_submit);
        // Each failing check shows its toast synchronously, so the message is read right after the
        // click. The order is code, name, name length of 2 to 10, then area; a one-character name
        // is what trips the length check.
        submit.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_code, "000000");
        submit.performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_name, "李");
        submit.performClick();
        assertEquals("真实姓名的长度为2-10字符", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_name, "李四");
        submit.performClick();
        assertEquals("请选择单位属地", ShadowToast.getTextOfLatestToast());

        pickFirstArea(activity);
        activity.findViewById(R.id.tv_get_check_code).performClick();
        TestServer.waitFor(() -> server.lastCode(UserSession.getMobile()) != null);
        // Chooses a code certain to differ from the issued one: "111111" if the server issued
        // "000000", otherwise "000000".
        String wrong = "000000".equals(server.lastCode(UserSession.getMobile())) ? "111111" : "000000";
        type(activity, R.id.et_code, wrong);
        submit.performClick();
        // The rejection comes back asynchronously from the server, so the test waits for its
        // toast; the screen must stay open.
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void infoLoadsTheProfileAndSavesItWithResult() throws KyException {
        ReplacementServer server = TestServer.start("203", "1");
        // Creates a joined user without saved info, so the screen has the name and address from
        // the join to load.
        joinAndSaveInfo(server, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TecCommissionerInfoActivity.class)
                .putExtra("com.fentavik.boolean", true);
        TecCommissionerInfoActivity activity = Robolectric.buildActivity(TecCommissionerInfoActivity.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.et_name);
        TestServer.waitFor(() -> "张三".equals(name.getText().toString()));
        assertTrue(name.isFocusable());
        assertEquals("福建 龙岩 新罗区", ((TextView) activity.findViewById(R.id.tv_address)).getText().toString());

        type(activity, R.id.et_email, "zs@example.com");
        // The tags are typed with a full-width comma, but the reopened screen shows "种植,养殖" with
        // an ASCII comma, so the separator is not kept as typed through the save.
        type(activity, R.id.et_label, "种植，养殖");
        activity.findViewById(R.id.tv_submit).performClick();
        TestServer.waitFor(activity::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A second instance, built without the extra, reloads the profile saved above.
        TecCommissionerInfoActivity again = Robolectric.buildActivity(TecCommissionerInfoActivity.class).setup().get();
        EditText labels = again.findViewById(R.id.et_label);
        TestServer.waitFor(() -> "种植,养殖".equals(labels.getText().toString()));
    }

    @Test
    public void infoChecksNameEmailAndEachTag() throws KyException {
        TestServer.start("204", "1");
        TecCommissionerInfoActivity activity = Robolectric.buildActivity(TecCommissionerInfoActivity.class).setup().get();
        // No join is made first; waiting for the phone field to show the session mobile lets the
        // screen's load reply arrive before any typing.
        TestServer.waitFor(() -> UserSession.getMobile().equals(((TextView) activity.findViewById(R.id.tv_phone)).getText().toString()));
        TextView submit = activity.findViewById(R.id.tv_submit);
        type(activity, R.id.et_name, "李四");
        submit.performClick();
        assertEquals("请选择单位属地", ShadowToast.getTextOfLatestToast());
        pickFirstArea(activity);
        type(activity, R.id.et_email, "not-an-email");
        submit.performClick();
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_email, "ls@example.com");
        submit.performClick();
        assertEquals("请输入服务标签", ShadowToast.getTextOfLatestToast());
        // The trailing comma leaves an empty second tag, which is reported by its position.
        type(activity, R.id.et_label, "种植,");
        submit.performClick();
        assertEquals("第2个标签不能为空", ShadowToast.getTextOfLatestToast());
        // The full-width comma also splits tags: the second tag has 9 characters, one more than
        // the 8 allowed.
        type(activity, R.id.et_label, "种植，养殖技术推广与应用");
        submit.performClick();
        assertEquals("第2个标签的不符合2-8字符", ShadowToast.getTextOfLatestToast());
        // None of the failed checks closes the screen.
        assertFalse(activity.isFinishing());
    }
}
