package server;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Deflater;

import org.zengrong.net.PacketBuffer;

/**
 * Plain stand-in for the game's reminder server, which the notification receivers ask for the
 * reminders to show. It listens on loopback; per connection it reads one request (1601 or 1602:
 * short-length UTF-8 user, int serverId), prints it, and answers 2601 or 2602 from its command line:
 * java -cp target/classes server.ReminderServer PORT INTERVAL_MINUTES START_MINUTES plain|zlib "ticker|title|body"...
 */
public class ReminderServer
{
	public static void main(String[] args) throws IOException
	{
		PacketBuffer.endian = ByteOrder.LITTLE_ENDIAN;
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("listening on " + server.getLocalSocketAddress());
		while (true)
		{
			try (Socket socket = server.accept())
			{
				InputStream input = socket.getInputStream();
				PacketBuffer buffer = new PacketBuffer();
				PacketBuffer.VO[] request = new PacketBuffer.VO[0];
				byte[] bytes = new byte[1024];
				while (request.length == 0)
				{
					int count = input.read(bytes);
					if (count < 0)
						throw new EOFException("closed before a whole request");
					request = buffer.getPackets(Arrays.copyOf(bytes, count));
				}
				ByteBuffer body = request[0].body;
				byte[] user = new byte[body.getShort()];
				body.get(user);
				System.out.println("received " + request[0].method + ": user " + new String(user, StandardCharsets.UTF_8)
						+ ", serverId " + body.getInt());
				int method = request[0].method + 1000;
				socket.getOutputStream().write(PacketBuffer.getSendBA(method, reply(method, args)));
				System.out.println("sent " + method + ": interval " + args[1] + ", start " + args[2] + ", " + args[3]
						+ ", " + (args.length - 4) + " messages");
			}
			catch (IOException e)
			{
				System.out.println("request failed: " + e);
			}
		}
	}

	/** Compress flag, then (2602 only) interval and start in minutes, message count and messages. */
	private static byte[] reply(int method, String[] args)
	{
		ByteBuffer data = PacketBuffer.getBaseBA(65536);
		if (method == 2602)
			data.putInt(Integer.parseInt(args[1])).putInt(Integer.parseInt(args[2]));
		data.put((byte) (args.length - 4));
		for (int i = 4; i < args.length; i++)
			for (String text : args[i].split("\\|", 3))
			{
				byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
				data.putShort((short) bytes.length).put(bytes);
			}
		byte[] rest = Arrays.copyOf(data.array(), data.position());
		boolean compress = args[3].equals("zlib");
		if (compress)
		{
			Deflater deflater = new Deflater();
			deflater.setInput(rest);
			deflater.finish();
			byte[] deflated = new byte[rest.length + 64];
			rest = Arrays.copyOf(deflated, deflater.deflate(deflated));
			deflater.end();
		}
		return PacketBuffer.getBaseBA(rest.length + 1).put((byte) (compress ? 1 : 0)).put(rest).array();
	}
}
