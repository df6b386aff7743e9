/*
 * Carries only the stage code of an identification application, in id.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class TecCommissionerIdentificationStepInfo extends BaseData {
	/**
	 * 申请阶段：1.未申报，2.专家审核，3.审核通过，4.审核不通过
	 */
	public int id;
}
