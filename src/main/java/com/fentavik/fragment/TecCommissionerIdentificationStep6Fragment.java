/*
 * Runs step six of a multi-step identification form: it shows service area, service unit, first-
 * and second-level industry, up to five work fields, contact details and up to three other service
 * areas, and sends them to the server. Saved values arrive as a serialized info object in the
 * arguments (or through setInfo) and fillInfo copies them into both the views and the fragment's
 * own fields. Pickers and dialogs then change those fields and add or remove chip views together
 * with their backing lists. The back button runs collectInfo and hands the info object to the
 * hosting activity. The next button runs checkInput, then collectInfo, then submit; submit depends
 * on strings that collectInfo builds, so collectInfo must run first.
 */
package com.fentavik.fragment;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyi.middleplugin.utils.JsonFileReader;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.callback.TecCommissionerIdentificationCallback;
import com.fentavik.dialog.AreaPickerDialog;
import com.fentavik.dialog.IndustryDialog;
import com.fentavik.protocol.data.TecCommissionerIdentificationStepResponse;
import com.fentavik.protocol.data.mode.TecCommissionerIdentificationInfo;
import com.fentavik.protocol.data.mode.TecCommissionerPlaceInfo;
import com.fentavik.utils.ClickUtils;
import com.fentavik.view.WarpLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 科技特派员认证第六步界面
 */
public class TecCommissionerIdentificationStep6Fragment extends LazyBaseFragment implements
        View.OnClickListener {
    /**
     * Two chip containers are used: fieldItemsLayout holds one chip per IndustryItem and
     * otherAreaItemsLayout holds one chip per otherAreas entry. Their child counts are what
     * enforce the limits of five and three in onClick.
     */
    private TextView areaTextView, industry1View, industry2View;
    private EditText unitEdit, describeEdit, nameEdit, phoneEdit;
    private LinearLayout fieldLayout, otherAreaLayout;
    private WarpLinearLayout fieldItemsLayout, otherAreaItemsLayout;
    /**
     * The three pickers and the industry dialog are created lazily on first use and then reused,
     * so their state carries over between openings.
     */
    private AreaPickerDialog areaPicker, otherAreaPicker, industryPicker;
    private IndustryDialog industryDialog;
    private TecCommissionerIdentificationCallback listener;

    /**
     * Shared with the activity: setInfo or the arguments supply it, collectInfo writes the
     * on-screen values back into it, and submit stores the server's id in it.
     */
    private TecCommissionerIdentificationInfo info;
    private int recordId = 0;// 当前记录ID

    /**
     * These hold the selected service area. checkInput requires all five to be non-empty, and
     * submit sends them as separate parameters.
     */
    private String province = "";// 省
    private String city = "";// 市
    private String area = "";// 区县
    private String town = "";// 乡镇
    private String village = "";// 行政村

    private String industry1Name = "";// 一级产业
    private String industry2Name = "";// 二级产业

    /**
     * Backing list for the field chips; each item is identified by its typeId and industryId pair,
     * which is used for duplicate checks and for removal.
     */
    private ArrayList<IndustryItem> industryItems = new ArrayList<IndustryItem>();
    /**
     * Comma-joined strings rebuilt by collectInfo on every call; each one starts with a leading
     * comma, which submit strips off before sending.
     */
    private String industryNames = "";
    private String industryValues = "";

    /**
     * Each entry is a display string joined from three picker levels. It is stored as a
     * comma-separated string in info.fuwuotherarea.
     */
    private ArrayList<String> otherAreas = new ArrayList<String>();// 其他服务区域

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the info object from the arguments only when setInfo has not already provided one.
        // A missing "id" key gives a recordId of 0, because Bundle.getInt returns 0 by default.
        // The code assumes the arguments bundle is present.
        rootView = inflater.inflate(R.layout.tec_commissioner_identification_step6_layout, null, false);
        Bundle bundle = getArguments();
        if (info == null) {
            info = (TecCommissionerIdentificationInfo) bundle.getSerializable("com.fentavik.object");
        }
        recordId = bundle.getInt("id");
    }

    public void setInfo(TecCommissionerIdentificationInfo info) {
        this.info = info;
    }

    @Override
    protected void initViews() {
        // Binds the views and wires the clickable rows to this fragment's onClick. fillInfo runs
        // last because it writes into the views found here.
        rootView.findViewById(R.id.ll_area).setOnClickListener(this);
        areaTextView = (TextView) rootView.findViewById(R.id.tv_area);
        unitEdit = (EditText) rootView.findViewById(R.id.et_unit);
        rootView.findViewById(R.id.ll_industry_1).setOnClickListener(this);
        industry1View = (TextView) rootView.findViewById(R.id.tv_industry_1);
        rootView.findViewById(R.id.ll_industry_2).setOnClickListener(this);
        industry2View = (TextView) rootView.findViewById(R.id.tv_industry_2);
        describeEdit = (EditText) rootView.findViewById(R.id.et_industry_describe);
        fieldLayout = (LinearLayout) rootView.findViewById(R.id.ll_field);
        fieldLayout.setOnClickListener(this);
        fieldItemsLayout = (WarpLinearLayout) rootView.findViewById(R.id.wll_field_item);
        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
        otherAreaLayout = (LinearLayout) rootView.findViewById(R.id.ll_other_area);
        otherAreaLayout.setOnClickListener(this);
        otherAreaItemsLayout = (WarpLinearLayout) rootView.findViewById(R.id.wll_other_area_item);
        rootView.findViewById(R.id.tv_up).setOnClickListener(this);
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);
        fillInfo();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement the callback; if it does not, this cast throws
        // ClassCastException when the fragment attaches.
        listener = (TecCommissionerIdentificationCallback) activity;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before every action so that pickers and dialogs open over an
        // uncovered screen.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.ll_area:
                showAreaPicker();
                break;
            case R.id.tv_up:
                // Going back collects the current entries without validating them, so half-filled
                // input is kept in info for when the user returns to this step.
                if (listener != null) {
                    collectInfo();
                    listener.onTecCommissionerIdentificationBack(info);
                }
                break;
            case R.id.tv_next:
                // Validation comes first. collectInfo must run before submit because it builds
                // industryValues and info.fuwuotherarea, which submit sends.
                if (checkInput()) {
                    collectInfo();
                    submit();
                }
                break;
            case R.id.ll_field:
                // The limit is checked against the number of chips on screen, not against
                // industryItems; the two stay equal because chips and items are always added and
                // removed together.
                if (fieldItemsLayout.getChildCount() < 5) {
                    showIndustryDialog();
                } else {
                    ToastUtil.showToast(getActivity(), "最多可以选择5个分类");
                }
                break;
            case R.id.ll_industry_1:
                showIndustryPicker(1);
                break;
            case R.id.ll_industry_2:
                // A second-level industry can only be chosen under a first-level one, so the
                // second row refuses to open until industry1Name is set.
                if (!TextUtils.isEmpty(industry1Name)) {
                    showIndustryPicker(2);
                } else {
                    ToastUtil.showToast(getActivity(), "请先选择一级产业");
                }
                break;
            case R.id.ll_other_area:
                if (otherAreaItemsLayout.getChildCount() < 3) {
                    showOtherAreaPicker();
                } else {
                    ToastUtil.showToast(getActivity(), "最多只能添加三个其他服务区域");
                }
                break;
        }
    }

    /**
     * An entry with an empty industryName stands for a type-level choice only; such entries come
     * only from loaded data whose value had no second id, and their industryId is 0.
     */
    public class IndustryItem {
        public int typeId;
        public int industryId;
        public String typeName;
        public String industryName;
    }

    /**
     * 显示一级或二级产业选择界面
     *
     * @param type 1表示一级产业，2表示二级产业
     */
    private void showIndustryPicker(final int type) {
        // A single picker serves both rows. The listener is registered again on each call so that
        // the captured type belongs to the row that was actually tapped.
        if (industryPicker == null) {
            industryPicker = new AreaPickerDialog(getActivity(), getResources().getString(R.string.service_industry_select), 2);
        }
        industryPicker.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
            @Override
            public void onLevelSelected(String nameLevel1, String nameLevel2,
                                        String nameLevel3, int idLevel1, int idLevel2,
                                        int idLevel3) {
                // Picking the first level clears the second, since the old second-level value may
                // not belong to the new first level. Picking the second level also takes
                // nameLevel1 from the picker.
                if (type == 1) {
                    industry1Name = nameLevel1;
                    industry2Name = "";
                } else if (type == 2) {
                    industry1Name = nameLevel1;
                    industry2Name = nameLevel2;
                }

                industry1View.setText(industry1Name);
                industry2View.setText(industry2Name);
            }
        });
        // Preselects the current values. Only the level that matches the tapped row is left
        // enabled.
        industryPicker.setSelectedValues(industry1Name, industry2Name, "");
        if (type == 1) {
            industryPicker.setLevelsEnabled(true, false, false);
        } else if (type == 2) {
            industryPicker.setLevelsEnabled(false, true, false);
        }
        industryPicker.showAtLocation(industry1View, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
    }

    /**
     * Checks run in on-screen order and stop at the first failure, showing one toast for it.
     * Lengths are measured on trimmed text: a unit may have 1 to 50 characters, a name 2 to 10,
     * and a phone 1 to 15. Industries are checked through the text in the views, while fields and
     * other areas are checked through their backing lists.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(area) || TextUtils.isEmpty(town) || TextUtils.isEmpty(village)) {
            ToastUtil.showToast(getActivity(), "请选择服务区域");
            return false;
        }

        if (TextUtils.isEmpty(unitEdit.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请输入服务单位");
            return false;
        } else if (unitEdit.getText().toString().trim().length() < 1 || unitEdit.getText().toString().trim().length() > 50) {
            ToastUtil.showToast(getActivity(), "服务单位的长度为1-50字符");
            return false;
        }

        if (TextUtils.isEmpty(industry1View.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请选择一级产业");
            return false;
        }

        if (TextUtils.isEmpty(industry2View.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请选择二级产业");
            return false;
        }

        if (industryItems == null || industryItems.size() <= 0) {
            ToastUtil.showToast(getActivity(), "请选择从事领域");
            return false;
        }

        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请输入联系人姓名");
            return false;
        } else if (nameEdit.getText().toString().trim().length() < 2 || nameEdit.getText().toString().trim().length() > 10) {
            ToastUtil.showToast(getActivity(), "联系人姓名的长度为2-10字符");
            return false;
        }

        if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请输入联系电话");
            return false;
        } else if (phoneEdit.getText().toString().trim().length() < 1 || phoneEdit.getText().toString().trim().length() > 15) {
            ToastUtil.showToast(getActivity(), "联系电话的长度为1-15字符");
            return false;
        }

        if (otherAreas == null || otherAreas.size() <= 0) {
            ToastUtil.showToast(getActivity(), "请添加其他服务区域");
            return false;
        }

        return true;
    }

    private void hideKeyboard() {
        // Returns early only when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN.
        // Otherwise it hides the keyboard from the window of the focused view, if there is one.
        if (getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            return;
        }
        if (getActivity().getCurrentFocus() != null) {
            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Nothing is loaded lazily; all content comes from the info object in fillInfo.
     */
    @Override
    protected void loadData() {
    }

    private void fillInfo() {
        // With no info object, the views keep their layout defaults and the area and industry
        // fields stay empty.
        if (info == null) {
            return;
        }

        // 服务区域
        String areaStr = "";
        if (info.place != null) {
            if (!TextUtils.isEmpty(info.place.province)) {
                province = info.place.province;
                areaStr += province;
            } else {
                province = "";
            }

            if (!TextUtils.isEmpty(info.place.city)) {
                city = info.place.city;
                areaStr += " " + city;
            } else {
                city = "";
            }

            if (!TextUtils.isEmpty(info.place.area)) {
                area = info.place.area;
                areaStr += " " + area;
            } else {
                area = "";
            }
        }

        if (!TextUtils.isEmpty(info.town)) {
            town = info.town;
            areaStr += " " + town;
        } else {
            town = "";
        }

        if (!TextUtils.isEmpty(info.village)) {
            village = info.village;
            areaStr += " " + village;
        } else {
            village = "";
        }

        if (!TextUtils.isEmpty(areaStr)) {
            areaTextView.setText(areaStr);
        }

        // 服务单位
        if (!TextUtils.isEmpty(info.fuwucompany)) {
            unitEdit.setText(info.fuwucompany);
        } else {
            unitEdit.setText("");
        }

        // 服务产业
        if (!TextUtils.isEmpty(info.fuwuchanye_clsmid)) {
            industry1View.setText(info.fuwuchanye_clsmid);
            industry1Name = info.fuwuchanye_clsmid;
        } else {
            industry1Name = "";
            industry1View.setText("");
        }

        if (!TextUtils.isEmpty(info.fuwuchanye_clsid)) {
            industry2View.setText(info.fuwuchanye_clsid);
            industry2Name = info.fuwuchanye_clsid;
        } else {
            industry2Name = "";
            industry2View.setText("");
        }

        if (!TextUtils.isEmpty(info.techang)) {
            describeEdit.setText(info.techang);
        } else {
            describeEdit.setText("");
        }

        // 服务领域
        industryItems.clear();
        if (info.hangyes_name != null && info.hangyes_name.size() > 0) {
            IndustryItem industryItem = null;
            for (int i = 0; i < info.hangyes_name.size(); i++) {
                industryItem = new IndustryItem();
                // Each name is split as "type-industry" and each value as "typeId|industryId",
                // matched by index. For example, "X-Y" with "3|7" gives ids 3 and 7 and a chip
                // labelled "Y", while "X" with "3" gives 3 and 0 and a chip labelled "X". An id
                // part that is not numeric makes Integer.parseInt throw NumberFormatException,
                // which is not caught here.
                String[] names = info.hangyes_name.get(i).split("-");
                if (names.length > 1) {
                    industryItem.typeName = names[0];
                    industryItem.industryName = names[1];
                } else {
                    industryItem.typeName = names[0];
                    industryItem.industryName = "";
                }

                String[] values = info.hangyes_value.get(i).split("\\|");
                if (values.length > 1) {
                    industryItem.typeId = Integer.parseInt(values[0]);
                    industryItem.industryId = Integer.parseInt(values[1]);
                } else {
                    industryItem.typeId = Integer.parseInt(values[0]);
                    industryItem.industryId = 0;
                }

                if (TextUtils.isEmpty(industryItem.industryName)) {
                    addIndustryView(industryItem.typeId, industryItem.industryId, industryItem.typeName);
                } else {
                    addIndustryView(industryItem.typeId, industryItem.industryId, industryItem.industryName);
                }

                industryItems.add(industryItem);
            }
        }

        // 联系人姓名
        if (!TextUtils.isEmpty(info.fuwucontactor)) {
            nameEdit.setText(info.fuwucontactor);
        } else {
            nameEdit.setText("");
        }

        // 联系电话
        phoneEdit.setText(TextUtils.isEmpty(info.fiwucontactphone) ? "" : info.fiwucontactphone);

        // 其他服务区域
        otherAreas.clear();
        otherAreaItemsLayout.removeAllViews();
        if (!TextUtils.isEmpty(info.fuwuotherarea)) {
            String[] others = info.fuwuotherarea.split(",");
            for (String otherArea : others) {
                otherAreas.add(otherArea);
                addOtherAreaView(otherArea);
            }
        }
    }

    private void collectInfo() {
        // Creates a fresh info object when none was provided, so going back from a new form still
        // hands the activity something to keep.
        if (info == null) {
            info = new TecCommissionerIdentificationInfo();
        }

        // 服务区域
        TecCommissionerPlaceInfo placeInfo = new TecCommissionerPlaceInfo();
        placeInfo.province = province;
        placeInfo.city = city;
        placeInfo.area = area;
        info.place = placeInfo;
        info.town = town;
        info.village = village;

        // 服务单位
        info.fuwucompany = unitEdit.getText().toString().trim();

        // 服务产业
        info.fuwuchanye_clsmid = industry1View.getText().toString().trim();
        info.fuwuchanye_clsid = industry2View.getText().toString().trim();

        // 产业描述
        info.techang = describeEdit.getText().toString().trim();

        // 服务领域
        industryNames = "";
        industryValues = "";
        if (industryItems != null && industryItems.size() > 0) {
            info.hangyes_name = new ArrayList<String>();
            info.hangyes_value = new ArrayList<String>();
            for (IndustryItem item : industryItems) {
                if (TextUtils.isEmpty(item.industryName)) {
                    info.hangyes_name.add(item.typeName);
                    info.hangyes_value.add(item.typeId + "|0");

                    industryNames += ("," + item.typeName);
                    industryValues += ("," + item.typeId + "|0");
                } else {
                    info.hangyes_name.add(item.typeName + "-" + item.industryName);
                    info.hangyes_value.add(item.typeId + "|" + item.industryId);

                    industryNames += ("," + item.typeName + "-" + item.industryName);
                    industryValues += ("," + item.typeId + "|" + item.industryId);
                }
            }
        }

        // 联系人姓名
        info.fuwucontactor = nameEdit.getText().toString().trim();

        // 联系电话
        info.fiwucontactphone = phoneEdit.getText().toString().trim();

        // 其他服务区域
        String areaNames = "";
        if (otherAreas != null && otherAreas.size() > 0) {
            for (String str : otherAreas) {
                areaNames += ("," + str);
            }

            info.fuwuotherarea = areaNames.substring(1);
        } else {
            info.fuwuotherarea = "";
        }
    }

    private void submit() {
        HashMap<String, String> params = new HashMap<>();
        // Uses the id from an earlier save when there is one, otherwise the record id from the
        // arguments. If both are 0, "0" is sent.
        params.put("ID", (info.id != 0 ? info.id : recordId) + "");
        params.put("province", province);
        params.put("city", city);
        params.put("area", area);
        params.put("town", town);
        params.put("village", village);
        params.put("fuwucompany", unitEdit.getText().toString().trim());
        params.put("clsmid", industry1View.getText().toString().trim());
        params.put("clsid", industry2View.getText().toString().trim());
        params.put("techang", describeEdit.getText().toString().trim());

        // Left out when no field items are present. checkInput normally rules that out before
        // submit runs.
        if (!TextUtils.isEmpty(industryValues)) {
            params.put("hangyes_value", industryValues.substring(1));
        }

        params.put("fuwucontactor", nameEdit.getText().toString().trim());
        params.put("fiwucontactphone", phoneEdit.getText().toString().trim());
        // Taken from info rather than from the views, so this value depends on collectInfo having
        // just run.
        params.put("fuwuotherarea", info.fuwuotherarea);

        final RequestTask request = new RequestTask();
        request.setParams(params);
        request.setResponseClass(TecCommissionerIdentificationStepResponse.class);
        request.setUrl(ApiConfig.getInstance().tecCommissionerIdentificationStep6Url);
        TaskUtil.TaskThread thread = TaskUtil.createTaskThread(request, new TaskUtil.TaskCallback() {

            @Override
            public void onComplete(int code, KyException error, Bundle ext) {
                // Code 1 is treated as success. Any other code goes to handleTaskError.
                dismissLoading();
                if (code == 1) {
                    TecCommissionerIdentificationStepResponse response = (TecCommissionerIdentificationStepResponse) request
                            .getResponse();
                    // A missing response body ends the callback without any message, and the step
                    // is not reported as done.
                    if (response == null || response.data == null) {
                        return;
                    }

                    // Keeps the server-assigned id in info, so a later submit of this step sends
                    // that id instead of recordId.
                    info.id = response.data.id;

                    if (listener != null) {
                        listener.onTecCommissionerIdentificationResult(6, info);
                    }
                } else {
                    handleTaskError(code, error);
                }
            }
        });
        // The thread is registered with the base class before it starts.
        addTaskThread(thread);
        startThread(thread);
    }

    /**
     * 地区选择框
     */
    private void showAreaPicker() {
        // The area JSON is read once, when the picker is first created. An
        // IndexOutOfBoundsException from the reader is swallowed, which leaves the JSON an empty
        // string.
        if (areaPicker == null) {
            String areaJson = "";
            try {
                areaJson = new JsonFileReader().read(getActivity(), "service_area.json");
            } catch (IndexOutOfBoundsException e) {
            }

            areaPicker = new AreaPickerDialog(getActivity(), areaJson, 3);
            areaPicker.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String nameLevel1, String nameLevel2,
                                            String nameLevel3, int idLevel1, int idLevel2,
                                            int idLevel3) {
                    // Province and city are always set to fixed values. The picker's three levels
                    // become area, town and village.
                    province = "福建";
                    city = "龙岩";
                    area = nameLevel1;
                    town = nameLevel2;
                    village = nameLevel3;

                    areaTextView.setText(province + " " + city + " " + area + " " + town + " " + village);
                }
            });
        }

        // Reopening the picker shows the current selection.
        areaPicker.setSelectedValues(area, town, village);
        areaPicker.showAtLocation(areaTextView, Gravity.LEFT | Gravity.BOTTOM, 0,
                0);
    }

    /**
     * 添加所属行业
     */
    private void addIndustryView(final int typeId, final int industryId, String name) {
        // Uses the same chip layout as the other service areas.
        final View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.other_area_item_layout, null, false);
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_delete);
        textView.setText(name);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps so that one chip cannot be deleted twice.
                if (ClickUtils.isFastClick()) {
                    return;
                }

                // Removes every item whose id pair matches, then removes this chip. Because
                // duplicates are rejected when items are added, one match is expected.
                for (int i = 0; i < industryItems.size(); i++) {
                    if (typeId == industryItems.get(i).typeId && industryId == industryItems.get(i).industryId) {
                        industryItems.remove(industryItems.get(i));
                    }
                }
                fieldItemsLayout.removeView(view);
            }
        });
        fieldItemsLayout.addView(view);
    }

    /**
     * 显示弹出的所属行业列表
     */
    private void showIndustryDialog() {
        if (industryDialog == null) {
            industryDialog = new IndustryDialog(getActivity());
            industryDialog
                    .setOnIndustrySelectedListener(new IndustryDialog.OnIndustrySelectedListener() {
                        @Override
                        public void onIndustrySelected(int type,
                                                       int industryId, String typeName,
                                                       String industryName) {
                            // Selections that lack either name are ignored, so every item added
                            // here has a non-empty industryName and its chip shows that name.
                            if (TextUtils.isEmpty(typeName)
                                    || TextUtils.isEmpty(industryName)) {
                                return;
                            }

                            // Rejects a typeId and industryId pair that is already in the list and
                            // shows a toast instead.
                            if (industryItems != null
                                    && industryItems.size() > 0) {
                                for (int i = 0; i < industryItems.size(); i++) {
                                    if (type == industryItems.get(i).typeId
                                            && industryId == industryItems.get(i).industryId) {
                                        ToastUtil.showToast(getActivity(), "您已添加了该从事领域");
                                        return;
                                    }
                                }
                            }
                            IndustryItem item = new IndustryItem();
                            item.typeId = type;
                            item.industryId = industryId;
                            item.typeName = typeName;
                            item.industryName = industryName;
                            industryItems.add(item);
                            addIndustryView(type, industryId, industryName);
                        }
                    });
        }
        industryDialog.showAtLocation(fieldLayout, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
    }

    /**
     * 其他服务区域选择
     */
    private void showOtherAreaPicker() {
        // Built the same way as the service area picker, but with its own instance and listener.
        if (otherAreaPicker == null) {
            String areaJson = "";
            try {
                areaJson = new JsonFileReader().read(getActivity(), "service_area.json");
            } catch (IndexOutOfBoundsException e) {
            }

            otherAreaPicker = new AreaPickerDialog(getActivity(), areaJson, 3);
            otherAreaPicker.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String nameLevel1, String nameLevel2,
                                            String nameLevel3, int idLevel1, int idLevel2,
                                            int idLevel3) {
                    // The name is the three levels joined with no separator, and duplicates are
                    // found by comparing whole strings.
                    String name = nameLevel1 + nameLevel2 + nameLevel3;
                    if (otherAreas != null && otherAreas.size() > 0) {
                        for (int i = 0; i < otherAreas.size(); i++) {
                            if (name.equals(otherAreas.get(i))) {
                                ToastUtil.showToast(getActivity(), "您已添加过该服务区域");
                                return;
                            }
                        }
                    } else {
                        // Replaces a null or empty list with a new one, so the add below always
                        // has a list to go into.
                        otherAreas = new ArrayList<String>();
                    }

                    otherAreas.add(name);
                    addOtherAreaView(name);
                }
            });
        }

        // Unlike the main area picker, no earlier selection is preset here.
        otherAreaPicker.showAtLocation(otherAreaLayout, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
    }

    /**
     * 添加其他服务区域
     */
    private void addOtherAreaView(final String name) {
        final View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.other_area_item_layout, null, false);
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_delete);
        textView.setText(name);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }

                // Removes the first entry equal to this chip's name. Names in the list are unique
                // when they are added through the picker.
                otherAreas.remove(name);
                otherAreaItemsLayout.removeView(view);
            }
        });
        otherAreaItemsLayout.addView(view);
    }
}
