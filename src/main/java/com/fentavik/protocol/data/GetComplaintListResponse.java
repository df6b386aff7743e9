/*
 * Reply wrapper whose data holds the list of ComplaintInfo reports.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.ComplaintInfo;

import java.util.ArrayList;

public class GetComplaintListResponse extends BaseResponse {
	public ArrayList<ComplaintInfo> data;
}
