/*
 * Single-field form that edits one number, prefilled from the detail's family value. Save hides
 * the keyboard, rejects blank input and passes the trimmed text to the host activity's item-11
 * callback. The bottom bar containing Save is shown or hidden according to a boolean fragment
 * argument.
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

import com.keyi.middleplugin.utils.ToastUtil;
import com.fentavik.R;
import com.fentavik.callback.WorkReportCallback;
import com.fentavik.fragment.LazyBaseFragment;
import com.fentavik.protocol.data.mode.WorkReportDetailInfo;

public class WorkReportEditItem11Fragment extends LazyBaseFragment
        implements View.OnClickListener {
    private EditText inputEdit;
    private WorkReportCallback listener;
    private WorkReportDetailInfo detailInfo;
    private boolean showBottom = true;

    /**
     * Trimming first means input made only of spaces counts as empty and is rejected.
     */
    private boolean validateInput() {
        String value = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ToastUtil.showToast(
                    getActivity(), "请输入间接服务农民数");
            return false;
        }
        return true;
    }

    /**
     * Hides the soft keyboard only when the window's soft input mode is not set to hidden and a
     * focused view with a window token exists; otherwise it does nothing.
     */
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

    private void submitInput() {
        if (listener != null) {
            listener.onWorkReportItem11Loaded(inputEdit.getText().toString().trim());
        }
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =
                inflater.inflate(R.layout.work_report_form_item11_layout, null, false);
        Bundle bundle = getArguments();
        // Requires fragment arguments, since the bundle is read without a null check.
        detailInfo = (WorkReportDetailInfo) bundle.getSerializable("com.fentavik.object");
        // Bundle.getBoolean returns false when the key is missing, so the bottom bar is hidden
        // unless the caller passes true.
        showBottom = bundle.getBoolean("com.fentavik.boolean");
    }

    @Override
    protected void initViews() {
        inputEdit = (EditText) rootView.findViewById(R.id.et_content_1);
        rootView.findViewById(R.id.tv_save).setOnClickListener(this);
        if (showBottom) {
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }
        // The prefill only happens for a non-empty value, so the layout's own text stays
        // otherwise.
        if (detailInfo != null && !TextUtils.isEmpty(detailInfo.family)) {
            inputEdit.setText(detailInfo.family);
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
        // The keyboard is dismissed for every click before the view id is checked.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.tv_save:
                // 保存请求
                if (validateInput()) {
                    submitInput();
                }
                break;

            default:
                break;
        }
    }
}
