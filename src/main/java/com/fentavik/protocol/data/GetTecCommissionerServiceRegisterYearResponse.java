/*
 * Response whose data holds the service years as plain String values.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

public class GetTecCommissionerServiceRegisterYearResponse extends BaseResponse {
	/**
	 * 服务年份
	 */
	public String[] data;
}
