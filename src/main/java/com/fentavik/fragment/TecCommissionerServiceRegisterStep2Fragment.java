/*
 * Collects the second registration step, the service content and service effect, each 2 to 150
 * trimmed characters, and posts them with the registration id to the step-2 endpoint. createView
 * reads registerInfo, registerId and serviceType from the arguments. initViews binds the two
 * fields with live character counters, and fillForm preloads them. Next validates, copies the text
 * into registerInfo and submits; on success the returned id is stored and registerInfo goes to the
 * host with step number 2. Back copies the text without validating and passes it to
 * onTecCommissionerServiceRegisterBack.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.callback.TecCommissionerServiceRegisterCallback;
import com.fentavik.protocol.data.TecCommissionerServiceRegisterStepResponse;
import com.fentavik.protocol.data.mode.TecCommissionerServiceRegisterInfo;

import java.util.HashMap;

/**
 * 科技特派员服务登记，步骤2
 * 
 */
public class TecCommissionerServiceRegisterStep2Fragment extends LazyBaseFragment implements OnClickListener {

    /**
     * Host activity, set by the cast in onAttach; it receives the step-2 result and the back
     * request.
     */
    private TecCommissionerServiceRegisterCallback callback;

    /**
     * Registration data; it comes from setRegisterInfo or the arguments, or is created empty by
     * collectData.
     */
    private TecCommissionerServiceRegisterInfo registerInfo;
    
    /**
     * Sent as ID only while registerInfo.ID is 0; read from the "id" argument.
     */
    private int registerId = 0;// 登记id
    
    private int serviceType = 1;//登记类型

    private EditText contentEdit;
    /**
     * Each counter shows the trimmed length of its edit text and is refreshed after every change.
     */
    private TextView contentCountView;
    
    private EditText resultEdit;
    private TextView resultCountView;

    /**
     * Checks content first, then effect, and shows one toast for the first failure. For example,
     * 151 trimmed characters of content fail with the length message even if the effect is still
     * empty.
     */
    private boolean validateInput() {
       if(TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请输入服务内容");
            return false;
        }
        if(contentEdit.getText().toString().trim().length() < 2 || contentEdit.getText().toString().trim().length()>150) {
            ToastUtil.showToast(getActivity(), "服务内容的长度为2-150字符");
            return false;
        }
        if(TextUtils.isEmpty(resultEdit.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请输入服务效果");
            return false;
        }
        if(resultEdit.getText().toString().trim().length() < 2 || resultEdit.getText().toString().trim().length()>150) {
            ToastUtil.showToast(getActivity(), "服务效果的长度为2-150字符");
            return false;
        }
        return true;
    }
    
    private void hideKeyboard() {
        if ((getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)) {
            if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    
    /**
     * Loads the stored content and effect, using empty text for empty values. The text watchers
     * are added earlier in initViews, so setting text also updates the counters to the loaded
     * lengths.
     */
    private void fillForm() {
        if(registerInfo == null) {
            return;
        }
        
        if(!TextUtils.isEmpty(registerInfo.content)) {
            contentEdit.setText(registerInfo.content);
        } else {
            contentEdit.setText("");
        }
        resultEdit.setText(!TextUtils.isEmpty(registerInfo.result) ? registerInfo.result : "");
    }
    
    /**
     * Runs before both back and submit, so registerInfo carries the trimmed text on either path.
     */
    private void collectData() {
        if(registerInfo == null) {
            registerInfo = new TecCommissionerServiceRegisterInfo();
        }
        
        registerInfo.content = contentEdit.getText().toString().trim();
        registerInfo.result = resultEdit.getText().toString().trim();
    }

    /**
     * Sends only type, useras, ID, content and result, then runs the request on a task thread with
     * the loading indicator tied to it.
     */
    private void submit() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "" + serviceType);
        map.put("useras", UserSession.getUserAs() + "");
        // Prefers a non-zero registerInfo.ID, such as one set by an earlier successful submit,
        // over the argument id.
        map.put("ID", registerInfo.ID != 0 ? registerInfo.ID + "" : registerId + "");
        map.put("content", contentEdit.getText().toString().trim());
        map.put("result", resultEdit.getText().toString().trim());

        RequestTask task = new RequestTask();
        task.setParams(map);
        task.setResponseClass(TecCommissionerServiceRegisterStepResponse.class);
        task.setUrl(ApiConfig.getInstance().serviceRegisterStep2Url);
        
        TaskUtil.TaskThread thread = TaskUtil.createTaskThread(task, new TaskUtil.TaskCallback() {
            
            @Override
            public void onComplete(int resultCode, KyException ke, Bundle data) {
                // Loading is dismissed on every outcome, before success or error handling.
                dismissLoading();
                
                // resultCode 1 means success. If the response or its data is null, the callback is not
                // called and no error is shown.
                if (resultCode == 1) {
                    TecCommissionerServiceRegisterStepResponse response = (TecCommissionerServiceRegisterStepResponse) task.getResponse();
                    if (response != null && response.data != null) {
                        registerInfo.ID = response.data.id;
                        //替换数据
                        if(callback != null) {
                            // Step number 2 tells the host which step completed.
                            callback.onTecCommissionerServiceRegisterResult(2,registerInfo);
                        }
                    }
                } else {
                    handleTaskError(resultCode, ke);
                }                
            }
        });
        addTaskThread(thread);
        showLoading(thread);
    }
    
    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle must be present; missing "id" or "type" keys read as 0.
        rootView = inflater.inflate(R.layout.tec_commissioner_service_register_step2_layout, null, false);
        
        Bundle bundle = getArguments();
        if(registerInfo == null) {
            registerInfo = (TecCommissionerServiceRegisterInfo)bundle.getSerializable("com.fentavik.object");
        }
        registerId = bundle.getInt("id");
        serviceType = bundle.getInt("type");
    }

    public void setRegisterInfo(TecCommissionerServiceRegisterInfo registerInfo) {
        this.registerInfo = registerInfo;
    }

    @Override
    protected void initViews() {
        contentEdit = (EditText)rootView.findViewById(R.id.et_content);
        contentCountView = (TextView)rootView.findViewById(R.id.tv_content_num);
        contentEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Counts trimmed text, so the number shown matches the length that validateInput
                // checks.
                contentCountView.setText(""+contentEdit.getText().toString().trim().length());
            }
        });
        
        resultEdit = (EditText)rootView.findViewById(R.id.et_result);
        resultCountView  = (TextView)rootView.findViewById(R.id.tv_result_num);
        resultEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Same trimmed count for the effect field.
                resultCountView.setText(""+resultEdit.getText().toString().trim().length());
            }
        });
        // tv_up goes back to the previous step, and tv_next validates and submits.
        rootView.findViewById(R.id.tv_up).setOnClickListener(this);
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);
        
        fillForm();
    }

    @Override
    protected void loadData() {
        
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Throws ClassCastException unless the activity implements
        // TecCommissionerServiceRegisterCallback.
        callback = (TecCommissionerServiceRegisterCallback)activity;
    }
    

    @Override
    public void onClick(View v) {
        hideKeyboard();
        
        switch (v.getId()) {
           case R.id.tv_up:
               // Back is skipped when callback is null. It does no validation, so partial or empty
               // text is still saved into registerInfo.
               if(callback != null) {
                   collectData();
                   callback.onTecCommissionerServiceRegisterBack(registerInfo);
               }
               break;
           case R.id.tv_next:
               if(validateInput()) {
                   collectData();
                   submit();
               }
               break;
        }
        
    }
}
