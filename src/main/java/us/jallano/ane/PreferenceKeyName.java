/*
 * Holds the string keys under which the alarm code saves intervals and start times. DELAY_USER and
 * DELAY_SYSTEM also name the two alarm types that the alarm functions compare against their first
 * argument.
 */
package us.jallano.ane;

/**
 * 系统变量的key
 */
public class PreferenceKeyName
{
	public static final String ACTIVE = "active";
	public static final String USER = "user";
	public static final String PORT = "port";
	public static final String SERVER = "server";
	public static final String PACKAGE_NAME = "packageName";
	public static final String DELAY_USER = "delayUser";
	
	//用户推送消息所需参数
	public final static String COLOR = "color";
	public final static String SERVER_ID = "serverId";
	
	//联系时间及推送的消息列表（用户自建）
	public static final String REMINDER_USER_LIST = "reminderUserList";
	
	//系统定期提醒时间及推送的消息列表
	public static final String DELAY_SYSTEM = "delaySystem";
	/**
	 * Holds the system alarm's daily start time in seconds since midnight, as saved by
	 * SetAlarmFun.
	 */
	public static final String DELAY_SYSTEM_START = "delaySystemStart";
	public static final String REMINDER_SYSTEM_LIST = "reminderSystemList";
	
	
}
