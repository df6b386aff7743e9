/*
 * Shows a paged list of service registration records, filtered by year, by the list type given to
 * the constructor and by the current user's role from UserSession. Each row shows company, add
 * time, contact, phone, status and money. A tap forwards the record's ID, status value and
 * validity to the listener. Two one-shot patches let the host update a row in place.
 * setPendingUpdate copies edited fields and setPendingMoney replaces the amount, each applied on
 * the next bind of the row with the same ID and then cleared.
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
import com.fentavik.protocol.data.GetTecCommissionerServiceRegisterListResponse;
import com.fentavik.protocol.data.mode.TecCommissionerServiceRegisterListInfo;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 科技特派员-服务登记-服务登记记录
 */
public class TecCommissionerServiceRegisterListAdapter extends MyRefreshRecyclerBaseAdapter {
    /**
     * ID of the row whose money is to be replaced; 0 means nothing is pending.
     */
    private  int pendingMoneyId = 0;
    private   String pendingMoney = "";
    /**
     * 待刷新的服务登记
     */
    private TecCommissionerServiceRegisterListInfo pendingUpdate;
    public interface ServiceRegisterActionListener {
        void onItemClick(int id,int checkStatusValue,boolean isvalid);
    }
    private ServiceRegisterActionListener listener;
    /**
     * Sent as the "type" request parameter; fixed by the constructor.
     */
    private int  type = 1;
    public TecCommissionerServiceRegisterListAdapter(Context context,int type) {
        super(context, context.getString(R.string.no_data_tip));
        this.type = type;
    }
    /**
     * Applied only when the ID is nonzero and the text is non-empty. For example,
     * setPendingMoney(12, "300") makes row 12 show "300 元" on its next bind.
     */
    public void setPendingMoney(int pendingMoneyId,String pendingMoney){
        this.pendingMoneyId = pendingMoneyId;
        this.pendingMoney = pendingMoney;
    }
    public void setOnActionListener(ServiceRegisterActionListener actionListener) {
        this.listener = actionListener;
    }
    /**
     * Only the non-empty fields of the patch overwrite the row. checkstatusvalue is copied only
     * together with a non-empty checkstatus.
     */
    public void setPendingUpdate(TecCommissionerServiceRegisterListInfo pendingUpdate){
        this.pendingUpdate = pendingUpdate;
    }
    /**
     * Sent as the "year" request parameter through string concatenation.
     */
    private String year;

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tec_commissioner_service_register_list_item_layout, parent, false);
        return new ServiceRegisterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServiceRegisterViewHolder viewHolder = (ServiceRegisterViewHolder) holder;
        final TecCommissionerServiceRegisterListInfo item = (TecCommissionerServiceRegisterListInfo) mDataList.get(position);
        if (item != null) {
            // The patch is dropped after the first row with a matching ID is bound, so the host
            // must set it again for any later edit.
            if(pendingUpdate!= null && pendingUpdate.ID == item.ID){
                if(!TextUtils.isEmpty(pendingUpdate.companyname)){
                    item.companyname = pendingUpdate.companyname;
                }
                if(!TextUtils.isEmpty(pendingUpdate.contacts)){
                    item.contacts = pendingUpdate.contacts;
                }
                if(!TextUtils.isEmpty(pendingUpdate.contactphone)){
                    item.contactphone = pendingUpdate.contactphone;
                }
                if(!TextUtils.isEmpty(pendingUpdate.checkstatus)){
                    item.checkstatus = pendingUpdate.checkstatus;
                    item.checkstatusvalue = pendingUpdate.checkstatusvalue;
                }
                pendingUpdate = null;
            }
            // Both money fields are reset after use, so the amount is written into that item once
            // and then persists in the item itself.
            if(pendingMoneyId !=0 && !TextUtils.isEmpty(pendingMoney) && pendingMoneyId == item.ID){
                item.money = pendingMoney;
                pendingMoneyId = 0;
                pendingMoney ="";
            }
            if (!TextUtils.isEmpty(item.companyname)) {
                viewHolder.titleView.setText(item.companyname);
            } else {
                viewHolder.titleView.setText("");
            }
            if (!TextUtils.isEmpty(item.addtime)) {
                viewHolder.timeView.setText(item.addtime);
            } else {
                viewHolder.timeView.setText("");
            }
            // The status marker always uses the theme colour, whatever the record's status.
            viewHolder.statusView.setBackgroundResource(R.drawable.shape_tec_commission_identification_state_theme_color_3dp);
            if (!TextUtils.isEmpty(item.contacts)) {
                viewHolder.nameView.setText(item.contacts);
            } else {
                viewHolder.nameView.setText("");
            }

            if (!TextUtils.isEmpty(item.contactphone)) {
                viewHolder.phoneView.setText(item.contactphone);
            } else {
                viewHolder.phoneView.setText("");
            }

            if (!TextUtils.isEmpty(item.checkstatus)) {
                viewHolder.statusTextView.setText(item.checkstatus);
            } else {
                viewHolder.statusTextView.setText("");
            }
            // The yuan unit is appended only when an amount exists; an empty amount leaves the
            // view blank instead of showing a bare unit.
            if (!TextUtils.isEmpty(item.money)) {
                viewHolder.moneyView.setText(item.money+" 元");
            } else {
                viewHolder.moneyView.setText("");
            }
            // The listener chooses what to do from the status value and the isvalid flag; with no
            // listener set, taps are ignored.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!= null){
                        listener.onItemClick(item.ID,item.checkstatusvalue,item.isvalid);
                    }
                }
            });
        }
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().tecCommissionerServiceRegisterListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageIndex) {
        // Besides year, each request carries a fixed page size of 10, the list type and the user
        // role. pageIndex is not used here.
        params.put("year", year + "");
        String pageSize = "10";
        params.put("pageSize", pageSize);
        params.put("type",""+type);
        params.put("useras",UserSession.getUserAs()+"");
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return GetTecCommissionerServiceRegisterListResponse.class;
    }

    /**
     * Returns the response's data list as the page content, or null when the response or its list
     * is missing.
     */
    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse rsp, int pageIndex) {
        GetTecCommissionerServiceRegisterListResponse result = (GetTecCommissionerServiceRegisterListResponse) rsp;
        if (result != null) {
            ArrayList<TecCommissionerServiceRegisterListInfo> temp = result.data;
            if (temp != null) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    private class ServiceRegisterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        View statusView;
        TextView titleView;
        TextView timeView;
        TextView nameView;
        TextView phoneView;
        TextView statusTextView;
        TextView moneyView;

        public ServiceRegisterViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            statusView = view.findViewById(R.id.status_view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            phoneView = (TextView) view.findViewById(R.id.tv_phone);
            statusTextView = (TextView) view.findViewById(R.id.tv_status);
            moneyView = (TextView) view.findViewById(R.id.tv_money);
        }
    }
}
