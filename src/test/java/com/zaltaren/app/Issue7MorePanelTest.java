/*
 * Exercises each item of the order list's more panel, opened by index through more(), and the
 * guests' self-order screen reached from it. Checks cover toasts and dialogs on the screen and the
 * table, trade, line and print records in Store. Each test seeds a table with orders(), which
 * keeps the trade number so Store.trade(trade) can be checked after discounts and seat or guest
 * changes. Dialogs are found with shown(), which returns the newest showing dialog that holds a
 * view, and filled through ok(), which picks the one input field the dialog has. PadServer.down
 * and PadServer.answer make the server fail or reply with a given text.
 */
package com.zaltaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.MyDialog;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.app.ui.ErcOrderList;
import com.zaltaren.app.ui.Main;
import com.zaltaren.app.ui.MenuList;
import com.zaltaren.app.ui.MyOrderList;
import com.zaltaren.hotel.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stub.PadServer;
import stub.Store;

/** The more panel of the order list: each of its items against the stand-ins. */
public class Issue7MorePanelTest extends PadTest {
	private static final String BOSS = "1###王经理###1###1###1###1###1";
	/**
	 * The screen under test; enter() replaces it each time.
	 */
	private MyOrderList a;
	/**
	 * The trade number is taken right after open(), so checks still read the same trade after the
	 * table is changed.
	 */
	private String trade;

	/**
	 * kv must hold key and value pairs in order.
	 */
	private static String post(String url, String... kv) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return HttpUtil.postRequest(url, p);
	}

	/** Opens the table for 4 on the server, orders dishes ("priceId:num"), then enters its order list as Main does. */
	private void orders(String staff, int tid, String... dishes) throws Exception {
		AppContext app = open(staff, tid);
		trade = app.getTradeNo();
		for (String d : dishes) {
			String[] q = d.split(":");
			post(URLs.FOOD_ORDER, "table_id", tid + "", "food_info_id", q[0], "food_method_id", "1", "food_spe_method", "",
					"add_money", "0", "num", q[1], "duty", "1", "order_staff", app.getLoginUid() + "", "trade_no", trade);
		}
		enter();
	}

	/** Enters the table's order list and waits for it to show. */
	private void enter() {
		// Only the adapter is waited for, not a row count, so tests with no dishes pass through as
		// well.
		a = start(MyOrderList.class, null);
		waitFor(() -> ((ListView) a.findViewById(R.id.order_listview)).getAdapter() != null);
	}

	/**
	 * Panel items by index as used here: 0 member card, 1 seats, 2 guests, 3 change table, 4 join
	 * tables, 5 remove tables, 6 temporary settle, 7 cancel it, 8 reprint, 9 home, 10 order
	 * detail, 11 guests' self orders, 12 whole-order discount, 13 WeChat pay, 14 Alipay, 15
	 * payment result, 16 voucher QR, 17 pre-order code, 18 self-order QR.
	 */
	private void more(int index) {
		click(a.getWindow().getDecorView(), R.id.modi_tab_data);
		((GridView) dialog().findViewById(R.id.funs_gridview)).performItemClick(null, index, index);
	}

	/** Opens the guests' self-order list of A01 from the more panel, once its two dishes are shown. */
	private ErcOrderList guests() throws Exception {
		// A01 is opened with no dishes, so the 2 rows waited for are the guests' own dishes that
		// the server holds for it.
		orders(BOSS, 1);
		more(11);
		ErcOrderList e = start(ErcOrderList.class, next(a));
		ListView l = (ListView) e.findViewById(R.id.order_listview);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
		return e;
	}

	/** The latest showing dialog that holds the view id, once there is one. */
	private static Dialog shown(int id) {
		// The one-element array lets the lambda pass its pick out. Scanning every shown dialog and
		// keeping the last match returns the newest, since older dialogs stay in the shown list.
		Dialog[] d = new Dialog[1];
		waitFor(() -> {
			for (Dialog x : ShadowDialog.getShownDialogs()) {
				d[0] = x.isShowing() && x.findViewById(id) != null ? x : d[0];
			}
			return d[0] != null;
		});
		return d[0];
	}

	/**
	 * The field to fill is chosen by which one the dialog has: the change-table input first, then
	 * the people input, otherwise the discount or amount input that most panel items use.
	 */
	private static void ok(Dialog d, String typed) {
		((EditText) d.findViewById(d.findViewById(R.id.adv_change_tab) != null ? R.id.adv_change_tab
				: d.findViewById(R.id.adv_people_num) != null ? R.id.adv_people_num : R.id.discount_num)).setText(typed);
		d.findViewById(R.id.dialog_ok).performClick();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The text of the shown text dialog (order detail, payment result), which is then closed. */
	private static String body() {
		// Dismissing before reading still leaves the text in the view, and it keeps shown() from
		// finding this dialog again for the next panel item.
		Dialog d = shown(R.id.merge_body);
		d.dismiss();
		return text(d, R.id.merge_body);
	}

	private String shows(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks printer pos in the chooser and confirms. */
	private static void printer(int pos) {
		Dialog d = shown(R.id.send_require_listview);
		((ListView) d.findViewById(R.id.send_require_listview)).performItemClick(null, pos, pos);
		d.findViewById(R.id.dialog_ok).performClick();
	}

	/**
	 * Matches on printer, kind and table only, so job text and job order do not matter.
	 */
	private static boolean printed(String printer, String kind, String table) {
		return Store.jobs().stream().anyMatch(j -> j.printer.equals(printer) && j.kind.equals(kind) && j.table.equals(table));
	}

	@Test
	public void memberCard() throws Exception {
		// Two servings of dish 2 at 38 make 76.00, and the member's 90% takes it to 68.40. An
		// unknown card leaves the input open, so the real number is typed into the same dialog.
		orders(BOSS, 1, "2:2");
		assertEquals("76.00", shows(R.id.order_sum_money));
		more(0);
		Dialog in = shown(R.id.discount_num);
		ok(in, "9999");
		waitForToast("会员不存在。");
		ok(in, "13800000001");
		Dialog c = shown(R.id.user_info);
		assertTrue(text(c, R.id.user_info).contains("陈先生"));
		c.findViewById(R.id.dialog_ok).performClick();
		waitForToast("打折成功");
		assertEquals(90, Store.trade(trade).discount);
		waitFor(() -> shows(R.id.order_sum_money).equals("68.40"));
	}

	@Test
	public void seatsAndPeople() throws Exception {
		// Seats and guests are separate items with the same input, and the detail body then shows
		// both values, as in "6位 3席".
		orders(BOSS, 1);
		more(1);
		ok(shown(R.id.adv_people_num), "3");
		waitForToast("修改席数成功");
		more(2);
		ok(shown(R.id.adv_people_num), "6");
		waitForToast("修改人数成功");
		assertEquals("6", shows(R.id.order_info_people_num));
		assertEquals(3, Store.trade(trade).seats);
		assertEquals(6, Store.trade(trade).people);
		more(10);
		assertTrue(body().contains("6位 3席"));
	}

	@Test
	public void changeTable() throws Exception {
		// Table 2 is opened first, so A02 is busy, and Z99 does not exist. A03 works: the trade,
		// its line and the current table all move to 3, and table 1 returns to status 0.
		post(URLs.OPEN_TABLE, "table_id", "2", "people_num", "2", "duty", "1");
		orders(BOSS, 1, "5:1");
		more(3);
		ok(shown(R.id.adv_change_tab), "A02");
		waitForToast("转入的台号正在被使用。");
		more(3);
		ok(shown(R.id.adv_change_tab), "Z99");
		waitForToast("输入的台号不存在。");
		more(3);
		ok(shown(R.id.adv_change_tab), "A03");
		waitForToast("转台成功！");
		assertEquals(Main.class.getName(), next(a).getComponent().getClassName());
		assertEquals(3, ((AppContext) a.getApplication()).getCurrentTab());
		assertEquals(trade, Store.table(3).trade);
		assertEquals(0, Store.table(1).status);
		assertEquals("拍黄瓜", Store.lines(3).get(0).name);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void joinAndRemoveTables() throws Exception {
		orders(BOSS, 1);
		more(4);
		Dialog d = shown(R.id.table_list);
		ListView l = (ListView) d.findViewById(R.id.table_list);
		// With only A01 open, the 2 free tables listed are 2 and 3. Joining both makes the name
		// read "A01(3台)".
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
		layout();
		assertTrue(l.getWidth() > 0);
		assertEquals(1, ((TextView) d.findViewById(R.id.dialog_ok)).getLineCount());
		darkClasses(d);
		l.getChildAt(0).performClick();
		l.getChildAt(1).performClick();
		d.findViewById(R.id.dialog_ok).performClick();
		waitForToast("加台成功！");
		assertEquals(trade, Store.table(2).trade);
		waitFor(() -> shows(R.id.order_info_table_name).equals("A01(3台)"));
		more(5);
		// The remove list has one box per joined table. Ticking the first frees table 2 and keeps
		// table 3 in the trade.
		Dialog r = shown(R.id.checkbox_list);
		LinearLayout boxes = (LinearLayout) r.findViewById(R.id.checkbox_list);
		assertEquals(2, boxes.getChildCount());
		boxes.getChildAt(0).performClick();
		r.findViewById(R.id.dialog_ok).performClick();
		waitForToast("减台成功！");
		assertEquals(0, Store.table(2).status);
		assertEquals(trade, Store.table(3).trade);
		waitFor(() -> shows(R.id.order_info_table_name).equals("A01(2台)"));
	}

	@Test
	public void joinTablesWithNoFreeTableCloses() throws Exception {
		// Tables 2 and 3 are both taken, so the join list shows the data error toast, and OK then
		// only closes the dialog.
		post(URLs.OPEN_TABLE, "table_id", "2", "people_num", "2", "duty", "1");
		post(URLs.OPEN_TABLE, "table_id", "3", "people_num", "2", "duty", "1");
		orders(BOSS, 1);
		more(4);
		Dialog d = shown(R.id.table_list);
		waitForToast(a.getString(R.string.data_error));
		d.findViewById(R.id.dialog_ok).performClick();
		assertTrue(!d.isShowing());
	}

	@Test
	public void tempSettleAndCancel() throws Exception {
		// Temporary settle prints on printer entry 1, sets table 1 to status 2 and returns to
		// Main. A table tap there carries "2" into the app state, and MenuList then refuses
		// ordering.
		orders(BOSS, 1, "5:1");
		more(6);
		printer(1);
		waitForToast("打印成功，请到相应打印机处取单");
		assertEquals(Main.class.getName(), next(a).getComponent().getClassName());
		assertEquals(2, Store.table(1).status);
		assertTrue(printed("吧台打印机", "暂结", "A01"));
		Main m = start(Main.class, null);
		waitFor(() -> m.findViewById(R.id.table_grid) != null && ((GridView) m.findViewById(R.id.table_grid)).getCount() == 3);
		((GridView) m.findViewById(R.id.table_grid)).performItemClick(null, 0, 0);
		assertEquals("2", ((AppContext) m.getApplication()).getTableStatus());
		MenuList menu = start(MenuList.class, next(m));
		menu.findViewById(R.id.hand_write).performLongClick();
		waitForToast("A01已暂结，无法点菜！");
		// Cancelling the settle sets status 1, and a second cancel reports that the table is
		// already not settled.
		enter();
		more(7);
		waitForToast("取消暂结成功");
		assertEquals(1, Store.table(1).status);
		more(7);
		waitForToast("已经是非暂结状态");
	}

	@Test
	public void reprintDetailAndHome() throws Exception {
		// Reprint sends a full order to the front printer, and the detail lists each line with
		// dish, quantity, status and staff.
		orders(BOSS, 1, "5:1");
		more(8);
		waitFor(() -> printed("前台打印机", "总单", "A01"));
		more(10);
		assertTrue(body().contains("拍黄瓜 1碟 未下单 王经理"));
		more(9);
		assertEquals(Main.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void wholeOrderDiscount() throws Exception {
		// This staff record's lowest rate, 80, appears in the title, so 70 is refused. 85 is
		// accepted with the preset reason, stored as reason 1 with uid 3, and 76 × 0.85 = 64.60.
		orders("3###张领班###1###1###1###0###0", 1, "2:2");
		more(12);
		Dialog d = shown(R.id.discount_num);
		assertEquals("你最低可打【80】折。", text(d, R.id.dialog_title));
		ok(d, "70");
		waitForToast("你最低只可以打80折。");
		ok(d, "85");
		Dialog r = shown(R.id.send_require_listview);
		assertEquals("老客户", text(r, R.id.send_require));
		r.findViewById(R.id.dialog_ok).performClick();
		waitForToast("打折成功");
		assertEquals(85, Store.trade(trade).discount);
		assertEquals(1, Store.trade(trade).discountReason);
		assertEquals(3, Store.trade(trade).discountUid);
		waitFor(() -> shows(R.id.order_sum_money).equals("64.60"));
	}

	@Test
	public void onlinePayments() throws Exception {
		// The pay range runs from 1 to the total of 76, so 77 is refused. The payment result flips
		// from unpaid to paid once Store marks it. Alipay then offers 1~26, which is 76 − 50.
		orders(BOSS, 1, "2:2");
		more(13);
		Dialog d = shown(R.id.discount_num);
		assertEquals("微信支付（1~76元）", text(d, R.id.dialog_title));
		ok(d, "77");
		waitForToast("请正确输入支付金额！");
		ok(d, "50");
		printer(1);
		waitForToast("请到【吧台打印机】取二维码。");
		assertTrue(printed("吧台打印机", "微信支付二维码", "A01"));
		more(15);
		assertEquals("微信支付 50元 未支付", body());
		assertTrue(Store.markPaid(1));
		more(15);
		assertEquals("微信支付 50元 已支付", body());
		more(14);
		d = shown(R.id.discount_num);
		assertEquals("支付宝支付（1~26元）", text(d, R.id.dialog_title));
		ok(d, "26");
		printer(0);
		waitForToast("请到【前台打印机】取二维码。");
		assertTrue(printed("前台打印机", "支付宝二维码", "A01"));
	}

	@Test
	public void voucherQr() throws Exception {
		orders(BOSS, 1);
		// Only the voucher QR bitmap's width of 100 is checked.
		more(16);
		ImageView qr = (ImageView) shown(R.id.ing_qr).findViewById(R.id.ing_qr);
		assertEquals(100, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void guestPreOrder() throws Exception {
		orders(BOSS, 1);
		// An unknown code keeps the input open. A known code shows the booking, and confirming it
		// adds its dishes as 2 lines on table 1.
		more(17);
		Dialog in = shown(R.id.discount_num);
		ok(in, "B0000");
		waitForToast("获取码不存在。");
		ok(in, "A1234");
		Dialog c = shown(R.id.user_info);
		assertTrue(text(c, R.id.user_info).startsWith("李先生 18:30 预订4位\n红烧肉 1份"));
		c.findViewById(R.id.dialog_ok).performClick();
		ListView l = (ListView) a.findViewById(R.id.order_listview);
		waitFor(() -> l.getAdapter().getCount() == 2);
		assertEquals(2, Store.lines(1).size());
	}

	@Test
	public void selfOrderQr() throws Exception {
		orders(BOSS, 1);
		more(18);
		printer(1);
		waitForToast("请到【吧台打印机】取点餐二维码。");
		assertTrue(printed("吧台打印机", "自点二维码", "A01"));
	}

	@Test
	public void guestSelfOrders() throws Exception {
		// Deleting row 0 leaves 1 guest dish. Confirming moves that dish into the table's order as
		// its only line and opens the order list.
		ErcOrderList e = guests();
		ListView l = (ListView) e.findViewById(R.id.order_listview);
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		((ListView) dialog().findViewById(R.id.order_item_menu)).performItemClick(null, 0, 0);
		waitForToast("删除成功");
		assertEquals(1, l.getAdapter().getCount());
		click(e.getWindow().getDecorView(), R.id.comfirmFood);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The next screen is started asynchronously, so the test waits for it before reading the
		// intent.
		waitFor(() -> shadowOf(e).peekNextStartedActivity() != null);
		assertEquals(MyOrderList.class.getName(), next(e).getComponent().getClassName());
		assertEquals("青岛啤酒", Store.lines(1).get(0).name);
		assertEquals(1, Store.lines(1).size());
	}

	@Test
	public void amountOrDiscountThatIsNoWholeNumberIsRefused() throws Exception {
		// Three servings make 114, so both pay dialogs read 1~114. 50.5 is not a whole amount and
		// is refused. 8.5 gets the lowest-rate toast, and nothing is printed.
		orders("3###张领班###1###1###1###0###0", 1, "2:3");
		for (int item : new int[] {13, 14}) {
			more(item);
			Dialog d = shown(R.id.discount_num);
			assertTrue(text(d, R.id.dialog_title).endsWith("（1~114元）"));
			ok(d, "50.5");
			waitForToast("请正确输入支付金额！");
			ShadowToast.reset();
			d.dismiss();
		}
		more(12);
		ok(shown(R.id.discount_num), "8.5");
		waitForToast("你最低只可以打80折。");
		assertTrue(Store.jobs().isEmpty());
	}

	@Test
	public void lookupsWithoutNetworkOrWithAnErrorTextShowTheError() throws Exception {
		// With the network down, the lookup shows the network toast ending in 201. A set answer
		// text is shown as the toast as it stands. Items 12, 13 and 14 each show the network toast
		// as well.
		orders(BOSS, 1, "2:2");
		more(0);
		Dialog in = shown(R.id.discount_num);
		PadServer.down = true;
		ok(in, "8001");
		waitForToast("抱歉，网络异常，请重试！201");
		PadServer.down = false;
		PadServer.answer = "会员卡已停用";
		ok(in, "8001");
		waitForToast("会员卡已停用");
		PadServer.answer = null;
		PadServer.down = true;
		in.dismiss();
		for (int item : new int[] {12, 13, 14}) {
			ShadowToast.reset();
			more(item);
			waitForToast("抱歉，网络异常，请重试！201");
		}
	}

	@Test
	public void myDialogShowsItsTitleAndButtons() {
		Activity host = start(Activity.class, null);
		// clickOK sets the OK handler, and clickCancel with no argument makes cancel close the
		// dialog.
		MyDialog d = new MyDialog(host, R.string.sure, R.layout.input_food_num);
		boolean[] ok = {false};
		d.clickOK(v -> ok[0] = true);
		d.clickCancel();
		d.show();
		assertEquals("确定", text(d, R.id.dialog_title));
		d.findViewById(R.id.dialog_ok).performClick();
		assertTrue(ok[0]);
		d.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void basicDialogRunsItsOkHandler() {
		boolean[] ok = {false};
		// The handler is waited on rather than checked at once.
		AlertDialog d = UiHelper.getDialog(start(Activity.class, null), R.layout.input_food_num, "输入数量", (x, w) -> ok[0] = true).show();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ok[0]);
	}

	/** A refetch that finds the guests' dishes gone elsewhere takes their rows off the list. */
	@Test
	public void guestOrdersGoneElsewhereLeaveTheList() throws Exception {
		// Both guest dishes are deleted on the server, so the refetch finds none, says so, and
		// leaves the list empty or unbound.
		ErcOrderList e = guests();
		ListView l = (ListView) e.findViewById(R.id.order_listview);
		assertEquals("success", HttpUtil.getRequest("https://m.orderhost.example/API/Chefqq/apiDeleteUnCheckFood/id/1"));
		assertEquals("success", HttpUtil.getRequest("https://m.orderhost.example/API/Chefqq/apiDeleteUnCheckFood/id/2"));
		click(e.getWindow().getDecorView(), R.id.getFood);
		waitForToast("没有待确认的菜品");
		assertTrue(l.getAdapter() == null || l.getAdapter().getCount() == 0);
	}

	/** With the network down, refetching or confirming the guests' dishes says so and keeps them. */
	@Test
	public void guestOrdersFailingToLoadOrConfirmSaySo() throws Exception {
		// The network failure keeps both rows in place through the refetch and the confirm.
		ErcOrderList e = guests();
		ListView l = (ListView) e.findViewById(R.id.order_listview);
		PadServer.down = true;
		click(e.getWindow().getDecorView(), R.id.getFood);
		waitForToast("网络请求异常");
		ShadowToast.reset();
		assertEquals(2, l.getAdapter().getCount());
		click(e.getWindow().getDecorView(), R.id.comfirmFood);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("网络请求异常");
	}

	/** A dish's menu, opened before a refetch finds the first dish gone, still deletes the dish pressed. */
	@Test
	public void guestDishMenuKeepsItsDishAcrossARefetch() throws Exception {
		// The menu is opened on row 0 (dish 1), then the server drops dish 1 and a refetch leaves
		// one row. Deleting from the old menu still targets dish 1, which is refused, and a later
		// refetch shows the other dish untouched.
		ErcOrderList e = guests();
		ListView l = (ListView) e.findViewById(R.id.order_listview);
		l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
		ListView items = dialog().findViewById(R.id.order_item_menu);
		assertEquals("success", HttpUtil.getRequest("https://m.orderhost.example/API/Chefqq/apiDeleteUnCheckFood/id/1"));
		click(e.getWindow().getDecorView(), R.id.getFood);
		waitFor(() -> l.getAdapter().getCount() == 1);
		items.performItemClick(null, 0, 0);
		waitForToast("操作失败，请重试");
		click(e.getWindow().getDecorView(), R.id.getFood);
		settle();
		assertEquals(1, l.getAdapter().getCount());
	}
}
