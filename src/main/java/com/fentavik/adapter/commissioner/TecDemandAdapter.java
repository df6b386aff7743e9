/*
 * Pages through technology commissioner demands from tecCommissionerDemandListUrl, ten per page,
 * and shows each demand's name, end time and budget. onRefreshData pulls the data list out of
 * GetTecCommissionerDemandListResponse, and row taps pass the demand's ID to a DemandCallback the
 * host sets with setDemandCallback.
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
import com.fentavik.R;
import com.fentavik.protocol.data.GetTecCommissionerDemandListResponse;
import com.fentavik.protocol.data.mode.TecCommissionerDemandInfo;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class TecDemandAdapter extends MyRefreshRecyclerBaseAdapter {
    /**
     * Stays null until setDemandCallback is called; taps then do nothing.
     */
    private DemandCallback callback;

    public TecDemandAdapter(Context context) {
        super(context, context.getString(R.string.no_data_tip));
    }

    public interface DemandCallback {
        void onDemandClick(int id);
    }

    public void setDemandCallback(DemandCallback callback) {
        this.callback = callback;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageIndex) {
        // Only the page size is added here; no filter values are sent.
        params.put("pageSize", "10");
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return GetTecCommissionerDemandListResponse.class;
    }

    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageIndex) {
        GetTecCommissionerDemandListResponse resp = (GetTecCommissionerDemandListResponse) response;

        // Returns null when the response or its data list is null.
        if (resp != null) {
            if (resp.data != null) {
                return resp.data;
            }
        }

        return null;
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().tecCommissionerDemandListUrl;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.tec_commissioner_demand_list_item_layout, viewGroup, false);
        return new TecDemandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mholder, int position) {
        TecDemandViewHolder holder = (TecDemandViewHolder) mholder;
        // Entries are cast to TecCommissionerDemandInfo, and a null entry binds nothing.
        final TecCommissionerDemandInfo demand = (TecCommissionerDemandInfo) mDataList.get(position);
        if (demand != null) {
            // Empty or null fields set empty text so a recycled row never shows the previous
            // demand's values.
            if (!TextUtils.isEmpty(demand.investname)) {
                holder.title.setText(demand.investname);
            } else {
                holder.title.setText("");
            }

            if (!TextUtils.isEmpty(demand.endtime)) {
                holder.time.setText(demand.endtime);
            } else {
                holder.time.setText("");
            }

            if (!TextUtils.isEmpty(demand.inputbudget)) {
                holder.money.setText(demand.inputbudget);
            } else {
                holder.money.setText("");
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // Reads the ID from the item captured at bind time and hands it to the
                        // host.
                        callback.onDemandClick(demand.ID);
                    }
                }
            });
        }
    }

    private class TecDemandViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView title, time, money;

        public TecDemandViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.ll_item);
            view.findViewById(R.id.status_view);
            title = view.findViewById(R.id.tv_title);
            time = view.findViewById(R.id.tv_time);
            money = view.findViewById(R.id.tv_money);
        }
    }
}
