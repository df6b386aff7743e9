/*
 * Third step of a team identification flow: it lists team members as rows in a container and lets
 * the user go back or submit them. Member data arrives in the fragment arguments, and the host
 * activity can add more members through addMember. Each row's member is stored in memberMap under
 * its row index, and collectMembers copies the map back into teamInfo.listteamuser before the step
 * is left in either direction. createView must read the arguments before initViews builds the
 * container, and initViews must run before addMember is called. On a successful submit, the
 * server's ID is stored and the activity is told that step 3 finished.
 */
package com.fentavik.fragment.commissioner.team;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.callback.TeamIdentificationCallback;
import com.fentavik.fragment.LazyBaseFragment;
import com.fentavik.protocol.data.TeamIdentificationStepResponse;
import com.fentavik.protocol.data.mode.TeamIdentificationInfo;
import com.fentavik.protocol.data.mode.TeamIdentificationMemberInfo;
import com.fentavik.view.levelpicker.entity.DataFirst;
import com.fentavik.view.levelpicker.entity.DataLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TeamIdentificationStep3Fragment extends LazyBaseFragment
        implements View.OnClickListener {

    /**
     * Last row index handed out, where 0 means no row has been added since the container was last
     * empty. Removing a row never lowers it, so indices stay unique: after rows 1 to 3 are shown
     * and row 2 is closed, the next addMember still uses 4.
     */
    private int lastMemberIndex = 0;
    private LinearLayout memberContainer;
    /**
     * Row index to member info, kept in step with the rows on screen; a value may be null because
     * addMemberView accepts a null info and still adds a blank row.
     */
    private HashMap<Integer, Object> memberMap = new HashMap<>();
    private TeamIdentificationCallback stepListener;
    private TeamIdentificationInfo teamInfo;
    private int teamId = 0;
    private View emptyView;
    /**
     * Shared by every re-insertion of the placeholder, so it fills the container each time.
     */
    ViewGroup.LayoutParams emptyLayoutParams;

    /**
     * Registers info under index first, so the member is counted even if it is null, then inflates
     * a row, fills its labels from info and appends the row to the end of the container.
     */
    private void addMemberView(int index, TeamIdentificationMemberInfo info) {
        memberMap.put(index, info);
        final View addView = LayoutInflater.from(getActivity())
                .inflate(R.layout.team_identification_member_item_layout, null, false);

        TextView tvMemberType = (TextView) addView.findViewById(R.id.tv_member_type);
        TextView tvName = (TextView) addView.findViewById(R.id.tv_name);
        TextView tvSex = (TextView) addView.findViewById(R.id.tv_sex);
        TextView tvBirthday = (TextView) addView.findViewById(R.id.tv_birthday);
        TextView tvPoliticalOutlook = (TextView) addView.findViewById(R.id.tv_political_outlook);
        TextView tvEducation = (TextView) addView.findViewById(R.id.tv_education);
        TextView tvField = (TextView) addView.findViewById(R.id.tv_field);
        TextView tvUnitTitle = (TextView) addView.findViewById(R.id.tv_unit_title);
        TextView tvUnit = (TextView) addView.findViewById(R.id.tv_unit);
        TextView tvPhone = (TextView) addView.findViewById(R.id.tv_phone);
        TextView tvIsCommissioner = (TextView) addView.findViewById(R.id.tv_is_commissioner);
        ImageView ivClose = (ImageView) addView.findViewById(R.id.iv_close);
        ivClose.setTag(index);
        ivClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener removes by the captured index, so only this row's map entry
                        // and view go.
                        memberMap.remove(index);
                        memberContainer.removeView(addView);
                        // A child count of zero can only follow the last row's removal. The
                        // placeholder is then detached, so it can be added again, and resetting
                        // the index makes the next addMember clear it.
                        if (memberContainer.getChildCount() == 0) {
                            lastMemberIndex = 0;
                            memberContainer.addView(emptyView, emptyLayoutParams);
                        }
                    }
                });
        // The same role check picks the label here, the unit value below and the request type in
        // submitTeam.
        if ("2".equals(UserSession.getUserAs())) {
            tvUnitTitle.setText("职务");
        } else {
            tvUnitTitle.setText("工作单位");
        }
        if (info != null) {
            // Only type 1 is shown as an ordinary member; every other value, including 0, is shown
            // as the initiator.
            if (info.type == 1) {
                tvMemberType.setText("普通成员");
            } else {
                tvMemberType.setText("发起人");
            }
            if (!TextUtils.isEmpty(info.name)) {
                tvName.setText(info.name);
            } else {
                tvName.setText("");
            }
            // Only 2 shows as female; any other value, including an unset 0, shows as male.
            if (info.sex == 2) {
                tvSex.setText("女");
            } else {
                tvSex.setText("男");
            }
            if (!TextUtils.isEmpty(info.birthday)) {
                tvBirthday.setText(info.birthday);
            } else {
                tvBirthday.setText("");
            }
            // These option codes are 1-based while the option list is 0-based. For example,
            // politicaloutlook 3 gives index 2, the third entry's name, and an unset 0 gives index
            // -1, which yields an empty label.
            tvPoliticalOutlook.setText(
                    getOptionLabel(
                            getResources().getString(R.string.political_outlook_select),
                            info.politicaloutlook - 1));
            tvEducation.setText(
                    getOptionLabel(
                            getResources().getString(R.string.education_select), info.xueli - 1));
            tvField.setText(
                    getOptionLabel(getResources().getString(R.string.subject_select), info.xueke - 1));
            if ("2".equals(UserSession.getUserAs())) {
                if (TextUtils.isEmpty(info.zhiwu)) {
                    tvUnit.setText("");
                } else {
                    tvUnit.setText(info.zhiwu);
                }
            } else {
                if (TextUtils.isEmpty(info.company)) {
                    tvUnit.setText("");
                } else {
                    tvUnit.setText(info.company);
                }
            }
            if (!TextUtils.isEmpty(info.mobile)) {
                tvPhone.setText(info.mobile);
            } else {
                tvPhone.setText("");
            }
            if (info.isshengshi) {
                tvIsCommissioner.setText("是");
            } else {
                tvIsCommissioner.setText("否");
            }
        }
        memberContainer.addView(addView);
    }

    /**
     * Counts map entries, not container children, so the placeholder view never makes the list
     * look non-empty.
     */
    private boolean validateMembers() {
        if (memberMap.size() <= 0) {
            ToastUtil.showToast(getActivity(), "请添加团队成员");
            return false;
        }
        return true;
    }

    private void showMembers() {
        // Without arguments there is nothing to show, and the placeholder added by initViews
        // stays.
        if (teamInfo == null) {
            return;
        }
        // Rows are replaced only for a non-empty list. Otherwise the placeholder added in initViews
        // stays. Indices start at 1, so lastMemberIndex equals the last index and the next addMember
        // uses size + 1.
        if (teamInfo.listteamuser != null && teamInfo.listteamuser.size() > 0) {
            memberContainer.removeAllViews();
            for (int i = 0; i < teamInfo.listteamuser.size(); i++) {
                addMemberView(i + 1, teamInfo.listteamuser.get(i));
            }
            lastMemberIndex = teamInfo.listteamuser.size();
        }
    }

    /**
     * Rebuilds the outgoing member list from the rows still on screen, creating teamInfo when none
     * came in the arguments. The list is cleared first, so closed rows drop out and repeated calls
     * do not duplicate members.
     */
    private void collectMembers() {
        if (teamInfo == null) {
            teamInfo = new TeamIdentificationInfo();
        }
        if (teamInfo.listteamuser == null) {
            teamInfo.listteamuser = new ArrayList<TeamIdentificationMemberInfo>();
        }
        teamInfo.listteamuser.clear();
        // Members come out in the HashMap's key iteration order, which HashMap does not tie to the
        // order the rows were added.
        Iterator iterator = memberMap.keySet().iterator();
        while (iterator.hasNext()) {
            Integer key = (Integer) iterator.next();
            TeamIdentificationMemberInfo info = (TeamIdentificationMemberInfo) memberMap.get(key);
            teamInfo.listteamuser.add(info);
        }
    }

    /**
     * Must run after collectMembers, which makes sure teamInfo exists; the teamuser line below
     * dereferences it.
     */
    private void submitTeam() {
        // 提交至服务器
        HashMap<String, String> parameters = new HashMap<String, String>();
        // Role "2" sends request type "3"; every other role sends "2".
        if ("2".equals(UserSession.getUserAs())) {
            parameters.put("type", "3");
        } else {
            parameters.put("type", "2");
        }
        parameters.put("useras", UserSession.getUserAs());
        // A nonzero id on teamInfo, such as one saved by an earlier successful submit, wins over
        // the id from the arguments; if neither is set, "0" is sent.
        if (teamInfo != null && teamInfo.id != 0) {
            parameters.put("ID", "" + teamInfo.id);
        } else {
            parameters.put("ID", "" + teamId);
        }
        parameters.put("teamuser", new Gson().toJson(teamInfo.listteamuser));
        final RequestTask requestTask = new RequestTask();
        requestTask.setParams(parameters);
        requestTask.setResponseClass(TeamIdentificationStepResponse.class);
        requestTask.setUrl(ApiConfig.getInstance().submitTeamUserUrl);
        TaskUtil.TaskThread thread =
                TaskUtil.createTaskThread(
                        requestTask,
                        new TaskUtil.TaskCallback() {
                            @Override
                            public void onComplete(int status, KyException error, Bundle args) {
                                // The loading indicator is dismissed on both success and failure
                                // before the status is read.
                                dismissLoading();
                                if (status == 1) {
                                    // 成功
                                    TeamIdentificationStepResponse response =
                                            (TeamIdentificationStepResponse) requestTask.getResponse();
                                    // A success status with no response body or no data leaves
                                    // teamInfo unchanged and does not advance the flow.
                                    if (response != null && response.data != null) {
                                        // The returned ID is kept, so a later submit of the same
                                        // team sends it as its ID.
                                        teamInfo.id = response.data.ID;
                                        if (stepListener != null) {
                                            stepListener.onTeamIdentificationResult(3, teamInfo);
                                        }
                                    }
                                } else {
                                    handleTaskError(status, error);
                                }
                            }
                        });
        addTaskThread(thread);
        startThread(thread);
    }

    /**
     * Parses the JSON option list again on each call and returns the name at index. It returns an
     * empty string for empty JSON, an index outside the list, a null entry or an empty name.
     */
    public String getOptionLabel(String jsonData, int index) {
        String label = "";
        DataLevel dataLevel = null;
        if (!TextUtils.isEmpty(jsonData)) {
            dataLevel = new Gson().fromJson(jsonData, DataLevel.class);
        }
        if (dataLevel != null && index >= 0 && index < dataLevel.size() && dataLevel.get(index) != null) {
            DataFirst dataFirst = dataLevel.get(index);
            if (!TextUtils.isEmpty(dataFirst.name)) {
                label = dataFirst.name;
            }
        }
        return label;
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =
                inflater.inflate(R.layout.team_identification_step3_layout, null, false);
        Bundle bundle = getArguments();
        // With no arguments, teamInfo stays null and teamId stays 0.
        if (bundle != null) {
            teamInfo =
                    (TeamIdentificationInfo) bundle.getSerializable("com.fentavik.object");
            teamId = bundle.getInt("id");
        }
    }

    @Override
    protected void initViews() {
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null, false);
        emptyLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        memberContainer = (LinearLayout) rootView.findViewById(R.id.ll_item);
        rootView.findViewById(R.id.tv_up).setOnClickListener(this);
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);
        // The placeholder goes in first, and showMembers then replaces it only when the member
        // list has entries.
        memberContainer.addView(emptyView, emptyLayoutParams);
        showMembers();
    }

    /**
     * Called by the host activity. When lastMemberIndex is 0, the container holds at most the
     * placeholder, so clearing it removes only that. The member then gets the next index, for
     * example 1 on an empty list.
     */
    public void addMember(TeamIdentificationMemberInfo info) {
        if (lastMemberIndex == 0) {
            memberContainer.removeAllViews();
        }
        lastMemberIndex = lastMemberIndex + 1;
        addMemberView(lastMemberIndex, info);
    }

    @Override
    protected void loadData() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // TeamIdentificationCallback.
        stepListener = (TeamIdentificationCallback) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_up:
                // 上一步
                if (stepListener != null) {
                    // Collecting before going back hands the previous step the rows as currently
                    // edited, including removals.
                    collectMembers();
                    stepListener.onTeamIdentificationBack(teamInfo);
                }
                break;
            case R.id.tv_next:
                // 下一步 认定申请
                if (validateMembers()) {
                    collectMembers();
                    submitTeam();
                }
                break;
            default:
                break;
        }
    }
}
