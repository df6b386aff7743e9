/*
 * Shows a technology company's location, nature, staff size, registration time and summary in text
 * views. setCompany stores the company and redraws at once, and loadData redraws again.
 * updateViews does nothing while company is null.
 */
package com.fentavik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.protocol.data.mode.TecCompany;

public class TecCompanyIntroFragment extends LazyBaseFragment {
	private TextView addressView, identifyView, memberNumView, regTimeView, introView;
	private TecCompany company;

	/**
	 * The address joins province, city and area with single spaces, and the staff size gets a unit
	 * suffix.
	 */
	private void updateViews() {
		if (company == null) {
			return;
		}
		addressView.setText(company.province + " " + company.city + " " + company.area);
		identifyView.setText(company.nature);
		memberNumView.setText(company.scale + "人");
		regTimeView.setText(company.regTime);
		introView.setText(company.summary);
	}

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tec_company_intro, null, false);
	}

	public void setCompany(TecCompany company) {
		this.company = company;
		updateViews();
	}

	@Override
	protected void initViews() {
		addressView = (TextView) rootView.findViewById(R.id.tv_address);
		memberNumView = (TextView) rootView.findViewById(R.id.tv_member_num);
		identifyView = (TextView) rootView.findViewById(R.id.tv_identify);
		regTimeView = (TextView) rootView.findViewById(R.id.tv_regist_time);
		introView = (TextView) rootView.findViewById(R.id.tv_intro);

	}

	@Override
	protected void loadData() {
		updateViews();
	}

}
