/*
 * Third step of the same identification flow, taking a contact phone, an email and a mobile
 * number. It follows the step-2 pattern: the record from the arguments or setInfo pre-fills the
 * fields, and "Back" copies the fields into it and hands it to the host activity. "Next"
 * validates, copies, posts to the step-3 endpoint and, on a reply with data, stores the returned
 * id and reports step 3 to the activity.
 */
package com.fentavik.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.callback.TecCommissionerIdentificationCallback;
import com.fentavik.protocol.data.TecCommissionerIdentificationStepResponse;
import com.fentavik.protocol.data.mode.TecCommissionerIdentificationInfo;
import com.fentavik.utils.PhoneValidator;

import java.util.HashMap;

public class TecCommissionerIdentificationStep3Fragment extends LazyBaseFragment implements
		View.OnClickListener
{
	private EditText etPhone;

	private EditText etEmail;

	private EditText etMobile;

	private TecCommissionerIdentificationInfo info;

	/**
	 * Id from the arguments, used only when the record has no id. It is 0 when the key is absent.
	 */
	private int infoId = 0;

	private TecCommissionerIdentificationCallback stepListener;

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState)
	{
		rootView = inflater.inflate(
				R.layout.tec_commissioner_identification_step3_layout, null, false);
		Bundle arguments = getArguments();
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
		etPhone = ((EditText) rootView.findViewById(R.id.et_phone));
		etEmail = ((EditText) rootView.findViewById(R.id.et_email));
		etMobile = ((EditText) rootView.findViewById(R.id.et_mobile_phone));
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
		// The host activity must implement the callback, or attaching throws ClassCastException.
		stepListener = ((TecCommissionerIdentificationCallback) activity);
	}

	@Override
	public void onClick(View view)
	{
		hideKeyboard();
		switch (view.getId())
		{
			case R.id.tv_up:
				if (stepListener != null)
				{
					// Keeps the unvalidated input in the record so returning to this step shows it
					// again.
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

	private boolean validateInput()
	{
		String str = "";
		// The contact phone is checked here with a toast, at most 15 chars after trimming.
		if (TextUtils.isEmpty(etPhone.getText().toString().trim()))
		{
			str = "请输入联系电话";
		}
		else if (etPhone.getText().toString().trim().length() < 1
				|| etPhone.getText().toString().trim().length() > 15)
		{
			str = "联系电话的长度为1-15字符";
		}
		else if (!PhoneValidator.checkEmail(etEmail.getText().toString().trim()))
		{
			return false;
		}
		else
		{
			if (!PhoneValidator.checkMobile(etMobile.getText().toString().trim()))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		ToastUtil.showToast(getActivity(), str);
		return false;
	}

	private void hideKeyboard()
	{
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
			// Empty record values clear the field so no earlier text is left behind.
			if (!TextUtils.isEmpty(info.contactphone))
			{
				etPhone.setText(info.contactphone);
			}
			else
			{
				etPhone.setText("");
			}
			if (!TextUtils.isEmpty(info.email))
			{
				etEmail.setText(info.email);
			}
			else
			{
				etEmail.setText("");
			}
			String str = "";
			if (!TextUtils.isEmpty(info.mobile))
				str = info.mobile;
			etMobile.setText(str);
		}
	}

	private void collectForm()
	{
		if (info == null)
		{
			info = new TecCommissionerIdentificationInfo();
		}
		// Values are trimmed, so the record holds exactly what validateInput checked.
		info.contactphone = etPhone.getText().toString().trim();
		info.email = etEmail.getText().toString().trim();
		info.mobile = etMobile.getText().toString().trim();
	}

	private void submitForm()
	{
		HashMap params = new HashMap();
		// prefer the id returned by the server, fall back to the one passed in the arguments
		params.put("ID", info.id != 0 ? "" + info.id : "" + infoId);
		// Parameter names match the record's fields, and the ID rule is the same as in step 2.
		params.put("contactphone", info.contactphone + "");
		params.put("email", info.email + "");
		params.put("mobile", info.mobile);
		final RequestTask requestTask = new RequestTask();
		requestTask.setParams(params);
		requestTask.setResponseClass(TecCommissionerIdentificationStepResponse.class);
		requestTask.setUrl(ApiConfig.getInstance().commissionerStep3Url);
		TaskUtil.TaskThread taskThread = TaskUtil.createTaskThread(requestTask,
				new TaskUtil.TaskCallback()
				{
					@Override
					public void onComplete(int resultCode, KyException exception, Bundle bundle)
					{
						dismissLoading();
						// Only result code 1 counts as success. Other codes go to handleTaskError,
						// and a success with no data leaves the user on this step.
						if (resultCode == 1)
						{
							TecCommissionerIdentificationStepResponse response = (TecCommissionerIdentificationStepResponse) requestTask
									.getResponse();
							if ((response != null)
									&& (response.data != null))
							{
								// The id from the reply replaces info.id, so a later resubmit
								// sends the server's id rather than infoId.
								info.id = response.data.id;
								if (stepListener != null)
								{
									stepListener.onTecCommissionerIdentificationResult(3, info);
								}
							}
						}
						else
						{
							handleTaskError(resultCode, exception);
						}
					}
				});
		// The loading view is tied to this thread and is closed by the callback whatever the
		// result.
		addTaskThread(taskThread);
		showLoading(taskThread);
	}


}
