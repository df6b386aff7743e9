/*
 * Drives the team and legal-person identification screens under Robolectric against the
 * replacement server, checking both what each screen shows and what the server stored. Every test
 * first calls TestServer.start, which sets the server address and the signed-in user's id and
 * role; the server itself is started once and kept for the rest of the JVM. saveRecord and record
 * talk to the server directly on the test thread to seed or read a record without the UI. The
 * wizard helpers tap views, feed picker and activity results back by hand, and poll the main
 * looper until the asynchronous answer shows on screen.
 */
package com.fentavik;

import static com.fentavik.TestServer.call;
import static com.fentavik.TestServer.clickLater;
import static com.fentavik.TestServer.pick;
import static com.fentavik.TestServer.pickDate;
import static com.fentavik.TestServer.rows;
import static com.fentavik.TestServer.text;
import static com.fentavik.TestServer.title;
import static com.fentavik.TestServer.toast;
import static com.fentavik.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentavik.activity.commissioner.TecCommissionerInfoActivity;
import com.fentavik.activity.commissioner.team.AddTeamMemberActivity;
import com.fentavik.activity.commissioner.team.TeamIdentificationActivity;
import com.fentavik.activity.commissioner.team.TeamIdentificationDetailActivity;
import com.fentavik.activity.commissioner.team.TeamIdentificationListActivity;
import com.fentavik.activity.commissioner.workreport.WorkReportListActivity;
import com.fentavik.protocol.data.GetTeamIdentificationInfoResponse;
import com.fentavik.protocol.data.TeamIdentificationStepResponse;
import com.fentavik.protocol.data.mode.TeamIdentificationInfo;
import com.fentavik.protocol.data.mode.TeamIdentificationMemberInfo;
import com.google.gson.Gson;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.request.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.ReplacementServer;

/**
 * Team and legal-person identification: list, gate, the three steps, members, submit and detail,
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamIdentificationTest {

    /**
     * Title of the team period that the list treats as open; tapping its row in the first test
     * starts the wizard with applyTimeId 2, while the 2025 and 2027 rows do nothing.
     */
    private static final String OPEN_TEAM = "2026年度团队科技特派员认定";

    // ------------------------------------------------------------------ helpers

    /** A team (type 2) or legal (type 3) record saved through steps 1 and 2, optionally submitted with one member. */
    private static int saveRecord(String type, String applyId, boolean submit) throws KyException {
        ApiConfig api = ApiConfig.getInstance();
        // ID "0" makes step 1 create a new record, and the server's data.ID is then used for step
        // 2 and the member call; the detail screen later joins province, city, area, fuwuotherarea
        // and village into "福建 龙岩 新罗区 雁石镇 雁石村".
        int id = call(api.teamIdentificationStepUrl, TeamIdentificationStepResponse.class, "type", type, "ID", "0",
                "applytimeid", applyId, "teamname", "龙岩茶叶团队", "teamspeciality", "茶叶种植", "province", "福建",
                "city", "龙岩", "area", "新罗区", "fuwuotherarea", "雁石镇", "village", "雁石村", "referralsarea", "永定区").data.ID;
        // A file path under the server's base URL, reused for the protocol image and the first
        // qualification.
        String image = api.base + "files/product.png";
        // qualifications and qualificationsname are parallel comma lists of three entries: a png,
        // a docx and a name without a dot. The detail test expects the png among the images, while
        // the docx and the dotless entry are listed as files. zgzmlx "1" reads back as 职称证书.
        call(api.teamIdentificationStep2Url, TeamIdentificationStepResponse.class, "type", type, "ID", "" + id,
                "company", "龙岩茶业有限公司", "creditcode", "91350800XXXXXXXX", "mobile", "13900000502", "email", "team@example.com",
                "phone", "0597-1234567", "zgzmlx", "1", "sanfangxieyi", image, "sanfangxieyiname", "三方服务协议.jpg",
                "qualifications", image + "," + api.base + "Areas/KeTePai/市级科技特派员服务确认书.docx," + api.base + "files/template",
                "qualificationsname", "1.png,服务确认书.docx,模板");
        // Without submit the record stops after step 2 and has no members, which is what
        // submitNeedsAtLeastOneMember relies on.
        if (submit) {
            TeamIdentificationMemberInfo member = new TeamIdentificationMemberInfo();
            member.type = 0;
            member.name = "王五";
            // Stored codes as the detail shows them: sex 2 is 女, politicaloutlook 1 is 中共党员, xueli
            // 3 is 大学本科, xueke 2 is 林学.
            member.sex = 2;
            member.birthday = "1980-5-6";
            member.politicaloutlook = 1;
            member.xueli = 3;
            member.xueke = 2;
            member.company = "龙岩农科所";
            member.zhiwu = "技术总监";
            member.mobile = "13900000777";
            member.isshengshi = true;
            // teamuser carries the members as a Gson JSON array, here with a single element.
            call(api.submitTeamUserUrl, TeamIdentificationStepResponse.class, "type", type, "ID", "" + id,
                    "teamuser", new Gson().toJson(Collections.singletonList(member)));
        }
        return id;
    }

    /** The list row with this title, laid out. */
    private static View row(Activity list, String title) {
        // Rows arrive from the server asynchronously, so this waits for the adapter to hold items
        // before looking for one.
        RecyclerView rv = rows(list);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // A RecyclerView only creates child views when it is measured and laid out; without this
        // pass getChildCount stays 0 and TestServer.row throws "no row". The 4000-pixel height
        // leaves room for every row the tests look up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return TestServer.row(rv, title);
    }

    private static TeamIdentificationActivity openWizard(Intent intent) {
        // setup runs create, start and resume; the wait then runs the looper until the next button
        // can be found, so any loading started at creation has been answered.
        TeamIdentificationActivity wizard = Robolectric.buildActivity(TeamIdentificationActivity.class, intent).setup().get();
        TestServer.waitFor(() -> wizard.findViewById(R.id.tv_next) != null);
        return wizard;
    }

    private static Intent wizardIntent(int id, int applyTimeId) {
        // id 0 means no saved record yet, and an existing id makes the wizard reload that record;
        // applyTimeId is the period, 2 for the team period and 5 for the legal one in these tests.
        return new Intent(RuntimeEnvironment.getApplication(), TeamIdentificationActivity.class)
                .putExtra("id", id).putExtra("applyTimeId", applyTimeId);
    }

    private static void next(Activity wizard, String expectedTitle) {
        // Moving to the next step waits on the server, so the helper polls until the title shows
        // the expected step instead of checking it right away.
        wizard.findViewById(R.id.tv_next).performClick();
        TestServer.waitFor(() -> expectedTitle.equals(title(wizard)));
    }

    private static void fillStep1(Activity wizard, String name) {
        type(wizard, R.id.et_name, name);
        type(wizard, R.id.et_specialty, "茶叶种植");
        wizard.findViewById(R.id.ll_area).performClick();
        // Service area: picks positions 1, 0 and 1 in the three columns. In the first test this
        // fills tv_area with "福建 龙岩 永定区 湖坑镇 洪坑村".
        pick(1, 0, 1);
        wizard.findViewById(R.id.ll_recommend_area).performClick();
        // -1 leaves the first two columns as they are and picks position 1 in the third, which
        // shows "永定区" in the recommending-area field.
        pick(-1, -1, 1);
    }

    /** Feeds a picked image file to the step-2 picker opened by the view (request 4 or 5). */
    private static void pickImage(Activity wizard, int viewId, String fileName) throws Exception {
        // The path handed back must name a real file, so three bytes are written into the cache
        // folder first.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        wizard.findViewById(viewId).performClick();
        // Robolectric only records the picker start, so its result is delivered by hand with the
        // same intent; the path list goes under EXTRA_RESULT_SELECTION.
        ShadowActivity.IntentForResult started = shadowOf(wizard).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(file.getAbsolutePath()));
        shadowOf(wizard).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT_SELECTION", paths));
    }

    /** Opens 添加成员 from the wizard's title bar. */
    private static AddTeamMemberActivity openAddMember(Activity wizard) {
        wizard.findViewById(R.id.tv_base_right).performClick();
        ShadowActivity.IntentForResult started = shadowOf(wizard).getNextStartedActivityForResult();
        // Request code 1 is the one that the wizard's result handling is fed with here.
        assertEquals(1, started.requestCode);
        // Robolectric does not launch the started activity, so it is built from the recorded
        // intent.
        return Robolectric.buildActivity(AddTeamMemberActivity.class, started.intent).setup().get();
    }

    private static TeamIdentificationMemberInfo member(Activity add) {
        // The add-member screen returns its member as a Serializable extra under
        // "com.fentavik.object"; giveMember sends the wizard the same key.
        return (TeamIdentificationMemberInfo) shadowOf(add).getResultIntent().getSerializableExtra("com.fentavik.object");
    }

    /** 添加成员 returning this member to the wizard. */
    private static void giveMember(Activity wizard, TeamIdentificationMemberInfo member) {
        AddTeamMemberActivity add = openAddMember(wizard);
        // Skips the form and hands back a ready-made member, so the test can check only how the
        // wizard shows and removes member rows.
        shadowOf(wizard).receiveResult(add.getIntent(), Activity.RESULT_OK, new Intent().putExtra("com.fentavik.object", member));
    }

    private static TeamIdentificationInfo record(String type, int id) throws KyException {
        // Reads the record as the server holds it, independent of what the screens show.
        return call(ApiConfig.getInstance().teamIdentificationInfoUrl, GetTeamIdentificationInfoResponse.class,
                "type", type, "ID", "" + id).data;
    }

    // ------------------------------------------------------------------ jobs

    /** List, gate, the three steps with a member added, submit, and the list row. */
    @Test
    public void teamAppliesThroughTheListAndTheWizard() throws Exception {
        ReplacementServer server = TestServer.start("501", "1");
        // Without the joined and saved profile, the open row stops at the profile tip, as
        // rowsAndTheGateBranch shows.
        JoinInfoTest.joinAndSaveInfo(server, "茶叶,果树");
        TeamIdentificationListActivity list = Robolectric.buildActivity(TeamIdentificationListActivity.class).setup().get();
        assertEquals("团队科特派认定", title(list));
        // clickLater first runs the looper for one second so the tap falls outside the
        // anti-double-tap window.
        clickLater(row(list, OPEN_TEAM));
        // The row first runs the gate checks against the server, so the start of the wizard is
        // awaited before it is read.
        TestServer.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        // Request code 0 and id 0: no record exists yet for this period.
        assertEquals(0, open.requestCode);
        assertEquals(0, open.intent.getIntExtra("id", -1));
        assertEquals(2, open.intent.getIntExtra("applyTimeId", -1));

        TeamIdentificationActivity wizard = openWizard(open.intent);
        assertEquals("团队科特派认定(1/3)", title(wizard));
        assertEquals("团队名称", text(wizard.getWindow().getDecorView(), R.id.tv_name));
        // Next with an empty name is refused with a toast, and the step does not change.
        wizard.findViewById(R.id.tv_next).performClick();
        assertEquals("请输入团队名称", toast());
        fillStep1(wizard, "龙岩茶叶团队");
        assertEquals("福建 龙岩 永定区 湖坑镇 洪坑村", ((TextView) wizard.findViewById(R.id.tv_area)).getText().toString().trim());
        assertEquals("永定区", ((TextView) wizard.findViewById(R.id.tv_recommend_area)).getText().toString());
        next(wizard, "团队科特派认定(2/3)");
        // The unit block stays hidden for a team user but is shown for a legal person.
        assertEquals(View.GONE, wizard.findViewById(R.id.ll_unit_info).getVisibility());

        // the step-1 broadcast gives the list row its record id: applying again reopens that record
        clickLater(row(list, OPEN_TEAM));
        TestServer.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        // The id the list now passes is the record that step 1 created, as the server's teamname
        // confirms.
        int id = shadowOf(list).getNextStartedActivityForResult().intent.getIntExtra("id", 0);
        assertEquals("龙岩茶叶团队", record("2", id).teamname);

        wizard.findViewById(R.id.tv_next).performClick();
        // Mobile is the first check on a team's step 2; a legal person is asked for the unit name
        // first.
        assertEquals("请输入手机号码", toast());
        type(wizard, R.id.et_mobile_phone, "13900000501");
        // back keeps the input of both steps
        wizard.findViewById(R.id.tv_up).performClick();
        // Going back does not call the server, so one looper pass is enough before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("团队科特派认定(1/3)", title(wizard));
        assertEquals("龙岩茶叶团队", ((EditText) wizard.findViewById(R.id.et_name)).getText().toString());
        // Going forward again still shows the mobile typed earlier, so both steps keep their
        // input.
        next(wizard, "团队科特派认定(2/3)");
        assertEquals("13900000501", ((EditText) wizard.findViewById(R.id.et_mobile_phone)).getText().toString());

        type(wizard, R.id.et_email, "team@example.com");
        wizard.findViewById(R.id.ll_prove_file_type).performClick();
        // Position 0 of the proof-type picker is stored as 职称证书, as the saved record shows.
        pick(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        pickImage(wizard, R.id.iv_prove, "proof.jpg");
        LinearLayout grid = wizard.findViewById(R.id.ll_upload_picture);
        // The uploaded proof appears as an image view in the grid once its upload has returned.
        TestServer.waitFor(() -> grid.findViewById(R.id.iv_upload_image) != null);
        pickImage(wizard, R.id.iv_protocol, "protocol.jpg");
        View protocol = wizard.findViewById(R.id.iv_protocol);
        // The protocol image's tag turns into an http URL once the server has answered its upload;
        // the saved sanfangxieyi later ends in .jpg.
        TestServer.waitFor(() -> String.valueOf(protocol.getTag(R.id.image_loader_url)).startsWith("http"));
        next(wizard, "团队科特派认定(3/3)");

        wizard.findViewById(R.id.tv_next).performClick();
        // Step 3 refuses to submit while there are no members.
        assertEquals("请添加团队成员", toast());
        AddTeamMemberActivity add = openAddMember(wizard);
        add.findViewById(R.id.ll_type).performClick();
        pick(0);
        type(add, R.id.et_name, "张三");
        add.findViewById(R.id.ll_sex).performClick();
        pick(0);
        // Months start from 0 here, so month 4 shows as 5 in "1980-5-6".
        pickDate(add, R.id.ll_birthday, 1980, 4, 6);
        assertEquals("1980-5-6", text(add.getWindow().getDecorView(), R.id.tv_birthday));
        add.findViewById(R.id.ll_political_outlook).performClick();
        // Political position 2 is shown as 共青团员 and stored as 3; education position 1 is stored as
        // xueli 2, so both codes are the picker position plus one.
        pick(2);
        add.findViewById(R.id.ll_education).performClick();
        pick(1);
        add.findViewById(R.id.ll_subject).performClick();
        pick(0);
        type(add, R.id.et_unit, "龙岩农科所");
        type(add, R.id.et_mobile_phone, "13900000666");
        add.findViewById(R.id.ll_is_commissioner).performClick();
        pick(0);
        add.findViewById(R.id.tv_add).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Robolectric does not pass results between activities built by hand, so the add screen's
        // result is handed to the wizard here.
        shadowOf(wizard).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        LinearLayout members = wizard.findViewById(R.id.ll_item);
        assertEquals("张三", text(members, R.id.tv_name));
        assertEquals("发起人", text(members, R.id.tv_member_type));
        assertEquals("共青团员", text(members, R.id.tv_political_outlook));
        assertEquals("是", text(members, R.id.tv_is_commissioner));

        wizard.findViewById(R.id.tv_next).performClick();
        // Submitting goes through the server, and the wizard finishes only after it answers.
        TestServer.waitFor(wizard::isFinishing);
        assertEquals("成功提交认定!", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        Intent result = shadowOf(wizard).getResultIntent();
        // The result carries the record id and period back to the list, which uses them to update
        // that row.
        assertEquals(id, result.getIntExtra("id", 0));
        assertEquals(2, result.getIntExtra("applyTimeId", 0));

        TeamIdentificationInfo saved = record("2", id);
        assertEquals("13900000501", saved.mobile);
        assertEquals("职称证书", saved.zgzmlx);
        // Only the proof image was uploaded, so the server holds one qualification.
        assertEquals(1, saved.qualifications.size());
        assertTrue(saved.sanfangxieyi.url.endsWith(".jpg"));
        assertEquals("张三", saved.listteamuser.get(0).name);
        assertEquals(3, saved.listteamuser.get(0).politicaloutlook);
        assertEquals(2, saved.listteamuser.get(0).xueli);

        // Delivered with the intent the list started, so the list pairs it with its own request.
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, result);
        // After the result, the row shows the status of a submitted record.
        assertEquals("待县级审核", text(row(list, OPEN_TEAM), R.id.tv_check_status));
        // a submitted row opens the detail
        clickLater(row(list, OPEN_TEAM));
        // A submitted row starts the detail screen without asking for a result.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(TeamIdentificationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getIntExtra("id", 0));
    }

    /** The detail shows the record, its members, images and files; a file downloads once, then opens. */
    @Test
    public void detailShowsTheRecordWithMembersAndOpensFiles() throws Exception {
        TestServer.start("502", "1");
        int id = saveRecord("2", "2", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamIdentificationDetailActivity.class).putExtra("id", id);
        TeamIdentificationDetailActivity detail = Robolectric.buildActivity(TeamIdentificationDetailActivity.class, intent).setup().get();
        LinearLayout base = detail.findViewById(R.id.ll_base_info);
        // The detail loads its record asynchronously and only then fills ll_base_info with rows.
        TestServer.waitFor(() -> base.getChildCount() > 0);
        assertEquals("团队科特派认定信息", title(detail));
        assertEquals("团队名称：", text(base.getChildAt(0), R.id.tv_title));
        assertEquals("龙岩茶叶团队", text(base.getChildAt(0), R.id.tv_content));
        assertEquals("福建 龙岩 新罗区 雁石镇 雁石村", text(base.getChildAt(2), R.id.tv_content));
        // A team record shows seven base rows; the legal one also has a unit row and a credit-code
        // row at positions 4 and 5.
        assertEquals(7, base.getChildCount());

        LinearLayout members = detail.findViewById(R.id.ll_member);
        assertEquals(1, members.getChildCount());
        assertEquals("王五", text(members, R.id.tv_name));
        assertEquals("女", text(members, R.id.tv_sex));
        assertEquals("中共党员", text(members, R.id.tv_political_outlook));
        assertEquals("大学本科", text(members, R.id.tv_education));
        assertEquals("林学", text(members, R.id.tv_field));
        assertEquals("工作单位", text(members, R.id.tv_unit_title));
        assertEquals("龙岩农科所", text(members, R.id.tv_unit));
        // Members in the detail cannot be removed, so the close button is hidden.
        assertEquals(View.GONE, members.findViewById(R.id.iv_close).getVisibility());

        // The png qualification shows as an image, while the docx and the dotless name are listed
        // as files.
        assertNotNull(detail.findViewById(R.id.ll_prove_img).findViewById(R.id.iv_upload_image));
        ViewGroup files = detail.findViewById(R.id.ll_prove_file);
        assertEquals(View.VISIBLE, files.getVisibility());
        assertEquals("服务确认书.docx", text(files, R.id.tv_title));
        assertEquals("三方服务协议.jpg", text(detail.findViewById(R.id.ll_protocol_file), R.id.tv_title));

        // The first tap on a file shows a dialog and downloads it, then asks for a second tap;
        // nothing is opened yet.
        clickLater(files.findViewById(R.id.tv_title));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestServer.waitFor(() -> "下载成功，请重新点击打开文件".equals(toast()));
        assertNull(shadowOf(detail).getNextStartedActivity());
        clickLater(files.findViewById(R.id.tv_title));
        // Once downloaded, a tap opens the local file with an ACTION_VIEW intent.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith(".docx"));
        // a name without a dot (not on the server) is fetched as well
        clickLater(files.getChildAt(1).findViewById(R.id.tv_title));
        TestServer.waitFor(() -> "文档链接有问题".equals(toast()));
    }

    // ------------------------------------------------------------------ rules

    /** A legal-person user (userAs "2"): type 3 periods, 法人 labels, unit name and credit code, 职务 for members. */
    @Test
    public void legalPersonGetsItsOwnFieldsAndLabels() throws Exception {
        // Role "2" makes the list, wizard and detail use the 法人 labels and the type 3 records.
        TestServer.start("503", "2");
        TeamIdentificationListActivity list = Robolectric.buildActivity(TeamIdentificationListActivity.class).setup().get();
        assertEquals("法人科特派认定", title(list));
        // Only asserts that the legal period's row exists; TestServer.row throws otherwise.
        row(list, "2026年度法人科技特派员认定");

        TeamIdentificationActivity wizard = openWizard(wizardIntent(0, 5));
        assertEquals("法人科特派认定(1/3)", title(wizard));
        assertEquals("法人名称", text(wizard.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("请输入法人名称", ((EditText) wizard.findViewById(R.id.et_name)).getHint().toString());
        wizard.findViewById(R.id.tv_next).performClick();
        assertEquals("请输入法人名称", toast());
        fillStep1(wizard, "龙岩茶业有限公司");
        next(wizard, "法人科特派认定(2/3)");
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.ll_unit_info).getVisibility());
        wizard.findViewById(R.id.tv_next).performClick();
        // For a legal person step 2 checks the unit name first and then the credit code.
        assertEquals("请输入单位全称", toast());
        type(wizard, R.id.et_unit, "龙岩茶业有限公司");
        wizard.findViewById(R.id.tv_next).performClick();
        assertEquals("请输入统一社会信用代码", toast());

        // Built without an intent, the add screen still follows the signed-in role: a legal user
        // gets 职务 in place of 工作单位.
        AddTeamMemberActivity add = Robolectric.buildActivity(AddTeamMemberActivity.class).setup().get();
        assertEquals("职务", text(add.getWindow().getDecorView(), R.id.tv_unit_title));

        // Type 3 with period 5 stores a legal-person record; its member's zhiwu shows in the
        // detail's unit field.
        int id = saveRecord("3", "5", true);
        TeamIdentificationDetailActivity detail = Robolectric.buildActivity(TeamIdentificationDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeamIdentificationDetailActivity.class).putExtra("id", id)).setup().get();
        LinearLayout base = detail.findViewById(R.id.ll_base_info);
        TestServer.waitFor(() -> base.getChildCount() > 0);
        assertEquals("法人科特派认定信息", title(detail));
        assertEquals("法人名称：", text(base.getChildAt(0), R.id.tv_title));
        assertEquals("单位全称：", text(base.getChildAt(4), R.id.tv_title));
        assertEquals("龙岩茶业有限公司", text(base.getChildAt(4), R.id.tv_content));
        assertEquals("统一社会信用代码：", text(base.getChildAt(5), R.id.tv_title));
        LinearLayout members = detail.findViewById(R.id.ll_member);
        assertEquals("职务", text(members, R.id.tv_unit_title));
        assertEquals("技术总监", text(members, R.id.tv_unit));
    }

    /** The add-member screen checks its fields in screen order with the code's messages and maps the choices. */
    @Test
    public void addMemberChecksEachFieldInOrder() {
        TestServer.start("504", "1");
        AddTeamMemberActivity add = Robolectric.buildActivity(AddTeamMemberActivity.class).setup().get();
        View submit = add.findViewById(R.id.tv_add);
        submit.performClick();
        // Each tap on submit reports only the first missing field, so fields are filled one at a
        // time in screen order.
        assertEquals("请选择成员类型", toast());
        add.findViewById(R.id.ll_type).performClick();
        pick(1);
        submit.performClick();
        assertEquals("请输入姓名", toast());
        type(add, R.id.et_name, "李四");
        submit.performClick();
        assertEquals("请选择性别", toast());
        add.findViewById(R.id.ll_sex).performClick();
        pick(1);
        submit.performClick();
        assertEquals("请选择出生年月", toast());
        add.findViewById(R.id.ll_birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        submit.performClick();
        assertEquals("请选择政治面貌", toast());
        add.findViewById(R.id.ll_political_outlook).performClick();
        pick(12);
        submit.performClick();
        assertEquals("请选择学历", toast());
        add.findViewById(R.id.ll_education).performClick();
        pick(0);
        submit.performClick();
        assertEquals("请选择专业领域", toast());
        add.findViewById(R.id.ll_subject).performClick();
        pick(11);
        submit.performClick();
        assertEquals("请输入工作单位", toast());
        type(add, R.id.et_unit, "上杭县农业局");
        submit.performClick();
        assertEquals("请输入手机号码", toast());
        // A seven-digit number passes the empty check but fails the format check.
        type(add, R.id.et_mobile_phone, "1390000");
        submit.performClick();
        assertEquals("请输入正确的手机号码", toast());
        type(add, R.id.et_mobile_phone, "13900000504");
        submit.performClick();
        assertEquals("请选择是否省、市个人科技特派员", toast());
        // Until every check passes, the screen stays open.
        assertFalse(add.isFinishing());
        add.findViewById(R.id.ll_is_commissioner).performClick();
        pick(1);

        submit.performClick();
        TeamIdentificationMemberInfo member = member(add);
        // Choices come back as codes: type position 1 is 1, sex 1 is 2, political 12 is 13,
        // education 0 is 1, subject 11 is 12, and 否 is false.
        assertEquals(1, member.type);
        assertEquals(2, member.sex);
        assertEquals(13, member.politicaloutlook);
        assertEquals(1, member.xueli);
        assertEquals(12, member.xueke);
        assertEquals("上杭县农业局", member.company);
        // A team user's unit goes to company, leaving zhiwu unset.
        assertNull(member.zhiwu);
        assertFalse(member.isshengshi);
    }

    /** A saved record reloads into the steps; step 3 needs at least one member, and a removed row counts no more. */
    @Test
    public void submitNeedsAtLeastOneMember() throws Exception {
        TestServer.start("506", "1");
        int id = saveRecord("2", "2", false);
        // Opening the wizard with a saved id reloads both steps from the server.
        TeamIdentificationActivity wizard = openWizard(wizardIntent(id, 2));
        assertEquals("龙岩茶叶团队", ((EditText) wizard.findViewById(R.id.et_name)).getText().toString());
        assertEquals("福建 龙岩 新罗区 雁石镇 雁石村", ((TextView) wizard.findViewById(R.id.tv_area)).getText().toString());
        next(wizard, "团队科特派认定(2/3)");
        assertEquals("职称证书", ((TextView) wizard.findViewById(R.id.tv_file_type)).getText().toString());
        next(wizard, "团队科特派认定(3/3)");
        // Step 3 puts 添加成员 on the title bar's right button.
        assertEquals("添加成员", text(wizard.getWindow().getDecorView(), R.id.tv_base_right));

        LinearLayout members = wizard.findViewById(R.id.ll_item);
        // With no members the list holds a single placeholder view; a member row takes its place,
        // and removing that row brings the same placeholder back.
        View placeholder = members.getChildAt(0);
        TeamIdentificationMemberInfo member = new TeamIdentificationMemberInfo();
        member.name = "赵六";
        giveMember(wizard, member);
        assertEquals(1, members.getChildCount());
        assertEquals("赵六", text(members, R.id.tv_name));
        members.findViewById(R.id.iv_close).performClick();
        assertEquals(placeholder, members.getChildAt(0));
        wizard.findViewById(R.id.tv_next).performClick();
        assertEquals("请添加团队成员", toast());
        assertFalse(wizard.isFinishing());
        // The refused submit sent nothing, so the server still has no members.
        assertEquals(0, record("2", id).listteamuser.size());
    }

    /** Rows not open for application do nothing; an open row runs the profile gate, whose tip follows each check. */
    @Test
    public void rowsAndTheGateBranch() throws Exception {
        ReplacementServer server = TestServer.start("505", "1");
        TeamIdentificationListActivity list = Robolectric.buildActivity(TeamIdentificationListActivity.class).setup().get();
        clickLater(row(list, "2027年度团队科技特派员认定"));
        clickLater(row(list, "2025年度团队科技特派员认定"));
        // Both taps were made, and a second of looper time lets anything they started show before
        // checking that nothing did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(list).getNextStartedActivity());

        clickLater(row(list, OPEN_TEAM));
        // An open row first checks the profile, and user 505 has not saved one yet.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("请完善管理员信息！", text(tip.getWindow().getDecorView(), R.id.tv_tip_text));
        tip.findViewById(R.id.tv_tip_confirm).performClick();
        Intent info = shadowOf(list).getNextStartedActivity();
        assertEquals(TecCommissionerInfoActivity.class.getName(), info.getComponent().getClassName());
        // Confirming the tip opens the commissioner info screen with the boolean extra set to
        // true.
        assertTrue(info.getBooleanExtra("com.fentavik.boolean", false));

        JoinInfoTest.joinAndSaveInfo(server, "茶叶");
        clickLater(row(list, OPEN_TEAM));
        // The wait needs a new, showing dialog, so the old profile tip cannot satisfy it.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != tip && ShadowDialog.getLatestDialog().isShowing());
        Dialog reports = ShadowDialog.getLatestDialog();
        // With the profile saved, the gate moves on to the work-report check.
        assertEquals("有工作报告尚未填报或尚未审核通过，如未填报请前往填报。", text(reports.getWindow().getDecorView(), R.id.tv_tip_text));
        reports.findViewById(R.id.tv_tip_confirm).performClick();
        Intent workReports = shadowOf(list).getNextStartedActivity();
        assertEquals(WorkReportListActivity.class.getName(), workReports.getComponent().getClassName());
        // The tip opens the work-report list with type 2.
        assertEquals(2, workReports.getIntExtra("type", 0));
    }
}
