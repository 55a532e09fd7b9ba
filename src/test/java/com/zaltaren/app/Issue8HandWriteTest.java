/*
 * Drives the three hand-written dish screens under Robolectric against PadServer, clicks their
 * views and types into the dialogs they open, then checks the toasts, the next screen started, and
 * the order lines that Store holds for table 1. The helpers text, click, type, points, pick and
 * choose wrap view lookups, and those that use dialog() act on the latest dialog shown, so each
 * must follow the click that opened its dialog. modi() posts a mixed dish straight to the server
 * and opens the change screen on it, and three tests start from that. A mixed dish's rows travel
 * as Base64 of fields joined by "__", each ended by "###", which row() builds and the ordering
 * test decodes.
 */
package com.zaltaren.app;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.ui.HandWriteFood;
import com.zaltaren.app.ui.HandWriteFood2;
import com.zaltaren.app.ui.HandWriteFoodModi;
import com.zaltaren.app.ui.MyOrderList;
import com.zaltaren.hotel.R;
import com.zaltaren.util.GetHandWriteFoodClsUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.Store;

/** Issue 8: hand-written dishes, single and mixed, and changing a mixed one. */
public class Issue8HandWriteTest extends PadTest {
	/**
	 * Casts the view to TextView, so the id must name one or the cast throws.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Submits the single dish and sees it refused at once, before any request. */
	static void incomplete(Activity a) {
		// Clears older toasts so that an earlier identical refusal cannot satisfy the check; the
		// check follows the click with no wait, so the refusal must come synchronously, before any
		// request.
		ShadowToast.reset();
		click(a, R.id.order_food);
		assertEquals("请完整信息再提交", ShadowToast.getTextOfLatestToast());
	}

	/** Types into the latest dialog's field and presses OK. */
	static void type(int field, String s) {
		// dialog() is the latest dialog shown, so this must run right after the click that opened
		// the wanted dialog.
		Dialog d = dialog();
		((EditText) d.findViewById(field)).setText(s);
		d.findViewById(R.id.dialog_ok).performClick();
	}

	/** Opens the print-point chooser, ticks the given rows and confirms. */
	static void points(Activity a, int... rows) {
		click(a, R.id.cus_food_cls_btn);
		// Waits until the latest dialog is the chooser and showing; otherwise the lookups below
		// would hit the dialog before it.
		waitFor(() -> dialog() instanceof GetHandWriteFoodClsUtil && dialog().isShowing());
		LinearLayout boxes = dialog().findViewById(R.id.checkbox_list);
		// Each row is a child index in checkbox_list: rows 0 and 2 show as "热菜厨房,酒水吧" and are
		// stored as "1||3".
		for (int r : rows) {
			((CheckBox) boxes.getChildAt(r)).setChecked(true);
		}
		dialog().findViewById(R.id.dialog_ok).performClick();
	}

	/** The screen the activity went on to, once its reply came back. */
	static String opened(Activity a) {
		// A one-element array lets the lambda keep the started intent, since next() hands out each
		// started activity once and the lambda can only capture effectively final locals.
		android.content.Intent[] i = new android.content.Intent[1];
		waitFor(() -> (i[0] = next(a)) != null);
		return i[0].getComponent().getClassName();
	}

	@Test
	public void singleDishIsOrderedAndGapsAreRefused() throws Exception {
		// Signs in only; table 1 is chosen locally but not opened on the server.
		staff("1###王经理###1###1###1###1###1").setCurrentTab(1);
		HandWriteFood a = start(HandWriteFood.class, null);
		incomplete(a);
		click(a, R.id.cus_food_name);
		// An empty name is refused with a toast, and the next type reaches the same field again
		// through dialog().
		type(R.id.dialog_food_name, "");
		waitForToast("请输入菜式名称！");
		type(R.id.dialog_food_name, "酸菜鱼");
		click(a, R.id.cus_food_price);
		type(R.id.dialog_food_price, "");
		waitForToast("请输入单价！");
		// Cancelling leaves the price unset, so the next submit is still refused.
		dialog().findViewById(R.id.dialog_cancel).performClick();
		incomplete(a);
		click(a, R.id.cus_food_price);
		type(R.id.dialog_food_price, "48.5");
		incomplete(a);
		// None of the refusals reached the server.
		assertTrue(Store.lines(1).isEmpty());
		// the unit: a preset row (条) fills the box
		click(a, R.id.cus_food_unit);
		Dialog u = dialog();
		AdapterView<?> units = u.findViewById(R.id.send_require_listview);
		assertEquals("份", ((EditText) u.findViewById(R.id.send_require)).getText().toString());
		// Position and id are both 7; no view is passed.
		units.performItemClick(null, 7, 7);
		u.findViewById(R.id.dialog_ok).performClick();
		assertEquals("条", text(a, R.id.cus_food_unit));
		points(a, 0, 2);
		assertEquals("热菜厨房,酒水吧", text(a, R.id.cus_food_cls_btn));
		click(a, R.id.hand_write_num);
		type(R.id.input_people_num, "3");
		// The typed 3 plus one press gives 4, stored as num 4.0.
		click(a, R.id.num_add);
		assertEquals("4", text(a, R.id.num_text));
		// A01 is not open on the server yet
		click(a, R.id.order_food);
		// The refusal leaves Store empty, and the screen stays open for another try.
		waitForToast("服务器异常!");
		assertTrue(Store.lines(1).isEmpty());
		// Opening the table on the server lets the same screen's next submit go through.
		open("1###王经理###1###1###1###1###1", 1);
		click(a, R.id.order_food);
		assertEquals(MyOrderList.class.getName(), opened(a));
		List<Store.Line> lines = Store.lines(1);
		assertEquals(1, lines.size());
		Store.Line l = lines.get(0);
		// Fields are joined with "|", so points "1||3" spans three pieces: name, price, unit, num
		// 4.0, points, status 未下单, staff 1.
		assertEquals("酸菜鱼|48.5|条|4.0|1||3|未下单|1", l.name + "|" + l.price + "|" + l.unit + "|" + l.num + "|" + l.points + "|" + l.status + "|" + l.staff);
	}

	/** Fills a mixed dish's row from FindFoodDialog: class, child class or search, then the food's order button. */
	static void pick(Activity a, int name, int cls, int child, String query, int food, String shown) {
		// A negative cls or child and a null query skip that step; food is the row whose order
		// button is pressed, once its price label reads shown.
		click(a, name);
		Dialog d = dialog();
		AdapterView<?> foods = d.findViewById(R.id.food_list_listview2);
		waitFor(() -> foods.getAdapter() != null);
		if (cls >= 0) {
			((AdapterView<?>) d.findViewById(R.id.dialog_menu_class)).performItemClick(null, cls, cls);
		}
		if (child >= 0) {
			((AdapterView<?>) d.findViewById(R.id.menu_child_cls_listview)).performItemClick(null, child, child);
		}
		if (query != null) {
			d.findViewById(R.id.dialog_search_food).performClick();
			type(R.id.search_food_edit_text, query);
		}
		// Class, child class and search each reload the list by request, so it waits for the row
		// to exist and carry the expected price label, not just for any adapter.
		waitFor(() -> foods.getAdapter().getCount() > food && shown.equals(((TextView) foods.getAdapter()
				.getView(food, null, null).findViewById(R.id.food_price_2)).getText().toString()));
		apart((AbsListView) foods, 0);
		darkClasses(d);
		// Pressing the row's order button fills the screen's row and must close the dialog.
		foods.getAdapter().getView(food, null, null).findViewById(R.id.order_food_2).performClick();
		assertFalse(d.isShowing());
	}

	/** Picks a row of the latest dialog's list, then OK. */
	static void choose(int list, int row) {
		Dialog d = dialog();
		((AdapterView<?>) d.findViewById(list)).performItemClick(null, row, row);
		// Some lists close their dialog on the item click, so OK is pressed only if the dialog is
		// still up and has one.
		if (d.isShowing() && d.findViewById(R.id.dialog_ok) != null) {
			d.findViewById(R.id.dialog_ok).performClick();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mixedDishKeepsItsRowsAndTotal() throws Exception {
		open("1###王经理###1###1###1###1###1", 1);
		HandWriteFood2 a = start(HandWriteFood2.class, null);
		// The checks come in order: points first, then the project name, then at least one row,
		// then quantities.
		click(a, R.id.order_food);
		waitForToast("请选择至少一个类别");
		points(a, 0);
		click(a, R.id.order_food);
		waitForToast("请输入项目名称");
		click(a, R.id.cus_food_unit);
		waitFor(() -> dialog().findViewById(R.id.send_require_listview) != null);
		// The server's preset unit list has 3 rows; row 1 is 拼盘.
		assertEquals(3, ((AdapterView<?>) dialog().findViewById(R.id.send_require_listview)).getAdapter().getCount());
		choose(R.id.send_require_listview, 1);
		assertEquals("拼盘", text(a, R.id.cus_food_unit));
		click(a, R.id.order_food);
		waitForToast("至少要有一项数据");
		// 红烧肉 (first class, first child), 清蒸鲈鱼 (child 海鲜), 拍黄瓜 (class 凉菜), 青岛啤酒 (search)
		pick(a, R.id.food_name_1, -1, -1, null, 1, "(38元/份)");
		pick(a, R.id.food_name_2, -1, 1, null, 0, "(68元/条)");
		pick(a, R.id.food_name_3, 1, -1, null, 0, "(12元/碟)");
		pick(a, R.id.food_name_4, -1, -1, "啤酒", 0, "(8元/瓶)");
		// food_info_1 keeps the food's id 2 beside its name and price label.
		assertEquals("红烧肉|38元/份|2", text(a, R.id.food_name_1) + "|" + text(a, R.id.line_price_1) + "|" + text(a, R.id.food_info_1));
		click(a, R.id.order_food);
		waitForToast("请填入数量");
		String[] nums = {"2", "1", "3", "2"};
		int[] numIds = {R.id.line_num_1, R.id.line_num_2, R.id.line_num_3, R.id.line_num_4};
		for (int i = 0; i < 4; i++) {
			click(a, numIds[i]);
			type(R.id.input_people_num, nums[i]);
		}
		// surcharges: 5 typed for row 1, 3 a portion for row 2; a note on row 2
		click(a, R.id.line_add_1);
		// Menu row 0 asks for a typed surcharge, row 1 for one a portion; both then take a number
		// in input_people_num.
		choose(R.id.order_item_menu, 0);
		type(R.id.input_people_num, "5");
		click(a, R.id.line_add_2);
		choose(R.id.order_item_menu, 1);
		type(R.id.input_people_num, "3");
		assertEquals("3", text(a, R.id.line_add_2));
		click(a, R.id.line_markup_2);
		type(R.id.input_people_num, "少盐");
		click(a, R.id.advance_all_add_money);
		// The 10 entered here for the whole dish is stored as add, apart from the 204 price.
		type(R.id.input_people_num, "10");
		((EditText) a.findViewById(R.id.advance_all_markup)).setText("一起上");
		click(a, R.id.order_food);
		assertEquals(MyOrderList.class.getName(), opened(a));
		assertEquals("点菜成功！", ShadowToast.getTextOfLatestToast());
		List<Store.Line> lines = Store.lines(1);
		assertEquals(1, lines.size());
		Store.Line l = lines.get(0);
		// 38×2+5 + 68×1+3 + 12×3 + 8×2 = 204
		assertEquals("拼盘|204|份|1.0|1|1|10|一起上", l.name + "|" + l.price + "|" + l.unit + "|" + l.num + "|" + l.points + "|" + l.isMerge + "|" + l.add + "|" + l.spe);
		StringBuilder rows = new StringBuilder();
		// Each "###" piece decodes to id, name, price, price label, number, note and surcharge;
		// split drops the empty string after the last "###".
		for (String r : l.merge.split("###")) {
			rows.append(new String(Base64.getDecoder().decode(r), StandardCharsets.UTF_8)).append('\n');
		}
		assertEquals("2__红烧肉__38__38元/份__2____5\n4__清蒸鲈鱼__68__68元/条__1__少盐__3\n"
				+ "5__拍黄瓜__12__12元/碟__3____0\n6__青岛啤酒__8__8元/瓶__2____0\n", rows.toString());
	}

	/**
	 * Matches the server's merge format, so concatenated calls make a whole merge field.
	 */
	static String row(String... f) {
		return Base64.getEncoder().encodeToString(String.join("__", f).getBytes(StandardCharsets.UTF_8)) + "###";
	}

	/** A mixed dish on A01 (红烧肉 ×2 +5, 拍黄瓜 ×1 少盐), opened in HandWriteFoodModi as MyOrderList's 修改 opens it. */
	static HandWriteFoodModi modi() throws Exception {
		open("1###王经理###1###1###1###1###1", 1);
		Map<String, String> m = new HashMap<>();
		// Points 1 and 2 show in the chooser as 热菜厨房,凉菜间 and tick its first two boxes.
		m.put("clsID", "1||2");
		m.put("foodName", "拼盘");
		m.put("foodPrice", "89");
		m.put("foodUnit", "份");
		m.put("add_money", "10");
		m.put("food_spe_method", "一起上");
		m.put("num", "1");
		m.put("table_id", "1");
		m.put("order_staff", "1");
		m.put("merge", row("2", "红烧肉", "38", "38元/份", "2", "", "5") + row("5", "拍黄瓜", "12", "12元/碟", "1", "少盐", "0"));
		// Posts directly to the server, as HandWriteFood2 would, so the test starts with one
		// stored line.
		assertEquals("success", HttpUtil.postRequest(URLs.HAND_WRITE_FOOD_ALL, m));
		Store.Line l = Store.lines(1).get(0);
		android.content.Intent i = new android.content.Intent();
		// The change screen takes ids as strings: the line, its food info and its base food.
		i.putExtra("modiID", l.id + "");
		i.putExtra("foodInfoID", l.foodInfo + "");
		i.putExtra("foodBaseID", l.baseFood + "");
		HandWriteFoodModi a = start(HandWriteFoodModi.class, i);
		// The rows are filled from the server's reply, so it waits for row 2's name.
		waitFor(() -> text(a, R.id.food_name_2).equals("拍黄瓜"));
		return a;
	}

	@Test
	public void mixedDishIsChangedFromTheOrderList() throws Exception {
		HandWriteFoodModi a = modi();
		// The later checks read this same object after the change, so they expect Store to update
		// it in place.
		Store.Line l = Store.lines(1).get(0);
		assertEquals("修改|热菜厨房,凉菜间|1||2|拼盘|10|一起上", text(a, R.id.order_food) + "|" + text(a, R.id.cus_food_cls_btn) + "|"
				+ text(a, R.id.hidden_cls) + "|" + text(a, R.id.cus_food_unit) + "|" + text(a, R.id.advance_all_add_money) + "|"
				+ text(a, R.id.advance_all_markup));
		assertEquals("2|红烧肉|38元/份|2||5", text(a, R.id.food_info_1) + "|" + text(a, R.id.food_name_1) + "|" + text(a, R.id.line_price_1)
				+ "|" + text(a, R.id.line_num_1) + "|" + text(a, R.id.line_markup_1) + "|" + text(a, R.id.line_add_1));
		assertEquals("12元/碟|1|少盐|0", text(a, R.id.line_price_2) + "|" + text(a, R.id.line_num_2) + "|" + text(a, R.id.line_markup_2)
				+ "|" + text(a, R.id.line_add_2));
		// 红烧肉 goes, 拍黄瓜 ×4 stays, another project name
		click(a, R.id.clear_line_1);
		// Removing a row asks for confirmation first.
		dialog().findViewById(R.id.dialog_ok).performClick();
		click(a, R.id.line_num_2);
		type(R.id.input_people_num, "4");
		click(a, R.id.cus_food_unit);
		// Unit row 2 is 一起煲汤, the new project name.
		choose(R.id.send_require_listview, 2);
		click(a, R.id.order_food);
		waitForToast("更改成功！");
		assertEquals(MyOrderList.class.getName(), opened(a));
		assertEquals(1, Store.lines(1).size());
		// Price is 12×4 = 48 from the one remaining row, with no surcharge; the 10 stays as add.
		assertEquals("一起煲汤|48|1||2|10|一起上", l.name + "|" + l.price + "|" + l.points + "|" + l.add + "|" + l.spe);
		assertEquals(row("5", "拍黄瓜", "12", "12元/碟", "4", "少盐", "0"), l.merge);
		MyOrderList o = start(MyOrderList.class, null);
		AdapterView<?> list = o.findViewById(R.id.order_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		android.view.View r = list.getAdapter().getView(0, null, list);
		// The order list shows price and whole-dish add as "48+10".
		assertEquals("一起煲汤|48+10", ((TextView) r.findViewById(R.id.order_list_item_name)).getText() + "|"
				+ ((TextView) r.findViewById(R.id.order_list_item_price)).getText());
	}

	@Test
	public void changeIsRefusedWithoutPointsOrOnceTheDishIsGone() throws Exception {
		HandWriteFoodModi a = modi();
		// the chooser opens with the dish's points ticked; none ticked empties them
		click(a, R.id.cus_food_cls_btn);
		waitFor(() -> dialog() instanceof GetHandWriteFoodClsUtil && dialog().isShowing());
		LinearLayout boxes = dialog().findViewById(R.id.checkbox_list);
		assertEquals("true,true,false", ((CheckBox) boxes.getChildAt(0)).isChecked() + "," + ((CheckBox) boxes.getChildAt(1)).isChecked()
				+ "," + ((CheckBox) boxes.getChildAt(2)).isChecked());
		((CheckBox) boxes.getChildAt(0)).setChecked(false);
		((CheckBox) boxes.getChildAt(1)).setChecked(false);
		dialog().findViewById(R.id.dialog_ok).performClick();
		// With no box ticked the hidden points field is empty, so the next submit is refused.
		assertEquals("", text(a, R.id.hidden_cls));
		click(a, R.id.order_food);
		waitForToast("请选择至少一个类别");
		points(a, 2);
		// the dish was taken off the order meanwhile
		assertEquals("success", HttpUtil.getRequest(URLs.DEL_FOOD + "/itemID/" + Store.lines(1).get(0).id));
		click(a, R.id.order_food);
		waitForToast("更改失败，请重试!该菜品不存在");
		// A failed change starts no screen, and the line stays gone.
		assertNull(next(a));
		assertTrue(Store.lines(1).isEmpty());
	}

	@Test
	public void mixedDishIsNamedWithNoProjectsAndReportsALostNetwork() throws Exception {
		// Drops every seed row starting with "mix|", so the unit list comes back empty and the
		// name must be typed.
		seedWithout("mix");
		open("1###王经理###1###1###1###1###1", 1);
		HandWriteFood2 a = start(HandWriteFood2.class, null);
		points(a, 0);
		click(a, R.id.cus_food_unit);
		waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.send_require_listview) != null);
		assertEquals(0, ((AdapterView<?>) dialog().findViewById(R.id.send_require_listview)).getAdapter().getCount());
		type(R.id.send_require, "拼盘");
		assertEquals("拼盘", text(a, R.id.cus_food_unit));
		// row 1 as FindFoodDialog fills it
		((TextView) a.findViewById(R.id.food_info_1)).setText("2");
		((TextView) a.findViewById(R.id.food_name_1)).setText("红烧肉");
		((TextView) a.findViewById(R.id.line_price_1)).setText("38元/份");
		click(a, R.id.line_num_1);
		type(R.id.input_people_num, "2");
		// While down is set the server fails every request, and the screen reports a lost network
		// instead of moving on.
		stub.PadServer.down = true;
		click(a, R.id.order_food);
		waitForToast(a.getString(R.string.network_not_connected));
		assertNull(next(a));
	}

	@Test
	public void changeReportsALostNetwork() throws Exception {
		HandWriteFoodModi a = modi();
		stub.PadServer.down = true;
		click(a, R.id.order_food);
		waitForToast(a.getString(R.string.network_not_connected));
		assertNull(next(a));
	}

	@Test
	public void searchTextReachesTheServerWhole() throws Exception {
		open("1###王经理###1###1###1###1###1", 1);
		Store.food(3).name = "可乐";
		// Food 3 is named only 可乐, so any row of it would show that the search text was cut at
		// "/".
		Store.food(4).name = "可乐/雪碧";
		HandWriteFood2 a = start(HandWriteFood2.class, null);
		click(a, R.id.food_name_1);
		Dialog d = dialog();
		AdapterView<?> foods = d.findViewById(R.id.food_list_listview2);
		waitFor(() -> foods.getAdapter() != null);
		d.findViewById(R.id.dialog_search_food).performClick();
		type(R.id.search_food_edit_text, "可乐/雪碧");
		// Waits until the search request has been answered and its rows shown.
		settle();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < foods.getAdapter().getCount(); i++) {
			names.append(((TextView) foods.getAdapter().getView(i, null, null).findViewById(R.id.food_name_2)).getText()).append(',');
		}
		// Only names equal to the whole text come back; 可乐 alone is absent.
		assertEquals("可乐/雪碧,可乐/雪碧,", names.toString());
	}
}
