/*
 * Shows one year's work report for the signed-in user and lets them fill it in, save it as a draft
 * or submit it. onCreate reads the type, year and editable flag, builds the screen, then fetches
 * the report in the background into detailInfo. Each of 21 rows opens one of two child screens and
 * passes them the whole detailInfo. Their results either replace detailInfo or patch one field of
 * it. Save and submit differ only in the checkstatus they set before the whole object is sent as
 * JSON to the save endpoint.
 */
package com.fentavik.activity.commissioner.workreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.protocol.data.GetWorkReportDetailResponse;
import com.fentavik.protocol.data.mode.WorkReportDetailInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailItemOtherInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailItemVillageInfo;
import com.fentavik.utils.ClickUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 年度报告详情页面
 */
public class WorkReportDetailActivity extends SideTransitionBaseActivity implements View.OnClickListener {
    /**
     * Filled from the "com.fentavik.int" extra. It is shown in the title and sent with the detail
     * request. It is 0 when the extra is missing.
     */
    private int year;  // 年份
    /**
     * Read from the "type" extra and sent as "type" in both the fetch and the save request, and
     * copied into detailInfo.type before saving. The default 1 holds only when there are no extras
     * at all, because getInt gives 0 for a missing key.
     */
    private int reportType = 1; // 报告类型
    /**
     * The one report model that both child screens work on. It is replaced by the fetch result or
     * by the item screen's result, and the edit screen's results patch single fields of it. It is
     * created empty on demand before any child screen or save, so it is never null when passed on
     * or serialized.
     */
    private WorkReportDetailInfo detailInfo;
    /**
     * Hides the draft/submit bar and is forwarded to both child screens. When extras exist but
     * lack the key, getBoolean yields false, so the report opens read-only.
     */
    private boolean editable = true;  //  是否可编辑

    /**
     * Must run after initContentView so these ids resolve in the inflated layout. Every row and
     * both buttons route to onClick, which tells them apart by view id.
     */
    private void initViews() {

        findViewById(R.id.ll_item_1).setOnClickListener(this);
        findViewById(R.id.ll_item_2).setOnClickListener(this);
        findViewById(R.id.ll_item_3).setOnClickListener(this);
        findViewById(R.id.ll_item_4).setOnClickListener(this);
        findViewById(R.id.ll_item_5).setOnClickListener(this);
        findViewById(R.id.ll_item_6).setOnClickListener(this);
        findViewById(R.id.ll_item_7).setOnClickListener(this);
        findViewById(R.id.ll_item_8).setOnClickListener(this);
        findViewById(R.id.ll_item_9).setOnClickListener(this);
        findViewById(R.id.ll_item_10).setOnClickListener(this);
        findViewById(R.id.ll_item_11).setOnClickListener(this);
        findViewById(R.id.ll_item_12).setOnClickListener(this);
        findViewById(R.id.ll_item_13).setOnClickListener(this);
        findViewById(R.id.ll_item_14).setOnClickListener(this);
        findViewById(R.id.ll_item_15).setOnClickListener(this);
        findViewById(R.id.ll_item_16).setOnClickListener(this);
        findViewById(R.id.ll_item_17).setOnClickListener(this);
        findViewById(R.id.ll_item_18).setOnClickListener(this);
        findViewById(R.id.ll_item_19).setOnClickListener(this);
        findViewById(R.id.ll_item_20).setOnClickListener(this);
        findViewById(R.id.ll_item_21).setOnClickListener(this);

        findViewById(R.id.tv_draft).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        findViewById(R.id.ll_bottom).setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    /*详情页-编辑项*/
    private void openItemActivity(int type, String name) {
        // Request code 1: the first branch of onActivityResult swaps in the whole returned object,
        // so the child edits a copy and nothing changes here unless it saves.
        Intent intent = new Intent(this, WorkReportDetailItemActivity.class);
        intent.putExtra("title", name);
        intent.putExtra("type", type);
        if (detailInfo == null) {
            detailInfo = new WorkReportDetailInfo();
        }
        intent.putExtra("com.fentavik.object", detailInfo);
        intent.putExtra("com.fentavik.boolean", editable);
        startActivityForResult(intent, 1);
    }

    /*详情页-直接编辑项*/
    private void openEditActivity(int type, String name) {
        // Request code 2: the result carries only the edited piece, and onActivityResult picks the
        // field to patch by the returned "type".
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("title", name);
        if (detailInfo == null) {
            detailInfo = new WorkReportDetailInfo();
        }
        intent.putExtra("com.fentavik.object", detailInfo);
        intent.putExtra("com.fentavik.boolean", editable);
        intent.setClass(this, WorkReportEditActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * state is -1 for a draft and 0 for a submit. On success both close this screen, but only a
     * submit hands RESULT_OK back to the caller.
     */
    private void submitReport(final int state) {
        // 保存草稿(-1)或提交报告(0)
        if (detailInfo == null) {
            detailInfo = new WorkReportDetailInfo();
        }
        // Both fields must be set before serializing, because the server receives the whole object
        // as the JSON "data" parameter and not as separate fields.
        detailInfo.checkstatus = state;
        detailInfo.type = reportType;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "" + reportType);
        params.put("useras", "" + UserSession.getUserId());
        Gson gson = new Gson();
        params.put("data", gson.toJson(detailInfo));

        final RequestTask request = new RequestTask();
        request.setParams(params);
        request.setResponseClass(GetWorkReportDetailResponse.class);
        request.setUrl(ApiConfig.getInstance().saveWorkReportUrl);
        TaskUtil.TaskThread task = TaskUtil.createTaskThread(request, new TaskUtil.TaskCallback() {

            @Override
            public void onComplete(int rspCode, KyException e, Bundle bundle) {
                dismissLoading();
                // A response code of 1 counts as success. Any other code, along with the
                // exception, goes to handleTaskError and the screen stays open.
                if (rspCode == 1) {
                    if (state == -1) {
                        ToastUtil.showToast(WorkReportDetailActivity.this, "保存草稿成功");
                    } else {
                        ToastUtil.showToast(WorkReportDetailActivity.this, "提交报告成功");
                        setResult(Activity.RESULT_OK);
                    }
                    finish();
                } else {
                    handleTaskError(rspCode, e);
                }
            }
        });
        addTaskThread(task);
        startThread(task);
    }

    // 获取数据
    private void initData() {
        // Sends year, type and user id. With the year extra missing, year is 0 and the request
        // asks for year "0".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("year", "" + year);
        params.put("type", "" + reportType);
        params.put("useras", "" + UserSession.getUserId());

        final RequestTask request = new RequestTask();
        request.setParams(params);
        request.setResponseClass(GetWorkReportDetailResponse.class);
        request.setUrl(ApiConfig.getInstance().workReportDetailUrl);
        TaskUtil.TaskThread task = TaskUtil.createTaskThread(request, new TaskUtil.TaskCallback() {

            @Override
            public void onComplete(int rspCode, KyException e, Bundle bundle) {
                dismissLoading();
                if (rspCode == 1) {
                    // detailInfo is replaced only when both the response and its data are
                    // non-null. Otherwise it keeps its current value, which may still be null
                    // until a row or button creates an empty one.
                    GetWorkReportDetailResponse response = (GetWorkReportDetailResponse) request.getResponse();
                    if (response != null) {
                        if (response.data != null) {
                            detailInfo = response.data;
                        }
                    }
                } else {
                    handleTaskError(rspCode, e);
                }
            }
        });
        addTaskThread(task);
        startThread(task);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                WorkReportDetailInfo reportInfo = (WorkReportDetailInfo) data.getSerializableExtra("com.fentavik.object");
                if (reportInfo != null) {
                    detailInfo = reportInfo;
                }
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The edit screen reports which field it edited through "type". detailInfo is
                // non-null here because openEditActivity created it before launching.
                int type = data.getIntExtra("type", 0);
                // Type 11 returns plain text for family. Types 19 and 20 return one object each,
                // which is stored whole.
                if (type == 11) {
                    String content = data.getStringExtra("com.fentavik.string");
                    detailInfo.family = content;
                } else if (type == 19) {
                    WorkReportDetailItemOtherInfo itemInfo = (WorkReportDetailItemOtherInfo) data.getSerializableExtra("com.fentavik.object");
                    detailInfo.otherbusiness = itemInfo;
                } else if (type == 20) {
                    WorkReportDetailItemVillageInfo itemInfo = (WorkReportDetailItemVillageInfo) data.getSerializableExtra("com.fentavik.object");
                    detailInfo.poorvillages = itemInfo;
                } else if (type == 21) {
                    // The file list is updated in place, not reassigned. A missing or empty result
                    // list clears it, so removing every attachment clears the report's files.
                    ArrayList fileList = (ArrayList) data.getSerializableExtra("com.fentavik.list");
                    if (fileList != null && fileList.size() > 0) {
                        detailInfo.file.clear();
                        detailInfo.file.addAll(fileList);
                    } else {
                        detailInfo.file.clear();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps are dropped here, so one burst cannot open two child screens or send
        // two saves.
        if (ClickUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        switch (id) {
            // The number passed matches the row. Rows 11, 19, 20 and 21 go straight to the edit
            // screen for a single value or object. Every other row opens the list screen, which
            // edits the matching list inside detailInfo.
            case R.id.ll_item_1:
                openItemActivity(1, "实施科技开发项目数、项目总投资及财政投入");
                break;
            case R.id.ll_item_2:
                openItemActivity(2, "创办企业数");
                break;
            case R.id.ll_item_3:
                openItemActivity(3, "组建专业技术协会或经济合作组织");
                break;
            case R.id.ll_item_4:
                openItemActivity(4, "创建创业基地");
                break;
            case R.id.ll_item_5:
                openItemActivity(5, "国家和省级创业产业链");
                break;
            case R.id.ll_item_6:
                openItemActivity(6, "成立专业合作社");
                break;
            case R.id.ll_item_7:
                openItemActivity(7, "形成（其他）利益共同体数");
                break;
            case R.id.ll_item_8:
                openItemActivity(8, "累计推广新技术");
                break;
            case R.id.ll_item_9:
                openItemActivity(9, "累计引进新品种");
                break;
            case R.id.ll_item_10:
                openItemActivity(10, "直接服务农民数");
                break;
            case R.id.ll_item_11:
                openEditActivity(11, "间接服务农民数");
                break;
            case R.id.ll_item_12:
                openItemActivity(12, "增收农民数");
                break;
            case R.id.ll_item_13:
                openItemActivity(13, "有效带动建档立卡贫困户脱贫致富");
                break;
            case R.id.ll_item_14:
                openItemActivity(14, "累计推广新产品");
                break;
            case R.id.ll_item_15:
                openItemActivity(15, "获得认（审）定新品种");
                break;
            case R.id.ll_item_16:
                openItemActivity(16, "累计推广新工艺");
                break;
            case R.id.ll_item_17:
                openItemActivity(17, "累计推广新装置");
                break;
            case R.id.ll_item_18:
                openItemActivity(18, "制定技术标准");
                break;
            case R.id.ll_item_19:
                openEditActivity(19, "其他事项");
                break;
            case R.id.ll_item_20:
                openEditActivity(20, "服务省定贫困村的科特派员填写相关指标");
                break;
            case R.id.ll_item_21:
                openEditActivity(21, "上传附件(年度工作总结必备)");
                break;

            case R.id.tv_draft:
                // Without a network the save is not attempted and the screen stays open. The same
                // check guards submit below.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.showToast(this, R.string.net_work_problem_please_check);
                    return;
                }

                submitReport(-1);
                break;
            case R.id.tv_submit:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.showToast(this, R.string.net_work_problem_please_check);
                    return;
                }

                submitReport(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expected extras: "type", year in "com.fentavik.int", and editable in
        // "com.fentavik.boolean".
        Bundle extras = getIntent().getExtras();
        // With no extras, the field defaults stay: type 1, year 0, editable true.
        if (extras != null) {
            reportType = extras.getInt("type");
            year = extras.getInt("com.fentavik.int");
            editable = extras.getBoolean("com.fentavik.boolean");
        }

        // The title is built from the year, so a missing year extra gives "0年度工作报告".
        initContentView(year + "年度工作报告", R.layout.work_report_detail_activity_layout, false, 0);
        initViews();
        // The fetch runs after the views exist and completes asynchronously. A row tapped before
        // it finishes creates an empty detailInfo, which the fetch result then replaces.
        initData();
    }
}
