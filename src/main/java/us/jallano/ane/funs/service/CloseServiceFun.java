/*
 * Stops Service1 through the calling context's activity and ignores all arguments. A failure is
 * logged and also sent to ActionScript as an async status event whose code is the exception
 * message and whose level is TAG. The function returns null.
 */
package us.jallano.ane.funs.service;

import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import us.jallano.ane.service.Service1;

public class CloseServiceFun implements FREFunction {
	public static final String TAG = "us.jallano.ane.funs.CloseServiceFun";
	private FREContext _context;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		_context = context;
		Intent intent;
		try {
			intent = new Intent(_context.getActivity(), Service1.class);
			_context.getActivity().stopService(intent);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			_context.dispatchStatusEventAsync(e.getMessage(), TAG);
		}
		return null;
	}

}
