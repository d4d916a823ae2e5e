/*
 * Wraps one SharedPreferences file as a singleton for the whole process, holding connection and
 * notification settings. Each getter rereads the stored value into its field, and each setter
 * updates the field and commits synchronously. Delays and reminder lists are stored under keys the
 * caller supplies. Reminder lists are kept as JSON array text, and each put appends to the
 * existing list.
 */
package us.jallano.ane.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import us.jallano.ane.PreferenceKeyName;

public class Setting
{
    public static final String TAG = "us.jallano.ane.receiver.Setting";
    
	public static final String SETTING_NAME = "sg_setting";
	public static Setting _setting;
	private SharedPreferences _sp;

	protected int _port;
	protected int _color;
	protected int _serverId;
	protected String _server;
	protected String _user;
	protected String _packageName;

	/** 以下内容停用 */
	protected int _delayUser;
	protected int _delaySystem;
	protected ArrayList<String> _reminderUserList;
	protected ArrayList<String> _reminderSystemList;

	@SuppressWarnings("deprecation")
	public static Setting createSetting(Context context)
	{
		// MODE_MULTI_PROCESS is only requested on API levels above 8. The preferences are fetched
		// on every call, but only the first call's instance is kept.
		SharedPreferences sp = context.getSharedPreferences(SETTING_NAME, Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);

		if (_setting == null)
		{
			_setting = new Setting(sp);
		}

		return _setting;
	}

	private Setting(SharedPreferences sp)
	{
		_sp = sp;
	}

	public int getActive()
	{
		return _sp.getInt(PreferenceKeyName.ACTIVE, 0);
	}

	public void setActive(int active)
	{
		_sp.edit().putInt(PreferenceKeyName.ACTIVE, active).commit();
	}

	public String getUser()
	{
		_user = _sp.getString(PreferenceKeyName.USER, "");
		return _user;
	}

	public void setUser(String user)
	{
		_user = user;
		_sp.edit().putString(PreferenceKeyName.USER, _user).commit();
	}

	public int getServerId()
	{
		// -1 marks an unset server id, and requiredPreferceIsDefault checks for it.
		_serverId = _sp.getInt(PreferenceKeyName.SERVER_ID, -1);
		return _serverId;
	}

	public void setServerId(int id)
	{
		_serverId = id;
		_sp.edit().putInt(PreferenceKeyName.SERVER_ID, _serverId).commit();
	}

	public String getServer()
	{
		_server = _sp.getString(PreferenceKeyName.SERVER, "");
		return _server;
	}

	public void setServer(String server)
	{
		_server = server;
		_sp.edit().putString(PreferenceKeyName.SERVER, _server).commit();
	}

	public int getPort()
	{
		_port = _sp.getInt(PreferenceKeyName.PORT, 0);
		return _port;
	}

	public void setPort(int port)
	{
		_port = port;
		_sp.edit().putInt(PreferenceKeyName.PORT, _port).commit();
	}

	public int getColor()
	{
		_color = _sp.getInt(PreferenceKeyName.COLOR, 0xFF0000);
		return _color;
	}

	public void setColor(int color)
	{
		_color = color;
		_sp.edit().putInt(PreferenceKeyName.COLOR, _color).commit();
	}

	public String getPackageName()
	{
		_packageName = _sp.getString(PreferenceKeyName.PACKAGE_NAME, "");
		return _packageName;
	}

	public void setPackageName(String name)
	{
		_packageName = name;
		_sp.edit().putString(PreferenceKeyName.PACKAGE_NAME, _packageName).commit();
	}
	
	public int getDelay(String type)
	{
		return _sp.getInt(type, 0);
	}

	public void setDelay(String type, int delay)
	{
		// commit() reports whether the write reached storage, and that result is logged.
		boolean succ = _sp.edit().putInt(type, delay).commit();
		Log.d(TAG, "setDelay(" + type + "," + delay + " 保存是否成功)：" + succ);
	}

	public JSONArray getReminderList(String type) throws JSONException
	{
		String list = _sp.getString(type, "");

		// A missing or empty entry returns null rather than an empty array, and malformed text
		// throws JSONException.
		return list.equals("") ? null : new JSONArray(list);
	}

	public void putReminderList(String type, JSONArray list) throws JSONException
	{
		JSONArray _old = getReminderList(type);

		if (_old == null)
		{
			// If nothing is stored yet, the incoming array is saved as it is.
			_old = list;
		}
		else
		{
			// Appends each new item to the stored array. For example, stored ["a"] put with
			// ["b","c"] saves ["a","b","c"], and duplicates are kept.
			for (int i = 0; i < list.length(); i++)
			{
				_old.put(list.getString(i));
			}
		}

		_sp.edit().putString(type, _old.toString()).commit();
	}

	public boolean requiredPreferceIsDefault()
	{
		// Returns true if any required value is still at its default: an empty server, user or
		// package name, port 0, or server id -1.
		return getServer().equals("") || getPort() == 0 || getUser().equals("") || getServerId() == -1 || getPackageName().equals("");
	}

	public String toString()
	{
		// Every value here is read fresh from the preferences, so the cached fields are refreshed
		// as a side effect.
		String s = super.toString();

		s += "{";

		s += "server:" + getServer();
		s += ",port:" + getPort();
		s += ",user:" + getUser();
		s += ",color:" + getColor();
		s += ",serverId:" + getServerId();
		s += ",packageName:" + getPackageName();

		s += ",delayUser:" + getDelay(PreferenceKeyName.DELAY_USER);
		s += ",delaySystem:" + getDelay(PreferenceKeyName.DELAY_SYSTEM);
		s += ",delaySystemStart:" + getDelay(PreferenceKeyName.DELAY_SYSTEM_START);

		s += "}";

		return s;
	}
}
