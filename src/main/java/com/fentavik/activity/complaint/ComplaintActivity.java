/*
 * Complaint form where the user writes the content, attaches up to 10 pictures, gives a reporter
 * name and enters an SMS code sent to the session mobile number, then submits it to the server.
 * onCreate reads the target's name and user id, builds the views, and shows the target name and
 * phone number. Tapping "add picture" checks the picture limit and the storage and camera
 * permissions, then opens an image picker. Selections that come back with request code 0 are
 * uploaded, and they are added to the picker only when the upload succeeds. Requesting a code
 * starts a 60-second countdown that locks the button. Submitting hides the keyboard, checks three
 * fields and posts the form, and on success it shows a toast and closes.
 */
package com.fentavik.activity.complaint;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyi.middleplugin.imageupload.ImageUploadManager;
import com.keyi.middleplugin.imageupload.ImageUploadPicker;
import com.keyi.middleplugin.imageupload.UploadCallback;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ComplaintActivity extends SideTransitionBaseActivity implements View.OnClickListener {

    private EditText contentInput;
    private LinearLayout pictureContainer;
    private EditText fromNameInput;
    private TextView phoneView;
    private EditText codeInput;
    private TextView getCodeView;

    private TextView toNameView;
    private ImageUploadPicker uploadPicker;
    /**
     * Set to 1 after a successful upload and to 2 after a failed one.
     */
    private int uploadState;
    /**
     * Replaced by the "to_user_id" extra when extras exist, and that lookup gives null if the key
     * is missing.
     */
    private String toUserId = "";

    private String toName = "";

    //验证码倒计时(s)
    private int countdownSeconds = 0;

    private void submitComplaint() {
        // The mobile number comes from the session rather than from phoneView, but initData fills
        // phoneView with the same value. "source" is always "2".
        HashMap<String, String> map = new HashMap<>();
        map.put("tousername", toUserId);
        map.put("toname", toName);
        map.put("message", contentInput.getText().toString());
        map.put("pictures", uploadPicker.getImageUrls());
        map.put("contact", fromNameInput.getText().toString());
        map.put("mobile", UserSession.getMobile());
        map.put("captcha", codeInput.getText().toString());
        map.put("source", "2");
        RequestTask task = new RequestTask();
        task.setParams(map);
        task.setResponseClass(BaseResponse.class);
        task.setUrl(ApiConfig.getInstance().complaintSubmitUrl);
        TaskUtil.TaskThread taskThread = TaskUtil.createTaskThread(task, (resultCode, e, bundle) -> {
            dismissLoading();
            // Only result code 1 counts as success; every other code goes to handleTaskError.
            if (resultCode == 1) {
                ToastUtil.showToast(ComplaintActivity.this, "提交成功！");
                finish();
            } else {
                handleTaskError(resultCode, e);
            }
        });
        addTaskThread(taskThread);
        startThread(taskThread);
    }

    private void initData() {
        toNameView.setText(toName);
        phoneView.setText(UserSession.getMobile());
    }

    //计时器
    private void startTimer() {
        // The button stays unclickable during the countdown, so no second code request can start.
        getCodeView.setClickable(false);
        countdownSeconds = 60;
        getCodeView.setText(String.format(getString(R.string.timer_count), String.valueOf(countdownSeconds)));

        // The runnable posts itself again every second. The label starts at 60 and shows 59 down
        // to 1 on the next 59 runs. On the 60th run the count reaches 0, the request label returns
        // and the button becomes clickable again.
        getCodeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                if (countdownSeconds > 0) {
                    getCodeView.postDelayed(this, 1000);
                    getCodeView.setText(String.format(getString(R.string.timer_count), String.valueOf(countdownSeconds)));
                } else {
                    getCodeView.setText(R.string.timer_request_code);
                    getCodeView.setClickable(true);
                }
            }
        }, 1000);
    }

    /**
     * Fields are checked in order and the first empty one wins. For example, blank content shows
     * only the content prompt even if the other fields are also empty. Trimming means a field with
     * only whitespace counts as empty.
     */
    private boolean checkInput() {
        String msg;
        if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
            msg = "请输入举报内容！";
        } else if (TextUtils.isEmpty(fromNameInput.getText().toString().trim())) {
            msg = "请输入举报人！";
        } else if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            msg = "请输入验证码！";
        } else {
            return true;
        }
        ToastUtil.showToast(ComplaintActivity.this, msg);
        return false;
    }

    /**
     * 隐藏输入法
     */
    private void hideSoftInput() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void initViews() {
        toNameView = findViewById(R.id.tv_to_name);
        contentInput = findViewById(R.id.et_content);
        pictureContainer = findViewById(R.id.ll_upload_picture);
        uploadPicker = new ImageUploadPicker(ComplaintActivity.this, pictureContainer, false, 4, 10);
        uploadPicker.setEditable(true);
        uploadPicker.setOnAddClickListener(() -> {
            // This limit of 10 matches the remaining-slot count passed to the picker below.
            if (uploadPicker.getImageCount() == 10) {
                ToastUtil.showToast(ComplaintActivity.this, "最多只能上传10张图片");
                return;
            }
            // Storage permission is checked first, with request code 103, and the camera is
            // checked only once storage is granted.
            boolean permissionGranted = checkPermission(ComplaintActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, 103);
            if (permissionGranted) {
                // API levels above LOLLIPOP_MR1 have runtime permissions, so they get the
                // permission check. Older levels probe the camera directly and show a dialog if it
                // is unavailable.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    permissionGranted = checkPermission(ComplaintActivity.this,
                            Manifest.permission.CAMERA, 100);
                } else {
                    permissionGranted = isCameraAvailable();
                    if (!permissionGranted) {
                        showPermissionDialog(R.string.camera_permission_plugin, Manifest.permission.CAMERA);
                    }
                }
                if (permissionGranted) {
                    com.imnjh.imagepicker.f imagePicker = com.imnjh.imagepicker.f.a(ComplaintActivity.this);
                    imagePicker.a(true);
                    imagePicker.c(1);
                    imagePicker.d(R.string.common_confirm);
                    // Receives 10 minus the current count, for example 3 when 7 pictures are
                    // already attached.
                    imagePicker.b(10 - uploadPicker.getImageCount());
                    imagePicker.a(0);
                }
            }
        });
        // Starts with an empty picture list, so the first count is 0.
        uploadPicker.setImageList(new ArrayList<String>());
        fromNameInput = findViewById(R.id.et_from_name);
        phoneView = findViewById(R.id.tv_phone);
        codeInput = findViewById(R.id.et_code);
        getCodeView = findViewById(R.id.tv_get_check_code);
        // The code button and the submit button both go through onClick.
        getCodeView.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    private void requestVerifyCode() {
        HashMap<String, String> map = new HashMap<>();
        // phoneView holds the session mobile number that initData set.
        map.put("mobile", phoneView.getText().toString().trim());
        map.put("serviceType", "7");
        map.put("useras", UserSession.getUserAs());

        RequestTask task = new RequestTask();
        task.setParams(map);
        task.setResponseClass(BaseResponse.class);
        task.setUrl(ApiConfig.getInstance().sendCheckCodeUrl);
        // On failure the button is unlocked and the count reset, so the user can ask for another
        // code. Only success starts the countdown.
        TaskUtil.TaskThread taskThread = TaskUtil.createTaskThread(task, (resultCode, e, bundle) -> {
            dismissLoading();
            if (resultCode == 1) {
                startTimer();
            } else {
                getCodeView.setClickable(true);
                countdownSeconds = 0;
                handleTaskError(resultCode, e);
            }
        });
        addTaskThread(taskThread);
        startThread(taskThread);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed picker result with request code 0 triggers an upload.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            ArrayList<String> images = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
            if (null != images && images.size() > 0) {
                ArrayList<File> files = new ArrayList<>();
                // The pictures and their keys are paired by position, so a missing file leaves both.
                images.removeIf(filePath -> !new File(filePath).exists());
                for (String filePath : images) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        files.add(file);
                    }
                }
                // Both the failure and the success callbacks call dismissLoading, so the loading
                // state is cleared either way.
                showLoading();
                ImageUploadManager.getInstance().uploadFiles(files, null, true, new UploadCallback() {
                    @Override
                    public void onFailure() {
                        uploadState = 2;
                        dismissLoading();
                        ToastUtil.showToast(ComplaintActivity.this, getString(R.string.qiniu_file_fail));
                    }

                    @Override
                    public void onMessage(String progress) {
                    }

                    @Override
                    public void onSuccess(ArrayList<String> keyList) {
                        // Pictures appear in the picker only after a successful upload. On failure
                        // nothing is added and only a toast is shown.
                        uploadPicker.addImages(images);
                        dismissLoading();
                        uploadPicker.setUploadedUrls(images, keyList);
                        uploadState = 1;
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_check_code:
                requestVerifyCode();
                break;
            case R.id.tv_submit:
                // The keyboard is hidden before validation, so any prompt toast is not hidden
                // behind it.
                hideSoftInput();
                if (checkInput()) {
                    submitComplaint();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // With no extras, toName and toUserId keep their empty defaults.
        if (null != bundle) {
            toName = bundle.getString("to_name");
            toUserId = bundle.getString("to_user_id");
        }
        // initViews needs the content view in place because it looks up views by id.
        initContentView("举报", R.layout.complaint_activity_layout, false, 0);
        initViews();
        initData();
    }
}
