/*
 * Row model for one team identification list entry. It holds stage and check status both as
 * display text and as int codes, and the class never keeps the two forms in sync.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class TeamIdentificationListInfo extends BaseData {
	/**
	 * ID
	 */
	public int ID;
	/**
	 * applyid
	 */
	public int applyid;
	/**
	 * title
	 * 方案名称
	 */
	public String title;
	/**
	 * 申请时间
	 */
	public String applytime;
	/**
	 * 申请阶段
	 */
	public String applystage;
	/**
	 * 申请阶段状态
	 */
	public int applystagestatus;

	/**
	 * 审核状态
	 */
	public String check;
	/**
	 * 检测状态
	 */
	public int checkstatus;
}
