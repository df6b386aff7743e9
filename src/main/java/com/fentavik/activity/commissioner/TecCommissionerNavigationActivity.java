/*
 * Shows the technology commissioner navigation screen and routes each tap to a management list.
 * Tiles for the personal, team or legal-person lists do not open the list directly: checkAndOpen
 * first requests the administrator's base info and opens the list only if that info is complete.
 * If the info is incomplete, or the service registration list is chosen before certification, a
 * TipDialog explains the step that is missing. The dialog's confirm button then opens the admin
 * info screen or the matching certification list. The user role from UserSession decides whether
 * the team section is labelled as team or legal person, and which commissioner type its taps send.
 */
package com.fentavik.activity.commissioner;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.keyi.middleplugin.activity.StatusBarHelper;
import com.keyi.middleplugin.utils.StatusBarUtil;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.activity.commissioner.team.TeamIdentificationListActivity;
import com.fentavik.activity.commissioner.workreport.WorkReportListActivity;
import com.fentavik.callback.TipDialogListener;
import com.fentavik.dialog.TipDialog;
import com.fentavik.protocol.data.TecCommissionerGetBaseInfoResponse;
import com.fentavik.protocol.data.mode.TecCommissionerBaseInfo;
import com.fentavik.utils.ClickUtils;

import android.support.v4.view.ViewCompat;

import java.util.HashMap;

/**
 * 科技特派员导航界面
 */
public class TecCommissionerNavigationActivity extends SideTransitionBaseActivity implements View.OnClickListener {

    /**
     * Shifted down by the status bar height in initViews, because onCreate lays the content out
     * behind the status bar.
     */
    private ImageView closeButton;
    /**
     * This title and the three team tiles below are kept as fields so initViews can relabel them
     * for the legal-person role.
     */
    private TextView teamTitleView;
    private TextView teamIdentificationView;
    private TextView teamServiceRegisterView;
    private TextView teamWorkReportView;
    /**
     * Non-null only while a dialog is showing; its dismiss listener sets it back to null.
     */
    private TipDialog tipDialog;

    /**
     * 检查管理员信息后打开对应页面
     * @param to 科特派类型（1个人、2团队、3法人）
     * @param type 哪个列表（1认定、2服务登记、3工作报告）
     */
    private void checkAndOpen(final int to, final int type) {
        // The commissioner type is sent as the "type" parameter, so the base info is checked for
        // that type.
        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("type", to + "");
        final RequestTask requestTask = new RequestTask();
        requestTask.setParams(paraMap);
        requestTask.setResponseClass(TecCommissionerGetBaseInfoResponse.class);
        requestTask.setUrl(ApiConfig.getInstance().tecCommissionerBaseInfoUrl);
        TaskUtil.TaskThread taskThread =
                TaskUtil.createTaskThread(requestTask, new TaskUtil.TaskCallback() {
                    @Override
                    public void onComplete(int resultCode, KyException e, Bundle args) {
                        // resultCode 1 is treated as success; any other code goes to the shared
                        // error handler.
                        if (resultCode == 1) {
                            // If the response or its data is null, the callback does nothing, so
                            // the tap has no visible effect.
                            TecCommissionerGetBaseInfoResponse response = (TecCommissionerGetBaseInfoResponse) requestTask.getResponse();
                            if (response != null) {
                                TecCommissionerBaseInfo data = response.data;
                                if (data != null) {
                                    // A list opens only when all three hold: base info is marked
                                    // complete, at least one service tag exists, and the email is
                                    // non-empty. Failing any of them falls through to the
                                    // "complete admin info" tip below.
                                    if (data.iscompletebase) {
                                        if (data.servicetags != null
                                                && data.servicetags.length > 0
                                                && !TextUtils.isEmpty(data.email)) {
                                            // The personal type (1) opens the personal
                                            // certification list; types 2 and 3 both open the team
                                            // certification list, with the type passed as an
                                            // extra.
                                            if (type == 1) {
                                                // 科特派认定
                                                openActivity(to, to == 1 ? TecCommissionerIdentificationListActivity.class : TeamIdentificationListActivity.class);
                                            } else if (type == 2) {
                                                // 服务登记
                                                if (!response.data.isapply) {
                                                    // Tip code 2 leads to the personal certification
                                                    // list and code 3 to the team list, so team (2) and
                                                    // legal person (3) share one destination. Example:
                                                    // to=3, type=2, isapply false shows the legal-person
                                                    // tip, and confirm opens
                                                    // TeamIdentificationListActivity with no type extra.
                                                    if (to == 1) {
                                                        showTipDialog(2, "请完成个人科特派认定！", R.drawable.ic_tec_commissioner_tec_identification_tip);
                                                    } else if (to == 2) {
                                                        showTipDialog(3, "请完成团队科特派认定！", R.drawable.ic_tec_commissioner_tec_identification_tip);
                                                    } else if (to == 3) {
                                                        showTipDialog(3, "请完成法人科特派认定！", R.drawable.ic_tec_commissioner_tec_identification_tip);
                                                    }
                                                    // Returns before the service registration list
                                                    // opens, so that list is reached only once
                                                    // certification has been applied for.
                                                    return;
                                                }
                                                openActivity(to, TecCommissionerServiceRegisterListActivity.class);
                                            } else if (type == 3) {
                                                // 工作报告
                                                openActivity(to, WorkReportListActivity.class);
                                            }
                                            // Returns here so a successful route never falls
                                            // through to the incomplete-info tip.
                                            return;
                                        }
                                    }
                                    // Reached when the info is not complete or lacks tags or
                                    // email; tip code 1 makes confirm open the admin info screen.
                                    showTipDialog(1, "请完善管理员信息！", R.drawable.ic_tec_commissioner_personal_info_tip);
                                }
                            }
                        } else {
                            // Non-success codes go to the base activity's shared handler together
                            // with the exception.
                            handleTaskError(resultCode, e);
                        }
                    }
                });
        // Runs the request off the UI thread; nothing limits repeated taps, so each tap starts its
        // own request.
        startThread(taskThread);
    }

    /**
     * A type of 0 means "no type"; the extra is then left out, so the target sees its own default.
     */
    private void openActivity(int type, Class<?> cla) {
        Intent intent = new Intent();
        if(type != 0){
            intent.putExtra("type", type);
        }
        intent.setClass(this, cla);
        startActivity(intent);
    }

    private void showTipDialog(final int goWhere, String tipDesc, int imgRes){
        // An existing dialog is kept with its text and image, and only its listener is replaced
        // below.
        if (tipDialog == null) {
             tipDialog = new TipDialog(this, tipDesc, "确定", imgRes);
        }
        tipDialog.setListener(new TipDialogListener() {
            @Override
            public void onConfirm(Bundle bundle) {
                switch (goWhere) {
                    case 1:
                        openPersonalInfo();
                        break;
                    case 2:
                        openActivity(0, TecCommissionerIdentificationListActivity.class);
                        break;
                    case 3:
                        openActivity(0, TeamIdentificationListActivity.class);
                        break;
                    default:
                        break;
                }
                // Dismissing fires the dismiss listener, which clears the field so the next tip
                // builds a new dialog.
                tipDialog.dismiss();
            }

            @Override
            public void cancel() {

            }
        });
        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tipDialog = null;
            }
        });
        tipDialog.show();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        // The cast assumes the close button sits directly in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        // The top margin equals the status bar height, so the button sits just below the bar while
        // the layout draws behind it.
        layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(), 0, 0);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setOnClickListener(this);

        // 个人科技特派管理
        findViewById(R.id.tv_personal_info).setOnClickListener(this);
        findViewById(R.id.tv_tec_identification_personal).setOnClickListener(this);
        findViewById(R.id.tv_service_register_personal).setOnClickListener(this);
        findViewById(R.id.tv_work_report_personal).setOnClickListener(this);

        teamTitleView = (TextView) findViewById(R.id.tv_title_team);
        teamIdentificationView = (TextView) findViewById(R.id.tv_tec_identification_team);
        teamIdentificationView.setOnClickListener(this);
        teamServiceRegisterView = (TextView) findViewById(R.id.tv_service_register_team);
        teamServiceRegisterView.setOnClickListener(this);
        teamWorkReportView = (TextView) findViewById(R.id.tv_work_report_team);
        teamWorkReportView.setOnClickListener(this);
        findViewById(R.id.tv_demand_recommend).setOnClickListener(this);

        // Role "2" hides the personal section and relabels the team section as legal-person
        // management; onClick makes the same role check to send type 3 instead of 2.
        if ("2".equals(UserSession.getUserAs())) {
            findViewById(R.id.ll_personal).setVisibility(View.GONE);
            // 团队科特派管理
            teamTitleView.setText("法人科特派管理");
            teamIdentificationView.setText("法人\n科特派认定");
            teamServiceRegisterView.setText("法人\n服务登记");
            teamWorkReportView.setText("法人\n工作报告");
        } else {
            findViewById(R.id.ll_personal).setVisibility(View.VISIBLE);
            // 团队科特派管理
            teamTitleView.setText("团队科特派管理");
            teamIdentificationView.setText("团队\n科特派认定");
            teamServiceRegisterView.setText("团队\n服务登记");
            teamWorkReportView.setText("团队\n工作报告");
        }
    }

    /**
     * 打开科特派管理员信息
     */
    private void openPersonalInfo() {
        Intent intent = new Intent();
        intent.setClass(this, TecCommissionerInfoActivity.class);
        // Passes true under the app's boolean extra key; this differs from the personal-info tile
        // in onClick, which opens the same screen without that extra.
        intent.putExtra("com.fentavik.boolean", true);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the base activity's side transition for this screen.
        setSideTransitionEnabled(false);

        Window window = getWindow();
        // From Lollipop on, the window draws its own system bar background. From Android P it uses
        // a transparent status bar colour; below P it uses the translucent flag. Older versions
        // use the translucent flag together with the helper below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            // Lets content extend under the status bar; initViews makes up for this by adding the
            // status-bar-height margin to the close button.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            View childView = contentView.getChildAt(0);
            if (childView != null) {
                ViewCompat.setFitsSystemWindows(childView, false);
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            new StatusBarHelper(this);
            StatusBarHelper.setStatusBarDarkIcon(this, false);
            StatusBarHelper.setStatusBarDarkMode(this, false);
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            //判断是否已经添加了statusBarView
            View statusBarView = contentView.getChildAt(0);
            // A first child whose height equals the status bar height is taken to be a status bar
            // view added earlier, and is removed so it is not stacked twice.
            if (statusBarView != null && null != statusBarView.getLayoutParams()
                    && statusBarView.getLayoutParams().height == StatusBarUtil.getStatusBarHeight()) {
                contentView.removeView(statusBarView);
            }
            if (contentView.getChildAt(0) != null) {
                ViewCompat.setFitsSystemWindows(contentView.getChildAt(0), false);
            }
        }
        // The window flags are set before the layout is inflated, and initViews runs after,
        // because it looks up views in this layout.
        super.setContentView(R.layout.tec_commissioner_navigation_activity_layout);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                goBack();
                break;
            case R.id.tv_demand_recommend:
                // The fast-click guard applies only to the demand and personal info tiles. Tiles
                // that call checkAndOpen have no such guard.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                openActivity(0, TecCommissionerDemandListActivity.class);
                break;
            case R.id.tv_personal_info:
                // 个人科特派管理
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The network check guards only the personal info tile; the checkAndOpen paths
                // rely on the task error handler instead.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.showToast(this, getString(R.string.exception_net_error));
                    break;
                }
                openActivity(0, TecCommissionerInfoActivity.class);
                break;
            case R.id.tv_tec_identification_personal:
                // 个人科技特派认定
                checkAndOpen(1, 1);
                break;
            case R.id.tv_service_register_personal:
                // 个人服务登记
                checkAndOpen(1, 2);
                break;
            case R.id.tv_work_report_personal:
                // 个人工作报告
                checkAndOpen(1, 3);
                break;

            case R.id.tv_tec_identification_team:
                // 团队科技特派认定
                if ("2".equals(UserSession.getUserAs())) {
                    checkAndOpen(3, 1);
                } else {
                    checkAndOpen(2, 1);
                }
                break;
            case R.id.tv_service_register_team:
                // 团队服务登记
                if ("2".equals(UserSession.getUserAs())) {
                    checkAndOpen(3, 2);
                } else {
                    checkAndOpen(2, 2);
                }
                break;
            case R.id.tv_work_report_team:
                // 团队工作报告
                if ("2".equals(UserSession.getUserAs())) {
                    checkAndOpen(3, 3);
                } else {
                    checkAndOpen(2, 3);
                }
                break;
            default:
                break;
        }
    }
}
