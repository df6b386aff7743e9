/*
 * Collects the work role and fund amount for each of two consecutive years and submits them as the
 * seventh step of a multi-step identification form. createView takes the shared info object from
 * setInfo or from the fragment arguments, and initViews binds the views and then lets fillViews
 * copy info into them. Each role picker stores a role code equal to its list position plus one and
 * sets a default amount. "Next" validates, copies the view state back into info with collectInfo
 * and posts it; "Up" copies without validating and returns info to the hosting activity.
 */
package com.fentavik.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.callback.TecCommissionerIdentificationCallback;
import com.fentavik.dialog.AreaPickerDialog;
import com.fentavik.protocol.data.TecCommissionerIdentificationStepResponse;
import com.fentavik.protocol.data.mode.TecCommissionerIdentificationInfo;

import java.util.HashMap;

/**
 * 科技特派员认定第七步
 */
public class TecCommissionerIdentificationStep7Fragment extends
        LazyBaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting the activity, so the hosting activity must implement this
     * callback or the cast throws ClassCastException.
     */
    private TecCommissionerIdentificationCallback listener;
    /**
     * Shared form state passed between steps; collectInfo writes into it and the server-assigned
     * id is stored on it after a successful submit.
     */
    private TecCommissionerIdentificationInfo info;

    private TextView yearOneView;
    private TextView yearTwoView;
    private TextView jobRoleOneView;
    private TextView jobRoleTwoView;
    private TextView moneyOneView;
    private TextView moneyTwoView;
    private AreaPickerDialog rolePickerOne;
    private AreaPickerDialog rolePickerTwo;
    private String roleNameOne = "";
    private String roleNameTwo = "";
    /**
     * Role codes are position-plus-one values from the picker, so 0 means no role has been chosen
     * or loaded yet.
     */
    private int roleCodeOne = 0;
    private int roleCodeTwo = 0;
    /**
     * Fallback record id from the "id" argument, used by submitInfo only while info.id is still 0.
     */
    private int argId = 0;

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.tec_commissioner_identification_step7_layout, null, false);

        // A value handed in through setInfo before the view is built takes precedence over the
        // serialized "com.fentavik.object" argument.
        Bundle args = getArguments();
        if (info == null) {
            info = (TecCommissionerIdentificationInfo) args.getSerializable("com.fentavik.object");
        }
        // getArguments() must not be null here, since the bundle is read without a check.
        argId = args.getInt("id");
    }

    public void setInfo(TecCommissionerIdentificationInfo info) {
        this.info = info;
    }

    @Override
    protected void initViews() {
        yearOneView = (TextView) rootView.findViewById(R.id.tv_year1);
        yearTwoView = (TextView) rootView.findViewById(R.id.tv_year2);
        jobRoleOneView = (TextView) rootView.findViewById(R.id.tv_job_role1);
        jobRoleTwoView = (TextView) rootView.findViewById(R.id.tv_job_role2);
        moneyOneView = (TextView) rootView.findViewById(R.id.tv_money1);
        moneyTwoView = (TextView) rootView.findViewById(R.id.tv_money2);

        rootView.findViewById(R.id.ll_job_role1).setOnClickListener(this);
        rootView.findViewById(R.id.ll_job_role2).setOnClickListener(this);

        rootView.findViewById(R.id.tv_up).setOnClickListener(this);
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);

        // Must run after the lookups above, because fillViews writes straight into these
        // TextViews.
        fillViews();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (TecCommissionerIdentificationCallback) activity;
    }

    @Override
    public void onClick(View v) {
        // Runs before every click branch, so the soft keyboard closes before a picker opens or the
        // page changes.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.ll_job_role1:
                showRolePickerOne();
                break;
            case R.id.ll_job_role2:
                showRolePickerTwo();
                break;
            case R.id.tv_up:
                if (listener != null) {
                    // Going back stores whatever is shown, including empty rows, so the earlier
                    // step receives up-to-date info without validation.
                    collectInfo();
                    listener.onTecCommissionerIdentificationBack(info);
                }
                break;
            case R.id.tv_next:
                // collectInfo and submitInfo run only when both role rows show text.
                if (validateRoles()) {
                    collectInfo();
                    submitInfo();
                }
                break;
        }
    }

    /**
     * Checks the displayed role labels rather than the codes. The toast names the missing year by
     * reading the text of the matching year view.
     */
    private boolean validateRoles() {
        if (TextUtils.isEmpty(jobRoleOneView.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请选择" + yearOneView.getText() + "年度工作角色");
            return false;
        }
        if (TextUtils.isEmpty(jobRoleTwoView.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请选择" + yearTwoView.getText() + "年度工作角色");
            return false;
        }
        return true;
    }

    private void hideKeyboard() {
        // Skipped when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN or when no
        // view has focus; HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getActivity().getCurrentFocus() != null)
            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
    }

    private void fillViews() {
        if (info == null) {
            return;
        }

        // Concatenating with "" turns the year values into display text whatever their numeric
        // type.
        yearOneView.setText(info.firstyear + "");
        yearTwoView.setText(info.lastyear + "");

        // A stored role of "1" gets the first label and a default amount of 5000; any other
        // non-empty code gets the second label and 10000. A stored fund overrides the default and
        // must be an integer string, because it is passed through Integer.parseInt, which also
        // drops leading zeros ("05000" shows as "5000").
        if (!TextUtils.isEmpty(info.firstrole)) {
            roleCodeOne = Integer.parseInt( info.firstrole);
            if( roleCodeOne == 1){
                roleNameOne = "驻村书记";
                jobRoleOneView.setText(roleNameOne);
                if( TextUtils.isEmpty(info.firstfund))
                    moneyOneView.setText("5000");
                else
                    moneyOneView.setText( "" + Integer.parseInt(info.firstfund));
            }
            else {
                roleNameOne = "其他";
                jobRoleOneView.setText(roleNameOne);
                if( TextUtils.isEmpty(info.firstfund))
                    moneyOneView.setText("10000");
                else
                    moneyOneView.setText( "" + Integer.parseInt(info.firstfund));
            }
        }

        // The second year is filled independently of the first, so an empty first role still lets
        // a stored second role appear; this early return only skips the second row.
        if ( TextUtils.isEmpty(info.lastrole)) {
            return;
        }
        roleCodeTwo = Integer.parseInt( info.lastrole);
        if( roleCodeTwo == 1){
            roleNameTwo = "驻村书记";
            jobRoleTwoView.setText(roleNameTwo);
            if( TextUtils.isEmpty(info.lastfund))
                moneyTwoView.setText("5000");
            else
                moneyTwoView.setText( "" + Integer.parseInt(info.lastfund));
        }
        else {
            roleNameTwo = "其他";
            jobRoleTwoView.setText(roleNameTwo);
            if( TextUtils.isEmpty(info.lastfund))
                moneyTwoView.setText("10000");
            else
                moneyTwoView.setText( "" + Integer.parseInt(info.lastfund));
        }
    }

    /**
     * Creates info when none was supplied. A row whose role label is blank clears both its role
     * and its fund, so a stale amount is never sent without a role.
     */
    private void collectInfo() {
        if (info == null)
            info = new TecCommissionerIdentificationInfo();

        if( TextUtils.isEmpty(jobRoleOneView.getText().toString().trim())) {
            info.firstrole = "";
            info.firstfund = "";
        }
        else {
            // Saves the code as a string, so code 2 becomes "2", which is the same form fillViews
            // parses back.
            info.firstrole = Integer.toString(roleCodeOne);
            info.firstfund = moneyOneView.getText().toString().trim();
        }

        if( TextUtils.isEmpty(jobRoleTwoView.getText().toString().trim())) {
            info.lastrole = "";
            info.lastfund = "";
        }
        else {
            info.lastrole = Integer.toString(roleCodeTwo);
            info.lastfund = moneyTwoView.getText().toString().trim();
        }
    }

    private void submitInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Prefers the id the server returned on an earlier submit. For example, info.id 0 and
        // argId 42 send "42", while info.id 7 sends "7".
        params.put("ID", info.id != 0 ? info.id + "" : argId + "");
        // The two years, roles and funds travel as comma-joined pairs in first,last order, for
        // example fundrole "1,2" and fundmoney "5000,10000".
        params.put("fundyear", info.firstyear + "," + info.lastyear);
        params.put("fundrole", info.firstrole + "," + info.lastrole);
        params.put("fundmoney", info.firstfund + "," + info.lastfund);

        final RequestTask request = new RequestTask();
        request.setParams(params);
        request.setResponseClass(TecCommissionerIdentificationStepResponse.class);
        request.setUrl(ApiConfig.getInstance().tecCommissionerStep7Url);
        TaskUtil.TaskThread taskThread = TaskUtil.createTaskThread(request, new TaskUtil.TaskCallback() {
            @Override
            public void onComplete(int resultCode, KyException exception, Bundle bundle) {
                // Called before the result is inspected, so it runs on success and on failure
                // alike.
                dismissLoading();
                if (resultCode == 1) {
                    TecCommissionerIdentificationStepResponse response = (TecCommissionerIdentificationStepResponse) request.getResponse();
                    // A successful result without a data body returns silently, and the listener
                    // is not told about step 7.
                    if (response == null || response.data == null)
                        return;
                    info.id = response.data.id;

                    if (listener != null) {
                        // Reports completion with step number 7 and the info that now carries the
                        // returned id.
                        listener.onTecCommissionerIdentificationResult(7, info);
                    }
                } else {
                    handleTaskError(resultCode, exception);
                }
            }
        });
        addTaskThread(taskThread);
        startThread(taskThread);
    }

    private void showRolePickerOne(){
        // The picker is built once and reused; its listener writes into the row-one fields on
        // every later selection.
        if( rolePickerOne == null){
            rolePickerOne = new AreaPickerDialog(getActivity(), getResources().getString(R.string.job_role_type), 1);
            rolePickerOne.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String roleName, String secondName, String thirdName, int firstPos, int secondPos, int thirdPos) {
                    roleNameOne = roleName;

                    // Converts the zero-based list position to the stored role code, so the first
                    // entry becomes code 1 and gets 5000, while any other entry gets 10000.
                    // Choosing a role replaces whatever amount was shown.
                    roleCodeOne = firstPos +1;
                    jobRoleOneView.setText(roleNameOne);

                    if( roleCodeOne == 1)
                        moneyOneView.setText("5000");
                    else
                        moneyOneView.setText("10000");
                }
            });
        }
        // Preselects the currently chosen name, which is empty before the first selection.
        rolePickerOne.setSelectedValues(roleNameOne, "", "");
        rolePickerOne.showAtLocation(jobRoleOneView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Mirrors showRolePickerOne for the second year, writing only the row-two fields and
     * roleCodeTwo.
     */
    private void showRolePickerTwo(){
        if( rolePickerTwo == null){
            rolePickerTwo = new AreaPickerDialog(getActivity(), getResources().getString(R.string.job_role_type), 1);
            rolePickerTwo.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String roleName, String secondName, String thirdName, int firstPos, int secondPos, int thirdPos) {
                    roleNameTwo = roleName;

                    roleCodeTwo = firstPos +1;
                    jobRoleTwoView.setText(roleNameTwo);

                    if( roleCodeTwo == 1)
                        moneyTwoView.setText("5000");
                    else
                        moneyTwoView.setText("10000");
                }
            });
        }
        rolePickerTwo.setSelectedValues(roleNameTwo, "", "");
        rolePickerTwo.showAtLocation(jobRoleTwoView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }
}
