/*
 * Response over BaseResponse whose data wraps the team application stage code in
 * TeamIdentificationStepInfo.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.TeamIdentificationStepInfo;

public class TeamIdentificationStepResponse extends BaseResponse {
	public TeamIdentificationStepInfo data;
}
