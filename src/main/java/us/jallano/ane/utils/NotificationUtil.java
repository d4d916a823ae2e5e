/*
 * Posts one notification described by a NotificationVO, and tapping it opens the app named by
 * vo.packageName. push first gets that package's launch intent and throws if there is none. It
 * then sets up the ticker, lights, sound, vibration and auto-cancel, and wraps the intent in a
 * PendingIntent keyed by vo.requestCode. The notification is posted under vo.id, so a later push
 * with the same id replaces the earlier one.
 */
package us.jallano.ane.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class NotificationUtil
{
    public static final String TAG = "us.jallano.ane.utils.NotificationUtil";
    

	/**
	 * 根据行对象进行提醒
	 * 
	 * @param context
	 * 
	 * @param vo
	 *            需要展示的对象
	 */
	public static void push(Context context, NotificationVO vo)
	{
		Intent _activityIntent = context.getPackageManager().getLaunchIntentForPackage(vo.packageName);

		// A missing launch intent is thrown rather than posted, so callers must handle the
		// exception.
		if (_activityIntent == null)
		{
			throw new NullPointerException("无法获取到名称为【" + vo.packageName + "】的Intent!");
		}

		// The icon is looked up by the name "icon" among this context's own drawables; vo.icon is
		// not used.
		Notification msg = new Notification(context.getResources().getIdentifier("icon", "drawable", context.getPackageName()),
		 		// 【3】通知到达时在通知栏上显示的文字
		        vo.ticker,
		        // 【4】通知发送的时间
		        System.currentTimeMillis());
		
		msg.iconLevel = vo.iconLevel;
		
		ApplicationInfo info = context.getApplicationInfo();
		Log.i(TAG, "name:" + info.name + ",className:" + info.className + ",packageName:" + info.packageName);

		// 设置flag位，来区别当前被调起的Activity是重新开启还是重用（默认是重新开启）
		_activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 设置PendingIntent参数，在通知被点击时被调起
		PendingIntent _intent = PendingIntent.getActivity(context, vo.requestCode, _activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		msg.ledARGB = vo.color; // 灯的颜色
		// With these values the LED blinks 300 ms on, then 1000 ms off, in vo.color.
		msg.ledOnMS = 300;
		msg.ledOffMS = 1000;
		msg.flags |= Notification.FLAG_SHOW_LIGHTS;
		msg.flags |= Notification.FLAG_AUTO_CANCEL;

		msg.defaults |= Notification.DEFAULT_SOUND; // 声音提示
		msg.defaults |= Notification.DEFAULT_VIBRATE; // 振动提示

		msg.setLatestEventInfo(context,
		    // 【5】通知栏上显示的标题
		        vo.title,
		        // 【6】通知栏上显示的内容
		        vo.body,
		        // 【7】PendingIntent参数，在通知被点击时被调起
		        _intent);

		// 【8】notify()第一个参数是该通知的唯一表示ID，第二个参数是要显示的通知主体内容
		try
		{
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(vo.id, msg);
		}
		catch (Exception e)
		{
			// Failures from the notification manager are only logged and are not rethrown.
			Log.e(TAG, e.getMessage());
		}
	}
}
