/*
 * Builds a notification description from an ActionScript object passed as the first argument and
 * hands it to NotificationUtil.push with the context's activity. call stores the context, reads
 * the object through getVOFromFREObject, logs the result and pushes it. Any exception is logged
 * and swallowed, including one from a missing first argument or a property of the wrong type. The
 * function returns null to ActionScript in every case.
 */
package us.jallano.ane.funs.notification;

import android.util.Log;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import us.jallano.ane.utils.NotificationUtil;
import us.jallano.ane.utils.NotificationVO;

public class PushNotificationFun implements FREFunction {
	public static final String TAG = "us.jallano.ane.funs.PushNotificationFun";
	/**
	 * Reassigned on every call, so it holds the most recent context.
	 */
	FREContext _context;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		_context = context;
		try {
			NotificationVO vo = getVOFromFREObject(args[0]);
			Log.d(TAG, vo.toString());
			NotificationUtil.push(_context.getActivity(), vo);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * Reads all nine properties first, then copies each one only when its lookup returned a
	 * non-null object, so the rest keep their NotificationVO defaults. A conversion error such as
	 * FRETypeMismatchException aborts the whole push in call.
	 */
	private NotificationVO getVOFromFREObject(FREObject obj)
			throws IllegalStateException, FRETypeMismatchException,
			FREInvalidObjectException, FREASErrorException,
			FRENoSuchNameException, FREWrongThreadException {
		NotificationVO vo = new NotificationVO();
		FREObject requestCode = obj.getProperty("requestCode");
		FREObject packageName = obj.getProperty("packageName");
		FREObject icon = obj.getProperty("icon");
		FREObject iconLevel = obj.getProperty("iconLevel");
		FREObject ticker = obj.getProperty("ticker");
		FREObject title = obj.getProperty("title");
		FREObject body = obj.getProperty("body");
		FREObject color = obj.getProperty("color");
		FREObject id = obj.getProperty("id");
		if (requestCode != null)
			vo.requestCode = requestCode.getAsInt();
		if (packageName != null)
			vo.packageName = packageName.getAsString();
		if (icon != null)
			vo.icon = icon.getAsInt();
		if (iconLevel != null)
			vo.iconLevel = iconLevel.getAsInt();
		if (body != null)
			vo.body = body.getAsString();
		if (ticker != null)
			vo.ticker = ticker.getAsString();
		if (title != null)
			vo.title = title.getAsString();
		if (color != null)
			vo.color = color.getAsInt();
		if (id != null)
			vo.id = id.getAsInt();
		return vo;
	}

}
