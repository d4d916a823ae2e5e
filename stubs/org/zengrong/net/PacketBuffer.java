package org.zengrong.net;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Random;

/**
 * Replacement for the third-party packet codec org.zengrong.net.PacketBuffer, written from its
 * callers. A packet: 2 check bytes, int length (2 + body length), short method, body, 2 check
 * bytes; its numbers in endian.
 */
public class PacketBuffer
{
	public static ByteOrder endian = ByteOrder.BIG_ENDIAN;
	private static final Random RANDOM = new Random();

	/** The start of a packet whose rest has not arrived yet. */
	private byte[] _pending = new byte[0];

	public static class VO
	{
		public int method;
		public ByteBuffer body;
	}

	public static ByteBuffer getBaseBA(int size)
	{
		return ByteBuffer.allocate(size).order(endian);
	}

	public static byte[] getSendBA(int method, byte[] body)
	{
		ByteBuffer packet = getBaseBA(body.length + 10);
		packet.put((byte) (RANDOM.nextInt() & 0x59)).put((byte) (RANDOM.nextInt() & 0x7a));
		packet.putInt(body.length + 2).putShort((short) method).put(body);
		packet.put((byte) (RANDOM.nextInt() & 0x7a)).put((byte) (RANDOM.nextInt() & 0x59));
		return packet.array();
	}

	/** The whole packets among what has arrived so far; an incomplete one waits for its rest. */
	public VO[] getPackets(byte[] bytes)
	{
		ByteBuffer data = getBaseBA(_pending.length + bytes.length).put(_pending).put(bytes);
		data.flip();
		ArrayList<VO> packets = new ArrayList<VO>();
		while (data.remaining() >= 6 && data.remaining() >= data.getInt(data.position() + 2) + 8)
		{
			data.position(data.position() + 2);
			VO vo = new VO();
			byte[] body = new byte[data.getInt() - 2];
			vo.method = data.getShort();
			data.get(body);
			vo.body = ByteBuffer.wrap(body).order(endian);
			data.position(data.position() + 2);
			packets.add(vo);
		}
		_pending = new byte[data.remaining()];
		data.get(_pending);
		return packets.toArray(new VO[0]);
	}
}
