/*
 * Response over BaseResponse whose data lists TecCommissionerServiceRegisterListInfo rows; as an
 * object field it stays null until assigned.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.TecCommissionerServiceRegisterListInfo;

import java.util.ArrayList;

public class GetTecCommissionerServiceRegisterListResponse extends BaseResponse {
	public ArrayList<TecCommissionerServiceRegisterListInfo> data;
}
