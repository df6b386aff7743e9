/*
 * Response type over BaseResponse whose data field holds one TeamIdentificationInfo.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.TeamIdentificationInfo;

public class GetTeamIdentificationInfoResponse extends BaseResponse {
	public TeamIdentificationInfo data;
}
