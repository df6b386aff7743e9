/*
 * Shows a paged RecyclerView list of yearly work reports, one report type per adapter. The
 * overridden hooks give the request URL, page key, response class and query parameters to
 * MyRefreshRecyclerBaseAdapter, and onRefreshData pulls the row list out of each response.
 * onBindViewHolder styles each row by its state text. A tap then reports the report's year,
 * together with whether it may be edited, to an optional listener.
 */
package com.fentavik.adapter.commissioner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.protocol.data.GetWorkReportListResponse;
import com.fentavik.protocol.data.mode.WorkReportListInfo;
import com.fentavik.utils.ClickUtils;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class WorkReportListAdapter extends MyRefreshRecyclerBaseAdapter {
    /**
     * Optional; when it is null, taps are ignored after the fast-click check.
     */
    private OnItemActionListener listener;
    /**
     * Sent as the "type" request parameter on every page request; it is set once in the
     * constructor.
     */
    private int reportType = 1;

    public interface OnItemActionListener {
        /**
         * 条目触发时间回调
         *
         * @param isEdit 是否编辑
         * @param year   对应年份
         */
        void onAction(boolean isEdit, int year);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * 构造方法
     */
    public WorkReportListAdapter(Context context, int reportType) {
        // The string passed to the base constructor is the text the base class gets for an empty
        // list.
        super(context, context.getString(R.string.no_data_tip));

        this.reportType = reportType;
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().workReportListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return GetWorkReportListResponse.class;
    }

    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageIndex) {
        GetWorkReportListResponse getWorkReportListResponse = (GetWorkReportListResponse) response;
        if (getWorkReportListResponse != null && getWorkReportListResponse.data != null) {
            return getWorkReportListResponse.data;
        } else
            return null;
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageIndex) {
        // Page size is fixed at 10. The user value from UserSession is converted to text by string
        // concatenation, like reportType.
        params.put("pageSize", "10");
        params.put("type", reportType + "");
        params.put("useras", UserSession.getUserAs() + "");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // mInflater, mDataList and mContext are inherited from the base adapter.
        View itemView = mInflater.inflate(R.layout.work_report_list_item_layout, parent, false);
        return new ListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListViewHolder listViewHolder = (ListViewHolder) holder;

        final WorkReportListInfo workReportListInfo = (WorkReportListInfo) mDataList.get(position);
        if (workReportListInfo != null) {
            // The title is the year followed by a fixed suffix, so 2022 shows as "2022" plus that
            // suffix.
            listViewHolder.titleView.setText(workReportListInfo.year + "年工作报告");

            if (!TextUtils.isEmpty(workReportListInfo.state)) {
                listViewHolder.editStageView.setText(workReportListInfo.state);
            } else {
                listViewHolder.editStageView.setText("");
            }

            if (!TextUtils.isEmpty(workReportListInfo.ptime)) {
                listViewHolder.timeView.setText(workReportListInfo.ptime);
            } else {
                listViewHolder.timeView.setText("");
            }

            if (!TextUtils.isEmpty(workReportListInfo.checkstatusstr)) {
                listViewHolder.checkStatusView.setText(workReportListInfo.checkstatusstr);
            } else {
                listViewHolder.checkStatusView.setText("");
            }

            // Two state strings share the theme colour, one state string gets green, and any other
            // or missing state falls back to grey for both the text and the status badge.
            if ("已提交".equals(workReportListInfo.state) || "不可编辑".equals(workReportListInfo.state)) {
                listViewHolder.editStageView.setTextColor(mContext.getResources().getColor(R.color.theme_color));
                listViewHolder.statusView.setBackgroundResource(R.drawable.shape_tec_commission_identification_state_theme_color_3dp);
            } else if ("可编辑".equals(workReportListInfo.state)) {
                listViewHolder.editStageView.setTextColor(mContext.getResources().getColor(R.color.green));
                listViewHolder.statusView.setBackgroundResource(R.drawable.shape_tec_commission_identification_state_green_color_3dp);
            } else {
                listViewHolder.editStageView.setTextColor(mContext.getResources().getColor(R.color.content_text_color));
                listViewHolder.statusView.setBackgroundResource(R.drawable.shape_tec_commission_identification_state_gray_color_3dp);
            }

            listViewHolder.llItem.setOnClickListener(v -> {
                // A rapid second tap returns early, so the listener is not called twice for one
                // quick double tap.
                if (ClickUtils.isFastClick()) {
                    return;
                }

                // Only the editable state opens with isEdit true. Any other state opens read-only,
                // unless checkstatus is -1, in which case the tap does nothing.
                if ("可编辑".equals(workReportListInfo.state)) {
                    if (listener != null) {
                        listener.onAction(true, workReportListInfo.year);
                    }
                } else {
                    if (workReportListInfo.checkstatus == -1) {
                        return;
                    }

                    if (listener != null) {
                        listener.onAction(false, workReportListInfo.year);
                    }
                }
            });
        }
    }

    /**
     * Looks up each child view once per inflated row, so binding does no findViewById calls.
     */
    private class ListViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llItem;

        View statusView;

        TextView titleView;

        TextView editStageView;

        TextView timeView;

        TextView checkStatusView;

        public ListViewHolder(View itemView) {
            super(itemView);

            llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);

            statusView = itemView.findViewById(R.id.status_view);

            titleView = (TextView) itemView.findViewById(R.id.tv_title);

            editStageView = (TextView) itemView.findViewById(R.id.tv_edit_stage);

            timeView = (TextView) itemView.findViewById(R.id.tv_time);

            checkStatusView = (TextView) itemView.findViewById(R.id.tv_check_status);
        }
    }
}
