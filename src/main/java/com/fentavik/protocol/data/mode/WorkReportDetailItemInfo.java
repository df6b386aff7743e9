package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * income and expenditure are doubles, so a sum such as 0.1 + 0.2 gives 0.30000000000000004. Round
 * before display.
 */
public class WorkReportDetailItemInfo extends BaseData {
	public int isbibcock;
	/**
	 * 排序
	 */
	public int rank;

	/**
	 * 流水号
	 */
	public String serialnumber;
	/**
	 * 名称
	 */
	public String name;
	/**
	 * 联系方式
	 */
	public String mobile;
	/**
	 * 社会统一信息代码
	 */
	public String creditcode;
	/**
	 * 年份 - 年
	 */
	public int year;

	/**
	 * 证件原
	 */
	public String certificatenumber;
	/**
	 * 年收入
	 */
	public double income;
	/**
	 * 年支出
	 */
	public double expenditure;
	/**
	 * 来源
	 */
	public String source;

}
