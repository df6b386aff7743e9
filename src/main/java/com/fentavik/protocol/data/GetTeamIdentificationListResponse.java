/*
 * Response over BaseResponse whose data field holds the team identification entries as an
 * ArrayList.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.TeamIdentificationListInfo;

import java.util.ArrayList;

public class GetTeamIdentificationListResponse extends BaseResponse {
	public ArrayList<TeamIdentificationListInfo> data;
}
