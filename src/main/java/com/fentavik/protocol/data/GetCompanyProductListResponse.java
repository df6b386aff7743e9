/*
 * Reply wrapper whose data holds the list of TecCompanyProductInfo rows.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.TecCompanyProductInfo;

import java.util.ArrayList;

public class GetCompanyProductListResponse extends BaseResponse {
	public ArrayList<TecCompanyProductInfo> data;
}
