package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

import java.util.ArrayList;

/**
 * checkstatusvalue runs 1 for awaiting spot check, 2 for passed and 3 for failed. The stage reply
 * only says checked, so read pass or fail here. result joins URLs with commas, while otherinfos
 * and images arrive as lists. year is an int.
 */
public class TecCommissionerServiceRegisterInfo extends BaseData {
	/**
	 * ID
	 */
	public int ID;
	/**
	 * 服务年份
	 */
	public int year;
	/**
	 * 项目金额
	 */
	public String money;
	/**
	 * 所在企业名称
	 */
	public String companyname;
	/**
	 * 省
	 */
	public String province;
	/**
	 * 市
	 */
	public String city;
	/**
	 * 区
	 */
	public String area;
	/**
	 * 乡镇
	 */
	public String town;
	/**
	 * 所在村
	 */
	public String village;
	/**
	 * 联系人
	 */
	public String contact;
	/**
	 * 联系电话
	 */
	public String contactphone;
	/**
	 * 证明材料
	 */
	public String confirmation;
	/**
	 * 服务成果：URL，多个以 , 分隔
	 */
	public String result;
	/**
	 * 申请时间
	 */
	public String addtime;
	/**
	 * 开始日期
	 */
	public String begintime;
	/**
	 * 完成日期
	 */
	public String endtime;
	/**
	 * 服务时间
	 */
	public String fuwutime;
	/**
	 * 其他材料
	 */
	public ArrayList<QualificationProveInfo> otherinfos;
	/**
	 * 审核状态:
	 * 1 待抽查
	 * 2 已抽查通过
	 * 3 已抽查不通过
	 */
	public int checkstatusvalue;
	/**
	 * 图像资料
	 */
	public ArrayList<QualificationProveInfo> images;
	/**
	 * 内容
	 */
	public String content;
}
