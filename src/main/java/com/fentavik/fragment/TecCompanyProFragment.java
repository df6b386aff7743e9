/*
 * Shows the list produced by CompanyProAdapter in a pull-to-refresh recycler view, filtered by a
 * company id. createView must run before initViews, because initViews reads the inflated rootView
 * and companyId. loadData must run after initViews, because it uses the recyclerView that
 * initViews assigns.
 */
package com.fentavik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fentavik.R;
import com.fentavik.adapter.CompanyProAdapter;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

public class TecCompanyProFragment extends LazyBaseFragment {

    private MyRefreshRecyclerView recyclerView;

    private CompanyProAdapter adapter;

    private int companyId = -1;

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tec_company_pro_layout, null, false);
        companyId = getArguments().getInt("companyId");
    }

    @Override
    protected void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CompanyProAdapter(getActivity());
        adapter.setCompanyId(companyId);
        // The company id is given to the adapter before the adapter is bound to the list view.
        adapter.initRecyclerView(recyclerView);
    }

    @Override
    protected void loadData() {
        // Starts a refresh of the list; recyclerView is only non-null once initViews has run.
        recyclerView.setRefresh(true);
    }
}
