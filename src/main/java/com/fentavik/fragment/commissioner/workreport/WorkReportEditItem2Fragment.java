/*
 * Collects one work-report entry and hands the filled WorkReportDetailItemInfo to the host
 * activity; which fields it has depends on the integer type passed in the fragment arguments.
 * createView reads the arguments, and initViews uses the type to show or hide rows 2 to 4 and to
 * set the label texts, which validation later reuses as prompt text. Tapping row 3 opens a
 * single-column level picker, but only for type 2. Tapping save runs validateInput and, only when
 * that returns true, submitData builds the item and passes it to the WorkReportCallback captured
 * in onAttach.
 */
package com.fentavik.fragment.commissioner.workreport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.keyi.middleplugin.utils.ToastUtil;
import com.fentavik.R;
import com.fentavik.callback.WorkReportCallback;
import com.fentavik.dialog.AreaPickerDialog;
import com.fentavik.fragment.LazyBaseFragment;
import com.fentavik.protocol.data.mode.WorkReportDetailItemInfo;
import com.fentavik.utils.PhoneValidator;

/**
 * Each row ll_item_N pairs titleLabelN with one field: row 1 is nameInput, row 2 is valueInput,
 * row 3 is the picker-filled levelText and row 4 is extraInput.
 */
public class WorkReportEditItem2Fragment extends LazyBaseFragment implements View.OnClickListener {

    // 标题提示
    private TextView titleLabel1;
    private TextView titleLabel2;
    private TextView titleLabel3;
    private TextView titleLabel4;
    // 输入
    private EditText nameInput;
    private EditText valueInput;
    private EditText extraInput;
    // 选择
    private TextView levelText;
    // 监听器
    private WorkReportCallback submitListener;
    // 选择器弹窗
    private AreaPickerDialog levelPicker;
    /*
     * 公共属性
     */
    // 选择器
    private String selectedLevel = "";
    /**
     * Position of the chosen entry as the picker reports it. It stays 0 until a level is picked,
     * and submitData sends it for type 2.
     */
    private int selectedLevelIndex;
    // 类型
    private int type = 2;
    private boolean showBottomBar = true;
    // 提示
    private String nameHint = "";
    /**
     * These labels double as validation prompts. A hint that the current type never assigns stays
     * empty, so its prompt is just the fixed prefix.
     */
    private String codeHint = "";
    private String levelHint = "";
    private String certificateHint = "";

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView must run before initViews, because initViews reads rootView and the type
        // stored here.
        rootView = inflater.inflate(R.layout.work_report_form_item2_layout, null, false);
        // The arguments Bundle is required; the reads below dereference it directly.
        final Bundle bundle = this.getArguments();
        // 公共属性
        type = bundle.getInt("type");
        // Bundle.getBoolean returns false for a missing key, so the bottom bar is hidden unless
        // the caller sets this flag. Likewise a missing "type" reads as 0 and falls to the default
        // layout branch.
        showBottomBar = bundle.getBoolean("com.fentavik.boolean");
    }

    @Override
    protected void initViews() {
        titleLabel1 = (TextView) rootView.findViewById(R.id.tv_title_1);
        titleLabel2 = (TextView) rootView.findViewById(R.id.tv_title_2);
        titleLabel3 = (TextView) rootView.findViewById(R.id.tv_title_3);
        titleLabel4 = (TextView) rootView.findViewById(R.id.tv_title_4);
        nameInput = (EditText) rootView.findViewById(R.id.et_content_1);
        valueInput = (EditText) rootView.findViewById(R.id.et_content_2);
        levelText = (TextView) rootView.findViewById(R.id.tv_content_3);
        extraInput = (EditText) rootView.findViewById(R.id.et_content_4);

        // The row 3 listener is registered for every type, but onClick acts on it only for type 2,
        // the one type that also makes row 3 visible.
        rootView.findViewById(R.id.ll_item_3).setOnClickListener(this);

        if (showBottomBar) {
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }

        // Each branch sets the visibility of all three optional rows itself rather than relying on
        // layout defaults. For example, type 15 shows rows 2 and 4 and hides row 3.
        switch (type) {
            case 2: // 企业信息
                rootView.findViewById(R.id.ll_item_2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_item_4).setVisibility(View.GONE);
                nameHint = "企业名称";
                titleLabel1.setText(nameHint);
                codeHint = "统一社会信用代码";
                titleLabel2.setText(codeHint);
                levelHint = "企业级别";
                titleLabel3.setText(levelHint);
                break;

            case 3:
                rootView.findViewById(R.id.ll_item_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_4).setVisibility(View.GONE);
                nameHint = "企业名称";
                titleLabel1.setText(nameHint);
                break;

            case 6: // 专业合作社
                rootView.findViewById(R.id.ll_item_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_4).setVisibility(View.GONE);
                nameHint = "专业合作社名称";
                titleLabel1.setText(nameHint);
                break;

            case 7: // 利益共同体
                rootView.findViewById(R.id.ll_item_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_4).setVisibility(View.GONE);
                nameHint = "利益共同体名称";
                titleLabel1.setText(nameHint);
                break;

            case 8: // 新技术
                rootView.findViewById(R.id.ll_item_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_4).setVisibility(View.GONE);
                nameHint = "新技术名称";
                titleLabel1.setText(nameHint);
                break;

            case 9: // 品种
                rootView.findViewById(R.id.ll_item_2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_4).setVisibility(View.GONE);
                nameHint = "品种名称";
                titleLabel1.setText(nameHint);
                codeHint = "审(认)定编号或登记号";
                titleLabel2.setText(codeHint);
                break;

            // Types 10, 12 and 13 share one name-and-mobile layout, and validateInput and
            // submitData group them the same way.
            case 10: // 姓名、手机号码
            case 12:
            case 13:
                rootView.findViewById(R.id.ll_item_2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_4).setVisibility(View.GONE);
                nameHint = "姓名";
                titleLabel1.setText(nameHint);
                codeHint = "手机号码";
                titleLabel2.setText(codeHint);
                break;

            case 14: // 产品
                rootView.findViewById(R.id.ll_item_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_4).setVisibility(View.GONE);
                nameHint = "产品名称";
                titleLabel1.setText(nameHint);
                break;

            case 15: // 品种及证书
                rootView.findViewById(R.id.ll_item_2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_4).setVisibility(View.VISIBLE);
                nameHint = "品种名称";
                titleLabel1.setText(nameHint);
                codeHint = "认(审)定编号或登记号";
                titleLabel2.setText(codeHint);
                certificateHint = "证书编号";
                titleLabel4.setText(certificateHint);
                break;

            case 16: // 工艺
                rootView.findViewById(R.id.ll_item_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_4).setVisibility(View.GONE);
                nameHint = "工艺名称";
                titleLabel1.setText(nameHint);
                break;

            case 17: // 装置
                rootView.findViewById(R.id.ll_item_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_4).setVisibility(View.GONE);
                nameHint = "装置名称";
                titleLabel1.setText(nameHint);
                break;

            case 18: // 标准
                rootView.findViewById(R.id.ll_item_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_4).setVisibility(View.GONE);
                nameHint = "标准名称";
                titleLabel1.setText(nameHint);
                break;

            // Unlisted types show only row 1 and set no label, so nameHint stays empty.
            default:
                rootView.findViewById(R.id.ll_item_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_item_4).setVisibility(View.GONE);
                break;
        }

        // Save is wired after the type switch; it submits only when validateInput passes.
        rootView.findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement WorkReportCallback, otherwise this cast throws
        // ClassCastException during attach.
        submitListener = (WorkReportCallback) activity;
    }

    /**
     * 级别picker
     */
    private void showLevelPicker(String levelsJson) {
        // The picker is built once and reused, so the JSON passed on later calls is ignored. Its
        // listener keeps both the label and its position.
        if (levelPicker == null) {
            levelPicker = new AreaPickerDialog(getActivity(), levelsJson, 1);
            levelPicker.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String level1Item, String level2Item, String level3Item, int level1Position, int level2Position, int level3Position) {
                    selectedLevel = level1Item;
                    selectedLevelIndex = level1Position;
                    levelText.setText(selectedLevel);
                }
            });
        }
        // Pre-selects the last chosen label each time the picker opens. On the first open
        // selectedLevel is still empty.
        levelPicker.setSelectedValues(selectedLevel, "", "");
        // Anchored to levelText and placed at the bottom-left of the window.
        levelPicker.showAtLocation(levelText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Every click first dismisses the soft keyboard, whichever view was tapped.
        hideKeyboard();
        final int id = v.getId();
        switch (id) {
            case R.id.ll_item_3:
                // Only type 2 loads the enterprise-level list from string resources and opens the
                // picker. For other types a tap on row 3 does nothing.
                switch (type) {
                    case 2: // 企业信息
                        showLevelPicker(getResources().getString(R.string.enterprise_level));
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
        // The name is required for every type and is checked first. The type-specific checks
        // follow, and the first failure shows a toast and returns false.
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            tipStr = "请输入" + nameHint;
            ToastUtil.showToast(getActivity(), tipStr);
            return false;
        } else {
            switch (type) {
                case 2: // 企业信息
                    if (TextUtils.isEmpty(valueInput.getText().toString().trim())) {
                        tipStr = "请输入" + codeHint;
                        ToastUtil.showToast(getActivity(), tipStr);
                        return false;
                    } else {
                        // 统一社会信用代码/其他
                        if (valueInput.getText().toString().trim().length() == 9) {
                            // The trimmed code must be exactly 9 or exactly 18 letters or digits,
                            // and PhoneValidator.checkPattern receives the label and the regex for
                            // that length. For example, a 12-character value matches neither
                            // length and falls to the format prompt below.
                            if (!PhoneValidator.checkPattern(codeHint, "[A-Za-z0-9]{9}", valueInput.getText().toString().trim())) {
                                return false;
                            }
                        } else if (valueInput.getText().toString().trim().length() == 18) {
                            if (!PhoneValidator.checkPattern(codeHint, "[A-Za-z0-9]{18}", valueInput.getText().toString().trim())) {
                                return false;
                            }
                        } else {
                            // Any other length is rejected here with the "correct format" prompt.
                            tipStr = "请输入正确格式的" + codeHint;
                            ToastUtil.showToast(getActivity(), tipStr);
                            return false;
                        }

                        // The level is checked only after the code passes, so an invalid code is
                        // reported before a missing level.
                        if (TextUtils.isEmpty(levelText.getText().toString())) {
                            tipStr = "请选择" + levelHint;
                            ToastUtil.showToast(getActivity(), tipStr);
                            return false;
                        }
                    }
                    break;

                case 9: // 品种
                    // Type 9 requires a non-empty code; its content is not checked.
                    if (TextUtils.isEmpty(valueInput.getText().toString().trim())) {
                        tipStr = "请输入" + codeHint;
                        ToastUtil.showToast(getActivity(), tipStr);
                        return false;
                    }
                    break;

                case 10: // 姓名、手机号码
                case 12:
                case 13:
                    // The mobile check rests wholly on PhoneValidator.checkMobile; there is no
                    // separate empty check in this method.
                    if (!PhoneValidator.checkMobile(valueInput.getText().toString().trim())) {
                        return false;
                    }
                    break;

                case 15: // 品种及证书
                    // Type 15 requires the code first, then the certificate number. For example, a
                    // filled code with a blank certificate gets the certificate prompt.
                    if (!TextUtils.isEmpty(valueInput.getText().toString().trim())) {
                        if (TextUtils.isEmpty(extraInput.getText().toString().trim())) {
                            tipStr = "请输入" + certificateHint;
                            ToastUtil.showToast(getActivity(), tipStr);
                            return false;
                        }
                    } else {
                        tipStr = "请输入" + codeHint;
                        ToastUtil.showToast(getActivity(), tipStr);
                        return false;
                    }
                    break;

                default:
                    break;
            }
        }
        // Types 3, 6, 7, 8, 14, 16, 17, 18 and any unlisted type need only the name, which was
        // checked above.
        return true;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // The keyboard is left alone when the window's soft input mode equals
        // SOFT_INPUT_STATE_HIDDEN, or when nothing has focus or the focused view has no window
        // token.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null) {
                if (getActivity().getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // HIDE_NOT_ALWAYS hides the keyboard only if it was not shown with
                    // SHOW_FORCED.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * 提交数据
     */
    private void submitData() {
        // Names are stored exactly as typed, without trimming; only the type 2 credit code is
        // trimmed.
        WorkReportDetailItemInfo itemData = new WorkReportDetailItemInfo();
        switch (type) {
            case 2: // 企业信息
                itemData.name = nameInput.getText().toString();
                itemData.creditcode = valueInput.getText().toString().trim();
                // Sends the picker position, not the label shown in levelText.
                itemData.isbibcock = selectedLevelIndex;
                break;

            // Type 3 shares the name-only branch with the other single-field types.
            case 3:
            case 6: // 专业合作社
            case 7: // 利益共同体
            case 8: // 新技术
            case 14: // 产品
            case 16: // 工艺
            case 17: // 装置
            case 18: // 标准
                itemData.name = nameInput.getText().toString();
                break;

            case 9: // 品种
                itemData.name = nameInput.getText().toString();
                itemData.serialnumber = valueInput.getText().toString();
                break;

            case 10: // 姓名、手机号码
            case 12:
            case 13:
                itemData.name = nameInput.getText().toString();
                itemData.mobile = valueInput.getText().toString();
                break;

            case 15: // 品种及证书
                itemData.name = nameInput.getText().toString();
                itemData.serialnumber = valueInput.getText().toString();
                itemData.certificatenumber = extraInput.getText().toString();
                break;

            // An unlisted type still submits an item, but with no fields set.
            default:
                break;
        }
        // The listener is set in onAttach; the null check skips delivery if attach never assigned
        // it.
        if (submitListener != null) {
            submitListener.onWorkReportItemLoaded(itemData);
        }
    }
}
