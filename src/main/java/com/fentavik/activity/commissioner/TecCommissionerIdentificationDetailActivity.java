/*
 * Shows one commissioner identification record as a read-only screen. onCreate reads the ids from
 * the intent extras, sets the content view, starts the request in initData and then binds the
 * views in initViews. The request callback calls fillData, which adds title and content rows to
 * several layouts, loads the ID photos and splits qualification attachments into preview images
 * and file rows. Every image or file tap goes through openAttachment, which opens a cached copy or
 * downloads one with OkHttp; download progress, success and failure reach the UI as handler
 * messages 1, 3 and 2.
 */
package com.fentavik.activity.commissioner;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyi.middleplugin.imageupload.ImageUploadPicker;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.dialog.DownloadDialog;
import com.fentavik.protocol.data.GetTecCommissionerIdentificationInfoResponse;
import com.fentavik.protocol.data.mode.TecCommissionerIdentificationInfo;
import com.fentavik.utils.ClickUtils;
import com.fentavik.utils.DownloadPathUtils;
import com.keyi.middleplugin.utils.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class TecCommissionerIdentificationDetailActivity extends SideTransitionBaseActivity {

    /**
     * Sent as the "ID" request parameter; stays 0 when the "id" extra is absent.
     */
    private int recordId = 0;
    /**
     * Sent as the "applytimeid" request parameter; defaults to 0 like recordId.
     */
    private int applyTimeId = 0;
    /**
     * Set only by a successful response, and read by fillData and by the image click lambdas that
     * fillData installs.
     */
    private TecCommissionerIdentificationInfo identificationInfo;
    private LinearLayout baseInfoLayout;
    private LinearLayout proveImgLayout;
    private LinearLayout proveFileLayout;
    private LinearLayout protocolFileLayout;
    private LinearLayout serviceAreaLayout;
    private LinearLayout workingExpensesLayout;
    private LinearLayout descriptLayout;
    /**
     * View-only picker that shows the image attachments inside proveImgLayout.
     */
    private ImageUploadPicker imageUploader;
    private ImageView identityFrontImage;
    private ImageView identityBackImage;
    private ImageView facePhotoImage;
    /**
     * Created on the first download and reused for every later one.
     */
    private DownloadDialog downloadDialog = null;


    /**
     * Posts both ids to the identification info URL. Result code 1 counts as success; any other
     * code goes to the base activity's error handling.
     */
    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("ID", recordId + "");
        params.put("applytimeid", applyTimeId + "");
        RequestTask requestTask = new RequestTask();
        requestTask.setParams(params);
        requestTask.setResponseClass(GetTecCommissionerIdentificationInfoResponse.class);
        requestTask.setUrl(ApiConfig.getInstance().identificationInfoUrl);

        TaskUtil.TaskThread thread = TaskUtil.createTaskThread(requestTask, new TaskUtil.TaskCallback() {
            @Override
            public void onComplete(int resultCode, KyException exception, Bundle bundle) {
                // Runs before any branch, so the loading indicator goes away on success, on error
                // and on an empty response alike.
                dismissLoading();
                if (resultCode == 1) {
                    GetTecCommissionerIdentificationInfoResponse response = (GetTecCommissionerIdentificationInfoResponse) requestTask
                            .getResponse();
                    // A null response or null data returns without calling fillData, so the
                    // sections stay empty.
                    if (response == null) {
                        return;
                    }
                    if (response.data != null) {
                        identificationInfo = response.data;
                    } else {
                        return;
                    }

                    // fillData only appends rows and never clears them, so it must run once per
                    // screen. It also reads the layouts bound in initViews, so it needs initViews
                    // to have run first.
                    fillData();
                } else {
                    handleTaskError(resultCode, exception);
                }
            }
        });
        showLoading(thread);
        addTaskThread(thread);
    }


    private void initViews() {
        baseInfoLayout = findViewById(R.id.ll_base_info);
        identityFrontImage = findViewById(R.id.iv_identity_1);
        identityBackImage = findViewById(R.id.iv_identity_2);
        facePhotoImage = findViewById(R.id.iv_facephoto);
        proveImgLayout = findViewById(R.id.ll_prove_img);
        proveFileLayout = findViewById(R.id.ll_prove_file);
        protocolFileLayout = findViewById(R.id.ll_protocol_file);
        serviceAreaLayout = findViewById(R.id.ll_service_area);
        workingExpensesLayout = findViewById(R.id.ll_working_expenses);
        descriptLayout = findViewById(R.id.ll_descript);
        // Bound to proveImgLayout, so this must run after initContentView has set the content view.
        imageUploader = new ImageUploadPicker(this, proveImgLayout, false, 4, 10);
        // These settings make the picker display-only. The empty list means a record with no image
        // attachments leaves the picker blank, because fillData replaces the list only when images
        // exist.
        imageUploader.setEditable(false);
        imageUploader.setShowDelete(false);
        imageUploader.setPreviewMode(true);
        imageUploader.setImageList(new ArrayList<String>());
        imageUploader.setOnImageClickListener(new ImageUploadPicker.ImageClick() {
            @Override
            public void onClick(String url) {
                // The fast-click guard stops a double tap from starting two downloads of the same
                // attachment.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                openAttachment(url);
            }
        });
    }

    /**
     * 在 rootView 中添加一行标题和内容
     */
    private void addInfoItem(LinearLayout rootView, String title, String content) {
        // The item is inflated with no parent and is then added at the end of rootView, so rows
        // appear in call order.
        View itemView = LayoutInflater.from(this).inflate(
                R.layout.tec_commissioner_identification_detail_item_layout,
                null, false);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        tvTitle.setText(title);
        // A null or empty content shows as a blank value, so the title row is still displayed.
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        } else {
            tvContent.setText("");
        }
        rootView.addView(itemView);
    }

    private void addFileItem(LinearLayout rootView, String title, String url) {
        View itemView = LayoutInflater.from(this).inflate(
                R.layout.tec_commissioner_identification_detail_file_item_layout,
                null, false);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        // Only the title text is clickable. The url is captured per row, so each row opens its own
        // attachment.
        tvTitle.setOnClickListener(view -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            openAttachment(url);
        });
        rootView.addView(itemView);
    }

    private void openAttachment(String url) {
        int index = url.lastIndexOf("/");
        String fileName = url.substring(index);
        if (!url.contains("https://")) {
            index = url.lastIndexOf("http://");
        } else {
            index = url.lastIndexOf("https://");
        }
        url = url.substring(index);
        String suffix = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
        fileName = url.hashCode() + suffix;
        final File file = new File(DownloadPathUtils.getDownloadPath() + "/" + fileName);
        // A file downloaded earlier is opened at once. Otherwise the download only saves the file,
        // and the user has to tap again to open it.
        if (file.exists()) {
            openFile(file);
        } else {
            downloadFile(url, fileName);
        }
    }

    /**
     * Saves into the same download directory under the same fileName that openAttachment checks,
     * so the next tap finds the file. The callbacks only post handler messages and never touch
     * views directly.
     */
    private void downloadFile(String url, final String fileName) {
        showDownloadDialog(url);
        GetBuilder builder = OkHttpUtils.get();
        builder.url(url);
        builder.build().execute(new FileCallBack(DownloadPathUtils.getDownloadPath(), fileName) {
            @Override
            public void inProgress(float progress, long total) {
                // Progress arrives as a fraction, so 0.42 gives 42. Values from 0 to 99 pass
                // through the modulo unchanged, and 100 skips it.
                int count = (int) (progress * 100);
                if (count < 100) {
                    count = count % 100;
                }
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = count;
                message.sendToTarget();
            }

            @Override
            public void onResponse(File file) {
                Message message = handler.obtainMessage();
                message.what = 3;
                message.obj = fileName;
                message.sendToTarget();
            }

            @Override
            public void onError(Call call, Exception e) {
                Message message = handler.obtainMessage();
                message.what = 2;
                message.sendToTarget();
            }
        });
    }

    /**
     * The dialog is built once with cancellation disabled and an empty cancel action. Each call
     * only updates its URL and shows it again.
     */
    private void showDownloadDialog(String downloadUrl) {
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(this, "",
                    getString(R.string.download_precess),
                    getString(R.string.download_backgound));
            downloadDialog.setCancelable(false);
            downloadDialog.setOnCancelListener(new DownloadDialog.CancelListener() {

                @Override
                public void click() {
                }
            });
        }

        downloadDialog.setDownloadUrl(downloadUrl);
        downloadDialog.show();
    }

    /**
     * Created while the activity is being constructed, so the handler uses the main thread's
     * looper. Messages posted from the download callbacks are therefore handled where views and
     * toasts may be touched. Returning false leaves the message to Handler's default
     * handleMessage.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 进度值会被读取，但不在对话框中显示
                    int progress = (int) msg.obj;
                    break;
                // Success closes the dialog and asks the user to tap again, because downloadFile
                // does not open the file itself.
                case 3:
                    ToastUtil.showToast(TecCommissionerIdentificationDetailActivity.this, getResources().getString(R.string.download_successfully) + "，" + "请重新点击打开文件");
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    break;
                // Any download error closes the dialog and shows a fixed broken-link message.
                case 2:
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    ToastUtil.showToast(TecCommissionerIdentificationDetailActivity.this, "文档链接有问题");
                    break;
            }
            return false;
        }
    });

    /**
     * Sends an ACTION_VIEW intent for a local file, with a MIME type guessed from the file name.
     */
    private void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//android 7.0以上处理方式
            //参数2,为Manifest中provider中的authorities
            uri = FileProvider.getUriForFile(this, "com.fentavik.longyan.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String type = FileUtils.getMimeType(file.getName());
        intent.setDataAndType(uri, type);
        // Any failure, for example no app that can handle the MIME type, is caught and only
        // printed, so the tap has no visible result.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills each section in a fixed order. Rows appear exactly in the order of these calls.
     */
    private void fillData() {
        addInfoItem(baseInfoLayout, "姓名：", identificationInfo.truename);
        addInfoItem(baseInfoLayout, "性别：", identificationInfo.sex);
        addInfoItem(baseInfoLayout, "出生日期：", identificationInfo.birthday);
        addInfoItem(baseInfoLayout, "籍贯：", identificationInfo.nativeplace);
        addInfoItem(baseInfoLayout, "民族：", identificationInfo.minority);
        addInfoItem(baseInfoLayout, "政治面貌：", identificationInfo.politicaloutlook);
        addInfoItem(baseInfoLayout, "学历：", identificationInfo.xueli);
        addInfoItem(baseInfoLayout, "专业学科：", identificationInfo.xueke);
        addInfoItem(baseInfoLayout, "专业领域：", identificationInfo.fieldofstudy);
        addInfoItem(baseInfoLayout, "工作单位：", identificationInfo.companyname);
        addInfoItem(baseInfoLayout, "岗位职务：", identificationInfo.zhiwu);
        // Joins the two title parts with "-", for example "A-B".
        addInfoItem(baseInfoLayout, "职称：", identificationInfo.zhicheng_clsmid + "-" + identificationInfo.zhicheng_clsid);
        addInfoItem(baseInfoLayout, "联系电话：", identificationInfo.contactphone);
        addInfoItem(baseInfoLayout, "电子邮箱：", identificationInfo.email);
        addInfoItem(baseInfoLayout, "手机号码：", identificationInfo.mobile);
        addInfoItem(baseInfoLayout, "身份证号：", identificationInfo.idnumb);
        // Empty-content row that acts as a heading above the three ID images.
        addInfoItem(baseInfoLayout, "身份证明", "");

        // Each photo shows its URL and becomes tappable only when a URL is present. Otherwise it
        // shows a placeholder drawable and no click listener is set.
        if (!TextUtils.isEmpty(identificationInfo.idcard_pros)) {
            ImageLoader.getInstance().displayImage(identificationInfo.idcard_pros, identityFrontImage);
            identityFrontImage.setOnClickListener(view -> {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                openAttachment(identificationInfo.idcard_pros);
            });
        } else {
            identityFrontImage.setImageResource(R.drawable.ic_identity_1);
        }
        if (!TextUtils.isEmpty(identificationInfo.idcard_cons)) {
            ImageLoader.getInstance().displayImage(identificationInfo.idcard_cons, identityBackImage);
            identityBackImage.setOnClickListener(view -> {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                openAttachment(identificationInfo.idcard_cons);
            });
        } else {
            identityBackImage.setImageResource(R.drawable.ic_identity_2);
        }
        if (!TextUtils.isEmpty(identificationInfo.facephoto)) {
            ImageLoader.getInstance().displayImage(identificationInfo.facephoto, facePhotoImage);
            facePhotoImage.setOnClickListener(view -> {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                openAttachment(identificationInfo.facephoto);
            });
        } else {
            facePhotoImage.setImageResource(R.drawable.upload_pic);
        }

        ArrayList<String> uriList = new ArrayList<>();
        ArrayList<String> fileUrlList = new ArrayList<>();
        uriList.clear();
        // Sorts attachments by name: a name containing .jpg/.JPG/.png/.PNG goes to the image
        // picker, anything else (including .jpeg or mixed case) becomes a file row. Each name must
        // be non-null. fileUrlList is used only to count the file rows.
        if (identificationInfo.qualifications != null && identificationInfo.qualifications.size() > 0) {
            for (int i = 0; i < identificationInfo.qualifications.size(); i++) {
                if (identificationInfo.qualifications.get(i).name.contains(".jpg")
                        || identificationInfo.qualifications.get(i).name.contains(".JPG")
                        || identificationInfo.qualifications.get(i).name.contains(".png")
                        || identificationInfo.qualifications.get(i).name.contains(".PNG")) {
                    uriList.add(identificationInfo.qualifications.get(i).url);
                } else {
                    fileUrlList.add(identificationInfo.qualifications.get(i).url);
                    addFileItem(proveFileLayout, identificationInfo.qualifications.get(i).name, identificationInfo.qualifications.get(i).url);
                }
            }
        }
        // The file section is hidden when every attachment was an image or when there were none.
        if (fileUrlList.size() <= 0) {
            proveFileLayout.setVisibility(View.GONE);
        } else {
            proveFileLayout.setVisibility(View.VISIBLE);
        }
        if (uriList.size() > 0) {
            imageUploader.setImageList(uriList);
        }

        // A protocol row is added only when the agreement has a URL. A fixed default title is used
        // when its name is empty.
        if (identificationInfo.sanfangxieyi != null
                && !TextUtils.isEmpty(identificationInfo.sanfangxieyi.url)) {
            String title = "三方服务协议文件";
            if (!TextUtils.isEmpty(identificationInfo.sanfangxieyi.name)) {
                title = identificationInfo.sanfangxieyi.name;
            }
            addFileItem(protocolFileLayout, title, identificationInfo.sanfangxieyi.url);
        }

        // Province, city and area are joined with no separator, so "A", "B" and "C" give "ABC".
        // town and village are appended without an empty check, unlike the place parts.
        String servicearea = "";
        if (identificationInfo.place != null) {
            if (!TextUtils.isEmpty(identificationInfo.place.province)) {
                servicearea = identificationInfo.place.province;
            }
            if (!TextUtils.isEmpty(identificationInfo.place.city)) {
                servicearea += identificationInfo.place.city;
            }
            if (!TextUtils.isEmpty(identificationInfo.place.area)) {
                servicearea += identificationInfo.place.area;
            }
        }
        servicearea += identificationInfo.town;
        servicearea += identificationInfo.village;
        addInfoItem(serviceAreaLayout, "主服务区域：", servicearea);

        addInfoItem(serviceAreaLayout, "服务单位：", identificationInfo.fuwucompany);
        // The two industry values are also joined with no separator.
        addInfoItem(serviceAreaLayout, "主要服务产业：", identificationInfo.fuwuchanye_clsmid + identificationInfo.fuwuchanye_clsid);
        addInfoItem(serviceAreaLayout, "产业描述：", identificationInfo.techang);

        // Each name gets a trailing "，", and the last one is cut off below. For example, ["x","y"]
        // builds "x，y，" and displays "x，y".
        String hangye = "";
        if (identificationInfo.hangyes_name != null && identificationInfo.hangyes_name.size() > 0) {
            for (String name : identificationInfo.hangyes_name) {
                hangye += name + "，";
            }
        }
        if (!TextUtils.isEmpty(hangye)) {
            addInfoItem(serviceAreaLayout, "从事领域：", hangye.substring(0, hangye.length() - 1));
        } else {
            addInfoItem(serviceAreaLayout, "从事领域：", "");
        }
        addInfoItem(serviceAreaLayout, "联系人：", identificationInfo.fuwucontactor);
        addInfoItem(serviceAreaLayout, "联系电话：", identificationInfo.fiwucontactphone);
        addInfoItem(serviceAreaLayout, "其他服务区域：", identificationInfo.fuwuotherarea);

        // When paytypeid is 0 and both pay fields are empty, one block is shown per year (first
        // and last), each with its role and fund. Otherwise the declared amount is shown in 万元
        // with the channel and the receiving unit.
        if (identificationInfo.paytypeid == 0 && TextUtils.isEmpty(identificationInfo.paytype) && TextUtils.isEmpty(identificationInfo.paytocompany)) {
            addInfoItem(workingExpensesLayout, "● 年度：", identificationInfo.firstyear + "");
            if (!TextUtils.isEmpty(identificationInfo.firstrole)) {
                // A role of "1" shows 驻村书记 and any other number shows 其他; an empty role leaves out
                // the row.
                if (Integer.parseInt(identificationInfo.firstrole) == 1) {
                    addInfoItem(workingExpensesLayout, "工作角色：", "驻村书记");
                } else {
                    addInfoItem(workingExpensesLayout, "工作角色：", "其他");
                }
            }
            // firstfund, and lastfund below, must be numeric strings for parseInt. For example,
            // "1500" shows as "1500 元".
            addInfoItem(workingExpensesLayout, "申请经费：", Integer.parseInt(identificationInfo.firstfund) + " 元");

            addInfoItem(workingExpensesLayout, "● 年度：", identificationInfo.lastyear + "");
            if (!TextUtils.isEmpty(identificationInfo.lastrole)) {
                if (Integer.parseInt(identificationInfo.lastrole) == 1) {
                    addInfoItem(workingExpensesLayout, "工作角色：", "驻村书记");
                } else {
                    addInfoItem(workingExpensesLayout, "工作角色：", "其他");
                }
            }
            addInfoItem(workingExpensesLayout, "申请经费：", Integer.parseInt(identificationInfo.lastfund) + " 元");
        } else {
            addInfoItem(workingExpensesLayout, "申报金额：", identificationInfo.applymoney + "万元");
            addInfoItem(workingExpensesLayout, "拨付渠道：", identificationInfo.paytype);
            addInfoItem(workingExpensesLayout, "经费拨至单位名称：", identificationInfo.paytocompany);
        }

        // The description is shown as a single row with an empty title.
        addInfoItem(descriptLayout, "", identificationInfo.descript);
    }

    /**
     * The order matters. The extras must be read before initData sends them, and initContentView
     * must run before initViews looks up its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            recordId = bundle.getInt("id", 0);
            applyTimeId = bundle.getInt("applyTimeId");
        }
        initContentView("个人科特派认定信息", R.layout.tec_commissioner_identification_detail_activity_layout, false, 0);
        initData();
        initViews();
    }

}
