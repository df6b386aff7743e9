/*
 * Lists identification entries and handles applying for one. Tapping apply runs
 * checkIdentificationStatus, which fetches the commissioner's base info. It then opens the
 * identification form for a result, or shows a tip dialog that leads to the info screen or to the
 * work report list. The form's result (request code 0) and a refresh broadcast both pass pending
 * actions to the adapter and redraw the list. The broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.fentavik.activity.commissioner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.ky.syntask.exception.KyException;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.activity.commissioner.workreport.WorkReportListActivity;
import com.fentavik.adapter.commissioner.TecCommissionerIdentificationAdapter;
import com.fentavik.callback.TipDialogListener;
import com.fentavik.dialog.TipDialog;
import com.fentavik.protocol.data.TecCommissionerGetBaseInfoResponse;
import com.fentavik.utils.ClickUtils;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

import java.util.HashMap;

public class TecCommissionerIdentificationListActivity extends
        SideTransitionBaseActivity {
    private MyRefreshRecyclerView recyclerView;
    private TecCommissionerIdentificationAdapter listAdapter;

    /**
     * Held so onDestroy can unregister the same instance.
     */
    private RefreshReceiver refreshReceiver;
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.refresh.identification.list".equals(intent.getAction())) {
                int applyTimeId = intent.getIntExtra("applyTimeId",0);
                int id = intent.getIntExtra("id",0);
                // Broadcasts missing either id, which both default to 0, are ignored.
                if(applyTimeId==0||id==0){
                    return;
                }
                // Passes action code 1 with both ids and -100 to the adapter, then redraws every
                // row.
                listAdapter.setPendingAction(1,id,applyTimeId,-100);
                recyclerView
                        .getAnimRFRecyclerView()
                        .getAdapter()
                        .notifyDataSetChanged();
            }
        }
    }
    /**
     * Only type=1 is sent. The id and applyTimeId are not part of the request; they are just
     * forwarded to the form.
     */
    private void checkIdentificationStatus(int id, int applyTimeId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        RequestTask requestTask = new RequestTask();
        requestTask.setParams(params);
        requestTask.setResponseClass(TecCommissionerGetBaseInfoResponse.class);
        requestTask.setUrl(ApiConfig.getInstance().tecCommissionerBaseInfoUrl);

        Thread thread = TaskUtil.createTaskThread(requestTask, new TaskUtil.TaskCallback() {

            @Override
            public void onComplete(int resultCode, KyException exception,
                                   Bundle bundle) {
                if (resultCode == 1) {
                    TecCommissionerGetBaseInfoResponse response = (TecCommissionerGetBaseInfoResponse) requestTask
                            .getResponse();
                    // Base info counts as complete only when iscompletebase is true, at least one
                    // service tag exists and the email is non-empty. Then isrending decides
                    // whether the form may open. The response and its data must be non-null here.
                    if (response.data.iscompletebase && response.data.servicetags != null && response.data.servicetags.length > 0
                            && !TextUtils.isEmpty(response.data.email)) {
                        if (response.data.isrending) {
                            // isedit is forwarded under the "com.fentavik.boolean" key.
                            openIdentificationActivity(id, applyTimeId, response.data.isedit);
                        } else {
                            showTipDialog(2, "有工作报告尚未填报或尚未审核通过，如未填报请前往填报。", "确定",
                                    R.drawable.ic_tec_commissioner_tec_identification_tip);
                        }
                    } else {
                        showTipDialog(1, "请完善管理员信息！", "确定",
                                R.drawable.ic_tec_commissioner_personal_info_tip);
                    }
                } else {
                    handleTaskError(resultCode, exception);
                }
            }
        });
        addTaskThread(thread);
    }

    /**
     * Reused while it is visible, so only one tip dialog shows at a time.
     */
    private TipDialog tipDialog;

    private void openIdentificationActivity(int id, int applyTimeId, boolean isModify) {
        Intent intent = new Intent();
        intent.setClass(this, TecCommissionerIdentificationActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("applyTimeId", applyTimeId);
        intent.putExtra("com.fentavik.boolean", isModify);
        // Request code 0 is the one that onActivityResult handles.
        startActivityForResult(intent,0);
    }

    private void openInfoActivity() {
        Intent intent = new Intent();
        intent.setClass(this, TecCommissionerInfoActivity.class);
        intent.putExtra("com.fentavik.boolean", true);
        startActivity(intent);
    }

    /**
     * 启动界面
     */
    private void startActivityWithType(int type, Class<?> cls) {
        Intent intent = new Intent();
        if (type != 0) {
            intent.putExtra("type", type);
        }
        intent.setClass(this, cls);
        startActivity(intent);
    }

    private void showTipDialog(final int type, String message, String buttonText,
                               int drawableID) {
        // A new dialog is built only when none exists or the old one is hidden. While one is
        // showing, a later call re-shows it with its original message and type.
        if (tipDialog == null || !tipDialog.isShowing()) {
            tipDialog = new TipDialog(this, message, buttonText, drawableID);
            tipDialog.setListener(new TipDialogListener() {

                @Override
                public void onConfirm(Bundle bundle) {
                    // Type 1 leads to the info screen; any other type opens the work report list
                    // with type 1.
                    if (type == 1) {
                        openInfoActivity();
                    } else {
                        startActivityWithType(1,
                                WorkReportListActivity.class);
                    }
                }

                @Override
                public void cancel() {
                }
            });
        }
        tipDialog.show();
    }

    private void initViews() {
        recyclerView = (MyRefreshRecyclerView) findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager linearLayoutManager = new AnimRFLinearLayoutManager(
                this);
        recyclerView.setLayoutManager(linearLayoutManager);
        listAdapter = new TecCommissionerIdentificationAdapter(this);
        listAdapter.initRecyclerView(recyclerView);
        // Apply taps are debounced before the status check, so a double tap does not send two
        // requests.
        listAdapter.setOnActionListener(new TecCommissionerIdentificationAdapter.IdentificationActionListener() {

            @Override
            public void onApply(int id, int applyTimeId) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                checkIdentificationStatus(id, applyTimeId);
            }
        });
        recyclerView.setRefresh(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, the identification form, is handled. A result needs RESULT_OK and
        // two non-zero ids.
        switch (requestCode) {
            case 0:{
                if (resultCode == RESULT_OK && data != null) {
                    int applyTimeId = data.getIntExtra("applyTimeId",0);
                    int id = data.getIntExtra("id",0);
                    if(applyTimeId!=0 && id!=0){
                        // Marks the row with action code 2 and 0, then redraws the list.
                        listAdapter.setPendingAction(2,id,applyTimeId,0);
                        recyclerView
                                .getAnimRFRecyclerView()
                                .getAdapter()
                                .notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView("个人科特派认定", R.layout.tec_commissioner_identification_list_activity_layout, false, 0);
        initViews();

        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.refresh.identification.list");
        // Registered after initViews, so listAdapter already exists when a broadcast arrives.
        registerReceiver(refreshReceiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(refreshReceiver);
    }
}
