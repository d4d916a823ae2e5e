/*
 * Handles user reminders: it reads its delay and list under the user keys, uses request code 1 and
 * sends METHOD_USER_C with the same body layout as the system receiver. notify logs the text of
 * the single notification that combines all parsed messages, then pushes it. Unlike the system
 * receiver, it never touches alarms, and any exception is only logged.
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
import us.jallano.ane.utils.NotificationUtil;

public class UserNotificationReceiver extends NotificationReceiver {

	@Override
	protected String getTAG() {
		return "us.jallano.ane.receiver.UserNotificationReceiver";
	}

	@Override
	protected int getRequestCode() {
		return 1;
	}

	@Override
	protected int getDelay() {
		Log.d(getTAG(), "setting:" + _setting.toString());
		return _setting.getDelay(PreferenceKeyName.DELAY_USER);
	}

	@Override
	protected JSONArray getReminderList() throws JSONException {
		return _setting.getReminderList(PreferenceKeyName.REMINDER_USER_LIST);
	}

	@Override
	protected void notify(ReminderData reminderData) {
		try {
			// This is null when the reply held no messages, and in that case nothing is pushed.
			ReminderData.VO vo = reminderData.getIntegratedVO();
			if (vo != null) {
				Log.i(getTAG(), "ticker:" + vo.getTicker() + ",title:"
						+ vo.getTitle() + ",body:" + vo.getBody());
				NotificationUtil.push(_context,
						getNotificationVO().setMessageFromReminder(vo));
			}
		} catch (Exception e) {
			Log.e(getTAG(), "pushUserNotificationError:" + e.toString()
					+ ",message:" + e.getMessage());
		}

	}

	@Override
	protected byte[] getSendData() throws IOException {
		byte[] userBytes = _setting.getUser().getBytes("UTF-8");
		int size = userBytes.length + 2 + 4;
		ByteBuffer data = ByteBuffer.allocate(size);
		data.order(ByteOrder.LITTLE_ENDIAN);
		// The prefix counts UTF-8 bytes, not characters, so the server knows exactly how many name
		// bytes follow.
		data.putShort((short) userBytes.length);
		data.put(userBytes);
		data.putInt(_setting.getServerId());
		data.position(0);
		return PacketBuffer.getSendBA(ReminderData.METHOD_USER_C, data.array());
	}
}
