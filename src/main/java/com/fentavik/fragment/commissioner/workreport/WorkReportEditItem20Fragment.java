/*
 * Shows an eleven-field village work report form, fills it from the report passed in the fragment
 * arguments, and on a save tap sends the trimmed field texts to the host activity. onAttach stores
 * the activity as the callback. createView inflates the layout and reads the arguments, and
 * initViews then binds the fields and copies in the stored values. initViews needs rootView,
 * reportInfo and editable to be set first, so it must run after createView. submitReport builds a
 * new village info object from the current field texts and passes it to the callback.
 */
package com.fentavik.fragment.commissioner.workreport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fentavik.R;
import com.fentavik.callback.WorkReportCallback;
import com.fentavik.fragment.LazyBaseFragment;
import com.fentavik.protocol.data.mode.WorkReportDetailInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailItemVillageInfo;

public class WorkReportEditItem20Fragment extends LazyBaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting the activity, so an activity that does not implement
     * WorkReportCallback fails there with a ClassCastException.
     */
    private WorkReportCallback listener;
    /**
     * Null when the arguments hold nothing under the object key; initViews then leaves every field
     * as the layout defines it.
     */
    private WorkReportDetailInfo reportInfo;

    private EditText workingDaysEdit, incomeEdit, fwGroupNumberEdit, cbGroupNumberEdit,
            baseNumberEdit, leaderNumberEdit, trainingSessionEdit, poorNumberEdit,
            newTechniqueNumEdit, fwJiankapingEdit, bzJiankapingEdit;

    //是否可编辑
    private boolean editable = true;

    /**
     * Does nothing when the soft input mode is STATE_HIDDEN or no focused view has a window token;
     * getActivity() must be non-null when this is called.
     */
    private void hideKeyboard() {
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null) {
                if (getActivity().getCurrentFocus().getWindowToken() != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * 提交数据
     */
    private void submitReport() {
        // A new object is built on every save, so only the eleven values read below are set and
        // nothing is copied from reportInfo.
        WorkReportDetailItemVillageInfo item = new WorkReportDetailItemVillageInfo();
        // Trimming removes only surrounding whitespace, so "  12 " is sent as "12". An empty field
        // is sent as "", and no value is checked or converted to a number.
        item.workingdays = workingDaysEdit.getText().toString().trim();
        item.income = incomeEdit.getText().toString().trim();
        item.fwgroupnumber = fwGroupNumberEdit.getText().toString().trim();
        item.cbgroupnumber = cbGroupNumberEdit.getText().toString().trim();
        item.basenumber = baseNumberEdit.getText().toString().trim();
        item.numberleaders = leaderNumberEdit.getText().toString().trim();
        item.trainingsession = trainingSessionEdit.getText().toString().trim();
        item.numberpoor = poorNumberEdit.getText().toString().trim();
        item.newtechniquenum = newTechniqueNumEdit.getText().toString().trim();
        item.fwjiankapingkunhu = fwJiankapingEdit.getText().toString().trim();
        item.bzjiankapingkunhu = bzJiankapingEdit.getText().toString().trim();

        // When no activity has been attached, the collected values are dropped without notice.
        if (listener != null) {
            listener.onWorkReportVillageItemLoaded(item);
        }
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the LazyBaseFragment base class holds rootView, and initViews
        // finds every field through it.
        rootView = inflater.inflate(R.layout.work_report_form_item20_layout, null, false);

        Bundle bundle = getArguments();
        // getArguments() must be non-null here. A missing object key leaves reportInfo null.
        reportInfo = (WorkReportDetailInfo) bundle.getSerializable("com.fentavik.object");
        // Bundle.getBoolean returns false for a missing key, so the field's default of true is
        // replaced and a form opened without this flag is read-only.
        editable = bundle.getBoolean("com.fentavik.boolean");
    }

    @Override
    protected void initViews() {
        workingDaysEdit = rootView.findViewById(R.id.et_content_1);
        incomeEdit = rootView.findViewById(R.id.et_content_2);
        fwGroupNumberEdit = rootView.findViewById(R.id.et_content_3);
        cbGroupNumberEdit = rootView.findViewById(R.id.et_content_4);
        baseNumberEdit = rootView.findViewById(R.id.et_content_5);
        leaderNumberEdit = rootView.findViewById(R.id.et_content_6);
        trainingSessionEdit = rootView.findViewById(R.id.et_content_7);
        poorNumberEdit = rootView.findViewById(R.id.et_content_8);
        newTechniqueNumEdit = rootView.findViewById(R.id.et_content_9);
        fwJiankapingEdit = rootView.findViewById(R.id.et_content_10);
        bzJiankapingEdit = rootView.findViewById(R.id.et_content_11);

        // The save listener is attached even when the form is not editable; only the visibility of
        // ll_bottom changes.
        rootView.findViewById(R.id.tv_save).setOnClickListener(this);

        // Hides only ll_bottom. The text fields stay editable either way.
        rootView.findViewById(R.id.ll_bottom).setVisibility(editable ? View.VISIBLE : View.GONE);

        // Both reportInfo and its poorvillages section must be present, or the fields are left
        // untouched.
        if (reportInfo != null && reportInfo.poorvillages != null) {
            // Each pair below follows one rule: a null or empty stored value clears the field to
            // "", and any other value is shown as stored.
            if (!TextUtils.isEmpty(reportInfo.poorvillages.workingdays)) {
                workingDaysEdit.setText(reportInfo.poorvillages.workingdays);
            } else {
                workingDaysEdit.setText("");
            }
            if (!TextUtils.isEmpty(reportInfo.poorvillages.income)) {
                incomeEdit.setText(reportInfo.poorvillages.income);
            } else {
                incomeEdit.setText("");
            }
            if (!TextUtils.isEmpty(reportInfo.poorvillages.fwgroupnumber)) {
                fwGroupNumberEdit.setText(reportInfo.poorvillages.fwgroupnumber);
            } else {
                fwGroupNumberEdit.setText("");
            }
            if (!TextUtils.isEmpty(reportInfo.poorvillages.cbgroupnumber)) {
                cbGroupNumberEdit.setText(reportInfo.poorvillages.cbgroupnumber);
            } else {
                cbGroupNumberEdit.setText("");
            }
            if (!TextUtils.isEmpty(reportInfo.poorvillages.basenumber)) {
                baseNumberEdit.setText(reportInfo.poorvillages.basenumber);
            } else {
                baseNumberEdit.setText("");
            }
            if (!TextUtils.isEmpty(reportInfo.poorvillages.numberleaders)) {
                leaderNumberEdit.setText(reportInfo.poorvillages.numberleaders);
            } else {
                leaderNumberEdit.setText("");
            }
            if (!TextUtils.isEmpty(reportInfo.poorvillages.trainingsession)) {
                trainingSessionEdit.setText(reportInfo.poorvillages.trainingsession);
            } else {
                trainingSessionEdit.setText("");
            }
            if (!TextUtils.isEmpty(reportInfo.poorvillages.numberpoor)) {
                poorNumberEdit.setText(reportInfo.poorvillages.numberpoor);
            } else {
                poorNumberEdit.setText("");
            }
            if (!TextUtils.isEmpty(reportInfo.poorvillages.newtechniquenum)) {
                newTechniqueNumEdit.setText(reportInfo.poorvillages.newtechniquenum);
            } else {
                newTechniqueNumEdit.setText("");
            }
            if (!TextUtils.isEmpty(reportInfo.poorvillages.fwjiankapingkunhu)) {
                fwJiankapingEdit.setText(reportInfo.poorvillages.fwjiankapingkunhu);
            } else {
                fwJiankapingEdit.setText("");
            }
            if (!TextUtils.isEmpty(reportInfo.poorvillages.bzjiankapingkunhu)) {
                bzJiankapingEdit.setText(reportInfo.poorvillages.bzjiankapingkunhu);
            } else {
                bzJiankapingEdit.setText("");
            }
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (WorkReportCallback) activity;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before the click is handled, so it is closed even when the
        // clicked view is not the save button.
        hideKeyboard();

        switch (view.getId()) {
            case R.id.tv_save:
                // 提交数据
                submitReport();
                break;
        }
    }
}
