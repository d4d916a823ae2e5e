/*
 * Entry point of the native extension. createContext turns the type string "service", "alarm" or
 * "notification" into a new context object, and any other string gives null. initialize and
 * dispose only log.
 */
package us.jallano.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import us.jallano.ane.context.AlarmCont;
import us.jallano.ane.context.NotificationCont;
import us.jallano.ane.context.ServiceCont;

public class SGExt implements FREExtension
{
	public final static String TAG = "us.jallano.ane.SGExt";
	
	@Override
	public FREContext createContext(String type)
	{
		FREContext result = null;

		// A null type throws NullPointerException here, because equals is called on it.
		if (type.equals("service"))
			result = new ServiceCont();
		else if (type.equals("alarm"))
			result = new AlarmCont();
		else if (type.equals("notification"))
			result = new NotificationCont();
		return result;
	}

	@Override
	public void dispose()
	{
		Log.d(TAG, "SGExt dispose");
	}

	@Override
	public void initialize()
	{
		Log.d(TAG, "SGExt initialize");
	}

}
