/*
 * Form for a project entry with a year, name, source, expenditure amount and fiscal input amount.
 * The year is chosen from a picker opened by tapping its row, and the other fields are typed. Save
 * hides the keyboard, checks the fields in order and stops at the first failure with a toast. When
 * all checks pass, it parses the values into a WorkReportDetailItemInfo for the host activity's
 * item callback. No existing detail is read, so every field starts empty.
 */
package com.fentavik.fragment.commissioner.workreport;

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
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.keyi.middleplugin.utils.ToastUtil;
import com.fentavik.R;
import com.fentavik.callback.WorkReportCallback;
import com.fentavik.dialog.AreaPickerDialog;
import com.fentavik.fragment.LazyBaseFragment;
import com.fentavik.protocol.data.mode.WorkReportDetailItemInfo;
import com.fentavik.utils.DateUtils;
import com.fentavik.view.levelpicker.entity.DataFirst;
import com.fentavik.view.levelpicker.entity.DataLevel;

import java.util.Date;

public class WorkReportEditItem1Fragment extends LazyBaseFragment
        implements View.OnClickListener {

    private TextView yearView;
    private EditText nameEdit;
    private EditText sourceEdit;
    private EditText expenditureEdit;
    private EditText incomeEdit;
    private WorkReportCallback listener;

    /**
     * Holds the last picked year, so the picker opens on it next time; it is empty until a first
     * pick.
     */
    private String selectedYear = "";

    /**
     * Created on first use and then reused, so its year list is fixed when the picker is first
     * opened.
     */
    private AreaPickerDialog yearPicker;

    private boolean showBottom = true;

    /**
     * The year is not trimmed because only the picker sets it.
     */
    private boolean validateInput() {
        String value = yearView.getText().toString();
        if (TextUtils.isEmpty(value)) {
            ToastUtil.showToast(
                    getActivity(),
                    "请选择立项年度");
            return false;
        }
        value = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ToastUtil.showToast(
                    getActivity(),
                    "请输入项目名称");
            return false;
        }
        value = sourceEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ToastUtil.showToast(
                    getActivity(),
                    "请输入项目来源");
            return false;
        }
        value = expenditureEdit.getText().toString().trim();
        // Digits with at most one point: a lone point or a second point is no amount.
        if (TextUtils.isEmpty(value) || !value.matches("\\d+\\.?\\d*|\\.\\d+")) {
            ToastUtil.showToast(
                    getActivity(),
                    "请输入项目经费");
            return false;
        } else {
            // The fraction after the point may have at most two digits. For example, "12.345"
            // splits into "12" and "345" and is rejected. "12." splits into just "12" because
            // split drops trailing empty parts, so it passes and later parses as 12.0.
            String[] expenditureData = expenditureEdit.getText().toString().split("\\.");
            if (expenditureData.length > 1) {
                if (expenditureData[1].length() > 2) {
                    ToastUtil.showToast(
                            getActivity(),
                            "项目经费金额保留两位小数");
                    return false;
                }
            }
        }
        value = incomeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value) || !value.matches("\\d+\\.?\\d*|\\.\\d+")) {
            ToastUtil.showToast(
                    getActivity(),
                    "请输入财政投入");
            return false;
        } else {
            // Same two-decimal rule as for the expenditure amount, for example "3.5" passes and
            // "3.505" is rejected.
            String[] incomeData = incomeEdit.getText().toString().split("\\.");
            if (incomeData.length > 1) {
                if (incomeData[1].length() > 2) {
                    ToastUtil.showToast(
                            getActivity(),
                            "财政投入金额保留两位小数");
                    return false;
                }
            }
        }
        return true;
    }

    private void hideKeyboard() {
        if (getActivity().getWindow().getAttributes().softInputMode
                        != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getActivity().getCurrentFocus() != null
                && getActivity().getCurrentFocus().getWindowToken() != null) {
            // 隐藏软键盘
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(
                            getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Must run only after validateInput succeeds, which makes the name and source non-blank.
     */
    private void submitInfo() {
        WorkReportDetailItemInfo info = new WorkReportDetailItemInfo();
        // Expects numeric text in the year and amount fields: the year comes from the picker, and
        // validateInput lets only amounts with digits and at most one point through.
        info.year = Integer.parseInt(yearView.getText().toString());
        // Name and source are sent untrimmed, unlike the values checked in validateInput.
        info.name = nameEdit.getText().toString();
        info.source = sourceEdit.getText().toString();
        info.expenditure = Double.parseDouble(expenditureEdit.getText().toString());
        info.income = Double.parseDouble(incomeEdit.getText().toString());
        if (listener != null) {
            listener.onWorkReportItemLoaded(info);
        }
    }

    /**
     * Builds the year list once, fills the year view on selection and reopens on the stored choice
     * each time.
     */
    private void showYearPicker() {
        if (yearPicker == null) {
            // 当前年份起往前的100个年份
            DataLevel dataLevel = new DataLevel();
            // The list starts at the current year and counts down, so entry i holds the current
            // year minus i, and the last of the 100 entries is 99 years back.
            int year = Integer.parseInt(DateUtils.formatYear(new Date()));
            for (int i = 0; i < 100; i++) {
                DataFirst yearData = new DataFirst();
                yearData.name = String.valueOf(year - i);
                dataLevel.add(yearData);
            }
            String jsonStr = new Gson().toJson(dataLevel);
            // The last argument 1 is passed unchanged to the picker dialog together with the
            // one-level year list.
            yearPicker = new AreaPickerDialog(getActivity(), jsonStr, 1);
            yearPicker.setOnLevelSelectedListener(
                    new AreaPickerDialog.OnLevelSelectedListener() {
                        @Override
                        public void onLevelSelected(
                                String firstName,
                                String secondName,
                                String thirdName,
                                int firstIndex,
                                int secondIndex,
                                int thirdIndex) {
                            // Only the first level is used; the second and third names and all
                            // three indices are ignored.
                            selectedYear = firstName;
                            yearView.setText(selectedYear);
                        }
                    });
        }
        // An empty selectedYear on the first open leaves the picker's preselection unset.
        yearPicker.setSelectedValues(selectedYear, "", "");
        yearPicker.showAtLocation(yearView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.work_report_form_item1_layout, null, false);
        Bundle bundle = getArguments();
        // Requires fragment arguments. A missing flag reads as false and hides the bottom bar.
        showBottom = bundle.getBoolean("com.fentavik.boolean");
    }

    @Override
    protected void initViews() {
        rootView.findViewById(R.id.ll_item_1).setOnClickListener(this);
        yearView = (TextView) rootView.findViewById(R.id.tv_content_1);
        nameEdit = (EditText) rootView.findViewById(R.id.et_content_2);
        sourceEdit = (EditText) rootView.findViewById(R.id.et_content_3);
        expenditureEdit = (EditText) rootView.findViewById(R.id.et_content_4);
        incomeEdit = (EditText) rootView.findViewById(R.id.et_content_5);
        rootView.findViewById(R.id.tv_save).setOnClickListener(this);
        if (showBottom) {
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement WorkReportCallback.
        listener = (WorkReportCallback) activity;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is dismissed before the picker opens, so it does not cover the picker.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.ll_item_1:
                showYearPicker();
                break;
            case R.id.tv_save:
                // 保存请求
                if (validateInput()) {
                    submitInfo();
                }
                break;

            default:
                break;
        }
    }
}
