/*
 * Pages through team identification applications from teamIdentificationListUrl, ten per page, and
 * shows each one's title, stage, time and check status. onSetRequestParams sends a type derived
 * from the user's role together with that role, and onRefreshData hands back the data list of
 * GetTeamIdentificationListResponse. A host can call setPendingAction after acting on an item, so
 * that the next bind of the row with the same apply id picks up a new identification id and, for
 * action 2, a new check status. Row taps either ask the host through TeamIdentificationCallback to
 * act on the item or open the detail screen, depending on stage and check status.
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

import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.mode.BaseData;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.commissioner.team.TeamIdentificationDetailActivity;
import com.fentavik.protocol.data.GetTeamIdentificationListResponse;
import com.fentavik.protocol.data.mode.TeamIdentificationListInfo;
import com.fentavik.view.recyclerview.MyRefreshRecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamIdentificationAdapter extends MyRefreshRecyclerBaseAdapter {
    /**
     * Receives item actions once setOnActionListener is called; while null, those taps do nothing.
     */
    private TeamIdentificationCallback callback;
    /**
     * In pendingId, pendingApplyId and pendingAction, -1 means no patch is waiting;
     * pendingCheckStatus is read only when action 2 is applied.
     */
    private int pendingId = -1;
    private int pendingApplyId = -1;
    private int pendingCheckStatus = -1000;
    private int pendingAction = -1;

    public TeamIdentificationAdapter(Context context) {
        super(context, context.getString(R.string.no_data_tip));
    }

    public interface TeamIdentificationCallback {
        /**
         * Called with the row's identification id, which may still be 0, and its apply id.
         */
        void onItemAction(int identificationId, int applyid);
    }

    public void setOnActionListener(TeamIdentificationCallback callback) {
        this.callback = callback;
    }

    @Override
    public String onGetPageParameterKey() {
        return "pageIndex";
    }

    @Override
    public void onSetRequestParams(HashMap<String, String> params, int pageIndex) {
        // A role of "2" requests type "3"; any other role, including a null one, requests type
        // "2".
        if ("2".equals(UserSession.getUserAs())) {
            params.put("type", "3");
        } else {
            params.put("type", "2");
        }
        params.put("useras", "" + UserSession.getUserAs());
        params.put("pageSize", "10");
    }

    @Override
    public Class<? extends BaseResponse> onGetResponseType() {
        return GetTeamIdentificationListResponse.class;
    }

    @Override
    public ArrayList<? extends BaseData> onRefreshData(BaseResponse response, int pageIndex) {
        GetTeamIdentificationListResponse resp = (GetTeamIdentificationListResponse) response;

        // Returns null when either the response or its data list is null.
        if (resp != null) {
            if (resp.data != null) {
                return resp.data;
            }
        }

        return null;
    }

    @Override
    public String onGetUrl() {
        return ApiConfig.getInstance().teamIdentificationListUrl;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.tec_commissioner_identification_list_item_layout, viewGroup, false);
        return new TeamIdentificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TeamIdentificationViewHolder holder = (TeamIdentificationViewHolder) viewHolder;
        final TeamIdentificationListInfo listInfo = (TeamIdentificationListInfo) mDataList.get(position);
        if (listInfo != null) {
            // Action 1 fills in the id only for a row that has none yet (ID 0) and whose applyid
            // matches; clearing the pending fields afterwards makes the patch apply to one row,
            // once.
            if ((pendingAction == 1) && (pendingId != -1) &&
                    (listInfo.ID == 0)) {
                if ((pendingApplyId != -1) && (pendingApplyId == listInfo.applyid)) {
                    listInfo.ID = pendingId;
                    pendingId = -1;
                    pendingApplyId = -1;
                    pendingAction = -1;
                }
            } else if ((pendingAction == 2) &&
                    (pendingId != -1)) {
                // Action 2 replaces the id whatever its old value and also sets the check status
                // and a fixed check label, so the text set below already shows the new state.
                if ((pendingApplyId != -1) && (pendingApplyId == listInfo.applyid)) {
                    listInfo.ID = pendingId;
                    pendingId = -1;
                    pendingApplyId = -1;
                    listInfo.checkstatus = pendingCheckStatus;
                    listInfo.check = "待县级审核";
                    pendingAction = -1;
                }
            }
            if (!TextUtils.isEmpty(listInfo.title)) {
                holder.title.setText(listInfo.title);
            } else {
                holder.title.setText("");
            }

            if (!TextUtils.isEmpty(listInfo.applystage)) {
                holder.applyStage.setText(listInfo.applystage);
            } else {
                holder.applyStage.setText("");
            }

            // Stage status 1, 2 and 3 pick green, theme and gray for both the stage text and the
            // status marker background.
            switch (listInfo.applystagestatus) {
                case 1:
                    holder.applyStage.setTextColor(mContext.getResources().getColor(R.color.green));
                    holder.statusView.setBackgroundResource(R.drawable.shape_tec_commission_identification_state_green_color_3dp);
                    break;
                case 2:
                    holder.applyStage.setTextColor(mContext.getResources().getColor(R.color.theme_color));
                    holder.statusView.setBackgroundResource(R.drawable.shape_tec_commission_identification_state_theme_color_3dp);
                    break;
                case 3:
                    holder.applyStage.setTextColor(mContext.getResources().getColor(R.color.content_text_color));
                    holder.statusView.setBackgroundResource(R.drawable.shape_tec_commission_identification_state_gray_color_3dp);
                    break;
            }

            if (!TextUtils.isEmpty(listInfo.applytime)) {
                holder.time.setText(listInfo.applytime);
            } else {
                holder.time.setText("");
            }

            if (!TextUtils.isEmpty(listInfo.check)) {
                holder.checkStatus.setText(listInfo.check);
            } else {
                holder.checkStatus.setText("");
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stage 1 with check status -1, -2 or -100 goes to the host, so applyid 12
                    // with ID 0 yields onItemAction(0, 12). Other stage-1 rows and all stage-3
                    // rows open the detail only when ID is nonzero; stage-2 rows ignore taps.
                    if ((listInfo.applystagestatus == 1) &&
                            ((listInfo.checkstatus == -1) ||
                                    (listInfo.checkstatus == -2) ||
                                    (listInfo.checkstatus == -100))) {
                        if (callback != null) {
                            callback.onItemAction(listInfo.ID, listInfo.applyid);
                        }
                    } else if ((listInfo.applystagestatus == 1) ||
                            (listInfo.applystagestatus == 3)) {
                        if (listInfo.ID != 0) {
                            openDetail(listInfo.ID);
                        }
                    }
                }
            });

        }
    }

    private void openDetail(int identificationId) {
        Intent intent = new Intent();
        intent.setClass(mContext, TeamIdentificationDetailActivity.class);
        // The detail screen receives the identification id as an int extra under "id".
        intent.putExtra("id", identificationId);
        mContext.startActivity(intent);
    }

    /**
     * Stores a patch for the row with applyId; it takes effect the next time that row is bound,
     * and a later call overwrites one not yet applied.
     */
    public void setPendingAction(int action, int identificationId, int applyId, int checkStatus) {
        pendingId = identificationId;
        pendingApplyId = applyId;
        pendingCheckStatus = checkStatus;
        pendingAction = action;
    }

    private class TeamIdentificationViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        View statusView;
        TextView title, applyStage, time, checkStatus;

        public TeamIdentificationViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.ll_item);
            statusView = view.findViewById(R.id.status_view);
            title = view.findViewById(R.id.tv_title);
            applyStage = view.findViewById(R.id.tv_apply_stage);
            time = view.findViewById(R.id.tv_time);
            checkStatus = view.findViewById(R.id.tv_check_status);
        }
    }
}
