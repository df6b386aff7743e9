/*
 * Response over BaseResponse whose data holds WorkReportListInfo rows as an ArrayList, null until
 * assigned.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.WorkReportListInfo;

import java.util.ArrayList;

public class GetWorkReportListResponse extends BaseResponse {
	public ArrayList<WorkReportListInfo> data;
}
