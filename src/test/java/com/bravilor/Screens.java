package com.bravilor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app as a user does: starts MainActivity as Android does, passes the launcher, opens
 * drawer sections, and waits for the background tasks that talk to the local site.
 */
public final class Screens {

	private Screens() {
	}

	/**
	 * MainActivity started, its launcher passed: the main screen with the job search. A phone's screen, in touch mode (else
	 * a list keeps a selection and jumps to the top when its data changes); its networks named as a device names them
	 * (Robolectric's have no type name, which isNetworkAvailable reads).
	 */
	public static MainActivity launch() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		for (NetworkInfo info : activity.getSystemService(ConnectivityManager.class).getAllNetworkInfo())
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		return activity;
	}

	/** launch() with the local site started, once the activity has its session. */
	public static MainActivity launchWithSession() throws Exception {
		LocalSite.start();
		MainActivity activity = launch();
		waitFor(() -> activity.getSessionCookie() != null);
		return activity;
	}

	/** Connects or disconnects the device's networks. */
	public static void network(MainActivity activity, boolean connected) {
		for (NetworkInfo info : activity.getSystemService(ConnectivityManager.class).getAllNetworkInfo())
			shadowOf(info).setConnectionStatus(connected);
	}

	/** Taps a section of the navigation drawer. */
	public static Fragment open(MainActivity activity, int section) {
		ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		drawer.performItemClick(drawer.getChildAt(section), section, section);
		idle();
		return current(activity);
	}

	public static Fragment current(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** A view of the current screen. */
	public static <T extends View> T view(MainActivity activity, int id) {
		return current(activity).getView().findViewById(id);
	}

	/** Taps a view of the current screen. */
	public static void click(MainActivity activity, int id) {
		view(activity, id).performClick();
		idle();
	}

	/** Taps a row of a list. */
	public static void tapRow(ListView list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	/** Presses Back that many times. */
	public static void back(MainActivity activity, int times) {
		for (int i = 0; i < times; i++) {
			activity.onBackPressed();
			idle();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, moving its clock on, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/** Whether a view of the tree shows this text. */
	public static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/** Runs the main looper for that long in real time (for work that should not come). */
	public static void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Selects the last row (a paged list loads its next page there), then waits for the list to have that many rows. */
	public static void scrollToEnd(ListView list, int rows) {
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> list.getAdapter().getCount() == rows);
	}

	/** The message of the latest alert dialog, which shows. */
	public static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	/** The texts a row of a list shows, each followed by "|". */
	public static String rowText(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The rows' texts of a whole list. */
	public static String rowsText(ListView list) {
		return rowsText(list, 0, list.getAdapter().getCount());
	}

	public static String rowsText(ListView list, int from, int to) {
		StringBuilder s = new StringBuilder();
		for (int i = from; i < to; i++)
			s.append(rowText(list, i));
		return s.toString();
	}

	/** The text of one view in the first rows (while the list has them), each followed by "|". */
	public static String columnText(ListView list, int id, int rows) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < Math.min(rows, list.getAdapter().getCount()); i++)
			s.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText()).append('|');
		return s.toString();
	}

	private static String texts(View view) {
		StringBuilder s = new StringBuilder();
		if (view instanceof TextView)
			s.append(((TextView) view).getText()).append('|');
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				s.append(texts(((ViewGroup) view).getChildAt(i)));
		return s.toString();
	}

	/** Runs the action while the app's downloads wait to start (a slow network), then lets them go. */
	public static void whileDownloadsWait(Runnable action) {
		CountDownLatch held = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		try {
			action.run();
		} finally {
			held.countDown();
		}
	}
}
