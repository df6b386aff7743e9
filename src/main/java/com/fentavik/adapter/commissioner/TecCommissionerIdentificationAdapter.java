/*
 * Shows a paged list of identification records that the base refreshing adapter loads from the
 * configured list URL. Each row shows its title, stage, apply time and check status, and the stage
 * picks the colours. A tap on a row either asks the listener to apply or opens the detail screen.
 * The host can patch one row after an apply by calling setPendingAction. The next bind of a row
 * whose applytimeid matches writes the stored values into that row's item and then clears them.
 */
package com.fentavik.adapter.commissioner;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;
import com.fentavik.R;
import com.fentavik.activity.commissioner.TecCommissionerIdentificationDetailActivity;
import com.fentavik.protocol.data.GetTecCommissionerIdentificationListResponse;
import com.fentavik.protocol.data.mode.TecCommissionerIdentificationListInfo;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 科技特派员-认定
 */
public class TecCommissionerIdentificationAdapter extends MyRefreshRecyclerBaseAdapter {
    /**
     * 刷新的id
     */
    private int pendingId = -1;
    /**
     * 申请时间id
     */
    private int pendingApplyTimeId = -1;
    /**
     * 待刷新的状态
     */
    private int pendingCheckStatusId = -100;
    /**
     * 刷新的的类型  1 首次申请刷新ID   2 已申请  刷新状态
     */
    private int actionType = -1;

    /**
     * Callback used for rows that can still be applied for; receives the item's ID, which is 0
     * while the row has no record yet, and its applytimeid.
     */
    public interface IdentificationActionListener {
        void onApply(int id,int applyTimeId);
    }
    /**
     * Stores a one-shot patch that onBindViewHolder applies and clears, so it shows only once the
     * matching row is bound again. actionType 1 fills in the ID of a row whose ID is still 0.
     * actionType 2 also replaces the check status. For example, setPendingAction(1, 57, 3, x)
     * gives ID 57 to the row with applytimeid 3 and ID 0.
     */
    public void setPendingAction(int actionType,int id,int applyTimeId,int pendingCheckStatusId) {
        this.pendingId = id;
        this.pendingApplyTimeId = applyTimeId;
        this.pendingCheckStatusId = pendingCheckStatusId;
        this.actionType = actionType;
    }
    public void setOnActionListener(IdentificationActionListener actionListener) {
        this.listener = actionListener;
    }
    private IdentificationActionListener listener;
    /**
     * Hands the base adapter the text it shows when the list is empty.
     */
    public TecCommissionerIdentificationAdapter(Context context) {
        super(context, context.getString(R.string.no_data_tip));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tec_commissioner_identification_list_item_layout, parent, false);
        return new IdentificationViewHolder(view);
    }

    /**
     * Opens the detail screen and passes the record ID and apply-time ID as the extras "id" and
     * "applyTimeId".
     */
    private void startDetailActivity(int id, int applyTimeId) {
        Intent intent = new Intent();
        intent.setClass(mContext, TecCommissionerIdentificationDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("applyTimeId", applyTimeId);
        mContext.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        IdentificationViewHolder viewHolder = (IdentificationViewHolder) holder;
        final TecCommissionerIdentificationListInfo item = (TecCommissionerIdentificationListInfo) mDataList.get(position);
        if (item != null) {
            // The patch is reset right after use, so only the first matching row bound takes the
            // new ID. Rows already holding an ID are skipped for type 1.
            if(actionType == 1 && pendingId != -1 && item.ID == 0 && pendingApplyTimeId != -1 && pendingApplyTimeId ==item.applytimeid ){
                item.ID = pendingId;
                pendingId = -1;
                pendingApplyTimeId = -1;
                actionType = -1;
            }else if(actionType == 2 && pendingId != -1 && pendingApplyTimeId != -1 &&pendingApplyTimeId ==item.applytimeid){
                item.ID = pendingId;
                pendingId = -1;
                pendingApplyTimeId = -1;
                item.checkstatusid = pendingCheckStatusId;
                item.checkstatus = "待县级审核";
                actionType = -1;
            }
            // Every field is set even when empty, so a recycled holder never keeps the previous
            // row's text.
            if (!TextUtils.isEmpty(item.title)) {
                viewHolder.titleView.setText(item.title);
            } else {
                viewHolder.titleView.setText("");
            }
            if (!TextUtils.isEmpty(item.applystage)) {
                viewHolder.applyStageView.setText(item.applystage);
            } else {
                viewHolder.applyStageView.setText("");
            }
            // Only stage values 1, 2 and 3 set colours. Any other value leaves the text colour and
            // background from the row this holder showed before.
            switch (item.stageValue) {
                case 1:
                    viewHolder.applyStageView.setTextColor(mContext.getResources().getColor(R.color.theme_color));
                    viewHolder.statusView.setBackgroundResource(R.drawable.shape_tec_commission_identification_state_theme_color_3dp);
                    break;
                case 2:
                    viewHolder.applyStageView.setTextColor(mContext.getResources().getColor(R.color.green));
                    viewHolder.statusView.setBackgroundResource(R.drawable.shape_tec_commission_identification_state_green_color_3dp);
                    break;
                case 3:
                    viewHolder.applyStageView.setTextColor(mContext.getResources().getColor(R.color.content_text_color));
                    viewHolder.statusView.setBackgroundResource(R.drawable.shape_tec_commission_identification_state_gray_color_3dp);
                    break;
            }
            if (!TextUtils.isEmpty(item.applytime)) {
                viewHolder.timeView.setText(item.applytime);
            } else {
                viewHolder.timeView.setText("");
            }
            if (!TextUtils.isEmpty(item.checkstatus)) {
                viewHolder.checkStatusView.setText(item.checkstatus);
            } else {
                viewHolder.checkStatusView.setText("");
            }
            // Stage 2 with checkstatusid -1, -2 or -3 is the apply path. If isapply is true the
            // listener is called; otherwise a toast tells the user they need not apply again.
            // Other stage 2 rows and stage 3 rows open details only when they have a nonzero ID.
            // Stage 1 rows do nothing on tap.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.stageValue == 2 && (item.checkstatusid == -1 || item.checkstatusid == -2 || item.checkstatusid == -3)) {
                        if(item.isapply){
                            //申请
                            if(listener !=null){
                                listener.onApply(item.ID,item.applytimeid);
                            }
                        }else{
                            ToastUtil.showToast(mContext,"您已是科技特派员，无需再申请");
                        }
                    } else if (item.stageValue == 2 || item.stageValue == 3) {
                        if (item.ID != 0) {
                            startDetailActivity(item.ID, item.applytimeid);
                        }
                    }
                }
            });
        }
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().tecCommissionerIdentificationListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageIndex) {
        // Page size is fixed at 10 records; pageIndex is not used here.
        params.put("pageSize", "10");
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return GetTecCommissionerIdentificationListResponse.class;
    }

    /**
     * Returns the response's data list as the page content, or null when the response or its list
     * is missing.
     */
    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse rsp, int pageIndex) {
        GetTecCommissionerIdentificationListResponse result = (GetTecCommissionerIdentificationListResponse) rsp;
        if (result != null) {
            ArrayList<TecCommissionerIdentificationListInfo> temp = result.data;
            if (temp != null) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Caches the row's views once per holder so binding needs no repeated findViewById lookups.
     */
    private class IdentificationViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        View statusView;
        TextView titleView;
        TextView applyStageView;
        TextView timeView;
        TextView checkStatusView;

        public IdentificationViewHolder(View convertView) {
            super(convertView);
            itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
            statusView = convertView.findViewById(R.id.status_view);
            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            applyStageView = (TextView) convertView.findViewById(R.id.tv_apply_stage);
            timeView = (TextView) convertView.findViewById(R.id.tv_time);
            checkStatusView = (TextView) convertView.findViewById(R.id.tv_check_status);
        }
    }
}
