/*
 * On each broadcast, loads the saved settings and asks the subclass for its delay. It connects to
 * the configured server only when the required settings are set, the delay is non-zero and the app
 * is not flagged active. The socket work runs on a new thread, where connectServer writes the
 * subclass's request bytes and reads until PacketBuffer yields at least one whole packet. It then
 * parses those packets into a ReminderData and passes it to the subclass's notify. onReceive must
 * run first, because it sets _context and _setting for every other method.
 */
package us.jallano.ane.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.zengrong.net.PacketBuffer;

import us.jallano.ane.utils.NotificationVO;
import us.jallano.ane.utils.Setting;

public abstract class NotificationReceiver extends BroadcastReceiver {
	protected Context _context;
	protected Setting _setting;

	protected abstract String getTAG();

	protected abstract int getDelay();

	protected abstract int getRequestCode();

	protected abstract JSONArray getReminderList() throws JSONException;

	abstract void notify(ReminderData reminderData);

	protected abstract byte[] getSendData() throws IOException;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// This is a static field, so it sets the byte order for every PacketBuffer user in the
		// process, before any packet is built or read.
		PacketBuffer.endian = ByteOrder.LITTLE_ENDIAN;
		_context = context;
		_setting = Setting.createSetting(_context);
		int delay = getDelay();
		Log.i(getTAG(), "onReceive,packageName:" + context.getPackageName()
				+ ",context:" + context.toString());
		Log.i(getTAG(), "获取保存的数据:" + _setting.toString());
		Log.i(getTAG(), "获取delay:" + delay);
		if (_setting.requiredPreferceIsDefault() || delay == 0)
			Log.e(getTAG(), "必要的值为空，不连接服务器！");
		else {
			if (isTopActivity())
				Log.e(getTAG(), "包目前处于前台，不连接服务器！");
			else {
				try {
					// Socket I/O runs on its own thread because onReceive runs on the main thread,
					// where Android forbids network access.
					Thread socketThread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								connectServer();
							} catch (Exception e) {
								Log.e(getTAG(), e.getMessage());
							}
						}
					});
					socketThread.start();
				} catch (Exception e) {
					Log.e(getTAG(), e.getMessage());
				}
			}
		}
	}

	private boolean isTopActivity() {
		// Relies on the active flag saved in settings, where 1 means in front, rather than asking
		// the system.
		return _setting.getActive() == 1;
	}

	protected void connectServer() throws Exception {
		Log.i(getTAG(), "正在连接服务器,server:" + _setting.getServer() + ",port:"
				+ _setting.getPort());
		Socket socket = new Socket(_setting.getServer(), _setting.getPort());
		try {
			socket.setSoTimeout(10 * 1000);
			InputStream input = socket.getInputStream();
			OutputStream output = socket.getOutputStream();
			if (socket.isConnected())
				Log.i(getTAG(), "连接成功");
			byte[] sendByte = getSendData();
			Log.i(getTAG(), "发送数据的长度:" + sendByte.length);
			output.write(sendByte);
			PacketBuffer buffer = new PacketBuffer();
			byte[] bytes;
			ReminderData reminder = new ReminderData(getTAG());
			while (true) {
				// read waits for data, so the socket's timeout ends the wait for a server that sends nothing.
				bytes = new byte[Math.max(input.available(), 1)];
				if (input.read(bytes) < 0)
					throw new EOFException("服务器关闭了连接");
				Log.i(getTAG(), "服务器获取的数据:" + bytes.length);
				PacketBuffer.VO[] buffervos = buffer.getPackets(bytes);
				if (buffervos.length > 0) {
					Log.i(getTAG(), "获取到的完整包数量:" + buffervos.length);
					try {
						// A parse or notify failure is only logged. Either way the socket is
						// closed and the loop ends after the first batch of whole packets.
						reminder.parseData(buffervos);
						Log.i(getTAG(), "是否有Reminder数据："
								+ reminder.hasReminder());
						notify(reminder);
					} catch (Exception e) {
						Log.e(getTAG(), "parseReminderDataError:"
								+ e.toString());
					}

					Log.i(getTAG(), "关闭Socket连接");
					socket.close();
					break;
				} else {
					Log.d(getTAG(), "没有获取到完整的包");
				}
			}
		} finally {
			socket.close();
		}
	}

	/**
	 * Fills in only the color, the package name and this receiver's request code. The callers add
	 * the message text.
	 */
	protected NotificationVO getNotificationVO() {
		NotificationVO vo = new NotificationVO();
		vo.color = _setting.getColor();
		vo.packageName = _setting.getPackageName();
		vo.requestCode = getRequestCode();
		return vo;
	}
}
