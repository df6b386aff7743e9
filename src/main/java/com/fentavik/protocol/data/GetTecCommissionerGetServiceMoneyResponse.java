/*
 * Response over BaseResponse whose data holds one TecCommissionerGetServiceMoneyInfo with its
 * grant and balance.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.TecCommissionerGetServiceMoneyInfo;

public class GetTecCommissionerGetServiceMoneyResponse extends BaseResponse {
	public TecCommissionerGetServiceMoneyInfo data;
}
