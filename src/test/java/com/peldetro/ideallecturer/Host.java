package com.peldetro.ideallecturer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.peldetro.ideallecturer.http.Download;
import com.peldetro.ideallecturer.http.Upload;
import com.peldetro.ideallecturer.screencontrol.LaserPenSocket;
import com.peldetro.ideallecturer.screencontrol.MulticastReceiveSocket;
import com.peldetro.ideallecturer.screencontrol.PaintPicSocket;
import com.peldetro.ideallecturer.screencontrol.PcTogetherPaintSocket;
import com.peldetro.ideallecturer.screencontrol.TouchPadSocket;
import com.peldetro.ideallecturer.service.BackGroundService;
import com.peldetro.ideallecturer.util.DownloadUtils;
import com.peldetro.ideallecturer.util.SQLiteUtils;
import com.peldetro.ideallecturer.util.SharePreferenceUtils;

import lecturepc.LecturePc;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The Android host's part of a run under Robolectric, as a test rule. context.startService only
 * records its intent: pump() hands each recorded intent to the one BackGroundService (built on the
 * first, destroyed after stopSelf) and idles the main looper, so EventBus main-thread events and
 * main-thread callbacks run. await() pumps until a condition holds. Activities that the app starts
 * are recorded too; follow() runs the next one, and finished ones are destroyed. pc() starts the lecture PC stand-in in a temporary
 * folder. All of it is closed after the test, and the app's process ended (endProcess).
 */
public class Host extends ExternalResource {
	public final TemporaryFolder dir = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> activities = new ArrayList<>();
	private ServiceController<BackGroundService> service;
	private LecturePc pc;
	private int startId;

	@Override
	protected void before() throws Throwable {
		dir.create();
	}

	/** The stand-in; its folders are dir/slides, dir/uploads and dir/updates. */
	public LecturePc pc() throws Exception {
		if (pc == null) {
			pc = new LecturePc(folder("slides"), folder("uploads"), folder("updates"));
		}
		return pc;
	}

	public File folder(String name) throws IOException {
		File f = new File(dir.getRoot(), name);
		return f.isDirectory() ? f : dir.newFolder(name);
	}

	/** Idles the main looper, destroys finished activities, hands each recorded service intent to the service. */
	public void pump() {
		shadowOf(Looper.getMainLooper()).idle();
		stopped();
		for (ActivityController<?> c : activities) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (service == null) {
				service = Robolectric.buildService(BackGroundService.class, i).create();
			}
			service.withIntent(i).startCommand(0, ++startId);
			stopped();
			shadowOf(Looper.getMainLooper()).idle();
		}
		stopped();
	}

	private void stopped() {
		if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
			service = null;
		}
	}

	public BackGroundService service() {
		return service == null ? null : service.get();
	}

	/** Pumps, letting the main looper's clock follow real time, until done holds (15 s at most). */
	public void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			pump();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs an activity for this intent as the host does: created, started, resumed, visible. */
	public <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		activities.add(c);
		return c.setup().get();
	}

	public <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	/** Recreates the activity as a configuration change does (the phone turned); returns the new one. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T recreate(T activity) {
		for (ActivityController<?> c : activities) {
			if (c.get() == activity) {
				return (T) c.recreate().get();
			}
		}
		throw new AssertionError("not run by the host: " + activity);
	}

	/** The next start of an activity of this type that the app asked for, skipping others; null if none. */
	public Intent started(Class<? extends Activity> type) {
		return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
	}

	public Intent started(Predicate<Intent> wanted) {
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (wanted.test(i)) {
				return i;
			}
		}
		return null;
	}

	/** Waits until the app starts an activity of this type and runs it. */
	public <T extends Activity> T follow(Class<T> type) {
		Intent[] i = new Intent[1];
		await(type.getSimpleName() + " started", () -> (i[0] = started(type)) != null);
		assertNotNull(i[0]);
		return start(type, i[0]);
	}

	@Override
	protected void after() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).get().isDestroyed()) {
				activities.get(i).pause().stop().destroy();
			}
		}
		if (service != null) {
			service.destroy();
		}
		if (pc != null) {
			pc.close();
		}
		dir.delete();
		endProcess();
	}

	/**
	 * Robolectric keeps the app's classes from test to test, so their statics outlive a test. Ends
	 * the app's process as the system would: the sockets and transfers it left open are closed and
	 * its singletons, which hold the test's context, database and preferences, are dropped.
	 */
	private static void endProcess() {
		for (Class<?> c : new Class<?>[] {PaintPicSocket.class, PcTogetherPaintSocket.class, TouchPadSocket.class,
				LaserPenSocket.class, MulticastReceiveSocket.class, Upload.class, Download.class, SQLiteUtils.class,
				SharePreferenceUtils.class, DownloadUtils.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					try {
						f.setAccessible(true);
						Object instance = f.get(null);
						for (Method m : c.getMethods()) {
							if (instance != null && m.getParameterCount() == 0
									&& (m.getName().equals("close") || m.getName().equals("cancelAll"))) {
								m.invoke(instance);
							}
						}
						f.set(null, null);
					} catch (ReflectiveOperationException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
	}
}
