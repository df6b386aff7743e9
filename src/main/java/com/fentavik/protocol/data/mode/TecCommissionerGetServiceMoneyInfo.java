/*
 * Grant and balance arrive as strings rather than numbers, so any arithmetic needs parsing first.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class TecCommissionerGetServiceMoneyInfo extends BaseData {
	/**
	 * 获取金额，包含单位
	 */
	public String grant;
	/**
	 * 余额，包含单位
	 */
	public String balance;
}
