/*
 * Shows the eighth step of the same identification form as a single free-text field with a live
 * character counter, and submits it to the server. createView takes info from the arguments if it
 * is not already set, and initViews registers the counter watcher before fillViews restores the
 * saved text. "Next" checks for 1 to 350 trimmed characters, copies the text into info.descript
 * and posts it with the record id. On success it stores the returned id and reports step 8; "Up"
 * copies the text and hands info back without validating.
 */
package com.fentavik.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.callback.TecCommissionerIdentificationCallback;
import com.fentavik.protocol.data.TecCommissionerIdentificationStepResponse;
import com.fentavik.protocol.data.mode.TecCommissionerIdentificationInfo;

import java.util.HashMap;

/**
 * 科技特派员认定第八步
 */
public class TecCommissionerIdentificationStep8Fragment extends
        LazyBaseFragment implements View.OnClickListener {

    /**
     * Assigned in onAttach from the activity cast, so the hosting activity must implement the
     * callback.
     */
    private TecCommissionerIdentificationCallback listener;
    private EditText contentEdit;
    private TextView countView;


    private TecCommissionerIdentificationInfo info;
    /**
     * Fallback record id read from the "id" argument, used while info.id is 0.
     */
    private int argId = 0;

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.tec_commissioner_identification_step8_layout, null, false);

        // A value already set on info takes precedence over the serialized "com.fentavik.object"
        // argument.
        Bundle args = getArguments();
        if (info == null) {
            info = (TecCommissionerIdentificationInfo) args.getSerializable("com.fentavik.object");
        }
        // getArguments() is dereferenced without a null check, so the fragment needs an argument
        // bundle.
        argId = args.getInt("id");
    }

    @Override
    protected void initViews() {
        contentEdit = (EditText) rootView.findViewById(R.id.et_content);
        countView = (TextView) rootView.findViewById(R.id.tv_num);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts trimmed characters, so "  abc " shows 3, which matches the length
                // validateContent checks.
                countView.setText( contentEdit.getText().toString().trim().length() + "");
            }
        });


        rootView.findViewById(R.id.tv_up).setOnClickListener(this);
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);

        // Placed after the watcher is registered, so the setText in fillViews also updates the
        // counter for restored text.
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
        hideKeyboard();
        switch (v.getId()) {
            case R.id.tv_up:
                if (listener != null) {
                    // Saves the current text before going back so the earlier step gets up-to-date
                    // info even when the text fails validation.
                    collectInfo();
                    listener.onTecCommissionerIdentificationBack(info);
                }
                break;
            case R.id.tv_next:
                if( validateContent()) {
                    collectInfo();
                    submitInfo();
                }
                break;

        }
    }

    private boolean validateContent() {
        String content = contentEdit.getText().toString().trim();
        // Blank or whitespace-only input fails here, so the length check below can fail only on
        // its 350-character upper bound.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(getActivity(), "请输入技术专长、参加时间和主要业绩");
            return false;
        }

        if( content.length() < 1 || content.length() > 350 ) {
            ToastUtil.showToast(getActivity(), "技术专长、参加时间和主要业绩的长度为1-350字符");
            return false;
        }
        return true;
    }

    private void hideKeyboard() {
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

        // A null or empty descript shows as an empty field.
        contentEdit.setText( TextUtils.isEmpty(info.descript) ? "" : info.descript);
    }

    private void collectInfo() {
        if (info == null)
            info = new TecCommissionerIdentificationInfo();

        // Stores the trimmed text, the same value that was validated and counted.
        info.descript = contentEdit.getText().toString().trim();
    }


    private void submitInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Uses the id stored on info by an earlier successful submit, otherwise falls back to
        // argId.
        params.put("ID", info.id != 0 ? info.id + "" : argId + "");
        params.put("descript", info.descript);

        final RequestTask request = new RequestTask();
        request.setParams(params);
        request.setResponseClass(TecCommissionerIdentificationStepResponse.class);
        request.setUrl(ApiConfig.getInstance().tecCommissionerStep8Url);
        TaskUtil.TaskThread taskThread = TaskUtil.createTaskThread(request, new TaskUtil.TaskCallback() {
            @Override
            public void onComplete(int resultCode, KyException exception, Bundle bundle) {
                // Runs for every result code, before success or failure is handled.
                dismissLoading();
                if (resultCode == 1) {
                    TecCommissionerIdentificationStepResponse response = (TecCommissionerIdentificationStepResponse) request.getResponse();
                    // A success without a data body returns without notifying the listener.
                    if (response == null || response.data == null)
                        return;
                    info.id = response.data.id;

                    if (listener != null) {
                        // Reports completion with step number 8 and the info updated with the
                        // returned id.
                        listener.onTecCommissionerIdentificationResult(8, info);
                    }
                } else {
                    handleTaskError(resultCode, exception);
                }
            }
        });
        addTaskThread(taskThread);
        startThread(taskThread);
    }

}
