/*
 * Shows one editor fragment for a single work report item and hands that fragment's result back to
 * the screen that opened it. onCreate reads the item type, title, serialized report detail and
 * editable flag from the launch extras, sets up the layout, and then calls showItemFragment.
 * showItemFragment uses the type to pick a fragment class and passes the same three values to it
 * as arguments. Each WorkReportCallback method implemented here builds a result intent, sets
 * RESULT_OK and finishes, and finish also closes the soft keyboard.
 */
package com.fentavik.activity.commissioner.workreport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.callback.WorkReportCallback;
import com.fentavik.fragment.commissioner.workreport.WorkReportEditItem11Fragment;
import com.fentavik.fragment.commissioner.workreport.WorkReportEditItem19Fragment;
import com.fentavik.fragment.commissioner.workreport.WorkReportEditItem1Fragment;
import com.fentavik.fragment.commissioner.workreport.WorkReportEditItem20Fragment;
import com.fentavik.fragment.commissioner.workreport.WorkReportEditItem21Fragment;
import com.fentavik.fragment.commissioner.workreport.WorkReportEditItem2Fragment;
import com.fentavik.fragment.commissioner.workreport.WorkReportEditItem5Fragment;
import com.fentavik.protocol.data.mode.QualificationProveInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailItemInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailItemOtherInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailItemVillageInfo;

import java.util.ArrayList;

/**
 * 修改工作报告主要信息界面
 */
public class WorkReportEditActivity extends SideTransitionBaseActivity implements WorkReportCallback {

    /**
     * Stays 0 when the activity starts without extras, and 0 matches no branch in
     * showItemFragment, so no fragment is shown.
     */
    private int itemType;

    /**
     * Overwritten by the "title" extra whenever extras exist, and that lookup gives null if the
     * key is absent.
     */
    private String title = "";

    /**
     * Both this default and the getBoolean fallback are true, so the editor is read-only only when
     * the caller passes false.
     */
    private boolean editable = true;

    /**
     * Passed unchanged into the fragment's arguments, and stays null if there are no extras.
     */
    private WorkReportDetailInfo reportDetail;


    /**
     * 隐藏输入法
     */
    private void hideSoftInput() {
        // Nothing to hide if the window already asks for a hidden keyboard, or if no view holds
        // focus with a window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 显示每一项Fragment
     */
    private void showItemFragment() {
        // The fragments get the same keys and values that this activity was launched with.
        Bundle bundle = new Bundle();
        bundle.putInt("type", itemType);
        bundle.putSerializable("com.fentavik.object", reportDetail);
        bundle.putBoolean("com.fentavik.boolean", editable);
        Fragment fragment = null;
        // Several types share one fragment. For example, type 7 or 14 opens
        // WorkReportEditItem2Fragment and type 4 opens WorkReportEditItem5Fragment, while any type
        // outside 1 to 21 leaves fragment null.
        if (itemType == 1) {
            fragment = new WorkReportEditItem1Fragment();
        } else if (itemType == 2 || itemType == 3 || itemType == 6 || itemType == 7 || itemType == 8 || itemType == 9 || itemType == 10
                || itemType == 12 || itemType == 13 || itemType == 14 || itemType == 15 || itemType == 16
                || itemType == 17 || itemType == 18) {
            fragment = new WorkReportEditItem2Fragment();
        } else if (itemType == 4 || itemType == 5) {
            fragment = new WorkReportEditItem5Fragment();
        } else if (itemType == 11) {
            fragment = new WorkReportEditItem11Fragment();
        } else if (itemType == 19) {
            fragment = new WorkReportEditItem19Fragment();
        } else if (itemType == 20) {
            fragment = new WorkReportEditItem20Fragment();
        } else if (itemType == 21) {
            fragment = new WorkReportEditItem21Fragment();
        }
        // With no matching fragment, nothing is placed in the container.
        if (null != fragment) {
            fragment.setArguments(bundle);
            replaceFragment(R.id.ll_container, fragment);
        }
    }

    /**
     * Each callback below returns RESULT_OK and closes. The caller tells them apart by the "type"
     * extra: none for a plain item, 19 for other info, 20 for village info, 21 for the
     * qualification list and 11 for item 11's value.
     */
    @Override
    public void onWorkReportItemLoaded(WorkReportDetailItemInfo info) {
        // This reply has no "type" extra, unlike the other callbacks.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.fentavik.object", info);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onWorkReportOtherItemLoaded(WorkReportDetailItemOtherInfo info) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("type", 19);
        returnIntent.putExtra("com.fentavik.object", info);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onWorkReportVillageItemLoaded(WorkReportDetailItemVillageInfo info) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("type", 20);
        returnIntent.putExtra("com.fentavik.object", info);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onQualificationProvesLoaded(ArrayList<QualificationProveInfo> list) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("type", 21);
        returnIntent.putExtra("com.fentavik.list", list);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onWorkReportItem11Loaded(String value) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("type", 11);
        returnIntent.putExtra("com.fentavik.string", value);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void finish() {
        // super.finish() only schedules the close, so the window and its focused view still exist
        // when the keyboard is hidden right after.
        super.finish();
        hideSoftInput();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() returns null when the intent carries no extras, which keeps the field
        // defaults.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            itemType = bundle.getInt("type");
            title = bundle.getString("title");
            reportDetail = (WorkReportDetailInfo) bundle.getSerializable("com.fentavik.object");
            editable = bundle.getBoolean("com.fentavik.boolean", true);
        }
        // The layout is set up first because showItemFragment places the fragment into a container
        // view by its id.
        initContentView(title, R.layout.tec_commissioner_identification_activity_layout, false, 0);
        showItemFragment();
    }
}
