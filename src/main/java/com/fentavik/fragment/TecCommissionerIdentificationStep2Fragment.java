/*
 * Second step of a multi-step identification form, covering education, subject, field, employer,
 * post and a two-level job title. The record passed in the arguments, or one set later through
 * setInfo, pre-fills the views once they are bound. The three picker dialogs write both the shown
 * text and the backing fields that feed validation, the record and the request. "Back" copies the
 * views into the record and hands it to the host activity without checking them. "Next" validates,
 * copies, posts to the step-2 endpoint and reports step 2 with the server's id once the reply
 * arrives.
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

import java.util.HashMap;

public class TecCommissionerIdentificationStep2Fragment extends LazyBaseFragment implements
		View.OnClickListener
{
	private LinearLayout llEducation;

	private TextView tvEducation;

	private AreaPickerDialog educationDialog;

	private LinearLayout llSubject;

	private TextView tvSubject;

	private AreaPickerDialog subjectDialog;

	private EditText etField;

	private EditText etUnit;

	private EditText etPost;

	private LinearLayout llTitleLevelOne;

	private TextView tvTitleLevelOne;

	private LinearLayout llTitleLevelTwo;

	private TextView tvTitleLevelTwo;

	private AreaPickerDialog titleDialog;

	/**
	 * Shared record for the whole flow. Filled from the arguments or setInfo, written by
	 * collectForm, and given the server id after a successful submit.
	 */
	private TecCommissionerIdentificationInfo info;

	/**
	 * Id from the arguments, used only when the record has no id yet. Bundle.getInt gives 0 when
	 * the key is absent.
	 */
	private int infoId = 0;

	private TecCommissionerIdentificationCallback stepListener;

	private String education = "";

	/**
	 * 1-based list index of the chosen education, or -1 until something is picked or loaded from
	 * the record.
	 */
	private int educationId = -1;

	private String subject = "";

	/**
	 * 1-based list index of the chosen subject, or -1 until set, as with educationId.
	 */
	private int subjectId = -1;

	/**
	 * Stays empty until a series is picked or loaded. Level-two picking is refused while it is
	 * empty.
	 */
	private String titleSeries = "";

	private String title = "";

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState)
	{
		rootView = inflater.inflate(
				R.layout.tec_commissioner_identification_step2_layout, null, false);
		Bundle arguments = getArguments();
		// A record already supplied through setInfo wins over the serialized one in the arguments.
		if (info == null)
		{
			info = (TecCommissionerIdentificationInfo) arguments
					.getSerializable("com.fentavik.object");
		}
		infoId = arguments.getInt("id");
	}

	public void setInfo(TecCommissionerIdentificationInfo newInfo)
	{
		info = newInfo;
	}

	@Override
	protected void initViews()
	{
		llEducation = ((LinearLayout) rootView.findViewById(R.id.ll_education));
		llEducation.setOnClickListener(this);
		tvEducation = ((TextView) rootView.findViewById(R.id.tv_education));
		llSubject = ((LinearLayout) rootView.findViewById(R.id.ll_subject));
		llSubject.setOnClickListener(this);
		tvSubject = ((TextView) rootView.findViewById(R.id.tv_subject));
		etField = ((EditText) rootView.findViewById(R.id.et_field));
		etUnit = ((EditText) rootView.findViewById(R.id.et_unit));
		etPost = ((EditText) rootView.findViewById(R.id.et_post));
		llTitleLevelOne = ((LinearLayout) rootView.findViewById(R.id.ll_title_level_one));
		llTitleLevelOne.setOnClickListener(this);
		tvTitleLevelOne = ((TextView) rootView.findViewById(R.id.tv_title_level_one));
		llTitleLevelTwo = ((LinearLayout) rootView.findViewById(R.id.ll_title_level_two));
		llTitleLevelTwo.setOnClickListener(this);
		tvTitleLevelTwo = ((TextView) rootView.findViewById(R.id.tv_title_level_two));
		rootView.findViewById(R.id.tv_up).setOnClickListener(this);
		rootView.findViewById(R.id.tv_next).setOnClickListener(this);
		fillForm();
	}

	@Override
	protected void loadData()
	{
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host activity must implement the callback, or this cast throws ClassCastException on
		// attach.
		stepListener = ((TecCommissionerIdentificationCallback) activity);
	}

	@Override
	public void onClick(View view)
	{
		// Runs before every click so a picker or a toast is not hidden behind the soft keyboard.
		hideKeyboard();
		switch (view.getId())
		{
			case R.id.ll_education:
				showEducationPicker();
				break;
			case R.id.ll_subject:
				showSubjectPicker();
				break;
			case R.id.ll_title_level_one:
				showTitlePicker(1);
				break;
			case R.id.ll_title_level_two:
				// Picking a grade needs a series first. Otherwise only the toast is shown.
				if (!TextUtils.isEmpty(titleSeries))
				{
					showTitlePicker(2);
					return;
				}
				ToastUtil.showToast(getActivity(), "请先选择职称系列");
				break;
			case R.id.tv_up:
				if (stepListener != null)
				{
					// Saves what is on screen, unvalidated, so the step is restored when the user
					// comes back to it.
					collectForm();
					stepListener.onTecCommissionerIdentificationBack(info);
				}
				break;
			case R.id.tv_next:
				if (validateInput())
				{
					collectForm();
					submitForm();
					return;
				}
				break;
		}
	}

	// level 1 picks the title series, level 2 the title grade within it
	private void showTitlePicker(final int level)
	{
		if (titleDialog == null)
		{
			titleDialog = new AreaPickerDialog(getActivity(), getResources().getString(
					R.string.job_title_select), 2);
		}
		// The listener is replaced on every call because it captures this call's level, while the
		// dialog itself is cached.
		titleDialog.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener()
		{
			@Override
			public void onLevelSelected(String first, String second, String third, int firstIndex,
			                            int secondIndex, int thirdIndex)
			{
				// Choosing a new series clears the grade. Picking series "A" leaves title "", so
				// the grade row must be picked again before validation passes.
				if (level == 1)
				{
					titleSeries = first;
					title = "";
				}
				else if (level == 2)
				{
					titleSeries = first;
					title = second;
				}
				tvTitleLevelOne.setText(titleSeries);
				tvTitleLevelTwo.setText(title);
			}
		});
		// Opens the wheel at the current series and grade so level two lists the grades of the
		// chosen series.
		titleDialog.setSelectedValues(titleSeries, title, "");
		if (level == 1)
		{
			titleDialog.setLevelsEnabled(true, false, false);
		}
		else if (level == 2)
		{
			titleDialog.setLevelsEnabled(false, true, false);
		}
		titleDialog.showAtLocation(tvTitleLevelOne, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	private boolean validateInput()
	{
		String str = "";
		// Checks run in screen order and only the first failure is reported. Lengths count the
		// trimmed text in chars, with limits of 100 for field, 50 for employer and 10 for post.
		if (TextUtils.isEmpty(tvEducation.getText().toString().trim()))
		{
			str = "请选择学历";
		}
		else if (TextUtils.isEmpty(tvSubject.getText().toString().trim()))
		{
			str = "请选择专业学科";
		}
		else if (TextUtils.isEmpty(etField.getText().toString().trim()))
		{
			str = "请输入专业领域";
		}
		else if (etField.getText().toString().trim().length() < 1
				|| etField.getText().toString().trim().length() > 100)
		{
			str = "专业领域的长度为1-100字符";
		}
		else if (TextUtils.isEmpty(etUnit.getText().toString().trim()))
		{
			str = "请输入工作单位";
		}
		else if (etUnit.getText().toString().trim().length() < 1
				|| etUnit.getText().toString().trim().length() > 50)
		{
			str = "工作单位的长度为1-50字符";
		}
		else if (TextUtils.isEmpty(etPost.getText().toString().trim()))
		{
			str = "请输入岗位职务";
		}
		else if (etPost.getText().toString().trim().length() < 1
				|| etPost.getText().toString().trim().length() > 10)
		{
			str = "岗位职务的长度为1-10字符";
		}
		else if (TextUtils.isEmpty(tvTitleLevelOne.getText().toString().trim()))
		{
			str = "请选择职称系列";
		}
		else if (TextUtils.isEmpty(tvTitleLevelTwo.getText().toString().trim()))
		{
			str = "请选择职称等级";
		}
		else
		{
			return true;
		}
		ToastUtil.showToast(getActivity(), str);
		return false;
	}

	private void hideKeyboard()
	{
		// Does nothing when the window is set to keep the keyboard hidden, or when no focused view
		// with a window token exists.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
		{
			if (getActivity().getCurrentFocus() == null)
			{
				return;
			}
			else if (getActivity().getCurrentFocus().getWindowToken() == null)
			{
				return;
			}
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	private void fillForm()
	{
		if (info == null)
		{
			return;
		}
		else
		{
			// Empty record values clear the view so no earlier text stays. Ids are copied only
			// when the matching text is present, otherwise they keep their current value.
			if (!TextUtils.isEmpty(info.xueli))
			{
				tvEducation.setText(info.xueli);
				education = info.xueli;
				educationId = info.xueliid;
			}
			else
			{
				tvEducation.setText("");
			}
			if (!TextUtils.isEmpty(info.xueke))
			{
				tvSubject.setText(info.xueke);
				subject = info.xueke;
				subjectId = info.xuekeid;
			}
			else
			{
				tvSubject.setText("");
			}
			if (!TextUtils.isEmpty(info.fieldofstudy))
			{
				etField.setText(info.fieldofstudy);
			}
			else
			{
				etField.setText("");
			}
			if (!TextUtils.isEmpty(info.companyname))
			{
				etUnit.setText(info.companyname);
			}
			else
			{
				etUnit.setText("");
			}
			if (!TextUtils.isEmpty(info.zhiwu))
			{
				etPost.setText(info.zhiwu);
			}
			else
			{
				etPost.setText("");
			}
			if (!TextUtils.isEmpty(info.zhicheng_clsmid))
			{
				tvTitleLevelOne.setText(info.zhicheng_clsmid);
				titleSeries = info.zhicheng_clsmid;
			}
			else
			{
				tvTitleLevelOne.setText("");
			}
			if (!TextUtils.isEmpty(info.zhicheng_clsid))
			{
				tvTitleLevelTwo.setText(info.zhicheng_clsid);
				title = info.zhicheng_clsid;
			}
			else
			{
				tvTitleLevelTwo.setText("");
			}
		}
	}

	private void collectForm()
	{
		if (info == null)
		{
			info = new TecCommissionerIdentificationInfo();
		}
		// Text comes from the views after trimming, but the two ids come from the fields the
		// pickers or fillForm set.
		info.xueli = tvEducation.getText().toString().trim();
		info.xueliid = educationId;
		info.xueke = tvSubject.getText().toString().trim();
		info.xuekeid = subjectId;
		info.fieldofstudy = etField.getText().toString().trim();
		info.companyname = etUnit.getText().toString().trim();
		info.zhiwu = etPost.getText().toString().trim();
		info.zhicheng_clsmid = tvTitleLevelOne.getText().toString().trim();
		info.zhicheng_clsid = tvTitleLevelTwo.getText().toString().trim();
	}

	private void submitForm()
	{
		HashMap params = new HashMap();
		// prefer the id returned by the server, fall back to the one passed in the arguments
		params.put("ID", info.id != 0 ? "" + info.id : "" + infoId);
		// Education and subject go to the server as their numeric ids, not as the shown text. The
		// title pair goes as text.
		params.put("xueli", info.xueliid + "");
		params.put("xueke", info.xuekeid + "");
		params.put("fieldofstudy", info.fieldofstudy);
		params.put("companyname", info.companyname);
		params.put("zhiwu", info.zhiwu);
		params.put("clsmid", info.zhicheng_clsmid);
		params.put("clsid", info.zhicheng_clsid);
		final RequestTask requestTask = new RequestTask();
		requestTask.setParams(params);
		requestTask.setResponseClass(TecCommissionerIdentificationStepResponse.class);
		requestTask.setUrl(ApiConfig.getInstance().commissionerStep2Url);
		TaskUtil.TaskThread taskThread = TaskUtil.createTaskThread(requestTask,
				new TaskUtil.TaskCallback()
				{
					@Override
					public void onComplete(int resultCode, KyException exception, Bundle bundle)
					{
						dismissLoading();
						// Only result code 1 is treated as success. A success without a response
						// body closes the loading view and stays on this step.
						if (resultCode == 1)
						{
							TecCommissionerIdentificationStepResponse response = (TecCommissionerIdentificationStepResponse) requestTask
									.getResponse();
							if ((response != null)
									&& (response.data != null))
							{
								// Keeping the returned id makes later submits and steps send it
								// instead of infoId. For example, with info.id 0 and infoId 12 the
								// first request sends "12", and after a reply carrying 40 the next
								// one sends "40".
								info.id = response.data.id;
								if (stepListener != null)
								{
									stepListener.onTecCommissionerIdentificationResult(2, info);
								}
							}
						}
						else
						{
							handleTaskError(resultCode, exception);
						}
					}
				});
		// The thread is registered and the loading view opened with it, and the callback closes
		// that view on every result.
		addTaskThread(taskThread);
		showLoading(taskThread);
	}

	private void showEducationPicker()
	{
		if (educationDialog == null)
		{
			educationDialog = new AreaPickerDialog(getActivity(), getResources().getString(
					R.string.education_select), 1);
			educationDialog.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener()
			{
				@Override
				public void onLevelSelected(String first, String second, String third, int firstIndex,
				                            int secondIndex, int thirdIndex)
				{
					education = first;
					// The list is 0-based, but the stored id is 1-based, so the first entry (index
					// 0) becomes id 1.
					educationId = firstIndex + 1;
					tvEducation.setText(education);
				}
			});
		}
		// Created once, so the listener set above lives as long as the dialog. Each show only
		// presets the wheel to the current choice.
		educationDialog.setSelectedValues(education, "", "");
		educationDialog.showAtLocation(tvEducation, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	private void showSubjectPicker()
	{
		if (subjectDialog == null)
		{
			subjectDialog = new AreaPickerDialog(getActivity(), getResources().getString(
					R.string.subject_select), 1);
			subjectDialog.setOnLevelSelectedListener(new AreaPickerDialog.OnLevelSelectedListener()
			{
				@Override
				public void onLevelSelected(String first, String second, String third, int firstIndex,
				                            int secondIndex, int thirdIndex)
				{
					subject = first;
					// Same 1-based mapping as education: index 2 becomes subject id 3.
					subjectId = firstIndex + 1;
					tvSubject.setText(subject);
				}
			});
		}
		subjectDialog.setSelectedValues(subject, "", "");
		subjectDialog.showAtLocation(tvSubject, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}


}
