package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.fentavik.protocol.data.mode.TecCommissionerIdentificationInfo;

/**
 * The key list below leaves out several fields the data class holds, such as sex, minority,
 * fieldofstudy, zhiwu, facephoto, place and the two hangyes lists. Read
 * TecCommissionerIdentificationInfo for the full set. The first key is written ID, while the class
 * field is id. Text fields such as xueke come with an int companion such as xuekeid.
 */
public class GetTecCommissionerIdentificationInfoResponse extends BaseResponse {
	/**
	 * ID                   int                      申请ID
	 * truename             string                   真实姓名
	 * birthday             string                   出生日期
	 * contactphone         string                   联系电话
	 * companyname          string                   所在企业名称
	 * nativeplace          string                   籍贯
	 * village              string                   村
	 * town                 string                   乡镇
	 * zgzmlx               string                   证件类型
	 * idnumb               string                   证件号码
	 * mobile               string                   手机号
	 * email                string                   邮箱
	 * fuwucompany          string                   服务单位
	 * fuwuotherarea        string                   服务地
	 * politicaloutlook     string                   政治面貌
	 * techang              string                   特长
	 * firstyear            int                      初次申报年份
	 * firstrole            string                   初次申报身份
	 * lastyear             int                      上一次申报年份
	 * lastrole             string                   上次申报身份
	 * year                 int                      服务年限 年
	 * month                int                      服务年限 月
	 * day                  int                      服务年限 日
	 * paytype              string                   经费作用方式
	 * paytocompany         string                   经费作用单位
	 * firstfund            string                   初次经费
	 * lastfund             string                   上次经费
	 * descript             string                   描述
	 * applymoney           string                   申请金额
	 * idcard_pros          string                   身份证 - 有
	 * idcard_cons          string                   身份证 - 否
	 * qualifications       QualificationProveInfo[] 默认证明材料
	 * sanfangxieyi         QualificationProveInfo   默认三方协议
	 * fuwuchanye_clsid     string                   服务产业
	 * fuwuchanye_clsmid    string                   服务产业
	 * zhicheng_clsid       string                   职称
	 * zhicheng_clsmid      string                   职称
	 * xuekeid              int                      学科
	 * xueke                string                   学科
	 * xueliid              int                      学历
	 * xueli                string                   学历
	 * politicaloutlookid   int                      政治面貌
	 * paytypeid            int                      经费作用方式
	 * zgzmlxid             int                      证件类型
	 */
	public TecCommissionerIdentificationInfo data;
}
