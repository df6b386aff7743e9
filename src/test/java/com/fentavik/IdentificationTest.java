/*
 * Robolectric tests for the personal identification flow, run against the ReplacementServer. The
 * list helpers find the open period's row by its title, and the gate behind a row tap decides what
 * that tap starts. The wizard helpers tap next, pick from the picker dialogs, pass a photo through
 * the real PickerActivity and wait for uploads or a step title. seed saves an application straight
 * through the step URLs, so the detail and rule tests start from a known record. The tests fall
 * into two groups: whole jobs (apply, view detail, download) and the rules those jobs rest on
 * (field checks, the period and commissioner gate, the admin-info and work-report gate, and how
 * proof files are shown).
 */
package com.fentavik;

import static com.fentavik.TestServer.click;
import static com.fentavik.TestServer.open;
import static com.fentavik.TestServer.row;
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
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentavik.activity.commissioner.TecCommissionerIdentificationActivity;
import com.fentavik.activity.commissioner.TecCommissionerIdentificationDetailActivity;
import com.fentavik.activity.commissioner.TecCommissionerIdentificationListActivity;
import com.fentavik.activity.commissioner.TecCommissionerInfoActivity;
import com.fentavik.activity.commissioner.workreport.WorkReportListActivity;
import com.fentavik.dialog.DownloadDialog;
import com.fentavik.dialog.TipDialog;
import com.fentavik.protocol.data.TecCommissionerIdentificationStepResponse;
import com.fentavik.protocol.data.mode.TecCommissionerIdentificationListInfo;
import com.fentavik.utils.DownloadPathUtils;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.imnjh.imagepicker.PickerActivity;
import com.ky.syntask.request.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Personal identification against the replacement server: the period list and its gate, the
 * 8-step wizard, the detail with its attachments; then the rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentificationTest {

    /**
     * List rows are found by this period title, and it is the only period whose rows start the
     * wizard or the detail.
     */
    private static final String OPEN_PERIOD = "2026年度个人科技特派员认定";

    // ------------------------------------------------------------------ helpers

    /** Taps next and returns the toast it gave. */
    private static String next(Activity wizard) {
        // Clearing the toasts first means a tap that shows no toast returns null, not an older
        // message.
        ShadowToast.reset();
        click(wizard, R.id.tv_next);
        return toast();
    }

    /** Opens the picker that a tap on row shows and confirms the given position in each column (-1 keeps one). */
    private static void pick(View row, int... positions) {
        click(row);
        TestServer.pick(positions);
    }

    /** Taps target, picks the first image of the pictures folder in the picker it opens and hands the result back. */
    private static void choosePhoto(Activity wizard, int target) {
        click(wizard, target);
        ShadowActivity.IntentForResult request = shadowOf(wizard).getNextStartedActivityForResult();
        // The captured intent starts a real picker; the first item of its list is the single image
        // written to the pictures folder, and the root's second child confirms the choice.
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, request.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(0)).performItemClick(null, 0, 0);
        root.getChildAt(1).performClick();
        // The picker's own result code and intent are handed to the wizard, as the system would
        // deliver them.
        shadowOf(wizard).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Until the image view shows an uploaded image. */
    private static void awaitUploaded(Activity wizard, int image) {
        // The image view's loader tag holds the picture's address, and it starts with "http" only
        // once the uploaded URL has replaced the local file.
        TestServer.waitFor(() -> String.valueOf(wizard.findViewById(image).getTag(R.id.image_loader_url)).startsWith("http"));
    }

    private static void awaitStep(Activity wizard, int step) {
        // Steps swap their views, so the wait covers both the "(n/8)" title and a next button in
        // the new layout.
        TestServer.waitFor(() -> title(wizard).equals("个人科特派认定(" + step + "/8)") && wizard.findViewById(R.id.tv_next) != null);
    }

    private static TecCommissionerIdentificationListActivity openList() {
        TecCommissionerIdentificationListActivity list = Robolectric.buildActivity(TecCommissionerIdentificationListActivity.class).setup().get();
        // The tests tap rows for three period titles, so at least three rows must be loaded.
        TestServer.waitFor(() -> rows(list).getAdapter().getItemCount() >= 3);
        return list;
    }

    /** The list's record of the open period. */
    @SuppressWarnings("unchecked")
    private static TecCommissionerIdentificationListInfo openPeriod(Activity list) throws ReflectiveOperationException {
        // The record's ID is not shown in any view, so the base adapter's private mDataList is
        // read through reflection.
        Field field = MyRefreshRecyclerBaseAdapter.class.getDeclaredField("mDataList");
        field.setAccessible(true);
        for (Object item : (ArrayList<Object>) field.get(rows(list).getAdapter())) {
            if (OPEN_PERIOD.equals(((TecCommissionerIdentificationListInfo) item).title)) {
                return (TecCommissionerIdentificationListInfo) item;
            }
        }
        throw new AssertionError("no open period");
    }

    /** One call to the server as the signed-in user; returns the id in its reply (0 when none). */
    private static int call(String url, String... keyValues) throws Exception {
        TecCommissionerIdentificationStepResponse step = TestServer.call(url, TecCommissionerIdentificationStepResponse.class, keyValues);
        // A reply with no data gives 0, which is what the calls that return no record produce.
        return step.data == null ? 0 : step.data.id;
    }

    private static void saveAdminInfo() throws Exception {
        // Saving admin info is the condition the gate checks first, as the gate test shows.
        call(ApiConfig.getInstance().tecCommissionerSaveInfoUrl, "mobile", "13900000000", "usertype", "1", "truename", "赵六",
                "province", "福建", "city", "龙岩", "area", "新罗区", "email", "zl@example.com", "servicetags", "茶叶,果树");
    }

    /** A file the server serves back. */
    private static String served(String name) {
        return ApiConfig.getInstance().base + "Areas/KeTePai/" + name;
    }

    /**
     * Saves steps 1-6 of an application for the open period (with step 5's images as given), then
     * steps 7 and 8 (submit) when asked; returns its id.
     */
    private static int seed(String photo, String proofs, String proofNames, String agreement, boolean submit) throws Exception {
        ApiConfig api = ApiConfig.getInstance();
        // ID "0" creates a new record; the id the server returns is passed as "ID" to every later
        // step.
        int id = call(api.tecCommissionerStep1Url, "ID", "0", "applyTimeId", "2", "truename", "赵六", "sex", "1", "year", "1975",
                "month", "6", "day", "1", "nativeplace", "福建上杭", "minority", "汉族", "politicaloutlook", "1");
        String ID = String.valueOf(id);
        call(api.commissionerStep2Url, "ID", ID, "xueli", "3", "xueke", "1", "fieldofstudy", "茶学", "companyname", "上杭县农业局",
                "zhiwu", "站长", "clsmid", "农业技术人员", "clsid", "高级农艺师");
        call(api.commissionerStep3Url, "ID", ID, "contactphone", "0597-3841234", "email", "zl@example.com", "mobile", "13900000000");
        call(api.tecCommissionerIdentityUrl, "ID", ID, "idnumb", "350823197506010011", "idcard_pros", served("product.png"),
                "idcard_cons", served("product.png"));
        call(api.tecCommissionerIdentificationStep5Url, "ID", ID, "facephoto", photo, "qualifications", proofs,
                "qualificationsname", proofNames, "zgzmlx", "1", "sanfangxieyi", agreement, "sanfangxieyiname",
                agreement.isEmpty() ? "" : "三方服务协议" + agreement.substring(agreement.lastIndexOf('.')));
        call(api.tecCommissionerIdentificationStep6Url, "ID", ID, "province", "福建", "city", "龙岩", "area", "新罗区", "town", "雁石镇", "village", "雁石村",
                "fuwucompany", "新罗区农科所", "clsmid", "农业", "clsid", "种植业", "techang", "茶叶", "hangyes_value", "1|1,1|2,2|1,3|1,4|1",
                "fuwucontactor", "钱七", "fiwucontactphone", "13800001111", "fuwuotherarea", "永定区湖坑镇湖坑村,永定区下洋镇下洋村,永定区高头乡高东村");
        if (submit) {
            // Two fund years, each with its role and amount; the detail shows the first role and
            // "5000 元".
            call(api.tecCommissionerStep7Url, "ID", ID, "fundyear", "2027,2028", "fundrole", "1,2", "fundmoney", "5000,10000");
            call(api.tecCommissionerStep8Url, "ID", ID, "descript", "从事茶叶技术推广二十年。");
        }
        return id;
    }

    /** The detail of the open period's application, opened from its list row. */
    private static TecCommissionerIdentificationDetailActivity openDetail() throws Exception {
        TecCommissionerIdentificationListActivity list = openList();
        // For an application that has been submitted, the row tap starts the detail with a plain
        // start rather than for a result.
        click(row(list, OPEN_PERIOD).findViewById(R.id.ll_item));
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(TecCommissionerIdentificationDetailActivity.class.getName(), started.getComponent().getClassName());
        TecCommissionerIdentificationDetailActivity detail = open(started);
        // The detail's sections are filled after its server call, so the test waits for the
        // base-info rows.
        TestServer.waitFor(() -> ((ViewGroup) detail.findViewById(R.id.ll_base_info)).getChildCount() > 0);
        return detail;
    }

    /** The content of the row with this title in a detail section. */
    private static String content(Activity detail, int section, String rowTitle) {
        // Each section row has a title and a content view; the first row whose title matches
        // exactly gives the content.
        ViewGroup layout = detail.findViewById(section);
        for (int k = 0; k < layout.getChildCount(); k++) {
            if (text(layout.getChildAt(k), R.id.tv_title).equals(rowTitle)) {
                return text(layout.getChildAt(k), R.id.tv_content);
            }
        }
        throw new AssertionError("no row " + rowTitle);
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was shown and when the latest one has been dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void applyThroughTheEightStepsAndTheListShowsItSubmitted() throws Exception {
        TestServer.start("401", "1");
        saveAdminInfo();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Only a few plain bytes are written; the picker lists the file and the wizard works from
        // its path.
        Files.write(new File(pictures, "photo.jpg").toPath(), "photo bytes".getBytes());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        TecCommissionerIdentificationListActivity list = openList();
        View period = row(list, OPEN_PERIOD);
        assertEquals("申报中", text(period, R.id.tv_apply_stage));
        click(period.findViewById(R.id.ll_item));
        // The row tap passes the gate's checks before anything starts, so the test waits for the
        // start-for-result.
        TestServer.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        // The wizard is started with request code 0 and a boolean extra set to true.
        assertEquals(0, request.requestCode);
        assertTrue(request.intent.getBooleanExtra("com.fentavik.boolean", false));
        TecCommissionerIdentificationActivity wizard = open(request.intent);
        awaitStep(wizard, 1);

        // step 1: name and admin info's name prefilled
        assertEquals("赵六", text(wizard.getWindow().getDecorView(), R.id.et_name));
        type(wizard, R.id.et_name, "张三");
        pick(wizard.findViewById(R.id.ll_sex), 0);
        click(wizard, R.id.ll_birthday);
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 2 shows as 3 in the birthday text.
        birthday.updateDate(1980, 2, 5);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1980-3-5", text(wizard.getWindow().getDecorView(), R.id.tv_birthday));
        type(wizard, R.id.et_native_place, "福建龙岩");
        pick(wizard.findViewById(R.id.ll_nation), 0);
        pick(wizard.findViewById(R.id.ll_political_outlook), 0);
        next(wizard);
        awaitStep(wizard, 2);
        // the list's row has learnt the new record's id
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Saving step 1 gives the list's record a real id, read here and later matched against the
        // wizard's result.
        int id = openPeriod(list).ID;
        assertTrue(id > 0);

        // step 2
        pick(wizard.findViewById(R.id.ll_education), 2);
        pick(wizard.findViewById(R.id.ll_subject), 0);
        type(wizard, R.id.et_field, "茶叶栽培");
        type(wizard, R.id.et_unit, "龙岩市农科所");
        type(wizard, R.id.et_post, "研究员");
        pick(wizard.findViewById(R.id.ll_title_level_one), 0);
        // -1 keeps the first column as it is and picks the second item of the second column.
        pick(wizard.findViewById(R.id.ll_title_level_two), -1, 1);
        assertEquals("高级农艺师", text(wizard.getWindow().getDecorView(), R.id.tv_title_level_two));
        next(wizard);
        awaitStep(wizard, 3);

        // step 3: email and mobile prefilled from admin info and the session
        type(wizard, R.id.et_phone, "0597-2345678");
        type(wizard, R.id.et_mobile_phone, "13912345678");
        next(wizard);
        awaitStep(wizard, 4);

        // step 4: both sides of the ID card, picked (cropped copy) and uploaded
        type(wizard, R.id.et_identity, "350802198003050012");
        choosePhoto(wizard, R.id.iv_identity_1);
        awaitUploaded(wizard, R.id.iv_identity_1);
        choosePhoto(wizard, R.id.iv_identity_2);
        awaitUploaded(wizard, R.id.iv_identity_2);
        next(wizard);
        awaitStep(wizard, 5);

        // step 5: photo, proof type, a proof image, the agreement
        choosePhoto(wizard, R.id.iv_facephoto);
        awaitUploaded(wizard, R.id.iv_facephoto);
        pick(wizard.findViewById(R.id.ll_prove_file_type), 0);
        choosePhoto(wizard, R.id.iv_prove);
        LinearLayout proofs = wizard.findViewById(R.id.ll_upload_picture);
        // Proof images are added as children of ll_upload_picture rather than tagged on one view,
        // so the test waits for a child.
        TestServer.waitFor(() -> proofs.getChildCount() > 0);
        choosePhoto(wizard, R.id.iv_protocol);
        awaitUploaded(wizard, R.id.iv_protocol);
        next(wizard);
        awaitStep(wizard, 6);

        // step 6
        pick(wizard.findViewById(R.id.ll_area), 0, 0, 0);
        assertEquals("福建 龙岩 新罗区 雁石镇 雁石村", text(wizard.getWindow().getDecorView(), R.id.tv_area));
        type(wizard, R.id.et_unit, "龙岩市农科所");
        pick(wizard.findViewById(R.id.ll_industry_1), 0);
        pick(wizard.findViewById(R.id.ll_industry_2), -1, 1);
        pick(wizard.findViewById(R.id.ll_field), 0, 4);
        type(wizard, R.id.et_name, "李四");
        type(wizard, R.id.et_phone, "13800001111");
        pick(wizard.findViewById(R.id.ll_other_area), 1, 0, 1);
        next(wizard);
        awaitStep(wizard, 7);

        // step 7: the period's fund years; 上一步 keeps the input both ways
        assertEquals("2027", text(wizard.getWindow().getDecorView(), R.id.tv_year1));
        pick(wizard.findViewById(R.id.ll_job_role1), 0);
        pick(wizard.findViewById(R.id.ll_job_role2), 1);
        // The amounts for both fund years appear without input, filled from the period.
        assertEquals("5000", text(wizard.getWindow().getDecorView(), R.id.tv_money1));
        assertEquals("10000", text(wizard.getWindow().getDecorView(), R.id.tv_money2));
        click(wizard, R.id.tv_up);
        awaitStep(wizard, 6);
        assertEquals("李四", text(wizard.getWindow().getDecorView(), R.id.et_name));
        // Going back to step 6 keeps its inputs, with one field item still present.
        assertEquals(1, ((ViewGroup) wizard.findViewById(R.id.wll_field_item)).getChildCount());
        next(wizard);
        awaitStep(wizard, 7);
        assertEquals("其他", text(wizard.getWindow().getDecorView(), R.id.tv_job_role2));
        next(wizard);
        awaitStep(wizard, 8);

        // step 8: the description with its live count, then submit
        type(wizard, R.id.et_content, "从事茶叶栽培技术推广十年。");
        // The counter counts characters: the twelve characters of the sentence plus its full stop
        // give 13.
        assertEquals("13", text(wizard.getWindow().getDecorView(), R.id.tv_num));
        next(wizard);
        TestServer.waitFor(wizard::isFinishing);
        assertEquals("成功提交认定!", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        // The result intent carries the same id that the list learnt after step 1.
        assertEquals(id, shadowOf(wizard).getResultIntent().getIntExtra("id", 0));

        // Handing the result to the list updates that row's check status straight away, with no
        // wait.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(wizard).getResultIntent());
        assertEquals("待县级审核", text(row(list, OPEN_PERIOD), R.id.tv_check_status));
    }

    @Test
    public void theDetailShowsEverySectionAndDownloadsAnAttachmentOnceThenOpensIt() throws Exception {
        TestServer.start("402", "1");
        String certificate = served("市级科技特派员服务确认书.docx");
        // The proofs are one PNG and one DOCX with the names "1.png" and "证书.docx"; the agreement
        // is a PNG, and the application is submitted.
        seed(served("product.png"), served("product.png") + "," + certificate, "1.png,证书.docx", served("product.png"), true);
        TecCommissionerIdentificationDetailActivity detail = openDetail();

        assertEquals("个人科特派认定信息", title(detail));
        assertEquals("赵六", content(detail, R.id.ll_base_info, "姓名："));
        assertEquals("男", content(detail, R.id.ll_base_info, "性别："));
        assertEquals("中共党员", content(detail, R.id.ll_base_info, "政治面貌："));
        assertEquals("农业技术人员-高级农艺师", content(detail, R.id.ll_base_info, "职称："));
        assertEquals("福建龙岩新罗区雁石镇雁石村", content(detail, R.id.ll_service_area, "主服务区域："));
        assertEquals("种植业-粮食作物，种植业-经济作物，养殖业-畜牧，林业-用材林，农产品加工-食品加工",
                content(detail, R.id.ll_service_area, "从事领域："));
        assertEquals("驻村书记", content(detail, R.id.ll_working_expenses, "工作角色："));
        assertEquals("5000 元", content(detail, R.id.ll_working_expenses, "申请经费："));
        assertEquals("从事茶叶技术推广二十年。", content(detail, R.id.ll_descript, ""));
        assertEquals(served("product.png"), detail.findViewById(R.id.iv_facephoto).getTag(R.id.image_loader_url));
        assertNull(detail.findViewById(R.id.ll_prove_img).findViewById(R.id.iv_upload_add)); // display only
        ViewGroup files = detail.findViewById(R.id.ll_prove_file);
        // Only the DOCX proof appears as a file row; the PNG proof is shown among the images.
        assertEquals(1, files.getChildCount());
        assertEquals("三方服务协议.png", text(((ViewGroup) detail.findViewById(R.id.ll_protocol_file)).getChildAt(0), R.id.tv_title));

        // first tap: downloaded into the download folder, asked to tap again
        TextView file = files.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("证书.docx", file.getText().toString());
        click(file);
        assertTrue(shownDialog() instanceof DownloadDialog);
        TestServer.waitFor(() -> "下载成功，请重新点击打开文件".equals(toast()));
        assertNull(shownDialog());
        // The cached name is the URL's String.hashCode plus the file's extension, which is how the
        // second tap finds the file already downloaded.
        String cached = certificate.hashCode() + ".docx";
        assertTrue(new File(DownloadPathUtils.getDownloadPath(), cached).exists());

        // second tap: opened through the FileProvider, not downloaded again
        click(file);
        assertNull(shownDialog());
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The first 39 characters are exactly the provider's authority URI, which shows the file
        // is shared through the FileProvider and not as a file path.
        assertEquals("content://com.fentavik.longyan.provider", view.getData().toString().substring(0, 39));
        assertTrue(view.getData().toString().endsWith(cached));
        assertNotNull(view.getType());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void eachStepChecksItsInputWithTheCodesMessages() throws Exception {
        // a saved draft (steps 1-6) with 10 proof images, 5 industries and 3 other areas
        TestServer.start("403", "1");
        saveAdminInfo();
        // Ten proof URLs named 1.jpg to 10.jpg put step 5 at its image limit.
        StringBuilder ten = new StringBuilder(), names = new StringBuilder();
        for (int k = 1; k <= 10; k++) {
            ten.append(k > 1 ? "," : "").append(served("product.png"));
            names.append(k > 1 ? "," : "").append(k).append(".jpg");
        }
        seed(served("product.png"), ten.toString(), names.toString(), served("product.png"), false);
        TecCommissionerIdentificationListActivity list = openList();
        click(row(list, OPEN_PERIOD).findViewById(R.id.ll_item));
        TestServer.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        TecCommissionerIdentificationActivity wizard = open(shadowOf(list).getNextStartedActivityForResult().intent);
        awaitStep(wizard, 1);

        // Each step checks its fields in order; a failing tap shows one toast and stays on the
        // step until that field is fixed.
        type(wizard, R.id.et_name, "");
        assertEquals("请输入姓名", next(wizard));
        type(wizard, R.id.et_name, "赵");
        // One character is below the 2-10 range.
        assertEquals("姓名的长度为2-10字符", next(wizard));
        type(wizard, R.id.et_name, "赵六");
        type(wizard, R.id.et_native_place, "闽");
        assertEquals("籍贯的长度为2-10字符", next(wizard));
        type(wizard, R.id.et_native_place, "福建上杭");
        next(wizard);
        awaitStep(wizard, 2);

        type(wizard, R.id.et_field, " ");
        assertEquals("请输入专业领域", next(wizard));
        // 101 copies of one character exceed the 100-character limit.
        type(wizard, R.id.et_field, new String(new char[101]).replace('\0', '茶'));
        assertEquals("专业领域的长度为1-100字符", next(wizard));
        type(wizard, R.id.et_field, "茶学");
        // This title is 11 characters, one more than the 10 allowed.
        type(wizard, R.id.et_post, "农业技术推广站站长助理");
        assertEquals("岗位职务的长度为1-10字符", next(wizard));
        type(wizard, R.id.et_post, "站长");
        next(wizard);
        awaitStep(wizard, 3);

        // This number is 16 characters, one more than the 15 allowed.
        type(wizard, R.id.et_phone, "0597-38412345678");
        assertEquals("联系电话的长度为1-15字符", next(wizard));
        type(wizard, R.id.et_phone, "0597-3841234");
        // An address with no "@" is rejected.
        type(wizard, R.id.et_email, "zl.example.com");
        assertEquals("请输入正确的邮箱地址", next(wizard));
        type(wizard, R.id.et_email, "zl@example.com");
        // Seven digits are not accepted as a mobile number.
        type(wizard, R.id.et_mobile_phone, "1390000");
        assertEquals("请输入正确的手机号码", next(wizard));
        type(wizard, R.id.et_mobile_phone, "13900000000");
        next(wizard);
        awaitStep(wizard, 4);

        // Sixteen characters instead of eighteen are rejected as an ID number.
        type(wizard, R.id.et_identity, "3508231975060100");
        assertEquals("请输入正确的身份证号码", next(wizard));
        type(wizard, R.id.et_identity, "350823197506010011");
        next(wizard);
        awaitStep(wizard, 5);

        ShadowToast.reset();
        // With ten proof images already saved, tapping add shows the limit toast instead of
        // opening a picker.
        click(wizard, R.id.iv_prove);
        assertEquals("最多只能上传10张资格证明图片", toast());
        next(wizard);
        awaitStep(wizard, 6);

        // The seeded five fields and three other areas are at their limits, so both add taps show
        // only a toast.
        click(wizard, R.id.ll_field);
        assertEquals("最多可以选择5个分类", toast());
        click(wizard, R.id.ll_other_area);
        assertEquals("最多只能添加三个其他服务区域", toast());
        ViewGroup fields = wizard.findViewById(R.id.wll_field_item);
        // After one field is deleted, picking 0,1 matches one that is still listed, so it is
        // refused and 4 fields remain.
        click(fields.getChildAt(0).findViewById(R.id.iv_delete));
        pick(wizard.findViewById(R.id.ll_field), 0, 1);
        assertEquals("您已添加了该从事领域", toast());
        assertEquals(4, fields.getChildCount());
        ViewGroup areas = wizard.findViewById(R.id.wll_other_area_item);
        click(areas.getChildAt(0).findViewById(R.id.iv_delete));
        // The same holds for areas: picking 1,1,0 repeats a listed area, so it is refused and 2
        // remain.
        pick(wizard.findViewById(R.id.ll_other_area), 1, 1, 0);
        assertEquals("您已添加过该服务区域", toast());
        assertEquals(2, areas.getChildCount());
        type(wizard, R.id.et_name, "钱");
        assertEquals("联系人姓名的长度为2-10字符", next(wizard));
        type(wizard, R.id.et_name, "钱七");
        next(wizard);
        awaitStep(wizard, 7);

        // A work role is required for each fund year, and the years are checked in order.
        assertEquals("请选择2027年度工作角色", next(wizard));
        pick(wizard.findViewById(R.id.ll_job_role1), 1);
        assertEquals("请选择2028年度工作角色", next(wizard));
        pick(wizard.findViewById(R.id.ll_job_role2), 0);
        next(wizard);
        awaitStep(wizard, 8);

        assertEquals("请输入技术专长、参加时间和主要业绩", next(wizard));
        // The field accepts 351 characters and the counter shows them all; the check rejects the
        // text only when next is tapped.
        type(wizard, R.id.et_content, new String(new char[351]).replace('\0', '茶'));
        assertEquals("351", text(wizard.getWindow().getDecorView(), R.id.tv_num));
        assertEquals("技术专长、参加时间和主要业绩的长度为1-350字符", next(wizard));
        assertFalse(wizard.isFinishing());
    }

    @Test
    public void aRowAppliesOnlyInAnOpenPeriodAndNotForACommissioner() throws Exception {
        // This user is already a commissioner, so tapping the open period shows a toast and starts
        // nothing.
        TestServer.start("2001", "1");
        TecCommissionerIdentificationListActivity list = openList();
        click(row(list, OPEN_PERIOD).findViewById(R.id.ll_item));
        assertEquals("您已是科技特派员，无需再申请", toast());
        ShadowToast.reset();
        click(row(list, "2027年度个人科技特派员认定").findViewById(R.id.ll_item));
        click(row(list, "2025年度个人科技特派员认定").findViewById(R.id.ll_item));
        // Rows for periods that are not open react to neither tap: no toast appears and no
        // activity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(toast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void theGateAsksForAdminInfoThenForWorkReportsEachWithItsOwnTipAndTarget() throws Exception {
        // 3001 owes the 2025 work report (data file)
        TestServer.start("3001", "1");
        TecCommissionerIdentificationListActivity list = openList();
        click(row(list, OPEN_PERIOD).findViewById(R.id.ll_item));
        TestServer.waitFor(() -> shownDialog() instanceof TipDialog);
        assertEquals("请完善管理员信息！", text(shownDialog().getWindow().getDecorView(), R.id.tv_tip_text));
        // Confirming the first tip opens the info screen with its boolean extra set to true.
        click(shownDialog().findViewById(R.id.tv_tip_confirm));
        Intent info = shadowOf(list).getNextStartedActivity();
        assertEquals(TecCommissionerInfoActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getBooleanExtra("com.fentavik.boolean", false));

        // With admin info saved, the same tap reaches the work-report check.
        saveAdminInfo();
        click(row(list, OPEN_PERIOD).findViewById(R.id.ll_item));
        TestServer.waitFor(() -> shownDialog() instanceof TipDialog);
        assertEquals("有工作报告尚未填报或尚未审核通过，如未填报请前往填报。", text(shownDialog().getWindow().getDecorView(), R.id.tv_tip_text));
        click(shownDialog().findViewById(R.id.tv_tip_confirm));
        Intent reports = shadowOf(list).getNextStartedActivity();
        assertEquals(WorkReportListActivity.class.getName(), reports.getComponent().getClassName());
        // The work-report list is opened with type 1.
        assertEquals(1, reports.getIntExtra("type", 0));
        // Exactly one activity was started by the confirm.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void theDetailShowsJpgAndPngProofsAsImagesOtherFilesAsRowsAndPlaceholdersForMissingImages() throws Exception {
        TestServer.start("404", "1");
        // The empty photo and agreement, together with proofs named "1.jpg", "2.PNG" and "3.jpeg",
        // test how each kind of entry is shown.
        seed("", served("product.png") + "," + served("product.png") + "," + served("product.png"), "1.jpg,2.PNG,3.jpeg", "", true);
        TecCommissionerIdentificationDetailActivity detail = openDetail();

        ViewGroup images = detail.findViewById(R.id.ll_prove_img);
        int shown = 0;
        for (int k = 0; k < images.getChildCount(); k++) {
            // Images are laid out in nested row groups, so the count adds up the children of every
            // row.
            shown += ((ViewGroup) images.getChildAt(k)).getChildCount();
        }
        // The ".jpg" and upper-case ".PNG" proofs show as images, so the extension test ignores
        // case; ".jpeg" does not count as an image.
        assertEquals(2, shown);
        ViewGroup files = detail.findViewById(R.id.ll_prove_file);
        assertEquals(View.VISIBLE, files.getVisibility());
        assertEquals("3.jpeg", text(files.getChildAt(0), R.id.tv_title));
        // An empty agreement gives no file row.
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.ll_protocol_file)).getChildCount());
        // The empty face photo shows the upload_pic placeholder drawable.
        assertEquals(R.drawable.upload_pic, shadowOf(((ImageView) detail.findViewById(R.id.iv_facephoto)).getDrawable()).getCreatedFromResId());
        // The ID card images still carry their URL tags.
        assertNotNull(detail.findViewById(R.id.iv_identity_1).getTag(R.id.image_loader_url));
    }
}
