/*
 * A full-screen landing screen with a close button and a join button. onCreate makes the status
 * bar transparent or translucent before the layout is set. initViews then pushes the close icon
 * down by the status bar height so it is not drawn under the bar. Join opens
 * TecCommissionerJoinActivity with request code 1. When that screen returns RESULT_OK,
 * onActivityResult opens TecCommissionerNavigationActivity and closes this screen, so a successful
 * join replaces this page with the navigation page.
 */
package com.fentavik.activity.commissioner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.keyi.middleplugin.activity.StatusBarHelper;
import com.keyi.middleplugin.utils.StatusBarUtil;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;

/**
 * 科特派首页
 */

public class TecCommissionerIndexActivity extends SideTransitionBaseActivity implements View.OnClickListener {

    private ImageView closeView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used by openJoinActivity. The join screen sets RESULT_OK only
        // after the server accepts the join. A cancelled or failed join leaves this screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            openNavigationActivity();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSideTransitionEnabled(false);

        Window window = this.getWindow();
        // On P and later the window draws its own bar background in a transparent colour. Below P
        // the translucent-status flag is used instead. In both cases the layout is then made full
        // screen so content extends behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // This runs before setContentView, so the content frame may have no child yet; the
            // null check skips the call in that case.
            ViewGroup contentView = (ViewGroup) this.findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = contentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, false);
            }
        } else {
            // Pre-Lollipop path: the translucent flag is set and the helper is called with false
            // for both icon and mode.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            new StatusBarHelper(this);
            StatusBarHelper.setStatusBarDarkIcon(this, false);
            StatusBarHelper.setStatusBarDarkMode(this, false);
            ViewGroup mContentView = (ViewGroup) this.findViewById(Window.ID_ANDROID_CONTENT);
            View statusBarView = mContentView.getChildAt(0);
            // A first child whose height equals the status bar height is treated as a status-bar
            // spacer view and removed.
            if (statusBarView != null && statusBarView.getLayoutParams() != null && statusBarView.getLayoutParams().height == StatusBarUtil.getStatusBarHeight()) {
                mContentView.removeView(statusBarView);
            }

            View mDirectView = null;
            if (mContentView.getChildAt(0) != null) {
                mDirectView = mContentView.getChildAt(0);
                ViewCompat.setFitsSystemWindows(mDirectView, false);
            }
        }

        setContentView(R.layout.tec_commissioner_index_activity_layout);
        initViews();
    }

    private void initViews() {
        closeView = (ImageView) findViewById(R.id.iv_close);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
        // The layout is drawn behind the status bar, so a top margin of the bar's height keeps the
        // icon tappable below it. The cast requires the icon's parent in the layout to be a
        // RelativeLayout.
        layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(), 0, 0);
        closeView.setLayoutParams(layoutParams);
        closeView.setOnClickListener(this);
        findViewById(R.id.tv_join).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                goBack();
                break;
            case R.id.tv_join:
                openJoinActivity();
                break;
        }
    }

    // 打开入驻界面
    private void openJoinActivity() {
        Intent intent = new Intent();
        intent.setClass(this, TecCommissionerJoinActivity.class);
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(intent, 1);
    }

    // 打开导航界面
    private void openNavigationActivity() {
        Intent intent = new Intent();
        intent.setClass(this, TecCommissionerNavigationActivity.class);
        startActivity(intent);
    }
}
