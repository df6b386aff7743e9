/*
 * Shows a paged list of recommended demands loaded through TecDemandAdapter, with a tip line and
 * an empty-state layout driven by the adapter's response callback. onCreate sets the layout first,
 * then initView wires the views, the item-click callback that opens the detail screen, and the
 * edit link. The edit link opens TecCommissionerInfoActivity for a result with request code 0, and
 * a RESULT_OK answer on that code calls a() on the list view.
 */
package com.fentavik.activity.commissioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.R;
import com.fentavik.activity.ResultsAndDemandsDetailActivity;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.adapter.commissioner.TecDemandAdapter;
import com.fentavik.protocol.data.GetTecCommissionerDemandListResponse;
import com.fentavik.utils.ClickUtils;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

public class TecCommissionerDemandListActivity extends SideTransitionBaseActivity implements View.OnClickListener {
    private TextView tipText;
    private LinearLayout noDataLayout;
    private MyRefreshRecyclerView demandRecyclerView;
    private TecDemandAdapter demandAdapter;
    private TextView modifyText;

    /**
     * Sends the id as a String extra, so 42 goes out as "42", along with an int type of 1.
     */
    private void openDetail(int id) {
        Intent detailIntent = new Intent(this, ResultsAndDemandsDetailActivity.class);
        detailIntent.putExtra("id", id + "");
        detailIntent.putExtra("type", 1);
        startActivity(detailIntent);
    }

    private void initView() {
        noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);
        // The empty-state layout starts hidden and only appears once the first page comes back
        // empty.
        noDataLayout.setVisibility(View.GONE);
        tipText = (TextView) findViewById(R.id.tv_tip);
        modifyText = (TextView) findViewById(R.id.tv_modify);
        modifyText.setOnClickListener(this);
        demandRecyclerView = (MyRefreshRecyclerView) findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager linearLayoutManager = new AnimRFLinearLayoutManager(this);
        demandRecyclerView.setLayoutManager(linearLayoutManager);
        demandAdapter = new TecDemandAdapter(this);
        demandAdapter.initRecyclerView(demandRecyclerView);
        demandAdapter.setDemandCallback(new TecDemandAdapter.DemandCallback() {
            @Override
            public void onDemandClick(int id) {
                // Taps that ClickUtils reports as too quick are dropped, so a double tap does not
                // open two detail screens.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                openDetail(id);
            }
        });
        demandAdapter.setResponseCallback(new MyRefreshRecyclerBaseAdapter.ResponseCallback() {
            @Override
            public void onResponse(BaseResponse response, int pageNum) {
                // The tip line is made visible on every response, but its text is only set for
                // page 1.
                tipText.setVisibility(View.VISIBLE);
                GetTecCommissionerDemandListResponse getTecCommissionerDemandListResponse = (GetTecCommissionerDemandListResponse) response;
                // Later pages never toggle the empty state, so an empty page 2 leaves the page-1
                // state as it was.
                if (pageNum == 1) {
                    // A null response, a null data list and an empty list all count as no data.
                    if (getTecCommissionerDemandListResponse != null && getTecCommissionerDemandListResponse.data != null && getTecCommissionerDemandListResponse.data.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        tipText.setText("平台向你推荐的以下技术需求可能适合你：");
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                        tipText.setText("很遗憾，目前没有合适的需求推送给您。");
                    }
                }
            }
        });
        demandRecyclerView.setRefresh(true);
    }

    private void openInfoEditor() {
        Intent intent = new Intent();
        intent.setClass(this, TecCommissionerInfoActivity.class);
        // Request code 0 is the one onActivityResult checks before reloading the list.
        intent.putExtra("com.fentavik.boolean", true);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Skips the call if a result arrives before initView has built the list and adapter.
            if (demandRecyclerView != null && demandAdapter != null) {
                demandRecyclerView.a();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_modify) {
            openInfoEditor();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run after initContentView, because its findViewById calls need the
        // inflated layout.
        initContentView("需求推送", R.layout.tec_commissioner_demand_list_activity_layout, false, 0);
        initView();
    }
}
