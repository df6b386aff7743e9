package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

import java.util.ArrayList;

/**
 * Several answers come as a text and id pair: politicaloutlook and politicaloutlookid, xueke and
 * xuekeid, xueli and xueliid, zgzmlx and zgzmlxid, paytype and paytypeid. When one of a pair
 * changes, set the other to match. year, month and day together give a length of service, not a
 * date; for example 2, 3, 0 is two years and three months. firstfund, lastfund and applymoney are
 * text. Province, city and area arrive nested in place. Service industry comes three ways:
 * fuwuchanye_clsid, fuwuchanye_clsmid and the two hangyes lists.
 */
public class TecCommissionerIdentificationInfo extends BaseData {
	/**
	 * ID
	 * int
	 * 申请ID
	 */
	public int id;
	/**
	 * truename
	 * string
	 * 真实姓名
	 */
	public String truename;
	/**
	 * 性别
	 */
	public String sex;
	/**
	 * birthday
	 * string
	 * 出生日期
	 */
	public String birthday;
	/**
	 * contactphone
	 * string
	 * 联系电话
	 */
	public String contactphone;
	/**
	 * companyname
	 * string
	 * 所在企业名称
	 */
	public String companyname;
	/**
	 * nativeplace
	 * string
	 * 籍贯
	 */
	public String nativeplace;
	/**
	 * village
	 * string
	 * 村
	 */
	public String village;
	/**
	 * town
	 * string
	 * 乡镇
	 */
	public String town;
	/**
	 * zgzmlx
	 * string
	 * 证件类型
	 */
	public String zgzmlx;
	/**
	 * idnumb
	 * string
	 * 证件号码
	 */
	public String idnumb;
	/**
	 * mobile
	 * string
	 * 联系电话
	 */
	public String mobile;
	/**
	 * email
	 * string
	 * 邮箱
	 */
	public String email;
	/**
	 * fuwucompany
	 * string
	 * 服务单位
	 */
	public String fuwucompany;
	/**
	 * fuwuotherarea
	 * string
	 * 服务地
	 */
	public String fuwuotherarea;
	/**
	 * politicaloutlook
	 * string
	 * 政治面貌
	 */
	public String politicaloutlook;
	/**
	 * politicaloutlookid
	 * int
	 * 政治面貌ID
	 */
	public int politicaloutlookid;
	/**
	 * techang
	 * string
	 * 特长
	 */
	public String techang;
	/**
	 * firstyear
	 * int
	 * 初次申报年份
	 */
	public int firstyear;
	/**
	 * firstrole
	 * string
	 * 初次申报身份
	 */
	public String firstrole;
	/**
	 * lastyear
	 * int
	 * 上一次申报年份
	 */
	public int lastyear;
	/**
	 * lastrole
	 * string
	 * 上次申报身份
	 */
	public String lastrole;
	/**
	 * 是否为少数民族
	 */
	public String minority;
	/**
	 * year
	 * int
	 * 服务年限-年
	 */
	public int year;
	/**
	 * month
	 * int
	 * 服务年限-月
	 */
	public int month;
	/**
	 * day
	 * int
	 * 服务年限-日
	 */
	public int day;
	/**
	 * 专业学科
	 */
	public String xueke;
	/**
	 * 专业学科ID
	 */
	public int xuekeid;
	/**
	 * 学历学位
	 */
	public String xueli;
	/**
	 * 学历学位ID
	 */
	public int xueliid;
	/**
	 * 所学专业
	 */
	public String fieldofstudy;

	/**
	 * paytype
	 * string
	 * 经费作用方式
	 */
	public String paytype;
	/**
	 * paytocompany
	 * string
	 * 经费作用单位
	 */
	public String paytocompany;
	/**
	 * 职务
	 */
	public String zhiwu;
	/**
	 * firstfund
	 * string
	 * 初次经费
	 */
	public String firstfund;
	/**
	 * lastfund
	 * string
	 * 上次经费
	 */
	public String lastfund;
	/**
	 * descript
	 * string
	 * 描述
	 */
	public String descript;

	/**
	 * applymoney
	 * string
	 * 申请金额
	 */
	public String applymoney;

	/**
	 * 身份证 - 有
	 */
	public String idcard_pros;
	/**
	 * 身份证 - 否
	 */
	public String idcard_cons;
	/**
	 * 照片
	 */
	public String facephoto;

	/**
	 * qualifications
	 * QualificationProveInfo[]
	 * 证明材料
	 */
	public ArrayList<QualificationProveInfo> qualifications;
	/**
	 * 三方协议
	 */
	public QualificationProveInfo sanfangxieyi;

	/**
	 * 服务产业
	 */
	public String fuwuchanye_clsid;
	/**
	 * 服务产业
	 */
	public ArrayList<String> hangyes_value;
	/**
	 * 服务产业
	 */
	public ArrayList<String> hangyes_name;

	/**
	 * zhicheng_clsid
	 * string
	 * 职称
	 */
	public String zhicheng_clsid;
	/**
	 * 经费作用方式
	 */
	public int paytypeid;
	/**
	 * 证件类型
	 */
	public int zgzmlxid;
	/**
	 * 服务产业
	 */
	public String fuwuchanye_clsmid;
	/**
	 * 职称完整id
	 */
	public String zhicheng_clsmid;
	/**
	 * 第一联系人
	 */
	public String fuwucontactor;
	/**
	 * 第一联系人的电话
	 */
	public String fiwucontactphone;
	/**
	 * 省市区
	 */
	public TecCommissionerPlaceInfo place;
}
