/*
 * Notification context that exposes one function, which pushes a notification. Disposal logs a
 * message and also sends it back to the caller as a status event.
 */
package us.jallano.ane.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

import us.jallano.ane.funs.notification.PushNotificationFun;

/**
 * 通知相关功能
 */
public class NotificationCont extends FREContext
{
	public static final String TAG="us.jallano.ane.context.NotificationCont";
	
	public static enum FUNS
	{
		PUSH_NOTIFICATION
	}

	@Override
	public void dispose()
	{
		String msg = "openservice dispose";
		Log.d(TAG, msg);
		dispatchStatusEventAsync(msg, TAG);
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		// The caller invokes this function by the enum constant's name, "PUSH_NOTIFICATION".
		functions.put(FUNS.PUSH_NOTIFICATION.toString(), new PushNotificationFun());

		return functions;
	}

}
