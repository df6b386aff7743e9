/*
 * A join form that shows the session's mobile number and sends a verification code to it. It also
 * takes a real name and a three-level area from a picker, then posts the join request. A
 * successful join sets RESULT_OK and closes, which the index screen uses to move on to navigation.
 * The province, city and area fields hold the picked area until submit. countdown drives a
 * 60-second lock on the get-code button after a code is sent.
 */
package com.fentavik.activity.commissioner;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.dialog.AreaPickerDialog;

import java.util.HashMap;

/**
 * 科特派入驻界面
 */

public class TecCommissionerJoinActivity extends SideTransitionBaseActivity implements View.OnClickListener {

    private TextView phoneView, addressView, getCodeView, submitView;
    private EditText codeEdit, nameEdit;
    private AreaPickerDialog areaDialog;
    private String province = "", city = "", area = "";
    /**
     * Seconds left before another code can be requested; 0 means no countdown is running.
     */
    private int countdown = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView("入驻科特派平台", R.layout.tec_commissioner_join_activity_layout, false, 0);
        initViews();
    }

    private void initViews() {
        phoneView = (TextView) findViewById(R.id.tv_phone);
        phoneView.setText(UserSession.getMobile());
        codeEdit = (EditText) findViewById(R.id.et_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_check_code);
        getCodeView.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_name);
        findViewById(R.id.ll_address).setOnClickListener(this);
        addressView = (TextView) findViewById(R.id.tv_address);
        submitView = (TextView) findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);
    }

    private void showAreaPicker() {
        if (areaDialog == null) {
            areaDialog = new AreaPickerDialog(this, getResources().getString(R.string.unit_area), 3);
            areaDialog.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String province, String city, String town, int id1, int id2, int id3) {
                    TecCommissionerJoinActivity.this.province = province;
                    TecCommissionerJoinActivity.this.city = city;
                    TecCommissionerJoinActivity.this.area = town;
                    addressView.setText(TecCommissionerJoinActivity.this.province + " " + TecCommissionerJoinActivity.this.city + " " + TecCommissionerJoinActivity.this.area);
                }
            });
        }
        areaDialog.setSelectedValues(province, city, area);
        areaDialog.showAtLocation(addressView, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_address:
                hideKeyboard();
                showAreaPicker();
                break;
            case R.id.tv_get_check_code:
                requestCheckCode();
                break;
            case R.id.tv_submit:
                if (validateInput()) {
                    submitJoin();
                }
                break;
        }
    }

    /**
     * serviceType is the fixed value "6", and useras comes from the user session. On failure the
     * button is made clickable again and the countdown is cleared, so the user can retry at once.
     */
    private void requestCheckCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phoneView.getText().toString().trim());
        params.put("serviceType", "6");
        params.put("useras", UserSession.getUserAs());
        final RequestTask task = new RequestTask();
        task.setParams(params);
        task.setResponseClass(BaseResponse.class);
        task.setUrl(ApiConfig.getInstance().sendCheckCodeUrl);
        TaskUtil.TaskThread taskThread = TaskUtil.createTaskThread(task, new TaskUtil.TaskCallback() {
            @Override
            public void onComplete(int resultCode, KyException ke, Bundle bundle) {
                dismissLoading();
                if (resultCode == 1) {
                    TecCommissionerJoinActivity.this.startTimer();
                } else {
                    getCodeView.setClickable(true);
                    countdown = 0;
                    handleTaskError(resultCode, ke);
                }
            }
        });
        addTaskThread(taskThread);
        startThread(taskThread);
    }

    /**
     * Shows 60 and disables the button, then ticks once a second on the button's own message
     * queue. The first tick shows 59 and reposts. The tick that reaches 0 restores the
     * request-code label and re-enables the button instead of reposting.
     */
    private void startTimer() {
        getCodeView.setClickable(false);
        countdown = 60;
        getCodeView.setText(String.format(getString(R.string.timer_count), String.valueOf(countdown)));
        getCodeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown--;
                if (countdown > 0) {
                    getCodeView.postDelayed(this, 1000);
                    getCodeView.setText(String.format(getString(R.string.timer_count), String.valueOf(countdown)));
                } else {
                    getCodeView.setText(R.string.timer_request_code);
                    getCodeView.setClickable(true);
                }
            }
        }, 1000);
    }

    /**
     * Sends the trimmed mobile, code and name, the picked area, and a fixed usertype of "1".
     */
    private void submitJoin() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phoneView.getText().toString().trim()); // 手机号
        params.put("captcha", codeEdit.getText().toString().trim()); // 验证码
        params.put("truename", nameEdit.getText().toString().trim()); // 真实姓名
        params.put("province", province); //省份
        params.put("city", city); //城市
        params.put("area", area); //地区
        params.put("usertype", "1"); //用户类型

        final RequestTask task = new RequestTask();
        task.setParams(params);
        task.setResponseClass(BaseResponse.class);
        task.setUrl(ApiConfig.getInstance().tecCommissionerJoinUrl);
        TaskUtil.TaskThread taskThread = TaskUtil.createTaskThread(task, new TaskUtil.TaskCallback() {
            @Override
            public void onComplete(int resultCode, KyException ke, Bundle bundle) {
                dismissLoading();
                if (resultCode == 1) {
                    ToastUtil.showToast(TecCommissionerJoinActivity.this, "入驻成功");
                    // RESULT_OK is what TecCommissionerIndexActivity checks for request code 1
                    // before opening navigation.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    handleTaskError(resultCode, ke);
                }
            }
        });
        addTaskThread(taskThread);
        startThread(taskThread);
    }

    /**
     * The code only has to be non-empty. The name must be 2 to 10 characters after trimming, and
     * at least one of the three area parts must be chosen. The first failing check shows a toast
     * and stops.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, R.string.please_input_check_code);
            return false;
        }

        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, "请输入真实姓名");
            return false;
        } else if (!(nameEdit.getText().toString().trim().length() >= 2 && nameEdit.getText().toString().trim().length() <= 10)) {
            ToastUtil.showToast(this, "真实姓名的长度为2-10字符");
            return false;
        }

        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city) && TextUtils.isEmpty(area)) {
            ToastUtil.showToast(this, "请选择单位属地");
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Closes the keyboard as the screen finishes, including after a successful join.
        hideKeyboard();
    }

    private void hideKeyboard() {
        // Skipped when the soft input mode is already the hidden state or nothing has focus.
        // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
