/*
 * Collects the first step of a service registration form (year, service unit, contact name and
 * phone, a begin and end date, and a service location) and posts it to the step-1 endpoint.
 * createView reads the arguments into registerInfo, registerId and serviceType. initViews binds
 * the widgets, and fillForm copies registerInfo into them and into the location and date fields.
 * Tapping next runs validateInput, collectData and submit in that order. A successful response
 * stores the returned id in registerInfo and hands it to the host activity, which must implement
 * TecCommissionerServiceRegisterCallback.
 */
package com.fentavik.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.keyi.middleplugin.utils.JsonFileReader;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.callback.TecCommissionerServiceRegisterCallback;
import com.fentavik.dialog.AreaPickerDialog;
import com.fentavik.protocol.data.TecCommissionerServiceRegisterStepResponse;
import com.fentavik.protocol.data.mode.TecCommissionerServiceRegisterInfo;
import com.fentavik.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 科技特派员服务登记，步骤1
 * 
 */
public class TecCommissionerServiceRegisterStep1Fragment extends LazyBaseFragment implements OnClickListener, OnTouchListener {

    /**
     * Host activity, set by the cast in onAttach; it receives step number 1 and the updated
     * registerInfo after a successful submit.
     */
    private TecCommissionerServiceRegisterCallback callback;

    /**
     * Registration data for this form; it can be set through setRegisterInfo before createView,
     * read from the fragment arguments, or created empty by collectData.
     */
    private TecCommissionerServiceRegisterInfo registerInfo;

    private AreaPickerDialog areaPicker;
    
    /**
     * Id from the "id" argument; it is sent as ID only while registerInfo.ID is still 0.
     */
    private int registerId = 0;// 登记id
    
    /**
     * Location parts sent to the server. They are filled by fillForm from registerInfo or by the
     * area picker listener, and fillForm stores empty strings rather than null when a part is
     * missing.
     */
    private String province = "";
    private String city = "";
    private String area = "";
    private String town = "";
    private String village = "";

    /**
     * Dates as year-month-day text. Each one bounds the other picker: beginDate sets the end
     * picker's minimum, and endDate sets the begin picker's maximum.
     */
    private String beginDate = "";
    private String endDate = "";
    
    /**
     * Sent as "type"; createView overwrites it from the "type" argument, and a missing key gives 0
     * rather than 1.
     */
    private int serviceType = 1;//登记类型

    private TextView yearView;

    private EditText unitEdit;

    private EditText nameEdit;

    private EditText phoneEdit;

    private TextView beginTimeView;

    private TextView endTimeView;

    private TextView addressView;

    /**
     * Checks the fields in screen order and stops at the first failure with a single toast.
     * Lengths are measured on trimmed text, so "  a " counts as 1 character and fails the 2-50
     * unit rule. Dates and address are only checked for being non-empty.
     */
    private boolean validateInput() {
       if(TextUtils.isEmpty(unitEdit.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请输入服务单位");
            return false;
        }
        if(unitEdit.getText().toString().trim().length() < 2 || unitEdit.getText().toString().trim().length()>50) {
            ToastUtil.showToast(getActivity(), "服务单位的长度为2-50字符");
            return false;
        }
        if(TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请输入联系人姓名");
            return false;
        }
        if(nameEdit.getText().toString().trim().length() < 2 || nameEdit.getText().toString().trim().length()>10) {
            ToastUtil.showToast(getActivity(), "联系人姓名的长度为2-10字符");
            return false;
        }
        if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请输入联系电话");
            return false;
        }
        // Empty text was already rejected above, so only the 15-character maximum can trip this
        // check.
        if(phoneEdit.getText().toString().trim().length() < 1 || phoneEdit.getText().toString().trim().length()>15) {
            ToastUtil.showToast(getActivity(), "联系电话的长度为1-15字符");
            return false;
        }
        if(TextUtils.isEmpty(beginTimeView.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请选择服务开始时间");
            return false;
        }
        if(TextUtils.isEmpty(endTimeView.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请选择服务结束时间");
            return false;
        }
        if(TextUtils.isEmpty(addressView.getText().toString().trim())) {
            ToastUtil.showToast(getActivity(), "请选择服务地点");
            return false;
        }
        return true;
    }
    
    /**
     * Hides the soft keyboard for the focused view unless the window's soft input mode is exactly
     * SOFT_INPUT_STATE_HIDDEN; with no focused view or window token nothing happens.
     */
    private void hideKeyboard() {
        if ((getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)) {
            if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    
    /**
     * Copies registerInfo into the widgets, writing empty strings for empty values so old text is
     * cleared, and does nothing when registerInfo is null. beginDate and endDate change only when
     * the stored value is non-empty, so an earlier picker choice survives an empty value.
     */
    private void fillForm() {
        if(registerInfo == null) {
            return;
        }
        
        // collectData parses this label back with Integer.parseInt, so it must hold only digits.
        yearView.setText(String.valueOf(registerInfo.year));

        if(!TextUtils.isEmpty(registerInfo.companyname)) {
            unitEdit.setText(registerInfo.companyname);
        } else {
            unitEdit.setText("");
        }
        if(!TextUtils.isEmpty(registerInfo.contact)) {
            nameEdit.setText(registerInfo.contact);
        } else {
            nameEdit.setText("");
        }
        if(!TextUtils.isEmpty(registerInfo.contactphone)) {
            phoneEdit.setText(registerInfo.contactphone);
        } else {
            phoneEdit.setText("");
        }
        if(!TextUtils.isEmpty(registerInfo.begintime)) {
            beginTimeView.setText(registerInfo.begintime);
            beginDate = registerInfo.begintime;
        } else {
            beginTimeView.setText("");
        }
        if(!TextUtils.isEmpty(registerInfo.endtime)) {
            endTimeView.setText(registerInfo.endtime);
            endDate = registerInfo.endtime;
        } else {
            endTimeView.setText("");
        }
        if(!TextUtils.isEmpty(registerInfo.endtime)) {
            endTimeView.setText(registerInfo.endtime);
        } else {
            endTimeView.setText("");
        }
        
        // Joins the non-empty parts with single spaces; for example, province A, empty city and
        // area C give "A C". The label is replaced only when at least one part exists and
        // otherwise keeps its current text.
        String addressText = "";
        if(!TextUtils.isEmpty(registerInfo.province)) {
            province = registerInfo.province;
            addressText += province;
        } else {
            province = "";
        }
        
        if(!TextUtils.isEmpty(registerInfo.city)) {
            city = registerInfo.city;
            addressText += " " + city;
        } else {
            city = "";
        }
        
        if(!TextUtils.isEmpty(registerInfo.area)) {
            area = registerInfo.area;
            addressText += " " + area;
        } else {
            area = "";
        }
        
        if(!TextUtils.isEmpty(registerInfo.town)) {
            town = registerInfo.town;
            addressText += " " + town;
        } else {
            town = "";
        }
        
        if(!TextUtils.isEmpty(registerInfo.village)) {
            village = registerInfo.village;
            addressText += " " + village;
        } else {
            village = "";
        }
        if(!TextUtils.isEmpty(addressText)) {
            // Uses a 12sp font for a possibly long address, the same size the picker listener
            // uses.
            addressView.setTextSize(12);
            addressView.setText(addressText);
        }
    }
    
    /**
     * Writes the widgets and location fields back into registerInfo, creating it if absent, so the
     * activity receives the entered values after submit.
     */
    private void collectData() {
        if(registerInfo == null) {
            registerInfo = new TecCommissionerServiceRegisterInfo();
        }
        
        // Integer.parseInt throws NumberFormatException if the year label is empty or not numeric;
        // initViews or fillForm must already have set it.
        registerInfo.year = Integer.parseInt(yearView.getText().toString());
        registerInfo.companyname = unitEdit.getText().toString().trim();
        registerInfo.contact = nameEdit.getText().toString().trim();
        registerInfo.contactphone = phoneEdit.getText().toString().trim();
        registerInfo.begintime = beginTimeView.getText().toString();
        registerInfo.endtime = endTimeView.getText().toString();

        registerInfo.province = province;
        registerInfo.city = city;
        registerInfo.area = area;
        registerInfo.town = town;
        registerInfo.village = village;
    }

    /**
     * Builds the request fields and runs the step-1 request on a task thread registered with the
     * fragment, with the loading indicator tied to that thread. Text values are read again from
     * the widgets; they match registerInfo because collectData runs just before in onClick.
     */
    private void submit() {
        
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "" + serviceType);
        map.put("useras", UserSession.getUserAs() + "");
        // Uses the id already on registerInfo when it is non-zero, such as one set by an earlier
        // successful submit, and otherwise the argument id.
        map.put("ID", registerInfo.ID != 0 ? registerInfo.ID + "" : registerId + "");
        map.put("year", registerInfo.year + "");
        map.put("companyname", unitEdit.getText().toString().trim());
        // The contact name is sent under the key "contactor", while the model field is contact.
        map.put("contactor", nameEdit.getText().toString().trim());
        map.put("contactphone", phoneEdit.getText().toString().trim());
        map.put("begintime", beginTimeView.getText().toString());
        map.put("endtime", endTimeView.getText().toString());

        map.put("province", province);
        map.put("city", city);
        map.put("area", area);
        map.put("town", town);
        map.put("village", village);

        RequestTask task = new RequestTask();
        task.setParams(map);
        task.setResponseClass(TecCommissionerServiceRegisterStepResponse.class);
        task.setUrl(ApiConfig.getInstance().serviceRegisterStep1Url);
        
        TaskUtil.TaskThread thread = TaskUtil.createTaskThread(task, new TaskUtil.TaskCallback() {
            
            @Override
            public void onComplete(int resultCode, KyException ke, Bundle data) {
                // Loading is dismissed on every outcome, before success or error handling.
                dismissLoading();
                
                // resultCode 1 means success. If the response or its data is null, nothing is reported
                // to the callback and no error is shown.
                if (resultCode == 1) {
                    TecCommissionerServiceRegisterStepResponse response = (TecCommissionerServiceRegisterStepResponse) task.getResponse();
                    if (response != null && response.data != null) {
                        // Keeps the server id so a repeat submit sends it as ID instead of
                        // registerId.
                        registerInfo.ID = response.data.id;
                        //替换数据
                        if(callback != null) {
                            callback.onTecCommissionerServiceRegisterResult(1, registerInfo);
                        }
                    }
                } else {
                    // Any code other than 1 goes to the shared error handler together with the
                    // exception.
                    handleTaskError(resultCode, ke);
                }                
            }
        });
        addTaskThread(thread);
        showLoading(thread);
    }
    
    /**
     * Builds the picker once and reuses it, so service_area.json is read only on first use. If the
     * read throws IndexOutOfBoundsException, the picker is built from an empty string.
     */
    private void showAreaPicker() {
        if (areaPicker == null) {
            String str = "";
            try {
                str = new JsonFileReader().read(getActivity(),
                        "service_area.json");// 读取服务区域数据
            } catch (IndexOutOfBoundsException e) {

            }
            areaPicker = new AreaPickerDialog(getActivity(), str, 3);
            areaPicker.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String area, String town, String village, int index1, int index2, int index3) {
                    //赋值
                    province = "福建";
                    city = "龙岩";
                    TecCommissionerServiceRegisterStep1Fragment.this.area = area;
                    TecCommissionerServiceRegisterStep1Fragment.this.town = town;
                    TecCommissionerServiceRegisterStep1Fragment.this.village = village;
                    
                    addressView.setTextSize(12);
                    addressView.setText(province + " " + city + " " + area + " " + town + " " + village);
                }
            });
        }
        // Preselects the current area, town and village on every open, then shows the popup at the
        // bottom-left of the window that holds addressView.
        areaPicker.setSelectedValues(area, town, village);
        areaPicker.showAtLocation(addressView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }
    
    /**
     * Opens a date picker that starts at today. The chosen date is stored without zero padding
     * because the month index is zero-based and plainly incremented; for example, month index 2
     * and day 5 become "-3-5" after the year.
     */
    @SuppressLint("NewApi")
    private void showBeginDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                beginDate = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                beginTimeView.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
            }
                }, year, monthOfYear, dayOfMonth);
        // With a known end date, the begin picker cannot go past it. setMaxDate needs API 11,
        // hence the SDK check and the lint suppression. The yyyy-MM-dd pattern also parses
        // unpadded text like "-3-5", and a parse failure leaves the picker unbounded.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !TextUtils.isEmpty(endDate)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = format.parse(endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DatePicker datePicker = dialog.getDatePicker();
            if(date != null) {
                datePicker.setMaxDate(date.getTime());
            }
        }
        dialog.show();
    }
    
    /**
     * Mirrors showBeginDatePicker: the choice goes to endDate and the end label, and a parsable
     * beginDate becomes the earliest selectable date.
     */
    @SuppressLint("NewApi")
    private void showEndDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        
        
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                endDate = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                endTimeView.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
            }
                }, year, monthOfYear, dayOfMonth);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !TextUtils.isEmpty(beginDate)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = format.parse(beginDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DatePicker datePicker = dialog.getDatePicker();
            if(date != null) {
                datePicker.setMinDate(date.getTime());
            }
        }
        dialog.show();
    }
    
    /**
     * Inflates the layout without a parent and reads the arguments, which must be present or the
     * bundle calls throw. A registerInfo set through setRegisterInfo takes priority over the
     * "com.fentavik.object" argument, and missing "id" or "type" keys read as 0.
     */
    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tec_commissioner_service_register_step1_layout, null, false);
        
        Bundle bundle = getArguments();
        if(registerInfo == null) {
            registerInfo = (TecCommissionerServiceRegisterInfo)bundle.getSerializable("com.fentavik.object");
        }
        registerId = bundle.getInt("id");
        serviceType = bundle.getInt("type");
    }

    public void setRegisterInfo(TecCommissionerServiceRegisterInfo registerInfo) {
        this.registerInfo = registerInfo;
    }

    /**
     * Binds the views, routes clicks to onClick and touches on the three edit texts to onTouch,
     * and then fills the form. Without registerInfo, the year label gets the current year from
     * DateUtils; otherwise fillForm sets it.
     */
    @Override
    protected void initViews() {
        yearView = (TextView)rootView.findViewById(R.id.tv_year);
        
        unitEdit = (EditText)rootView.findViewById(R.id.et_unit);
        unitEdit.setOnTouchListener(this);
        nameEdit = (EditText)rootView.findViewById(R.id.et_name);
        nameEdit.setOnTouchListener(this);
        phoneEdit = (EditText)rootView.findViewById(R.id.et_phone);
        phoneEdit.setOnTouchListener(this);
        
        rootView.findViewById(R.id.ll_begin_time).setOnClickListener(this);
        beginTimeView = (TextView)rootView.findViewById(R.id.tv_begin_time);
        rootView.findViewById(R.id.ll_end_time).setOnClickListener(this);
        endTimeView = (TextView)rootView.findViewById(R.id.tv_end_time);
        rootView.findViewById(R.id.ll_address).setOnClickListener(this);
        addressView = (TextView)rootView.findViewById(R.id.tv_address);
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);
        
        if(registerInfo == null) {
            yearView.setText(DateUtils.formatYear(new Date()));
        }
        
        fillForm();
    }

    @Override
    protected void loadData() {
        
    }
    
    /**
     * The cast throws ClassCastException unless the activity implements
     * TecCommissionerServiceRegisterCallback, so callback is non-null once the fragment is
     * attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        callback = (TecCommissionerServiceRegisterCallback)activity;
    }
    

    /**
     * Hides the keyboard before any action. For next, collectData runs only after validation
     * passes, so invalid input never reaches registerInfo.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();
        
        switch (v.getId()) {
           case R.id.ll_begin_time:
               showBeginDatePicker();
               break;
           case R.id.ll_end_time:
               showEndDatePicker();
               break;
           case R.id.ll_address:
               showAreaPicker();
               break;
           case R.id.tv_next:
               if(validateInput()) {
                   collectData();
                   submit();
               }
               break;
        }
        
    }

    /**
     * Dismisses and releases the area popup so it does not stay on screen after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (areaPicker != null) {
            areaPicker.dismiss();
            areaPicker = null;
        }
    }

    /**
     * While a finger is on one of the edit texts, the parent is asked not to intercept touches,
     * which lets the edit text scroll its own content; the request is released on ACTION_UP.
     * Returning false leaves the event to the view's normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_unit:
            case R.id.et_name:
            case R.id.et_phone:
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
        }
        return false;
    }

    
}
