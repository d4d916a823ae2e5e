/*
 * Service context that exposes functions to open and close the service. The caller invokes them by
 * their enum names, and disposal both logs and sends a status event.
 */
package us.jallano.ane.context;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

import us.jallano.ane.funs.service.CloseServiceFun;
import us.jallano.ane.funs.service.OpenServiceFun;

public class ServiceCont extends FREContext
{
	public static final String TAG="us.jallano.ane.context.TestServiceCont";
	
	/**
	 * These constant names, via toString, become the function keys returned below.
	 */
	public static enum FUNS
	{
		OPEN_SERVICE,
		CLOSE_SERVICE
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

		functions.put(FUNS.OPEN_SERVICE.toString(), new OpenServiceFun());
		functions.put(FUNS.CLOSE_SERVICE.toString(), new CloseServiceFun());

		return functions;
	}

}
