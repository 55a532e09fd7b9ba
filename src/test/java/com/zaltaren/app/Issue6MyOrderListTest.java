/*
 * Drives the table order list screen, and in a few tests its older copy, by pressing views as a
 * user would, then checks what the screen shows and what the server's Store records. Each test
 * first seeds table 1 (A01, 4 guests) through orders() or bak(), which post each dish to the
 * server and only then start the screen and wait for its rows. The row, menu, shown and choose
 * helpers reach rows, dish menus and list dialogs, while waitFor and toast poll until worker
 * replies have reached the screen. Store.lines(1), Store.jobs() and Store.voids() give the
 * server-side result each test asserts on.
 */
package com.zaltaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.ui.ChangeFoodDetail;
import com.zaltaren.app.ui.CopyOfMyOrderList_bak;
import com.zaltaren.app.ui.HandWriteFoodModi;
import com.zaltaren.app.ui.MenuList;
import com.zaltaren.app.ui.MyOrderList;
import com.zaltaren.hotel.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.PadServer;
import stub.Store;

/** Issue 6: the table's order list, its per-dish actions, sending to the kitchen and the open card. */
public class Issue6MyOrderListTest extends PadTest {
	/**
	 * Two staff records for open(). The tests show that BOSS may discount, gift and delete sent
	 * dishes, while WAITER is refused with a no-permission toast. Besides the leading id and the
	 * name, they differ only in their trailing fields.
	 */
	static final String BOSS = "1###王经理###1###1###1###1###1", WAITER = "2###小李###0###0###0###0###0";

	/** Staff signs in, A01 is opened for 4 and the dishes (price id:quantity, "!" = sent) are ordered on the server. */
	static MyOrderList orders(String staff, String... dishes) throws Exception {
		// open() signs the staff in and opens table 1, and order() posts every dish under the
		// trade number it leaves in AppContext.
		AppContext app = open(staff, 1);
		for (String d : dishes) {
			order(app, d);
		}
		// The screen is started only after every dish is on the server, so its first load already
		// holds them all.
		MyOrderList a = start(MyOrderList.class, new Intent(RuntimeEnvironment.getApplication(), MyOrderList.class));
		// Waiting here keeps callers from touching rows before the worker's reply is bound to the
		// list.
		loaded(a, dishes.length);
		return a;
	}

	/**
	 * Posts one dish for table 1 as "id:num" with method 1 and no special method. A trailing "!"
	 * is stripped from the quantity, and the table's newest line is then sent through ADD_ITEM, so
	 * "5:1!" leaves one unit of dish 5 already marked sent. The server must answer "1" or the test
	 * fails here.
	 */
	static void order(AppContext app, String d) throws Exception {
		Map<String, String> m = new HashMap<>();
		m.put("table_id", "1");
		m.put("food_info_id", d.split(":")[0]);
		m.put("food_method_id", "1");
		m.put("food_spe_method", "");
		m.put("add_money", "0");
		m.put("num", d.split(":")[1].replace("!", ""));
		m.put("duty", "1");
		m.put("order_staff", app.getLoginUid() + "");
		m.put("trade_no", app.getTradeNo());
		assertEquals("1", HttpUtil.postRequest(URLs.FOOD_ORDER, m));
		if (d.endsWith("!")) {
			// The dish just posted is the last line of table 1, so that line's id is the one
			// marked sent.
			List<Store.Line> l = Store.lines(1);
			HttpUtil.getRequest(URLs.ADD_ITEM + "/itemID/" + l.get(l.size() - 1).id);
		}
	}

	static void loaded(MyOrderList a, int rows) {
		ListView lv = a.findViewById(R.id.order_listview);
		// The count total is also waited on, so callers that read the totals bar see loaded values
		// rather than an empty field.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows && !text(a, R.id.order_sum_num).isEmpty());
	}

	static String text(MyOrderList a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row's view as the list's adapter makes it. */
	static View row(MyOrderList a, int pos) {
		ListView lv = a.findViewById(R.id.order_listview);
		// With no convertView, the adapter builds a fresh row from its current data, whether or
		// not the ListView has laid that row out.
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** Long-presses a row and taps an entry of its menu; returns the menu's entry count. */
	static int menu(MyOrderList a, int pos, int entry) {
		ListView lv = a.findViewById(R.id.order_listview);
		// The long-press listener is called directly with a null view, so the screen has to find
		// the dish from the position alone. Entries used across these tests: 0 discount or gift, 1
		// send alone, 2 change, 3 delete, 4 add without ticket, 5 mixed-dish detail.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
		ListView items = dialog().findViewById(R.id.order_item_menu);
		// The count is read before the tap, so it reflects the menu as opened for that row; a
		// mixed dish's menu has 6 entries.
		int n = items.getAdapter().getCount();
		items.performItemClick(null, entry, entry);
		return n;
	}

	/** Waits for the dialog holding view id to be shown (after its list loads). */
	static Dialog shown(int id) {
		// The dialog's list loads on a worker, so a showing dialog may not yet hold the view until
		// the reply arrives.
		waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(id) != null);
		return dialog();
	}

	/** In the list-and-text dialog: taps a row (or types a text) and presses OK. */
	static void choose(int pos, String typed) {
		Dialog d = shown(R.id.send_require_listview);
		ListView lv = d.findViewById(R.id.send_require_listview);
		// The adapter is set only when the worker replies, so a tap made earlier would find no
		// list.
		waitFor(() -> lv.getAdapter() != null);
		// A negative pos taps nothing and a null text leaves the field as the dialog filled it, so
		// choose(-1, null) confirms whatever is preset.
		if (pos >= 0) {
			lv.performItemClick(null, pos, pos);
		}
		if (typed != null) {
			((EditText) d.findViewById(R.id.send_require)).setText(typed);
		}
		d.findViewById(R.id.dialog_ok).performClick();
	}

	static Store.Line line(int i) {
		return Store.lines(1).get(i);
	}

	/**
	 * Resetting after the wait means the next toast() for the same text can only match a new
	 * toast, not the one already seen.
	 */
	static void toast(String s) {
		waitForToast(s);
		ShadowToast.reset();
	}

	@Test
	public void showsLinesCountTotalsAndPayTextAndGoesBackToTheMenu() throws Exception {
		// Dish 2 costs 38 a serving and dish 5 costs 12. So 2×38 + 12 = 88.00 for 3 servings, and
		// 88.00 / 4 guests = 22.00 a head, with nothing paid yet.
		MyOrderList a = orders(BOSS, "2:2", "5:1");
		View r = row(a, 0);
		assertEquals("1", ((TextView) r.findViewById(R.id.order_list_item_no)).getText().toString());
		assertEquals("红烧肉", ((TextView) r.findViewById(R.id.order_list_item_name)).getText().toString());
		assertEquals("常规", ((TextView) r.findViewById(R.id.order_list_item_method)).getText().toString());
		assertEquals("2份", ((TextView) r.findViewById(R.id.order_list_item_num)).getText().toString());
		assertEquals("38", ((TextView) r.findViewById(R.id.order_list_item_price)).getText().toString());
		assertEquals("未下单", ((TextView) r.findViewById(R.id.order_list_item_status)).getText().toString());
		assertEquals("A01", text(a, R.id.order_info_table_name));
		assertEquals("4", text(a, R.id.order_info_people_num));
		assertEquals("3", text(a, R.id.order_sum_num));
		assertEquals("88.00", text(a, R.id.order_sum_money));
		assertEquals("22.00", text(a, R.id.order_single_money));
		assertEquals("已付0.00", text(a, R.id.pay_info));
		// Continue ordering leaves for the menu screen; next() reads the intent the screen
		// started.
		click(a.getWindow().getDecorView(), R.id.continue_order);
		assertEquals(MenuList.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void perDishRequirementPresetOrTypedOnlyOnUnsentLines() throws Exception {
		MyOrderList a = orders(BOSS, "2:1", "5:1!");
		View r = row(a, 0);
		TextView bt = r.findViewById(R.id.order_list_item_do);
		bt.performClick();
		// Preset entry 1 becomes the line's requirement and replaces the button text.
		choose(1, null);
		toast("操作成功！");
		assertEquals("走菜", bt.getText().toString());
		assertEquals("走菜", line(0).require);
		bt.performClick();
		// A typed requirement is trimmed, so " 少放辣 " is stored and shown without its spaces.
		choose(-1, " 少放辣 ");
		toast("操作成功！");
		assertEquals("少放辣", bt.getText().toString());
		assertEquals("少放辣", line(0).require);
		// a sent line keeps its button off
		assertFalse(row(a, 1).findViewById(R.id.order_list_item_do).isEnabled());
	}

	@Test
	public void discountOrGiftOneDishNeedsTheRight() throws Exception {
		// 120 is outside 0~100, so a toast appears and the same input dialog stays open, which
		// lets 80 be typed into it next.
		MyOrderList a = orders(BOSS, "2:2", "5:1");
		menu(a, 0, 0);
		Dialog in = shown(R.id.discount_num);
		((EditText) in.findViewById(R.id.discount_num)).setText("120");
		in.findViewById(R.id.dialog_ok).performClick();
		toast("折扣应该在0~100之间！");
		((EditText) in.findViewById(R.id.discount_num)).setText("80");
		in.findViewById(R.id.dialog_ok).performClick();
		// Reason entry 1 is stored as reason 2, with uid 1 of the signed-in BOSS as the one who
		// gave it.
		choose(1, null);
		toast("打折成功");
		waitFor(() -> "72.80".equals(text(a, R.id.order_sum_money)));
		assertEquals("38(8折)", ((TextView) row(a, 0).findViewById(R.id.order_list_item_price)).getText().toString());
		assertEquals(80, line(0).discount);
		assertEquals(2, line(0).discountReason);
		assertEquals(1, line(0).discountUid);
		// a gift (0) of the other dish
		menu(a, 1, 0);
		in = shown(R.id.discount_num);
		((EditText) in.findViewById(R.id.discount_num)).setText("0");
		in.findViewById(R.id.dialog_ok).performClick();
		// A rate of 0 makes dish 5 a gift. Confirming with no reason tapped stores reason 1, and
		// the total drops by dish 5's 12 to 60.80.
		choose(-1, null);
		toast("打折成功");
		waitFor(() -> "60.80".equals(text(a, R.id.order_sum_money)));
		assertEquals(1, line(1).discountReason);

		staff(WAITER);
		menu(a, 0, 0);
		toast("该账号无权限打折赠送");
		assertEquals(80, line(0).discount);
	}

	@Test
	public void sendOneDishAloneOrShowTheShortage() throws Exception {
		MyOrderList a = orders(BOSS, "2:1", "4:3");
		menu(a, 0, 1);
		toast("操作成功");
		waitFor(() -> "已下单".equals(((TextView) row(a, 0).findViewById(R.id.order_list_item_status)).getText().toString()));
		assertEquals("已下单", line(0).status);
		assertEquals("[热菜厨房|单独下单|A01|红烧肉 1份 常规]", Store.jobs().toString());
		// the line is sent already
		menu(a, 0, 1);
		toast("该菜式已经下单！");
		// 3 fish, 2 in stock
		menu(a, 1, 1);
		Dialog d = shown(R.id.tip);
		assertEquals("菜品剩余数量不足", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("清蒸鲈鱼 剩余2,需要3", ((TextView) d.findViewById(R.id.merge_body)).getText().toString());
		assertEquals("未下单", line(1).status);
		assertEquals(1, Store.jobs().size());
	}

	@Test
	public void changeOpensTheEditorOrTheMixedDishEditor() throws Exception {
		MyOrderList a = orders(BOSS, "2:1");
		// Change on an ordinary dish opens the editor with the dish id and the line id as int
		// extras, and finishes this screen.
		menu(a, 0, 2);
		Intent i = next(a);
		assertEquals(ChangeFoodDetail.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("foodID", 0));
		assertEquals(line(0).id, i.getIntExtra("modiID", 0));
		assertTrue(a.isFinishing());

		// A new screen is started because a has finished. A mixed dish opens a different editor,
		// which gets its ids as strings, both equal to the line id.
		int merged = mixed(a);
		MyOrderList b = start(MyOrderList.class, new Intent(a, MyOrderList.class));
		loaded(b, 2);
		menu(b, 1, 2);
		i = next(b);
		assertEquals(HandWriteFoodModi.class.getName(), i.getComponent().getClassName());
		assertEquals(merged + "", i.getStringExtra("modiID"));
		assertEquals(merged + "", i.getStringExtra("foodInfoID"));
	}

	/** Orders a mixed hand-written dish on A01 the way HandWriteFood2 posts it; returns its line id. */
	static int mixed(MyOrderList a) throws Exception {
		AppContext app = (AppContext) a.getApplication();
		Map<String, String> m = new HashMap<>();
		m.put("clsID", "1");
		m.put("foodName", "一起煲粥");
		m.put("foodPrice", "30");
		m.put("foodUnit", "份");
		m.put("add_money", "0");
		m.put("food_spe_method", "0");
		m.put("num", "1");
		m.put("table_id", "1");
		m.put("duty", "1");
		m.put("order_staff", "1");
		m.put("trade_no", app.getTradeNo());
		m.put("merge", Base64.getEncoder().encodeToString("1__红烧肉__10__10元/份__3____0".getBytes("UTF-8")) + "###");
		assertEquals("success", HttpUtil.postRequest(URLs.HAND_WRITE_FOOD_ALL, m));
		List<Store.Line> l = Store.lines(1);
		return l.get(l.size() - 1).id;
	}

	@Test
	public void deleteUnsentAtOnceSentWithRightAndReason() throws Exception {
		MyOrderList a = orders(WAITER, "2:1", "5:1!", "6:1");
		menu(a, 0, 3);
		toast("操作成功！");
		loaded(a, 2);
		assertEquals("拍黄瓜", line(0).name);
		menu(a, 0, 3);
		toast("该账号无权限删除菜式");
		assertEquals(2, Store.lines(1).size());

		staff(BOSS);
		menu(a, 0, 3);
		// For a sent line, BOSS gets a reason dialog. Entry 1 is stored as void reason 2 with uid
		// 1, and the list reloads to 1 row.
		Dialog d = shown(R.id.send_require_listview);
		assertEquals("选择删除原因", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		choose(1, null);
		toast("操作成功");
		loaded(a, 1);
		Store.Line v = Store.voids().get(0);
		assertEquals("拍黄瓜", v.name);
		assertEquals(2, v.voidReason);
		assertEquals(1, v.voidUid);
	}

	@Test
	public void addWithoutKitchenTicket() throws Exception {
		MyOrderList a = orders(BOSS, "2:1");
		// Entry 4 marks the line sent without printing, so no kitchen job is made.
		menu(a, 0, 4);
		toast("操作成功！");
		waitFor(() -> "已下单".equals(((TextView) row(a, 0).findViewById(R.id.order_list_item_status)).getText().toString()));
		assertEquals("已下单", line(0).status);
		assertTrue(Store.jobs().isEmpty());
	}

	@Test
	public void mergedDishDetailShowsTheServerText() throws Exception {
		MyOrderList a = orders(BOSS, "2:1");
		mixed(a);
		MyOrderList b = start(MyOrderList.class, new Intent(a, MyOrderList.class));
		loaded(b, 2);
		// A mixed dish's menu has 6 entries, and entry 5 shows the server's text of its parts and
		// total.
		assertEquals(6, menu(b, 1, 5));
		Dialog d = shown(R.id.merge_body);
		assertEquals("一起煲粥", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("一起煲粥\n  红烧肉 10元/份 x3\n合计:30.00", ((TextView) d.findViewById(R.id.merge_body)).getText().toString());
	}

	@Test
	public void sendTheOrderWithARequirementOrShowTheShortage() throws Exception {
		// Sending the whole order offers a requirement dialog titled with the table and guests and
		// preset to its first text. Choosing entry 1 puts that requirement on each ticket, with
		// one ticket per kitchen: dish 2 to one printer and dish 5 to another.
		MyOrderList a = orders(BOSS, "2:1", "5:2");
		click(a.getWindow().getDecorView(), R.id.send_order);
		Dialog d = shown(R.id.send_require_listview);
		assertEquals("发送下单(A01，4人)", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("立即上菜", ((EditText) d.findViewById(R.id.send_require)).getText().toString());
		choose(1, null);
		waitFor(() -> Store.jobs().size() == 2);
		assertEquals("[热菜厨房|下单|A01|要求:等叫再上\n红烧肉 1份 常规, 凉菜间|下单|A01|要求:等叫再上\n拍黄瓜 2碟 常规]",
				Store.jobs().toString());
		waitFor(() -> "已下单".equals(((TextView) row(a, 1).findViewById(R.id.order_list_item_status)).getText().toString()));

		// A third dish of 3 fish with 2 in stock stops the whole send with the shortage dialog.
		// The new line stays unsent and no third job is made.
		order((AppContext) a.getApplication(), "4:3");
		click(a.getWindow().getDecorView(), R.id.send_order);
		choose(-1, "快点");
		Dialog s = shown(R.id.tip);
		assertEquals("清蒸鲈鱼 剩余2,需要3", ((TextView) s.findViewById(R.id.merge_body)).getText().toString());
		assertEquals("未下单", line(2).status);
		assertEquals(2, Store.jobs().size());
	}

	@Test
	public void printTheOpenCardOnTheChosenPrinter() throws Exception {
		// The open card prints even with no dishes. Printer entry 1 is the bar printer, and the
		// card text starts with the table and guests and ends with the signed-in staff's name.
		MyOrderList a = orders(BOSS);
		click(a.getWindow().getDecorView(), R.id.print_open_tab_card);
		choose(1, null);
		toast("打印成功，请到相应打印机处取单");
		Store.Job j = Store.jobs().get(0);
		assertEquals("吧台打印机", j.printer);
		assertEquals("开台", j.kind);
		assertTrue(j.text, j.text.startsWith("台号:A01 人数:4 ") && j.text.endsWith("服务员:王经理"));
	}

	/** The lists behind the dialogs load on a worker that answers through a handler: each must open every time. */
	@Test
	public void listDialogsOpenEveryTimeEvenOnAFastReply() throws Exception {
		// 30 rounds of four dialogs, 120 openings in all: k 0 is the requirement button, 1 send
		// order, 2 open card, 3 discount followed by its reason list. Each dialog is cancelled so
		// the next one starts from a closed state; one that failed to open would leave shown()
		// waiting.
		MyOrderList a = orders(BOSS, "2:1");
		View v = a.getWindow().getDecorView();
		View bt = row(a, 0).findViewById(R.id.order_list_item_do);
		for (int i = 0; i < 30; i++) {
			for (int k = 0; k < 4; k++) {
				if (k == 0) {
					bt.performClick();
				} else if (k == 3) {
					menu(a, 0, 0);
					Dialog in = shown(R.id.discount_num);
					((EditText) in.findViewById(R.id.discount_num)).setText("90");
					in.findViewById(R.id.dialog_ok).performClick();
				} else {
					click(v, k == 1 ? R.id.send_order : R.id.print_open_tab_card);
				}
				shown(R.id.send_require_listview).findViewById(R.id.dialog_cancel).performClick();
			}
		}
	}

	@Test
	public void sendTheOrderWhenTheServerHasNoRequirements() throws Exception {
		// seedWithout removes the server's requirement texts, so the dialog offers nothing and the
		// ticket carries no requirement line.
		seedWithout("sendreq");
		MyOrderList a = orders(BOSS, "2:1");
		click(a.getWindow().getDecorView(), R.id.send_order);
		choose(-1, null);
		waitFor(() -> Store.jobs().size() == 1);
		assertEquals("热菜厨房|下单|A01|红烧肉 1份 常规", Store.jobs().get(0).toString());
		// The older screen, with the same seed, opens its dialog with an empty list.
		seedWithout("sendreq");
		CopyOfMyOrderList_bak b = bak("2:1");
		click(b.getWindow().getDecorView(), R.id.send_order);
		ListView none = shown(R.id.send_require_listview).findViewById(R.id.send_require_listview);
		assertEquals(0, none.getAdapter().getCount());
	}

	/** With the network down, a single-dish send and a reload of the delete reasons say so. */
	@Test
	public void failedSingleSendAndDeleteReasonsShowTheError() throws Exception {
		MyOrderList a = orders(BOSS, "2:1", "5:1!");
		menu(a, 1, 3);
		shown(R.id.send_require_listview).findViewById(R.id.dialog_cancel).performClick();
		PadServer.down = true;
		menu(a, 1, 3);
		toast("数据获取失败，请重试");
		menu(a, 0, 1);
		toast("网络连接失败，请检查网络");
		assertEquals("未下单", line(0).status);
	}

	/** The order update is accepted, then the network fails before the kitchen tickets are sent. */
	@Test
	public void aKitchenPrintThatFailsIsShown() throws Exception {
		MyOrderList a = orders(BOSS, "2:1");
		click(a.getWindow().getDecorView(), R.id.send_order);
		choose(1, null);
		// Polls the server's line status for up to 20 s, 10 ms at a time, so the network is cut
		// after the order update is stored but before the ticket step.
		for (long end = System.currentTimeMillis() + 20000; !"已下单".equals(line(0).status) && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		PadServer.down = true;
		waitFor(() -> ShadowToast.showedToast("网络连接失败，请检查网络"));
		assertTrue(Store.jobs().isEmpty());
	}

	/** A dish's menu, opened while a delete reloads the list, still acts on the dish pressed. */
	@Test
	public void aDishMenuKeepsItsDishWhenTheListReloads() throws Exception {
		MyOrderList a = orders(BOSS, "2:1", "5:1", "6:1");
		menu(a, 0, 3);
		ListView lv = a.findViewById(R.id.order_listview);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
		ListView items = dialog().findViewById(R.id.order_item_menu);
		loaded(a, 2);
		items.performItemClick(null, 1, 1);
		toast("操作成功");
		assertEquals("未下单", line(0).status);
		assertEquals("已下单", line(1).status);
	}

	/** The older order list screen on A01 with the dishes ordered, once its rows are shown. */
	static CopyOfMyOrderList_bak bak(String... dishes) throws Exception {
		// Seeds the same way as orders(), but always as BOSS and on the older screen, which has no
		// totals bar to wait on.
		AppContext app = open(BOSS, 1);
		for (String d : dishes) {
			order(app, d);
		}
		CopyOfMyOrderList_bak a = start(CopyOfMyOrderList_bak.class, new Intent(app, CopyOfMyOrderList_bak.class));
		bakRows(a, dishes.length);
		return a;
	}

	static ListView bakRows(CopyOfMyOrderList_bak a, int rows) {
		ListView lv = a.findViewById(R.id.order_listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	/** Long-presses a row of the older screen; returns its menu. */
	static ListView bakMenu(CopyOfMyOrderList_bak a, int pos) {
		ListView lv = a.findViewById(R.id.order_listview);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
		return dialog().findViewById(R.id.order_item_menu);
	}

	@Test
	public void olderScreenSendsForTheTableMovedTo() throws Exception {
		// On the older screen the modi_tab_data panel is a list in which entry 2 changes the
		// table. After the move to A02, the send dialog title and the sent line both follow table
		// 2.
		CopyOfMyOrderList_bak a = bak("2:1");
		click(a.getWindow().getDecorView(), R.id.modi_tab_data);
		((ListView) dialog().findViewById(R.id.order_item_menu)).performItemClick(null, 2, 2);
		((EditText) dialog().findViewById(R.id.adv_change_tab)).setText("A02");
		dialog().findViewById(R.id.dialog_ok).performClick();
		toast("转台成功！");
		click(a.getWindow().getDecorView(), R.id.send_order);
		assertEquals("发送下单(A02，4人)", ((TextView) shown(R.id.send_require_listview).findViewById(R.id.dialog_title)).getText().toString());
		choose(0, null);
		waitFor(() -> "已下单".equals(Store.lines(2).get(0).status));
	}

	@Test
	public void olderScreenShowsFailedReasonsAndKeepsTheMenuDishAcrossAReload() throws Exception {
		CopyOfMyOrderList_bak a = bak("2:1", "5:1", "6:1!");
		bakMenu(a, 2).performItemClick(null, 2, 2);
		shown(R.id.send_require_listview).findViewById(R.id.dialog_cancel).performClick();
		bakMenu(a, 0).performItemClick(null, 2, 2);
		ListView items = bakMenu(a, 1);
		bakRows(a, 2);
		items.performItemClick(null, 0, 0);
		toast("操作成功");
		assertEquals("已下单", line(0).status);
		// settle() lets pending work finish before the network goes down, so only the last reason
		// fetch fails.
		settle();
		PadServer.down = true;
		bakMenu(a, 1).performItemClick(null, 2, 2);
		toast("数据获取失败，请重试");
	}

	/** Another pad sent the dish after this list loaded: the server refuses a delete or add, and the screen says so. */
	@Test
	public void deleteOrAddRefusedByTheServerSaysSo() throws Exception {
		// Marking the line sent directly on the server leaves the screen's copy stale, so delete
		// (3) and add (4) are both refused and the list reloads to its 1 row.
		MyOrderList a = orders(BOSS, "2:1");
		HttpUtil.getRequest(URLs.ADD_ITEM + "/itemID/" + line(0).id);
		for (int entry : new int[] {3, 4}) {
			menu(a, 0, entry);
			toast("操作失败，请重试");
			loaded(a, 1);
		}
		assertEquals("已下单", line(0).status);
		// Store.reset() clears the table data before the older screen repeats the check with its
		// entries 2 and 3.
		Store.reset();
		CopyOfMyOrderList_bak b = bak("2:1");
		HttpUtil.getRequest(URLs.ADD_ITEM + "/itemID/" + line(0).id);
		for (int entry : new int[] {2, 3}) {
			bakMenu(b, 0).performItemClick(null, entry, entry);
			toast("操作失败，请重试");
			bakRows(b, 1);
		}
	}
}
