package com.fentavik.protocol.data.mode;

import java.util.ArrayList;

/**
 * One demand as the detail call returns it: the list row's fields plus who posted it and what it asks.
 */
public class ResultsAndDemandsDetailInfo extends TecCommissionerDemandInfo {
	/**
	 * company              string                   需求单位
	 * contact              string                   联系人
	 * phone                string                   联系电话
	 * area                 string                   所在区县
	 * tags                 string[]                 技术领域
	 * detail               string                   需求描述
	 */

	public String company;
	public String contact;
	public String phone;
	public String area;
	public ArrayList<String> tags;
	public String detail;
}
