/*
 * Robolectric tests of the table screen Main, run against PadServer and its Store. Each test sets
 * a staff record and starts Main (often through main()). It then waits in tables() until the
 * grid's adapter holds the expected tables. Only after that does it tap areas, tables or dialog
 * entries. Results are checked three ways: on screen, in the AppContext fields, and in Store's
 * tables, trades and print jobs. Store, the application object and the static
 * ListViewTableClass.curPos persist across steps, so each test depends on the order of its own
 * calls.
 */
package com.zaltaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.adapter.ListViewTableClass;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.ui.IndexActivity;
import com.zaltaren.app.ui.Main;
import com.zaltaren.app.ui.MenuList;
import com.zaltaren.app.ui.PostCard;
import com.zaltaren.hotel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stub.PadServer;
import stub.Store;

public class Issue3TablesTest extends PadTest {
	private static GridView grid(Activity a) {
		// Looked up on every call, so after a recreate or a fresh start the grid of the current
		// activity is the one read.
		return (GridView) a.findViewById(R.id.table_grid);
	}

	/** Waits until the grid shows n tables, the first named first; returns the grid's adapter. */
	private static ListAdapter tables(Activity a, int n, String first) {
		// The null checks come first because the grid or its adapter may not exist yet while
		// tables load. Matching the first name as well as the count stops a stale adapter from
		// passing. For example, after switching to a two-table area, the old three-table adapter
		// fails on count, and an old adapter of equal size fails on name.
		waitFor(() -> grid(a) != null && grid(a).getAdapter() != null && grid(a).getAdapter().getCount() == n
				&& first.equals(cell(a, 0, R.id.table_item_name)));
		return grid(a).getAdapter();
	}

	private static String cell(Activity a, int pos, int id) {
		// Builds a fresh row through getView with no view to reuse, so a cell can be read even
		// when its row is not laid out.
		return ((TextView) grid(a).getAdapter().getView(pos, null, grid(a)).findViewById(id)).getText().toString();
	}

	private static Main main() {
		// The staff record is set before Main starts. The same record is used by most tests here.
		staff("1###王经理###1###1###1###1###1");
		Main m = start(Main.class, null);
		// Returns only once the first area's three tables are shown with A01 first, so callers can
		// read cells at once.
		tables(m, 3, "A01");
		return m;
	}

	private static void areaTap(Activity a, int pos) {
		((ListView) a.findViewById(R.id.tab_cls_listview)).performItemClick(null, pos, pos);
	}

	/** Long-presses a table and picks an entry of its menu; returns the menu's entry count. */
	private static int menu(Activity a, int table, int item) {
		GridView g = grid(a);
		// Calls the long-click listener directly with a null view and the table's position as both
		// position and id, as areaTap does for item clicks.
		g.getOnItemLongClickListener().onItemLongClick(g, null, table, table);
		ListView l = (ListView) dialog().findViewById(R.id.order_item_menu);
		int n = l.getAdapter().getCount();
		// A negative item only opens the menu to count its entries and leaves the dialog showing;
		// splitTable dismisses it itself.
		if (item >= 0) {
			l.performItemClick(null, item, item);
		}
		return n;
	}

	private static void type(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	/**
	 * Opens a table on the server directly, without the UI, so a test can start from a busy table.
	 * The raw reply is returned; enterOpenTable splits it on "###" and finds the trade number in
	 * field 1.
	 */
	private static String open(int tid, int people) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("table_id", tid + "");
		p.put("people_num", people + "");
		p.put("duty", "1");
		return HttpUtil.postRequest(URLs.OPEN_TABLE, p);
	}

	private static String nextClass(Activity a) {
		Intent i = next(a);
		// Null when the activity started no screen.
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void browseAreasAndTables() {
		IndexActivity index = start(IndexActivity.class, null);
		click(index.getWindow().getDecorView(), R.id.open_table);
		// The open-table button on the index screen leads to Main; that same intent is used to
		// start it.
		Intent i = next(index);
		assertEquals(Main.class.getName(), i.getComponent().getClassName());
		staff("1###王经理###1###1###1###1###1");
		Main m = start(Main.class, i);
		ListView areas = (ListView) m.findViewById(R.id.tab_cls_listview);
		tables(m, 3, "A01");
		assertEquals(3, areas.getAdapter().getCount());
		// The third table of the first area is free.
		assertEquals("空闲", cell(m, 2, R.id.table_item_state));
		areaTap(m, 1);
		// Area 1 holds two tables, the first being Store.table(4).
		tables(m, 2, Store.table(4).name);
		// Lays out the area list so getChildAt returns its rows.
		layout();
		// The selected area's text turns white while the others stay at rgb(70,70,70).
		assertEquals(Color.WHITE, ((TextView) areas.getChildAt(1)).getCurrentTextColor());
		assertEquals(Color.rgb(70, 70, 70), ((TextView) areas.getChildAt(0)).getCurrentTextColor());
		assertEquals("兰花厅", cell(m, 1, R.id.table_item_name));
		click(m.getWindow().getDecorView(), R.id.go_back);
		assertEquals(IndexActivity.class.getName(), nextClass(m));
		click(m.getWindow().getDecorView(), R.id.go_index);
		assertEquals(IndexActivity.class.getName(), nextClass(m));
		// Refresh starts Main again and finishes the current one.
		click(m.getWindow().getDecorView(), R.id.refresh_tb);
		assertEquals(Main.class.getName(), nextClass(m));
		assertTrue(m.isFinishing());
	}

	@Test
	public void chosenAreaSurvivesRecreation() {
		staff("1###王经理###1###1###1###1###1");
		// Built through a controller so the same activity can be recreated.
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		tables(c.get(), 3, "A01");
		areaTap(c.get(), 2);
		tables(c.get(), 1, "自助1");
		c.recreate();
		tables(c.get(), 1, "自助1");
		// The static position still names area 2 after recreation, and the new activity shows that
		// area's one table.
		assertEquals(2, ListViewTableClass.curPos);
	}

	@Test
	public void enterOpenTable() throws Exception {
		// Table 2 is opened for 4 people before Main starts, so its cell shows it busy with 4.
		String[] reply = open(2, 4).split("###");
		Main m = main();
		assertEquals("就餐", cell(m, 1, R.id.table_item_state));
		assertEquals("人数：4", cell(m, 1, R.id.table_item_people));
		// Tapping the free table at position 0 starts nothing; tapping the busy one opens
		// MenuList.
		grid(m).performItemClick(null, 0, 0);
		assertNull(next(m));
		grid(m).performItemClick(null, 1, 1);
		assertEquals(MenuList.class.getName(), nextClass(m));
		AppContext app = (AppContext) m.getApplication();
		// The application object now holds table 2's id, name, people, status and the trade number
		// from the open reply.
		assertEquals(2, app.getCurrentTab());
		assertEquals("A02", app.getTableName());
		assertEquals("4", app.getPeopleNum());
		assertEquals("1", app.getTableStatus());
		assertEquals(reply[1], app.getTradeNo());
		assertEquals(Store.table(2).trade, app.getTradeNo());
	}

	@Test
	public void openTable() {
		Main m = main();
		// A free table's menu has two entries; entry 1 asks for the number of people.
		assertEquals(2, menu(m, 0, 1));
		Dialog d = dialog();
		// Both an empty field and "0" give the same prompt, and table 1 stays at status 0.
		d.findViewById(R.id.dialog_ok).performClick();
		assertEquals("请输入人数！", ShadowToast.getTextOfLatestToast());
		type(d, R.id.input_people_num, "0");
		d.findViewById(R.id.dialog_ok).performClick();
		assertEquals("请输入人数！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Store.table(1).status);
		type(d, R.id.input_people_num, "3");
		d.findViewById(R.id.dialog_ok).performClick();
		// Opening goes through the server, so the test waits for Main to finish before checking
		// the next screen.
		waitFor(() -> m.isFinishing());
		assertEquals(MenuList.class.getName(), nextClass(m));
		Store.Table t = Store.table(1);
		assertEquals(1, t.status);
		assertEquals(3, Store.trade(t.trade).people);
		AppContext app = (AppContext) m.getApplication();
		assertEquals(1, app.getCurrentTab());
		// People are stored here with the 位 suffix, unlike the plain count read back for an
		// already open table.
		assertEquals("3位", app.getPeopleNum());
		assertEquals(t.trade, app.getTradeNo());
	}

	private static void quick(Main m, String name, String people) {
		// Opens the by-name dialog, fills the name and people, and presses OK.
		click(m.getWindow().getDecorView(), R.id.open_table_by_input);
		Dialog d = dialog();
		type(d, R.id.table_name, name);
		type(d, R.id.people_num, people);
		d.findViewById(R.id.dialog_ok).performClick();
	}

	@Test
	public void quickOpenByName() throws Exception {
		// A02 is opened first so a busy table can be tried by name.
		open(2, 2);
		Main m = main();
		// An empty name or an empty people count is rejected at once, so the latest toast is read
		// without waiting. Unknown and busy names need a server round trip and are waited for.
		quick(m, "", "2");
		assertEquals(m.getString(R.string.msg_illegal), ShadowToast.getTextOfLatestToast());
		quick(m, "A03", "");
		assertEquals(m.getString(R.string.msg_illegal), ShadowToast.getTextOfLatestToast());
		quick(m, "Z99", "2");
		waitForToast(m.getString(R.string.msg_table_not_exist));
		quick(m, "A02", "2");
		waitForToast(m.getString(R.string.msg_table_busy));
		quick(m, "A03", "5");
		waitFor(() -> m.isFinishing());
		assertEquals(MenuList.class.getName(), nextClass(m));
		Store.Table t = Store.table(3);
		assertEquals(1, t.status);
		assertEquals(5, Store.trade(t.trade).people);
		AppContext app = (AppContext) m.getApplication();
		assertEquals(3, app.getCurrentTab());
		assertEquals("A03", app.getTableName());
		assertEquals("5位", app.getPeopleNum());
		assertEquals(t.trade, app.getTradeNo());
	}

	@Test
	public void splitTable() throws Exception {
		open(2, 2);
		Main m = main();
		// A busy table's menu has one entry. Entry 0 of a free table's menu asks to split it.
		assertEquals(1, menu(m, 1, -1));
		dialog().dismiss();
		menu(m, 0, 0);
		waitFor(() -> dialog().findViewById(R.id.confirm_text) != null);
		Dialog d = dialog();
		// The new table's name is the source's name plus "-1".
		assertEquals("确定从A01分出新台A01-1吗?", ((TextView) d.findViewById(R.id.confirm_text)).getText().toString());
		assertNull(Store.tableByName("A01-1"));
		d.findViewById(R.id.dialog_ok).performClick();
		waitForToast("分台成功");
		// The new table lands in area 1, and the Main started after the split lists it fourth.
		assertEquals(1, Store.tableByName("A01-1").area);
		Intent i = next(m);
		assertEquals(Main.class.getName(), i.getComponent().getClassName());
		Main again = start(Main.class, i);
		tables(again, 4, "A01");
		assertEquals("A01-1", cell(again, 3, R.id.table_item_name));
	}

	/** The network is gone: the stand-in stops until start() is called again. */
	private static void serverDown() throws InterruptedException {
		// Interrupts every thread with this name and waits up to five seconds for each to end.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("stub-server-owner")) {
				t.interrupt();
				t.join(5000);
			}
		}
	}

	@Test
	public void splitWithoutNetwork() throws Exception {
		Main m = main();
		String offline = m.getString(R.string.network_not_connected);
		// The finally block restarts the server so later tests find it running.
		try {
			menu(m, 0, 0);
			waitFor(() -> dialog().findViewById(R.id.confirm_text) != null);
			serverDown();
			// Confirming with the server gone shows the not-connected message.
			dialog().findViewById(R.id.dialog_ok).performClick();
			waitForToast(offline);
			ShadowToast.reset();
			// A second try fails before any confirm dialog appears, and no table was split.
			menu(m, 0, 0);
			waitForToast(offline);
			assertTrue(dialog().findViewById(R.id.confirm_text) == null);
			assertNull(Store.tableByName("A01-1"));
		} finally {
			PadServer.start();
		}
	}

	private static PostCard buffet(String card) {
		// The card number is put into default preferences before Main starts; PostCard shows it.
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("card_no", card).commit();
		Main m = main();
		// Area 2 holds the buffet table. Tapping it announces card mode and starts PostCard with
		// the table's name as title.
		areaTap(m, 2);
		tables(m, 1, "自助1");
		grid(m).performItemClick(null, 0, 0);
		assertEquals("进入自助1刷卡消费模式！", ShadowToast.getTextOfLatestToast());
		Intent i = next(m);
		assertEquals(PostCard.class.getName(), i.getComponent().getClassName());
		PostCard p = start(PostCard.class, i);
		assertEquals("自助1", ((TextView) p.findViewById(R.id.post_title)).getText().toString());
		assertEquals(card, ((TextView) p.findViewById(R.id.card_number)).getText().toString());
		click(p.getWindow().getDecorView(), R.id.ok_post);
		return p;
	}

	private static void confirmMember(String who) {
		// Waits for the member dialog, checks that its text begins with the expected name, then
		// confirms.
		waitFor(() -> dialog().findViewById(R.id.user_info) != null);
		assertTrue(((TextView) dialog().findViewById(R.id.user_info)).getText().toString().startsWith(who));
		dialog().findViewById(R.id.dialog_ok).performClick();
	}

	@Test
	public void buffetCardCharge() {
		// Card 8001 is charged 68.00 and left with 432.00; the first print job ends with both
		// amounts.
		buffet("8001");
		confirmMember("陈先生");
		waitForToast("刷卡成功,余额432.00");
		assertTrue(Store.jobs().get(0).text.endsWith("消费:68.00 余额:432.00"));
	}

	@Test
	public void buffetCardRefused() {
		buffet("8002");
		confirmMember("刘女士");
		// A card without enough balance is refused and queues no print job. An unknown card gets a
		// not-found toast without a member dialog.
		waitForToast("余额不足,余额20.00");
		assertTrue(Store.jobs().isEmpty());
		buffet("9999");
		waitForToast("会员不存在。");
	}
}
