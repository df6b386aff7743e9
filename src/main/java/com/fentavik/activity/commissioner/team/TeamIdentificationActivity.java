/*
 * Runs a three-step team identification flow in one activity. onCreate reads the team id and
 * applyTimeId, and initData loads the existing identification from the server. Only after that
 * succeeds are the three step fragments created and step 1 shown in ll_container. The fragments
 * report through TeamIdentificationCallback: a result moves forward one step, and a back request
 * or the back key moves back one step through goBack. currentStep (1 to 3) drives the title
 * suffix, the right button and the back behaviour. Results from AddTeamMemberActivity go to the
 * step 3 fragment, and file selections go to step 2.
 */
package com.fentavik.activity.commissioner.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.callback.TeamIdentificationCallback;
import com.fentavik.fragment.commissioner.team.TeamIdentificationStep1Fragment;
import com.fentavik.fragment.commissioner.team.TeamIdentificationStep2Fragment;
import com.fentavik.fragment.commissioner.team.TeamIdentificationStep3Fragment;
import com.fentavik.protocol.data.GetTeamIdentificationInfoResponse;
import com.fentavik.protocol.data.mode.TeamIdentificationInfo;
import com.fentavik.protocol.data.mode.TeamIdentificationMemberInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 团队-企业科特派进行申报界面
 *
 */
public class TeamIdentificationActivity extends SideTransitionBaseActivity implements
        TeamIdentificationCallback {
    private TeamIdentificationStep1Fragment step1Fragment;
    private TeamIdentificationStep2Fragment step2Fragment;
    private TeamIdentificationStep3Fragment step3Fragment;

    /**
     * 之前步骤的全局数据
     */
    private TeamIdentificationInfo identificationInfo;

    /**
     * Kept between 1 and 3 by the forward and back handlers; showStepFragment reads it for the
     * title, so it must be changed before that call.
     */
    private int currentStep = 1;

    /**
     * 当前团队id
     */
    private int teamId = 0;

    /**
     * Taken from the launching intent and passed unchanged to every fragment, the refresh
     * broadcast and the final result.
     */
    private int applyTimeId = 0;

    private String title = "";

    /**
     * 通知刷新列表页
     */
    private void sendRefreshBroadcast(int id, int applyTimeId) {
        Intent intent = new Intent();
        intent.setAction("action.refresh.identification.list");
        intent.putExtra("id", id);
        intent.putExtra("applyTimeId", applyTimeId);
        sendBroadcast(intent);
    }

    /**
     * Builds fresh arguments each time, so a fragment shown again receives the latest
     * identificationInfo and teamId. The title gets a step counter, for example "团队科特派认定(2/3)".
     */
    private void showStepFragment(Fragment f) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.fentavik.object", identificationInfo);
        bundle.putInt("id", teamId);
        bundle.putInt("applyTimeId", applyTimeId);
        f.setArguments(bundle);

        replaceFragment(R.id.ll_container, f);
        setTitleText(title + "(" + currentStep + "/3)");
        // The right button appears only on step 3, where onTitleRightClick opens the add-member page.
        setRightButtonText(currentStep == 3 ? "添加成员" : "");
    }

    /**
     * The request type is "3" when getUserAs() is "2" and "2" otherwise, and the useras value is
     * sent as well. The task thread is registered with the base activity before it starts.
     */
    private void initData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ID", teamId + "");
        if ("2".equals(UserSession.getUserAs())) {
            params.put("type", "3");
        } else {
            params.put("type", "2");
        }

        params.put("useras", "" + UserSession.getUserAs());

        final RequestTask task = new RequestTask();
        task.setParams(params);
        task.setResponseClass(GetTeamIdentificationInfoResponse.class);
        task.setUrl(ApiConfig.getInstance().teamIdentificationInfoUrl);

        TaskUtil.TaskThread thread = TaskUtil.createTaskThread(task, (code, exception, bundle) -> {
            // The loading indicator is dismissed on every outcome. A success with a null response
            // or null data returns without creating any fragment, so no step is shown.
            dismissLoading();
            if (code == 1) {
                GetTeamIdentificationInfoResponse response =
                        (GetTeamIdentificationInfoResponse) task.getResponse();
                if (response == null) {
                    return;
                }
                TeamIdentificationInfo info = response.data;
                if (info == null) {
                    return;
                }
                identificationInfo = info;
                // The fragments exist only from this point on, so before a successful load the
                // callbacks and goBack, which check for null fragments, do nothing except finish
                // from step 1.
                initStepFragments();
            } else {
                handleTaskError(code, exception);
            }
        });

        addTaskThread(thread);
        startThread(thread);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        boolean isShowKeyborad =
                getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        if (!isShowKeyborad) {
            return;
        }
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager ipm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 初始化步骤Fragment
     */
    private void initStepFragments() {
        step1Fragment = new TeamIdentificationStep1Fragment();
        step2Fragment = new TeamIdentificationStep2Fragment();
        step3Fragment = new TeamIdentificationStep3Fragment();

        showStepFragment(step1Fragment);
    }

    private void openAddMemberPage() {
        Intent intent = new Intent();
        intent.setClass(this, AddTeamMemberActivity.class);
        // Request code 1 is the one onActivityResult matches to pass the new member to step 3.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onTeamIdentificationResult(int step, TeamIdentificationInfo identificationInfo) {
        switch (step) {
            case 1:
                // 跳转到第二步
                if (step2Fragment != null) {
                    this.identificationInfo = identificationInfo;
                    // The id returned by step 1 replaces teamId, so later steps and the broadcast
                    // use it even when the activity started with id 0.
                    teamId = this.identificationInfo.id;
                    currentStep++;
                    showStepFragment(step2Fragment);
                    sendRefreshBroadcast(this.identificationInfo.id, applyTimeId);
                }
                break;
            case 2:
                if (step3Fragment != null) {
                    this.identificationInfo = identificationInfo;
                    teamId = this.identificationInfo.id;
                    currentStep++;
                    showStepFragment(step3Fragment);
                }
                break;
            case 3:
                ToastUtil.showToast(this, "成功提交认定!");

                Intent intent = new Intent();
                // Uses the stored identificationInfo, which was last set by the step 2 result or
                // by a back request, not the argument passed with this step 3 call.
                intent.putExtra("id", this.identificationInfo.id);
                intent.putExtra("applyTimeId", applyTimeId);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onTeamIdentificationBack(TeamIdentificationInfo identificationInfo) {
        // The fragment's current data is kept first so goBack can give it to the previous step.
        this.identificationInfo = identificationInfo;
        goBack();
    }

    @Override
    public void finish() {
        super.finish();
        // 销毁Activity时，关闭输入法
        hideKeyboard();
    }

    @Override
    protected void goBack() {
        // Step 1 closes the page. Steps 2 and 3 pass the saved data to the previous fragment,
        // lower the step and show that fragment. If that fragment doesn't exist yet, nothing
        // happens.
        switch (currentStep) {
            case 1:
                finish();
                break;
            case 2:
                if (step1Fragment == null) {
                    return;
                }
                step1Fragment.setTeamInfo(identificationInfo);
                currentStep--;
                showStepFragment(step1Fragment);
                break;
            case 3:
                if (step2Fragment == null) {
                    return;
                }
                step2Fragment.setInfo(identificationInfo);
                currentStep--;
                showStepFragment(step2Fragment);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        if (currentStep == 3) {
            openAddMemberPage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a member returned by AddTeamMemberActivity with RESULT_OK is added, and only once
        // the step 3 fragment exists.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK
                && data != null) {
            TeamIdentificationMemberInfo memberInfo =
                    (TeamIdentificationMemberInfo) data.getSerializableExtra("com.fentavik.object");

            if (step3Fragment != null && memberInfo != null) {
                step3Fragment.addMember(memberInfo);
            }
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Request codes 4 and 5 carry file selections for step 2.
            ArrayList<String> path = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean original = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);

            if (step2Fragment != null) {
                step2Fragment.uploadQualifications(path, original);
            }
        } else if (requestCode == 5 && resultCode
                == Activity.RESULT_OK) {
            ArrayList<String> path = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean original = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);

            if (step2Fragment != null) {
                step2Fragment.uploadProtocol(path, original);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 for a missing key, so a launch without these extras starts with id
            // 0.
            teamId = bundle.getInt("id");
            applyTimeId = bundle.getInt("applyTimeId");
        }

        title = "2".equals(UserSession.getUserAs()) ? "法人科特派认定" : "团队科特派认定";
        initContentView(title, R.layout.tec_commissioner_identification_activity_layout, false,0);
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to goBack, so it steps back through the flow instead
        // of closing it from steps 2 and 3.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
