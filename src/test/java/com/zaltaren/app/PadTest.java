package com.zaltaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.hotel.R;

import stub.PadServer;
import stub.Store;

/** Runs the app against the stand-ins: one domain for every class (URLs keeps it), seed data anew each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class PadTest {
	static final String DOMAIN = "http://pad.hotel.example/";

	@BeforeClass
	public static void server() {
		AppStart.domain = DOMAIN;
		// URLs keeps the domain it first sees, so it is loaded here, after the domain is set and
		// before any test runs.
		URLs.HOST.length();
		PadServer.start();
	}

	@Before
	public void seed() {
		// The domain is static: a test that changed it would otherwise leave its value for the
		// next one.
		AppStart.domain = DOMAIN;
		PadServer.down = false;
		PadServer.answer = null;
		Store.reset();
	}

	/** Idles the main looper until the condition holds: the app's requests run on their own threads. */
	protected static void waitFor(BooleanSupplier done) {
		// The limit is 20 seconds of wall time, not looper time, because the replies come from
		// real threads.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling comes before the check, so results that workers posted to the main looper
			// have run when it is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// The latest toast and dialog usually tell where the app stopped.
				throw new AssertionError("timed out; toast " + ShadowToast.getTextOfLatestToast() + ", dialog " + dialog());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until every request that the app's worker threads sent has been answered and its answer shown. */
	protected static void settle() {
		// Unnamed Java threads are named "Thread-N", so this waits for the app's unnamed workers
		// only; threads given other names are not waited for.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Thread-")));
		// One more idle runs what the last worker posted just before it ended.
		waitFor(() -> true);
	}

	/** Lets the main looper draw a frame, so views are measured and laid out as on screen. */
	protected static void layout() {
		// Moving the clock 100 ms lets pending frames run, so sizes and positions are set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The row's name ends before its price begins. */
	protected static void apart(AbsListView rows, int i) {
		layout();
		View row = rows.getChildAt(i);
		// getChildAt counts only the rows on screen and gives null past them, so row i must be
		// visible.
		assertTrue(row.findViewById(R.id.food_name_2).getRight() <= row.findViewById(R.id.food_price_2).getLeft());
	}

	/** The dialog's class list stands on the dark ground that its near-white names need. */
	protected static void darkClasses(Dialog d) {
		// The background must be a ColorDrawable, or the cast throws.
		assertEquals(d.getContext().getResources().getColor(R.color.dark_bg),
				((ColorDrawable) d.findViewById(R.id.dialog_menu_class).getBackground()).getColor());
	}

	/** The screen's view once it is made: parts of some screens are made when a reply arrives. */
	protected static <T extends View> T view(Activity a, int id) {
		waitFor(() -> a.findViewById(id) != null);
		return a.findViewById(id);
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Signs a staff member in as LoginActivity does with the server's reply. */
	protected static AppContext staff(String info) {
		AppContext app = (AppContext) org.robolectric.RuntimeEnvironment.getApplication();
		app.loginSystem(info, "1");
		return app;
	}

	/** Signs the staff in and opens the table for 4 on the server, keeping it in AppContext as Main does. */
	protected static AppContext open(String staff, int tid) throws Exception {
		AppContext app = staff(staff);
		Map<String, String> m = new HashMap<>();
		m.put("table_id", tid + "");
		m.put("people_num", "4");
		m.put("duty", "1");
		// The reply is "people###trade number"; without "###" r[1] throws. People is always 4
		// here.
		String[] r = HttpUtil.postRequest(URLs.OPEN_TABLE, m).split("###");
		app.setCurrentTab(tid);
		app.setTableName(Store.table(tid).name);
		app.setPeopleNum(r[0] + "位");
		app.setTableStatus("1");
		app.setTradeNo(r[1]);
		return app;
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Reseeds the stand-in server from its seed file with the rows changed, as another restaurant's setup would have them. */
	protected static void reseed(java.util.function.Consumer<java.util.List<String>> change) throws java.io.IOException {
		// The default path is relative to the working directory.
		String was = System.getProperty("stub.seed", "stubs/seed.txt");
		java.util.List<String> rows = java.nio.file.Files.readAllLines(java.nio.file.Paths.get(was));
		change.accept(rows);
		java.nio.file.Path seed = java.nio.file.Files.createTempFile("seed", ".txt");
		java.nio.file.Files.write(seed, rows);
		// Store.reset runs while the property names the changed copy. The finally puts the old
		// path back and deletes the copy even when the reset fails, so later tests seed as usual.
		System.setProperty("stub.seed", seed.toString());
		try {
			Store.reset();
		} finally {
			System.setProperty("stub.seed", was);
			java.nio.file.Files.delete(seed);
		}
	}

	/** Seeds the stand-in anew without the rows of that kind, as a server that has none of them. */
	protected static void seedWithout(String kind) throws java.io.IOException {
		// The bar keeps a kind from also removing kinds whose names begin with it.
		reseed(rows -> rows.removeIf(s -> s.startsWith(kind + "|")));
	}
}
