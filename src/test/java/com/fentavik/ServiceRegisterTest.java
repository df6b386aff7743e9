/*
 * Robolectric tests cover service registration: the yearly list with its grant and balance totals,
 * the three-step wizard, and the detail screen where a subsidy amount is saved. Each test first
 * calls signIn, which starts the stub server for one user and saves base info. Registers are then
 * seeded straight through the server API with register and read back with record, so the screens
 * open on known data. Screens are driven by clicks, with the pickers and the file chooser answered
 * by fake activity results. The server field set in signIn is read by register and by the URL
 * checks, so signIn must come first in every test.
 */
package com.fentavik;

import static com.fentavik.TestServer.call;
import static com.fentavik.TestServer.clickLater;
import static com.fentavik.TestServer.latestPopup;
import static com.fentavik.TestServer.pickDate;
import static com.fentavik.TestServer.text;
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
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentavik.activity.commissioner.TecCommissionerServiceRegisterActivity;
import com.fentavik.activity.commissioner.TecCommissionerServiceRegisterDetailActivity;
import com.fentavik.activity.commissioner.TecCommissionerServiceRegisterListActivity;
import com.fentavik.protocol.data.GetTecCommissionerServiceRegisterInfoResponse;
import com.fentavik.protocol.data.TecCommissionerServiceRegisterStepResponse;
import com.fentavik.protocol.data.mode.TecCommissionerServiceRegisterInfo;
import com.fentavik.utils.DateUtils;
import com.fentavik.utils.DownloadPathUtils;
import com.ky.syntask.request.ApiConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import stubserver.ReplacementServer;

/**
 * Service registration: the yearly list with its totals, the 3-step wizard, the detail with the
 * subsidy amount. User 2001 is the data file's approved personal commissioner, 2002 its approved
 * legal person (type 3); each test keeps to its own user, type and year, because the data file
 * marks the first submitted register of a year 待抽查.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRegisterTest {

    /**
     * File name of the confirmation template; the downloaded copy is compared with the file of
     * this name under stubs/server/files, and register reuses the name in the seeded files.
     */
    private static final String TEMPLATE = "市级科技特派员服务确认书.docx";

    /**
     * Assigned by signIn and null before it; register and the URL assertions read its baseUrl.
     */
    private ReplacementServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Storage and camera permissions are granted before each test, since the picture, download
        // and file-chooser steps below read and write external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /**
     * Starts the server for the user and role value, then joins and saves base info with 茶叶, so
     * the base-info check in front of the register screens passes.
     */
    private void signIn(String userId, String userAs) throws Exception {
        server = TestServer.start(userId, userAs);
        JoinInfoTest.joinAndSaveInfo(server, "茶叶");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void listYearsTotalsAndTheWizardRegisterARow() throws Exception {
        signIn("2001", "1");
        // The list opens on the year DateUtils.formatYear gives for today; grant and balance both
        // read 20000 because nothing has been paid out this year.
        String thisYear = DateUtils.formatYear(new Date());
        Activity list = startList(1);
        assertEquals("个人服务登记", text(list, R.id.tv_base_title));
        assertEquals(thisYear, text(list, R.id.tv_year));
        assertEquals("20000", text(list, R.id.tv_grant));
        assertEquals("20000", text(list, R.id.tv_balance));
        pickYear(list, "2024"); // the data file grants this user 15000 for 2024
        assertEquals("15000", text(list, R.id.tv_grant));
        pickYear(list, thisYear);

        // the title's edit icon: base-info check, then a new register
        list.findViewById(R.id.tv_base_right).performClick();
        // The edit icon first runs the base-info check, so the started intent is awaited;
        // requestCode 0 and id 0 ask for a new register.
        TestServer.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(0, open.requestCode);
        assertEquals(0, open.intent.getIntExtra("id", -1));
        // Building the wizard from the captured intent gives it exactly the extras the list
        // passed.
        Activity reg = Robolectric.buildActivity(TecCommissionerServiceRegisterActivity.class, open.intent).setup().get();
        // The step's fields appear only after loading, so et_unit existing marks step 1 as ready.
        TestServer.waitFor(() -> reg.findViewById(R.id.et_unit) != null);

        // step 1
        assertEquals(thisYear, text(reg, R.id.tv_year));
        type(reg, R.id.et_unit, "新罗区农业服务中心");
        type(reg, R.id.et_name, "张三");
        type(reg, R.id.et_phone, "13900002001");
        // The month argument is zero-based, as datePickersBoundEachOther shows, so the span
        // entered here is 1 March to 30 June 2026.
        pickDate(reg, R.id.ll_begin_time, 2026, 2, 1);
        pickDate(reg, R.id.ll_end_time, 2026, 5, 30);
        reg.findViewById(R.id.ll_address).performClick();
        TestServer.pick(); // keeps the area it opens on
        // Only the province and city prefix is fixed; the area is whatever the picker opened on.
        assertTrue(text(reg, R.id.tv_address).startsWith("福建 龙岩 "));
        reg.findViewById(R.id.tv_next).performClick();
        // The wait needs both the (2/3) title and et_content, so step 2 is fully in place before
        // typing.
        TestServer.waitFor(() -> "服务登记(2/3)".equals(text(reg, R.id.tv_base_title)) && reg.findViewById(R.id.et_content) != null);

        // step 2
        type(reg, R.id.et_content, "指导茶园绿色防控");
        type(reg, R.id.et_result, "减少农药使用三成");
        // 8 is the character count of the result text just typed: 减少农药使用三成 has eight characters.
        assertEquals("8", text(reg, R.id.tv_result_num));
        reg.findViewById(R.id.tv_next).performClick();
        TestServer.waitFor(() -> "服务登记(3/3)".equals(text(reg, R.id.tv_base_title)) && reg.findViewById(R.id.iv_confirmation) != null);

        // step 3: the template comes from the fixed files.example URL, fetched from this server
        File template = new File(DownloadPathUtils.getDownloadPath(), TEMPLATE);
        // Deleting any earlier copy forces the first tap to download. The toast ending in
        // 请重新点击打开文件 marks the download as done, and the second tap opens the file with
        // ACTION_VIEW.
        template.delete();
        reg.findViewById(R.id.tv_model).performClick();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("请重新点击打开文件"));
        // The downloaded bytes must equal the stub server's file of the same name.
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/files", TEMPLATE)), Files.readAllBytes(template.toPath())));
        reg.findViewById(R.id.tv_model).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(reg).getNextStartedActivity().getAction());

        // Request code 2 belongs to the confirmation picker and 3 to the field pictures. The
        // confirmation counts as uploaded once its image view's image_loader_url tag holds a URL
        // on this server.
        pick(reg, R.id.iv_confirmation, 2, picture("confirm.png"));
        TestServer.waitFor(() -> String.valueOf(reg.findViewById(R.id.iv_confirmation).getTag(R.id.image_loader_url)).startsWith(server.baseUrl()));
        pick(reg, R.id.iv_img, 3, picture("field.png"));
        TestServer.waitFor(() -> pictureCount(reg) == 1);
        // A 1000-byte report.pdf is within both the allowed types and the size limit tested in
        // otherFilesMustBeOfTheListedTypesAndUnder5M.
        chooseFile(reg, "report.pdf", 1000);
        TestServer.waitFor(() -> ((ViewGroup) reg.findViewById(R.id.ll_other_file)).getChildCount() == 1);

        // back and forth keeps the input: the file stays a file, the picture a picture
        reg.findViewById(R.id.tv_up).performClick();
        TestServer.waitFor(() -> reg.findViewById(R.id.et_content) != null);
        assertEquals("指导茶园绿色防控", text(reg, R.id.et_content));
        reg.findViewById(R.id.tv_next).performClick();
        TestServer.waitFor(() -> reg.findViewById(R.id.iv_confirmation) != null && !reg.isFinishing());
        // Back on step 3, both lists are rebuilt from the kept input: one picture and one other
        // file, not two of either.
        assertEquals(1, pictureCount(reg));
        assertEquals(1, ((ViewGroup) reg.findViewById(R.id.ll_other_file)).getChildCount());

        reg.findViewById(R.id.tv_next).performClick();
        // Submitting step 3 finishes the wizard with RESULT_OK and a result intent carrying the
        // new register's id.
        TestServer.waitFor(reg::isFinishing);
        assertEquals("成功提交登记!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        Intent result = shadowOf(reg).getResultIntent();
        int id = result.getIntExtra("id", 0);
        // Reading the record back from the server with type 1 checks that the picture, the file
        // name and the contact reached it.
        TecCommissionerServiceRegisterInfo saved = record(id, 1);
        assertEquals(1, saved.images.size());
        assertEquals("report.pdf", saved.otherinfos.get(0).name);
        assertEquals("张三", saved.contact);

        // the list reloads and shows the new row
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, result);
        TestServer.waitFor(() -> rowCount(list) == 1);
        assertEquals("新罗区农业服务中心", text(row(list, 0), R.id.tv_title));
        assertEquals("待抽查", text(row(list, 0), R.id.tv_status));
    }

    @Test
    public void detailShowsTheRecordAndItsSubsidyMovesTheTotals() throws Exception {
        signIn("2001", "1");
        // Seeds a submitted 2025 register with one picture and three other files, in the order set
        // in register.
        int id = register(1, 2025, true);
        Activity list = startList(1);
        pickYear(list, "2025");
        // Seeding alone leaves the 2025 balance at the full 20000, as no amount has been saved
        // yet.
        assertEquals("20000", text(list, R.id.tv_balance));
        TestServer.waitFor(() -> rowCount(list) == 1);
        clickLater(row(list, 0).findViewById(R.id.ll_item));
        // A submitted row opens the detail with a plain start, not for a result, and passes the
        // register id.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(TecCommissionerServiceRegisterDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra("id", 0));

        Activity detail = Robolectric.buildActivity(TecCommissionerServiceRegisterDetailActivity.class, open).setup().get();
        // The wait ends when all three seeded files are listed; ll_base_info then holds 10 rows,
        // the third being the unit.
        TestServer.waitFor(() -> ((ViewGroup) detail.findViewById(R.id.ll_file)).getChildCount() == 3);
        assertEquals(10, ((ViewGroup) detail.findViewById(R.id.ll_base_info)).getChildCount());
        assertEquals("服务单位：", text(((ViewGroup) detail.findViewById(R.id.ll_base_info)).getChildAt(2), R.id.tv_title));
        assertTrue(((ViewGroup) detail.findViewById(R.id.ll_pic)).getChildCount() > 0);

        // a file downloads once, then opens
        TextView file = ((ViewGroup) detail.findViewById(R.id.ll_file)).getChildAt(0).findViewById(R.id.tv_title);
        assertEquals(TEMPLATE, file.getText().toString());
        // Downloads are stored as the hash of their URL plus the extension. This deletes the
        // template's earlier copy so the first tap downloads again. The same name under files/
        // hashes differently and gets a download of its own.
        new File(DownloadPathUtils.getDownloadPath(), (server.baseUrl() + "Areas/KeTePai/" + TEMPLATE).hashCode() + ".docx").delete();
        clickLater(file);
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("请重新点击打开文件"));
        clickLater(file);
        assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());
        // the same name under another URL is a file of its own: downloaded, not the first one opened
        int toasts = ShadowToast.shownToastCount();
        clickLater(((ViewGroup) detail.findViewById(R.id.ll_file)).getChildAt(1).findViewById(R.id.tv_title));
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("请重新点击打开文件"));
        // No viewer starts for the copy, so it was downloaded rather than resolved to the template
        // already on disk.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // a name without a dot is fetched as well
        clickLater(((ViewGroup) detail.findViewById(R.id.ll_file)).getChildAt(2).findViewById(R.id.tv_title));
        // The third entry points to files/template, which the server does not have, so the fetch
        // ends in the link-problem toast.
        TestServer.waitFor(() -> "文档链接有问题".equals(ShadowToast.getTextOfLatestToast()));

        // status 1 (待抽查 in the data file): the amount is entered and saved; the list follows
        EditText money = detail.findViewById(R.id.et_money);
        // In status 1 the amount field takes input. Saving 3000 moves the list's balance from
        // 20000 to 17000 while the grant stays 20000.
        assertTrue(money.isFocusable());
        money.setText("3000");
        detail.findViewById(R.id.tv_save).performClick();
        TestServer.waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The list built before the detail is still alive and shows the new totals without another
        // pickYear.
        TestServer.waitFor(() -> "17000".equals(text(list, R.id.tv_balance)));
        assertEquals("20000", text(list, R.id.tv_grant));
        assertEquals("3000 元", text(row(list, 0), R.id.tv_money));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void rowsOpenTheWizardWhileEditableElseTheDetail() throws Exception {
        signIn("2002", "2");
        // Both registers are 2026 legal-person ones (type 3, role value 2); the draft stops after
        // step 2.
        int submitted = register(3, 2026, true);
        int draft = register(3, 2026, false);
        Activity list = startList(3);
        assertEquals("法人服务登记", text(list, R.id.tv_base_title));
        pickYear(list, "2026");
        // Row 0 is the draft and row 1 the submitted register, as the clicks below assume.
        TestServer.waitFor(() -> rowCount(list) == 2);

        clickLater(row(list, 0).findViewById(R.id.ll_item)); // the draft: status -1, editable
        // An editable row opens the wizard for a result, carrying its id and the boolean extra.
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(TecCommissionerServiceRegisterActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(draft, edit.intent.getIntExtra("id", 0));
        assertTrue(edit.intent.getBooleanExtra("com.fentavik.boolean", false));

        clickLater(row(list, 1).findViewById(R.id.ll_item)); // submitted: 待抽查
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(TecCommissionerServiceRegisterDetailActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(submitted, view.getIntExtra("id", 0));

        // Emptying the queue makes the assertNull below depend only on the offline click.
        shadowOf(list).clearNextStartedActivities();
        // Without an active network, the submitted row opens nothing and toasts the network
        // problem string instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickLater(row(list, 1).findViewById(R.id.ll_item));
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(app.getString(R.string.net_work_problem_please_check), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void datePickersBoundEachOther() throws Exception {
        signIn("2001", "1");
        // A new wizard for type 1 with id 0 is opened directly rather than from the list.
        Activity reg = Robolectric.buildActivity(TecCommissionerServiceRegisterActivity.class,
                new Intent().putExtra("type", 1).putExtra("id", 0)).setup().get();
        TestServer.waitFor(() -> reg.findViewById(R.id.et_unit) != null);
        pickDate(reg, R.id.ll_begin_time, 2026, 2, 10);
        // Begin date 2026, 2, 10 makes the end picker's minimum 2026-03-10, so the month argument
        // is zero-based.
        reg.findViewById(R.id.ll_end_time).performClick();
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(millis("2026-03-10"), end.getDatePicker().getMinDate());
        end.dismiss();
        pickDate(reg, R.id.ll_end_time, 2026, 3, 20);
        // In the same way, the end date 2026, 3, 20 (20 April) becomes the begin picker's maximum.
        reg.findViewById(R.id.ll_begin_time).performClick();
        assertEquals(millis("2026-04-20"), ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate());
    }

    @Test
    public void otherFilesMustBeOfTheListedTypesAndUnder5M() throws Exception {
        signIn("2001", "1");
        // Opening a 2024 draft for editing loads its year and its seeded step 1 and 2 values, so
        // both next taps pass.
        int draft = register(1, 2024, false);
        Activity reg = Robolectric.buildActivity(TecCommissionerServiceRegisterActivity.class, new Intent()
                .putExtra("type", 1).putExtra("id", draft).putExtra("com.fentavik.boolean", true)).setup().get();
        TestServer.waitFor(() -> reg.findViewById(R.id.et_unit) != null);
        assertEquals("2024", text(reg, R.id.tv_year));
        reg.findViewById(R.id.tv_next).performClick();
        TestServer.waitFor(() -> reg.findViewById(R.id.et_content) != null);
        reg.findViewById(R.id.tv_next).performClick();
        TestServer.waitFor(() -> reg.findViewById(R.id.iv_confirmation) != null);

        // There are three boundary cases. A 10-byte .txt is refused for its type. Exactly 5 * 1024
        // * 1024 = 5242880 bytes is refused for size. One byte less is accepted, so the limit is
        // strictly under 5M.
        chooseFile(reg, "notes.txt", 10);
        assertEquals("文件仅支持doc、docx、xls、xlsx、pdf、jpg、png、rar格式", ShadowToast.getTextOfLatestToast());
        chooseFile(reg, "big.docx", 5 * 1024 * 1024);
        assertEquals("文件大小不超过5M", ShadowToast.getTextOfLatestToast());
        chooseFile(reg, "plan.xlsx", 5 * 1024 * 1024 - 1);
        TestServer.waitFor(() -> ((ViewGroup) reg.findViewById(R.id.ll_other_file)).getChildCount() == 1);

        reg.findViewById(R.id.tv_next).performClick();
        // The draft has no confirmation picture, so step 3 refuses to submit even though a file
        // was added.
        assertEquals("请上传服务确认书", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReturnedRegistersSavedFileWithoutADotIsFetched() throws Exception {
        // User 2003's 2024 register is returned for changes in the data file, which keeps it
        // editable in the wizard.
        signIn("2003", "1");
        int id = register(1, 2024, true); // returned for changes in the data file
        Activity reg = Robolectric.buildActivity(TecCommissionerServiceRegisterActivity.class, new Intent()
                .putExtra("type", 1).putExtra("id", id).putExtra("com.fentavik.boolean", true)).setup().get();
        TestServer.waitFor(() -> reg.findViewById(R.id.et_unit) != null);
        reg.findViewById(R.id.tv_next).performClick();
        TestServer.waitFor(() -> reg.findViewById(R.id.et_content) != null);
        reg.findViewById(R.id.tv_next).performClick();
        TestServer.waitFor(() -> reg.findViewById(R.id.iv_confirmation) != null);
        ViewGroup files = reg.findViewById(R.id.ll_other_file);
        // Index 2 is the third seeded entry: the name 模板 with no dot, whose URL files/template is
        // not on the server.
        assertEquals("模板", text(files.getChildAt(2), R.id.tv_name));
        clickLater(files.getChildAt(2).findViewById(R.id.tv_name));
        TestServer.waitFor(() -> "文档链接有问题".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void amountIsRequiredAndBoundByTheBalanceItReplaces() throws Exception {
        signIn("2002", "2");
        int id = register(3, 2025, true);
        Activity detail = Robolectric.buildActivity(TecCommissionerServiceRegisterDetailActivity.class,
                new Intent().putExtra("type", 3).putExtra("id", id)).setup().get();
        TestServer.waitFor(() -> ((ViewGroup) detail.findViewById(R.id.ll_base_info)).getChildCount() > 0);
        EditText money = detail.findViewById(R.id.et_money);
        View save = detail.findViewById(R.id.tv_save);

        // A blank amount is refused at once, while 100001, one above the legal person's grant, is
        // refused only after a wait.
        money.setText(" ");
        save.performClick();
        assertEquals("请输入补助金额", ShadowToast.getTextOfLatestToast());
        money.setText("100001"); // a legal person's grant is 100000
        save.performClick();
        TestServer.waitFor(() -> "补助金额超出领取余额".equals(ShadowToast.getTextOfLatestToast()));
        money.setText("40000");
        save.performClick();
        TestServer.waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        money.setText("100000"); // a new amount replaces the old one in the balance
        save.performClick();
        // By now four toasts have been shown: blank, over balance and two saves. The count of 4
        // tells the second save's toast apart from the first one's identical text.
        TestServer.waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 4);

        Activity list = startList(3);
        pickYear(list, "2025");
        // The 40000 was replaced, not added: the balance is 100000 - 100000 = 0 rather than a
        // shortfall of 40000.
        assertEquals("100000", text(list, R.id.tv_grant));
        assertEquals("0", text(list, R.id.tv_balance));

        // any other status: the amount cannot be entered and save does nothing
        int pending = register(3, 2025, true);
        Activity other = Robolectric.buildActivity(TecCommissionerServiceRegisterDetailActivity.class,
                new Intent().putExtra("type", 3).putExtra("id", pending)).setup().get();
        TestServer.waitFor(() -> ((ViewGroup) other.findViewById(R.id.ll_base_info)).getChildCount() > 0);
        assertFalse(other.findViewById(R.id.et_money).isFocusable());
        int toasts = ShadowToast.shownToastCount();
        other.findViewById(R.id.tv_save).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    // ------------------------------------------------------------------ helpers

    /** Saves a register through the server as the wizard does; submitted unless a draft is wanted. */
    private int register(int type, int year, boolean submit) throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("type", "" + type);
        // useras is 2 for type 3 and 1 otherwise, matching the role values the tests sign in with.
        p.put("useras", type == 3 ? "2" : "1");
        // ID 0 makes step 1 create a register; the returned id is put back so steps 2 and 3 update
        // that same one.
        p.put("ID", "0");
        p.put("year", "" + year);
        p.put("companyname", "长汀县福菇合作社");
        p.put("contactor", "王五");
        p.put("contactphone", "0597-2301002");
        // Dates are sent as year-M-d without zero padding, from 1 March to 30 June of the given
        // year.
        p.put("begintime", year + "-3-1");
        p.put("endtime", year + "-6-30");
        p.put("province", "福建");
        p.put("city", "龙岩");
        p.put("area", "长汀县");
        int id = call(ApiConfig.getInstance().serviceRegisterStep1Url, p, TecCommissionerServiceRegisterStepResponse.class).data.id;
        p.put("ID", "" + id);
        p.put("content", "食用菌栽培技术指导");
        p.put("result", "亩产提高两成");
        call(ApiConfig.getInstance().serviceRegisterStep2Url, p, TecCommissionerServiceRegisterStepResponse.class);
        // Without submit the register stops after step 2 and stays a draft, which the list opens
        // in the wizard.
        if (submit) {
            p.put("confirmation", server.baseUrl() + "files/product.png");
            p.put("images", server.baseUrl() + "files/product.png");
            // the template, the same name under another URL, and a name without a dot (not on the server)
            p.put("otherinfosurl", server.baseUrl() + "Areas/KeTePai/" + TEMPLATE + "," + server.baseUrl() + "files/" + TEMPLATE
                    + "," + server.baseUrl() + "files/template");
            // The names pair with the URLs by position, and the screens list them in that order:
            // the template, 副本.docx, then 模板.
            p.put("otherinfosname", TEMPLATE + ",副本.docx,模板");
            call(ApiConfig.getInstance().tecCommissionerServiceRegisterStep3Url, p, TecCommissionerServiceRegisterStepResponse.class);
        }
        return id;
    }

    /**
     * Fetches one register by ID and type through the info API and returns the response's data.
     */
    private TecCommissionerServiceRegisterInfo record(int id, int type) throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("ID", "" + id);
        p.put("type", "" + type);
        return call(ApiConfig.getInstance().getTecCommissionerServiceRegisterInfoUrl, p,
                GetTecCommissionerServiceRegisterInfoResponse.class).data;
    }

    /**
     * Opens the list for the type and waits for a non-empty balance, the sign that the totals have
     * loaded.
     */
    private static Activity startList(int type) {
        Activity list = Robolectric.buildActivity(TecCommissionerServiceRegisterListActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        TestServer.waitFor(() -> text(list, R.id.tv_balance).length() > 0);
        return list;
    }

    /**
     * Opens the year popup, finds the item equal to the year and clicks it.
     */
    private void pickYear(Activity list, String year) {
        list.findViewById(R.id.tv_year).performClick();
        ListView years = (ListView) latestPopup().getContentView();
        int position = -1;
        for (int i = 0; i < years.getAdapter().getCount(); i++) {
            if (year.equals(years.getAdapter().getItem(i))) {
                position = i;
            }
        }
        ((TextView) list.findViewById(R.id.tv_balance)).setText("");
        // performItemClick with a null view still calls the list's item click listener with the
        // found position.
        years.performItemClick(null, position, position);
        assertEquals(year, text(list, R.id.tv_year));
        TestServer.waitFor(() -> text(list, R.id.tv_balance).length() > 0);
    }

    private static long millis(String date) throws Exception {
        // Parses at local midnight in the default time zone, which is the value the picker limits
        // are asserted to hold.
        return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
    }

    /** An image in the pictures folder, where the picker lists them. */
    private static String picture(String name) throws Exception {
        // Copies the stub server's product.png under the given name, so each picture has the same
        // bytes.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), Files.readAllBytes(Paths.get("stubs/server/files/product.png")));
        return file.getAbsolutePath();
    }

    /** Taps the view, then answers the picker it opened with the path. */
    private static void pick(Activity activity, int id, int requestCode, String path) {
        activity.findViewById(id).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        // The path goes back as a one-item list under EXTRA_RESULT_SELECTION, the shape the screen
        // accepts as the picker's answer.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_RESULT_SELECTION", new ArrayList<>(Collections.singletonList(path))));
    }

    /** Taps 添加其他佐证材料 and answers the system file chooser with a file of that size. */
    private void chooseFile(Activity activity, String name, long size) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file exactly without writing any content, so the size rule can
            // be hit to the byte.
            out.setLength(size);
        }
        activity.findViewById(R.id.tv_other_file).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        // The chooser is answered with a file Uri of the file in the app's external files dir.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static int pictureCount(Activity reg) {
        ViewGroup grid = reg.findViewById(R.id.ll_upload_picture);
        // Pictures sit inside the first child of ll_upload_picture; with no child yet, the count
        // is 0 instead of failing on getChildAt.
        return grid.getChildCount() == 0 ? 0 : ((ViewGroup) grid.getChildAt(0)).getChildCount();
    }

    private static RecyclerView rows(Activity list) {
        RecyclerView rv = TestServer.rows(list);
        // A measure and layout pass at 1080x1920 creates the view holders; without it,
        // findViewHolderForAdapterPosition would find none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static int rowCount(Activity list) {
        // Counts adapter items, so it follows the data even if a row lies outside the laid-out
        // area.
        return rows(list).getAdapter().getItemCount();
    }

    private static View row(Activity list, int position) {
        RecyclerView.ViewHolder holder = rows(list).findViewHolderForAdapterPosition(position);
        // Fails the test when no holder is bound at that position after the layout pass.
        assertNotNull(holder);
        return holder.itemView;
    }
}
