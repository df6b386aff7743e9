package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * Unlike TecCommissionerIdentificationInfo, politicaloutlook, xueke and xueli here are int ids
 * with no text field. type 0 marks the team leader.
 */
public class TeamIdentificationMemberInfo extends BaseData {
	/**
	 * 团队成员姓名
	 */
	public String name;
	/**
	 * 性别：值为 1 - 男, 0 - 女
	 */
	public int sex;
	/**
	 * 出生日期
	 */
	public String birthday;
	/**
	 * 政治面貌
	 */
	public int politicaloutlook;
	/**
	 * 工作单位
	 */
	public String company;

	/**
	 * 职务职称
	 */
	public String zhiwu;

	/**
	 * 专业学科
	 */
	public int xueke;

	/**
	 * 学历学位
	 */
	public int xueli;
	/**
	 * 联系方式
	 */
	public String mobile;


	/**
	 * 是否是团队成员：值为 0 - 团队负责人, 1 - 团队成员
	 */
	public int type;

	/**
	 * 是否在省市科技特派员库中:
	 * true
	 * false
	 */
	public boolean isshengshi;
}
