package com.jalvovio.crono;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalvovio.crono.activities.MultipleChronoTimerList;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.fragments.Chrono;
import com.jalvovio.crono.fragments.Countdown;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helpers: the host's part that Robolectric leaves out (running started services and
 * telling the activity manager which run), and a reset of the app's static state between tests.
 */
public final class TestSupport
{
	/**
	 * Services created here, keyed by class name in the order they were created. publishRunning
	 * reports exactly this set.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

	private TestSupport() { }

	public static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (background tasks post their results). */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		// Polls at most 500 times at 10 ms each, about five seconds. If the condition never holds
		// it returns without failing, so the caller's assertions report the problem.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			idle();
		}
	}

	/**
	 * Hands every intent passed to startService to its service, as Android would, creating the
	 * service on its first command and dropping it once it stops itself.
	 */
	@SuppressWarnings("unchecked")
	public static void runServices() throws Exception
	{
		Intent intent;
		// Loops until no start is pending, so commands issued while handling one are delivered
		// too.
		while ((intent = shadowOf(app()).getNextStartedService()) != null)
		{
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null)
			{
				// The first command creates the service with its intent, and later commands reuse
				// that instance.
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			// Every command is delivered with flags 0 and startId 1.
			controller.withIntent(intent).startCommand(0, 1);
			// A service that stopped itself is destroyed and dropped, so the next start creates a
			// new one.
			if (shadowOf(controller.get()).isStoppedBySelf())
			{
				controller.destroy();
				services.remove(name);
			}
			// After each command, the activity manager's list is updated to match the map.
			publishRunning();
			idle();
		}
	}

	public static <T extends Service> T service(Class<T> type)
	{
		ServiceController<? extends Service> controller = services.get(type.getName());
		// Returns null when the service was never started or has been stopped.
		return controller == null ? null : type.cast(controller.get());
	}

	/** Stops a service from outside, as the system may. */
	public static void stop(Class<? extends Service> type)
	{
		// Throws NullPointerException when the service is not in the map.
		services.remove(type.getName()).destroy();
		publishRunning();
	}

	private static void publishRunning()
	{
		// Only the component name is set on each entry.
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (String name : services.keySet())
		{
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app(), name);
			running.add(info);
		}
		ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setServices(running);
	}

	/** Resets what the app keeps in static fields, so each test starts as a fresh process. */
	public static void reset() throws Exception
	{
		// Nulling the cached database and settings holders means the next test cannot see the old
		// objects.
		services.clear();
		setStatic(AlarmHelper.class, "mDatabaseManager", null);
		setStatic(AlarmHelper.class, "mSettingsStore", null);
		AlarmHelper.precision = 1;
		Chrono.chronoId = 0;
		Countdown.countdownId = 0;
		Countdown.remainingTime = 0;
		Countdown.millisecondsToStart = 0;
		MainActivity.currentPage = 0;
		MultipleChronoTimerList.listType = 0;
		// Fields are reached by name, so a renamed class or field makes every tearDown throw.
		setStatic(Class.forName("com.jalvovio.crono.preferences.AlarmConfigFragments"), "selectedAlarm", null);
		setStatic(Class.forName("com.jalvovio.crono.cronohelper.WakeLockHelper"), "wakeLock", null);
		setStatic(Class.forName("com.a.a.a.a.d"), "ownedSkuForTest", null);
	}

	private static void setStatic(Class<?> type, String field, Object value) throws Exception
	{
		// setAccessible lets private static fields be written.
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}
}
