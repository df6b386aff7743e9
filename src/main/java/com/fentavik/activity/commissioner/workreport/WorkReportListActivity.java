/*
 * Lists work reports of one kind and opens the detail screen for a tapped entry. The "type" extra
 * chooses personal, team or legal-entity reports. The adapter fills the refreshable list and
 * reports each tap as an editable flag and a year. openDetail forwards these, together with the
 * report type, using request code 1. A RESULT_OK reply to that request calls recyclerView.a() on
 * the list.
 */
package com.fentavik.activity.commissioner.workreport;

import android.content.Intent;
import android.os.Bundle;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.adapter.commissioner.WorkReportListAdapter;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

/**
 * 工作报告列表
 */
public class WorkReportListActivity extends SideTransitionBaseActivity {

    private MyRefreshRecyclerView recyclerView;

    private WorkReportListAdapter adapter;

    private String title = "";

    /**
     * getInt returns 0 when extras exist but have no "type", and any value other than 2 or 3 is
     * labelled personal.
     */
    private int reportType = 1;

    private void openDetail(boolean editable, int year) {
        Intent intent = new Intent(this, WorkReportDetailActivity.class);
        intent.putExtra("type", reportType);
        intent.putExtra("com.fentavik.int", year);
        intent.putExtra("com.fentavik.boolean", editable);
        // Request code 1 is the one onActivityResult checks before acting on the list.
        startActivityForResult(intent, 1);
    }

    /**
     * 初始化列表
     */
    private void initList() {
        recyclerView = (MyRefreshRecyclerView) findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WorkReportListAdapter(this, reportType);
        adapter.initRecyclerView(recyclerView);
        // The adapter reports which year was tapped and whether it may be edited, and both go
        // straight into the detail intent.
        adapter.setOnItemActionListener((editable, year) -> openDetail(editable, year));
        recyclerView.setRefresh(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            recyclerView.a();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            reportType = bundle.getInt("type");
        }
        // For example, type 2 gives the title "团队工作报告" and type 3 gives "法人工作报告", while 1, 0 or
        // any other value gives "个人工作报告".
        title = reportType == 2 ? "团队" : reportType == 3 ? "法人" : "个人";
        initContentView(title + "工作报告", R.layout.tec_commissioner_identification_list_activity_layout, false, 0);
        initList();
    }
}
