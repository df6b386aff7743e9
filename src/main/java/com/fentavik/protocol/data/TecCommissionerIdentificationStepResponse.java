/*
 * Response over BaseResponse whose data wraps the identification stage in
 * TecCommissionerIdentificationStepInfo.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.TecCommissionerIdentificationStepInfo;

public class TecCommissionerIdentificationStepResponse extends BaseResponse {
	public TecCommissionerIdentificationStepInfo data;
}
