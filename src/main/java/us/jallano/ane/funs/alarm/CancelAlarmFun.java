/*
 * Cancels one of the two repeating alarms, chosen by a type string. call reads the type from the
 * first argument and passes it to cancelAlarm. cancelAlarm first zeroes that alarm's saved
 * settings. It then builds a PendingIntent equal to the one SetAlarmFun registered and cancels it.
 * Unknown types are logged and change nothing.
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

import us.jallano.ane.PreferenceKeyName;
import us.jallano.ane.receiver.SystemNotificationReceiver;
import us.jallano.ane.receiver.UserNotificationReceiver;
import us.jallano.ane.utils.Setting;

/**
 * 取消定期闹钟功能
 */
public class CancelAlarmFun implements FREFunction
{
	/**
	 * Overwritten on every call, so it only holds the context of the latest invocation.
	 */
	private FREContext _context;
	public static final String TAG = "us.jallano.ane.funs.CancelAlarmFun";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		this._context = context;
		Log.i(TAG, "call cancelAlarm");
		
		try
		{
			// A missing argument or a failed conversion throws, and the catch below only logs it.
			// The caller gets no status event and always gets null back.
			String type = args[0].getAsString();
			cancelAlarm(_context.getActivity(), type);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * 取消闹钟
	 */
	public void cancelAlarm(Context context, String type) 
	{
		Log.i(TAG, "cancelAlarm,type:" + type);
		
		Intent intent;
		Setting setting = Setting.createSetting(context);
		
		// The type must equal one of the key names exactly; any other value falls to the final
		// branch.
		if (type.equals(PreferenceKeyName.DELAY_USER))
		{
			intent = new Intent(context, UserNotificationReceiver.class);
			// Storing 0 marks the user alarm as cancelled in settings before the alarm itself is
			// cancelled.
			setting.setDelay(PreferenceKeyName.DELAY_USER, 0);
		}
		else if (type.equals(PreferenceKeyName.DELAY_SYSTEM))
		{
			intent = new Intent(context, SystemNotificationReceiver.class);
			// Both the interval and the start time are cleared, since the system alarm saved both
			// when it was set.
			setting.setDelay(PreferenceKeyName.DELAY_SYSTEM, 0);
			setting.setDelay(PreferenceKeyName.DELAY_SYSTEM_START, 0);
		}
		else
		{
			//不支持的类型
			Log.d(TAG, "不支持名称为【" + type + "】的闹钟类型！");
			return;
		}
		
		//通过广播取消，要使用相同的广播接收类
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The cancel only matches because the receiver class and request code 0 are the same as in
		// SetAlarmFun. The intent has no extras, so nothing else has to match.
		alarmManager.cancel(pending);
	}

}
