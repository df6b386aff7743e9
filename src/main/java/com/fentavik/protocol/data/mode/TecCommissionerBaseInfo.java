package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * isapply here means the user has applied before. In TecCommissionerIdentificationListInfo the
 * same name means applying is allowed.
 */
public class TecCommissionerBaseInfo extends BaseData {
	/**
	 * 用户类型：2.新技术特派 3.服务对象
	 */
	public int usertype;
	/**
	 * 真实姓名
	 */
	public String truename;
	/**
	 * 联系电话
	 */
	public String mobile;
	/**
	 * 城市
	 */
	public String city;
	/**
	 * 区县
	 */
	public String area;
	/**
	 * 省市
	 */
	public String province;
	/**
	 * 邮箱
	 */
	public String email;
	/**
	 * 是否申报过:
	 * true
	 * false
	 */
	public boolean isapply;
	/**
	 * 是否可编辑:
	 * true
	 * false
	 */
	public boolean isedit;
	/**
	 * 是否可申报:
	 * true
	 * false
	 */
	public boolean isrending;
	/**
	 * 是否已填写基础信息
	 */
	public boolean iscompletebase;
	/**
	 * 服务标签
	 */
	public String[] servicetags;
}
