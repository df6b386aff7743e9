package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * Stage 2 covers both pass and fail. The record's checkstatusvalue tells which one applies.
 */
public class TecCommissionerServiceRegisterStepInfo extends BaseData {
	/**
	 * 阶段:
	 * 0 未开始
	 * 1 待抽查
	 * 2 已抽查:
	 * 包含了通过，不通过 两种状态
	 */
	public int id;
}
