/*
 * Runs a three-step service registration form in which one fragment is shown per step and all
 * steps share a single registration object. onCreate reads the id, type and refresh flag; initData
 * loads the form data from the server, and only after that are the three step fragments created.
 * Each fragment reports back through the registration callback with its edited data, which moves
 * the wizard forward. Back steps it backward, passing the current data into the previous fragment.
 * Finishing step 3, or backing out of step 1 on an existing record, returns a summary row and the
 * refresh flag to the caller. Picker results come back through onActivityResult and are forwarded
 * to step 3.
 */
package com.fentavik.activity.commissioner;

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
import com.ky.syntask.exception.KyException;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.callback.TecCommissionerServiceRegisterCallback;
import com.fentavik.fragment.TecCommissionerServiceRegisterStep1Fragment;
import com.fentavik.fragment.TecCommissionerServiceRegisterStep2Fragment;
import com.fentavik.fragment.TecCommissionerServiceRegisterStep3Fragment;
import com.fentavik.protocol.data.GetTecCommissionerServiceRegisterInfoResponse;
import com.fentavik.protocol.data.mode.TecCommissionerServiceRegisterInfo;
import com.fentavik.protocol.data.mode.TecCommissionerServiceRegisterListInfo;
import com.fentavik.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TecCommissionerServiceRegisterActivity extends SideTransitionBaseActivity implements TecCommissionerServiceRegisterCallback {
    /**
     * Ranges from 1 to 3. It drives both the "(n/3)" title and the back behaviour.
     */
    private int currentStep = 1;
    /**
     * 0 means a new registration; otherwise it is the id of an existing record to edit.
     */
    private int registerId = 0;
    private int registerType = 1;
    /**
     * Comes from the intent and is returned unchanged in every result intent.
     */
    private boolean needRefresh = false;

    /**
     * The form state shared across steps, replaced by each step's callback data and by the data
     * passed back from a fragment.
     */
    private TecCommissionerServiceRegisterInfo registerInfo;
    private TecCommissionerServiceRegisterStep1Fragment step1Fragment;
    private TecCommissionerServiceRegisterStep2Fragment step2Fragment;
    private TecCommissionerServiceRegisterStep3Fragment step3Fragment;

    private void showStep(Fragment step) {
        Bundle bundle = new Bundle();
        // Each step gets a new argument bundle holding the current registration data, id and type,
        // so it starts from the latest state.
        bundle.putSerializable("com.fentavik.object", registerInfo);
        bundle.putInt("id", registerId);
        bundle.putInt("type", registerType);
        step.setArguments(bundle);
        replaceFragment(R.id.ll_container, step);
        // Called after currentStep has been changed, so the title shows the step being shown.
        setTitleText("服务登记(" + currentStep + "/3)");
    }

    private void initData() {
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("ID", registerId + "");
        paraMap.put("type", registerType + "");
        // Appending "" turns the role into a string, and a null role is sent as "null".
        paraMap.put("useras", UserSession.getUserAs() + "");
        final RequestTask requestTask = new RequestTask();
        requestTask.setParams(paraMap);
        requestTask.setResponseClass(GetTecCommissionerServiceRegisterInfoResponse.class);
        requestTask.setUrl(ApiConfig.getInstance().getTecCommissionerServiceRegisterInfoUrl);
        TaskUtil.TaskThread taskThread =
                TaskUtil.createTaskThread(requestTask, new TaskUtil.TaskCallback() {
                    @Override
                    public void onComplete(int errorCode, KyException e, Bundle args) {
                        dismissLoading();
                        if (errorCode == 1) {
                            GetTecCommissionerServiceRegisterInfoResponse response = (GetTecCommissionerServiceRegisterInfoResponse) requestTask.getResponse();
                            if (response != null) {
                                TecCommissionerServiceRegisterInfo data = response.data;
                                if (data != null) {
                                    registerInfo = data;
                                    // For a new registration the server data is a template: the ID
                                    // is forced to 0 and the year is set from the current date.
                                    if (registerId == 0) {
                                        // 默认设置
                                        registerInfo.ID = 0;
                                        registerInfo.year = Integer.parseInt(DateUtils.formatYear(new Date()));
                                    }
                                    // The fragments are created only after data arrives, so before
                                    // that the step callbacks find null fragments and return.
                                    initFragments();
                                }
                            }
                        } else {
                            handleTaskError(errorCode, e);
                        }
                    }
                });
        showLoading(taskThread);
        startThread(taskThread);
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        int keyboardCode = getWindow().getAttributes().softInputMode;
        // Hides the keyboard only when the window is not already set to keep it hidden, and only
        // when a focused view with a window token exists.
        if (keyboardCode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void initFragments() {
        step1Fragment = new TecCommissionerServiceRegisterStep1Fragment();
        step2Fragment = new TecCommissionerServiceRegisterStep2Fragment();
        step3Fragment = new TecCommissionerServiceRegisterStep3Fragment();
        showStep(step1Fragment);
    }

    @Override
    public void onTecCommissionerServiceRegisterResult(int step, TecCommissionerServiceRegisterInfo data) {
        if (step == 1) {
            // A null next fragment means data has not loaded yet, so the callback is ignored.
            if (step2Fragment == null) {
                return;
            }
            registerInfo = data;
            currentStep++;
            showStep(step2Fragment);
        } else if (step == 2) {
            if (step3Fragment == null) {
                return;
            }
            registerInfo = data;
            currentStep++;
            showStep(step3Fragment);
        } else if (step == 3) {
            // 最终提交
            ToastUtil.showToast(this, "成功提交登记!");
            // listInfo is built from the stored form data in registerInfo. The data argument is not
            // read here.
            TecCommissionerServiceRegisterListInfo listInfo = new TecCommissionerServiceRegisterListInfo();
            // The returned row marks a new submission as awaiting county-level review with status
            // value 0. The caller receives it together with the id and the refresh flag.
            listInfo.ID = this.registerInfo.ID;
            listInfo.companyname = this.registerInfo.companyname; // 企业名称
            listInfo.contacts = this.registerInfo.contact; // 联系人
            listInfo.contactphone = this.registerInfo.contactphone; // 联系电话
            listInfo.checkstatus = "待县级审核";
            listInfo.checkstatusvalue = 0;
            Intent intent = new Intent();
            intent.putExtra("id", this.registerInfo.ID); // 服务登记id
            intent.putExtra("com.fentavik.object", listInfo);
            intent.putExtra("com.fentavik.boolean", needRefresh);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onTecCommissionerServiceRegisterBack(TecCommissionerServiceRegisterInfo data) {
        registerInfo = data;
        // Saves the fragment's edits first, so the previous step is shown with the latest data.
        goBack();
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden on every finish, including back from step 1 and the final submit.
        hideKeyboard();
    }

    @Override
    protected void goBack() {
        if (currentStep == 1) {
            // 第一步返回
            if (registerInfo != null && registerInfo.ID != 0) {
                TecCommissionerServiceRegisterListInfo listInfo = new TecCommissionerServiceRegisterListInfo();
                listInfo.ID = this.registerInfo.ID;
                listInfo.companyname = this.registerInfo.companyname; // 企业名称
                listInfo.contacts = this.registerInfo.contact; // 联系人
                listInfo.contactphone = this.registerInfo.contactphone; // 联系电话
                Intent intent = new Intent();
                intent.putExtra("id", this.registerInfo.ID); // 服务登记id
                intent.putExtra("com.fentavik.object", listInfo);
                intent.putExtra("com.fentavik.boolean", needRefresh);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        } else if (currentStep == 2 && step1Fragment != null) {
            step1Fragment.setRegisterInfo(registerInfo);
            replaceFragment(R.id.ll_container, step1Fragment);
            --currentStep;
        } else if (currentStep == 3) {
            if (step2Fragment == null) {
                finish();
            } else {
                step2Fragment.setRegisterInfo(registerInfo);
                replaceFragment(R.id.ll_container, step2Fragment);
                --currentStep;
            }
        } else {
            finish();
        }
        // Runs after every branch, including those that finish, so that the title matches
        // currentStep.
        setTitleText("服务登记(" + currentStep + "/3)");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 carries pictures and code 3 carries other files. Both read the selection
        // list and the "original" flag from the picker's extras and pass them to step 3.
        if (requestCode == 2
                && resultCode == RESULT_OK) {
            ArrayList<String> result = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean isOriginal = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
            if (step3Fragment != null) {
                step3Fragment.uploadPictures(result, isOriginal);
            }
        } else if (requestCode == 3
                && resultCode == RESULT_OK) {
            ArrayList<String> result = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean isOriginal = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
            if (step3Fragment != null) {
                step3Fragment.uploadOtherFiles(result, isOriginal);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取intent传递的参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With extras present, a missing "type" reads as 0, which replaces the default of 1;
            // without extras the defaults stay.
            registerType = bundle.getInt("type");
            registerId = bundle.getInt("id", 0);
            needRefresh = bundle.getBoolean("com.fentavik.boolean", false);
        }
        initContentView("服务登记(1/3)", R.layout.tec_commissioner_service_register_activity_layout, false, 0);
        // The layout and title must exist before loading starts, because the load callback shows
        // step 1 in ll_container.
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through goBack so it steps back one page rather than closing the whole
            // form.
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
