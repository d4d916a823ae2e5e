/*
 * Holds the fields of one notification for NotificationUtil.push, with defaults for id, LED color,
 * icon and request code. setMessageFromReminder copies the ticker, title and body from a reminder
 * and returns this, so the calls can be chained.
 */
package us.jallano.ane.utils;

import com.jallano.uc.R;

import us.jallano.ane.receiver.ReminderData;

public class NotificationVO
{
	/** 通知ID(依此执行覆盖操作),默认0 */
	public int id = 0;
	/** 通知指示灯颜色,默认红色 */
	public int color = 0xFF0000;
	/** 通知图标资源ID,默认R.drawable.icon */
	public int icon = R.drawable.icon;
	public int iconLevel = 0;
	/** 通知包名,调起Acitivity会用 */
	public String packageName;
	/** PendingIntent请求码, 默认0 */
	public int requestCode= 0;
	
	/** <状态栏显示的提示> */
	public String ticker;
	/** <通知栏标题> */
	public String title;
	/** <通知栏内容> */
	public String body;



	/** 获取属性值 */
	public NotificationVO setMessageFromReminder(ReminderData.VO vo)
	{
		ticker = vo.getTicker();
		title = vo.getTitle();
		body = vo.getBody();

		return this;
	}
	
	/** 输出当前属性 */
	public String toString()
	{
		String s = super.toString();

		s += "{";

		// Numeric fields print in hexadecimal, so the default color appears as "ff0000".
		s += "color:" + Integer.toString(color, 16);
		s += ",icon:" + Integer.toString(icon, 16);
		s += ",iconLevel:" + Integer.toString(iconLevel, 16);
		s += ",packageName:" + packageName;
		s += ",ticker:" + ticker;
		s += ",title:" + title;
		s += ",body:" + body;

		s += "}";

		return s;
	}
}
