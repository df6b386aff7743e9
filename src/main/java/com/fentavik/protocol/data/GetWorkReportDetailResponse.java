package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.WorkReportDetailInfo;

/**
 * checkstatus here uses 0 for draft and 1 for submitted. The work report list uses other codes.
 */
public class GetWorkReportDetailResponse extends BaseResponse {
	/**
	 * ID
	 * int
	 * ID
	 * year
	 * number
	 * 年份：数字
	 * family
	 * string
	 * 科技特派员所属家庭成员
	 * checkstatus
	 * number
	 * 申报状态：0.草稿1.提交
	 */
	public WorkReportDetailInfo data;
}
