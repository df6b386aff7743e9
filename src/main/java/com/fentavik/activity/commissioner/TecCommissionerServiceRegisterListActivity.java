/*
 * Shows a list of service registration records for one registration type, with a year picker and
 * two money totals for the chosen year. onCreate reads the type and calls initViews, which builds
 * the adapter and then loadYears. The loadYears callback sets selectedYear in the label and the
 * adapter, then calls loadServiceMoney, so the list and the totals use the same year. The
 * title-bar right action runs loadBaseInfo, which checks the profile and then opens either the
 * register page or a tip dialog. Results from the register page and a broadcast update single rows
 * through the adapter; each server call runs on a RequestTask thread passed to addTaskThread.
 */
package com.fentavik.activity.commissioner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.adapter.commissioner.TecCommissionerServiceRegisterListAdapter;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.callback.TipDialogListener;
import com.fentavik.dialog.TipDialog;
import com.fentavik.dialog.YearPopupWindow;
import com.fentavik.protocol.data.GetTecCommissionerGetServiceMoneyResponse;
import com.fentavik.protocol.data.GetTecCommissionerServiceRegisterYearResponse;
import com.fentavik.protocol.data.TecCommissionerGetBaseInfoResponse;
import com.fentavik.protocol.data.mode.TecCommissionerBaseInfo;
import com.fentavik.protocol.data.mode.TecCommissionerGetServiceMoneyInfo;
import com.fentavik.protocol.data.mode.TecCommissionerServiceRegisterListInfo;
import com.fentavik.utils.DateUtils;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 科技特派员服务登记列表页面
 */
public class TecCommissionerServiceRegisterListActivity extends SideTransitionBaseActivity implements View.OnClickListener {
    private TextView yearView;//年份
    /**
     * Anchor view that the year popup drops down beneath.
     */
    private View lineView;
    private TextView grantView;//补助金额
    private TextView balanceView;//领取余额

    private MyRefreshRecyclerView recyclerView;

    private TecCommissionerServiceRegisterListAdapter listAdapter;//服务登记列表适配器

    /**
     * Null until loadYears succeeds, and onClick ignores taps on the year label until then. The
     * popup copies it only once, when first shown.
     */
    private String[] years;//服务年份数据，最后一条为默认选中年份
    /**
     * Sent as the year parameter by loadServiceMoney and passed to the adapter. It stays empty
     * until the loadYears callback sets it.
     */
    private String selectedYear = "";
    /**
     * Kept in step with selectedYear so that a reused popup can mark the current choice.
     */
    private int selectedYearIndex = 0;//选择的服务登记年份下标

    /**
     * Built lazily on first show and then reused, so its list keeps the years present at that
     * moment.
     */
    private YearPopupWindow yearPopup = null;

    /**
     * Cleared by its dismiss listener, so a new dialog with its own tip and icon is built on the
     * next call after a dismissal.
     */
    private TipDialog confirmDialog;//提示弹框

    private RefreshReceiver refreshReceiver;//刷新列表和领取余额的广播接收者

    private String title = "";
    /**
     * Read from the "type" extra. It picks the title prefix in onCreate and is sent as the type
     * parameter with every request and with every page this activity opens.
     */
    private int registerType = 1;//服务类型

    /**
     * 打开科特派员個人信息
     */
    private void openCommissionerInfo() {
        Intent intent = new Intent();
        intent.setClass(this, TecCommissionerInfoActivity.class);
        intent.putExtra("com.fentavik.boolean", true);
        startActivity(intent);
    }

    /**
     * 展示服务登记年份的选择框
     */
    private void showYearPopup() {
        //首次展示，初始化适配器对应数据
        if (yearPopup == null) {
            // Copies years into a list for the popup's constructor; this runs only on the first
            // show.
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < years.length; i++) {
                list.add(years[i]);
            }

            yearPopup = new YearPopupWindow(this, 160, list);
            yearPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    // Index, year, label and adapter are all updated before the list and totals
                    // are requested, so both requests use the new year.
                    selectedYearIndex = position;
                    selectedYear = years[position];
                    yearView.setText(selectedYear);
                    listAdapter.setYear(selectedYear);
                    //刷新列表
                    recyclerView.a();
                    //刷新统计信息
                    loadServiceMoney();
                    yearPopup.dismiss();
                }
            });

            yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Restores the down arrow that onClick switched to up before showing; it runs
                    // on every dismissal, including after an item pick.
                    setDrawableRight(yearView, R.drawable.arrow_down_white);
                }
            });
        }

        // Set on every show because the popup is reused and the selection may have changed since
        // it was built.
        yearPopup.setSelectedIndex(selectedYearIndex);

        yearPopup.showAsDropDown(lineView);
        yearPopup.setFocusable(true);
    }

    /**
     * actionType 1 opens the personal info page and 2 opens the identification list; any other
     * value only dismisses the dialog.
     */
    private void showConfirmDialog(final int actionType, String tip, int icon) {
        // If a dialog is still non-null it is reused as is, and the new tip and icon are not
        // applied; only the listener below is replaced.
        if (confirmDialog == null) {
            confirmDialog = new TipDialog(this, tip, "确定", icon);
        }

        // The listener is replaced on each call, so confirmation acts on the actionType of the
        // latest call.
        confirmDialog.setListener(new TipDialogListener() {

            @Override
            public void onConfirm(Bundle bundle) {
                switch (actionType) {
                    case 1:
                        openCommissionerInfo();
                        break;
                    case 2:
                        openIdentificationList();
                        break;
                }
                // Dismissing fires the dismiss listener, which sets confirmDialog back to null.
                confirmDialog.dismiss();
            }

            @Override
            public void cancel() {

            }
        });

        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                confirmDialog = null;
            }
        });
        confirmDialog.show();
    }

    /**
     * 打开服务登记页面
     *
     * @param id  信息id，新增时为0
     * @param isEdit 编辑列表中已有记录时传入true，否则false
     */
    private void openRegisterActivity(int id, boolean isEdit) {
        Intent intent = new Intent();
        intent.setClass(this, TecCommissionerServiceRegisterActivity.class);
        intent.putExtra("type", registerType);
        intent.putExtra("id", id);
        // onActivityResult reads the flag back from the result under this same key to choose
        // between patching a row and refreshing.
        intent.putExtra("com.fentavik.boolean", isEdit);
        // Request code 0 is the only code onActivityResult acts on.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        // Starting a registration from the title bar first checks the profile state through
        // loadBaseInfo.
        loadBaseInfo();
    }

    /**
     * 设置TextView右边的图标
     */
    private void setDrawableRight(TextView tv, int id) {
        Drawable drawable = getResources().getDrawable(id);
        // setCompoundDrawables draws nothing without bounds; using the minimum width and height
        // keeps the icon at its own size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {//登记页面返回以后，刷新列表
            if (data != null) {
                int oid = data.getIntExtra("id", 0);
                // A result without this flag defaults to false and takes the branch that refreshes
                // the whole list.
                boolean isEdit = data.getBooleanExtra("com.fentavik.boolean", false);
                TecCommissionerServiceRegisterListInfo info = (TecCommissionerServiceRegisterListInfo) data.getSerializableExtra("com.fentavik.object");
                // An edited record is patched in place through the adapter, and the list is not
                // reloaded. This happens only when the result carries a non-zero id and the record
                // object. A new record (isEdit false) triggers a full list refresh instead.
                if (isEdit) {
                    if (oid != 0 && info != null && recyclerView != null) {
                        listAdapter.setPendingUpdate(info);
                        // The change is signalled on the recycler view's inner adapter once
                        // setPendingUpdate has been called on listAdapter.
                        recyclerView.getAnimRFRecyclerView().getAdapter().notifyDataSetChanged();
                    }
                } else {
                    if (recyclerView != null) {
                        recyclerView.a();
                    }
                }
            }
        }
    }

    /**
     * 打开服务登记详情页面
     */
    private void openRegisterDetail(int id) {
        Intent intent = new Intent();
        // Opened with plain startActivity, so coming back from the detail page changes nothing on
        // this screen.
        intent.setClass(this, TecCommissionerServiceRegisterDetailActivity.class);
        intent.putExtra("type", registerType);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_year:
                // Taps do nothing while years is null or empty, so the popup never opens without
                // data.
                if (!(years == null || years.length <= 0)) {
                    // Shows the up arrow while the popup is open; the popup's dismiss listener
                    // switches it back.
                    setDrawableRight(yearView, R.drawable.arrow_up_white);
                    showYearPopup();
                }
                break;
        }
    }

    private void loadBaseInfo() {
        HashMap hashMap = new HashMap();
        hashMap.put("type", registerType + "");
        hashMap.put("useras", UserSession.getUserAs() + "");

        final RequestTask request = new RequestTask();
        request.setParams(hashMap);
        request.setResponseClass(TecCommissionerGetBaseInfoResponse.class);
        request.setUrl(ApiConfig.getInstance().tecCommissionerBaseInfoUrl);
        Thread thread = TaskUtil.createTaskThread(request, new TaskUtil.TaskCallback() {

            @Override
            public void onComplete(int flag, KyException e, Bundle data) {

                // Flag 1 is success; every other flag goes to handleTaskError.
                if (flag == 1) {
                    TecCommissionerGetBaseInfoResponse response = (TecCommissionerGetBaseInfoResponse) request.getResponse();

                    // A null response or null data ends the callback with no dialog and no
                    // navigation.
                    if (response != null && response.data != null) {
                        TecCommissionerBaseInfo info = response.data;
                        // The profile counts as complete only when iscompletebase is true,
                        // servicetags is non-empty and email is non-empty. For example, a complete
                        // profile with isapply false shows dialog 2, with isapply true it opens a
                        // new record with id 0, and an empty email always leads to dialog 1.
                        if (info.iscompletebase && info.servicetags != null && info.servicetags.length > 0 && !TextUtils.isEmpty(info.email)) {//已经完善基本信息
                            if (response.data.isapply) {//已认定
                                openRegisterActivity(0, false);
                            } else {
                                showConfirmDialog(2, "请完成个人科特派认定！", R.drawable.ic_tec_commissioner_tec_identification_tip);
                            }
                        } else {//未完善基本信息
                            showConfirmDialog(1, "请完善管理员信息！", R.drawable.ic_tec_commissioner_personal_info_tip);
                        }
                    }
                } else {
                    handleTaskError(flag, e);
                }
            }
        });
        addTaskThread(thread);
    }

    private void loadServiceMoney() {
        HashMap hashMap = new HashMap();
        // Sent as it stands, so a call made before loadYears succeeds sends an empty year.
        hashMap.put("year", selectedYear);
        hashMap.put("type", registerType + "");
        hashMap.put("useras", UserSession.getUserAs() + "");

        final RequestTask requestTask = new RequestTask();
        requestTask.setUrl(ApiConfig.getInstance().tecCommissionerServiceMoneyUrl);
        requestTask.setResponseClass(GetTecCommissionerGetServiceMoneyResponse.class);
        requestTask.setParams(hashMap);
        Thread thread = TaskUtil.createTaskThread(requestTask, new TaskUtil.TaskCallback() {

            @Override
            public void onComplete(int flag, KyException e, Bundle data) {

                if (flag == 1) {
                    GetTecCommissionerGetServiceMoneyResponse response = (GetTecCommissionerGetServiceMoneyResponse) requestTask.getResponse();

                    if (response != null && response.data != null) {
                        TecCommissionerGetServiceMoneyInfo info = response.data;
                        // TextUtils.isEmpty also catches null, so a missing amount shows "0".
                        if (!TextUtils.isEmpty(info.grant)) {//补助金额
                            grantView.setText(response.data.grant);
                        } else {
                            grantView.setText("0");
                        }

                        if (!TextUtils.isEmpty(response.data.balance)) {//领取余额
                            balanceView.setText(response.data.balance);
                        } else {
                            balanceView.setText("0");
                        }
                    }
                } else {
                    handleTaskError(flag, e);
                }
            }
        });
        addTaskThread(thread);
    }

    private void loadYears() {
        HashMap hashMap = new HashMap();
        hashMap.put("type", registerType + "");
        hashMap.put("useras", UserSession.getUserAs() + "");

        final RequestTask requestTask = new RequestTask();
        requestTask.setUrl(ApiConfig.getInstance().tecCommissionerServiceYearUrl);
        requestTask.setResponseClass(GetTecCommissionerServiceRegisterYearResponse.class);
        requestTask.setParams(hashMap);
        Thread thread = TaskUtil.createTaskThread(requestTask, new TaskUtil.TaskCallback() {

            @Override
            public void onComplete(int flag, KyException e, Bundle data) {
                if (flag == 1) {
                    GetTecCommissionerServiceRegisterYearResponse response = (GetTecCommissionerServiceRegisterYearResponse) requestTask.getResponse();

                    // With a non-empty list the last entry becomes the default. For example, data
                    // of three years selects index 2 and its value.
                    if (response != null && response.data != null && response.data.length > 0) {
                        years = response.data;
                        selectedYearIndex = years.length - 1;//默认选中最后一个
                        selectedYear = years[years.length - 1];
                    } else {
                        // When the server returns no years, the current year formatted by
                        // DateUtils becomes the only choice.
                        selectedYear = DateUtils.formatYear(new Date());
                        // A one-element array is created only when none exists; otherwise slot 0
                        // of the existing array is overwritten and selectedYearIndex keeps its
                        // value.
                        if (years == null || years.length == 0) {
                            years = new String[1];
                        }
                        years[0] = selectedYear;
                    }

                    // The label and the adapter get the year before the list and totals are
                    // requested.
                    yearView.setText(selectedYear);

                    listAdapter.setYear(selectedYear);
                    //初始化年份，刷新列表
                    recyclerView.a();
                    //刷新统计数据
                    loadServiceMoney();
                } else {
                    handleTaskError(flag, e);
                }
            }
        });
        addTaskThread(thread);
    }

    /**
     * 初始化界面视图
     */
    private void initViews() {
        yearView = (TextView) findViewById(R.id.tv_year);
        yearView.setOnClickListener(this);
        lineView = findViewById(R.id.line);
        grantView = (TextView) findViewById(R.id.tv_grant);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        recyclerView = (MyRefreshRecyclerView) findViewById(R.id.rv_com_recyclerview);

        // The layout manager is set before initRecyclerView hands the recycler view to the
        // adapter.
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        listAdapter = new TecCommissionerServiceRegisterListAdapter(this, registerType);
        listAdapter.initRecyclerView(recyclerView);
        //服务登记列表点击监听
        listAdapter.setOnActionListener(new TecCommissionerServiceRegisterListAdapter.ServiceRegisterActionListener() {

            @Override
            public void onItemClick(int id, int status, boolean editable) {
                // Without a network, a tap only shows a toast and opens no page.
                if (!NetworkUtil.isNetworkAvailable(TecCommissionerServiceRegisterListActivity.this)) {
                    ToastUtil.showToast(TecCommissionerServiceRegisterListActivity.this, R.string.net_work_problem_please_check);
                    return;
                }

                // Only statuses -1, -2 and -3 allow editing, and only when editable is true. Every
                // other status opens the detail page whatever editable says.
                switch (status) {
                    case -1:
                    case -2:
                    case -3://这些状态下可以编辑
                        if (!editable) {//查看详情
                            openRegisterDetail(id);
                        } else {//编辑
                            openRegisterActivity(id, editable);
                        }
                        break;
                    default://只查看详情
                        openRegisterDetail(id);
                        break;
                }
            }

        });

        // Called last because its callback uses listAdapter and recyclerView, which must already
        // exist.
        loadYears();
    }

    /**
     * 打开科特派已认定列表
     */
    private void openIdentificationList() {
        Intent intent = new Intent();
        intent.setClass(this, TecCommissionerIdentificationListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras at all, registerType stays 1.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the bundle has no "type" key. The title then falls to the last
            // prefix, and 0 is sent as the type.
            registerType = bundle.getInt("type");
        }

        // 2 and 3 pick their own prefixes; every other value, 0 included, gets the last one.
        title = registerType == 2 ? "团队" : registerType == 3 ? "法人" : "个人";
        initContentView(title + "服务登记", R.layout.tec_commissioner_service_register_list_activity_layout, getResources().getDrawable(R.drawable.ic_tec_commissioner_service_register_edit), false, 0);
        initViews();

        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the activity, even while it is in the background.
        refreshReceiver = new RefreshReceiver();
        IntentFilter flt = new IntentFilter();
        flt.addAction("action.refresh.service.register.list");
        registerReceiver(refreshReceiver, flt);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver call in onCreate, or the receiver stays registered after
        // the activity is gone.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter has only this one action.
            if ("action.refresh.service.register.list".equals(intent.getAction())) {
                int id = intent.getIntExtra("id", 0);
                String money = intent.getStringExtra("money");

                // Acts only when both a non-zero id and a non-empty money string are present. The
                // totals are fetched again from the server, while the matching row's amount is
                // patched locally through setPendingMoney without reloading the list.
                if (id != 0 && !TextUtils.isEmpty(money)) {
                    loadServiceMoney();

                    listAdapter.setPendingMoney(id, money);
                    recyclerView.getAnimRFRecyclerView().getAdapter().notifyDataSetChanged();
                }
            }
        }

    }

}
