/*
 * Collects one team member's details in a form and returns them to the calling activity as a
 * result. initViews binds the clickable rows to onClick, which hides the keyboard and opens the
 * matching picker. Each picker callback stores the chosen label in a field, and for some pickers a
 * 1-based index as well, then shows the label in the row's TextView. Tapping add runs
 * validateInput, and only if it passes does submitResult turn the stored values into a
 * TeamIdentificationMemberInfo, return it under "com.fentavik.object" with RESULT_OK, and finish.
 * When UserSession.getUserAs() is "2", the unit field's label, error message and destination field
 * all change.
 */
package com.fentavik.activity.commissioner.team;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.dialog.AreaPickerDialog;
import com.fentavik.protocol.data.mode.TeamIdentificationMemberInfo;
import com.fentavik.utils.DateUtils;
import com.fentavik.utils.PhoneValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddTeamMemberActivity extends SideTransitionBaseActivity implements View.OnClickListener {
    private TextView typeText;
    private EditText nameEdit;
    private TextView sexText;
    private TextView birthdayText;
    private TextView politicalOutlookText;
    private TextView educationText;
    private TextView subjectText;
    private TextView unitTitleText;

    private EditText unitEdit;
    private EditText mobileEdit;

    private TextView commissionerText;

    private AreaPickerDialog typePicker;
    private AreaPickerDialog sexPicker;
    private AreaPickerDialog politicalOutlookPicker;
    private AreaPickerDialog educationPicker;
    private AreaPickerDialog subjectPicker;
    private AreaPickerDialog commissionerPicker;

    /**
     * Labels last chosen in the pickers, empty until a choice is made; each show method passes its
     * label back to the picker so reopening starts on the current choice.
     */
    private String typeValue = "";
    private String sexValue = "";

    private String politicalOutlookValue = "";

    /**
     * -1 until a choice is made, then the picker position plus one (the first entry becomes 1);
     * submitResult sends this number, not the label.
     */
    private int politicalOutlookIndex = -1;


    private String educationValue = "";

    /**
     * Same scheme as politicalOutlookIndex: -1 before any choice, otherwise the position plus one.
     */
    private int educationIndex = -1;

    private String subjectValue = "";

    /**
     * Same scheme: -1 before any choice, otherwise the position plus one.
     */
    private int subjectIndex = -1;

    private String commissionerValue = "";

    /**
     * The picker is created on first use and reused afterwards, so the listener is attached only
     * once; later calls only preselect the current value and show it anchored at the bottom-left
     * of the row.
     */
    private void showCommissionerPicker() {
        if (commissionerPicker == null) {
            commissionerPicker =
                    new AreaPickerDialog(AddTeamMemberActivity.this, getResources().getString(R.string.is_commissioner_type), 1);
            commissionerPicker.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String level1, String level2, String level3, int index1, int index2, int index3) {
                    // Only level1 is used; this row stores no index, and submitResult later
                    // compares the label with "是".
                    commissionerValue = level1;
                    commissionerText.setText(commissionerValue);
                }
            });
        }
        commissionerPicker.setSelectedValues(commissionerValue, "", "");
        commissionerPicker.showAtLocation(commissionerText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    @SuppressLint("NewApi")
    private void showBirthdayPicker() {
        // year, month and day are read before the add below, so the dialog opens on today's date.
        Calendar date = Calendar.getInstance();
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);
        date.add(Calendar.YEAR, 100);
        DatePickerDialog dateDialog =
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is 0-based, hence +1, and nothing is zero-padded: 5 March
                        // 2000 becomes "2000-3-5", and this text is what submitResult sends as
                        // birthday.
                        birthdayText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, year, month, day);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Caps the selectable date at the current date so a future birthday can't be picked;
            // if DateUtils.getCurrentDate() doesn't parse as yyyy-MM-dd, the null check below
            // falls back to the device clock.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date maxDate = null;
            try {
                maxDate = formatter.parse(DateUtils.getCurrentDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (maxDate == null) {
                maxDate = new Date();
            }
            dateDialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        dateDialog.show();
    }

    private void showPoliticalOutlookPicker() {
        if (politicalOutlookPicker == null) {
            politicalOutlookPicker =
                    new AreaPickerDialog(AddTeamMemberActivity.this, getResources().getString(R.string.political_outlook_select), 1);
            politicalOutlookPicker.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String level1, String level2, String level3, int index1, int index2, int index3) {
                    politicalOutlookValue = level1;
                    // Stored 1-based: picking the third entry (index1 = 2) gives 3.
                    politicalOutlookIndex = index1 + 1;
                    politicalOutlookText.setText(politicalOutlookValue);
                }
            });
        }
        politicalOutlookPicker.setSelectedValues(politicalOutlookValue, "", "");
        politicalOutlookPicker.showAtLocation(politicalOutlookText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    private void showSexPicker() {
        if (sexPicker == null) {
            sexPicker = new AreaPickerDialog(AddTeamMemberActivity.this,
                    getResources().getString(R.string.sex_type),
                    1);
            sexPicker.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String level1, String level2, String level3, int index1, int index2, int index3) {
                    // Only the label is kept; submitResult maps "男" to 1 and any other label to 2.
                    sexValue = level1;
                    sexText.setText(sexValue);
                }
            });
        }
        sexPicker.setSelectedValues(sexValue, "", "");
        sexPicker.showAtLocation(sexText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    private void showSubjectPicker() {
        if (subjectPicker == null) {
            subjectPicker =
                    new AreaPickerDialog(AddTeamMemberActivity.this,
                            getResources().getString(R.string.subject_select), 1);
            subjectPicker.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String level1, String level2, String level3, int index1, int index2, int index3) {
                    subjectValue = level1;
                    // Stored 1-based like the other indexed pickers and sent as xueke.
                    subjectIndex = index1 + 1;
                    subjectText.setText(subjectValue);
                }
            });
        }
        subjectPicker.setSelectedValues(subjectValue, "", "");
        subjectPicker.showAtLocation(subjectText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    private void showTypePicker() {
        if (typePicker == null) {
            typePicker = new AreaPickerDialog(AddTeamMemberActivity.this,
                    getResources().getString(R.string.mermber_type),
                    1);
            typePicker.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String level1, String level2, String level3, int index1, int index2, int index3) {
                    // submitResult maps the label "发起人" to type 0 and any other label to 1.
                    typeValue = level1;
                    typeText.setText(typeValue);
                }
            });
        }
        typePicker.setSelectedValues(typeValue, "", "");
        typePicker.showAtLocation(typeText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Checks fields in on-screen order and stops at the first problem: its message is put in
     * tipStr and shown once by the toast at the end. It reads the displayed TextViews, not the
     * stored value fields, so a picker row counts as filled only after its listener has set the
     * text.
     */
    private boolean validateInput() {
        String tipStr = "";
        if (TextUtils.isEmpty(typeText.getText().toString().trim())) {
            tipStr = "请选择成员类型";
        } else if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            tipStr = "请输入姓名";
        } else if (TextUtils.isEmpty(sexText.getText().toString().trim())) {
            tipStr = "请选择性别";
        } else if (TextUtils.isEmpty(birthdayText.getText().toString().trim())) {
            tipStr = "请选择出生年月";
        } else if (TextUtils.isEmpty(politicalOutlookText.getText().toString().trim())) {
            tipStr = "请选择政治面貌";
        } else if (TextUtils.isEmpty(educationText.getText().toString().trim())) {
            tipStr = "请选择学历";
        } else if (TextUtils.isEmpty(subjectText.getText().toString().trim())) {
            tipStr = "请选择专业领域";
        } else if (TextUtils.isEmpty(unitEdit.getText().toString().trim())) {
            // Uses the same getUserAs() switch as initViews so the message matches the label shown
            // for this field.
            String title = "2".equals(UserSession.getUserAs()) ? "请输入职务" : "请输入工作单位";
            ToastUtil.showToast(this, title);
            return false;
        } else if (!PhoneValidator.checkMobile(mobileEdit.getText().toString().trim())) {
            return false;
        } else if (TextUtils.isEmpty(commissionerText.getText().toString().trim())) {
            tipStr = "请选择是否省、市个人科技特派员";
        } else {
            return true;
        }

        ToastUtil.showToast(this, tipStr);
        return false;
    }

    private void hideKeyboard() {
        // Returns early only when softInputMode equals SOFT_INPUT_STATE_HIDDEN; otherwise it hides
        // the keyboard for whichever view has focus, if that view has a window token.
        boolean isShowKeyborad = getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN ? true : false;
        if (!isShowKeyborad) {
            return;
        }
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager ipm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Must run after initContentView in onCreate, because every findViewById here needs the
     * inflated layout. Each picker row sends its clicks to onClick, which tells them apart by row
     * id.
     */
    private void initViews() {
        findViewById(R.id.ll_type).setOnClickListener(this);
        typeText = (TextView) findViewById(R.id.tv_type);
        nameEdit = (EditText) findViewById(R.id.et_name);
        findViewById(R.id.ll_sex).setOnClickListener(this);
        sexText = (TextView) findViewById(R.id.tv_sex);
        findViewById(R.id.ll_birthday).setOnClickListener(this);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        findViewById(R.id.ll_political_outlook).setOnClickListener(this);
        politicalOutlookText = (TextView) findViewById(R.id.tv_political_outlook);
        findViewById(R.id.ll_education).setOnClickListener(this);
        educationText = (TextView) findViewById(R.id.tv_education);
        findViewById(R.id.ll_subject).setOnClickListener(this);
        subjectText = (TextView) findViewById(R.id.tv_subject);
        unitTitleText = (TextView) findViewById(R.id.tv_unit_title);
        unitEdit = (EditText) findViewById(R.id.et_unit);
        mobileEdit = (EditText) findViewById(R.id.et_mobile_phone);
        findViewById(R.id.ll_is_commissioner).setOnClickListener(this);
        commissionerText = (TextView) findViewById(R.id.tv_is_commissioner);

        findViewById(R.id.tv_add).setOnClickListener(this);

        // The same field holds a job title or a work unit depending on getUserAs(); submitResult
        // writes it to zhiwu or to company using the same test.
        String title = "2".equals(UserSession.getUserAs()) ? "职务" : "工作单位";

        unitTitleText.setText(title);
    }

    /**
     * Converts the labels into the codes the member model uses, then returns the object to the
     * caller and closes. Call it only after validateInput succeeds, since it assumes every row has
     * been chosen.
     */
    private void submitResult() {
        TeamIdentificationMemberInfo teamMemberInfo = new TeamIdentificationMemberInfo();

        if ("发起人".equals(typeValue)) {
            teamMemberInfo.type = 0;
        } else {
            teamMemberInfo.type = 1;
        }
        teamMemberInfo.name = nameEdit.getText().toString();
        if ("男".equals(sexValue)) {
            teamMemberInfo.sex = 1;
        } else {
            teamMemberInfo.sex = 2;
        }
        teamMemberInfo.birthday = birthdayText.getText().toString();
        // These are the 1-based picker indices; because validation requires the text, which only
        // the listeners set, none of them is still -1 here.
        teamMemberInfo.politicaloutlook = politicalOutlookIndex;
        teamMemberInfo.xueli = educationIndex;
        teamMemberInfo.xueke = subjectIndex;

        teamMemberInfo.mobile = mobileEdit.getText().toString();

        // Only the exact label "是" gives true; any other label gives false.
        if ("是".equals(commissionerValue)) {
            teamMemberInfo.isshengshi = true;
        } else {
            teamMemberInfo.isshengshi = false;
        }

        if ("2".equals(UserSession.getUserAs())) {
            teamMemberInfo.zhiwu = unitEdit.getText().toString();
        } else {
            teamMemberInfo.company = unitEdit.getText().toString();
        }

        Intent intent = new Intent();
        // The caller reads this key with getSerializableExtra, so the key and the object's type
        // must stay in step with the receiving activity.
        intent.putExtra("com.fentavik.object", teamMemberInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showEducationPicker() {
        if (educationPicker == null) {
            educationPicker =
                    new AreaPickerDialog(AddTeamMemberActivity.this, getResources().getString(R.string.education_select), 1);
            educationPicker.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener() {
                @Override
                public void onLevelSelected(String level1, String level2, String level3, int index1, int index2, int index3) {
                    educationValue = level1;
                    educationIndex = index1 + 1;
                    educationText.setText(educationValue);
                }
            });
        }
        educationPicker.setSelectedValues(educationValue, "", "");
        educationPicker.showAtLocation(educationText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any picker opens, so it doesn't cover the dialog or popup.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.ll_type:
                showTypePicker();
                break;
            case R.id.ll_sex:
                showSexPicker();
                break;
            case R.id.ll_birthday:
                showBirthdayPicker();
                break;
            case R.id.ll_political_outlook:
                showPoliticalOutlookPicker();
                break;
            case R.id.ll_education:
                showEducationPicker();
                break;
            case R.id.ll_subject:
                showSubjectPicker();
                break;
            case R.id.ll_is_commissioner:
                showCommissionerPicker();
                break;
            case R.id.tv_add:
                // The result is returned only when every check passes; on failure the page stays
                // open with the user's entries kept.
                if (validateInput()) {
                    submitResult();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the page title and layout through the base activity; initViews must follow this
        // call.
        initContentView("添加团队成员", R.layout.team_identification_add_member_layout, false,0);
        initViews();
    }
}
