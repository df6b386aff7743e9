package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

/**
 * A collected fair (大会).
 */
public class FairAbsInfoNew extends BaseData {
	/**
	 * eId                  int                      ID
	 * eName                string                   大会名称
	 * sponsor              string                   主办单位
	 * eTime                string                   时间
	 * joinNum              int                      参加人数
	 * flowerNum            int                      鲜花数
	 * congratulationNum    int                      祝贺数
	 * eLogo                string                   图片地址
	 * eStatus              int                      状态（2、3报名中，4进行中，5已结束）
	 */

	public int eId;
	public String eName;
	public String sponsor;
	public String eTime;
	public int joinNum;
	public int flowerNum;
	public int congratulationNum;
	public String eLogo;
	public int eStatus;
}
