/*
 * Shows one team's identification record as a read-only screen and lets the user open the
 * documents attached to it. onCreate reads the team id, then initData requests the record and
 * initViews binds the layouts. The request callback stores the result in teamInfo, and
 * showTeamInfo turns it into label rows, member cards, an image strip and file rows. Tapping a
 * file or an image goes through openOrDownload, which opens a cached copy or downloads one. The
 * download callbacks post numbered messages to messageHandler, which closes the shared
 * downloadDialog and shows a toast. The user role from UserSession changes the labels, the request
 * type and which member field is shown.
 */
package com.fentavik.activity.commissioner.team;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.keyi.middleplugin.imageupload.ImageUploadPicker;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.dialog.DownloadDialog;
import com.fentavik.protocol.data.GetTeamIdentificationInfoResponse;
import com.fentavik.protocol.data.mode.QualificationProveInfo;
import com.fentavik.protocol.data.mode.TeamIdentificationInfo;
import com.fentavik.protocol.data.mode.TeamIdentificationMemberInfo;
import com.fentavik.utils.ClickUtils;
import com.fentavik.utils.DownloadPathUtils;
import com.fentavik.view.levelpicker.entity.DataFirst;
import com.fentavik.view.levelpicker.entity.DataLevel;
import com.keyi.middleplugin.utils.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 文 件 名: TeamIdentificationDetailActivity
 * 功    能: 团队科特派详情
 */

public class TeamIdentificationDetailActivity extends SideTransitionBaseActivity {

    /**
     * Containers that showTeamInfo fills; they stay null until initViews runs, so showTeamInfo
     * cannot work before it.
     */
    private LinearLayout baseInfoLayout;
    private LinearLayout memberLayout;
    private LinearLayout proveImgLayout;
    private LinearLayout proveFileLayout;
    private LinearLayout protocolFileLayout;
    /**
     * Set only by a successful initData response, just before showTeamInfo reads it.
     */
    private TeamIdentificationInfo teamInfo;
    /**
     * Shows the proof images; its click listener sends tapped image URLs to openOrDownload.
     */
    private ImageUploadPicker imagePicker;

    /**
     * Taken from the "id" extra and sent as the "ID" request parameter; it stays 0 when the intent
     * has no extras.
     */
    private int teamId = 0;
    private String title = "";

    /**
     * Created on the first download and reused for every later one; the handler dismisses it when
     * a download fails or finishes.
     */
    private DownloadDialog downloadDialog = null;

    /**
     * Download events arrive by message code: 1 is progress, 2 is failure and 3 is a finished
     * download. Returning false passes the message on to the Handler's own handleMessage, which
     * this plain Handler does not override.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int progress = (Integer) msg.obj;
                    if (null != downloadDialog) {
                        // progress is not displayed
                    }
                    break;
                // A failed download closes the dialog and reports a bad document link, and the
                // user can tap the row again to retry.
                case 2:
                    if (null != downloadDialog) {
                        downloadDialog.dismiss();
                    }
                    ToastUtil.showToast(TeamIdentificationDetailActivity.this, "文档链接有问题");
                    break;

                // The finished file is not opened here. The toast asks for a second tap, and
                // openOrDownload then finds the file under the same derived name and opens it.
                case 3:
                    ToastUtil.showToast(TeamIdentificationDetailActivity.this, getResources().getString(R.string.download_successfully) + "，请重新点击打开文件");
                    if (null != downloadDialog) {
                        downloadDialog.dismiss();
                    }
                    break;
            }
            return false;
        }

    });

    /**
     * Parses a JSON string resource into a DataLevel list and returns the name at position id. It
     * returns "" when the JSON is empty, the index is out of range, the entry is null or its name
     * is empty. Callers pass a stored code minus one, so code 1 reads entry 0, and a code of 0
     * gives -1, which yields "".
     */
    private String getItemName(String res, int id) {

        DataLevel data = null;

        if (!TextUtils.isEmpty(res)) {
            Gson gson = new Gson();
            data = gson.fromJson(res, DataLevel.class);
        }

        if (data != null && data.size() > 0) {
            if (id >= 0 && id < data.size() && data.get(id) != null) {
                DataFirst dataItem = data.get(id);
                if (!TextUtils.isEmpty(dataItem.name)) {
                    return dataItem.name;
                }
            }
        }

        return "";
    }

    /**
     * Appends one label/value row to the given layout. A null or empty value is written as "" so
     * the row shows blank text.
     */
    private void addInfoItem(LinearLayout layout, String name, String content) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View itemView = inflater.inflate(R.layout.tec_commissioner_identification_detail_item_layout, null, false);
        TextView nameTv = (TextView) itemView.findViewById(R.id.tv_title);

        TextView contentTv = (TextView) itemView.findViewById(R.id.tv_content);

        nameTv.setText(name);

        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(content);
        } else {
            contentTv.setText("");
        }

        layout.addView(itemView);
    }

    /**
     * Builds one member card and appends it to memberLayout. The close icon is hidden because the
     * card cannot be removed on this screen. When item is null the card is still added, and only
     * its unit label is set.
     */
    private void addMemberItem(TeamIdentificationMemberInfo item) {

        LayoutInflater inflater = LayoutInflater.from(this);

        View itemView = inflater.inflate(R.layout.team_identification_member_item_layout, null, false);

        TextView memberTypeTv = (TextView) itemView.findViewById(R.id.tv_member_type);

        TextView nameTv = (TextView) itemView.findViewById(R.id.tv_name);

        TextView sexTv = (TextView) itemView.findViewById(R.id.tv_sex);

        TextView birthdayTv = (TextView) itemView.findViewById(R.id.tv_birthday);

        TextView groupTv = (TextView) itemView.findViewById(R.id.tv_political_outlook);

        TextView gradeTv = (TextView) itemView.findViewById(R.id.tv_education);

        TextView subjectTv = (TextView) itemView.findViewById(R.id.tv_field);

        TextView unitTitleTv = (TextView) itemView.findViewById(R.id.tv_unit_title);

        TextView unitTv = (TextView) itemView.findViewById(R.id.tv_unit);

        TextView phoneTv = (TextView) itemView.findViewById(R.id.tv_phone);

        TextView isCommissionerTv = (TextView) itemView.findViewById(R.id.tv_is_commissioner);

        View closeIV = itemView.findViewById(R.id.iv_close);
        closeIV.setVisibility(View.GONE);

        // For role "2" the unit field is labeled as a position and filled from zhiwu; other roles
        // see the employer label and company.
        if ("2".equals(UserSession.getUserAs())) {
            unitTitleTv.setText("职务");
        } else {
            unitTitleTv.setText("工作单位");
        }

        if (null != item) {

            // Type 1 is shown as an ordinary member and any other value, including 0, as the
            // initiator. In the same way, sex 2 is shown as female and every other value as male.
            memberTypeTv.setText(item.type == 1 ? "普通成员" : "发起人");

            if (!TextUtils.isEmpty(item.name)) {
                nameTv.setText(item.name);
            } else {
                nameTv.setText("");
            }

            sexTv.setText(item.sex == 2 ? "女" : "男");

            if (!TextUtils.isEmpty(item.birthday)) {
                birthdayTv.setText(item.birthday);
            } else {
                birthdayTv.setText("");
            }

            // The three coded fields are 1-based, so each is reduced by one before the lookup in
            // its string-resource list; for example, xueli 3 reads entry 2.
            groupTv.setText(getItemName(getResources().getString(R.string.political_outlook_select), item.politicaloutlook - 1));

            gradeTv.setText(getItemName(getResources().getString(R.string.education_select), item.xueli - 1));

            subjectTv.setText(getItemName(getResources().getString(R.string.subject_select), item.xueke - 1));

            if ("2".equals(UserSession.getUserAs())) {

                if (TextUtils.isEmpty(item.zhiwu)) {
                    unitTv.setText("");
                } else {
                    unitTv.setText(item.zhiwu);
                }
            } else {
                if (TextUtils.isEmpty(item.company)) {
                    unitTv.setText("");
                } else {
                    unitTv.setText(item.company);
                }
            }

            if (!TextUtils.isEmpty(item.mobile)) {
                phoneTv.setText(item.mobile);
            } else {
                phoneTv.setText("");
            }

            isCommissionerTv.setText(item.isshengshi ? "是" : "否");

        }

        memberLayout.addView(itemView);
    }

    private void openFile(File file) {
        Intent myIntent = new Intent();
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.fentavik.longyan.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        myIntent.setDataAndType(uri, FileUtils.getMimeType(file.getName()));
        try {
            startActivity(myIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog, then fetches url with an OkHttp GET and saves the body as localName in the
     * download directory. The callbacks do not touch views; they post to messageHandler instead.
     * localName must be the same name openOrDownload checks for, or the next tap would download
     * the file again.
     */
    private void downloadFile(String url, final String localName) {

        showDownloadDialog(url);

        GetBuilder builder = OkHttpUtils.get();
        builder.url(url);
        builder.build().execute(new FileCallBack(DownloadPathUtils.getDownloadPath(), localName) {
            @Override
            public void inProgress(float progress, long total) {
                // The progress value is treated as a fraction, so 0.42 becomes 42.
                int percent = (int) (progress * 100);
                if (percent < 100) {
                    percent %= 100;
                }
                Message msg = messageHandler.obtainMessage();
                msg.what = 1;
                msg.obj = percent;
                msg.sendToTarget();
            }

            @Override
            public void onError(Call call, Exception e) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 2;
                msg.sendToTarget();
            }

            @Override
            public void onResponse(File file) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 3;
                msg.obj = localName;
                msg.sendToTarget();
            }
        });
    }

    private void addFileItem(LinearLayout layout, String name, final String url) {

        LayoutInflater inflater = LayoutInflater.from(this);

        View itemView = inflater.inflate(R.layout.tec_commissioner_identification_detail_file_item_layout, null, false);

        TextView nameTv = (TextView) itemView.findViewById(R.id.tv_title);

        nameTv.setText(name);

        nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                openOrDownload(url);
            }
        });

        layout.addView(itemView);
    }

    private void openOrDownload(final String fileUrl) {

        String localName = fileUrl.substring(fileUrl.lastIndexOf("/"));

        String protocol = "http://";
        if (fileUrl.contains("https://")) {
            protocol = "https://";
        }

        String url = fileUrl.substring(fileUrl.lastIndexOf(protocol));
        // A last segment without a dot gives an empty suffix, and then the cache name is only the
        // hash.
        String suffix = localName.contains(".") ? localName.substring(localName.lastIndexOf(".")) : "";
        // The cache name is the int hash of the URL (possibly negative) plus the last segment's
        // extension, if any, for example "-123.pdf".
        localName = url.hashCode() + suffix;
        File file = new File(DownloadPathUtils.getDownloadPath() + "/" + localName);

        if (file.exists()) {
            openFile(file);
        } else {
            downloadFile(url, localName);
        }
    }

    /**
     * Builds the dialog once, with no cancel option and an empty cancel callback. On every
     * download it is pointed at the current URL and shown again.
     */
    private void showDownloadDialog(String url) {

        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(this, "", getString(R.string.download_precess), getString(R.string.download_backgound));
            downloadDialog.setCancelable(false);
            downloadDialog.setOnCancelListener(new DownloadDialog.CancelListener() {
                @Override
                public void click() {
                }
            });
        }

        downloadDialog.setDownloadUrl(url);

        downloadDialog.show();

    }

    /**
     * Requests the team record. "ID" is teamId, "type" is 3 for role "2" and 2 otherwise, and
     * "useras" repeats the role. The loading indicator is tied to the task thread, and the
     * callback dismisses it first, on success and on failure alike.
     */
    private void initData() {

        HashMap<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("ID", "" + teamId);

        if ("2".equals(UserSession.getUserAs())) {
            paramMap.put("type", "3");
        } else {
            paramMap.put("type", "2");
        }

        paramMap.put("useras", "" + UserSession.getUserAs());

        final RequestTask request = new RequestTask();
        request.setParams(paramMap);
        request.setResponseClass(GetTeamIdentificationInfoResponse.class);
        request.setUrl(ApiConfig.getInstance().teamIdentificationInfoUrl);

        TaskUtil.TaskThread taskThread = TaskUtil.createTaskThread(request, new TaskUtil.TaskCallback() {

            @Override
            public void onComplete(int resultCode, KyException ex, Bundle b) {

                // dialog dismiss
                dismissLoading();

                // Result code 1 means success. A null response or null data leaves the screen
                // empty and shows no message; other codes go to handleTaskError.
                if (resultCode == 1) {
                    GetTeamIdentificationInfoResponse response = (GetTeamIdentificationInfoResponse) request.getResponse();
                    if (response != null) {
                        TeamIdentificationInfo data = response.data;
                        if (data != null) {
                            teamInfo = data;
                            // showTeamInfo() fills the layouts that initViews() looks up.
                            // onCreate calls initViews() right after starting this request.
                            showTeamInfo();
                        }
                    }
                } else {
                    handleTaskError(resultCode, ex);
                }
            }
        });

        showLoading(taskThread);

        addTaskThread(taskThread);
    }

    /**
     * Sets up the read-only image picker: it cannot add or delete, and it starts with an empty
     * list until showTeamInfo() supplies images.
     */
    private void initViews() {
        baseInfoLayout = (LinearLayout) findViewById(R.id.ll_base_info);
        memberLayout = (LinearLayout) findViewById(R.id.ll_member);
        proveImgLayout = (LinearLayout) findViewById(R.id.ll_prove_img);
        proveFileLayout = (LinearLayout) findViewById(R.id.ll_prove_file);
        protocolFileLayout = (LinearLayout) findViewById(R.id.ll_protocol_file);

        imagePicker = new ImageUploadPicker(this, proveImgLayout, false, 4, 10);
        imagePicker.setEditable(false);
        imagePicker.setShowDelete(false);
        imagePicker.setPreviewMode(true);

        ArrayList<String> imgList = new ArrayList<String>();
        imagePicker.setImageList(imgList);

        // Image taps pass through the same fast-click check and the same cache lookup as the file
        // rows.
        imagePicker.setOnImageClickListener(new ImageUploadPicker.ImageClick() {
            @Override
            public void onClick(String url) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                openOrDownload(url);
            }
        });
    }

    /**
     * Fills the base info, the proof images and files, the protocol file and the member list from
     * teamInfo. It expects initViews() to have run.
     */
    private void showTeamInfo() {

        // For role "2" the team name is labeled as a legal entity name, and the unit name and
        // credit code rows are added further down. Other roles get neither of those rows.
        if ("2".equals(UserSession.getUserAs())) {
            addInfoItem(baseInfoLayout, "法人名称：", teamInfo.teamname);
        } else {
            addInfoItem(baseInfoLayout, "团队名称：", teamInfo.teamname);
        }

        addInfoItem(baseInfoLayout, "团队特长：", teamInfo.teamspeciality);

        // The area text always starts with the fixed province and city, followed by the area, the
        // other service area and the village, separated by spaces.
        String allArea = "福建 龙岩 " + teamInfo.area + " " + teamInfo.fuwuotherarea + " " + teamInfo.village;

        addInfoItem(baseInfoLayout, "主服务区域：", allArea);

        addInfoItem(baseInfoLayout, "推荐市（县）：", teamInfo.referralsarea);

        if ("2".equals(UserSession.getUserAs())) {

            addInfoItem(baseInfoLayout, "单位全称：", teamInfo.company);

            addInfoItem(baseInfoLayout, "统一社会信用代码：", teamInfo.creditcode);
        }

        addInfoItem(baseInfoLayout, "手机号码：", teamInfo.mobile);

        addInfoItem(baseInfoLayout, "电子邮箱：", teamInfo.email);

        addInfoItem(baseInfoLayout, "固定电话：", teamInfo.phone);

        ArrayList<String> imgList = new ArrayList<String>();

        ArrayList<String> fileList = new ArrayList<String>();

        imgList.clear();

        ArrayList<QualificationProveInfo> qualifications = teamInfo.qualifications;
        if (qualifications != null && qualifications.size() > 0) {
            for (int i = 0; i < teamInfo.qualifications.size(); i++) {
                // Names that contain .jpg or .png in all-lower or all-upper case go to the image
                // strip. Any other name, such as .jpeg or .pdf, becomes a tappable file row. The
                // test looks at the name, but the URL is what gets stored.
                if (teamInfo.qualifications.get(i).name.contains(".jpg") || teamInfo.qualifications.get(i).name.contains(".JPG") || teamInfo.qualifications.get(i).name.contains(".png") || teamInfo.qualifications.get(i).name.contains(".PNG")) {
                    imgList.add(teamInfo.qualifications.get(i).url);
                } else {
                    fileList.add(teamInfo.qualifications.get(i).url);
                    addFileItem(proveFileLayout, teamInfo.qualifications.get(i).name, teamInfo.qualifications.get(i).url);

                }
            }
        }

        // The proof file section is hidden when there were no attachments or every attachment was
        // an image.
        if (fileList.size() <= 0) {
            proveFileLayout.setVisibility(View.GONE);
        } else {
            proveFileLayout.setVisibility(View.VISIBLE);
        }

        // With no images, the picker keeps the empty list that initViews() set.
        if (imgList.size() > 0) {
            imagePicker.setImageList(imgList);
        }

        // The protocol row needs a non-empty URL, and an empty name falls back to a fixed label.
        // The visibility of protocolFileLayout is not changed here.
        if (teamInfo.sanfangxieyi != null && !TextUtils.isEmpty(teamInfo.sanfangxieyi.url)) {
            if (!TextUtils.isEmpty(teamInfo.sanfangxieyi.name)) {
                addFileItem(protocolFileLayout, teamInfo.sanfangxieyi.name, teamInfo.sanfangxieyi.url);
            } else {
                addFileItem(protocolFileLayout, "三方服务协议文件", teamInfo.sanfangxieyi.url);
            }
        }

        // Members are appended in list order. Like the rows above, they are added to whatever the
        // layouts already hold.
        if (teamInfo.listteamuser != null && teamInfo.listteamuser.size() > 0) {
            for (int i = 0; i < teamInfo.listteamuser.size(); i++) {
                addMemberItem(teamInfo.listteamuser.get(i));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras returns null when the intent has no extras, and then teamId keeps 0.
        Bundle params = getIntent().getExtras();

        if (params != null) {
            teamId = params.getInt("id", 0);
        }

        if ("2".equals(UserSession.getUserAs())) {
            title = "法人科特派认定信息";
        } else {
            title = "团队科特派认定信息";
        }

        initContentView(title, R.layout.team_identification_detail_activity_layout, false, 0);

        initData();

        initViews();
    }
}
