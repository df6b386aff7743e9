/*
 * Shows and edits the first step of a commissioner identification form: name, sex, birthday,
 * native place, nation and political outlook. The fields are loaded from a shared info object,
 * changed through pop-up pickers or text input, checked, and then posted to the step-one URL.
 * createView reads the fragment arguments and any preset info, initViews binds the views and calls
 * fillFields, and each click routes through onClick. On a successful response, the returned record
 * id is written back into the same info object, and the hosting activity is handed that object
 * through its callback.
 */
package com.fentavik.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.callback.TecCommissionerIdentificationCallback;
import com.fentavik.dialog.AreaPickerDialog;
import com.fentavik.protocol.data.TecCommissionerIdentificationStepResponse;
import com.fentavik.protocol.data.mode.TecCommissionerIdentificationInfo;
import com.fentavik.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TecCommissionerIdentificationStep1Fragment extends LazyBaseFragment implements View.OnClickListener
{
    /**
     * Comes from the arguments in createView. When false, the name field cannot take focus and the
     * sex and birthday pickers are not opened.
     */
    private boolean editable = true;

    /**
     * Fallback record id from the arguments. It is sent as "ID" only while info.id is still 0.
     */
    private int recordId = 0;

    private int applyTimeId = 0;

    private EditText nameEdit;

    private LinearLayout sexLayout;

    private TextView sexText;

    private LinearLayout birthdayLayout;

    private TextView birthdayText;

    private EditText nativePlaceEdit;

    private LinearLayout nationLayout;

    private TextView nationText;

    private LinearLayout politicalOutlookLayout;

    private TextView politicalOutlookText;

    private AreaPickerDialog sexDialog;

    private AreaPickerDialog nationDialog;

    private AreaPickerDialog politicalOutlookDialog;

    /**
     * The current picker choice. It is passed to setSelectedValues so a reopened picker starts on
     * the value already chosen.
     */
    private String selectedSex = "";

    private String selectedNation = "";

    private String selectedPoliticalOutlook = "";

    /**
     * Id sent as "politicaloutlook". It stays -1 until the picker or the loaded info supplies one.
     */
    private int politicalOutlookId = -1;

    /**
     * Model shared with the activity. It is filled from the arguments or setInfo, overwritten from
     * the views in submit, and given its server id on success.
     */
    private TecCommissionerIdentificationInfo info;

    /**
     * The hosting activity, set in onAttach, that receives the submitted info.
     */
    private TecCommissionerIdentificationCallback listener;

    /**
     * Birthday parts sent to the server, with month kept 1-based. They are set by fillFields from
     * "y-m-d" text or by the date picker, and stay 0 if neither ran.
     */
    private int year;

    private int month;

    private int day;

    /**
     * Checks the displayed texts in a fixed order. The first failure shows a toast and returns
     * false, so the user sees one message at a time.
     */
    private boolean validateInput()
    {
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim()))
        {
            ToastUtil.showToast(getActivity(), "请输入姓名");
            return false;
        }

        // Length is measured after trimming, so " A " counts as 1 character and is rejected, while
        // "AB" passes.
        if (nameEdit.getText().toString().trim().length() < 2 || nameEdit.getText().toString().trim().length() > 10)
        {
            ToastUtil.showToast(getActivity(), "姓名的长度为2-10字符");
            return false;
        }

        if (TextUtils.isEmpty(sexText.getText().toString().trim()))
        {
            ToastUtil.showToast(getActivity(), "请选择性别");
            return false;
        }

        if (TextUtils.isEmpty(birthdayText.getText().toString().trim()))
        {
            ToastUtil.showToast(getActivity(), "请选择出生日期");
            return false;
        }

        if (TextUtils.isEmpty(nativePlaceEdit.getText().toString().trim()))
        {
            ToastUtil.showToast(getActivity(), "请输入籍贯");
            return false;
        }

        if (nativePlaceEdit.getText().toString().trim().length() < 2 || nativePlaceEdit.getText().toString().trim().length() > 10)
        {
            ToastUtil.showToast(getActivity(), "籍贯的长度为2-10字符");
            return false;
        }

        if (TextUtils.isEmpty(nationText.getText().toString().trim()))
        {
            ToastUtil.showToast(getActivity(), "请选择民族");
            return false;
        }

        if (TextUtils.isEmpty(politicalOutlookText.getText().toString().trim()))
        {
            ToastUtil.showToast(getActivity(), "请选择政治面貌");
            return false;
        }

        return true;
    }

    /**
     * Closes the soft keyboard for the focused view. It runs only when the window's soft-input
     * mode is not already state-hidden and a focused view with a window token exists.
     */
    private void hideKeyboard()
    {
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        {
            if (getActivity().getCurrentFocus() != null
                    && getActivity().getCurrentFocus().getWindowToken() != null)
            {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Copies info into the views; a null info leaves the views untouched. Each empty value clears
     * its view, so text from an earlier info does not linger.
     */
    private void fillFields()
    {
        if (info == null)
        {
            return;
        }
        if (!TextUtils.isEmpty(info.truename))
        {
            nameEdit.setText(info.truename);
        } else
        {
            nameEdit.setText("");
        }
        if (!TextUtils.isEmpty(info.sex))
        {
            sexText.setText(info.sex);
        } else
        {
            sexText.setText("");
        }
        // The birthday text is split on "-" so the picker-made form "2000-3-5" yields year 2000,
        // month 3, day 5. Any other number of parts leaves year, month and day unchanged.
        if (!TextUtils.isEmpty(info.birthday))
        {
            birthdayText.setText(info.birthday);
            String[] dates = info.birthday.split("-");
            if (dates != null && dates.length > 0 && dates.length == 3)
            {
                for (int i = 0; i < dates.length; i++)
                {
                    if (i == 0)
                    {
                        year = Integer.parseInt(dates[i]);
                    } else if (i == 1)
                    {
                        month = Integer.parseInt(dates[i]);
                    } else if (i == 2)
                    {
                        day = Integer.parseInt(dates[i]);
                    }
                }
            }
        } else
        {
            birthdayText.setText("");
        }
        if (!TextUtils.isEmpty(info.nativeplace))
        {
            nativePlaceEdit.setText(info.nativeplace);
        } else
        {
            nativePlaceEdit.setText("");
        }
        if (!TextUtils.isEmpty(info.minority))
        {
            nationText.setText(info.minority);
        } else
        {
            nationText.setText("");
        }
        // Restoring both the text and the id means a resubmit without reopening the picker still
        // sends the loaded id, and the picker preselects that text.
        if (!TextUtils.isEmpty(info.politicaloutlook))
        {
            politicalOutlookText.setText(info.politicaloutlook);
            selectedPoliticalOutlook = info.politicaloutlook;
            politicalOutlookId = info.politicaloutlookid;
        } else
        {
            politicalOutlookText.setText("");
        }
    }

    /**
     * 提交页面数据
     */
    private void submit()
    {
        // Creates a fresh info if none was supplied, so a blank form can still be submitted.
        if (info == null)
        {
            info = new TecCommissionerIdentificationInfo();
        }

        // Values are read from the views rather than from the picker fields, so text restored by
        // fillFields is sent too.
        info.truename = nameEdit.getText().toString().trim();
        info.sex = sexText.getText().toString().trim();
        info.birthday = birthdayText.getText().toString().trim();
        info.year = year;
        info.month = month;
        info.day = day;
        info.nativeplace = nativePlaceEdit.getText().toString().trim();
        info.minority = nationText.getText().toString().trim();
        info.politicaloutlook = politicalOutlookText.getText().toString().trim();
        info.politicaloutlookid = politicalOutlookId;

        Map<String, String> paramMap = new HashMap<String, String>();
        // A non-zero info.id, which is set after an earlier success, wins over the argument
        // recordId. Later submits therefore send the server's id.
        paramMap.put("ID", (info.id != 0) ? (info.id + "") : (recordId + ""));
        paramMap.put("applyTimeId", applyTimeId + "");
        paramMap.put("truename", info.truename);
        // Only the two exact texts map to codes, "男" to "1" and "女" to "2". Any other text leaves
        // "sex" out of the request.
        if ("男".equals(info.sex))
        {
            paramMap.put("sex", "1");
        } else if ("女".equals(info.sex))
        {
            paramMap.put("sex", "2");
        }
        paramMap.put("year", info.year + "");
        paramMap.put("month", info.month + "");
        paramMap.put("day", info.day + "");
        paramMap.put("nativeplace", info.nativeplace);
        paramMap.put("minority", info.minority);
        // The numeric id is sent here, not the displayed text.
        paramMap.put("politicaloutlook", info.politicaloutlookid + "");

        final RequestTask task = new RequestTask();
        task.setParams(paramMap);
        task.setResponseClass(TecCommissionerIdentificationStepResponse.class);
        task.setUrl(ApiConfig.getInstance().tecCommissionerStep1Url);
        TaskUtil.TaskThread thread = TaskUtil.createTaskThread(task,
                new TaskUtil.TaskCallback()
                {
                    @Override
                    public void onComplete(int resultCode, KyException e, Bundle extras)
                    {
                        // The loading indicator is dismissed before the result is checked, so it
                        // closes on both success and failure.
                        dismissLoading();
                        // A result code of 1 means success. Any other code goes to
                        // handleTaskError, and the listener is not called.
                        if (resultCode == 1)
                        {
                            TecCommissionerIdentificationStepResponse response = (TecCommissionerIdentificationStepResponse) task.getResponse();
                            if (response != null && response.data != null)
                            {
                                // The listener is called only when the response carries data. It
                                // receives code 1 and the same info object that now holds the
                                // server id.
                                info.id = response.data.id;
                                if (listener != null)
                                {
                                    listener.onTecCommissionerIdentificationResult(1, info);
                                }
                            }

                        } else
                        {
                            handleTaskError(resultCode, e);
                        }
                    }
                });
        addTaskThread(thread);
        startThread(thread);
    }

    private void showNationDialog()
    {
        // The picker is built once and reused on later clicks. It has a single level, so only the
        // first value is used.
        if (nationDialog == null)
        {
            nationDialog = new AreaPickerDialog(getActivity(),
                    getResources().getString(R.string.nation_select), 1);
            nationDialog.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener()
            {
                @Override
                public void onLevelSelected(String first, String second, String third, int firstIndex, int secondIndex, int thirdIndex)
                {
                    selectedNation = first;
                    nationText.setText(selectedNation);
                }
            });
        }

        // The picker is preselected with the last chosen nation before it is shown at the bottom
        // of the screen.
        nationDialog.setSelectedValues(selectedNation, "", "");
        nationDialog.showAtLocation(nationText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    @SuppressLint("NewApi")
    private void showBirthdayPicker()
    {
        // The dialog opens on today's date, not on any stored birthday.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DATE);

        calendar.add(Calendar.YEAR, 100);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear,
                            int selectedMonth, int selectedDay)
                    {
                        year = selectedYear;
                        // DatePicker months are 0-based. Picking March 5, 2000 gives selectedMonth
                        // 2, so month is 3 and the text becomes "2000-3-5", with no zero padding.
                        month = selectedMonth + 1;
                        day = selectedDay;
                        birthdayText.setText(selectedYear + "-" + (selectedMonth + 1) + "-"
                                + selectedDay);
                    }
                }, currentYear, currentMonth, currentDay);
        // getDatePicker and setMaxDate need API 11, which is why the method carries the NewApi
        // lint suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try
            {
                // If today's date from DateUtils cannot be parsed as yyyy-MM-dd, the current Date
                // is used instead. Either way the maximum is set to the present.
                date = sdf.parse(DateUtils.getCurrentDate());
            } catch (ParseException ex)
            {
                ex.printStackTrace();
            }
            if (date == null)
            {
                date = new Date();
            }
            // Setting the maximum stops a birthday in the future from being chosen.
            dialog.getDatePicker().setMaxDate(date.getTime());
        }
        dialog.show();
    }

    private void showPoliticalOutlookDialog()
    {
        // Built once like the other pickers; its listener turns the 0-based index into the id.
        if (politicalOutlookDialog == null)
        {
            politicalOutlookDialog = new AreaPickerDialog(getActivity(),
                    getResources().getString(R.string.political_outlook_select), 1);
            politicalOutlookDialog.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener()
            {
                @Override
                public void onLevelSelected(String first, String second, String third, int firstIndex, int secondIndex, int thirdIndex)
                {
                    selectedPoliticalOutlook = first;
                    // ids start at 1, the picker index at 0
                    politicalOutlookId = firstIndex + 1;
                    politicalOutlookText.setText(selectedPoliticalOutlook);
                }
            });
        }

        // Preselects the stored text, which fillFields may have restored from info.
        politicalOutlookDialog.setSelectedValues(selectedPoliticalOutlook, "", "");
        politicalOutlookDialog.showAtLocation(politicalOutlookText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    private void showSexDialog()
    {
        // A single-level picker reused across clicks; the chosen text goes into sexText, which
        // submit later maps to a code.
        if (sexDialog == null)
        {
            sexDialog = new AreaPickerDialog(getActivity(),
                    getResources().getString(R.string.sex_type), 1);
            sexDialog.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener()
            {
                @Override
                public void onLevelSelected(String first, String second, String third, int firstIndex, int secondIndex, int thirdIndex)
                {
                    selectedSex = first;
                    sexText.setText(selectedSex);
                }
            });
        }

        sexDialog.setSelectedValues(selectedSex, "", "");
        sexDialog.showAtLocation(sexText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reads the fragment arguments. Bundle.getInt returns 0 for a missing "id" or
        // "applyTimeId".
        rootView = inflater.inflate(R.layout.tec_commissioner_identification_step1_layout, null,
                false);
        Bundle bundle = getArguments();
        // An info given through setInfo before this runs is kept, and the argument copy is
        // ignored.
        if (info == null)
        {
            info = (TecCommissionerIdentificationInfo) bundle.getSerializable("com.fentavik.object");
        }
        editable = bundle.getBoolean("com.fentavik.boolean");
        recordId = bundle.getInt("id");
        applyTimeId = bundle.getInt("applyTimeId");
    }

    /**
     * Replaces the model. If called before createView, it takes priority over the argument object;
     * it does not refresh views that are already filled.
     */
    public void setInfo(TecCommissionerIdentificationInfo info)
    {
        this.info = info;
    }

    @Override
    protected void initViews()
    {
        // Relies on createView having inflated rootView. Each clickable row and the next button
        // route to onClick on this fragment.
        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        sexLayout = (LinearLayout) rootView.findViewById(R.id.ll_sex);
        sexLayout.setOnClickListener(this);
        sexText = (TextView) rootView.findViewById(R.id.tv_sex);
        birthdayLayout = (LinearLayout) rootView.findViewById(R.id.ll_birthday);
        birthdayLayout.setOnClickListener(this);
        birthdayText = (TextView) rootView.findViewById(R.id.tv_birthday);
        nativePlaceEdit = (EditText) rootView.findViewById(R.id.et_native_place);
        nationLayout = (LinearLayout) rootView.findViewById(R.id.ll_nation);
        nationLayout.setOnClickListener(this);
        nationText = (TextView) rootView.findViewById(R.id.tv_nation);
        politicalOutlookLayout = (LinearLayout) rootView.findViewById(R.id.ll_political_outlook);
        politicalOutlookLayout.setOnClickListener(this);
        politicalOutlookText = (TextView) rootView.findViewById(R.id.tv_political_outlook);
        rootView.findViewById(R.id.tv_next).setOnClickListener(this);
        // Focus is requested only in editable mode, so the cursor lands in the name field.
        if (editable)
        {
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.setFocusable(true);
            nameEdit.requestFocus();
        } else
        {
            nameEdit.setFocusable(false);
            nameEdit.setFocusableInTouchMode(false);
        }
        // Runs after every view is bound, because fillFields writes into all of them.
        fillFields();
    }

    /**
     * Nothing is fetched; the form is driven only by the arguments and info.
     */
    @Override
    protected void loadData()
    {

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The hosting activity must implement the callback, otherwise this cast throws
        // ClassCastException.
        listener = (TecCommissionerIdentificationCallback) activity;
    }

    @Override
    public void onClick(View v)
    {
        // The keyboard is closed first so it does not cover a picker or stay open after
        // submitting.
        hideKeyboard();
        switch (v.getId())
        {
            // Submitting happens only after every check in validateInput has passed.
            case R.id.tv_next:
                if (validateInput())
                {
                    submit();
                }
                break;
            case R.id.ll_sex:
                // In read-only mode, a tap on the sex row does nothing.
                if (editable)
                {
                    showSexDialog();
                }
                break;
            case R.id.ll_birthday:
                if (editable)
                {
                    showBirthdayPicker();
                }
                break;
            case R.id.ll_nation:
                showNationDialog();
                break;
            case R.id.ll_political_outlook:
                showPoliticalOutlookDialog();
                break;
        }
    }
}
