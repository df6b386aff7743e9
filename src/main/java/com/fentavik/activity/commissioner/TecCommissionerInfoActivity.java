/*
 * An editable profile form for the administrator. On create it fetches the saved base info and
 * fills the fields. It then lets the user change the name (only when the server allows it), the
 * area through a three-level picker, the email and the service tags, and posts the result to the
 * save URL. The province, city and area fields carry the picked area from the picker to the submit
 * request. serviceTags is first built from the fetched tags and is then rewritten by validateInput
 * from the text box, so validation must run before submitInfo, as onClick does. needResult decides
 * whether a successful save closes the screen.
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
import com.fentavik.protocol.data.TecCommissionerGetBaseInfoResponse;
import com.fentavik.protocol.data.mode.TecCommissionerBaseInfo;
import com.fentavik.utils.PhoneValidator;

import java.util.HashMap;

/**
 * 科特派管理员信息界面
 */

public class TecCommissionerInfoActivity extends SideTransitionBaseActivity implements View.OnClickListener {

    private TextView phoneView, addressView, submitView;
    private EditText nameEdit, emailEdit, labelEdit;
    private AreaPickerDialog areaDialog;
    /**
     * Empty strings, not null, so the "nothing picked" check in validateInput works before any
     * data loads.
     */
    private String province = "", city = "", area = "";
    private String serviceTags = "";
    private TecCommissionerBaseInfo baseInfo;
    /**
     * Set from the "com.fentavik.boolean" extra. When true, a successful save returns RESULT_OK and
     * closes the screen.
     */
    private boolean needResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            needResult = bundle.getBoolean("com.fentavik.boolean", false);
        }
        initContentView("管理员信息", R.layout.tec_commissioner_info_activity_layout, false, 0);
        initViews();
        initData();
    }

    /**
     * The request carries no parameters. A result code of 1 is treated as success. A success with
     * a null response or null data leaves the form with its blank defaults.
     */
    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        final RequestTask task = new RequestTask();
        task.setParams(params);
        task.setResponseClass(TecCommissionerGetBaseInfoResponse.class);
        task.setUrl(ApiConfig.getInstance().tecCommissionerBaseInfoUrl);

        TaskUtil.TaskThread taskThread = TaskUtil.createTaskThread(task, new TaskUtil.TaskCallback() {

            @Override
            public void onComplete(int resultCode, KyException ke, Bundle bundle) {
                dismissLoading();
                if (resultCode == 1) {
                    TecCommissionerGetBaseInfoResponse response = (TecCommissionerGetBaseInfoResponse) task.getResponse();
                    if (response != null && response.data != null) {
                        baseInfo = response.data;
                        fillData();
                    }
                } else {
                    handleTaskError(resultCode, ke);
                }
            }
        });
        addTaskThread(taskThread);
        startThread(taskThread);
    }

    private void fillData() {
        //手机号
        if (!TextUtils.isEmpty(baseInfo.mobile)) {
            phoneView.setText(baseInfo.mobile);
        } else {
            phoneView.setText(UserSession.getMobile());
        }

        // 真实姓名
        if (!TextUtils.isEmpty(baseInfo.truename)) {
            nameEdit.setText(baseInfo.truename);
        } else {
            nameEdit.setText("");
        }
        // When the server marks the record as not editable, the name field cannot take focus,
        // which makes it read-only while still showing the saved name.
        if (baseInfo.isedit) {
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.setFocusable(true);
            nameEdit.requestFocus();
        } else {
            nameEdit.setFocusable(false);
            nameEdit.setFocusableInTouchMode(false);
        }

        // 单位属地
        if (!TextUtils.isEmpty(baseInfo.province) || !TextUtils.isEmpty(baseInfo.city) || !TextUtils.isEmpty(baseInfo.area)) {
            province = baseInfo.province;
            city = baseInfo.city;
            area = baseInfo.area;
            addressView.setText(baseInfo.province + " " + baseInfo.city + " " + baseInfo.area);
        }

        // 邮箱地址
        if (!TextUtils.isEmpty(baseInfo.email)) {
            emailEdit.setText(baseInfo.email);
        } else {
            emailEdit.setText("");
        }

        //服务标签
        if (baseInfo.servicetags != null && baseInfo.servicetags.length > 0) {
            // Each tag is prefixed with a comma and the first character is then dropped. For
            // example, tags ab and cd give ",ab,cd", which becomes "ab,cd".
            for (String tag : baseInfo.servicetags) {
                serviceTags += "," + tag;
            }
            if (!TextUtils.isEmpty(serviceTags)) {
                serviceTags = serviceTags.substring(1, serviceTags.length());
            }
            labelEdit.setText(serviceTags);
        } else {
            labelEdit.setText("");
        }
    }

    private void initViews() {
        phoneView = (TextView) findViewById(R.id.tv_phone);
        nameEdit = (EditText) findViewById(R.id.et_name);
        emailEdit = (EditText) findViewById(R.id.et_email);
        labelEdit = (EditText) findViewById(R.id.et_label);
        findViewById(R.id.ll_address).setOnClickListener(this);
        addressView = (TextView) findViewById(R.id.tv_address);
        submitView = (TextView) findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);
    }

    /**
     * The picker is built once and reused. Its listener stores only the three names; the three ids
     * are ignored.
     */
    private void showAreaPicker() {
        if (areaDialog == null) {
            areaDialog = new AreaPickerDialog(this, getResources().getString(R.string.unit_area), 3);
            areaDialog.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String province, String city, String town, int id1, int id2, int id3) {
                    TecCommissionerInfoActivity.this.province = province;
                    TecCommissionerInfoActivity.this.city = city;
                    TecCommissionerInfoActivity.this.area = town;
                    addressView.setText(TecCommissionerInfoActivity.this.province + " " + TecCommissionerInfoActivity.this.city + " " + TecCommissionerInfoActivity.this.area);
                }
            });
        }
        // Preselects the current values so reopening the picker shows the last choice.
        areaDialog.setSelectedValues(province, city, area);
        areaDialog.showAtLocation(addressView, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_address:
                // The keyboard is closed first so it does not stay over the picker, which opens at
                // the bottom of the screen.
                hideKeyboard();
                showAreaPicker();
                break;
            case R.id.tv_submit:
                if (validateInput()) {
                    submitInfo();
                }
                break;
        }
    }

    /**
     * All text values are trimmed, usertype is always "1", and servicetags is the comma-normalised
     * string that validateInput just produced.
     */
    private void submitInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phoneView.getText().toString().trim()); // 手机号
        params.put("usertype", "1"); // 用户类型
        params.put("truename", nameEdit.getText().toString().trim()); // 真实姓名
        params.put("province", province); //省份
        params.put("city", city); //城市
        params.put("area", area); //地区
        params.put("email", emailEdit.getText().toString().trim()); //邮箱地址
        params.put("servicetags", serviceTags);

        final RequestTask task = new RequestTask();
        task.setParams(params);
        task.setResponseClass(BaseResponse.class);
        task.setUrl(ApiConfig.getInstance().tecCommissionerSaveInfoUrl);
        TaskUtil.TaskThread taskThread = TaskUtil.createTaskThread(task, new TaskUtil.TaskCallback() {
            @Override
            public void onComplete(int resultCode, KyException ke, Bundle bundle) {
                dismissLoading();
                if (resultCode == 1) {
                    ToastUtil.showToast(TecCommissionerInfoActivity.this, "保存成功");
                    // Without the extra, the screen stays open after the toast so the user can
                    // keep editing.
                    if (needResult) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    handleTaskError(resultCode, ke);
                }
            }
        });
        addTaskThread(taskThread);
        startThread(taskThread);
    }

    /**
     * Checks run in order and stop at the first failure with a toast. The name must be 2 to 10
     * characters after trimming. At least one area part must be set. The email must pass
     * PhoneValidator, which gives no toast here. Every tag must be 2 to 8 characters.
     */
    private boolean validateInput() {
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

        // A failed email check returns false without showing a message from this method.
        if (!PhoneValidator.checkEmail(emailEdit.getText().toString().trim())) {
            return false;
        }

        if (TextUtils.isEmpty(labelEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, "请输入服务标签");
            return false;
        } else {
            serviceTags = labelEdit.getText().toString().trim();
            // Full-width commas typed on Chinese keyboards are turned into ASCII commas so both
            // separate tags.
            serviceTags = serviceTags.replaceAll("，", ",");

            // A limit of -1 keeps trailing empty pieces. For example, "ab,cd," splits into ab, cd
            // and an empty third entry, so the user is told the third tag is empty.
            String[] array = serviceTags.split(",", -1);
            for (int i = 0; i < array.length; i++) {
                if (TextUtils.isEmpty(array[i])) {
                    ToastUtil.showToast(TecCommissionerInfoActivity.this, "第" + (i + 1) + "个标签不能为空");
                    return false;
                }
                if (array[i].length() < 2 || array[i].length() > 8) {
                    ToastUtil.showToast(TecCommissionerInfoActivity.this, "第" + (i + 1) + "个标签的不符合2-8字符");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the keyboard when the screen closes, including after a successful save.
        hideKeyboard();
    }

    private void hideKeyboard() {
        // Does nothing when the soft input mode is already the hidden state or no view has focus.
        // HIDE_NOT_ALWAYS leaves a keyboard open if the user opened it explicitly.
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
