/*
 * Robolectric tests that drive the work-report screens against TestServer: the yearly list, a
 * year's report, a section's entry list, the per-section editor and the entry-row adapter. The job
 * tests click through real activities. After each click, open() takes the intent the click queued,
 * keeps it in the shared started field and launches the screen it names. back() then returns the
 * finished child's result to its parent with that same intent, so open must follow the starting
 * click and back must follow the child's finish. The rule tests feed tables of inputs or states
 * and compare the toasts, colours, visibilities and extras that come out.
 */
package com.fentavik;

import static com.fentavik.TestServer.click;
import static com.fentavik.TestServer.rows;
import static com.fentavik.TestServer.text;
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
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentavik.activity.commissioner.workreport.WorkReportDetailActivity;
import com.fentavik.activity.commissioner.workreport.WorkReportDetailItemActivity;
import com.fentavik.activity.commissioner.workreport.WorkReportEditActivity;
import com.fentavik.activity.commissioner.workreport.WorkReportListActivity;
import com.fentavik.adapter.commissioner.WorkReportDetailAdapter;
import com.fentavik.protocol.data.mode.QualificationProveInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailItemInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailItemOtherInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailItemVillageInfo;
import com.fentavik.protocol.data.mode.WorkReportListInfo;
import com.fentavik.utils.DownloadPathUtils;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.ky.syntask.protocol.data.mode.BaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Work reports against the replacement server: the yearly list, a year's report with its 21 sections, a section's
 * entries, the item editors, save draft and submit; then the rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkReportTest {

    /** The intent the last {@link #open} started. */
    private Intent started;

    // ------------------------------------------------------------------ helpers

    /** Picks the entry at position in the picker that a tap on row opens. */
    private static void pick(View row, int position) {
        // The tap must come first so the picker exists before TestServer.pick chooses from it.
        row.performClick();
        TestServer.pick(position);
    }

    /** Starts the activity that from started last, as Android would. */
    private <T extends Activity> T open(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the queued intent, so a second call for the same click
        // would see the next one or none; keeping it in started lets callers hand the exact
        // request to back().
        started = shadowOf(from).getNextStartedActivity();
        return TestServer.open(started);
    }

    /** Hands child's result back to from, for the intent from started child with. */
    private static void back(Activity from, Intent request, Activity child) {
        // Fails the test if the child did not finish, for example when its input check kept it
        // open, instead of returning a result that was never set.
        assertTrue(child.isFinishing());
        // Feeds the child's result code and result intent to the parent's onActivityResult for the
        // request made with this intent.
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * setup() runs create, start and resume with "type" selecting the report kind. The wait makes
     * the method return only once the adapter holds at least one year, so row lookups do not race
     * the server reply.
     */
    private static WorkReportListActivity openList(int type) {
        WorkReportListActivity list = Robolectric.buildActivity(WorkReportListActivity.class, new Intent().putExtra("type", type)).setup().get();
        TestServer.waitFor(() -> rows(list).getAdapter().getItemCount() > 0);
        return list;
    }

    /** The laid-out row of the given year. */
    private static View row(Activity list, int year) {
        // A row is found by its label, built as year plus the suffix; 2026 gives "2026年工作报告".
        return TestServer.row(list, year + "年工作报告");
    }

    /**
     * getDeclaredField only sees fields declared on owner itself, so a field from a superclass,
     * such as mDataList on MyRefreshRecyclerBaseAdapter, needs that class passed rather than
     * target's runtime class.
     */
    private static Object field(Object target, Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * The extras use the same keys and meanings the list puts on its intent, as the first test
     * checks: type, year under the int key, editable under the boolean key.
     */
    private static WorkReportDetailActivity openReport(int type, int year, boolean editable) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkReportDetailActivity.class)
                .putExtra("type", type).putExtra("com.fentavik.int", year).putExtra("com.fentavik.boolean", editable);
        WorkReportDetailActivity report = Robolectric.buildActivity(WorkReportDetailActivity.class, intent).setup().get();
        awaitLoaded(report);
        return report;
    }

    /** Until the year's report has come from the server. */
    private static void awaitLoaded(WorkReportDetailActivity report) {
        // A non-null detailInfo marks the reply as loaded. A reflection failure is rethrown
        // unchecked because the wait condition cannot throw checked exceptions.
        TestServer.waitFor(() -> {
            try {
                return field(report, WorkReportDetailActivity.class, "detailInfo") != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** An editor screen for one section, as the report opens it. */
    private static WorkReportEditActivity openEditor(int type, WorkReportDetailInfo report) {
        // report may be null, as the rule test passes, giving an editor with nothing prefilled;
        // the boolean extra is always true here, so these editors are editable.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkReportEditActivity.class)
                .putExtra("type", type).putExtra("title", "编辑").putExtra("com.fentavik.object", report).putExtra("com.fentavik.boolean", true);
        return Robolectric.buildActivity(WorkReportEditActivity.class, intent).setup().get();
    }

    /** Adds one enterprise (section 2) through the editor that the entry list's 添加 opens. */
    private void addCompany(WorkReportDetailItemActivity entries, String name, String code, int level) throws Exception {
        // For section 2 the name goes in et_content_1, the credit code in et_content_2 and the
        // level comes from the ll_item_3 picker. Position 1 shows as "市级以上龙头企业" and 0 as
        // "非市级以上龙头企业", as the entries test checks.
        click(entries, R.id.tv_add);
        WorkReportEditActivity editor = open(entries);
        Intent request = started;
        type(editor, R.id.et_content_1, name);
        type(editor, R.id.et_content_2, code);
        pick(editor.findViewById(R.id.ll_item_3), level);
        click(editor, R.id.tv_save);
        back(entries, request, editor);
    }

    private static List<String> entryNames(WorkReportDetailItemActivity entries) {
        // Idling the main looper lets posted list updates land first. Only laid-out children are
        // read, which is enough for the short lists used here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView listView = entries.findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        for (int k = 0; k < listView.getChildCount(); k++) {
            names.add(text(listView.getChildAt(k), R.id.tv_content_1));
        }
        return names;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void theListShowsEachYearsStateOpensItAsTheStateAllowsAndReloadsAfterASubmit() throws Exception {
        TestServer.start("701", "1");
        WorkReportListActivity list = openList(1);
        assertEquals("个人工作报告", text(list.getWindow().getDecorView(), R.id.tv_base_title));
        // The server's list for this run holds three years.
        assertEquals(3, rows(list).getAdapter().getItemCount());
        View row = row(list, 2026);
        // An editable year that has never been filled shows these two states; the next lines check
        // that a tap opens it editable.
        assertEquals("可编辑", text(row, R.id.tv_edit_stage));
        assertEquals("未填报", text(row, R.id.tv_check_status));

        click(row);
        WorkReportDetailActivity report = open(list);
        Intent request = started;
        assertEquals(1, request.getIntExtra("type", 0));
        assertEquals(2026, request.getIntExtra("com.fentavik.int", 0));
        // The default false makes the assertion fail if the extra is missing, not just when it is
        // false.
        assertTrue(request.getBooleanExtra("com.fentavik.boolean", false));
        awaitLoaded(report);
        // Submit is pressed only after the load, so there is report data to send.
        click(report, R.id.tv_submit);
        TestServer.waitFor(report::isFinishing);
        // The result goes back to the list, which must reload; the wait covers that asynchronous
        // reload before the three columns are checked.
        back(list, request, report);
        TestServer.waitFor(() -> "已提交".equals(text(row(list, 2026), R.id.tv_edit_stage)));
        assertEquals("待审核", text(row(list, 2026), R.id.tv_check_status));
        assertFalse(text(row(list, 2026), R.id.tv_time).isEmpty());

        click(row(list, 2026));
        WorkReportDetailActivity readOnly = open(list);
        // Default true here so a missing flag fails; a submitted year must open read-only.
        assertFalse(started.getBooleanExtra("com.fentavik.boolean", true));
        // In read-only mode the bottom bar with draft and submit is hidden.
        assertEquals(View.GONE, readOnly.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void theReportOpensItsSectionsSavesADraftAndSubmits() throws Exception {
        TestServer.start("702", "1");
        WorkReportDetailActivity report = openReport(1, 2025, true);
        assertEquals("2025年度工作报告", text(report.getWindow().getDecorView(), R.id.tv_base_title));
        click(report, R.id.ll_item_1);
        // The started intent is only inspected, not launched: section 1 opens the entry list with
        // the section title and the whole report, whose project list is present.
        Intent section = shadowOf(report).getNextStartedActivity();
        assertEquals(WorkReportDetailItemActivity.class.getName(), section.getComponent().getClassName());
        assertEquals("实施科技开发项目数、项目总投资及财政投入", section.getStringExtra("title"));
        assertNotNull(((WorkReportDetailInfo) section.getSerializableExtra("com.fentavik.object")).project);

        click(report, R.id.ll_item_11);
        // Section 11 is a single-value section, so its row opens the editor directly, with the
        // section number as type.
        WorkReportEditActivity editor = open(report);
        assertEquals(11, started.getIntExtra("type", 0));
        type(editor, R.id.et_content_1, "120");
        click(editor, R.id.tv_save);
        back(report, started, editor);

        ConnectivityManager network = (ConnectivityManager) report.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the draft click must stop before any request: a network toast,
        // and the report stays open. The saved NetworkInfo is restored so the next click reaches
        // the server.
        shadowOf(network).setActiveNetworkInfo(null);
        click(report, R.id.tv_draft);
        assertEquals("网络不给力，请检查网络设置", toast());
        assertFalse(report.isFinishing());
        shadowOf(network).setActiveNetworkInfo(online);

        click(report, R.id.tv_draft);
        TestServer.waitFor(report::isFinishing);
        assertEquals("保存草稿成功", toast());
        // A draft finishes with RESULT_CANCELED, while a submit finishes with RESULT_OK, and a
        // fresh list still shows the year as editable.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(report).getResultCode());
        assertEquals("可编辑", text(row(openList(1), 2025), R.id.tv_edit_stage));

        WorkReportDetailActivity again = openReport(1, 2025, true);
        click(again, R.id.ll_item_11);
        WorkReportEditActivity savedValue = open(again);
        // A new report screen reads the value back from the server, which shows the draft stored
        // the edited section.
        assertEquals("120", text(savedValue.getWindow().getDecorView(), R.id.et_content_1));
        click(again, R.id.tv_submit);
        TestServer.waitFor(again::isFinishing);
        assertEquals("提交报告成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("已提交", text(row(openList(1), 2025), R.id.tv_edit_stage));
    }

    @Test
    public void aSectionsEntriesAreAddedDeletedAndSavedIntoTheReport() throws Exception {
        TestServer.start("703", "1");
        WorkReportDetailActivity report = openReport(1, 2026, true);
        click(report, R.id.ll_item_2);
        WorkReportDetailItemActivity entries = open(report);
        Intent request = started;
        // A section with no entries shows the empty view.
        assertEquals(View.VISIBLE, entries.findViewById(R.id.empty_view).getVisibility());

        addCompany(entries, "龙岩茶业", "91350800MA12345678", 1);
        addCompany(entries, "上杭果业", "MA1234567", 0);
        assertEquals(View.GONE, entries.findViewById(R.id.empty_view).getVisibility());
        // Entries keep the order they were added in.
        assertEquals(List.of("龙岩茶业", "上杭果业"), entryNames(entries));
        ListView listView = entries.findViewById(R.id.listview);
        assertEquals("市级以上龙头企业", text(listView.getChildAt(0), R.id.tv_content_3));
        assertEquals("非市级以上龙头企业", text(listView.getChildAt(1), R.id.tv_content_3));

        click(listView.getChildAt(0).findViewById(R.id.tv_delete));
        // Deleting the first row leaves the second.
        assertEquals(List.of("上杭果业"), entryNames(entries));
        click(entries, R.id.tv_save);
        // Saving the entry list hands the edited list back to the report screen. Only the report's
        // draft sends it to the server, where a fresh screen reads it.
        back(report, request, entries);
        click(report, R.id.tv_draft);
        TestServer.waitFor(report::isFinishing);

        WorkReportDetailActivity again = openReport(1, 2026, true);
        click(again, R.id.ll_item_2);
        WorkReportDetailItemActivity saved = open(again);
        assertEquals(List.of("上杭果业"), entryNames(saved));
        // The remaining entry keeps its credit code after the round trip through the server.
        assertEquals("MA1234567", text(((ListView) saved.findViewById(R.id.listview)).getChildAt(0), R.id.tv_content_2));
    }

    @Test
    public void theEditorsReturnWhatWasEntered() throws Exception {
        TestServer.start("704", "1");
        WorkReportEditActivity item1 = openEditor(1, new WorkReportDetailInfo());
        // Position 1 in the year picker is the year before the current one, so the expected year
        // is computed from today rather than fixed.
        pick(item1.findViewById(R.id.ll_item_1), 1);
        type(item1, R.id.et_content_2, "茶树良种推广");
        type(item1, R.id.et_content_3, "市科技局");
        type(item1, R.id.et_content_4, "12.5");
        type(item1, R.id.et_content_5, "3");
        click(item1, R.id.tv_save);
        WorkReportDetailItemInfo project = (WorkReportDetailItemInfo) shadowOf(item1).getResultIntent().getSerializableExtra("com.fentavik.object");
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1, project.year);
        assertEquals("茶树良种推广", project.name);
        assertEquals("市科技局", project.source);
        // et_content_4 is stored as expenditure and et_content_5 as income, both parsed as
        // numbers.
        assertEquals(12.5, project.expenditure, 0);
        assertEquals(3, project.income, 0);

        WorkReportEditActivity item5 = openEditor(5, new WorkReportDetailInfo());
        // Section 5 shows the rank row that section 4 hides.
        assertEquals(View.VISIBLE, item5.findViewById(R.id.ll_item_3).getVisibility());
        pick(item5.findViewById(R.id.ll_item_1), 0);
        type(item5, R.id.et_content_2, "茶产业链");
        pick(item5.findViewById(R.id.ll_item_3), 1);
        click(item5, R.id.tv_save);
        WorkReportDetailItemInfo chain = (WorkReportDetailItemInfo) shadowOf(item5).getResultIntent().getSerializableExtra("com.fentavik.object");
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), chain.year);
        // Rank picker position 1 is stored as rank 1, and year picker position 0 is the current
        // year.
        assertEquals(1, chain.rank);

        WorkReportDetailInfo saved = new WorkReportDetailInfo();
        saved.otherbusiness = new WorkReportDetailItemOtherInfo();
        saved.otherbusiness.patent = "2";
        saved.poorvillages = new WorkReportDetailItemVillageInfo();
        saved.poorvillages.workingdays = "30";
        // Sections 19 and 20 read and write sub-objects of the report, otherbusiness and
        // poorvillages, rather than entry lists.
        WorkReportEditActivity item19 = openEditor(19, saved);
        assertEquals("2", text(item19.getWindow().getDecorView(), R.id.et_content_1));
        type(item19, R.id.et_content_8, " 科普讲座 ");
        click(item19, R.id.tv_save);
        assertEquals(19, shadowOf(item19).getResultIntent().getIntExtra("type", 0));
        // Typed text is trimmed before it is stored, so " 科普讲座 " comes back as "科普讲座".
        assertEquals("科普讲座", ((WorkReportDetailItemOtherInfo) shadowOf(item19).getResultIntent().getSerializableExtra("com.fentavik.object")).other);
        WorkReportEditActivity item20 = openEditor(20, saved);
        assertEquals("30", text(item20.getWindow().getDecorView(), R.id.et_content_1));
        type(item20, R.id.et_content_11, "6");
        click(item20, R.id.tv_save);
        assertEquals(20, shadowOf(item20).getResultIntent().getIntExtra("type", 0));
        // The result names its section in "type", and et_content_11 is stored in
        // bzjiankapingkunhu.
        assertEquals("6", ((WorkReportDetailItemVillageInfo) shadowOf(item20).getResultIntent().getSerializableExtra("com.fentavik.object")).bzjiankapingkunhu);

        // item 21: an attachment chosen with the system file chooser, uploaded, opened; the sample downloaded, then opened
        saved.file = new ArrayList<>();
        // An empty, non-null file list lets the editor start with no attachment rows.
        WorkReportEditActivity item21 = openEditor(21, saved);
        // Storage permission is granted first so the add and download paths are not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File summary = new File(item21.getExternalFilesDir(null), "年度总结.docx");
        Files.write(summary.toPath(), "summary".getBytes());
        click(item21, R.id.tv_add);
        Intent chooser = shadowOf(item21).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // The chooser's result carries a file Uri; the editor uploads it and adds a row, which the
        // wait below expects.
        shadowOf(item21).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(summary)));
        LinearLayout files = item21.findViewById(R.id.ll_other_file);
        TestServer.waitFor(() -> files.getChildCount() == 1);
        assertEquals("年度总结.docx", text(files.getChildAt(0), R.id.tv_name));
        click(files.getChildAt(0).findViewById(R.id.tv_name));
        // Tapping an uploaded file's name starts a viewer.
        assertEquals(Intent.ACTION_VIEW, shadowOf(item21).getNextStartedActivity().getAction());

        // The sample is deleted first so the first tap downloads it and the second tap opens it,
        // under the app's provider authority.
        new File(DownloadPathUtils.getDownloadPath(), "科特派工作报告附件样例.doc").delete();
        click(item21, R.id.tv_model);
        TestServer.waitFor(() -> "下载成功，请重新点击打开文件".equals(toast()));
        assertTrue(new File(DownloadPathUtils.getDownloadPath(), "科特派工作报告附件样例.doc").length() > 0);
        click(item21, R.id.tv_model);
        Intent view = shadowOf(item21).getNextStartedActivity();
        assertEquals("com.fentavik.longyan.provider", view.getData().getAuthority());

        click(item21, R.id.tv_save);
        @SuppressWarnings("unchecked")
        ArrayList<QualificationProveInfo> attached = (ArrayList<QualificationProveInfo>) shadowOf(item21).getResultIntent().getSerializableExtra("com.fentavik.list");
        assertEquals(1, attached.size());
        assertEquals("年度总结.docx", attached.get(0).name);
        // The saved list holds the uploaded file with the server-given url under the files path.
        assertTrue(attached.get(0).url.contains("/files/"));

        // the editor left while the sample downloads: the download ends with no screen to tell
        ActivityController<WorkReportEditActivity> left = Robolectric.buildActivity(WorkReportEditActivity.class, item21.getIntent()).setup();
        File sample = new File(DownloadPathUtils.getDownloadPath(), "科特派工作报告附件样例.doc");
        sample.delete();
        click(left.get(), R.id.tv_model);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download_button).performClick();
        left.pause().stop().destroy();
        long size = Files.size(Paths.get("stubs/server/files/科特派工作报告附件样例.doc"));
        // The wait ends only when the whole sample, as large as the server's copy, is on disk. The
        // looper is idled a few more times so late callbacks run against the destroyed screen; any
        // exception they throw fails the test.
        TestServer.waitFor(() -> sample.length() == size);
        for (int k = 0; k < 10; k++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void eachEditorChecksItsInputWithTheCodesMessages() throws Exception {
        TestServer.start("705", "1");
        WorkReportEditActivity item1 = openEditor(1, null);
        // Each row is name, source, expenditure, income and the expected toast. Rows add one valid
        // field at a time, so they also fix the check order: year, source, expenditure, then
        // income.
        String[][] item1Cases = {
                {"", "", "", "", "请选择立项年度"},
                {"名称", "", "", "", "请输入项目来源"},
                {"名称", "来源", "", "", "请输入项目经费"},
                {"名称", "来源", "12.345", "", "项目经费金额保留两位小数"},
                {"名称", "来源", ".", "", "请输入项目经费"},
                {"名称", "来源", "12.34", "", "请输入财政投入"},
                {"名称", "来源", "12.34", "1.234", "财政投入金额保留两位小数"},
                {"名称", "来源", "12.34", ".", "请输入财政投入"}};
        for (String[] c : item1Cases) {
            // The year is picked once, the first time a case has a name, and then stays picked.
            if (!c[0].isEmpty() && text(item1.getWindow().getDecorView(), R.id.tv_content_1).isEmpty()) {
                pick(item1.findViewById(R.id.ll_item_1), 0);
            }
            type(item1, R.id.et_content_2, c[0]);
            type(item1, R.id.et_content_3, c[1]);
            type(item1, R.id.et_content_4, c[2]);
            type(item1, R.id.et_content_5, c[3]);
            click(item1, R.id.tv_save);
            assertEquals(c[4], toast());
        }
        // A name of only spaces counts as empty and gives the name prompt, so names are trimmed
        // before the check.
        type(item1, R.id.et_content_2, " ");
        click(item1, R.id.tv_save);
        assertEquals("请输入项目名称", toast());
        assertFalse(item1.isFinishing());

        // section type, name, code, certificate, expected message
        String[][] item2Cases = {
                {"2", "", "", "", "请输入企业名称"},
                {"2", "企业", "", "", "请输入统一社会信用代码"},
                {"2", "企业", "1234567890", "", "请输入正确格式的统一社会信用代码"},
                {"2", "企业", "12345678-", "", "请输入正确格式的统一社会信用代码"},
                {"2", "企业", "123456789", "", "请选择企业级别"},
                {"9", "品种", "", "", "请输入审(认)定编号或登记号"},
                {"10", "张三", "", "", "请输入手机号码"},
                {"12", "张三", "1390000", "", "请输入正确的手机号码"},
                {"15", "品种", "", "", "请输入认(审)定编号或登记号"},
                {"15", "品种", "闽审2026", "", "请输入证书编号"}};
        // Sections share field ids: et_content_1 is the name, et_content_2 the code, number or
        // phone, and et_content_4 the certificate. A 9-character code passes the format check, as
        // does the 18-character one used in the entries test, while 10 characters or a trailing
        // hyphen do not.
        for (String[] c : item2Cases) {
            WorkReportEditActivity item2 = openEditor(Integer.parseInt(c[0]), null);
            type(item2, R.id.et_content_1, c[1]);
            type(item2, R.id.et_content_2, c[2]);
            type(item2, R.id.et_content_4, c[3]);
            click(item2, R.id.tv_save);
            assertEquals(c[4], toast());
            assertFalse(item2.isFinishing());
        }

        WorkReportEditActivity item5 = openEditor(5, null);
        click(item5, R.id.tv_save);
        // For section 5 the order is year, chain name, then rank.
        assertEquals("请选择创业产业链年度", toast());
        pick(item5.findViewById(R.id.ll_item_1), 0);
        click(item5, R.id.tv_save);
        assertEquals("请输入产业链名称", toast());
        type(item5, R.id.et_content_2, "茶产业链");
        click(item5, R.id.tv_save);
        assertEquals("请选择产业链等级", toast());
        WorkReportEditActivity item4 = openEditor(4, null);
        // Section 4 hides the rank row and after the year asks for the base name.
        assertEquals(View.GONE, item4.findViewById(R.id.ll_item_3).getVisibility());
        pick(item4.findViewById(R.id.ll_item_1), 0);
        click(item4, R.id.tv_save);
        assertEquals("请输入创业基地名称", toast());

        WorkReportEditActivity item11 = openEditor(11, null);
        type(item11, R.id.et_content_1, " ");
        click(item11, R.id.tv_save);
        // Whitespace-only counts as missing in section 11 too.
        assertEquals("请输入间接服务农民数", toast());
        assertFalse(item11.isFinishing());

        // item 21: type, size and count of the files
        WorkReportDetailInfo withTen = new WorkReportDetailInfo();
        withTen.file = new ArrayList<>();
        WorkReportEditActivity item21 = openEditor(21, withTen);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File text = new File(item21.getExternalFilesDir(null), "总结.txt");
        Files.write(text.toPath(), "x".getBytes());
        File large = new File(item21.getExternalFilesDir(null), "照片.jpg");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            // A file of exactly 5 × 1024 × 1024 = 5,242,880 bytes is already refused as too large.
            file.setLength(5 * 1024 * 1024);
        }
        for (File f : new File[]{text, large}) {
            click(item21, R.id.tv_add);
            shadowOf(item21).receiveResult(shadowOf(item21).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
            // The text file is refused for its type and the photo for its size, each with its own
            // toast.
            assertEquals(f == text ? "文件仅支持jpg、jpeg、doc、docx、rar、zip格式" : "文件大小不超过5M", toast());
        }
        for (int k = 0; k < 10; k++) {
            QualificationProveInfo info = new QualificationProveInfo();
            info.name = "附件" + k + ".doc";
            info.url = "http://127.0.0.1/files/" + k + ".doc";
            withTen.file.add(info);
        }
        WorkReportEditActivity full = openEditor(21, withTen);
        // Ten attachments on open give ten rows.
        assertEquals(10, ((LinearLayout) full.findViewById(R.id.ll_other_file)).getChildCount());
        click(full, R.id.tv_add);
        assertEquals("最多只能上传10个附件", toast());
        // At ten the add is refused with a toast and no chooser is started.
        assertNull(shadowOf(full).getNextStartedActivity());
    }

    @Test
    public void theListRowsColourAndOpenByState() throws Exception {
        TestServer.start("706", "1");
        WorkReportListActivity list = openList(3);
        assertEquals("法人工作报告", text(list.getWindow().getDecorView(), R.id.tv_base_title));
        RecyclerView rows = rows(list);
        @SuppressWarnings("unchecked")
        ArrayList<BaseData> data = (ArrayList<BaseData>) field(rows.getAdapter(), MyRefreshRecyclerBaseAdapter.class, "mDataList");
        // state, checkstatus -> text colour, opened with (null = not opened)
        Object[][] cases = {
                {"可编辑", 1, R.color.green, true},
                {"已提交", 0, R.color.theme_color, false},
                {"不可编辑", 2, R.color.theme_color, false},
                {"草稿", -1, R.color.content_text_color, null},
                {null, 0, R.color.content_text_color, false}};
        for (Object[] c : cases) {
            WorkReportListInfo info = new WorkReportListInfo();
            info.year = 2020;
            info.state = (String) c[0];
            info.checkstatus = (Integer) c[1];
            data.clear();
            data.add(info);
            // Creating and binding the holder by hand checks one row without waiting for a layout
            // pass.
            RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
            rows.getAdapter().bindViewHolder(holder, 0);
            TextView stage = holder.itemView.findViewById(R.id.tv_edit_stage);
            assertEquals(list.getResources().getColor((Integer) c[2]), stage.getCurrentTextColor());
            assertEquals(c[0] == null ? "" : c[0], stage.getText().toString());
            click(holder.itemView);
            Intent opened = shadowOf(list).getNextStartedActivity();
            // null in the table means a tap on a draft row starts nothing.
            if (c[3] == null) {
                assertNull(opened);
            } else {
                assertEquals(3, opened.getIntExtra("type", 0));
                assertEquals(2020, opened.getIntExtra("com.fentavik.int", 0));
                // The default is the opposite of the expected flag, so a missing extra fails. Only
                // "可编辑" opens editable; the other states shown here open read-only.
                assertEquals(c[3], opened.getBooleanExtra("com.fentavik.boolean", !(Boolean) c[3]));
            }
        }
    }

    @Test
    public void theEntryRowsShowEachSectionsFields() {
        Context context = RuntimeEnvironment.getApplication();
        WorkReportDetailInfo info = new WorkReportDetailInfo();
        WorkReportDetailItemInfo entry = new WorkReportDetailItemInfo();
        entry.name = "名称";
        entry.year = 2025;
        entry.expenditure = 12.5;
        entry.income = 3;
        entry.source = "来源";
        entry.creditcode = "MA1234567";
        entry.serialnumber = "闽审2025";
        entry.certificatenumber = "证2025";
        entry.mobile = "13900000000";
        entry.rank = 1;
        ArrayList<WorkReportDetailItemInfo> one = new ArrayList<>(List.of(entry));
        // One shared single-entry list is put into every list section, so each adapter sees the
        // same entry.
        info.project = info.company = info.imbarkbase = info.industrychain = info.newspecies = info.directpeasantry
                = info.newvariety = info.organization = one;
        // section -> line 1, then the visible titled lines as "title content"
        Object[][] cases = {
                {1, "名称", List.of("立项年度：2025", "项目经费：12.5万元", "财政投入：3.0万元", "项目来源：来源")},
                {2, "名称", List.of("统一社会信用代码：MA1234567", "企业级别：非市级以上龙头企业")},
                {3, "名称", List.of()},
                {4, "2025年", List.of("创业基地名称：名称")},
                {5, "2025年", List.of("产业链名称：名称", "产业链等级：国家级")},
                {9, "名称", List.of("审(认)定编号或登记号：闽审2025")},
                {10, "名称", List.of("手机号：13900000000")},
                {15, "名称", List.of("认(审)定编号或登记号：闽审2025", "证书编号：证2025")}};
        ViewGroup parent = new FrameLayout(context);
        for (Object[] c : cases) {
            // Each adapter picks its own section's list from the report and is editable here.
            WorkReportDetailAdapter adapter = new WorkReportDetailAdapter(context, (Integer) c[0], true);
            adapter.setDetailInfo(info);
            assertEquals(1, adapter.getCount());
            // Line one is the name, or the year plus "年" for sections 4 and 5. Section 1 formats 3
            // as "3.0万元", and rank 1 shows as "非市级以上龙头企业" in section 2 and "国家级" in section 5.
            View row = adapter.getView(0, null, parent);
            assertEquals(c[1], text(row, R.id.tv_content_1));
            List<String> lines = new ArrayList<>();
            int[][] ids = {{R.id.ll_item_2, R.id.tv_title_2, R.id.tv_content_2}, {R.id.ll_item_3, R.id.tv_title_3, R.id.tv_content_3},
                    {R.id.ll_item_4, R.id.tv_title_4, R.id.tv_content_4}, {R.id.ll_item_5, R.id.tv_title_5, R.id.tv_content_5}};
            for (int[] line : ids) {
                // Only visible lines are gathered, so the expected lists also state which lines
                // each section hides, for example none shown for section 3.
                if (row.findViewById(line[0]).getVisibility() == View.VISIBLE) {
                    lines.add(text(row, line[1]) + text(row, line[2]));
                }
            }
            assertEquals("section " + c[0], c[2], lines);
            assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delete).getVisibility());
        }
        WorkReportDetailAdapter readOnly = new WorkReportDetailAdapter(context, 11, false);
        readOnly.setDetailInfo(info);
        // Section 11 has no entry list, so its adapter has no rows.
        assertEquals(0, readOnly.getCount());
        readOnly = new WorkReportDetailAdapter(context, 2, false);
        readOnly.setDetailInfo(info);
        // When not editable the delete button is hidden.
        assertEquals(View.GONE, readOnly.getView(0, null, parent).findViewById(R.id.tv_delete).getVisibility());
    }
}
