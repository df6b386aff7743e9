package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.TecCommissionerBaseInfo;

/**
 * servicetags is listed as StringType, but the data class holds it as String[]. usertype is 2 for
 * 新技术特派 and 3 for 服务对象.
 */
public class TecCommissionerGetBaseInfoResponse extends BaseResponse {
	/**
	 * usertype         int                      用户类型：2.新技术特派 3.服务对象
	 * truename         string                   真实姓名
	 * mobile           string                   联系电话
	 * city             string                   城市
	 * area             string                   区县
	 * province         string                   省市
	 * email            string                   邮箱
	 * isapply          bool                     是否申报过:
	 *     true
	 *     false
	 * isedit           bool                     是否可编辑:
	 *     true
	 *     false
	 * isrending        bool                     是否可申报:
	 *     true
	 *     false
	 * iscompletebase   bool                     是否已填写基础信息
	 * servicetags      StringType               服务标签
	 */
	public TecCommissionerBaseInfo data;
}
