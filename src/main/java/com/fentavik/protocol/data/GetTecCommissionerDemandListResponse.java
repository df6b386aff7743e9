/*
 * Response over BaseResponse whose data holds TecCommissionerDemandInfo entries; data is null
 * until assigned.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.TecCommissionerDemandInfo;

import java.util.ArrayList;

public class GetTecCommissionerDemandListResponse extends BaseResponse {
	public ArrayList<TecCommissionerDemandInfo> data;
}
