package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * inputbudget and endtime are plain text, not numbers or dates. Parse them before any sums or
 * sorting.
 */
public class TecCommissionerDemandInfo extends BaseData {
	/**
	 * ID                   int                      ID
	 * investname           string                   项目名称
	 * inputbudget          string                   投入经费预算
	 * endtime              string                   完成时间
	 */

	public int ID;
	public String investname;
	public String inputbudget;
	public String endtime;
}
