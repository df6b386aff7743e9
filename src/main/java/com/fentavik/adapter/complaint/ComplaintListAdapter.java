/*
 * Pages through the user's complaints for the shared refreshing list base class and binds each
 * row. A row shows the target name, message and time as text, a strip of 60dp thumbnails rebuilt
 * on each bind, and a reply link shown only when a reply exists. Taps on a thumbnail or on the
 * reply go to the ComplaintItemListener set on the adapter, which may be absent.
 */
package com.fentavik.adapter.complaint;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.protocol.data.GetComplaintListResponse;
import com.fentavik.protocol.data.mode.ComplaintInfo;
import com.fentavik.utils.DensityUtil;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;
import com.ky.syntask.request.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的举报: the signed-in user's reports with their pictures and the reply, if any.
 */
public class ComplaintListAdapter extends MyRefreshRecyclerBaseAdapter {
    /**
     * Optional; taps are ignored while it is null. It is read at tap time, so setting it later
     * still takes effect for rows already bound.
     */
    private ComplaintItemListener listener;

    public ComplaintListAdapter(Context context) {
        super(context, context.getString(R.string.no_data_tip));
    }

    public interface ComplaintItemListener {
        void onImageClick(String url);

        void onReplyClick(String replyInfo);
    }

    public void setComplaintItemListener(ComplaintItemListener listener) {
        this.listener = listener;
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().complaintListUrl;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageIndex) {
        // No filter is sent, only the page size of 10.
        params.put("pageSize", "10");
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return GetComplaintListResponse.class;
    }

    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageIndex) {
        GetComplaintListResponse resp = (GetComplaintListResponse) response;
        // A null response gives null instead of a list.
        return resp != null ? resp.data : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.complaint_list_item_layout, viewGroup, false);
        return new ComplaintViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mholder, int position) {
        ComplaintViewHolder holder = (ComplaintViewHolder) mholder;
        final ComplaintInfo info = (ComplaintInfo) mDataList.get(position);
        holder.toName.setText(info.toname);
        holder.content.setText(info.message);
        holder.time.setText(info.addtime);
        // Rows are recycled, so the strip is emptied first; otherwise pictures from the row's
        // previous complaint would stay.
        holder.pictures.removeAllViews();
        if (info.pictures != null) {
            // Each thumbnail is a 60x60dp square with a 5dp gap on its right, converted to pixels
            // by DensityUtil, so three pictures take 195dp.
            int size = DensityUtil.dip2px(60);
            for (final String url : info.pictures) {
                ImageView image = new ImageView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = DensityUtil.dip2px(5);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.pictures.addView(image, params);
                ImageLoader.getInstance().displayImage(url, image);
                // Each listener captures its own url, so a tap reports the picture that was
                // tapped.
                image.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onImageClick(url);
                    }
                });
            }
        }
        // Hidden for a null or empty reply; the click listener is still set, but a hidden view
        // receives no taps.
        holder.reply.setVisibility(TextUtils.isEmpty(info.reply) ? View.GONE : View.VISIBLE);
        holder.reply.setOnClickListener(v -> {
            if (listener != null) {
                listener.onReplyClick(info.reply);
            }
        });
    }

    private class ComplaintViewHolder extends RecyclerView.ViewHolder {
        TextView toName, content, time, reply;
        LinearLayout pictures;

        ComplaintViewHolder(View view) {
            super(view);
            toName = view.findViewById(R.id.tv_complaint_to_name);
            content = view.findViewById(R.id.tv_complaint_content);
            pictures = view.findViewById(R.id.ll_complaint_pictures);
            time = view.findViewById(R.id.tv_complaint_time);
            reply = view.findViewById(R.id.tv_complaint_reply);
        }
    }
}
