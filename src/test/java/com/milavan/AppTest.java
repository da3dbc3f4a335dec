/*
 * Base class for the app's Robolectric tests. It starts BackendServer once per test class and
 * stops it afterwards. Before every test it clears the app's static singletons, mounts external
 * storage and grants the manifest permissions. Its static helpers are how tests drive asynchronous
 * code: await polls a condition while idling the main looper, nextStarted and launch step from one
 * activity to the next, answering swaps the server out for a bare-status responder, and texts
 * collects what a screen shows.
 */
package com.milavan;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

/**
 * Base of the app's tests: Robolectric is the host, the replacement server runs on 127.0.0.1:80 (fresh from the
 * seed for each test class), each test is a new process (the app's singletons are cleared) on a device with an SD
 * card, and the permissions of the manifest are granted as an install would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		BackendServer.stop();
	}

	/** The singletons of the app's process: a new test is a new process. */
	private static final String[][] SINGLETONS = { { "com.comm.db.DBHelper", "helper" },
			{ "com.comm.file.FileUtil", "instance" }, { "com.comm.function.DetectionVersion", "instance" },
			{ "com.milavan.biz.MutualBiz", "singleton" }, { "com.milavan.biz.StoryBiz", "instance" },
			{ "com.milavan.biz.ComicBiz", "instance" }, { "com.milavan.service.MediaPlayerService", "mPlayer" } };

	@Before
	public void newProcessWithSdCard() throws Exception {
		for (String[] singleton : SINGLETONS) {
			Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			field.setAccessible(true);
			// The target is null because the fields are static.
			field.set(null, null);
		}
		// Code that checks external storage sees it as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET, Manifest.permission.SEND_SMS);
	}

	/** Runs the main looper and waits for worker threads until the condition holds (20 s at most). */
	public static <T> T await(Callable<T> condition) throws Exception {
		// The deadline is 20000 ms from now, so a condition that never holds fails with an
		// AssertionError instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// Only null and Boolean.FALSE mean "not yet"; any other value, including Boolean.TRUE
			// or an empty list, ends the wait and is returned.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// The pause gives worker threads time to progress before the next idle and check.
			Thread.sleep(50);
		}
	}

	/** The call while the server's address answers each request with the status and no body; then the server from its seed. */
	public static <T> T answering(int status, Callable<T> call) throws Exception {
		// The seeded server has to stop first to free port 80, which the temporary server binds.
		BackendServer.stop();
		// This is the same address the seeded server uses, so the app reaches it without any
		// change; the backend.ip property overrides 127.0.0.1.
		HttpServer stand = HttpServer.create(new InetSocketAddress(System.getProperty("backend.ip", "127.0.0.1"), 80), 0);
		// A length of -1 sends headers only, so every request gets the status and an empty body.
		stand.createContext("/", ex -> { ex.sendResponseHeaders(status, -1); ex.close(); });
		stand.start();
		try {
			return call.call();
		} finally {
			// finally restarts the server from its seed even if the call throws; data the class
			// changed on the server before this point is not carried over.
			stand.stop(0);
			BackendServer.start();
		}
	}

	/** Waits for the next activity that the given one starts. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		return await(new Callable<Intent>() {
			public Intent call() {
				// This stays null until the activity starts another, which keeps await polling;
				// each call takes the intent it returns off the queue.
				return shadowOf(activity).getNextStartedActivity();
			}
		});
	}

	/** Creates, starts and resumes the activity for the intent, as the system would. */
	public static <A extends Activity> A launch(Class<A> type, Intent intent) {
		// setup() runs create, start, postCreate and resume, then makes the activity visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts of the visible TextViews (buttons included) under the view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			// Blank texts are skipped and newlines become spaces, so each text prints on one line.
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString().trim().replace('\n', ' '));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
