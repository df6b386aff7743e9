package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * The stage number is held in the field named ID. The value list is open, so allow numbers beyond
 * 10.
 */
public class TeamIdentificationStepInfo extends BaseData {
	/**
	 * 申请阶段:
	 * 0 未开始
	 * 1 申报填写
	 * 2 申报提交
	 * 3 补正报送
	 * 4 已受理
	 * 5 受理不通过
	 * 6 资格审定通过
	 * 7 资格审定不通过
	 * 8 专家论证
	 * 9 审批通过
	 * 10 审批不通过...其他需要后续补充
	 */
	public int ID;
}
