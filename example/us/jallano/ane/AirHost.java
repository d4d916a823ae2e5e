package us.jallano.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import us.jallano.ane.service.Service1;
import us.jallano.ane.utils.Setting;

/**
 * Plays the AIR runtime's part under Robolectric, the Android host: loads the extension by its
 * initializer's name, creates the contexts that the calls name and calls their functions by name,
 * and does what the AIR app and Android do for the code. One call a line, lines split by ';':
 * mvn -q test -Dtest=AirHost -Dcalls='service OPEN_SERVICE 1; wait 3; service CLOSE_SERVICE'
 * A whole number is an int, k=v,k=v an object, anything else a String; "TYPE dispose" disposes a
 * context; "wait N" moves Android's clock N seconds; "fire" delivers the next alarm at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost
{
	public final List<String> events = new ArrayList<String>();
	public Application app;
	public AlarmManager alarmManager;
	public NotificationManager notificationManager;
	private final Map<String, FREContext> _contexts = new HashMap<String, FREContext>();
	private Activity _activity;
	private FREExtension _extension;
	private ServiceController<Service1> _service;

	@Before
	public void start() throws Exception
	{
		// A static field can outlive the application that Robolectric gives each test, so it is
		// cleared before anything reads the settings.
		Setting._setting = null;
		app = RuntimeEnvironment.getApplication();
		alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Built through create, start and resume; every context gets this Activity as
		// getActivity(), and SetSettingFun passes it to Setting.
		_activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The AIR app's launch activity, which notifications open
		ComponentName launcher = new ComponentName(app.getPackageName(), "AppEntry");
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		packageManager.addActivityIfNotPresent(launcher);
		// MAIN with LAUNCHER, so a query for the package's launcher activity resolves to AppEntry.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(launcher, filter);
		_extension = (FREExtension) Class.forName("us.jallano.ane.SGExt").getDeclaredConstructor().newInstance();
		// initialize() runs once, before any createContext, in the order that FREExtension
		// describes.
		_extension.initialize();
	}

	/** The context of this type, created once; null for a type that the extension lacks. */
	public FREContext context(String type)
	{
		// containsKey, not a null check: a type the extension lacks is stored as null, so
		// createContext is asked only once per type.
		if (!_contexts.containsKey(type))
		{
			FREContext context = _extension.createContext(type);
			if (context != null)
				context.setHost(_activity, (code, level) -> {
					events.add(code);
					System.out.println("status event: " + code + " (" + level + ")");
				});
			_contexts.put(type, context);
		}
		return _contexts.get(type);
	}

	/** Calls a context's function by name, then starts or stops Service1 as Android would. */
	public void call(String type, String function, Object... args) throws Exception
	{
		// A Map argument becomes an object whose properties are already FREObjects, as value() and
		// SGExtTest.object() build them.
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++)
			objects[i] = new FREObject(args[i]);
		FREContext context = context(type);
		if (context == null)
			System.out.println("no context of type " + type);
		else if (function.equals("dispose"))
			context.dispose();
		else
			context.getFunctions().get(function).call(context, objects);
		// Robolectric only records startService and stopService, so the service is created and
		// destroyed here after each call, one Service1 at a time; a start while one runs is taken
		// and dropped.
		ShadowApplication application = shadowOf(app);
		Intent started = application.getNextStartedService();
		if (started != null && _service == null)
			_service = Robolectric.buildService(Service1.class, started).create();
		if (application.getNextStoppedService() != null && _service != null)
		{
			_service.destroy();
			_service = null;
		}
	}

	/** Moves Android's clock second by second; the alarms that come due fire. */
	public void waitSeconds(int seconds) throws InterruptedException
	{
		// One second a step, so the looper's delayed tasks and the alarm checks interleave: "wait
		// 3" gives three checks, not one.
		for (int i = 0; i < seconds; i++)
		{
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// RTC alarms hold wall-clock milliseconds and the ELAPSED ones milliseconds since
			// boot, so each is compared with its own clock; a trigger of 0 is due at the first
			// check.
			for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms())
				if (alarm.triggerAtTime <= (alarm.type == AlarmManager.RTC_WAKEUP || alarm.type == AlarmManager.RTC
						? System.currentTimeMillis() : SystemClock.elapsedRealtime()))
					fire(alarm);
		}
	}

	/** Delivers an alarm's broadcast to its receiver and waits, bounded, for the threads it starts. */
	public void fire(ScheduledAlarm alarm) throws InterruptedException
	{
		// Threads alive before the broadcast are left alone; only the ones it starts are joined,
		// each for at most 10 s.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		shadowOf(alarmManager).fireAlarm(alarm);
		// Runs the broadcast delivery queued on the main looper.
		ShadowLooper.idleMainLooper();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread))
				thread.join(10000);
	}

	@Test
	public void run() throws Exception
	{
		for (String line : System.getProperty("calls", "").split(";"))
		{
			String[] words = line.trim().split("\\s+");
			// Without -Dcalls the single empty line splits into [""] and is skipped, so only the
			// summary below prints.
			if (words[0].equals("wait"))
				waitSeconds(Integer.parseInt(words[1]));
			else if (words[0].equals("fire"))
				fire(shadowOf(alarmManager).peekNextScheduledAlarm());
			else if (words.length > 1)
				call(words[0], words[1], Arrays.stream(words, 2, words.length).map(AirHost::value).toArray());
		}
		System.out.println("settings: " + Setting.createSetting(app));
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms())
			System.out.println("alarm: type " + alarm.type + ", first trigger " + alarm.triggerAtTime + ", interval "
					+ alarm.interval + ", receiver " + shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		for (StatusBarNotification posted : notificationManager.getActiveNotifications())
		{
			Notification notification = posted.getNotification();
			System.out.println("notification " + posted.getId() + ": ticker " + notification.tickerText + ", title "
					+ notification.extras.get(Notification.EXTRA_TITLE) + ", text " + notification.extras.get(Notification.EXTRA_TEXT));
		}
		File counter = new File(Environment.getExternalStorageDirectory(), "counter.txt");
		if (counter.exists())
			System.out.println("counter.txt: " + Files.readString(counter.toPath()));
	}

	private static Object value(String word)
	{
		// A number outside int range still matches here, and Integer.valueOf then throws
		// NumberFormatException.
		if (word.matches("-?\\d+"))
			return Integer.valueOf(word);
		// Pairs split at ',' and each at its first '=': "id=7,title=Gift" gives {id: 7, title:
		// "Gift"}, "a=b=c" gives {a: {b: "c"}}, and a pair without '=' throws.
		if (!word.contains("="))
			return word;
		Map<String, FREObject> object = new HashMap<String, FREObject>();
		for (String pair : word.split(","))
			object.put(pair.substring(0, pair.indexOf('=')), new FREObject(value(pair.substring(pair.indexOf('=') + 1))));
		return object;
	}
}
