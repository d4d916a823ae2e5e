/*
 * Decodes server packets into a growing list of ticker/title/body messages and, for system
 * replies, two intervals. For each packet, parseData reads a compression flag byte and inflates
 * the rest when the flag is positive. On a METHOD_SYSTEM_S packet it then reads two interval ints,
 * followed by a message count byte and three length-prefixed strings per message. Messages
 * accumulate across parseData calls. getIntegratedVO folds them into one message that shows the
 * count and the last item.
 */
package us.jallano.ane.receiver;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zengrong.net.PacketBuffer;

public class ReminderData {
	/**
	 * The _C codes go into the receivers' requests. METHOD_SYSTEM_S marks a reply whose body
	 * starts with the two interval values.
	 */
	public final static int METHOD_USER_S = 2601;
	public final static int METHOD_USER_C = 1601;
	public final static int METHOD_SYSTEM_S = 2602;
	public final static int METHOD_SYSTEM_C = 1602;

	private ArrayList<VO> _reminderDatas;
	private String TAG;
	/**
	 * True when the latest parseData call received at least one packet.
	 */
	private boolean _hasPacket = false;
	/**
	 * Held in seconds, converted from the minutes the server sends, and 0 until a METHOD_SYSTEM_S
	 * packet arrives.
	 */
	private int _delaySystemSecond = 0;
	private int _delaySystemStartSecond = 0;

	public ReminderData(String tag) {
		TAG = tag;
	}

	public String getTAG() {
		return TAG;
	}

	public boolean hasReminder() {
		return _hasPacket && _reminderDatas != null
				&& _reminderDatas.size() > 0;
	}

	public VO getIntegratedVO() {
		if (!hasReminder())
			return null;
		VO lastVO = _reminderDatas.get(_reminderDatas.size() - 1);
		// Example: three stored messages whose last ticker is "Hi" give the ticker "(3)Hi". The
		// body is the last message's body, with no count added.
		String ticker = "(" + _reminderDatas.size() + ")" + lastVO.getTicker();
		String title = "(" + _reminderDatas.size() + ")" + lastVO.getTitle();
		return new VO(ticker, title, lastVO.getBody());
	}

	public ArrayList<VO> getReminderDatas() {
		return _reminderDatas;
	}

	public int getDelaySystemSecond() {
		return _delaySystemSecond;
	}

	public int getDelaySystemStartSecond() {
		return _delaySystemStartSecond;
	}

	public void parseData(PacketBuffer.VO[] buffers) throws DataFormatException,
			JSONException {
		_hasPacket = buffers.length > 0;
		if (_hasPacket)
			for (PacketBuffer.VO vo : buffers) {
				Log.i(getTAG(), "服务器code:" + vo.method);
				// Reading the flag byte advances the body's position, so both the inflated data
				// and the plain data start right after it.
				int isCompress = vo.body.get();
				if (isCompress > 0) {
					byte[] byteArray = new byte[vo.body.remaining()];
					vo.body.get(byteArray);

					vo.body = getDecompressByteBuffer(byteArray);
				}
				if (vo.method == METHOD_SYSTEM_S) {
					// Minutes times 60, so 5 becomes 300 seconds. These ints are read before
					// parseDataItem because they come before the message count.
					_delaySystemSecond = vo.body.getInt() * 60;
					_delaySystemStartSecond = vo.body.getInt() * 60;
					Log.i(getTAG(), "系统提醒间隔:" + _delaySystemSecond);
					Log.i(getTAG(), "系统提醒开始:" + _delaySystemStartSecond);
				}
				parseDataItem(vo.body);
			}
	}

	public JSONArray toJSONArray() throws JSONException {
		if (_reminderDatas != null) {
			JSONArray json = new JSONArray();
			for (int i = 0; i < _reminderDatas.size(); i++) {
				json.put(_reminderDatas.get(i).toJSONObject());
			}
			return json;
		}
		return null;
	}

	private String getString(ByteBuffer bfBody) {
		// The format is a 2-byte length followed by the raw bytes, decoded with the platform
		// default charset, which is UTF-8 on Android.
		int len = bfBody.getShort();
		byte[] str = new byte[len];
		bfBody.get(str);
		return new String(str);
	}

	private void parseDataItem(ByteBuffer bfBody) throws JSONException {
		// The count is a single signed byte, and a value of zero or less adds no messages.
		int numMsg = bfBody.get();
		Log.i(getTAG(), "消息条数：" + numMsg);
		if (numMsg > 0) {
			if (_reminderDatas == null)
				_reminderDatas = new ArrayList<VO>();
			VO vo;
			for (int i = 0; i < numMsg; i++) {
				vo = new VO(getString(bfBody), getString(bfBody),
						getString(bfBody));
				_reminderDatas.add(vo);
				Log.i(getTAG(),
						"第" + i + "条数据：" + vo.toJSONObject().toString());
			}
		}
	}

	protected ByteBuffer getDecompressByteBuffer(byte[] data)
			throws DataFormatException {
		data = decompress(data);
		ByteBuffer bf = PacketBuffer.getBaseBA(data.length);
		bf.put(data);
		// clear rewinds the position to zero after put, so the caller reads from the first
		// decompressed byte.
		bf.clear();
		return bf;
	}

	protected byte[] decompress(byte[] data) throws DataFormatException {
		Log.i(getTAG(), "开始解压缩，原始数据大小:" + data.length);
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		// The first output buffer is 20 times the input size. Example: 100 compressed bytes give a
		// 2000-byte buffer. If 1500 bytes come out and the stream is finished, the result is
		// trimmed to 1500. If it is not finished, that chunk and each further chunk are collected
		// until inflate returns 0.
		byte[] result = new byte[data.length * 20];
		int resultLength = inflater.inflate(result);
		Log.i(getTAG(), "解压后大小：" + resultLength);
		if (!inflater.finished()) {
			Log.i(getTAG(), "解压后溢出，继续解压……");
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			do {
				output.write(result, 0, resultLength);
			} while ((resultLength = inflater.inflate(result)) > 0);
			result = output.toByteArray();
		} else {
			byte[] newResult = new byte[resultLength];
			System.arraycopy(result, 0, newResult, 0, resultLength);
			result = newResult;
		}
		// Frees the native zlib memory held by the Inflater.
		inflater.end();
		return result;
	}

	public static class VO {
		private String _ticker;
		private String _title;
		private String _body;

		public VO(String ticker, String title, String body) {
			_ticker = ticker;
			_title = title;
			_body = body;
		}

		public String getTicker() {
			return _ticker;
		}

		public String getTitle() {
			return _title;
		}

		public String getBody() {
			return _body;
		}

		public JSONObject toJSONObject() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("ticker", _ticker);
			json.put("title", _title);
			json.put("body", _body);
			return json;
		}
	}
}
