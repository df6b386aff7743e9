package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

import java.util.ArrayList;

/**
 * One of the signed-in user's reports, newest first in the list.
 */
public class ComplaintInfo extends BaseData {
	/**
	 * id                   int                      ID
	 * toname               string                   举报对象
	 * message              string                   举报内容
	 * pictures             string[]                 图片地址
	 * addtime              string                   举报时间
	 * reply                string                   回复内容（未回复为空）
	 */

	public int id;
	public String toname;
	public String message;
	public ArrayList<String> pictures;
	public String addtime;
	public String reply;
}
