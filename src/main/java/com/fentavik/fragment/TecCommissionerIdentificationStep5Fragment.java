/*
 * Runs one step of a multi-step identification form: the user supplies a portrait photo, a
 * qualification file type, up to 10 qualification images and a three-party service agreement
 * image, and each image is uploaded as soon as it is passed in. createView takes the info record
 * from setInfo or the arguments, and initViews binds the views, then calls showInfo to load that
 * record into the views and the URL/type fields. The upload callbacks and the file-type dialog
 * update those same fields. Next runs validateInput, collectInfo and submit in that order; Up runs
 * collectInfo and hands info to the host activity, which onAttach casts to the step callback.
 */
package com.fentavik.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imnjh.imagepicker.f;
import com.keyi.middleplugin.imageupload.ImageUploadManager;
import com.keyi.middleplugin.imageupload.ImageUploadPicker;
import com.keyi.middleplugin.imageupload.UploadCallback;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.callback.TecCommissionerIdentificationCallback;
import com.fentavik.dialog.AreaPickerDialog;
import com.fentavik.protocol.data.TecCommissionerIdentificationStepResponse;
import com.fentavik.protocol.data.mode.QualificationProveInfo;
import com.fentavik.protocol.data.mode.TecCommissionerIdentificationInfo;
import com.fentavik.utils.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TecCommissionerIdentificationStep5Fragment extends LazyBaseFragment implements View.OnClickListener {

    private ImageView facePhotoView;

    /**
     * Clicking this view opens the picker for qualification images, which end up in imageGrid.
     */
    private ImageView proveView;

    private LinearLayout pictureLayout;

    /**
     * Holds the qualification images; its comma-separated URL string is read by validateInput and
     * collectInfo, and onClick caps it at 10 images.
     */
    private ImageUploadPicker imageGrid;

    private TextView fileTypeText;

    private ImageView protocolView;

    /**
     * Record shared across the step; it may still be null after createView, and collectInfo
     * creates one if so.
     */
    private TecCommissionerIdentificationInfo info;

    /**
     * Fallback ID from the "id" argument, sent by submit only when info.id is 0.
     */
    private int id = 0;

    private TecCommissionerIdentificationCallback stepListener;

    /**
     * 0 before any qualification upload, 1 after the latest one succeeded, 2 after one failed;
     * validateInput blocks only on 2, and a later success sets it back to 1.
     */
    private int uploadState = 0;

    /**
     * Created on first use in showFileTypeDialog and reused afterwards.
     */
    private AreaPickerDialog fileTypeDialog;

    /**
     * An empty string means not set; validateInput checks this with TextUtils.isEmpty, so showInfo
     * and the upload callbacks are what make it pass.
     */
    private String facePhotoUrl = "";
    /**
     * Filled only by collectInfo and read only by submit.
     */
    private String qualificationsUrls = "";
    private String qualificationsNames = "";
    private String fileType = "";
    /**
     * 1-based index of the chosen dialog entry, 0 when no type is set.
     */
    private int fileTypeId;
    private String protocolUrl = "";

    /**
     * 判断录入信息是否正确
     */
    private boolean validateInput() {
        // Checks run in a fixed order and return at the first failure, so only one toast appears
        // per click.
        if (TextUtils.isEmpty(facePhotoUrl)) {
            ToastUtil.showToast(getActivity(), "请上传个人照片");
            return false;
        }

        // Tests the label rather than fileType, so a type that showInfo loaded from info also
        // counts as chosen.
        if (TextUtils.isEmpty(fileTypeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择上传的资格证明文件类型");
            return false;
        }

        // Comes before the empty-grid check, so after a failed upload the user sees the failure
        // message rather than a request for images.
        if (uploadState == 2) {
            ToastUtil.showToast(getActivity(), "上传资格证明图片失败，请重新选择图片");
            return false;
        }

        if (TextUtils.isEmpty(imageGrid.getImageUrls())) {
            ToastUtil.showToast(getActivity(), "请上传资格证明图片");
            return false;
        }

        if (TextUtils.isEmpty(protocolUrl)) {
            ToastUtil.showToast(getActivity(), "请上传三方服务协议");
            return false;
        }

        return true;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Does nothing when the soft input mode is exactly STATE_HIDDEN; otherwise it hides the
        // keyboard only when a focused view with a window token exists.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                if (getActivity().getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
        }
    }

    /**
     * 显示用户信息
     */
    private void showInfo() {
        if (info == null) {
            return;
        }

        // A stored photo is both displayed and kept as facePhotoUrl, so it passes validation
        // without another upload; with no photo the placeholder image comes back.
        if (!TextUtils.isEmpty(info.facephoto)) {
            ImageLoader.getInstance().displayImage(info.facephoto, facePhotoView);
            facePhotoUrl = info.facephoto;
        } else {
            facePhotoUrl = "";
            facePhotoView.setImageResource(R.drawable.upload_pic);
        }

        // With no stored type, the label text is left as it is and only the fields are cleared.
        if (!TextUtils.isEmpty(info.zgzmlx)) {
            fileType = info.zgzmlx;
            fileTypeId = info.zgzmlxid;
            fileTypeText.setText(fileType);
        } else {
            fileType = "";
            fileTypeId = 0;
        }

        ArrayList<String> list = new ArrayList<>();
        list.clear();
        if(info.qualifications != null && info.qualifications.size()>0){
            for (int index=0;index<info.qualifications.size();index++){
                // Only entries whose name contains .jpg, .JPG, .png or .PNG are shown; for
                // example, names "1.jpg", "a.pdf" and "2.PNG" keep the first and third URLs.
                if(!info.qualifications.get(index).name.contains(".jpg") && !info.qualifications.get(index).name.contains(".JPG")
                        && !info.qualifications.get(index).name.contains(".png") &&!info.qualifications.get(index).name.contains(".PNG")){
                    continue;
                }
                list.add(info.qualifications.get(index).url);
            }
        }

        // With no usable image the grid keeps the empty list set in initViews.
        if (list.size() > 0) {
            imageGrid.setImageList(list);
        }

        // Here the extension test is on the URL, not the name; without a matching URL protocolUrl
        // is cleared, so validateInput will ask for a new agreement upload.
        if(info.sanfangxieyi!=null && !TextUtils.isEmpty(info.sanfangxieyi.url)){
            if(info.sanfangxieyi.url.contains(".jpg") || info.sanfangxieyi.url.contains(".JPG")
                   || info.sanfangxieyi.url.contains(".png") ||info.sanfangxieyi.url.contains(".PNG")){
                protocolUrl = info.sanfangxieyi.url;
                ImageLoader.getInstance().displayImage(protocolUrl, protocolView);
            }else{
                protocolUrl = "";
                protocolView.setImageResource(R.drawable.upload_pic);
            }
        }else{
            protocolUrl = "";
            protocolView.setImageResource(R.drawable.upload_pic);
        }
    }

    /**
     * 收集填写的信息
     */
    private void collectInfo() {
        // Copies the current fields into info, creating the record if needed, so both Up and Next
        // pass on a filled record.
        if(info == null){
            info = new TecCommissionerIdentificationInfo();
        }

        info.facephoto = facePhotoUrl;
        info.zgzmlx = fileType;
        info.zgzmlxid = fileTypeId;

        // The list is cleared or replaced before refilling, so calling this twice does not add the
        // entries twice.
        if(!TextUtils.isEmpty(imageGrid.getImageUrls())) {
            String[] urls = imageGrid.getImageUrls().split(",");
            if(info.qualifications != null){
                info.qualifications.clear();
            }else{
                info.qualifications = new ArrayList<QualificationProveInfo>();
            }

            qualificationsNames = "";
            // Each name comes from the position in the split array plus one, and an empty segment
            // is skipped but still counted: "u1,,u3" gives 1.jpg and 3.jpg, and the names string
            // ",1.jpg,3.jpg".
            for (int index=0;index<urls.length;index++){
                if(TextUtils.isEmpty(urls[index])){
                    continue;
                }
                QualificationProveInfo qualificationProveInfo = new QualificationProveInfo();
                qualificationProveInfo.url = urls[index];
                qualificationProveInfo.name = (index+1)+".jpg";
                qualificationsNames = qualificationsNames + "," + qualificationProveInfo.name;
                info.qualifications.add(qualificationProveInfo);
            }
            // Keeps the grid's raw string, including any empty segments.
            qualificationsUrls = imageGrid.getImageUrls();
            // Drops the leading comma the loop adds, turning ",1.jpg,3.jpg" into "1.jpg,3.jpg".
            if(!TextUtils.isEmpty(qualificationsNames)){
                qualificationsNames = qualificationsNames.substring(1,qualificationsNames.length());
            }
        }else{
            info.qualifications = new ArrayList<QualificationProveInfo>();
        }
        // The agreement entry is rebuilt on every call with a fixed name, even when protocolUrl is
        // empty.
        QualificationProveInfo sanfangxieyi = new QualificationProveInfo();
        sanfangxieyi.name = "三方服务协议.jpg";
        sanfangxieyi.url = protocolUrl;
        info.sanfangxieyi = sanfangxieyi;
    }


    /**
     * 提交数据
     */
    private void submit() {
        // Reads info and the qualification strings that collectInfo fills, so collectInfo must run
        // first, as onClick does.
        HashMap<String, String> params = new HashMap<>();
        // Prefers the ID already in info over the argument; for example, info.id 0 and id 42 send
        // "42", while info.id 7 sends "7".
        params.put("ID", "" + (info.id != 0 ? info.id : id));
        params.put("facephoto", info.facephoto);
        params.put("qualifications", qualificationsUrls);
        params.put("qualificationsname", qualificationsNames);
        // Sends the numeric type ID, not the label text.
        params.put("zgzmlx", "" + fileTypeId);
        params.put("sanfangxieyi", protocolUrl);
        params.put("sanfangxieyiname", "三方服务协议.jpg");

        final RequestTask request = new RequestTask();
        request.setParams(params);
        request.setResponseClass(TecCommissionerIdentificationStepResponse.class);
        request.setUrl(ApiConfig.getInstance().tecCommissionerIdentificationStep5Url);
        // The callback dismisses the loading indicator on every outcome, and treats code 1 as
        // success.
        TaskUtil.TaskThread thread = TaskUtil.createTaskThread(request, new TaskUtil.TaskCallback() {
            @Override
            public void onComplete(int code, KyException e, Bundle bundle) {
                dismissLoading();
                if (code == 1) {
                    TecCommissionerIdentificationStepResponse response = (TecCommissionerIdentificationStepResponse) request.getResponse();
                    if (response != null && response.data != null) {
                        // Storing the returned id means a later submit from this fragment reuses
                        // it, because of the preference in the ID parameter above.
                        info.id = response.data.id;

                        // The host is told only when the response carries data; on any other code
                        // the base class handles the error.
                        if (stepListener != null) {
                            stepListener.onTecCommissionerIdentificationResult(5, info);
                        }
                    }
                } else {
                    handleTaskError(code, e);
                }
            }
        });
        addTaskThread(thread);

        startThread(thread);
    }

    /**
     * 显示资格证明文件类型选择对话框
     */
    private void showFileTypeDialog() {
        if (fileTypeDialog == null) {
            // Built once; the listener attached below stays in place for the life of the fragment.
            fileTypeDialog = new AreaPickerDialog(getActivity(), getResources().getString(R.string.qualification_file_type), 1);
            fileTypeDialog.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String selectedName, String secondName, String thirdName, final int selectIndex, int secondIndex, int thirdIndex) {
                    fileType = selectedName;
                    // selectIndex starts at 0, so the first entry gives fileTypeId 1, which leaves
                    // 0 to mean no type.
                    fileTypeId = selectIndex + 1;
                    fileTypeText.setText(fileType);
                }
            });
        }
        // Preselects the current type so that reopening the dialog shows the last choice.
        fileTypeDialog.setSelectedValues(fileType, "", "");

        fileTypeDialog.showAtLocation(fileTypeText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * 功能描述:创建视图
     */
    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tec_commissioner_identification_step5_layout, null, false);
        Bundle args = getArguments();

        // Info passed through setInfo before the view is created wins over the
        // "com.fentavik.object" argument. Arguments must be present, since "id" is always read.
        if (info == null) {
            info = (TecCommissionerIdentificationInfo) args.getSerializable("com.fentavik.object");
        }
        // A missing "id" key reads as 0, which makes submit depend on info.id.
        id = args.getInt("id");
    }

    /**
     * 功能描述:懒加载
     */
    @Override
    protected void loadData() {

    }

    /**
     * 功能描述:设置信息
     */
    public void setInfo(TecCommissionerIdentificationInfo info) {
        // Call this before the view is created; otherwise the argument value is used instead.
        // After initViews, the new value is not shown until showInfo runs again.
        this.info = info;
    }

    /**
     * 功能描述:上传头像
     */
    public void uploadFacePhoto(final ArrayList<String> selectMedia, boolean isOriginal) {
        // A null or empty selection does nothing; paths that do not exist on disk are dropped
        // before the upload.
        if (selectMedia != null && selectMedia.size() > 0) {
            ArrayList<File> files = new ArrayList<>();
            for (String media : selectMedia) {
                File file = new File(media);
                if (file.exists()) {
                    files.add(file);
                }
            }
            // Every callback below dismisses this indicator again.
            showLoading();
            ImageUploadManager.getInstance().uploadFiles(files, null, true, new UploadCallback() {

                @Override
                public void onFailure() {
                    dismissLoading();
                }

                @Override
                public void onMessage(String message) {
                    dismissLoading();
                }

                @Override
                public void onSuccess(ArrayList<String> urls) {
                    // 上传成功
                    dismissLoading();
                    // Only the first returned URL is kept; it replaces any earlier photo and is
                    // the value validateInput and collectInfo read.
                    facePhotoUrl = urls.get(0);
                    ImageLoader.getInstance().displayImage(facePhotoUrl, facePhotoView);
                }
            });
        }
    }

    /**
     * 功能描述:上传协议
     */
    public void uploadProtocol(final ArrayList<String> selectMedia, boolean isOriginal) {
        // Filters paths the same way as uploadFacePhoto.
        if (selectMedia != null && selectMedia.size() > 0) {
            ArrayList<File> files = new ArrayList<>();
            for (String media : selectMedia) {
                File file = new File(media);
                if (file.exists()) {
                    files.add(file);
                }
            }
            showLoading();

            ImageUploadManager.getInstance().uploadFiles(files, null, true, new UploadCallback() {

                @Override
                public void onFailure() {
                    dismissLoading();
                }

                @Override
                public void onMessage(String message) {
                    dismissLoading();
                }

                @Override
                public void onSuccess(ArrayList<String> urls) {
                    // 上传成功
                    dismissLoading();
                    // Only the first returned URL is kept, replacing any earlier agreement; submit
                    // sends it as the agreement parameter.
                    protocolUrl = urls.get(0);
                    ImageLoader.getInstance().displayImage(protocolUrl, protocolView);
                }
            });
        }
    }

    /**
     * 功能描述:上传资格信息
     */
    public void uploadQualifications(final ArrayList<String> selectMedia, boolean isOriginal) {
        // Filters paths the same way as uploadFacePhoto.
        if (selectMedia != null && selectMedia.size() > 0) {
            ArrayList<File> files = new ArrayList<>();
            for (String media : selectMedia) {
                File file = new File(media);
                if (file.exists()) {
                    files.add(file);
                }
            }
            showLoading();

            ImageUploadManager.getInstance().uploadFiles(files, null, true, new UploadCallback() {

                @Override
                public void onFailure() {
                    // Marks the failure so validateInput rejects Next until a later upload
                    // succeeds.
                    uploadState = 2;
                    dismissLoading();
                    ToastUtil.showToast(getActivity(), getString(R.string.qiniu_file_fail));
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onSuccess(ArrayList<String> urls) {
                    // Passes the grid both the local paths and the returned URLs; the grid's URL
                    // string later feeds validation and collectInfo.
                    imageGrid.addImages(selectMedia);
                    // 上传成功
                    dismissLoading();
                    imageGrid.setUploadedUrls(selectMedia, urls);
                    uploadState = 1;
                }
            });
        }
    }

    /**
     * 功能描述:初始化视图
     */
    @Override
    protected void initViews() {
        // Needs rootView from createView; all views are bound before showInfo at the end writes
        // into them.
        facePhotoView = (ImageView) rootView.findViewById(R.id.iv_facephoto);
        facePhotoView.setOnClickListener(this);
        // Both image views are resized to 150 by 100 dp converted to pixels; the cast requires a
        // LinearLayout parent.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) facePhotoView.getLayoutParams();
        params.width = DensityUtil.dip2px(150.0F);
        params.height = DensityUtil.dip2px(100.0F);
        facePhotoView.setLayoutParams(params);

        proveView = (ImageView) rootView.findViewById(R.id.iv_prove);
        proveView.setOnClickListener(this);

        pictureLayout = (LinearLayout) rootView.findViewById(R.id.ll_upload_picture);
        // The grid is built inside pictureLayout, which holds the qualification thumbnails.
        imageGrid = new ImageUploadPicker(getActivity(), pictureLayout, false, 4, 10);
        imageGrid.setEditable(false);
        // Starting empty lets showInfo replace the list only when it has images to show.
        imageGrid.setImageList(new ArrayList<String>());

        rootView.findViewById(R.id.ll_prove_file_type).setOnClickListener(this);

        fileTypeText = (TextView)rootView.findViewById(R.id.tv_file_type);

        protocolView = (ImageView)rootView.findViewById(R.id.iv_protocol);
        protocolView.setOnClickListener(this);
        params = (LinearLayout.LayoutParams) protocolView.getLayoutParams();
        params.width = DensityUtil.dip2px(150.0F);
        params.height = DensityUtil.dip2px(100.0F);
        protocolView.setLayoutParams(params);

        rootView.findViewById(R.id.tv_up).setOnClickListener(this);
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);

        showInfo();
    }

    /**
     * 功能描述:点击事件处理
     */
    @Override
    public void onClick(View view) {
        // Every click hides the keyboard first.
        hideKeyboard();
        f imagePicker;
        // Each image case sets its own code, 3, 4 or 5, before passing it to the picker.
        int requestCode = 3;
        switch (view.getId()) {
            case R.id.iv_facephoto:
                // Storage permission is checked first; above LOLLIPOP_MR1 the camera permission is
                // checked too, while on older versions the camera is probed and a dialog is shown
                // if it is not available.
                if (checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 103)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (!checkPermission(getActivity(), Manifest.permission.CAMERA, 100)) {
                            return;
                        }
                    } else {
                        if (!isCameraAvailable()) {
                            showPermissionDialog(R.string.camera_permission_plugin, Manifest.permission.CAMERA);
                            return;
                        }
                    }

                    requestCode = 3;
                    imagePicker = f.a(getActivity());
                    imagePicker.d(R.string.common_confirm);
                    imagePicker.c(1);
                    imagePicker.a(true);
                    imagePicker.b(1);
                    imagePicker.a(requestCode);
                }
                break;

            case R.id.iv_prove:
                // Refuses a new pick once the grid holds 10 images.
                if (imageGrid.getImageCount() == 10) {
                    ToastUtil.showToast(getActivity(), "最多只能上传10张资格证明图片");
                    return;
                }

                if (checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 103)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (!checkPermission(getActivity(), Manifest.permission.CAMERA, 100)) {
                            return;
                        }
                    } else {
                        if (!isCameraAvailable()) {
                            showPermissionDialog(R.string.camera_permission_plugin, Manifest.permission.CAMERA);
                            return;
                        }
                    }

                    requestCode = 4;
                    imagePicker = f.a(getActivity());
                    imagePicker.a(true);
                    imagePicker.c(1);
                    imagePicker.d(R.string.common_confirm);
                    // Asks only for the free slots; for example, 7 images in the grid leave 3.
                    imagePicker.b(10 - imageGrid.getImageCount());
                    imagePicker.a(requestCode);
                }
                break;

            case R.id.ll_prove_file_type:
                showFileTypeDialog();
                break;

            case R.id.iv_protocol:
                if (checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 103)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (!checkPermission(getActivity(), Manifest.permission.CAMERA, 100)) {
                            return;
                        }
                    } else {
                        if (!isCameraAvailable()) {
                            showPermissionDialog(R.string.camera_permission_plugin, Manifest.permission.CAMERA);
                            return;
                        }
                    }

                    requestCode = 5;
                    imagePicker = f.a(getActivity());
                    imagePicker.d(R.string.common_confirm);
                    imagePicker.c(1);
                    imagePicker.a(true);
                    imagePicker.b(1);
                    imagePicker.a(requestCode);
                }
                break;

            case R.id.tv_up:
                // Up does not validate, so partial input is collected and handed back; nothing
                // happens without a host callback.
                if(stepListener != null){
                    collectInfo();
                    stepListener.onTecCommissionerIdentificationBack(info);
                }
                break;

            case R.id.tv_next:
                // Next collects and submits only after validation passes.
                if (validateInput()) {
                    collectInfo();
                    submit();
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the activity does not implement the step
        // callback, so every host activity must implement it.
        stepListener = (TecCommissionerIdentificationCallback) activity;
    }
}
