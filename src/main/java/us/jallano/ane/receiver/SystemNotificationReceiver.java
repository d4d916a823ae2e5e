/*
 * Handles system reminders: it reads its delay and saved list under the system keys, uses request
 * code 2 and sends METHOD_SYSTEM_C requests. When the reply's interval or start offset differs
 * from the saved values, it reschedules the alarm through SetAlarmFun. It then pushes one combined
 * notification if any messages arrived. Any exception during this is only logged.
 */
package us.jallano.ane.receiver;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.zengrong.net.PacketBuffer;

import us.jallano.ane.PreferenceKeyName;
import us.jallano.ane.funs.alarm.SetAlarmFun;
import us.jallano.ane.utils.NotificationUtil;

public class SystemNotificationReceiver extends NotificationReceiver {

	@Override
	protected String getTAG() {
		return "us.jallano.ane.receiver.SystemNotificationReceiver";
	}

	@Override
	protected int getRequestCode() {
		return 2;
	}

	@Override
	protected JSONArray getReminderList() throws JSONException {
		return _setting.getReminderList(PreferenceKeyName.REMINDER_SYSTEM_LIST);
	}

	@Override
	protected int getDelay() {
		return _setting.getDelay(PreferenceKeyName.DELAY_SYSTEM);
	}

	@Override
	protected void notify(ReminderData reminderData) {
		if (reminderData != null) {
			try {
				// The saved values are compared with the reply's values. Those are 0 when no
				// METHOD_SYSTEM_S packet was parsed, so such a reply reschedules whenever the
				// saved values are non-zero.
				int systemSec = _setting.getDelay(PreferenceKeyName.DELAY_SYSTEM);
				int systemStartSec = _setting
						.getDelay(PreferenceKeyName.DELAY_SYSTEM_START);
				Log.i(getTAG(), "setting中保存的system："
						+ systemSec
						+ ",reminder中:"
						+ reminderData.getDelaySystemSecond());
				Log.i(getTAG(), "setting中保存的systemStart："
						+ systemStartSec + ",reminder中："
						+ reminderData.getDelaySystemStartSecond());
				if (systemSec != reminderData.getDelaySystemSecond()
						|| systemStartSec != reminderData
								.getDelaySystemStartSecond()) {
					new SetAlarmFun().setAlarm(_context,
							reminderData.getDelaySystemSecond(),
							reminderData.getDelaySystemStartSecond());
				}

				ReminderData.VO vo = reminderData.getIntegratedVO();
				if (vo != null)
					NotificationUtil.push(_context,
							getNotificationVO().setMessageFromReminder(vo));
			} catch (Exception e) {
				Log.e(getTAG(), "pushSystemNotificationError:" + e.toString());
			}
		}
	}

	@Override
	protected byte[] getSendData() throws IOException {
		byte[] userBytes = _setting.getUser().getBytes("UTF-8");
		// The body is little-endian: a 2-byte count of the user name's UTF-8 bytes, the name
		// itself, then a 4-byte server id. Example: the user "abc" gives 3 + 2 + 4 = 9 bytes.
		int size = userBytes.length + 2 + 4;
		ByteBuffer data = ByteBuffer.allocate(size);
		data.order(ByteOrder.LITTLE_ENDIAN);
		data.putShort((short) userBytes.length);
		data.put(userBytes);
		data.putInt(_setting.getServerId());
		data.position(0);
		return PacketBuffer.getSendBA(ReminderData.METHOD_SYSTEM_C,
				data.array());
	}

}
