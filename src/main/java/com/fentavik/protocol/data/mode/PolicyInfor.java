package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * A collected information item of one channel: service, policy, tec or notice.
 */
public class PolicyInfor extends BaseData {
	/**
	 * id                   int                      ID
	 * title                string                   标题
	 * source               string                   来源
	 * pics                 string                   图片地址
	 */

	public int id;
	public String title;
	public String source;
	public String pics;
}
