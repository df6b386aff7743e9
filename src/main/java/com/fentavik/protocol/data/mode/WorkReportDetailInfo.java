/*
 * Full work report for one year. It holds header fields, attached files, one
 * WorkReportDetailItemInfo list for each reported category, and single nested summaries for poor
 * villages and other work. All fields are public and the class has no logic. A list or nested
 * object left unset stays null rather than empty, so callers must null-check before iterating.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

import java.util.ArrayList;

/**
 * Seventeen category lists share the WorkReportDetailItemInfo row type, so rows of every category
 * carry the same fields.
 */
public class WorkReportDetailInfo extends BaseData {
	/**
	 * ID
	 */
	public int ID;
	/**
	 * 姓名
	 */
	public String username;
	/**
	 * 所属单位
	 */
	public String family;
	/**
	 * 年份 - 年
	 */
	public int year;
	/**
	 * 申报状态：0.草稿1.提交
	 */
	public int checkstatus;
	/**
	 * Attached files as QualificationProveInfo entries, the same type used for proof documents in
	 * the identification models.
	 */
	public ArrayList<QualificationProveInfo> file;
	/**
	 * 申报表获得荣誉官方机构
	 */
	public ArrayList<WorkReportDetailItemInfo> organization;
	/**
	 * 下派主要贫困村、社区开展工作政府机构
	 */
	public ArrayList<WorkReportDetailItemInfo> community;
	/**
	 * 上年度新增农户
	 */
	public ArrayList<WorkReportDetailItemInfo> addpeasantry;
	/**
	 * 上年度直接服务农户
	 */
	public ArrayList<WorkReportDetailItemInfo> directpeasantry;
	/**
	 * 帮扶创业基地
	 */
	public ArrayList<WorkReportDetailItemInfo> imbarkbase;
	/**
	 * 服务企业
	 */
	public ArrayList<WorkReportDetailItemInfo> company;
	/**
	 * 新产品新工艺开发
	 */
	public ArrayList<WorkReportDetailItemInfo> newproduct;
	/**
	 * 新品种、新苗种、新养殖新模式
	 */
	public ArrayList<WorkReportDetailItemInfo> newvariety;
	/**
	 * 新技术开发、应用
	 */
	public ArrayList<WorkReportDetailItemInfo> newtechnique;
	/**
	 * 新工艺组织管理
	 */
	public ArrayList<WorkReportDetailItemInfo> newprocess;
	/**
	 * 新物种开发应用
	 */
	public ArrayList<WorkReportDetailItemInfo> newspecies;
	/**
	 * 新试验检测设备设施应用
	 */
	public ArrayList<WorkReportDetailItemInfo> newtestingdevice;
	/**
	 * 新技术标准制订、应用
	 */
	public ArrayList<WorkReportDetailItemInfo> technicalstandard;
	/**
	 * 农机事语带动、组织服务农业产业化状况
	 */
	public ArrayList<WorkReportDetailItemInfo> industrychain;
	/**
	 * 与农民、农户、戴共建合作经济组织状况
	 */
	public ArrayList<WorkReportDetailItemInfo> cooperation;
	/**
	 * 与低收入家庭结对帮扶状况
	 */
	public ArrayList<WorkReportDetailItemInfo> lowincomefamily;
	/**
	 * 主要负责实施重点支持项目状况（包括主要负责、牵头负责或主要承担）
	 */
	public ArrayList<WorkReportDetailItemInfo> project;
	/**
	 * 贫困村
	 */
	public WorkReportDetailItemVillageInfo poorvillages;
	/**
	 * 其他工作
	 */
	public WorkReportDetailItemOtherInfo otherbusiness;
	/**
	 * 源
	 */
	public int type;
}
