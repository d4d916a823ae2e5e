/*
 * Starts Service1 through the calling context's activity. The arguments are never read, but at
 * least one must be passed. When none is passed, or when starting fails, the error is logged and
 * dispatched as an async status event with TAG as its level. The function returns null in every
 * case.
 */
package us.jallano.ane.funs.service;

import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import us.jallano.ane.service.Service1;

public class OpenServiceFun implements FREFunction {
	public static final String TAG = "us.jallano.ane.funs.OpenServiceFun";
	private FREContext _context;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		_context = context;
		Intent intent;
		String info;
		if (args == null || args.length < 1) {
			info = "参数提供错误！";
			Log.e(TAG, info);
			_context.dispatchStatusEventAsync(info, TAG);
		} else {
			try {
				intent = new Intent(_context.getActivity(), Service1.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				_context.getActivity().startService(intent);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				_context.dispatchStatusEventAsync(e.getMessage(), TAG);
			}
		}
		return null;
	}

}
