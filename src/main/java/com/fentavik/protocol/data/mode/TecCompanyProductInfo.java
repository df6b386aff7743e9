package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * One product of a technology company.
 */
public class TecCompanyProductInfo extends BaseData {
	/**
	 * id                   int                      ID
	 * name                 string                   产品名称
	 * image                string                   图片地址
	 * price                string                   价格
	 * descript             string                   产品简介
	 */

	public int id;
	public String name;
	public String image;
	public String price;
	public String descript;
}
