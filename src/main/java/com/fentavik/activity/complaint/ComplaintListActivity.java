/*
 * Shows the user's own complaints in a refreshable list. The adapter fills the list and reports
 * two kinds of taps. Tapping an image opens ClipZoomActivity with that image's URL. Tapping a
 * reply shows the reply text in a dialog with a close button. Both handlers return early while
 * ClickUtils.isFastClick() reports true, so a tap in that state opens nothing.
 */
package com.fentavik.activity.complaint;

import android.content.Intent;
import android.os.Bundle;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.adapter.complaint.ComplaintListAdapter;
import com.fentavik.dialog.DownloadDialog;
import com.fentavik.utils.ClickUtils;
import com.sch.rfview.MyRefreshRecyclerView;
import com.sch.rfview.manager.AnimRFLinearLayoutManager;

/**
 * 我的举报
 */
public class ComplaintListActivity extends SideTransitionBaseActivity {

    private MyRefreshRecyclerView listView;
    private ComplaintListAdapter adapter;

    //回复内容对话框
    private void showReplyDialog(String replyInfo) {
        // The reply text is prefixed with "回复：" and the dialog has an empty title.
        DownloadDialog dialog = new DownloadDialog(this, "", "回复：" + replyInfo, getResources().getString(R.string.close));
        dialog.setCancelable(true);
        // The cancel listener is empty, so cancelling runs no extra code.
        dialog.setOnCancelListener(() -> {
        });
        dialog.show();
    }

    private void openImagePreview(String url) {
        Intent intent = new Intent();
        // ClipZoomActivity receives the image URL under the "com.fentavik.string" key.
        intent.putExtra("com.fentavik.string", url);
        intent.setClass(this, ClipZoomActivity.class);
        startActivity(intent);
    }

    /**
     * 初始化列表
     */
    private void initList() {
        listView = (MyRefreshRecyclerView) findViewById(R.id.rv_com_recyclerview);
        AnimRFLinearLayoutManager layoutManager = new AnimRFLinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        adapter = new ComplaintListAdapter(this);
        adapter.initRecyclerView(listView);
        adapter.setComplaintItemListener(new ComplaintListAdapter.ComplaintItemListener() {
            @Override
            public void onImageClick(String url) {
                // A tap that ClickUtils reports as too fast is dropped without opening the
                // preview.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                openImagePreview(url);

            }

            @Override
            public void onReplyClick(String replyInfo) {
                // The same fast-click check applies to replies, so rapid taps open at most one
                // dialog per accepted tap.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                showReplyDialog(replyInfo);
            }
        });
        // Called after the adapter and its tap listener are attached to the list.
        listView.setRefresh(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView("我的举报", R.layout.complaint_list_activity_layout, false, 0);
        initList();
    }
}
