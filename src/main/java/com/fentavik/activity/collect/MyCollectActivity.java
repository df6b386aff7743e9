/*
 * Lists the user's collected items in a RecyclerView, picking the adapter by the "type" extra. Row
 * deletions reported through CollectDeleteCallbackInterface are passed back to that adapter.
 */
package com.fentavik.activity.collect;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.adapter.collect.FairCollectAdapter;
import com.fentavik.adapter.collect.InformationCollectAdapter;
import com.fentavik.myInterface.CollectDeleteCallbackInterface;
import com.fentavik.view.recyclerview.RefreshRecyclerWithDeleteBaseAdapter;

/**
 * 我的收藏: the signed-in user's collected fairs (extra "type" = "fair") or the collected items of
 * one information channel ("service", "policy", "tec" or "notice").
 */
public class MyCollectActivity extends SideTransitionBaseActivity implements CollectDeleteCallbackInterface {

    /**
     * Holds either adapter behind the shared base type; deleteCallback relies on it being set in
     * onCreate.
     */
    private RefreshRecyclerWithDeleteBaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        initContentView("我的收藏", R.layout.my_collect_activity_layout, false, 0);
        RecyclerView recyclerView = findViewById(R.id.rv_collect);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if ("fair".equals(type)) {
            adapter = new FairCollectAdapter(this);
        } else {
            adapter = new InformationCollectAdapter(this, type);
        }
        // Hands both the list and the tv_empty view to the adapter.
        adapter.initRecyclerView(recyclerView, findViewById(R.id.tv_empty));
    }

    @Override
    public void deleteCallback(int position) {
        adapter.deleteItem(position);
    }
}
