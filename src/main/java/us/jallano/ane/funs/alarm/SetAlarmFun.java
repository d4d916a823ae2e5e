/*
 * Schedules one of two repeating alarms that wake the device and broadcast to a receiver class.
 * call reads the type and interval in seconds from the arguments and picks an overload. The user
 * alarm starts at once. The system alarm also needs a third argument, a daily start time. Both
 * overloads save their values through Setting before scheduling. They use request code 0 with
 * their own receiver class, so setting the same type again replaces its earlier alarm.
 * CancelAlarmFun rebuilds the same PendingIntent to stop it. Errors are logged and also sent to
 * the caller as a status event.
 */
package us.jallano.ane.funs.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Calendar;

import us.jallano.ane.PreferenceKeyName;
import us.jallano.ane.receiver.SystemNotificationReceiver;
import us.jallano.ane.receiver.UserNotificationReceiver;
import us.jallano.ane.utils.Setting;

/**
 * 设置定期闹钟功能
 */
public class SetAlarmFun implements FREFunction
{
	private FREContext _context;
	public static final String TAG = "us.jallano.ane.funs.SetAlarmFun";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		this._context = context;
		Log.i(TAG, "call setAlarm");
		
		try
		{
			String type = args[0].getAsString();
			// The interval is in seconds; it is turned into milliseconds only when the alarm is
			// scheduled.
			int delaySec = args[1].getAsInt();
			
			//根据不同的类型进行相应的设置
			if (type.equals(PreferenceKeyName.DELAY_USER))
			{
				setAlarm(_context.getActivity(), delaySec);
			}
			else if (type.equals(PreferenceKeyName.DELAY_SYSTEM))
			{
				// The third argument is read only for the system type, so the user type may be
				// called with two arguments.
				int systemDelayStart = args[2].getAsInt();
				setAlarm(_context.getActivity(), delaySec, systemDelayStart);
			}
			else
			{
				//不支持的类型
				Log.d(TAG, "不支持名称为【" + type + "】的闹钟类型！");
			}
			
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
			_context.dispatchStatusEventAsync(e.getMessage(), TAG);
		}
		
		return null;
	}
	
	/**
	 * 设置系统定期闹钟（周期性，间隔delaySec秒，从startSec秒开始触发，）
	 */
	public void setAlarm(Context context, int delaySec, int startSec) 
	{
		Log.i(TAG, "setSystemAlarm,delaySec:" + delaySec + ",startSec:" + startSec);
		Log.i(TAG, "setSystemAlarm,context:" + context.toString() + 
				",packageName:" + context.getPackageName());
		
		Intent intent = new Intent(context, SystemNotificationReceiver.class);
		
		// If an alarm already exists for an equal PendingIntent, AlarmManager cancels it first.
		// Calling this again therefore moves the system alarm instead of adding a second one.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		//当天的时间，时、分与启动时间对齐
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// startSec is seconds since midnight, e.g. 30600 gives 08:30:00; leftover seconds are
		// dropped. If today's time has already passed, the first trigger is tomorrow's.
		calendar.set(Calendar.HOUR_OF_DAY, startSec / 3600);
		calendar.set(Calendar.MINUTE, (startSec % 3600) / 60);
		calendar.set(Calendar.SECOND, 0);
		if (calendar.getTimeInMillis() < System.currentTimeMillis())
		{
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Example: at 09:00 with startSec 30600, 08:30 today is already past, so the first trigger
		// is 08:30 tomorrow.
		long startMills = calendar.getTimeInMillis();
		
		Log.i(TAG, "系统闹钟启动时间:" + startMills);
		
		Setting setting = Setting.createSetting(context);
		// The values are saved so that other code reading Setting can find the current interval
		// and start time.
		setting.setDelay(PreferenceKeyName.DELAY_SYSTEM, delaySec);
		setting.setDelay(PreferenceKeyName.DELAY_SYSTEM_START, startSec);
		
		Log.i(TAG, "保存系统闹钟时间，间隔：" + delaySec + ",启动秒:" + startSec);
		
		//设置警报，系统时间，第一次触发时间，周期间隔，触发执行
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Multiplying by 1000L keeps the product a long, so large intervals don't overflow an int;
		// for example 3600 seconds becomes 3600000 ms.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startMills, delaySec * 1000L, pending);
	}
	
	/**
	 * 设置用户定期闹钟（周期性，间隔delaySec秒，立刻开始触发，）
	 */
	public void setAlarm(Context context, int delaySec) 
	{
		Log.i(TAG, "setUserAlarm,delaySec:" + delaySec);
		Log.i(TAG, "setUserAlarm,context:" + context.toString() + 
				",packageName:" + context.getPackageName());
		
		Setting setting = Setting.createSetting(context);
		setting.setDelay(PreferenceKeyName.DELAY_USER, delaySec);
		
		Log.i(TAG, "保存用户闹钟时间，间隔：" + delaySec);
		Log.i(TAG, "读取setting:" + setting.toString());
		
		Intent intent = new Intent(context, UserNotificationReceiver.class);
		// The receiver class differs from the system alarm's, so the two intents don't match and
		// neither alarm replaces the other.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		//设置警报，系统启动后时间，第一次触发时间，周期间隔，触发执行
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		//系统启动后的毫秒数值
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, delaySec * 1000L, pending);
	}

}
