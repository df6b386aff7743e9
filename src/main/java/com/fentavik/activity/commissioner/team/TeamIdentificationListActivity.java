/*
 * Lists team identification entries and checks the user's base info before opening any of them.
 * Tapping an item calls checkQualification, which fetches the base info. It then opens the
 * identification screen, or shows a tip dialog that leads to the base-info screen or to the work
 * report list. When the identification screen returns RESULT_OK, or a refresh broadcast arrives,
 * the item's id and applyTimeId go to the adapter as a pending action and the list is redrawn. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.fentavik.activity.commissioner.team;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.activity.commissioner.TecCommissionerInfoActivity;
import com.fentavik.activity.commissioner.workreport.WorkReportListActivity;
import com.fentavik.adapter.commissioner.TeamIdentificationAdapter;
import com.fentavik.callback.TipDialogListener;
import com.fentavik.dialog.TipDialog;
import com.fentavik.protocol.data.TecCommissionerGetBaseInfoResponse;
import com.fentavik.protocol.data.mode.TecCommissionerBaseInfo;
import com.fentavik.utils.ClickUtils;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

import java.util.HashMap;

/**
 * 文 件 名: TeamIdentificationListActivity
 * 功    能: 团队科特派认定
 */

public class TeamIdentificationListActivity extends SideTransitionBaseActivity {

    private MyRefreshRecyclerView recyclerView;
    private TipDialog tipDialog;
    private TeamIdentificationAdapter adapter;
    private RefreshReceiver refreshReceiver;

    private String pageTitle = "";

    /**
     * Request code 0 is the one onActivityResult checks. The "com.fentavik.boolean" extra carries
     * the edit flag.
     */
    private void openIdentification(int id, int applyTimeId, boolean isedit) {
        Intent intent = new Intent();
        intent.setClass(this, TeamIdentificationActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("applyTimeId", applyTimeId);
        intent.putExtra("com.fentavik.boolean", isedit);
        startActivityForResult(intent, 0);
    }

    /**
     * With a type of 0 no "type" extra is sent at all, so the target falls back to its own
     * default.
     */
    private void startActivityByType(int type, Class<?> cl) {
        Intent intent = new Intent();
        if (type != 0) {
            intent.putExtra("type", type);
        }
        intent.setClass(this, cl);
        startActivity(intent);
    }

    /**
     * Type 1 makes the confirm button open the base-info screen. Any other type opens the work
     * report list, with list type 3 for role "2" and 2 otherwise. While a dialog is still showing,
     * the call only shows it again, so it keeps the text and confirm target of the earlier call.
     */
    private void showTipDialog(final int type, String cont, String button, int imgResId) {

        if (tipDialog == null || !tipDialog.isShowing()) {
            tipDialog = new TipDialog(this, cont, button, imgResId);
            tipDialog.setListener(new TipDialogListener() {
                @Override
                public void onConfirm(Bundle bundle) {
                    if (type == 1) {
                        openCommissionerInfo();
                    } else {
                        if ("2".equals(UserSession.getUserAs())) {
                            startActivityByType(3, WorkReportListActivity.class);
                        } else {
                            startActivityByType(2, WorkReportListActivity.class);
                        }
                    }
                }

                @Override
                public void cancel() {
                }
            });
        }
        tipDialog.show();
    }

    /**
     * Fetches the user's base info, with type 3 for role "2" and 2 otherwise, and only then
     * decides where the tap leads. No loading indicator is shown for this request.
     */
    private void checkQualification(final int id, final int applyTimeId) {
        HashMap<String, String> paramMap = new HashMap<String, String>();

        if ("2".equals(UserSession.getUserAs())) {
            paramMap.put("type", "3");
        } else {
            paramMap.put("type", "2");
        }

        final RequestTask request = new RequestTask();
        request.setParams(paramMap);
        request.setResponseClass(TecCommissionerGetBaseInfoResponse.class);
        request.setUrl(ApiConfig.getInstance().tecCommissionerBaseInfoUrl);

        TaskUtil.TaskThread taskThread = TaskUtil.createTaskThread(request, new TaskUtil.TaskCallback() {

            @Override
            public void onComplete(int resultCode, KyException ex, Bundle b) {
                if (resultCode == 1) {
                    TecCommissionerGetBaseInfoResponse tecCommissionerInfo = (TecCommissionerGetBaseInfoResponse) request.getResponse();
                    TecCommissionerBaseInfo data = tecCommissionerInfo.data;
                    // The identification screen needs base info marked complete, at least one
                    // service tag, a non-empty email and isrending set to true. The isedit value
                    // from the same response is passed through as the edit flag.
                    if (data.iscompletebase && data.servicetags != null && data.servicetags.length > 0 && !TextUtils.isEmpty(data.email)) {
                        if (data.isrending) {
                            openIdentification(id, applyTimeId, data.isedit);
                        } else {
                            showTipDialog(2, "有工作报告尚未填报或尚未审核通过，如未填报请前往填报。", "确定", R.drawable.ic_tec_commissioner_tec_identification_tip);
                        }
                    } else {
                        // Missing base info, tags or email sends the user toward the base-info
                        // screen through tip type 1.
                        showTipDialog(1, "请完善管理员信息！", "确定", R.drawable.ic_tec_commissioner_personal_info_tip);
                    }
                } else {
                    handleTaskError(resultCode, ex);
                }

            }
        });

        addTaskThread(taskThread);
    }

    /**
     * The adapter attaches itself to the list and reports item taps with their id and applyTimeId.
     * Taps for which ClickUtils.isFastClick returns true are ignored before checkQualification
     * runs.
     */
    private void initRecyclerView() {
        recyclerView = (MyRefreshRecyclerView) findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager manager = new AnimRFLinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new TeamIdentificationAdapter(this);
        adapter.initRecyclerView(recyclerView);
        adapter.setOnActionListener(new TeamIdentificationAdapter.TeamIdentificationCallback() {
            @Override
            public void onItemAction(int id, int applyTimeId) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                checkQualification(id, applyTimeId);
            }
        });
        recyclerView.setRefresh(true);
    }

    private void openCommissionerInfo() {
        Intent intent = new Intent();
        intent.setClass(this, TecCommissionerInfoActivity.class);
        intent.putExtra("com.fentavik.boolean", true);
        startActivity(intent);
    }

    /**
     * Acts only on the identification-list action, and only when both ids are non-zero. It then
     * records pending action 1 with -1000 as the last argument and redraws the whole list.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.refresh.identification.list".equals(intent.getAction())) {
                int applyTimeId = intent.getIntExtra("applyTimeId", 0);
                int id = intent.getIntExtra("id", 0);

                if (applyTimeId != 0 && id != 0) {
                    adapter.setPendingAction(1, id, applyTimeId, -1000);
                    recyclerView.getAnimRFRecyclerView().getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 from openIdentification is handled. With non-zero ids the adapter
        // gets pending action 2 with 0 as the last argument, and the list is redrawn.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                int applyTimeId = data.getIntExtra("applyTimeId", 0);
                int id = data.getIntExtra("id", 0);

                if (applyTimeId != 0 && id != 0) {
                    adapter.setPendingAction(2, id, applyTimeId, 0);
                    recyclerView.getAnimRFRecyclerView().getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ("2".equals(UserSession.getUserAs())) {
            pageTitle = "法人科特派认定";
        } else {
            pageTitle = "团队科特派认定";
        }

        initContentView(pageTitle, R.layout.tec_commissioner_identification_list_activity_layout, false, 0);

        initRecyclerView();

        refreshReceiver = new RefreshReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.refresh.identification.list");
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreate; an activity destroyed while its receiver is
        // still registered leaks that receiver.
        unregisterReceiver(refreshReceiver);
    }
}
