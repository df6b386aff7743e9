/*
 * Poor-village summary, nested as poorvillages in WorkReportDetailInfo. All figures, including
 * counts such as numberpoor and workingdays, are Strings, so numeric use needs parsing and
 * handling of empty or null values.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class WorkReportDetailItemVillageInfo extends BaseData {
	public String basenumber;
	/**
	 * 贫困村数
	 */
	public String numberpoor;
	/**
	 * 组织领导数
	 */
	public String numberleaders;
	/**
	 * 村数量
	 */
	public String cbgroupnumber;
	/**
	 * 贫困户
	 */
	public String bzjiankapingkunhu;
	/**
	 * 服务企业数量
	 */
	public String fwgroupnumber;
	/**
	 * 服务困户数
	 */
	public String fwjiankapingkunhu;
	/**
	 * 新技术指导组
	 */
	public String newtechniquenum;

	/**
	 * 驻村工作天数
	 */
	public String workingdays;
	/**
	 * 新技术推广员
	 */
	public String income;
	/**
	 * 培训场次
	 */
	public String trainingsession;
}
