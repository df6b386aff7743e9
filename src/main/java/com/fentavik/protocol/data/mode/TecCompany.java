package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * A technology company's intro.
 */
public class TecCompany extends BaseData {
	/**
	 * province, city, area string                   所在地
	 * nature               string                   企业性质
	 * scale                int                      员工人数
	 * regTime              string                   注册时间
	 * summary              string                   企业简介
	 */

	public String province;
	public String city;
	public String area;
	public String nature;
	public int scale;
	public String regTime;
	public String summary;
}
