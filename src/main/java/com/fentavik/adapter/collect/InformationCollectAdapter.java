/*
 * Lists the user's saved information items for one channel, picked by the channelType string given
 * at construction, as swipe-to-delete rows. channelType drives three choices: "service" gets an
 * image layout through ServiceViewHolder while any other value uses the text layout of
 * PolicyViewHolder with a channel icon, setSelectionArgs turns it into a numeric type code, and
 * openInformationDetail forwards it to the detail page. Delete taps go to the hosting context
 * through CollectDeleteCallbackInterface, and content taps open InformationDetailActivity with the
 * whole PolicyInfor item.
 */
package com.fentavik.adapter.collect;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.data.mode.BaseData;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.InformationDetailActivity;
import com.fentavik.myInterface.CollectDeleteCallbackInterface;
import com.fentavik.protocol.data.mode.PolicyInfor;
import com.fentavik.utils.DensityUtil;
import com.fentavik.view.recyclerview.RefreshRecyclerWithDeleteBaseAdapter;
import com.fentavik.viewholder.DeleteItemViewHolder;

public class InformationCollectAdapter extends
        RefreshRecyclerWithDeleteBaseAdapter {

    private String channelType = "";
    private Context context;
    private CollectDeleteCallbackInterface callback;
    /**
     * Numeric channel code sent as the second selection value; it keeps -1 when channelType
     * matches none of the four known names.
     */
    private int type = -1;

    public InformationCollectAdapter(Context context, String channelType) {
        super(context, context.getString(R.string.no_data_tip));
        this.context = context;
        // The context must implement CollectDeleteCallbackInterface, or this cast throws
        // ClassCastException during construction.
        this.callback = (CollectDeleteCallbackInterface) context;
        this.channelType = channelType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // This test must agree with the one in onBindViewHolder, because binding casts the holder
        // to the class chosen here.
        if ("service".equals(channelType)) {
            View view = mInflater.inflate(
                    R.layout.information_service_list_with_delete_item,
                    viewGroup, false);
            return new ServiceViewHolder(view);
        } else {
            View view = mInflater.inflate(
                    R.layout.policys_list_with_delete_item, viewGroup, false);
            return new PolicyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final PolicyInfor pi = (PolicyInfor) mDataList.get(position);
        // Null entries bind nothing.
        if (pi != null) {
            if ("service".equals(channelType)) {
                ServiceViewHolder holder = (ServiceViewHolder) viewHolder;
                // 标题
                if (!TextUtils.isEmpty(pi.title)) {
                    holder.title.setText(pi.title);
                } else {
                    holder.title.setText("");
                }
                // Service rows never show a time; the title gets three lines instead.
                holder.time.setVisibility(View.GONE);
                holder.title.setLines(3);
                // Source is hidden rather than left blank, so its space collapses when there is no
                // source.
                if (!TextUtils.isEmpty(pi.source)) {
                    holder.source.setText(pi.source);
                    holder.source.setVisibility(View.VISIBLE);
                } else {
                    holder.source.setVisibility(View.GONE);
                }
                // 显示图片
                ViewGroup.LayoutParams layoutParams = holder.picture
                        .getLayoutParams();
                // Same sizing as the fair list: a third of screen width, height two thirds of
                // that, so a 720 px screen gives 240 by 160.
                layoutParams.width = DensityUtil.getScreenWidth(context) / 3;
                layoutParams.height = layoutParams.width * 2 / 3;
                holder.picture.setLayoutParams(layoutParams);
                // Rows with no picture URL hide the image view entirely.
                if (!TextUtils.isEmpty(pi.pics)) {
                    holder.picture.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(pi.pics, holder.picture);
                } else {
                    holder.picture.setVisibility(View.GONE);
                }
                holder.contentView.setOnClickListener(v -> {
                    openInformationDetail(pi);
                });
                // Sends the bind-time position to the host's deleteCallback; skipped while
                // callback is null.
                holder.deleteView.setOnClickListener(v -> {
                    if (callback != null) {
                        callback.deleteCallback(position);
                    }
                });

            } else {
                PolicyViewHolder holder = (PolicyViewHolder) viewHolder;
                holder.title.setText(pi.title);
                holder.agency.setText(pi.source);

                Drawable drawable = null;

                // Each of policy, tec and notice gets its own icon drawn left of the title.
                if ("policy".equals(channelType)) {
                    drawable = context.getResources().getDrawable(
                            R.drawable.ic_policy_icon);
                } else if ("tec".equals(channelType)) {
                    drawable = context.getResources().getDrawable(
                            R.drawable.ic_information_icon);
                } else if ("notice".equals(channelType)) {
                    drawable = context.getResources().getDrawable(
                            R.drawable.ic_announcement);
                }
                // Bounds must be set because setCompoundDrawables draws a drawable at its existing
                // bounds; using the minimum width and height keeps the icon at its natural size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.title.setCompoundDrawables(drawable, null, null,
                        null);
                // Gap between the icon and the title text, given in pixels.
                holder.title.setCompoundDrawablePadding(10);
                holder.contentView.setOnClickListener(v -> {
                    openInformationDetail(pi);
                });

                holder.deleteView.setOnClickListener(v -> {
                    if (callback != null) {
                        callback.deleteCallback(position);
                    }
                });

            }
        }
    }

    /**
     * 打开信息详情页
     */
    private void openInformationDetail(PolicyInfor pi) {
        Intent intent = new Intent();
        // Id, channel type and the full item are passed to the detail page, with "from" set to
        // true as in the fair list.
        intent.putExtra("id", pi.id);
        intent.putExtra("type",
                channelType);
        intent.putExtra("com.fentavik.content", pi);
        intent.putExtra("from", true);
        intent.setClass(context, InformationDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * 服务动态
     *
     **/
    private class ServiceViewHolder extends DeleteItemViewHolder {

        TextView title, time, source;
        ImageView picture;

        public ServiceViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_service_dynamics_title);
            time = view.findViewById(R.id.tv_time);
            source = view.findViewById(R.id.tv_service_dynamics_mechanism);
            picture = view.findViewById(R.id.iv_service_dynamics_picture);
            view.findViewById(R.id.vw_service_dynamics_line);
        }
    }

    /**
     * 政策、技术
     *
     **/
    private class PolicyViewHolder extends DeleteItemViewHolder {
        TextView title, agency;

        public PolicyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_policy_list_title);
            agency = view.findViewById(R.id.tv_policy_list_agency_name);
        }
    }

    @Override
    public String[] setSqlType() {
        // Keys pair by index with the three values from setSelectionArgs: channel id, type code,
        // user id.
        String[] sqlType = {"channelId", "type", "userId"};
        return sqlType;
    }

    @Override
    public String[] setSelectionArgs() {
        // Maps notice, service, tec and policy to 16, 17, 18 and 19; for "tec" the result is the
        // channel id, "18" and the user id.
        if ("notice".equals(channelType)) {
            type = 16;
        } else if ("service".equals(channelType)) {
            type = 17;
        } else if ("tec".equals(channelType)) {
            type = 18;
        } else if ("policy".equals(channelType)) {
            type = 19;
        }
        return new String[]{UserSession.getChannelId(), type + "",
                UserSession.getUserId()};
    }

    @Override
    public Class<? extends BaseData> onGetResponseType() {
        return PolicyInfor.class;
    }
}
