package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * The checkstatus codes here (1 rejected, 2 approved, 3 draft) differ from the detail record's 0/1
 * coding.
 */
public class WorkReportListInfo extends BaseData {
	/**
	 * 年份 - 年
	 */
	public int year;
	/**
	 * 状态 1 审核不通过 2 审核通过 3 草稿状态
	 */
	public int checkstatus;
	/**
	 * 状态
	 */
	public String state;
	/**
	 * 状态说明
	 */
	public String checkstatusstr;
	/**
	 * 申报时间
	 */
	public String ptime;
}
