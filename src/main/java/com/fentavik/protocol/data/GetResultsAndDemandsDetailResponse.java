package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.ResultsAndDemandsDetailInfo;

/**
 * Reply wrapper whose data holds one demand's detail.
 */
public class GetResultsAndDemandsDetailResponse extends BaseResponse {
	public ResultsAndDemandsDetailInfo data;
}
