/*
 * Collects the second step of a team identification form (contact fields, a qualification document
 * type, up to 10 qualification images and one protocol image), posts it and reports the result to
 * the host activity. The host activity is cast to TeamIdentificationCallback on attach. initViews
 * binds the views, then fillForm copies any TeamIdentificationInfo from the arguments or setInfo
 * into them. uploadQualifications and uploadProtocol take local file paths, upload the files that
 * exist and record the returned URLs in the picker or in protocolUrl. On next, validateInput,
 * collectForm and submit run in that order, because submit reads the strings collectForm builds;
 * on back, only collectForm runs before the model goes to the callback.
 */
package com.fentavik.fragment.commissioner.team;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyi.middleplugin.imageupload.ImageUploadManager;
import com.keyi.middleplugin.imageupload.ImageUploadPicker;
import com.keyi.middleplugin.imageupload.UploadCallback;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.callback.TeamIdentificationCallback;
import com.fentavik.dialog.AreaPickerDialog;
import com.fentavik.fragment.LazyBaseFragment;
import com.fentavik.protocol.data.TeamIdentificationStepResponse;
import com.fentavik.protocol.data.mode.QualificationProveInfo;
import com.fentavik.protocol.data.mode.TeamIdentificationInfo;
import com.fentavik.utils.DensityUtil;
import com.fentavik.utils.PhoneValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TeamIdentificationStep2Fragment extends LazyBaseFragment implements View.OnClickListener {
    /**
     * Form model shared by fillForm, collectForm and submit; it stays null until the arguments or
     * setInfo supply one, or until collectForm creates an empty one.
     */
    private TeamIdentificationInfo teamInfo;
    private EditText companyInput;
    private EditText creditCodeInput;
    private EditText mobileInput;
    private EditText emailInput;
    private EditText phoneInput;
    private ImageView proveView;
    private LinearLayout uploadLayout;
    private ImageUploadPicker imageUploader;
    /**
     * Set only by the qualification upload callbacks; a failure (2) blocks validateInput until a
     * later upload succeeds and sets 1.
     */
    private int uploadState = 0; // 0 未操作  1 上传成功  2 上传失败
    /**
     * Comma-separated values built by collectForm and sent by submit; they keep their last values
     * when collectForm finds no image URLs.
     */
    private String qualificationUrls = "";
    private String qualificationNames = "";
    private TeamIdentificationCallback callback;
    private TextView fileTypeView;
    private String fileType = "";
    /**
     * 1-based id of the chosen document type, with 0 meaning none; submit sends it as zgzmlx.
     */
    private int fileTypeId;
    private ImageView protocolView;
    /**
     * URL of the uploaded or prefilled protocol image; an empty string means none, and
     * validateInput rejects that.
     */
    private String protocolUrl = "";
    private AreaPickerDialog fileTypeDialog;
    /**
     * ID taken from the fragment arguments; submit uses it as the record ID whenever teamInfo has
     * no nonzero id.
     */
    private int argId = 0;

    /**
     * Hides the soft keyboard from the focused view, and skips when nothing has focus or the
     * focused view has no window token, because hideSoftInputFromWindow needs that token.
     */
    private void hideKeyboard() {
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.team_identification_step2_layout, null, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both keys are optional: a missing object leaves teamInfo null, and a missing id
            // yields getInt's default of 0.
            teamInfo = (TeamIdentificationInfo) bundle.getSerializable("com.fentavik.object");
            argId = bundle.getInt("id");
        }
    }

    /**
     * Replaces the model without touching the views; fillForm runs only from initViews, so a later
     * call reaches collectForm and submit but not the visible fields.
     */
    public void setInfo(TeamIdentificationInfo info) {
        teamInfo = info;
    }

    @Override
    protected void loadData() {}

    public void uploadProtocol(final ArrayList<String> paths, boolean original) {
        // A null or empty list does nothing and shows no loading indicator.
        if (paths != null && paths.size() > 0) {
            ArrayList<File> files = new ArrayList<>();
            for (String path : paths) {
                File file = new File(path);
                // Paths whose file does not exist are dropped silently, so fewer files than paths
                // may be uploaded.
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
                public void onSuccess(ArrayList<String> result) {
                    dismissLoading();
                    // Only the first returned URL is kept and shown; a failure leaves the previous
                    // protocolUrl in place.
                    protocolUrl = result.get(0);
                    ImageLoader.getInstance().displayImage(protocolUrl, protocolView);
                }
            });
        }
    }

    public void uploadQualifications(final ArrayList<String> paths, boolean original) {
        if (paths != null && paths.size() > 0) {
            ArrayList<File> files = new ArrayList<>();
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    files.add(file);
                }
            }
            showLoading();
            ImageUploadManager.getInstance().uploadFiles(files, null, true, new UploadCallback() {
                @Override
                public void onFailure() {
                    // This failure state stays until another upload succeeds, so validateInput
                    // keeps rejecting the form in the meantime.
                    uploadState = 2;
                    dismissLoading();
                    ToastUtil.showToast(getActivity(), getString(R.string.qiniu_file_fail));
                }

                @Override
                public void onSuccess(ArrayList<String> result) {
                    // The local paths are added to the picker first and then paired with the
                    // returned URLs; getImageUrls, read by validateInput and collectForm, depends
                    // on that pairing.
                    imageUploader.addImages(paths);
                    dismissLoading();
                    imageUploader.setUploadedUrls(paths, result);
                    uploadState = 1;
                }
            });
        }
    }

    @Override
    protected void initViews() {
        companyInput = (EditText) rootView.findViewById(R.id.et_unit);
        creditCodeInput = (EditText) rootView.findViewById(R.id.et_unit_no);
        phoneInput = (EditText) rootView.findViewById(R.id.et_phone);
        emailInput = (EditText) rootView.findViewById(R.id.et_email);
        mobileInput = (EditText) rootView.findViewById(R.id.et_mobile_phone);
        proveView = (ImageView) rootView.findViewById(R.id.iv_prove);
        proveView.setOnClickListener(this);
        uploadLayout = (LinearLayout) rootView.findViewById(R.id.ll_upload_picture);
        imageUploader = new ImageUploadPicker(getActivity(), uploadLayout, false, 4, 10);
        imageUploader.setEditable(false);
        // Starts with an empty list, so getImageUrls stays empty until images are prefilled or
        // uploaded.
        imageUploader.setImageList(new ArrayList<String>());

        View fileTypeLayout = rootView.findViewById(R.id.ll_prove_file_type);
        fileTypeLayout.setOnClickListener(this);
        fileTypeView = (TextView) rootView.findViewById(R.id.tv_file_type);

        protocolView = (ImageView) rootView.findViewById(R.id.iv_protocol);
        protocolView.setOnClickListener(this);

        // Fixes the protocol thumbnail at 150 by 100 dp, converted to pixels; the cast requires
        // the view's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) protocolView.getLayoutParams();
        params.width = DensityUtil.dip2px(150.0F);
        params.height = DensityUtil.dip2px(100.0F);
        protocolView.setLayoutParams(params);

        rootView.findViewById(R.id.tv_up).setOnClickListener(this);
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);

        int visibility = 0; // 单位信息只在身份为 "2" 时显示
        if ("2".equals(UserSession.getUserAs())) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        rootView.findViewById(R.id.ll_unit_info).setVisibility(visibility);
        // fillForm runs last because it writes into every view looked up above.
        fillForm();
    }

    private void fillForm() {
        // With no model, the views keep their inflated contents.
        if (teamInfo == null) {
            return;
        }

        // Unit fields are filled only for identity "2", the only case in which their layout is
        // visible.
        if ("2".equals(UserSession.getUserAs())) {
            if (!TextUtils.isEmpty(teamInfo.company)) {
                companyInput.setText(teamInfo.company);
            } else {
                companyInput.setText("");
            }
            if (!TextUtils.isEmpty(teamInfo.creditcode)) {
                creditCodeInput.setText(teamInfo.creditcode);
            } else {
                creditCodeInput.setText("");
            }
        }

        if (!TextUtils.isEmpty(teamInfo.mobile)) {
            mobileInput.setText(teamInfo.mobile);
        } else {
            mobileInput.setText("");
        }
        if (!TextUtils.isEmpty(teamInfo.email)) {
            emailInput.setText(teamInfo.email);
        } else {
            emailInput.setText("");
        }
        if (!TextUtils.isEmpty(teamInfo.phone)) {
            phoneInput.setText(teamInfo.phone);
        } else {
            phoneInput.setText("");
        }

        // With no stored type name, fileTypeId resets to 0 even if the model holds an id, so the
        // type must be picked again.
        if (!TextUtils.isEmpty(teamInfo.zgzmlx)) {
            fileType = teamInfo.zgzmlx;
            fileTypeId = teamInfo.zgzmlxid;
            fileTypeView.setText(fileType);
        } else {
            fileType = "";
            fileTypeId = 0;
        }

        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.clear();
        if (teamInfo.qualifications != null && teamInfo.qualifications.size() > 0) {
            for (int i = 0; i < teamInfo.qualifications.size(); i++) {
                // Only entries whose name contains .jpg, .JPG, .png or .PNG are shown; for names
                // "1.jpg" and "scan.pdf", only the first url is added. Mixed case such as ".Jpg"
                // does not match.
                if (teamInfo.qualifications.get(i).name.contains(".jpg")
                        || teamInfo.qualifications.get(i).name.contains(".JPG")
                        || teamInfo.qualifications.get(i).name.contains(".png")
                        || teamInfo.qualifications.get(i).name.contains(".PNG")) {
                    imageUrls.add(teamInfo.qualifications.get(i).url);
                }
            }
        }
        // When nothing matches, the empty list set in initViews stays in place.
        if (imageUrls.size() > 0) {
            imageUploader.setImageList(imageUrls);
        }

        // The protocol check tests the URL rather than a name for those extensions; otherwise
        // protocolUrl is cleared and the upload placeholder is shown.
        if (teamInfo.sanfangxieyi != null && !TextUtils.isEmpty(teamInfo.sanfangxieyi.url)
                && (teamInfo.sanfangxieyi.url.contains(".jpg") || teamInfo.sanfangxieyi.url.contains(".JPG")
                        || teamInfo.sanfangxieyi.url.contains(".png") || teamInfo.sanfangxieyi.url.contains(".PNG"))) {
            protocolUrl = teamInfo.sanfangxieyi.url;
            ImageLoader.getInstance().displayImage(protocolUrl, protocolView);
        } else {
            protocolUrl = "";
            protocolView.setImageResource(R.drawable.upload_pic);
        }
    }

    /**
     * Checks fields in screen order and stops at the first failure; mobile and email rely on
     * PhoneValidator, and this method shows no toast for them.
     */
    private boolean validateInput() {
        if ("2".equals(UserSession.getUserAs())) { // 单位名称和统一社会信用代码 必输。
            if (TextUtils.isEmpty(companyInput.getText().toString().trim())) {
                ToastUtil.showToast(getActivity(), "请输入单位全称");
                return false;
            }
            if (TextUtils.isEmpty(creditCodeInput.getText().toString().trim())) {
                ToastUtil.showToast(getActivity(), "请输入统一社会信用代码");
                return false;
            }
        }

        // phoneInput is not checked here.
        if (!PhoneValidator.checkMobile(mobileInput.getText().toString().trim())) {
            return false;
        }

        if (!PhoneValidator.checkEmail(emailInput.getText().toString().trim())) {
            return false;
        }

        // Tests the displayed type text rather than fileTypeId; fillForm and the dialog always set
        // the two together.
        if (TextUtils.isEmpty(fileTypeView.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择上传的资格证明文件类型");
            return false;
        }

        // A failed last upload wins even if images from earlier uploads are present.
        if (uploadState == 2) {
            ToastUtil.showToast(getActivity(), "上传资格证明图片失败，请重新选择图片");
            return false;
        } else {
            if (TextUtils.isEmpty(imageUploader.getImageUrls())) {
                ToastUtil.showToast(getActivity(), "请上传资格证明图片");
                return false;
            }
        }
        if (TextUtils.isEmpty(protocolUrl)) {
            ToastUtil.showToast(getActivity(), "请上传三方服务协议");
            return false;
        }
        return true;
    }

    /**
     * Copies the views into teamInfo and builds the comma-separated qualification strings; submit
     * and the back callback both depend on it running first.
     */
    private void collectForm() {
        if (teamInfo == null) {
            teamInfo = new TeamIdentificationInfo();
        }
        if ("2".equals(UserSession.getUserAs())) { // 单位名称和统一社会信用代码 必输。
            teamInfo.company = companyInput.getText().toString().trim();
            teamInfo.creditcode = creditCodeInput.getText().toString().trim();
        }
        teamInfo.mobile = mobileInput.getText().toString().trim();
        teamInfo.email = emailInput.getText().toString().trim();
        teamInfo.phone = phoneInput.getText().toString().trim();
        teamInfo.zgzmlx = fileType;
        teamInfo.zgzmlxid = fileTypeId;

        // 资格证明 file
        if (!TextUtils.isEmpty(imageUploader.getImageUrls())) {
            // For "a,,b" the split gives ["a", "", "b"]; the empty entry is skipped, so the
            // records are a named 1.jpg and b named 3.jpg.
            String[] urls = imageUploader.getImageUrls().split(",");
            if (teamInfo.qualifications != null) {
                teamInfo.qualifications.clear();
            } else {
                teamInfo.qualifications = new ArrayList<>();
            }
            qualificationNames = "";
            for (int i = 0; i < urls.length; i++) {
                if (!TextUtils.isEmpty(urls[i])) {
                    QualificationProveInfo file = new QualificationProveInfo();
                    file.url = urls[i];
                    // The name comes from the position in the split array, skipped empty entries
                    // included, so the numbers can have gaps.
                    file.name = (i + 1) + ".jpg";
                    qualificationNames = qualificationNames + "," + file.name;
                    teamInfo.qualifications.add(file);
                }
            }
            qualificationUrls = imageUploader.getImageUrls();
            if (!TextUtils.isEmpty(qualificationNames)) {
                // Names are built as ",1.jpg,3.jpg"; dropping the first character gives
                // "1.jpg,3.jpg".
                qualificationNames = qualificationNames.substring(1, qualificationNames.length());
            }
        } else {
            // Clears the model's list but leaves qualificationUrls and qualificationNames as they
            // were.
            teamInfo.qualifications = new ArrayList<>();
        }

        // 三方协议 file
        QualificationProveInfo file = new QualificationProveInfo();
        file.name = "三方服务协议.jpg";
        file.url = protocolUrl;
        teamInfo.sanfangxieyi = file;
    }

    /**
     * Posts the form on a task thread; it must follow collectForm, which supplies
     * qualificationUrls and qualificationNames and leaves teamInfo non-null for the result
     * handler.
     */
    private void submit() {
        HashMap<String, String> params = new HashMap<String, String>();
        if ("2".equals(UserSession.getUserAs())) { // 单位名称和统一社会信用代码 必输。
            // Identity "2" sends type "3" with the unit fields; any other identity sends type "2"
            // without them.
            params.put("type", "3");
            params.put("company", companyInput.getText().toString().trim());
            params.put("creditcode", creditCodeInput.getText().toString().trim());
        } else {
            params.put("type", "2");
        }
        params.put("useras", UserSession.getUserAs());
        // With teamInfo.id 0 and argId 57, "57" is sent; a nonzero teamInfo.id always takes
        // precedence.
        params.put("ID", "" + ((teamInfo == null || teamInfo.id == 0) ? argId : teamInfo.id));
        params.put("mobile", mobileInput.getText().toString().trim());
        params.put("email", emailInput.getText().toString().trim());
        params.put("phone", phoneInput.getText().toString().trim());
        // Sends the picker's raw string, while the names skip empty entries, so the two lists
        // differ in length only when that string has empty items.
        params.put("qualifications", qualificationUrls); // 资格证明 file 逗号隔开
        params.put("qualificationsname", qualificationNames); // 资格证明 名称 逗号隔开
        // Sends the numeric id rather than the displayed type text.
        params.put("zgzmlx", "" + fileTypeId);
        params.put("sanfangxieyi", protocolUrl); // 三方服务协议 文件 图片
        params.put("sanfangxieyiname", "三方服务协议.jpg"); // 三方服务协议 文件 图片

        RequestTask task = new RequestTask();
        task.setParams(params);
        task.setResponseClass(TeamIdentificationStepResponse.class);
        task.setUrl(ApiConfig.getInstance().teamIdentificationStep2Url);
        // A resultCode of 1 is treated as success; every other code goes to handleTaskError.
        TaskUtil.TaskThread thread = TaskUtil.createTaskThread(task, (resultCode, exception, data) -> {
            dismissLoading();
            if (resultCode == 1) {
                TeamIdentificationStepResponse response = (TeamIdentificationStepResponse) task.getResponse();
                if (response != null && response.data != null) {
                    // Stores the server ID so a later submit reuses it; when the response or its
                    // data is null, the callback is not notified.
                    teamInfo.id = response.data.ID;
                    if (callback != null) {
                        // 2 identifies this step to the host.
                        callback.onTeamIdentificationResult(2, teamInfo);
                    }
                }
            } else {
                handleTaskError(resultCode, exception);
            }
        });
        addTaskThread(thread);
        startThread(thread);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click, before the switch.
        hideKeyboard();
        switch (view.getId()) {
            case R.id.tv_up:
                // Back collects without validating, so the model handed back keeps any partial
                // input.
                if (callback != null) {
                    collectForm();
                    callback.onTeamIdentificationBack(teamInfo);
                }
                break;
            case R.id.tv_next:
                if (validateInput()) {
                    collectForm();
                    submit();
                }
                break;
            case R.id.ll_prove_file_type:
                showFileTypeDialog();
                break;
            case R.id.iv_prove:
                // Blocks picking at exactly 10 images, the same limit that the remaining count
                // below is taken from.
                if (imageUploader.getImageCount() == 10) {
                    ToastUtil.showToast(getActivity(), "最多只能上传10张资格证明图片");
                    return;
                }
                // Storage permission is checked first (request code 103). On API 22 and lower,
                // permissions are granted at install time, so only isCameraAvailable is checked;
                // from API 23, CAMERA is checked with request code 100.
                if (checkPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", 103)) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (isCameraAvailable()) {
                            com.imnjh.imagepicker.f picker = com.imnjh.imagepicker.f.a(getActivity());
                            picker.a(true);
                            picker.c(1);
                            picker.d(R.string.common_confirm);
                            // The value passed is the remaining capacity out of 10; with 3 images
                            // already present, it is 7.
                            picker.b(10 - imageUploader.getImageCount());
                            picker.a(4);
                        } else {
                            showPermissionDialog(R.string.camera_permission_plugin, "android.permission.CAMERA");
                        }
                    } else {
                        if (checkPermission(getActivity(), "android.permission.CAMERA", 100)) {
                            com.imnjh.imagepicker.f picker = com.imnjh.imagepicker.f.a(getActivity());
                            picker.a(true);
                            picker.c(1);
                            picker.d(R.string.common_confirm);
                            picker.b(10 - imageUploader.getImageCount());
                            picker.a(4);
                        }
                    }
                }

                break;
            case R.id.iv_protocol:
                // Same permission flow as the qualification image, with different values passed to
                // the picker.
                if (checkPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", 103)) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (isCameraAvailable()) {
                            com.imnjh.imagepicker.f picker = com.imnjh.imagepicker.f.a(getActivity());
                            picker.d(R.string.common_confirm);
                            picker.c(1);
                            picker.a(true);
                            picker.b(1);
                            picker.a(5);
                        } else {
                            showPermissionDialog(R.string.camera_permission_plugin, "android.permission.CAMERA");
                        }
                    } else {
                        if (checkPermission(getActivity(), "android.permission.CAMERA", 100)) {
                            com.imnjh.imagepicker.f picker = com.imnjh.imagepicker.f.a(getActivity());
                            picker.d(R.string.common_confirm);
                            picker.c(1);
                            picker.a(true);
                            picker.b(1);
                            picker.a(5);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the dialog once and reuses it; its listener stores the chosen type name and id.
     */
    private void showFileTypeDialog() {
        if (fileTypeDialog == null) {
            fileTypeDialog = new AreaPickerDialog(getActivity(),
                    getResources().getString(R.string.qualification_file_type), 1);
            fileTypeDialog.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String level1, String level2, String level3, int index1, int index2, int index3) {
                    fileType = level1;
                    // index1 is 0-based, so the first entry gives id 1, which leaves 0 free to
                    // mean none.
                    fileTypeId = index1 + 1;
                    fileTypeView.setText(fileType);
                }
            });
        }

        // Preselects the current type each time the dialog is shown.
        fileTypeDialog.setSelectedValues(fileType, "", "");
        fileTypeDialog.showAtLocation(fileTypeView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TeamIdentificationCallback; otherwise this cast throws
        // ClassCastException during attach.
        callback = (TeamIdentificationCallback) activity;
    }
}
