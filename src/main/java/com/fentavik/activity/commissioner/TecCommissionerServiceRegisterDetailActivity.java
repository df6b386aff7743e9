/*
 * Shows the details of one service registration record and lets the user enter and save a subsidy
 * amount when the record's status allows it. onCreate reads the record id and type from the
 * intent, builds the views, then requests the detail; a successful response fills registerInfo and
 * bindDetailData turns it into text rows, an image grid and file rows. Tapping an image or file
 * goes through openOrDownload, which opens a cached local copy or downloads it, reporting download
 * results to messageHandler on the main thread. Saving posts the entered amount and then
 * broadcasts the record id and amount.
 */
package com.fentavik.activity.commissioner;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyi.middleplugin.imageupload.ImageUploadPicker;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.dialog.DownloadDialog;
import com.fentavik.protocol.data.GetTecCommissionerServiceRegisterInfoResponse;
import com.fentavik.protocol.data.mode.TecCommissionerServiceRegisterInfo;
import com.fentavik.utils.ClickUtils;
import com.fentavik.utils.DownloadPathUtils;
import com.keyi.middleplugin.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * The detail request fills registerInfo, and the save request reads registerInfo.year and the
 * typed amount.
 */
public class TecCommissionerServiceRegisterDetailActivity extends SideTransitionBaseActivity implements View.OnClickListener {
    private LinearLayout baseInfoLayout;
    private LinearLayout picLayout;
    private LinearLayout fileLayout;
    private ImageUploadPicker imageUploader;
    private EditText moneyEditText;
    private TextView saveTextView;
    /**
     * Null until the detail request returns non-null data, so onClick checks it before allowing a
     * save.
     */
    private TecCommissionerServiceRegisterInfo registerInfo;
    private DownloadDialog progressDialog = null;
    /**
     * Both defaults apply only when the intent has no extras; a bundle without "type" gives 0 from
     * Bundle.getInt, not 1.
     */
    private int recordId = 0;
    private int serviceType = 1;
    // what: 1 = download progress, 2 = download failed, 3 = download finished
    Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    int percent = (int) message.obj;
                    break;
                case 2:
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showToast(TecCommissionerServiceRegisterDetailActivity.this, "文档链接有问题");
                    break;
                // The download only saves the file, so the toast asks the user to tap again, and
                // the second tap finds the cached copy in openOrDownload.
                case 3:
                    ToastUtil.showToast(TecCommissionerServiceRegisterDetailActivity.this, getResources().getString(R.string.download_successfully) + "，请重新点击打开文件");
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before initData, because the detail request sends recordId and
        // serviceType.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            serviceType = bundle.getInt("type");
            recordId = bundle.getInt("id", 0);
        }
        initContentView("服务详情", R.layout.tec_commissioner_service_register_detail_activity_layout, false, 0);
        initViews();
        initData();
    }

    private void initViews() {
        baseInfoLayout = findViewById(R.id.ll_base_info);
        picLayout = findViewById(R.id.ll_pic);
        fileLayout = findViewById(R.id.ll_file);
        // The picker is set to read-only preview, so tapping an image opens or downloads its URL
        // instead of editing the grid.
        imageUploader = new ImageUploadPicker(TecCommissionerServiceRegisterDetailActivity.this, picLayout, false, 4, 10);
        imageUploader.setEditable(false);
        imageUploader.setShowDelete(false);
        imageUploader.setPreviewMode(true);
        // Starts empty; bindDetailData replaces the list only when the response has at least one
        // image.
        imageUploader.setImageList(new ArrayList<String>());
        imageUploader.setOnImageClickListener(path -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            openOrDownload(path);
        });

        moneyEditText = findViewById(R.id.et_money);

        saveTextView = findViewById(R.id.tv_save);
        saveTextView.setOnClickListener(this);
    }

    /**
     * Result code 1 is treated as success; if the response or its data is null nothing is bound,
     * and the amount field and save button keep their layout defaults.
     */
    private void initData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("ID", "" + recordId);
        param.put("type", "" + serviceType);
        param.put("useras", "" + UserSession.getUserAs());

        final RequestTask requestTask = new RequestTask();
        requestTask.setParams(param);
        requestTask.setResponseClass(GetTecCommissionerServiceRegisterInfoResponse.class);
        requestTask.setUrl(ApiConfig.getInstance().getTecCommissionerServiceRegisterInfoUrl);
        TaskUtil.TaskThread thread = TaskUtil.createTaskThread(requestTask, new TaskUtil.TaskCallback() {
            @Override
            public void onComplete(int resultCode, KyException exception, Bundle bundle) {
                dismissLoading();
                if (resultCode == 1) {
                    GetTecCommissionerServiceRegisterInfoResponse response = (GetTecCommissionerServiceRegisterInfoResponse) requestTask
                            .getResponse();
                    if (response != null) {
                        TecCommissionerServiceRegisterInfo tempRegisterInfo = response.data;
                        if (tempRegisterInfo != null) {
                            registerInfo = tempRegisterInfo;
                            bindDetailData();
                        }
                    }
                } else {
                    handleTaskError(resultCode, exception);
                }
            }
        });
        addTaskThread(thread);
        startThread(thread);
    }

    /**
     * Only reached from onClick after registerInfo is non-null and its checkstatusvalue is 1, so
     * registerInfo.year can be read here.
     */
    private void saveRegisterInfo() {
        HashMap<String, String> param = new HashMap<>();
        param.put("ID", "" + recordId);
        param.put("year", "" + registerInfo.year);
        param.put("money", moneyEditText.getText().toString().trim());
        param.put("type", "" + serviceType);
        param.put("useras", "" + UserSession.getUserAs());

        final RequestTask saveRegisterRequestTask = new RequestTask();
        saveRegisterRequestTask.setParams(param);
        saveRegisterRequestTask.setResponseClass(BaseResponse.class);
        saveRegisterRequestTask.setUrl(ApiConfig.getInstance().saveServiceRegisterUrl);
        TaskUtil.TaskThread thread = TaskUtil.createTaskThread(saveRegisterRequestTask, new TaskUtil.TaskCallback() {
            @Override
            public void onComplete(int resultCode, KyException exception, Bundle bundle) {
                dismissLoading();
                if (resultCode == 1) {
                    ToastUtil.showToast(TecCommissionerServiceRegisterDetailActivity.this, "保存成功！");
                    // The amount in the broadcast is read from the field again when the save
                    // finishes, not taken from the request parameters.
                    sendRefreshBroadcast(recordId);
                } else {
                    handleTaskError(resultCode, exception);
                }
            }
        });
        addTaskThread(thread);
        startThread(thread);
    }

    /**
     * Other screens listening for this action receive the record id under "id" and the amount as a
     * trimmed string under "money".
     */
    private void sendRefreshBroadcast(int recordId) {
        Intent intent = new Intent();
        intent.setAction("action.refresh.service.register.list");
        intent.putExtra("id", recordId);
        intent.putExtra("money", moneyEditText.getText().toString().trim());
        sendBroadcast(intent);
    }

    /**
     * Each call appends rows to the layouts without clearing them, so it is run once for each
     * successful detail load.
     */
    private void bindDetailData() {
        addInfoItem(1, "登记时间：", registerInfo.addtime);
        addInfoItem(1, "服务年度：", "" + registerInfo.year);
        addInfoItem(1, "服务单位：", registerInfo.companyname);
        addInfoItem(1, "联系人：", registerInfo.contact);
        addInfoItem(1, "联系电话：", registerInfo.contactphone);
        addInfoItem(1, "服务时间：", registerInfo.fuwutime);
        // Province, city and area are joined without separators, and town and village each start a
        // new line through "<br>", which addInfoItem renders as HTML; for example province "A",
        // city "B" and town "T" give "AB<br>T".
        String serviceLocation = "";
        if (!TextUtils.isEmpty(registerInfo.province)) {
            serviceLocation += registerInfo.province;
        }
        if (!TextUtils.isEmpty(registerInfo.city)) {
            serviceLocation += registerInfo.city;
        }
        if (!TextUtils.isEmpty(registerInfo.area)) {
            serviceLocation += registerInfo.area;
        }
        if (!TextUtils.isEmpty(registerInfo.town)) {
            serviceLocation += "<br>" + registerInfo.town;
        }
        if (!TextUtils.isEmpty(registerInfo.village)) {
            serviceLocation += "<br>" + registerInfo.village;
        }
        addInfoItem(1, "服务地点（或<br>服务单位所在地）：", serviceLocation);
        addInfoItem(1, "服务内容：", registerInfo.content);
        addInfoItem(1, "服务效果：", registerInfo.result);
        // Type 2 makes the confirmation a clickable image whose URL goes to openOrDownload.
        addInfoItem(2, "服务确认书：", registerInfo.confirmation);

        ArrayList<String> list = new ArrayList<>();
        list.clear();
        if (registerInfo.images != null && registerInfo.images.size() > 0) {
            for (int index = 0; index < registerInfo.images.size(); index++) {
                list.add(registerInfo.images.get(index).url);
            }
        }
        if (list.size() > 0) {
            imageUploader.setImageList(list);
        }

        // Each attachment becomes a tappable row named by its name field and opened by its url
        // field.
        if (registerInfo.otherinfos != null && registerInfo.otherinfos.size() > 0) {
            for (int index = 0; index < registerInfo.otherinfos.size(); index++) {
                addFileItem(registerInfo.otherinfos.get(index).name, registerInfo.otherinfos.get(index).url);
            }
        }

        if (!TextUtils.isEmpty(registerInfo.money)) {
            moneyEditText.setText(registerInfo.money);
        }

        // A value of 1 makes the amount editable and gives the save button its active colours; any
        // other value makes the field read-only and greys the button, and onClick then ignores
        // taps.
        if (registerInfo.checkstatusvalue == 1) {
            moneyEditText.setFocusableInTouchMode(true);
            moneyEditText.setFocusable(true);
            moneyEditText.requestFocus();
            saveTextView.setTextColor(getResources().getColor(R.color.white));
            saveTextView.setBackgroundResource(R.drawable.shape_theme_color_border_red_bg_3dp);
        } else {
            moneyEditText.setFocusable(false);
            moneyEditText.setFocusableInTouchMode(false);
            saveTextView.setTextColor(getResources().getColor(R.color.domain_word_color));
            saveTextView.setBackgroundResource(R.drawable.shape_gray_border_gray_bg_3dp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // A blank or whitespace-only amount stops with a toast before any request is sent.
                if (registerInfo != null && registerInfo.checkstatusvalue == 1) {
                    if (TextUtils.isEmpty(moneyEditText.getText().toString().trim())) {
                        ToastUtil.showToast(TecCommissionerServiceRegisterDetailActivity.this, "请输入补助金额");
                        return;
                    }
                    saveRegisterInfo();
                }
                break;
        }
    }

    /**
     * The title always passes through Html.fromHtml, so a "<br>" in it breaks the line; a type
     * other than 1 or 2 still adds the row with the layout's default visibility.
     */
    private void addInfoItem(int type, String title, String content) {
        View view = LayoutInflater.from(TecCommissionerServiceRegisterDetailActivity.this).inflate(R.layout.tec_commissioner_identification_detail_item_layout, null, false);
        TextView titleTextView = view.findViewById(R.id.tv_title);
        TextView contentTextView = view.findViewById(R.id.tv_content);
        ImageView imageIv = view.findViewById(R.id.iv_img);

        titleTextView.setText(Html.fromHtml(title));
        if (type == 1) {
            contentTextView.setVisibility(View.VISIBLE);
            imageIv.setVisibility(View.GONE);
            // An empty or null content becomes an empty string, so no HTML parsing runs on it.
            contentTextView.setText(!TextUtils.isEmpty(content) ? Html.fromHtml(content) : "");
        } else if (type == 2) {
            contentTextView.setVisibility(View.GONE);
            imageIv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(content, imageIv);
            imageIv.setOnClickListener((v) -> {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                openOrDownload(content);
            });
        }
        baseInfoLayout.addView(view);
    }

    /**
     * The name is shown as plain text, unlike addInfoItem, which parses its content as HTML.
     */
    private void addFileItem(String fileName, String fileUrl) {
        View view = LayoutInflater.from(TecCommissionerServiceRegisterDetailActivity.this).inflate(R.layout.tec_commissioner_identification_detail_file_item_layout, null, false);
        TextView fileNameTv = view.findViewById(R.id.tv_title);
        fileNameTv.setText(fileName);
        fileNameTv.setOnClickListener((v) -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            openOrDownload(fileUrl);
        });
        fileLayout.addView(view);
    }

    // Files are cached under the hash of their URL; open the cached copy or download it first
    private void openOrDownload(String url) {
        // The slice starts at the last "/", so the slash is kept, and the suffix check below
        // therefore looks only at the last path segment.
        String fileName = url.substring(url.lastIndexOf("/"));
        String loadUrl = url.substring(url.lastIndexOf(url.contains("https://") ? "https://" : "http://"));
        String downloadFolderPath = DownloadPathUtils.getDownloadPath();
        // A last path segment without "." gives no suffix.
        String suffixName = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
        // ".../r.pdf" becomes the URL's hashCode, possibly negative, plus ".pdf".
        fileName = loadUrl.hashCode() + suffixName;
        File localFile = new File(downloadFolderPath + "/" + fileName);
        // The cache is checked only by whether the file exists; a file with the same hashed name
        // is opened without comparing its contents.
        if (localFile.exists()) {
            openFile(localFile);
        } else {
            downloadFile(loadUrl, fileName);
        }
    }

    /**
     * The file is written under the same folder and hashed name that openOrDownload checks, so a
     * later tap on the same URL opens it locally.
     */
    private void downloadFile(String url, final String fileName) {
        showDownloadDialog(url);

        com.zhy.http.okhttp.builder.GetBuilder builder = com.zhy.http.okhttp.OkHttpUtils.get();
        builder.url(url);

        builder.build().execute(new com.zhy.http.okhttp.callback.FileCallBack(DownloadPathUtils.getDownloadPath(), fileName) {
            @Override
            public void inProgress(float progress, long total) {
                // A progress of 0.456 gives 45.
                int percent = (int) (100 * progress);
                percent = percent < 100 ? percent % 100 : percent;
                Message message = messageHandler.obtainMessage();
                message.what = 1;
                message.obj = percent;
                message.sendToTarget();
            }

            @Override
            public void onResponse(File response) {
                Message message = messageHandler.obtainMessage();
                message.what = 3;
                // Only the message's what value is read by the handler; obj here goes unused.
                message.obj = fileName;
                message.sendToTarget();
            }

            @Override
            public void onError(Call call, Exception e) {
                Message message = messageHandler.obtainMessage();
                message.what = 2;
                message.sendToTarget();
            }
        });
    }

    /**
     * One dialog instance is created lazily and reused for every download, with only its URL
     * updated before each show; it cannot be dismissed with back, so it stays up until the handler
     * dismisses it on finish or failure.
     */
    private void showDownloadDialog(String url) {
        if (progressDialog == null) {
            progressDialog = new DownloadDialog(this, "", getString(R.string.download_precess), getString(R.string.download_backgound));
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DownloadDialog.CancelListener() {
                @Override
                public void click() {
                }
            });
        }
        progressDialog.setDownloadUrl(url);
        progressDialog.show();
    }

    private void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        // From API 24 the file is shared as a content URI under this FileProvider authority, which
        // must match a provider declared for the app; older versions use a plain file URI.
        Uri uriForFile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(TecCommissionerServiceRegisterDetailActivity.this, "com.fentavik.longyan.provider", file) : Uri
                .fromFile(file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type comes from the cached name's extension, which openOrDownload copies from
        // the URL, so a URL without an extension gives a name without a suffix.
        String type = FileUtils.getMimeType(file.getName());
        intent.setDataAndType(uriForFile, type);
        // A failure to start a viewer, such as no app handling this type, is only printed, and the
        // user sees nothing.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
