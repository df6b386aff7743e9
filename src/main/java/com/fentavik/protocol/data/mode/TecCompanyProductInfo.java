package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * One product of a technology company.
 */
public class TecCompanyProductInfo extends BaseData {
	/**
	 * name                 string                   产品名称
	 * image                string                   图片地址
	 * summary              string                   产品简介
	 */

	public String name;
	public String image;
	public String summary;
}
