/*
 * Data holder for one team's identification record, extending BaseData with public fields and no
 * logic. It nests the member list as TeamIdentificationMemberInfo, plus proof documents and a
 * single sanfangxieyi entry, both as QualificationProveInfo. Unset object fields default to null
 * while int ids default to 0, so readers must null-check the nested parts.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

import java.util.ArrayList;

public class TeamIdentificationInfo extends BaseData {
	/**
	 * 团队ID
	 */
	public int id;
	/**
	 * 所在单位
	 */
	public String company;
	/**
	 * 省市区
	 */
	public String area;
	/**
	 * 乡镇
	 */
	public String village;
	/**
	 * 团队名称
	 */
	public String teamname;
	/**
	 * 统一信用代码
	 */
	public String creditcode;
	/**
	 * 联系电话
	 */
	public String mobile;
	/**
	 * 联系邮箱
	 */
	public String email;
	/**
	 * 座机
	 */
	public String phone;
	/**
	 * 证件类型
	 */
	public String zgzmlx;
	/**
	 * 证件类型ID
	 */
	public int zgzmlxid;
	/**
	 * 服务单位所在地
	 */
	public String referralsarea;
	/**
	 * 服务外地区
	 */
	public String fuwuotherarea;
	/**
	 * 团队成员
	 */
	public ArrayList<TeamIdentificationMemberInfo> listteamuser;
	/**
	 * 证明材料
	 */
	public ArrayList<QualificationProveInfo> qualifications;
	/**
	 * 三方协议
	 */
	public QualificationProveInfo sanfangxieyi;
	/**
	 * 团队专业特长
	 */
	public String teamspeciality;

}
