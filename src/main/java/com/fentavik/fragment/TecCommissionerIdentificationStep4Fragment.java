/*
 * Collects an ID number and front and back ID photos for step 4 of a commissioner identification
 * flow, then sends them to the server and reports back to the host activity. createView reads the
 * record object and id from the arguments, and initViews binds the views and prefills them from
 * that record. Tapping a photo runs permission checks before opening the picker, and a picked
 * image is uploaded through onImagesSelected, which stores the returned URL in frontImageUrl or
 * backImageUrl. "Next" validates, copies the fields into info with collectInfo and posts them in
 * submitInfo, while "back" copies them and hands info to the listener unchecked.
 */
package com.fentavik.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.imnjh.imagepicker.f;
import com.keyi.middleplugin.imageupload.ImageUploadManager;
import com.keyi.middleplugin.imageupload.UploadCallback;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.callback.TecCommissionerIdentificationCallback;
import com.fentavik.protocol.data.TecCommissionerIdentificationStepResponse;
import com.fentavik.protocol.data.mode.TecCommissionerIdentificationInfo;
import com.fentavik.utils.DownloadPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TecCommissionerIdentificationStep4Fragment extends LazyBaseFragment implements View.OnClickListener {
    private TecCommissionerIdentificationCallback listener;
    /**
     * Fallback id for the submit request, used while info.id is still 0; it comes from the "id"
     * argument, which Bundle.getInt reads as 0 when absent.
     */
    private int recordId = 0;
    private TecCommissionerIdentificationInfo info;
    private EditText identityEdit;
    private ImageView frontImageView, backImageView;
    /**
     * Both URLs start empty, so validateInput rejects the form until an upload or a prefilled
     * record supplies each one.
     */
    private String frontImageUrl = "", backImageUrl = "";

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tec_commissioner_identification_step4_layout, null, false);

        Bundle bundle = getArguments();
        // An info object given through setInfo before the view is created is kept over the
        // argument; getArguments must not be null here or the bundle calls throw.
        if (info == null) {
            info = (TecCommissionerIdentificationInfo) bundle.getSerializable("com.fentavik.object");
        }
        recordId = bundle.getInt("id");
    }

    /**
     * fillViews runs only from initViews, so calling this after the views are filled changes what
     * is submitted but not what is shown.
     */
    public void setInfo(TecCommissionerIdentificationInfo info) {
        this.info = info;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        identityEdit = (EditText) rootView.findViewById(R.id.et_identity);
        frontImageView = (ImageView) rootView.findViewById(R.id.iv_identity_1);
        frontImageView.setOnClickListener(this);
        backImageView = (ImageView) rootView.findViewById(R.id.iv_identity_2);
        backImageView.setOnClickListener(this);
        rootView.findViewById(R.id.tv_up).setOnClickListener(this);
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);

        // Runs after the views are bound because fillViews writes into identityEdit and both image
        // views.
        fillViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TecCommissionerIdentificationCallback, otherwise this
        // cast throws ClassCastException on attach.
        listener = (TecCommissionerIdentificationCallback) activity;
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.iv_identity_1:
                // Storage permission is checked first (request code 103); above API 22 the camera
                // is then checked as a permission (code 100), and on older versions
                // isCameraAvailable probes it instead. The picker opens in this click only when
                // every check passes.
                if (checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 103)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (checkPermission(getActivity(), Manifest.permission.CAMERA, 100)) {
                            // The 1 here and the 2 below are the same codes onImagesSelected uses
                            // for the front and back photos.
                            showImagePicker(1);
                        }
                    } else {
                        if (isCameraAvailable()) {
                            showImagePicker(1);
                        } else {
                            showPermissionDialog(R.string.camera_permission_plugin, Manifest.permission.CAMERA);
                        }
                    }
                }
                break;
            case R.id.iv_identity_2:
                if (checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 103)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (checkPermission(getActivity(), Manifest.permission.CAMERA, 100)) {
                            showImagePicker(2);
                        }
                    } else {
                        if (isCameraAvailable()) {
                            showImagePicker(2);
                        } else {
                            showPermissionDialog(R.string.camera_permission_plugin, Manifest.permission.CAMERA);
                        }
                    }
                }

                break;
            case R.id.tv_up:
                // Going back copies the current input into info without validation, so a
                // half-filled form is still handed to the host.
                if (listener != null) {
                    collectInfo();
                    listener.onTecCommissionerIdentificationBack(info);
                }
                break;
            case R.id.tv_next:
                // Validation comes before collectInfo, so invalid input leaves info unchanged.
                if (validateInput()) {
                    collectInfo();
                    submitInfo();
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown as a toast. The trimmed ID
     * must be 15 or 18 characters long, e.g. 17 characters fails the second check even when both
     * photos are set.
     */
    private boolean validateInput() {
        String errMsg = "";
        if (TextUtils.isEmpty(identityEdit.getText().toString().trim())) {
            errMsg = "请输入身份证号码";
        } else if (identityEdit.getText().toString().trim().length() != 15 && identityEdit.getText().toString().trim().length() != 18) {
            errMsg = "请输入正确的身份证号码";
        } else if (TextUtils.isEmpty(frontImageUrl)) {
            errMsg = "请上传身份证正面照片";
        } else if (TextUtils.isEmpty(backImageUrl)) {
            errMsg = "请上传身份证反面照片";
        }

        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtil.showToast(getActivity(), errMsg);
            return false;
        }
        return true;
    }

    private void showImagePicker(final int type) {
        f imagePicker = f.a(getActivity());
        imagePicker.d(R.string.common_confirm);
        imagePicker.c(2);
        imagePicker.e(3);
        imagePicker.a(true);
        imagePicker.a(DownloadPathUtils.getImagePath());
        imagePicker.a(type);
    }

    private void hideKeyboard() {
        // Nothing is hidden when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN
        // or no focused view with a window token exists; getActivity() must be attached here.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void fillViews() {
        // With no record, the views and both URL fields stay as they are.
        if (info == null) return;
        identityEdit.setText(!TextUtils.isEmpty(info.idnumb) ? info.idnumb : "");
        if (!TextUtils.isEmpty(info.idcard_pros)) {
            ImageLoader.getInstance().displayImage(info.idcard_pros, frontImageView);
            // A prefilled URL counts as uploaded, so an existing record passes validation without
            // picking the photo again.
            frontImageUrl = info.idcard_pros;
        } else {
            frontImageView.setImageResource(R.drawable.ic_identity_1);
        }
        if (!TextUtils.isEmpty(info.idcard_cons)) {
            ImageLoader.getInstance().displayImage(info.idcard_cons, backImageView);
            backImageUrl = info.idcard_cons;
        } else {
            backImageView.setImageResource(R.drawable.ic_identity_2);
        }
    }

    private void collectInfo() {
        // Creating the object when missing means back and submit always have a non-null info to
        // send.
        if (info == null) info = new TecCommissionerIdentificationInfo();
        info.idnumb = identityEdit.getText().toString().trim();
        info.idcard_pros = frontImageUrl;
        info.idcard_cons = backImageUrl;
    }

    private void submitInfo() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The record's own id wins once it is non-zero; otherwise the id from the arguments is
        // sent, e.g. info.id 0 and recordId 7 give "7".
        paramsMap.put("ID", info.id != 0 ? (info.id + "") : (recordId + ""));
        paramsMap.put("idnumb", info.idnumb);
        paramsMap.put("idcard_pros", info.idcard_pros);
        paramsMap.put("idcard_cons", info.idcard_cons);

        final RequestTask request = new RequestTask();
        request.setParams(paramsMap);
        request.setResponseClass(TecCommissionerIdentificationStepResponse.class);
        request.setUrl(ApiConfig.getInstance().tecCommissionerIdentityUrl);
        TaskUtil.TaskThread thread = TaskUtil.createTaskThread(request, new TaskUtil.TaskCallback() {
            @Override
            public void onComplete(int status, KyException e, Bundle bundle) {
                dismissLoading();
                // Status 1 is success; a null response or null data is then ignored without
                // notifying the listener.
                if (status == 1) {
                    TecCommissionerIdentificationStepResponse ret = (TecCommissionerIdentificationStepResponse) request.getResponse();
                    if (ret != null && ret.data != null) {
                        // Keeping the id the server returns means later submits send it instead of
                        // recordId.
                        info.id = ret.data.id;
                        if (listener != null)
                            listener.onTecCommissionerIdentificationResult(4, info);
                    }
                } else {
                    // Every non-success status goes to the base fragment's error handling with the
                    // exception.
                    handleTaskError(status, e);
                }
            }
        });
        addTaskThread(thread);
        startThread(thread);
    }

    public void onImagesSelected(final int type, ArrayList<String> datas, boolean isOriginal) {
        // Only the first selected path is uploaded; a null or empty list returns without showing
        // the loading indicator.
        if (datas != null && datas.size() > 0) {
            File file = new File(datas.get(0));
            showLoading();
            ImageUploadManager.getInstance().upload(file, null, true, new UploadCallback() {

                @Override
                public void onSuccess(ArrayList<String> urlList) {
                    // Only the loading indicator is cleared here; the URL is stored in
                    // onFileUploaded.
                    dismissLoading();
                }

                @Override
                public void onFileUploaded(String imageUrl) {
                    dismissLoading();
                    // type 1 is the front side of the ID card, type 2 the back side
                    switch (type) {
                        case 1:
                            // The stored URL is what validateInput and collectInfo read later, so
                            // a new upload replaces the prefilled one.
                            frontImageUrl = imageUrl;
                            ImageLoader.getInstance().displayImage(imageUrl, frontImageView);
                            break;
                        case 2:
                            backImageUrl = imageUrl;
                            ImageLoader.getInstance().displayImage(imageUrl, backImageView);
                            break;
                    }
                }

                @Override
                public void onFailure() {
                    // A failed upload leaves the earlier URL and image in place, so the previous
                    // photo is still submitted.
                    dismissLoading();
                }
            });
        }
    }
}
