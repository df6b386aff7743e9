/*
 * Response over BaseResponse whose data wraps the service register stage in
 * TecCommissionerServiceRegisterStepInfo.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.TecCommissionerServiceRegisterStepInfo;

public class TecCommissionerServiceRegisterStepResponse extends BaseResponse {
	public TecCommissionerServiceRegisterStepInfo data;
}
