package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * stageValue and checkstatusid share one coding, from 1 for filling in to 4 for rejected.
 * checkstatus is free text. isapply here means a new application is allowed.
 */
public class TecCommissionerIdentificationListInfo extends BaseData {
	/**
	 * ID
	 * int
	 * 申请ID
	 * title
	 * string
	 * 方案名称
	 * applytimeid
	 * int
	 * 申请时间
	 * applytime
	 * string
	 * 申请时间
	 * applystage
	 * string
	 * 受理阶段
	 * stageValue
	 * int
	 * 申请状态:
	 * 1 申报填写
	 * 2 专家审核
	 * 3 审核通过
	 * 4 审核不通过
	 * checkstatusid
	 * int
	 * 审核状态:
	 * 1 申报填写
	 * 2 专家审核
	 * 3 审核通过
	 * 4 审核不通过
	 * checkstatus
	 * string
	 * 审核内容：
	 * 审核通过 填写时间等
	 * 审核不通过
	 * isapply
	 * bool
	 * 是否可以申请
	 */
	public int ID;
	public int applytimeid;
	public int checkstatusid;
	public int stageValue;
	public boolean isapply;
	public String title;
	public String applytime;
	public String checkstatus;
	public String applystage;
}
