/*
 * Collects the first step of a team identification form (name, specialty, a service area and a
 * recommended city or county) and submits it to the server. createView reads any saved
 * TeamIdentificationInfo, team id and apply-time id from the arguments. initViews then labels the
 * name field by the user's role and pre-fills the inputs from that info. The two area pickers
 * write the chosen parts into shared string fields, which feed both the displayed text and the
 * request. Pressing next hides the keyboard, validates, copies the input into teamInfo and posts
 * it; on success it stores the returned id and passes teamInfo to the host activity through the
 * callback.
 */
package com.fentavik.fragment.commissioner.team;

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

import com.keyi.middleplugin.utils.JsonFileReader;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.callback.TeamIdentificationCallback;
import com.fentavik.dialog.AreaPickerDialog;
import com.fentavik.fragment.LazyBaseFragment;
import com.fentavik.protocol.data.TeamIdentificationStepResponse;
import com.fentavik.protocol.data.mode.TeamIdentificationInfo;

import java.util.HashMap;

/**
 * 创建说明:團队识别：第一步填写团队信息
 */
public class TeamIdentificationStep1Fragment extends LazyBaseFragment implements View.OnClickListener {
	private TextView nameLabel;
	private EditText teamNameEdit;
	private EditText specialtyEdit;
	private TextView areaText;// 服务区域文字
	private TextView recommendAreaText;// 推荐市（县）

	private AreaPickerDialog areaPicker;// 服务区域Picker
	private AreaPickerDialog recommendAreaPicker;// 推荐区域Picker

	/**
	 * Service-area parts are filled by fillFields or by the area picker, start as empty strings,
	 * and are read by collectInput and submitStep.
	 */
	private String province = "";
	private String city = "";
	private String area = "";
	private String otherArea = "";
	private String village = "";
	/**
	 * Only the recommend picker's listener writes this, and it is used just to restore that
	 * picker's selection; the submitted value comes from recommendAreaText instead.
	 */
	private String recommendArea = "";
	private TeamIdentificationCallback callback;

	private TeamIdentificationInfo teamInfo;
	/**
	 * Sent as the request ID only when teamInfo has no nonzero id of its own.
	 */
	private int teamId = 0;
	private int applyTimeId = 0;

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.team_identification_step1_layout, null, false);
		Bundle args = getArguments();
		if (args != null) {
			teamInfo = (TeamIdentificationInfo) args.getSerializable("com.fentavik.object");
			teamId = args.getInt("id");
			applyTimeId = args.getInt("applyTimeId");
		}
	}

	/**
	 * The inputs are filled from teamInfo only in initViews, so calling this later does not change
	 * the shown values.
	 */
	public void setTeamInfo(TeamIdentificationInfo info) {
		teamInfo = info;
	}

	@Override
	protected void initViews() {
		nameLabel = rootView.findViewById(R.id.tv_name);
		teamNameEdit = rootView.findViewById(R.id.et_name);
		specialtyEdit = rootView.findViewById(R.id.et_specialty);
		rootView.findViewById(R.id.ll_area).setOnClickListener(this);
		areaText = rootView.findViewById(R.id.tv_area);
		rootView.findViewById(R.id.ll_recommend_area).setOnClickListener(this);
		recommendAreaText = rootView.findViewById(R.id.tv_recommend_area);
		rootView.findViewById(R.id.tv_next).setOnClickListener(this);

		// A useras of "2" switches to the legal-person wording; the same check picks the toast
		// text in validateInput and the request type in submitStep.
		if ("2".equals(UserSession.getUserAs())) {
			nameLabel.setText("法人名称");
			teamNameEdit.setHint("请输入法人名称");
		} else {
			nameLabel.setText("团队名称");
			teamNameEdit.setHint("请输入团队名称");
		}

		fillFields();
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement TeamIdentificationCallback, or this cast throws
		// ClassCastException on attach.
		callback = (TeamIdentificationCallback) activity;
	}

	@Override
	public void onClick(View view) {
		// Runs for every click, so the keyboard is closed before a picker opens or the form is
		// submitted.
		hideKeyboard();
		switch (view.getId()) {
			case R.id.ll_area: //服务区域
				showAreaPicker();
				break;
			case R.id.ll_recommend_area: //推荐区域（市、县）
				showRecommendAreaPicker();
				break;
			case R.id.tv_next: //下一步
				// collectInput runs before submitStep so that teamInfo exists when the success
				// handler writes the returned id into it.
				if (validateInput()) {
					collectInput();
					submitStep();
				}
				break;
		}
	}

	/**
	 * 验证输入的信息
	 *
	 * @return boolean
	 */
	private boolean validateInput() {
		// Checks stop at the first empty field, in the order name, specialty, service area,
		// recommended area, with one toast each; whitespace-only text counts as empty because of
		// trim.
		if (TextUtils.isEmpty(teamNameEdit.getText().toString().trim())) {
			if ("2".equals(UserSession.getUserAs())) {
				ToastUtil.showToast(getActivity(), "请输入法人名称");
			} else {
				ToastUtil.showToast(getActivity(), "请输入团队名称");
			}
			return false;
		}

		if (TextUtils.isEmpty(specialtyEdit.getText().toString().trim())) {
			ToastUtil.showToast(getActivity(), "请输入团队特长");
			return false;
		}

		// The service area is checked through the displayed text, not the area fields, so a
		// prefilled text passes too.
		if (TextUtils.isEmpty(areaText.getText().toString().trim())) {
			ToastUtil.showToast(getActivity(), "请选择服务区域");
			return false;
		}

		if (TextUtils.isEmpty(recommendAreaText.getText().toString().trim())) {
			ToastUtil.showToast(getActivity(), "请选择推荐市（县）");
			return false;
		}

		return true;
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// Does nothing when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN; otherwise
		// it hides the keyboard only if a focused view with a window token exists, since
		// hideSoftInputFromWindow needs that token.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 填充字段信息
	 */
	private void fillFields() {
		// Without saved info, the inputs keep their layout values and the area fields stay empty.
		if (teamInfo == null) {
			return;
		}
		if (!TextUtils.isEmpty(teamInfo.teamname)) {
			teamNameEdit.setText(teamInfo.teamname);
		} else {
			teamNameEdit.setText("");
		}

		if (!TextUtils.isEmpty(teamInfo.teamspeciality)) {
			specialtyEdit.setText(teamInfo.teamspeciality);
		} else {
			specialtyEdit.setText("");
		}

		// Province and city are fixed, and the address text starts with them only when area is
		// set. For example, area "X" and village "Y" with no other area give "福建 龙岩 X Y", while
		// only an other area "Z" gives " Z".
		province = "福建";
		city = "龙岩";

		String addressText = "";
		if (!TextUtils.isEmpty(teamInfo.area)) {
			area = teamInfo.area;
			addressText += "福建 龙岩 " + teamInfo.area;
		} else {
			area = "";
		}

		if (!TextUtils.isEmpty(teamInfo.fuwuotherarea)) {
			otherArea = teamInfo.fuwuotherarea;
			addressText += " " + otherArea;
		} else {
			otherArea = "";
		}

		if (!TextUtils.isEmpty(teamInfo.village)) {
			village = teamInfo.village;
			addressText += " " + village;
		} else {
			village = "";
		}

		// areaText is overwritten only when at least one of the three parts was present.
		if (!TextUtils.isEmpty(addressText)) {
			areaText.setText(addressText);
		}

		if (!TextUtils.isEmpty(teamInfo.referralsarea)) {
			recommendAreaText.setText(teamInfo.referralsarea);
		} else {
			recommendAreaText.setText("");
		}
	}

	/**
	 * 收集输入的信息
	 */
	private void collectInput() {
		// Creates the info object when the screen started without one, because the submit success
		// handler writes the new id into it.
		if (teamInfo == null) {
			teamInfo = new TeamIdentificationInfo();
		}
		teamInfo.teamname = teamNameEdit.getText().toString().trim();
		teamInfo.teamspeciality = specialtyEdit.getText().toString().trim();
		teamInfo.area = area;
		teamInfo.fuwuotherarea = otherArea;
		teamInfo.village = village;
		// Read from the displayed text rather than recommendArea, so a prefilled value is kept
		// even if the picker was never opened.
		teamInfo.referralsarea = recommendAreaText.getText().toString().trim();
	}

	/**
	 * 提交第一步信息
	 */
	private void submitStep() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Request type is "3" for useras "2" and "2" for every other role.
		if ("2".equals(UserSession.getUserAs())) {
			params.put("type", "3");
		} else {
			params.put("type", "2");
		}
		params.put("useras", UserSession.getUserAs());
		// Prefers an id already on teamInfo, such as one returned by an earlier submit, and falls
		// back to the argument id; teamInfo.id 0 with teamId 15 sends "15".
		params.put("ID", (teamInfo != null && teamInfo.id != 0)
				? ("" + teamInfo.id) : ("" + teamId));
		params.put("applytimeid", "" + applyTimeId);
		params.put("teamname", "" + teamNameEdit.getText().toString().trim());
		params.put("teamspeciality", "" + specialtyEdit.getText().toString().trim());
		// Province and city are sent as the same fixed values that prefix the displayed area text.
		params.put("province", "福建");// 服务区域--省
		params.put("city", "龙岩");// 服务区域--市
		params.put("area", area);// 服务区域--区
		params.put("fuwuotherarea", otherArea);// 服务区域--其他区域
		params.put("village", village);// 服务区域--乡(镇)
		params.put("referralsarea", recommendAreaText.getText().toString().trim());

		RequestTask requestTask = new RequestTask();
		requestTask.setParams(params);
		requestTask.setResponseClass(TeamIdentificationStepResponse.class);
		requestTask.setUrl(ApiConfig.getInstance().teamIdentificationStepUrl);
		TaskUtil.TaskThread taskThread = TaskUtil.createTaskThread(requestTask,
				(resultCode, exception, data) -> {
					// Loading is dismissed before either branch runs; result code 1 is success,
					// and every other code goes to handleTaskError.
					dismissLoading();
					switch (resultCode) {
						case 1:// 成功
							TeamIdentificationStepResponse response = (TeamIdentificationStepResponse) requestTask
									.getResponse();
							// A success response without data leaves teamInfo.id unchanged and
							// does not notify the callback.
							if (response != null && response.data != null) {
								teamInfo.id = response.data.ID;
								if (callback != null) {
									callback.onTeamIdentificationResult(1, teamInfo);
								}
							}

							break;
						default:
							handleTaskError(resultCode, exception);
							break;
					}
				});
		addTaskThread(taskThread);
		startThread(taskThread);
	}

	/**
	 * 服务区域Picker
	 */
	private void showAreaPicker() {
		// The picker is built once and reused; setSelectedValues below restores the current choice
		// every time it opens.
		if (areaPicker == null) {
			String areaList = "";
			// Only IndexOutOfBoundsException from the read is caught, and the picker is then built
			// from an empty string.
			try {
				areaList = new JsonFileReader().read(getActivity(), "service_area.json");
			} catch (IndexOutOfBoundsException e) {
				areaList = "";
			}
			areaPicker = new AreaPickerDialog(getActivity(), areaList, 3);
			areaPicker.setOnLevelSelectedListener(
					(selectedArea, selectedOtherArea, selectedVillage, areaIndex, otherAreaIndex, villageIndex) -> {
						TeamIdentificationStep1Fragment.this.area = selectedArea;
						TeamIdentificationStep1Fragment.this.otherArea = selectedOtherArea;
						TeamIdentificationStep1Fragment.this.village = selectedVillage;
						// The text is rebuilt from all five parts joined by single spaces, so
						// empty parts leave extra spaces; with area "X" and nothing else picked it
						// reads "福建 龙岩 X" followed by two spaces.
						areaText.setText(TeamIdentificationStep1Fragment.this.province + " "
								+ TeamIdentificationStep1Fragment.this.city + " "
								+ TeamIdentificationStep1Fragment.this.area + " "
								+ TeamIdentificationStep1Fragment.this.otherArea + " "
								+ TeamIdentificationStep1Fragment.this.village);
					});
		}

		areaPicker.setSelectedValues(area, otherArea, village);
		areaPicker.showAtLocation(areaText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	/**
	 *推荐区域Picker
	 *
	 */
	private void showRecommendAreaPicker() {
		if (recommendAreaPicker == null) {
			// This picker takes its data from the unit_area string resource instead of a JSON
			// file.
			recommendAreaPicker = new AreaPickerDialog(getActivity(), getResources().getString(R.string.unit_area),
					3);
			recommendAreaPicker
					.setOnLevelSelectedListener((selectedProvince, selectedCity, selectedArea, provinceIndex, cityIndex, areaIndex) -> {
						recommendArea = selectedArea;
						recommendAreaText.setText(recommendArea);
					});
		}

		// Seeds the fixed province and city and enables only the third level before each show, so
		// the user picks just the city or county under them.
		recommendAreaPicker.setSelectedValues(province, city, recommendArea);
		recommendAreaPicker.setLevelsEnabled(false, false, true);
		recommendAreaPicker.showAtLocation(recommendAreaText, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any shown picker and drops the reference so a popup does not outlive the
		// fragment.
		if (areaPicker != null) {
			areaPicker.dismiss();
			areaPicker = null;
		}

		if (recommendAreaPicker != null) {
			recommendAreaPicker.dismiss();
			recommendAreaPicker = null;
		}
	}
}
