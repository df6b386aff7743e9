/*
 * Response over BaseResponse whose data holds TecCommissionerIdentificationListInfo rows as an
 * ArrayList, null until assigned.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.TecCommissionerIdentificationListInfo;

import java.util.ArrayList;

public class GetTecCommissionerIdentificationListResponse extends BaseResponse {
	public ArrayList<TecCommissionerIdentificationListInfo> data;
}
