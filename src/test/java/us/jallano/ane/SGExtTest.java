/*
 * Drives each SGExt function the way ActionScript would, through an AirHost, then checks the
 * Setting values, scheduled alarms, posted notifications, counter file and collected status
 * events. Network tests run the reminder server as a separate JVM on loopback and confirm its
 * requests by reading its output log. A fresh test instance, host and extension serve each test.
 */
package us.jallano.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.os.Environment;
import android.service.notification.StatusBarNotification;

import com.adobe.fre.FREObject;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import us.jallano.ane.receiver.SystemNotificationReceiver;
import us.jallano.ane.receiver.UserNotificationReceiver;
import us.jallano.ane.utils.Setting;

/** Each job through SGExt as the AIR runtime calls it, with AirHost doing the runtime's part. */
@RunWith(RobolectricTestRunner.class)
public class SGExtTest
{
	/**
	 * Thirty days in seconds, 2,592,000; intervals are compared as THIRTY_DAYS * 1000L because
	 * 2,592,000,000 ms exceeds Integer.MAX_VALUE.
	 */
	private static final int THIRTY_DAYS = 30 * 86400;
	private final AirHost host = new AirHost();
	private Process server;
	/**
	 * The server's merged stdout and stderr; tests search it for "listening" and "received".
	 */
	private File serverLog;

	@Before
	public void setUp() throws Exception
	{
		host.start();
	}

	@After
	public void tearDown()
	{
		// Only tests that call startServer set server, so the others have nothing to stop.
		if (server != null)
			server.destroy();
	}

	@Test
	public void contextsHaveTheirFunctionsAndDisposeSendsAnEvent()
	{
		// Exact set equality: adding or renaming a function in a context fails these lines.
		assertEquals(Set.of("OPEN_SERVICE", "CLOSE_SERVICE"), host.context("service").getFunctions().keySet());
		assertEquals(Set.of("SET_ALARM", "CANCEL_ALARM", "SET_SETTING"), host.context("alarm").getFunctions().keySet());
		assertEquals(Set.of("PUSH_NOTIFICATION"), host.context("notification").getFunctions().keySet());
		assertNull(host.context("weather"));
		// Disposing goes through the listener that the host installed, which records only the
		// event code.
		host.context("alarm").dispose();
		assertEquals(List.of("alarm dispose"), host.events);
	}

	@Test
	public void serviceCountsOnceASecondUntilClosed() throws Exception
	{
		// waitSeconds advances the main looper one second at a time, so three seconds leave the
		// counter at "3"; after CLOSE_SERVICE the host destroys Service1, and two more seconds
		// change nothing.
		host.call("service", "OPEN_SERVICE", 1);
		host.waitSeconds(3);
		assertEquals("3", Files.readString(counter().toPath()));
		host.call("service", "CLOSE_SERVICE");
		host.waitSeconds(2);
		assertEquals("3", Files.readString(counter().toPath()));
	}

	@Test
	public void openServiceWithoutArgumentSendsAnEvent() throws Exception
	{
		// Without the argument, only one status event arrives and the counter file is never
		// created.
		host.call("service", "OPEN_SERVICE");
		host.waitSeconds(2);
		assertEquals(List.of("参数提供错误！"), host.events);
		assertFalse(counter().exists());
	}

	@Test
	public void userAlarmRepeatsFromBoot() throws Exception
	{
		// The user alarm counts from boot: elapsed-realtime wakeup, trigger 0, interval the delay
		// in milliseconds.
		host.call("alarm", "SET_ALARM", "delayUser", THIRTY_DAYS);
		assertEquals(THIRTY_DAYS, setting().getDelay("delayUser"));
		ScheduledAlarm alarm = shadowOf(host.alarmManager).peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(0, alarm.triggerAtTime);
		assertEquals(THIRTY_DAYS * 1000L, alarm.interval);
		assertEquals(UserNotificationReceiver.class.getName(), receiver(alarm));
	}

	@Test
	public void systemAlarmRepeatsFromTheNextStartTime() throws Exception
	{
		// 30,615 seconds is 08:30:15; the setting keeps all of it, but assertStartsAt demands
		// second 0, so the first trigger is 08:30:00.
		host.call("alarm", "SET_ALARM", "delaySystem", THIRTY_DAYS, 8 * 3600 + 30 * 60 + 15);
		assertEquals(THIRTY_DAYS, setting().getDelay("delaySystem"));
		assertEquals(8 * 3600 + 30 * 60 + 15, setting().getDelay("delaySystemStart"));
		ScheduledAlarm alarm = shadowOf(host.alarmManager).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(THIRTY_DAYS * 1000L, alarm.interval);
		assertEquals(SystemNotificationReceiver.class.getName(), receiver(alarm));
		assertStartsAt(alarm, 8, 30);
		// Midnight has always passed today, so the first trigger is tomorrow's.
		host.call("alarm", "SET_ALARM", "delaySystem", THIRTY_DAYS, 0);
		assertStartsAt(shadowOf(host.alarmManager).peekNextScheduledAlarm(), 0, 0);
	}

	@Test
	public void setAlarmWithAMissingArgumentSendsAnEvent() throws Exception
	{
		// With the start time missing, one status event arrives, the delay stays 0 and no alarm is
		// scheduled.
		host.call("alarm", "SET_ALARM", "delaySystem", 60);
		assertEquals(1, host.events.size());
		assertEquals(0, setting().getDelay("delaySystem"));
		assertNull(shadowOf(host.alarmManager).peekNextScheduledAlarm());
	}

	@Test
	public void cancelAlarmZeroesItsDelaysAndAnUnknownTypeChangesNothing() throws Exception
	{
		host.call("alarm", "SET_ALARM", "delayUser", 60);
		host.call("alarm", "SET_ALARM", "delaySystem", 3600, 0);
		// An unknown type leaves both alarms and both delays as they were.
		host.call("alarm", "CANCEL_ALARM", "weekly");
		assertEquals(2, shadowOf(host.alarmManager).getScheduledAlarms().size());
		assertEquals(60, setting().getDelay("delayUser"));
		// Cancelling delaySystem zeroes its start as well and leaves only the user alarm
		// scheduled.
		host.call("alarm", "CANCEL_ALARM", "delaySystem");
		assertEquals(0, setting().getDelay("delaySystem"));
		assertEquals(0, setting().getDelay("delaySystemStart"));
		assertEquals(UserNotificationReceiver.class.getName(), receiver(shadowOf(host.alarmManager).peekNextScheduledAlarm()));
		host.call("alarm", "CANCEL_ALARM", "delayUser");
		assertEquals(0, setting().getDelay("delayUser"));
		assertTrue(shadowOf(host.alarmManager).getScheduledAlarms().isEmpty());
	}

	@Test
	public void pushNotificationOpensTheAppAndSkipsAnUnknownPackage() throws Exception
	{
		// A packageName other than the app's posts no notification.
		host.call("notification", "PUSH_NOTIFICATION", object("id", 7, "ticker", "Hi", "title", "Gift",
				"body", "Come back", "packageName", "com.example.other"));
		assertEquals(0, host.notificationManager.getActiveNotifications().length);
		host.call("notification", "PUSH_NOTIFICATION", object("id", 7, "ticker", "Hi", "title", "Gift",
				"body", "Come back", "packageName", host.app.getPackageName(), "color", 0xFF00, "requestCode", 3));
		Notification notification = assertOneNotification(7, "Hi", "Gift", "Come back");
		// AppEntry is the launcher activity that host.start registers, so the notification opens
		// the AIR app.
		assertEquals("AppEntry", shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void userReminderShowsTheServersLastMessage() throws Exception
	{
		// Two messages are served; only the last is shown, with ticker and title prefixed "(2)".
		startServer("plain", "t1|ti1|b1", "t2|ti2|b2");
		host.call("alarm", "SET_ALARM", "delayUser", 60);
		// fire joins the threads the receiver starts, so the notification is already posted when
		// it is checked.
		host.fire(shadowOf(host.alarmManager).peekNextScheduledAlarm());
		// User reminders send method 1601 with the user and serverId that startServer stored.
		assertTrue(Files.readString(serverLog.toPath()).contains("received 1601: user alice, serverId 3"));
		assertOneNotification(0, "(2)t2", "(2)ti2", "b2");
	}

	@Test
	public void systemReminderTakesTheServersTimesFromACompressedReply() throws Exception
	{
		// A zlib reply carries the server's 720 and 480 minutes, stored as 43,200 and 28,800
		// seconds; the alarm is rescheduled to a 43,200,000 ms interval starting 08:00.
		startServer("zlib", "t1|ti1|b1", "t2|ti2|b2");
		host.call("alarm", "SET_ALARM", "delaySystem", 86400, 0);
		host.fire(shadowOf(host.alarmManager).peekNextScheduledAlarm());
		assertTrue(Files.readString(serverLog.toPath()).contains("received 1602: user alice, serverId 3"));
		assertEquals(720 * 60, setting().getDelay("delaySystem"));
		assertEquals(480 * 60, setting().getDelay("delaySystemStart"));
		List<ScheduledAlarm> alarms = shadowOf(host.alarmManager).getScheduledAlarms();
		// The rescheduled alarm replaces the first, so only one remains.
		assertEquals(1, alarms.size());
		assertEquals(720 * 60 * 1000L, alarms.get(0).interval);
		assertStartsAt(alarms.get(0), 8, 0);
		assertOneNotification(0, "(2)t2", "(2)ti2", "b2");
	}

	@Test
	public void reminderClosesTheConnectionWhenTheServerSendsNoWholePacket() throws Exception
	{
		// A listener that never answers; backlog 1 holds the receiver's connection until accept is
		// called below.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			host.call("alarm", "SET_SETTING", object("server", "127.0.0.1", "port", silent.getLocalPort(), "user",
					"alice", "serverId", 3, "packageName", host.app.getPackageName()));
			host.call("alarm", "SET_ALARM", "delayUser", 60);
			host.fire(shadowOf(host.alarmManager).peekNextScheduledAlarm());
			try (Socket accepted = silent.accept())
			{
				// Bounds this test if the receiver never closes its side.
				accepted.setSoTimeout(5000);
				// The request, then the end of the stream once the receiver's read times out
				assertTrue(accepted.getInputStream().readAllBytes().length > 0);
			}
		}
		// Without a whole reply packet, nothing is posted.
		assertEquals(0, host.notificationManager.getActiveNotifications().length);
	}

	@Test
	public void noConnectionWhileASettingIsMissingTheDelayIsZeroOrTheAppIsActive() throws Exception
	{
		startServer("plain", "t|ti|b");
		// Overrides startServer's packageName with an empty one, which counts as a missing
		// setting.
		host.call("alarm", "SET_SETTING", object("server", "127.0.0.1", "packageName", ""));
		host.call("alarm", "SET_ALARM", "delayUser", 60);
		host.fire(shadowOf(host.alarmManager).peekNextScheduledAlarm());
		host.call("alarm", "SET_SETTING", object("packageName", host.app.getPackageName()));
		// Everything is set, but a delay of 0 prevents the connection.
		host.call("alarm", "SET_ALARM", "delayUser", 0);
		host.fire(shadowOf(host.alarmManager).peekNextScheduledAlarm());
		// An active app prevents the connection as well.
		host.call("alarm", "SET_SETTING", object("active", 1));
		host.call("alarm", "SET_ALARM", "delayUser", 60);
		host.fire(shadowOf(host.alarmManager).peekNextScheduledAlarm());
		// None of the three fires reached the server: its log holds "listening" but no "received".
		assertFalse(Files.readString(serverLog.toPath()).contains("received"));
		assertEquals(0, host.notificationManager.getActiveNotifications().length);
		host.call("alarm", "SET_SETTING", object("active", 0));
		// The delayUser 60 alarm is still the next one, so the same fire now reaches the server.
		host.fire(shadowOf(host.alarmManager).peekNextScheduledAlarm());
		assertTrue(Files.readString(serverLog.toPath()).contains("received 1601"));
	}

	/** Starts the reminder server stand-in on a free loopback port and points the settings at it. */
	private void startServer(String... replyArgs) throws Exception
	{
		int port;
		// Port 0 lets the OS pick a free port, which is closed again so the child JVM can bind it.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		serverLog = File.createTempFile("server", ".log");
		// Interval 720 and start 480 minutes; replyArgs supply plain or zlib and the
		// ticker|title|body messages.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
				"-cp", "target/classes", "server.ReminderServer", String.valueOf(port), "720", "480"));
		command.addAll(Arrays.asList(replyArgs));
		server = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(serverLog).start();
		// Polls at most 200 times 50 ms, ten seconds, for the listening line; if it never appears,
		// the later assertions fail.
		for (int i = 0; i < 200 && !Files.readString(serverLog.toPath()).contains("listening"); i++)
			Thread.sleep(50);
		host.call("alarm", "SET_SETTING", object("server", "127.0.0.1", "port", port, "user", "alice",
				"serverId", 3, "packageName", host.app.getPackageName()));
	}

	private Notification assertOneNotification(int id, String ticker, String title, String text)
	{
		// Exactly one notification must be active, with the given id, ticker, title and text.
		StatusBarNotification[] posted = host.notificationManager.getActiveNotifications();
		assertEquals(1, posted.length);
		assertEquals(id, posted[0].getId());
		Notification notification = posted[0].getNotification();
		assertEquals(ticker, notification.tickerText.toString());
		assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		return notification;
	}

	private static void assertStartsAt(ScheduledAlarm alarm, int hour, int minute)
	{
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(alarm.triggerAtTime);
		long now = System.currentTimeMillis();
		// The trigger must lie in the next 24 hours: at 09:00, an 08:30 start lands tomorrow, and
		// midnight always lands tomorrow.
		assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 86400 * 1000L);
		// Hour and minute are read in the default time zone, the same one Calendar.getInstance
		// uses.
		assertEquals(hour, start.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, start.get(Calendar.MINUTE));
		assertEquals(0, start.get(Calendar.SECOND));
	}

	private static Map<String, FREObject> object(Object... properties)
	{
		Map<String, FREObject> object = new HashMap<String, FREObject>();
		// Alternating name and value arguments; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < properties.length; i += 2)
			object.put((String) properties[i], new FREObject(properties[i + 1]));
		return object;
	}

	private static String receiver(ScheduledAlarm alarm)
	{
		// The class name of the component the alarm's PendingIntent was built for.
		return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
	}

	private Setting setting()
	{
		// Read through createSetting with the Application, where SetSettingFun passes the
		// Activity.
		return Setting.createSetting(host.app);
	}

	private static File counter()
	{
		// The file that Service1's counting writes under external storage.
		return new File(Environment.getExternalStorageDirectory(), "counter.txt");
	}
}
