/*
 * Alarm context that exposes three functions to the caller: setting, cancelling and configuring
 * the repeating alarms. Each call to getFunctions builds a new map with new function objects.
 */
package us.jallano.ane.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

import us.jallano.ane.funs.alarm.CancelAlarmFun;
import us.jallano.ane.funs.alarm.SetAlarmFun;
import us.jallano.ane.funs.alarm.SetSettingFun;

/**
 * 闹钟相关功能
 */
public class AlarmCont extends FREContext
{
	public static final String TAG="us.jallano.ane.context.AlarmCont";
	
	/**
	 * Each constant's toString is its function name, so renaming a constant changes the name the
	 * caller must invoke.
	 */
	public static enum FUNS
	{
		SET_ALARM,
		CANCEL_ALARM,
		SET_SETTING
	}

	@Override
	public void dispose()
	{
		String msg = "alarm dispose";
		Log.d(TAG, msg);
		// Sends the same text as the status event code, with TAG as its level, so the caller
		// learns the context was disposed.
		dispatchStatusEventAsync(msg, TAG);
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		functions.put(FUNS.SET_ALARM.toString(), new SetAlarmFun());
		functions.put(FUNS.CANCEL_ALARM.toString(), new CancelAlarmFun());
		functions.put(FUNS.SET_SETTING.toString(), new SetSettingFun());

		return functions;
	}

}
