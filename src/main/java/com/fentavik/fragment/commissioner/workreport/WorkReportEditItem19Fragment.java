/*
 * Form with eight free-text fields for a report's other outputs, prefilled from the detail's
 * otherbusiness record. Save hides the keyboard and copies all eight trimmed values into a new
 * WorkReportDetailItemOtherInfo, which goes to the host activity's other-item callback. The bottom
 * bar containing Save is shown or hidden according to a boolean fragment argument.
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
import com.fentavik.protocol.data.mode.WorkReportDetailItemOtherInfo;

public class WorkReportEditItem19Fragment extends LazyBaseFragment
        implements View.OnClickListener {
    /**
     * The eight fields map in order to layout ids et_content_1 to et_content_8, and the same order
     * is used in initViews and submitInfo.
     */
    private EditText patentEdit;
    private EditText inventPatentEdit;
    private EditText paperEdit;
    private EditText treatiseEdit;
    private EditText constructionEdit;
    private EditText officialDocEdit;
    private EditText certificateEdit;
    private EditText otherEdit;
    private WorkReportCallback listener;
    private WorkReportDetailInfo detailInfo;
    private boolean showBottom = true;

    /**
     * Hides the soft keyboard only when the window's soft input mode is not set to hidden and a
     * focused view with a window token exists.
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

    /**
     * Builds a fresh info object on each save, without reusing detailInfo. An untouched empty
     * field is sent as an empty string, not null.
     */
    private void submitInfo() {
        WorkReportDetailItemOtherInfo info = new WorkReportDetailItemOtherInfo();
        info.patent = patentEdit.getText().toString().trim();
        info.inventpatent = inventPatentEdit.getText().toString().trim();
        info.paper = paperEdit.getText().toString().trim();
        info.treatise = treatiseEdit.getText().toString().trim();
        info.construction = constructionEdit.getText().toString().trim();
        info.officialdocuments = officialDocEdit.getText().toString().trim();
        info.certificate = certificateEdit.getText().toString().trim();
        info.other = otherEdit.getText().toString().trim();
        // Without an attached listener, the collected values are dropped.
        if (listener != null) {
            listener.onWorkReportOtherItemLoaded(info);
        }
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =
                inflater.inflate(R.layout.work_report_form_item19_layout, null, false);
        Bundle bundle = getArguments();
        // Requires fragment arguments, since the bundle is read without a null check.
        detailInfo = (WorkReportDetailInfo) bundle.getSerializable("com.fentavik.object");
        // A missing flag reads as false, which hides the bottom bar.
        showBottom = bundle.getBoolean("com.fentavik.boolean");
    }

    @Override
    protected void initViews() {
        patentEdit = (EditText) rootView.findViewById(R.id.et_content_1);
        inventPatentEdit = (EditText) rootView.findViewById(R.id.et_content_2);
        paperEdit = (EditText) rootView.findViewById(R.id.et_content_3);
        treatiseEdit = (EditText) rootView.findViewById(R.id.et_content_4);
        constructionEdit = (EditText) rootView.findViewById(R.id.et_content_5);
        officialDocEdit = (EditText) rootView.findViewById(R.id.et_content_6);
        certificateEdit = (EditText) rootView.findViewById(R.id.et_content_7);
        otherEdit = (EditText) rootView.findViewById(R.id.et_content_8);
        rootView.findViewById(R.id.tv_save).setOnClickListener(this);
        if (showBottom) {
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }
        // With no detail or no otherbusiness record, the fields keep the layout's text. With a
        // record, each field is written, and a null or empty value becomes an empty string.
        if (detailInfo != null) {
            if (detailInfo.otherbusiness != null) {
                if (!TextUtils.isEmpty(detailInfo.otherbusiness.patent)) {
                    patentEdit.setText(detailInfo.otherbusiness.patent);
                } else {
                    patentEdit.setText("");
                }
                if (!TextUtils.isEmpty(detailInfo.otherbusiness.inventpatent)) {
                    inventPatentEdit.setText(detailInfo.otherbusiness.inventpatent);
                } else {
                    inventPatentEdit.setText("");
                }
                if (!TextUtils.isEmpty(detailInfo.otherbusiness.paper)) {
                    paperEdit.setText(detailInfo.otherbusiness.paper);
                } else {
                    paperEdit.setText("");
                }
                if (!TextUtils.isEmpty(detailInfo.otherbusiness.treatise)) {
                    treatiseEdit.setText(detailInfo.otherbusiness.treatise);
                } else {
                    treatiseEdit.setText("");
                }
                if (!TextUtils.isEmpty(detailInfo.otherbusiness.construction)) {
                    constructionEdit.setText(detailInfo.otherbusiness.construction);
                } else {
                    constructionEdit.setText("");
                }
                if (!TextUtils.isEmpty(detailInfo.otherbusiness.officialdocuments)) {
                    officialDocEdit.setText(detailInfo.otherbusiness.officialdocuments);
                } else {
                    officialDocEdit.setText("");
                }
                if (!TextUtils.isEmpty(detailInfo.otherbusiness.certificate)) {
                    certificateEdit.setText(detailInfo.otherbusiness.certificate);
                } else {
                    certificateEdit.setText("");
                }
                if (!TextUtils.isEmpty(detailInfo.otherbusiness.other)) {
                    otherEdit.setText(detailInfo.otherbusiness.other);
                } else {
                    otherEdit.setText("");
                }
            }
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
        hideKeyboard();
        switch (v.getId()) {
            case R.id.tv_save:
                // 保存请求
                submitInfo();
                break;

            default:
                break;
        }
    }
}
