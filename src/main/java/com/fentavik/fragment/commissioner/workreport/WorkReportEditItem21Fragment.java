/*
 * Keeps the list of attachments for one report section. Rows come first from the report's own
 * files, and the user can then pick a local file, which is checked for type and size, uploaded,
 * and added as a row. The attachments map and the lastAttachmentKey counter are the shared state:
 * each row's delete action removes its key from the map, and save sends every remaining entry's
 * name and URL to the host activity. Tapping a row opens a local or cached copy when one exists,
 * and otherwise downloads it through OkHttp. The download callbacks post messages to the handler,
 * which closes the progress dialog and shows a toast.
 */
package com.fentavik.fragment.commissioner.workreport;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.keyi.middleplugin.imageupload.ImageUploadManager;
import com.keyi.middleplugin.imageupload.UploadCallback;
import com.keyi.middleplugin.utils.FileUtils;
import com.keyi.middleplugin.utils.ToastUtil;
import com.fentavik.R;
import com.fentavik.callback.WorkReportCallback;
import com.fentavik.dialog.DownloadDialog;
import com.fentavik.fragment.LazyBaseFragment;
import com.fentavik.protocol.data.mode.QualificationProveInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailInfo;
import com.fentavik.utils.DownloadPathUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

public class WorkReportEditItem21Fragment extends LazyBaseFragment implements View.OnClickListener {
    private WorkReportCallback listener;
    /**
     * Null when the arguments hold no object; initViews then adds no starting rows.
     */
    private WorkReportDetailInfo reportInfo;
    private LinearLayout attachmentContainer;
    //附件集合
    private HashMap<Integer, Object> attachments = new HashMap<>();
    /**
     * Highest key handed out so far. It only grows, so deleted rows leave gaps and keys can go
     * above the ten-attachment limit.
     */
    private int lastAttachmentKey = 0;
    /**
     * Created on the first download and reused afterwards; showProgress only updates its URL and
     * shows it again.
     */
    private DownloadDialog progressDialog = null;
    private ScrollView scrollView;

    //是否可编辑
    private boolean editable = true;

    /**
     * Rows loaded from the report have an empty localPath and a server URL. Rows from an upload
     * hold both the picked file's path and the URL the upload returned.
     */
    public class Attachment {
        public String name;
        public String url;
        public String localPath;
    }

    /**
     * Receives the download outcomes posted from downloadFile: 2 means the download failed and 3
     * means it succeeded. Progress messages use what 1, which matches no case and is ignored.
     * Returning false leaves the message unconsumed.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showToast(getActivity(), "文档链接有问题");
                    //下载失败
                    break;
                case 3:
                    //下载成功
                    // Once the fragment has left its activity, there is no one to tell.
                    if (isAdded()) {
                        // A finished download is only saved; the user has to tap the row again,
                        // and that tap finds the cached file and opens it.
                        ToastUtil.showToast(getActivity(), getResources().getString(R.string.download_successfully) + "，请重新点击打开文件");
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * The file is opened in whatever app handles its MIME type, which is taken from the file name.
     * If no app can open it, the exception is printed and nothing is shown.
     */
    private void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getActivity(), "com.fentavik.longyan.provider", file);
        }else {
            //7.0以下，如果直接拿到文件的路径，可以直接转换为Uri
            uri = Uri.fromFile(file);
        }
        // Without this grant the receiving app cannot read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, FileUtils.getMimeType(file.getName()));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file is saved in the shared download directory under fileName. That is the same path the
     * tap handlers check before downloading, so a second tap opens the saved copy.
     */
    private void downloadFile(String url, final String fileName) {
        showProgress(url);

        GetBuilder builder = OkHttpUtils.get();
        builder.url(url);
        builder.build().execute(new FileCallBack(DownloadPathUtils.getDownloadPath(), fileName) {
            @Override
            public void inProgress(float progress, long total) {
                // The fraction is scaled and truncated to a whole percent, so 0.456 becomes 45 and
                // 1.0 becomes 100.
                int percent = (int) (progress * 100);
                if (percent < 100) {
                    percent = percent % 100;
                }

                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = percent;
                message.sendToTarget();
            }

            @Override
            public void onError(Call call, Exception e) {
                Message message = handler.obtainMessage();
                message.what = 2;
                message.sendToTarget();
            }

            @Override
            public void onResponse(File response) {
                Message message = handler.obtainMessage();
                message.what = 3;
                message.obj = fileName;
                message.sendToTarget();
            }
        });
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.work_report_form_item21_layout, null, false);

        Bundle bundle = getArguments();
        reportInfo = (WorkReportDetailInfo) bundle.getSerializable("com.fentavik.object");
        editable = bundle.getBoolean("com.fentavik.boolean");
    }

    @Override
    protected void initViews() {
        scrollView = rootView.findViewById(R.id.scrollview);
        attachmentContainer = rootView.findViewById(R.id.ll_other_file);

        rootView.findViewById(R.id.tv_model).setOnClickListener(this);
        rootView.findViewById(R.id.tv_add).setOnClickListener(this);

        rootView.findViewById(R.id.tv_save).setOnClickListener(this);

        // Only the ll_bottom section is hidden in read-only mode; in addAttachmentView each row's
        // delete button follows the same flag.
        if (editable){
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        }else {
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }

        // reportInfo.file must not be null when reportInfo is set. For n existing files the keys
        // are 1..n and lastAttachmentKey ends at n. With 3 files, the next upload gets key 4. An
        // empty localPath makes a tap fetch the file from its URL.
        if (reportInfo != null && reportInfo.file.size() > 0){
            for (int i = 0; i < reportInfo.file.size(); i++) {
                Attachment info = new Attachment();
                info.name = reportInfo.file.get(i).name;
                info.url = reportInfo.file.get(i).url;
                info.localPath = "";

                lastAttachmentKey = i + 1;
                attachments.put(lastAttachmentKey, info);

                // Rows are added in the order of the report's file list.
                addAttachmentView(lastAttachmentKey, info);
            }
        }
    }

    @Override
    protected void loadData() {

    }

    /**
     * 调用系统文件
     */
    public void chooseFile() {
        // Any MIME type can be picked here; isAllowedType filters the choice only after the result
        // returns under request code 101.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 101);
    }

    /**
     * Returns an existing file's path, null when the pre-KitKat query throws, or "" when the URI
     * is null or the resolved path does not exist. The caller treats null and "" alike and stops.
     */
    private String resolveFilePath(Intent data) {
        Uri uri = data.getData();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4以上的处理方式
            if (uri != null) {
                String filePath = FileUtils.getPath(getActivity(), uri);
                if (filePath != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        return file.toString();
                    }
                }
            }
        } else {
            //4.4以下的处理方式
            try {
                // Pre-KitKat: the picker's URI is queried with no projection, and the file path is
                // read from the DATA column of the first row.
                Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                if (cursor == null) {
                    // When the provider returns no cursor, the raw path part of the URI is used as
                    // the file path.
                    return uri.getPath();
                } else {
                    cursor.moveToFirst();
                    return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                return null;
            }
        }

        return "";
    }

    /**
     * index is the row's key in attachments. The delete handler captures it so it removes exactly
     * this entry. A null info adds no row.
     */
    private void addAttachmentView(final int index, final Attachment info) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tec_commissioner_add_file_item_layout, null, false);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvDelete = view.findViewById(R.id.tv_delete);

        tvDelete.setVisibility(editable ? View.VISIBLE : View.GONE);

        if (info != null) {
            // A row with no name is labelled "文件".
            tvName.setText(TextUtils.isEmpty(info.name) ? "文件" : info.name);

            tvName.setOnClickListener(v -> {
                if (TextUtils.isEmpty(info.localPath)) {
                    // For ".../a/b.doc", nameUrl is "/b.doc", the extension is ".doc", and the
                    // cache name is the URL's hashCode() followed by ".doc"; a last segment
                    // without "." gives no extension.
                    String nameUrl = info.url.substring(info.url.lastIndexOf("/"));
                    String nameExt = nameUrl.contains(".") ? nameUrl.substring(nameUrl.lastIndexOf(".")) : "";
                    // hashCode() can be negative, giving a cache name such as "-12345.doc". Equal
                    // URLs always map to the same name, so the cache lookup is stable.
                    String name = info.url.hashCode() + nameExt;
                    File file = new File(DownloadPathUtils.getDownloadPath() + "/" + name);
                    if (file.exists()) {
                        openFile(file);
                    } else {
                        downloadFile(info.url, name);
                    }
                } else {
                    openFile(new File(info.localPath));
                }
            });

            // lastAttachmentKey is left unchanged, so the other rows keep their keys.
            tvDelete.setOnClickListener(v -> {
                // The view and the map entry are removed together, so submitAttachments sends only
                // the rows still on screen.
                attachmentContainer.removeView(view);
                attachments.remove(index);
            });

            attachmentContainer.addView(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 101:
                // A cancelled pick or a result with no data is ignored.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final Attachment info = new Attachment();
                    info.localPath = resolveFilePath(data);
                    // The checks run in order: path, then type, then size. The type and size
                    // checks each show their own toast on failure, but an unresolved path returns
                    // silently.
                    if (TextUtils.isEmpty(info.localPath)) {
                        return;
                    } else {
                        if (!isAllowedType(info.localPath)) {
                            return;
                        }

                        if (!isAllowedSize(info.localPath)) {
                            return;
                        }
                    }
                    // The loading indicator is closed in each of the three upload callbacks.
                    showLoading();

                    ImageUploadManager.getInstance().upload(new File(info.localPath), null, true, new UploadCallback() {
                        @Override
                        public void onFailure() {
                            dismissLoading();

                            ToastUtil.showToast(getActivity(), getString(R.string.qiniu_file_fail));
                        }

                        @Override
                        public void onFileUploaded(String picUrl) {
                            info.url = picUrl;
                            info.name = FileUtils.getFileName(info.localPath);

                            // The key is taken only after a successful upload. With keys 1 to 3
                            // held, the next upload gets key 4, and so does the next after a
                            // deleted row's gap.
                            lastAttachmentKey++;
                            attachments.put(lastAttachmentKey, info);

                            addAttachmentView(lastAttachmentKey, info);

                            dismissLoading();

                            // Scrolls to the end so the row just added is visible.
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }

                        @Override
                        public void onSuccess(ArrayList<String> uploadFileUrls) {
                            dismissLoading();
                        }
                    });
                }
                break;
        }
    }

    /**
     * The extension must equal one of the six listed strings. An empty extension or any other
     * value shows the allowed formats and rejects the file.
     */
    private boolean isAllowedType(String path) {
        String[] types = {"jpg", "jpeg", "doc", "docx", "rar", "zip"};
        String ext = FileUtils.getExtension(path);
        if (!TextUtils.isEmpty(ext)) {
            for (String type : types) {
                if (type.equals(ext)) {
                    return true;
                }
            }
        }

        ToastUtil.showToast(getActivity(), "文件仅支持jpg、jpeg、doc、docx、rar、zip格式");
        return false;
    }

    private boolean isAllowedSize(String path) {
        File file = new File(path);
        long size = FileUtils.getFileSize(file);
        // 5 × 1024 × 1024 is 5,242,880 bytes, so a file of exactly that size is rejected.
        if (size < 5 * 1024 * 1024) {
            return true;
        }

        ToastUtil.showToast(getActivity(), "文件大小不超过5M");
        return false;
    }

    private void showProgress(String url) {
        if (progressDialog == null) {
            progressDialog = new DownloadDialog(getActivity(), "", getString(R.string.download_precess), getString(R.string.download_backgound));
            // With cancelling disabled and an empty cancel listener, the dialog is closed only by
            // the handler's success or failure cases.
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(() -> {});
        }
        progressDialog.setDownloadUrl(url);
        progressDialog.show();
    }

    private void hideKeyboard() {
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null) {
                if (getActivity().getCurrentFocus().getWindowToken() != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * 提交数据
     */
    private void submitAttachments() {
        // HashMap does not guarantee iteration order, so the records may not follow the order of
        // the rows on screen.
        ArrayList<QualificationProveInfo> records = new ArrayList<>();
        Iterator<Integer> iterator = attachments.keySet().iterator();

        while (iterator.hasNext()) {
            int key = iterator.next();
            // Every value put into the map in this class is an Attachment, so the cast holds;
            // entries removed by delete are no longer returned.
            Attachment info = (Attachment) attachments.get(key);
            if (info != null) {
                QualificationProveInfo item = new QualificationProveInfo();
                item.url = info.url;
                item.name = info.name;
                records.add(item);
            }
        }

        if (listener != null) {
            listener.onQualificationProvesLoaded(records);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (WorkReportCallback) activity;
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();

        switch (v.getId()) {
            case R.id.tv_model:
                //下载文件
                File file = new File(DownloadPathUtils.getDownloadPath() + "/科特派工作报告附件样例.doc");
                if (file.exists()) {
                    openFile(file);
                } else {
                    downloadFile("https://files.example/Areas/KeTePai/科特派工作报告附件样例.doc", "科特派工作报告附件样例.doc");
                }
                break;
            case R.id.tv_add:
                //选择文件
                if (attachments.size() == 10) {
                    ToastUtil.showToast(getActivity(), "最多只能上传10个附件");
                    return;
                }

                // The picker opens only when checkPermission, from the base class, returns true
                // for write storage access.
                if (checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 103)) {
                    chooseFile();
                }
                break;
            case R.id.tv_save:
                //提交数据
                submitAttachments();
                break;
        }
    }
}
