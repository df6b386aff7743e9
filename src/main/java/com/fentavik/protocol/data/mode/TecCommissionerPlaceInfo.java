/*
 * Province, city and area strings, nested as the place field of TecCommissionerIdentificationInfo.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class TecCommissionerPlaceInfo extends BaseData {
	/**
	 * 省
	 */
	public String province;
	/**
	 * 市
	 */
	public String city;
	/**
	 * 区
	 */
	public String area;
}
