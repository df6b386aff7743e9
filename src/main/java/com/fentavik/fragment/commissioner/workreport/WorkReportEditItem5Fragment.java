/*
 * Collects a start-up base entry (type 4) or a start-up industry-chain entry (type 5), chosen by
 * the type in the fragment arguments. Each entry has a year chosen from a generated list and a
 * typed name; type 5 also has a level picked from a JSON string resource. createView stores the
 * type and the bottom-bar flag, and initViews toggles row 3 and sets the labels that validation
 * reuses as prompts. Both pickers are built lazily on first tap and then reused. Save runs
 * validateInput and, only on success, submitData parses the year, builds a
 * WorkReportDetailItemInfo and passes it to the WorkReportCallback captured in onAttach.
 */
package com.fentavik.fragment.commissioner.workreport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.keyi.middleplugin.utils.ToastUtil;
import com.fentavik.R;
import com.fentavik.callback.WorkReportCallback;
import com.fentavik.dialog.AreaPickerDialog;
import com.fentavik.fragment.LazyBaseFragment;
import com.fentavik.protocol.data.mode.WorkReportDetailItemInfo;
import com.fentavik.utils.DateUtils;
import com.fentavik.view.levelpicker.entity.DataFirst;
import com.fentavik.view.levelpicker.entity.DataLevel;

import java.util.ArrayList;
import java.util.Date;

public class WorkReportEditItem5Fragment extends LazyBaseFragment implements View.OnClickListener {

    // 标题提示
    private TextView titleLabel1;
    private TextView titleLabel2;
    private TextView titleLabel3;
    // 输入
    private EditText nameInput;
    // 选择
    private TextView yearText;
    private TextView productChainText;
    // 监听器
    private WorkReportCallback submitListener;
    // 选择器弹窗
    private AreaPickerDialog yearPicker;
    private AreaPickerDialog levelPicker;
    /*
     * 公共属性
     */
    // 选择器
    private String selectedYear = "";
    private String selectedProductChain = "";
    /**
     * Picker position of the chosen chain level. It stays 0 until a level is picked, and
     * submitData sends it as rank for type 5.
     */
    private int selectedRank;
    // 类型
    private int type = 4;
    private boolean showBottomBar = true;
    // 提示
    private String yearHint = "";
    private String nameHint = "";
    private String levelHint = "";

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.work_report_form_item5_layout, null, false);
        final Bundle bundle = this.getArguments();
        // 公共属性
        type = bundle.getInt("type");
        // A missing flag reads as false and hides the bottom bar.
        showBottomBar = bundle.getBoolean("com.fentavik.boolean");
    }

    @Override
    protected void initViews() {
        titleLabel1 = (TextView) rootView.findViewById(R.id.tv_title_1);
        titleLabel2 = (TextView) rootView.findViewById(R.id.tv_title_2);
        titleLabel3 = (TextView) rootView.findViewById(R.id.tv_title_3);
        yearText = (TextView) rootView.findViewById(R.id.tv_content_1);
        nameInput = (EditText) rootView.findViewById(R.id.et_content_2);
        productChainText = (TextView) rootView.findViewById(R.id.tv_content_3);

        // Row 1 opens the year picker and row 3 the level picker. onClick still filters both by
        // type.
        rootView.findViewById(R.id.ll_item_1).setOnClickListener(this);
        rootView.findViewById(R.id.ll_item_3).setOnClickListener(this);

        if (showBottomBar) {
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }

        // Rows 1 and 2 stay visible for every type; only row 3 is toggled, and the default branch
        // also leaves the labels and hints empty.
        switch (type) {
            case 4: // 创业基地
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.GONE);
                yearHint = "创业年度";
                titleLabel1.setText(yearHint);
                nameHint = "创业基地名称";
                titleLabel2.setText(nameHint);
                break;

            case 5: // 创业产业链
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.VISIBLE);
                yearHint = "创业产业链年度";
                titleLabel1.setText(yearHint);
                nameHint = "产业链名称";
                titleLabel2.setText(nameHint);
                levelHint = "产业链等级";
                titleLabel3.setText(levelHint);
                break;

            default:
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.GONE);
                break;
        }

        rootView.findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement WorkReportCallback.
        submitListener = (WorkReportCallback) activity;
    }

    /**
     * 年份picker
     */
    private void showYearPicker() {
        // The year list is generated only on the first tap; later taps reuse the same dialog and
        // list.
        if (yearPicker == null) {
            DataFirst dataFirst;
            ArrayList<DataFirst> items = new DataLevel();
            // DateUtils.formatYear must return a plain decimal year, otherwise parseInt throws
            // here.
            int currentYear = Integer.parseInt(DateUtils.formatYear(new Date()));
            // 当前年份往前共 100 年
            for (int index = 0; index < 100; index++) {
                dataFirst = new DataFirst();
                dataFirst.name = String.valueOf(currentYear - index);
                items.add(dataFirst);
            }
            Gson gson = new Gson();
            // The list goes to the dialog as a JSON string, the same form the level picker gets
            // from a string resource.
            String data = gson.toJson(items);
            yearPicker = new AreaPickerDialog(getActivity(), data, 1);
            yearPicker.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String level1Item, String level2Item, String level3Item, int level1Position, int level2Position, int level3Position) {
                    // Only the label is kept; the year's position in the list is not stored.
                    selectedYear = level1Item;
                    yearText.setText(selectedYear);
                }
            });
        }
        // Pre-selects the previously chosen year, or nothing on the first open.
        yearPicker.setSelectedValues(selectedYear, "", "");
        yearPicker.showAtLocation(yearText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * 级别picker
     */
    private void showLevelPicker(String levelsJson) {
        // Created on the first call only, so the resource JSON is read into the dialog just once.
        if (levelPicker == null) {
            levelPicker = new AreaPickerDialog(getActivity(), levelsJson, 1);
            levelPicker.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String level1Item, String level2Item, String level3Item, int level1Position, int level2Position, int level3Position) {
                    selectedProductChain = level1Item;
                    Log.e("=======", "======" + level1Position);
                    // Rank is the picker position, not the label shown in productChainText.
                    selectedRank = level1Position;
                    productChainText.setText(selectedProductChain);
                }
            });
        }
        levelPicker.setSelectedValues(selectedProductChain, "", "");
        levelPicker.showAtLocation(productChainText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        final int id = v.getId();
        switch (id) {
            case R.id.ll_item_1:
                // Both known types open the year picker; other types ignore the tap.
                switch (type) {
                    case 4: // 创业基地
                    case 5: // 创业产业链
                        showYearPicker();
                        break;

                    default:
                        break;
                }
                break;

            case R.id.ll_item_3:
                switch (type) {
                    // Only type 5 opens the chain-level picker, matching the only type that shows
                    // row 3.
                    case 5: // 创业产业链
                        showLevelPicker(getResources().getString(R.string.product_chain_level));
                        break;

                    default:
                        break;
                }
                break;

            case R.id.tv_save:
                if (validateInput()) {
                    submitData();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 数据校验
     */
    private boolean validateInput() {
        String tipStr = "";
        // The year is checked before the name, so when both are missing only the year prompt
        // appears.
        if (TextUtils.isEmpty(yearText.getText().toString())) {
            tipStr = "请选择" + yearHint;
            ToastUtil.showToast(getActivity(), tipStr);
            return false;
        }

        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            tipStr = "请输入" + nameHint;
            ToastUtil.showToast(getActivity(), tipStr);
            return false;
        } else {
            // Type 5 also needs a chain level; type 4 needs nothing more than year and name.
            switch (type) {
                case 5: // 创业产业链
                    if (TextUtils.isEmpty(productChainText.getText().toString())) {
                        tipStr = "请选择" + levelHint;
                        ToastUtil.showToast(getActivity(), tipStr);
                        return false;
                    }
                    break;

                default:
                    break;
            }
        }
        return true;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Skips hiding when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN or when no
        // focused view has a window token.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null) {
                if (getActivity().getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * 提交数据
     */
    private void submitData() {
        // Runs only after validateInput, which has already ensured the year text is not empty.
        WorkReportDetailItemInfo itemData = new WorkReportDetailItemInfo();
        switch (type) {
            case 4: // 创业基地
                // Parses the label the year picker wrote into yearText back into an int.
                itemData.year = Integer.parseInt(yearText.getText().toString());
                itemData.name = nameInput.getText().toString();
                break;

            case 5: // 创业产业链
                itemData.year = Integer.parseInt(yearText.getText().toString());
                itemData.name = nameInput.getText().toString();
                // Type 5 adds the picker position of the chain level as rank.
                itemData.rank = selectedRank;
                break;

            // An unlisted type submits an item with no fields set.
            default:
                break;
        }
        // Delivers the item only if onAttach assigned a listener.
        if (submitListener != null) {
            submitListener.onWorkReportItemLoaded(itemData);
        }
    }
}
