/*
 * Robolectric tests of the food detail screens FoodDetail and ChangeFoodDetail against PadServer.
 * Each test opens table 1 for a staff record, then calls detail() to start a screen with foodID
 * and modiID extras. detail() returns once the cooking-method spinner has its list. Dialogs are
 * driven by type(), which fills and confirms the shared number field, and by tap() and shows(),
 * which wait for a list row before using it. Surcharges are checked as worked totals in the
 * surcharge button text. Orders and changes are checked in Store's lines for table 1.
 */
package com.zaltaren.app;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.MySpinner;
import com.zaltaren.app.ui.ChangeFoodDetail;
import com.zaltaren.app.ui.FoodDetail;
import com.zaltaren.app.ui.MenuList;
import com.zaltaren.app.ui.MyOrderList;
import com.zaltaren.hotel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stub.PadServer;
import stub.Store;

/** Issue 5: the food detail screen, ordering, the voice note and the price change. */
public class Issue5FoodDetailTest extends PadTest {
	/**
	 * modiID is 0 for a new order. ChangeFoodDetail receives the order line's id. The spinner's
	 * list arrives after start, so no test reads it before the wait.
	 */
	static <T extends android.app.Activity> T detail(Class<T> c, int foodID, int modiID) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		i.putExtra("foodID", foodID);
		i.putExtra("modiID", modiID);
		T a = start(c, i);
		waitFor(() -> ((MySpinner) a.findViewById(R.id.food_do_method_spinner)).getList() != null);
		return a;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types into the latest input dialog (input_food_num) and presses OK. */
	static void type(String s) {
		// Serves the quantity, pack-count, note-count, price and processing-fee dialogs, all of
		// which use the same field id.
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.input_people_num)).setText(s);
		d.findViewById(R.id.dialog_ok).performClick();
	}

	/** Taps a row of a list or grid once its adapter is there. */
	static void tap(Dialog d, int id, int pos, String row) {
		AdapterView<?> v = shows(d, id, pos, row);
		v.performItemClick(null, pos, pos);
		// Gives the click's follow-up work a turn before the test continues.
		waitFor(() -> true);
	}

	/** Waits, as a user does, until the list shows the row. */
	static AdapterView<?> shows(Dialog d, int id, int pos, String row) {
		AdapterView<?> v = d.findViewById(id);
		// Waits until the adapter has more than pos rows and row pos begins with the text. A
		// prefix match lets "特辣" match a row shown as "特辣 2元".
		waitFor(() -> v.getAdapter() != null && v.getAdapter().getCount() > pos
				&& rowText(v.getAdapter(), pos).startsWith(row));
		return v;
	}

	static String rowText(Adapter a, int pos) {
		View row = a.getView(pos, null, null);
		TextView t = row.findViewById(R.id.order_menu_item_tv);
		// Method rows and class rows use different text ids, so the other id is tried when the
		// first is missing.
		return (t != null ? t : (TextView) row.findViewById(R.id.tab_cls_item_id)).getText().toString();
	}

	@Test
	public void detailShowsUnitsQuantityMethodsNotesAndFees() throws Exception {
		open("1###王经理###1###1###1###1###1", 1);
		FoodDetail a = detail(FoodDetail.class, 1, 0);
		View v = a.getWindow().getDecorView();
		assertEquals("红烧肉", text(v, R.id.food_detail_name));
		assertEquals("28", text(v, R.id.food_detail_price));
		assertEquals("元/小份", text(v, R.id.food_detail_unit));
		assertEquals("20", text(v, R.id.limit_num));
		assertNotNull(((ImageView) v.findViewById(R.id.food_big_img)).getDrawable());
		// one unit button for each price entry; each one shows its price
		String[] units = {"小份", "份", "大份"}, prices = {"28元", "38元", "58元"};
		int[] ids = {R.id.unit_1, R.id.unit_2, R.id.unit_3};
		// Clicks from the third unit down to the first. Each click shows its price and sets the
		// hidden id to the unit's position plus one, so unit_3 gives "3".
		for (int i = 2; i >= 0; i--) {
			assertEquals(View.VISIBLE, v.findViewById(ids[i]).getVisibility());
			assertEquals(units[i], text(v, ids[i]));
			click(v, ids[i]);
			assertEquals(prices[i], text(v, R.id.food_price));
			assertEquals(String.valueOf(i + 1), text(v, R.id.mix_info_info_id_hidden));
		}
		// Unit 2 is chosen for the rest of the test.
		click(v, R.id.unit_2);
		// quantity: up, down, typed
		click(v, R.id.num_add);
		click(v, R.id.num_add);
		click(v, R.id.num_minus);
		assertEquals("2", text(v, R.id.num_text));
		click(v, R.id.food_count);
		type("3");
		assertEquals("3", text(v, R.id.num_text));
		// the food's methods with their surcharges: 特辣 is 2 a portion
		MySpinner sp = a.findViewById(R.id.food_do_method_spinner);
		assertEquals(3, sp.getAdapter().getCount());
		assertEquals("特辣 2元", rowText(sp.getAdapter(), 2));
		// the methods of the classes: 特辣 of 口味 costs 2 a portion
		sp.performClick();
		tap(dialog(), R.id.food_method_listview, 2, "特辣");
		// 特辣 costs 2 a portion; with 3 portions that is 6.
		assertEquals("6", text(v, R.id.spe_method_add_money_bt));
		// 打包 of 加工 asks how many packs, 2 each
		sp.performClick();
		Dialog methods = dialog();
		shows(methods, R.id.food_method_listview, 0, "常规");
		tap(methods, R.id.method_class_hListview, 1, "加工");
		tap(methods, R.id.food_method_listview, 1, "打包");
		type("2");
		// 打包 at 2 each for 2 packs gives 4. It replaces the earlier 6 rather than adding to it.
		assertEquals("打包2份", text(v, R.id.food_spe_method_tv));
		assertEquals("4", text(v, R.id.spe_method_add_money_bt));
		// notes: 加肉 is 10 a portion, asked for
		click(v, R.id.get_food_markup);
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.food_markup_list) != null);
		Dialog notes = dialog();
		shows(notes, R.id.food_markup_list, 0, "少盐");
		tap(notes, R.id.method_class_hListview, 1, "加料");
		tap(notes, R.id.food_markup_list, 1, "加肉");
		type("2");
		assertEquals("打包2份，加肉2份", text(v, R.id.food_spe_method_tv));
		// 加肉 at 10 each for 2 portions is 20, plus the 4 for packing, giving 24.
		assertEquals("24", text(v, R.id.spe_method_add_money_bt));
		// the processing fee replaces the surcharge: unit fee × quantity
		click(v, R.id.processing_fee_btn);
		type("1.5");
		// A unit fee of 1.5 times quantity 3 gives 4.5, which replaces the 24.
		assertEquals("4.5", text(v, R.id.spe_method_add_money_bt));
	}

	@Test
	public void orderFromTheMenu() throws Exception {
		AppContext app = open("1###王经理###1###1###1###1###1", 1);
		app.setShowListTpye(true);
		// Built through a controller so the menu can be paused and resumed later.
		ActivityController<MenuList> menu = Robolectric.buildActivity(MenuList.class).setup();
		ListView rows = view(menu.get(), R.id.food_list_listview2);
		waitFor(() -> rows.getChildCount() == 2);
		Button order = rows.getChildAt(0).findViewById(R.id.order_food_2);
		assertEquals("点菜", order.getText().toString());
		order.performClick();
		// Checks that the menu started FoodDetail, then opens a detail for the same foodID.
		FoodDetail a = detail(next(menu.get()));
		View v = a.getWindow().getDecorView();
		// The chosen dish is unit 2 and quantity 2, with 微辣, a typed note and an added 5.
		click(v, R.id.unit_2);
		click(v, R.id.num_add);
		a.findViewById(R.id.food_do_method_spinner).performClick();
		tap(dialog(), R.id.food_method_listview, 1, "微辣");
		((EditText) v.findViewById(R.id.food_spe_method_tv)).setText("少放糖");
		click(v, R.id.spe_method_add_money_bt);
		((EditText) dialog().findViewById(R.id.add_money_dialog_ed)).setText("5");
		click(dialog().getWindow().getDecorView(), R.id.dialog_ok);
		click(v, R.id.order_food);
		waitForToast("下单成功！");
		assertTrue(a.isFinishing());
		Store.Line l = Store.lines(1).get(0);
		// The stored line reads: price entry 2, quantity 2.0, method 2, its name, the note, "5",
		// 未下单 and staff 1.
		assertEquals(Arrays.asList(2, 2.0, 2, "微辣", "少放糖", "5", "未下单", 1),
				Arrays.asList(l.foodInfo, l.num, l.methodId, l.method, l.spe, l.add, l.status, l.staff));
		// After pause and resume the menu reloads, and the row's button changes to 已点.
		menu.pause().resume();
		waitFor(() -> rows.getChildCount() == 2
				&& "已点".equals(((Button) rows.getChildAt(0).findViewById(R.id.order_food_2)).getText().toString()));
	}

	@Test
	public void voiceNote() throws Exception {
		// Supplies the heard speech; the finally block clears it.
		System.setProperty("stub.speech.heard", "不要香菜");
		try {
			open("1###王经理###1###1###1###1###1", 1);
			FoodDetail a = detail(FoodDetail.class, 3, 0);
			View mic = a.findViewById(R.id.get_food_markup_by_voice);
			touch(mic, MotionEvent.ACTION_DOWN);
			Dialog listening = dialog();
			// The heard text becomes the dish's note.
			waitFor(() -> "不要香菜".equals(text(a.getWindow().getDecorView(), R.id.food_spe_method_tv)));
			touch(mic, MotionEvent.ACTION_UP);
			assertFalse(listening.isShowing());
		} finally {
			System.clearProperty("stub.speech.heard");
		}
	}

	@Test
	public void changePriceOnlyWithTheRight() throws Exception {
		open("1###王经理###1###1###1###1###1", 1);
		FoodDetail a = detail(FoodDetail.class, 4, 0);
		View v = a.getWindow().getDecorView();
		click(v, R.id.unit_2);
		// A tap on the price asks for a new one, which the server accepts.
		click(v, R.id.food_detail_price);
		type("96");
		waitForToast("修改价格成功！");
		assertEquals("96", text(v, R.id.food_detail_price));
		// Switching units away and back still shows 96 on unit 2.
		click(v, R.id.unit_1);
		click(v, R.id.unit_2);
		assertEquals("96元", text(v, R.id.food_price));
		// the server keeps it: the dish opened again shows it
		View again = detail(FoodDetail.class, 4, 0).getWindow().getDecorView();
		click(again, R.id.unit_2);
		assertEquals("96元", text(again, R.id.food_price));

		// As the second staff record, tapping the price opens no dialog.
		staff("2###小李###0###0###0###0###0");
		Dialog before = dialog();
		click(again, R.id.food_detail_price);
		assertSame(before, dialog());
	}

	static FoodDetail detail(Intent i) {
		assertEquals(FoodDetail.class.getName(), i.getComponent().getClassName());
		return detail(FoodDetail.class, i.getIntExtra("foodID", 0), 0);
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	@Test
	public void changeAnOrderedDish() throws Exception {
		AppContext app = open("1###王经理###1###1###1###1###1", 1);
		Map<String, String> m = new HashMap<>();
		// Table 1 gets a line for dish 2 with method 3, a note, 7 added and quantity 2.
		m.put("table_id", "1");
		m.put("food_info_id", "2");
		m.put("food_method_id", "3");
		m.put("food_spe_method", "少盐，加蛋");
		m.put("add_money", "7");
		m.put("num", "2");
		m.put("order_staff", "1");
		HttpUtil.postRequest(URLs.FOOD_ORDER, m);
		Store.Line l = Store.lines(1).get(0);
		// Started with the line's base food and the line's id, so the screen shows the ordered
		// values.
		ChangeFoodDetail a = detail(ChangeFoodDetail.class, l.baseFood, l.id);
		View v = a.getWindow().getDecorView();
		MySpinner sp = a.findViewById(R.id.food_do_method_spinner);
		assertEquals(Arrays.asList("红烧肉", "38元", "元/份", "2", "2", "少盐，加蛋", "7"),
				Arrays.asList(text(v, R.id.food_detail_name), text(v, R.id.food_price), text(v, R.id.food_detail_unit),
						text(v, R.id.mix_info_info_id_hidden), text(v, R.id.num_text), text(v, R.id.food_spe_method_tv),
						text(v, R.id.spe_method_add_money_bt)));
		// Method 3 sits at spinner position 2.
		assertEquals(2, sp.getSelectedItemPosition());
		click(v, R.id.unit_3);
		click(v, R.id.num_add);
		sp.performClick();
		tap(dialog(), R.id.food_method_listview, 1, "微辣");
		((EditText) v.findViewById(R.id.food_spe_method_tv)).setText("少盐");
		click(v, R.id.order_food);
		waitForToast("修改成功！");
		assertEquals(MyOrderList.class.getName(), next(a).getComponent().getClassName());
		// The same Store.Line object read earlier now holds unit 3 at 58, quantity 3.0, method 2,
		// the new note and "0" added.
		assertEquals(Arrays.asList(3, "58", "大份", 3.0, 2, "少盐", "0"),
				Arrays.asList(l.foodInfo, l.price, l.unit, l.num, l.methodId, l.spe, l.add));

		// without the right the quantity stays
		staff("2###小李###0###0###0###0###0");
		ChangeFoodDetail b = detail(ChangeFoodDetail.class, l.baseFood, l.id);
		View w = b.getWindow().getDecorView();
		// As the second staff record, add, minus and typing each refuse with a toast, and the
		// quantity stays 3.
		for (int id : new int[] {R.id.num_add, R.id.num_minus, R.id.food_count}) {
			click(w, id);
			assertEquals("该账号无权限修改数量！", ShadowToast.getTextOfLatestToast());
			assertEquals("3", text(w, R.id.num_text));
		}
	}

	@Test
	public void unknownDishAndRefusedOrder() throws Exception {
		open("1###王经理###1###1###1###1###1", 1);
		// Dish 99 does not exist. The screen toasts a load failure and finishes.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FoodDetail.class).putExtra("foodID", 99);
		FoodDetail gone = start(FoodDetail.class, i);
		waitForToast("数据获取失败，请重试");
		assertTrue(gone.isFinishing());
		// sold out while the detail was open: the server refuses, the screen stays
		FoodDetail a = detail(FoodDetail.class, 2, 0);
		// Dish 2 is sold out after its detail opened. The order is refused with a server-error
		// toast, the screen stays, and no line is stored.
		HttpUtil.getRequest(URLs.SET_SELLOUT + "/fid/2/sell/1");
		click(a.getWindow().getDecorView(), R.id.order_food);
		waitForToast("服务器出现异常！");
		assertFalse(a.isFinishing());
		assertTrue(Store.lines(1).isEmpty());
	}

	/** Orders the dish on table 1 as the menu does and returns its line. */
	static Store.Line ordered(int foodInfo, int method, String spe, String add, int num) throws Exception {
		Map<String, String> m = new HashMap<>();
		m.put("table_id", "1");
		m.put("food_info_id", foodInfo + "");
		m.put("food_method_id", method + "");
		m.put("food_spe_method", spe);
		m.put("add_money", add);
		m.put("num", num + "");
		m.put("order_staff", "1");
		HttpUtil.postRequest(URLs.FOOD_ORDER, m);
		// Returns the first line of table 1, which is the new one only while the table had no
		// lines before.
		return Store.lines(1).get(0);
	}

	@Test
	public void unreadableReplyToAnOrderOrAChangeIsNoSuccess() throws Exception {
		open("1###王经理###1###1###1###1###1", 1);
		FoodDetail a = detail(FoodDetail.class, 3, 0);
		// Every reply becomes "error". A new order shows the server-error toast and stays on
		// screen.
		PadServer.answer = "error";
		click(a.getWindow().getDecorView(), R.id.order_food);
		waitForToast("服务器出现异常！");
		assertFalse(a.isFinishing());
		// Cleared before setup so the setup order gets a normal reply.
		PadServer.answer = null;
		Store.Line l = ordered(5, 1, "", "0", 1);
		ChangeFoodDetail b = detail(ChangeFoodDetail.class, l.baseFood, l.id);
		// For a change, an unreadable reply shows a different message and starts no screen.
		PadServer.answer = "error";
		click(b.getWindow().getDecorView(), R.id.order_food);
		waitForToast("服务器异常，请联系维护技术人员！");
		assertNull(next(b));
	}

	@Test
	public void changeWithNoMethodLeftAsksAgain() throws Exception {
		// Adds method class 3 named 其他, which has no methods.
		reseed(rows -> rows.add("mclass|3|其他"));
		open("1###王经理###1###1###1###1###1", 1);
		Store.Line l = ordered(5, 1, "", "0", 1);
		orderWithNoMethod(detail(ChangeFoodDetail.class, l.baseFood, l.id));
		// The change is refused, so the line keeps method 1. The new order is refused too, leaving
		// table 1 with its one line.
		assertEquals(1, Store.lines(1).get(0).methodId);
		// the same on a new order
		orderWithNoMethod(detail(FoodDetail.class, 3, 0));
		assertEquals(1, Store.lines(1).size());
	}

	/** Opens a method class that has no methods, closes the picker and taps order: the waiter is asked again. */
	static void orderWithNoMethod(android.app.Activity a) {
		// Choosing 其他 empties the spinner. After the picker is cancelled, ordering is refused with
		// re_do_msg.
		MySpinner sp = a.findViewById(R.id.food_do_method_spinner);
		sp.performClick();
		Dialog methods = dialog();
		shows(methods, R.id.food_method_listview, 0, "常规");
		tap(methods, R.id.method_class_hListview, 2, "其他");
		waitFor(() -> sp.getAdapter().getCount() == 0);
		methods.cancel();
		click(a.getWindow().getDecorView(), R.id.order_food);
		assertEquals(a.getString(R.string.re_do_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderTakesTheMethodShownAfterBrowsingAnotherClass() throws Exception {
		open("1###王经理###1###1###1###1###1", 1);
		FoodDetail a = detail(FoodDetail.class, 1, 0);
		MySpinner sp = a.findViewById(R.id.food_do_method_spinner);
		sp.performClick();
		// 特辣 is picked first. Browsing 加工 then shows 清蒸 first, and that is what the spinner holds
		// after cancel.
		tap(dialog(), R.id.food_method_listview, 2, "特辣");
		sp.performClick();
		Dialog methods = dialog();
		shows(methods, R.id.food_method_listview, 0, "常规");
		tap(methods, R.id.method_class_hListview, 1, "加工");
		shows(methods, R.id.food_method_listview, 0, "清蒸");
		settle();
		methods.cancel();
		assertEquals("清蒸", sp.getList().get(sp.getSelectedItemPosition()).getName());
		click(a.getWindow().getDecorView(), R.id.order_food);
		waitForToast("下单成功！");
		// The order is sent with 清蒸's id, 4, not 特辣's.
		assertEquals(4, Store.lines(1).get(0).methodId);
	}

	@Test
	public void methodListsThatCannotBeHadSaySo() throws Exception {
		open("1###王经理###1###1###1###1###1", 1);
		FoodDetail a = detail(FoodDetail.class, 1, 0);
		MySpinner sp = a.findViewById(R.id.food_do_method_spinner);
		sp.performClick();
		Dialog methods = dialog();
		shows(methods, R.id.food_method_listview, 0, "常规");
		// the network fails: a tapped class's methods are not the last class's
		PadServer.down = true;
		((AdapterView<?>) methods.findViewById(R.id.method_class_hListview)).performItemClick(null, 1, 1);
		waitForToast("操作失败，请重试");
		// nor is the class list the last one
		ShadowToast.reset();
		// Reopening the picker also fails, and its class list is left with no adapter.
		sp.performClick();
		Dialog again = dialog();
		waitForToast("操作失败，请重试");
		settle();
		assertNull(((AdapterView<?>) again.findViewById(R.id.method_class_hListview)).getAdapter());
	}
}
