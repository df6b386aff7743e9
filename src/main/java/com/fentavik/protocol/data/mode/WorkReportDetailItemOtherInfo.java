/*
 * Free-text summary of other work in a report, nested as otherbusiness in WorkReportDetailInfo.
 * Every field, including counts such as inventpatent, is a String.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class WorkReportDetailItemOtherInfo extends BaseData {
	/**
	 * 政府所呢
	 */
	public String officialdocuments;
	/**
	 * 组织编写
	 */
	public String construction;
	/**
	 * 知识产权
	 */
	public String paper;
	/**
	 * 证书
	 */
	public String certificate;
	//申请专利
	public String patent;
	/**
	 * 本年获得发明专利，包括数量
	 */
	public String inventpatent;
	/**
	 * 行业
	 */
	public String treatise;
	/**
	 * 其他
	 */
	public String other;
}
