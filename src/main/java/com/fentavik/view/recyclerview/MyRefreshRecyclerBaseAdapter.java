/*
 * A subclass supplies the URL, params, response class and a way to pull rows out of a reply, plus
 * its own row binding; initRecyclerView connects the adapter, and the view's refresh and load-more
 * calls drive loadPage. pageIndex keeps the last page that returned rows, so after an empty or
 * failed page the next load-more asks for the same page again. Starting a request interrupts the
 * previous request's thread.
 */
package com.fentavik.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.fentavik.activity.SideTransitionBaseActivity;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;
import com.sch.rfview.MyRefreshRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A paged server list: each page is requested from onGetUrl() with the subclass's params plus the
 * page number under onGetPageParameterKey(), pages counting from 1. Page 1 replaces the rows, later
 * pages append; an empty page (or one shorter than the "pageSize" param) ends loading, and an empty
 * page 1 shows the empty tip.
 */
public abstract class MyRefreshRecyclerBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements MyRefreshRecyclerView.LoadDataListener {

    public interface ResponseCallback {
        /** Called after every page, also when it is null or empty (a failed request gives null). */
        void onResponse(BaseResponse response, int pageNum);
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ArrayList<BaseData> mDataList = new ArrayList<>();
    private final String emptyTip;
    private MyRefreshRecyclerView recyclerView;
    private ResponseCallback responseCallback;
    /**
     * Last page that added rows; 0 before any, so a first load-more asks for page 1.
     */
    private int pageIndex;
    /**
     * Thread of the latest request, interrupted when a newer one starts.
     */
    private Thread pageThread;

    public MyRefreshRecyclerBaseAdapter(Context context, String emptyTip) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.emptyTip = emptyTip;
    }

    public abstract String onGetUrl();

    public abstract String onGetPageParameterKey();

    public abstract void onSetRequestParams(HashMap<String, String> params, int pageIndex);

    public abstract Class<? extends BaseResponse> onGetResponseType();

    /** The page's rows, or null when there are none. */
    public abstract ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageIndex);

    public void initRecyclerView(MyRefreshRecyclerView view) {
        recyclerView = view;
        view.setEmptyText(emptyTip);
        view.setAdapter(this);
        view.setLoadDataListener(this);
    }

    public void setResponseCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void onLoadMore() {
        loadPage(pageIndex + 1);
    }

    private void loadPage(final int page) {
        HashMap<String, String> params = new HashMap<>();
        onSetRequestParams(params, page);
        // Put after the subclass params, so it replaces any value the subclass set under the same
        // key.
        params.put(onGetPageParameterKey(), String.valueOf(page));
        // Read from the subclass's params; it must be a number for parseInt below, and when absent
        // any non-empty page keeps loading open.
        final String pageSize = params.get("pageSize");
        final RequestTask task = new RequestTask();
        task.setUrl(onGetUrl());
        task.setParams(params);
        task.setResponseClass(onGetResponseType());
        if (pageThread != null) {
            pageThread.interrupt();
        }
        pageThread = TaskUtil.createTaskThread(task, (code, e, bundle) -> {
            // A toast only when the request failed with an exception; a failed request still runs
            // the steps below with a null response, so onRefreshData must accept null.
            if (code != 1 && e != null) {
                ToastUtil.showToast(mContext, e.getMessage());
            }
            BaseResponse response = code == 1 ? task.getResponse() : null;
            ArrayList<? extends BaseData> rows = onRefreshData(response, page);
            int count = rows == null ? 0 : rows.size();
            // Page 1 clears even when it brings nothing, so a refresh that fails or comes back
            // empty leaves an empty list and the empty tip.
            if (page == 1) {
                mDataList.clear();
            }
            if (count > 0) {
                mDataList.addAll(rows);
                // pageIndex moves only when rows arrive, so an empty or failed later page is asked
                // for again.
                pageIndex = page;
            }
            notifyDataSetChanged();
            recyclerView.showEmpty(mDataList.isEmpty());
            // True only for a non-empty page at least pageSize long: with pageSize 10, 10 rows
            // give true, 7 rows or none give false.
            recyclerView.setLoadComplete(count > 0 && (pageSize == null || count >= Integer.parseInt(pageSize)));
            if (responseCallback != null) {
                responseCallback.onResponse(response, page);
            }
        });
        // Inside a SideTransitionBaseActivity the thread is handed to its addTaskThread; with any
        // other context it is started here.
        if (mContext instanceof SideTransitionBaseActivity) {
            ((SideTransitionBaseActivity) mContext).addTaskThread(pageThread);
        } else {
            pageThread.start();
        }
    }
}
