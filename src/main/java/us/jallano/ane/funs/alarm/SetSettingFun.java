/*
 * Copies the properties present on an ActionScript object into the Setting obtained from the
 * context's Activity, one setter per property, and leaves absent ones untouched. Any failure is
 * logged and sent to the host as a status event, with the message as code and TAG as level; the
 * function always returns null.
 */
package us.jallano.ane.funs.alarm;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import us.jallano.ane.PreferenceKeyName;
import us.jallano.ane.utils.Setting;

/**
 * 保存提醒所需的设置（服务器、端口、用户等），只写入对象中给出的属性
 */
public class SetSettingFun implements FREFunction
{
	/**
	 * Kept from each call, so the catch block reports to the context of the latest call.
	 */
	private FREContext _context;
	public static final String TAG = "us.jallano.ane.funs.SetSettingFun";

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		this._context = context;
		Log.i(TAG, "call setSetting");

		try
		{
			// args[0] must be an object: an empty args array, or an int or String here, ends in
			// the catch block.
			FREObject obj = args[0];
			FREObject active = obj.getProperty(PreferenceKeyName.ACTIVE);
			FREObject user = obj.getProperty(PreferenceKeyName.USER);
			FREObject port = obj.getProperty(PreferenceKeyName.PORT);
			FREObject server = obj.getProperty(PreferenceKeyName.SERVER);
			FREObject packageName = obj.getProperty(PreferenceKeyName.PACKAGE_NAME);
			FREObject color = obj.getProperty(PreferenceKeyName.COLOR);
			FREObject serverId = obj.getProperty(PreferenceKeyName.SERVER_ID);
			Setting setting = Setting.createSetting(_context.getActivity());
			// A property of the wrong type throws at its getter after the setters above it have
			// run; for example, color given as a String still leaves active through packageName
			// applied.
			if (active != null)
				setting.setActive(active.getAsInt());
			if (user != null)
				setting.setUser(user.getAsString());
			if (port != null)
				setting.setPort(port.getAsInt());
			if (server != null)
				setting.setServer(server.getAsString());
			if (packageName != null)
				setting.setPackageName(packageName.getAsString());
			if (color != null)
				setting.setColor(color.getAsInt());
			if (serverId != null)
				setting.setServerId(serverId.getAsInt());
			Log.i(TAG, "读取setting:" + setting.toString());
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
			_context.dispatchStatusEventAsync(e.getMessage(), TAG);
		}

		return null;
	}
}
