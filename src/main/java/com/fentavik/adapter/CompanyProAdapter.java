/*
 * Supplies one company's paged product list to the shared refreshing list base class. The base
 * class asks this adapter for the URL, page key, extra parameters and response type. It then takes
 * each page's items from onRefreshData and binds them through ProductViewHolder. Call setCompanyId
 * before the first request, since the id is only read when the parameters are built.
 */
package com.fentavik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.protocol.data.GetCompanyProductListResponse;
import com.fentavik.protocol.data.mode.TecCompanyProductInfo;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;
import com.ky.syntask.request.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One technology company's products, paged.
 */
public class CompanyProAdapter extends MyRefreshRecyclerBaseAdapter {
    /**
     * Stays 0 until setCompanyId is called, and is then sent as "0".
     */
    private int companyId;

    public CompanyProAdapter(Context context) {
        super(context, context.getString(R.string.no_data_tip));
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().companyProductListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        // The key under which the page number is sent; onSetRequestParams does not add the page
        // number itself.
        return "pageIndex";
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageIndex) {
        params.put("companyId", companyId + "");
        params.put("pageSize", "10");
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return GetCompanyProductListResponse.class;
    }

    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageIndex) {
        GetCompanyProductListResponse resp = (GetCompanyProductListResponse) response;
        // A missing response yields null instead of a list, as does a response without data.
        return resp != null ? resp.data : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.tec_company_pro_list_item_layout, viewGroup, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mholder, int position) {
        ProductViewHolder holder = (ProductViewHolder) mholder;
        // Items are cast to TecCompanyProductInfo, so the response's data list must hold that
        // type.
        TecCompanyProductInfo product = (TecCompanyProductInfo) mDataList.get(position);
        holder.name.setText(product.name);
        holder.price.setText(product.price);
        holder.descript.setText(product.descript);
        ImageLoader.getInstance().displayImage(product.image, holder.image);
    }

    /**
     * Looks up the row's four views once, when the row view is created, so binding only sets
     * values.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, price, descript;

        ProductViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_product_image);
            name = view.findViewById(R.id.tv_product_name);
            price = view.findViewById(R.id.tv_product_price);
            descript = view.findViewById(R.id.tv_product_descript);
        }
    }
}
