/*
 * Row model for one service register list entry, pairing a display string with an int code for
 * check status. The contact field here is named contacts, unlike contact in
 * TecCommissionerServiceRegisterInfo.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class TecCommissionerServiceRegisterListInfo extends BaseData {
	/**
	 * ID
	 */
	public int ID;
	/**
	 * 联系人
	 */
	public String contacts;
	/**
	 * 企(事)业单位名称
	 */
	public String companyname;
	/**
	 * 联系电话
	 */
	public String contactphone;
	/**
	 * 项目金额
	 */
	public String money;
	/**
	 * 申报时间
	 */
	public String addtime;
	/**
	 * 审核状态
	 */
	public String checkstatus;
	/**
	 * 审核状态
	 */
	public int checkstatusvalue;
	/**
	 * 是否显示数据
	 */
	public boolean isvalid;
}
