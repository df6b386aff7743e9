package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.TecCommissionerServiceRegisterInfo;

/**
 * confirmation and result hold URLs joined by commas, so "a,b" means two files. money is text in
 * yuan, not a number.
 */
public class GetTecCommissionerServiceRegisterInfoResponse extends BaseResponse {
	/**
	 * ID
	 * int
	 * ID
	 * companyname          string                   所在企业名称
	 * contact              string                   联系人
	 * contactphone         string                   联系电话
	 * confirmation         string                   证明材料：URL，多个以 , 分隔
	 * result               string                   服务成果：URL，多个以 , 分隔
	 * addtime              string                   申请时间
	 * year                 number                   年份：数字
	 * endtime              string                   完成日期
	 * money                string                   金额，单位元
	 */
	public TecCommissionerServiceRegisterInfo data;
}
