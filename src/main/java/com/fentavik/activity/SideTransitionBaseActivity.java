package com.fentavik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentavik.R;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;

import java.util.ArrayList;

/**
 * Base of the module's screens: a title bar (back, title, right button) over the content layout,
 * a side slide when closing, a loading dialog, request threads that end with the screen, errors
 * shown as toasts, and runtime permission helpers.
 */
public abstract class SideTransitionBaseActivity extends FragmentActivity {

    private static Context appContext;
    private final ArrayList<Thread> taskThreads = new ArrayList<>();
    private boolean sideTransitionEnabled = true;
    private TextView titleView;
    private TextView rightView;
    private Dialog loadingDialog;

    /**
     * The application, for helpers that are called without a Context.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
    }

    /**
     * Shows the title bar with the content layout under it. When showRight is true the right
     * button shows the text rightTextRes.
     */
    protected void initContentView(String title, int layoutRes, boolean showRight, int rightTextRes) {
        initContentView(title, layoutRes, null, showRight, rightTextRes);
    }

    /**
     * As above, with an icon on the right button; a tap on it calls onTitleRightClick().
     */
    protected void initContentView(String title, int layoutRes, Drawable rightIcon, boolean showRight, int rightTextRes) {
        setContentView(R.layout.base_title_activity_layout);
        titleView = findViewById(R.id.tv_base_title);
        rightView = findViewById(R.id.tv_base_right);
        titleView.setText(title);
        findViewById(R.id.tv_base_back).setOnClickListener(v -> goBack());
        rightView.setOnClickListener(v -> onTitleRightClick());
        if (rightIcon != null) {
            rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
            rightView.setCompoundDrawables(rightIcon, null, null, null);
            rightView.setVisibility(View.VISIBLE);
        } else if (showRight && rightTextRes != 0) {
            setRightButtonText(getString(rightTextRes));
        }
        LayoutInflater.from(this).inflate(layoutRes, findViewById(R.id.fl_base_content), true);
    }

    protected void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Shows the right button with this text; an empty text hides it.
     */
    protected void setRightButtonText(String text) {
        rightView.setText(text);
        rightView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    protected void replaceFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    protected void setSideTransitionEnabled(boolean enabled) {
        sideTransitionEnabled = enabled;
    }

    /**
     * The title bar's back button and the back key.
     */
    protected void goBack() {
        finish();
    }

    protected void onTitleRightClick() {
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void finish() {
        super.finish();
        if (sideTransitionEnabled) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setOnCancelListener(null);
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Shows the loading dialog for this request and runs it; backing out of the dialog ends it.
     */
    public void showLoading(final Thread thread) {
        showLoading();
        loadingDialog.setOnCancelListener(dialog -> thread.interrupt());
        addTaskThread(thread);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Remembers the thread, so it ends with the screen, and starts it.
     */
    public void addTaskThread(Thread thread) {
        if (!taskThreads.contains(thread)) {
            taskThreads.add(thread);
        }
        startThread(thread);
    }

    /**
     * Starts the thread unless it has already started.
     */
    public void startThread(Thread thread) {
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        }
    }

    public void handleTaskError(int resultCode, KyException e) {
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            ToastUtil.showToast(this, e.getMessage());
        } else {
            ToastUtil.showToast(this, "请求失败(" + resultCode + ")");
        }
    }

    /**
     * True when the permission is granted; otherwise asks for it under requestCode and returns false.
     */
    public boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Whether the camera can be opened, for systems that grant it at install time.
     */
    @SuppressWarnings("deprecation")
    public boolean isCameraAvailable() {
        try {
            Camera camera = Camera.open();
            if (camera != null) {
                camera.release();
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Explains why the permission is needed and offers the app's settings page.
     */
    public void showPermissionDialog(int messageRes, String permission) {
        new AlertDialog.Builder(this)
                .setMessage(messageRes)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null))))
                .show();
    }

    @Override
    protected void onDestroy() {
        for (Thread thread : taskThreads) {
            thread.interrupt();
        }
        taskThreads.clear();
        dismissLoading();
        super.onDestroy();
    }
}
