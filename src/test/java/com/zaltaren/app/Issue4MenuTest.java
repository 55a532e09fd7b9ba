/*
 * Robolectric tests of the menu screen MenuList against PadServer. menu() opens table 1 and orders
 * one dish through HttpUtil, sets the current table in AppContext, and starts the screen. loaded()
 * then waits for its two food rows. The screen shows a picture grid or a text list depending on
 * setShowListTpye. names() joins the visible rows' texts so a whole list can be compared in one
 * assertion. Server-side effects are checked in Store, screen changes through next(), and messages
 * through toasts.
 */
package com.zaltaren.app;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.ui.FoodDetail;
import com.zaltaren.app.ui.HandWriteFood;
import com.zaltaren.app.ui.HandWriteFood2;
import com.zaltaren.app.ui.IndexActivity;
import com.zaltaren.app.ui.Main;
import com.zaltaren.app.ui.MenuList;
import com.zaltaren.app.ui.MyOrderList;
import com.zaltaren.hotel.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

import stub.Store;

/** Issue 4: the menu screen against the stub server. */
public class Issue4MenuTest extends PadTest {
	/**
	 * Staff records: BOSS has 1 in every field after the name and WAITER has 0. In these tests
	 * only BOSS can mark dishes sold out.
	 */
	static final String BOSS = "1###王经理###1###1###1###1###1", WAITER = "2###小李###0###0###0###0###0";

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void browseClassesChildClassesAndBothModes() throws Exception {
		AppContext app = staff(BOSS);
		MenuList a = menu(app, false);
		ListView cls = a.findViewById(R.id.menu_cls_listview);
		GridView pics = loaded(a);
		GridView kids = a.findViewById(R.id.menu_child_gridview);
		// The first class's child classes load separately, so the test waits for them.
		waitFor(() -> names(kids, R.id.menu_child_class_name).equals("猪肉,海鲜"));
		assertEquals("热菜,凉菜,酒水", names(cls, R.id.tab_cls_item_id));
		assertEquals("红烧肉,清蒸鲈鱼", names(pics, R.id.food_name_left));
		ImageView img = pics.getChildAt(0).findViewById(R.id.food_img_left);
		ImageView img2 = pics.getChildAt(1).findViewById(R.id.food_img_left);
		waitFor(() -> img.getDrawable() != null && img2.getDrawable() != null);
		// The image's tag holds the URL it was loaded from.
		assertEquals("http://pad.hotel.example/Admin/Public/Uploads/red.png", img.getTag());

		// Switching to the text list hides the picture grid.
		click(a, R.id.text_list);
		ListView rows = a.findViewById(R.id.food_list_listview2);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals(View.GONE, pics.getVisibility());
		// The dish ordered in menu() shows 已点 and the other shows 点菜. The order line's base food
		// is 1.
		assertEquals("已点,点菜", names(rows, R.id.order_food_2));
		apart(rows, 1);
		assertEquals(1, Store.lines(1).get(0).baseFood);

		// Tapping child class 1 narrows the list to its one dish.
		kids.performItemClick(kids.getChildAt(1), 1, 1);
		waitFor(() -> names(rows, R.id.food_name_2).equals("清蒸鲈鱼"));

		// Another class keeps text mode: the flag stays true and the grid stays hidden.
		cls.performItemClick(cls.getChildAt(1), 1, 1);
		waitFor(() -> names(a.findViewById(R.id.food_list_listview2), R.id.food_name_2).equals("拍黄瓜"));
		assertTrue(app.getShowListTpye());
		assertEquals(View.GONE, a.findViewById(R.id.food_list_listview).getVisibility());
	}

	@Test
	public void searchByText() throws Exception {
		MenuList a = menu(staff(BOSS), false);
		GridView pics = loaded(a);
		Dialog d = search(a, "");
		// An empty query is refused with a prompt.
		waitForToast("请输入查询内容！");
		((EditText) d.findViewById(R.id.search_food_edit_text)).setText(" 鱼 ");
		d.findViewById(R.id.dialog_ok).performClick();
		waitFor(() -> !d.isShowing() && names(pics, R.id.food_name_left).equals("清蒸鲈鱼"));
		// A query of Latin letters also finds a dish.
		search(a, "qdpj");
		waitFor(() -> names(pics, R.id.food_name_left).equals("青岛啤酒"));
		search(a, "龙虾");
		// With no result, the previous list stays on screen.
		waitForToast("没有相关菜品！");
		assertEquals("青岛啤酒", names(pics, R.id.food_name_left));
	}

	@Test
	public void searchByVoice() throws Exception {
		// The property supplies the heard speech. It is cleared in finally so it cannot leak into
		// other tests.
		System.setProperty("stub.speech.heard", "拍黄瓜。");
		try {
			MenuList a = menu(staff(BOSS), false);
			GridView pics = loaded(a);
			View speech = a.findViewById(R.id.speech);
			// Pressing the mic shows the listening dialog. The heard text is toasted and searched,
			// and letting go closes the dialog.
			touch(speech, MotionEvent.ACTION_DOWN);
			Dialog listening = dialog();
			assertTrue(listening.isShowing());
			waitForToast("拍黄瓜。");
			waitFor(() -> names(pics, R.id.food_name_left).equals("拍黄瓜"));
			touch(speech, MotionEvent.ACTION_UP);
			assertFalse(listening.isShowing());
		} finally {
			System.clearProperty("stub.speech.heard");
		}
	}

	@Test
	public void searchBySecondClass() throws Exception {
		MenuList a = menu(staff(BOSS), false);
		GridView pics = loaded(a);
		// A long press on search lists the second classes. Tapping one copies its name into the
		// query field.
		a.findViewById(R.id.search_food).performLongClick();
		waitFor(() -> dialog().findViewById(R.id.send_require_listview) != null
				&& ((ListView) dialog().findViewById(R.id.send_require_listview)).getChildCount() == 2);
		Dialog d = dialog();
		ListView lv = d.findViewById(R.id.send_require_listview);
		assertEquals("招牌菜,特价菜", names(lv, R.id.order_menu_item_tv));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals("特价菜", ((EditText) d.findViewById(R.id.send_require)).getText().toString());
		d.findViewById(R.id.dialog_ok).performClick();
		waitFor(() -> !d.isShowing() && names(pics, R.id.food_name_left).equals("拍黄瓜"));
	}

	@Test
	public void soldOutNeedsThePermission() throws Exception {
		AppContext app = staff(BOSS);
		// Text mode, since the sold-out menu hangs off a long press on the row's button.
		MenuList a = menu(app, true);
		ListView rows = view(a, R.id.food_list_listview2);
		waitFor(() -> rows.getChildCount() == 2);
		// Lets the second load finish so the rows are not replaced mid-test.
		settle();
		// Entry 0 marks dish 1 sold out without leaving the screen. Its name then turns red, and
		// ordering it is refused.
		sellMenu(rows, 0);
		assertNull(next(a));
		waitForToast("操作成功！");
		assertTrue(Store.food(1).sellout);
		waitFor(() -> name(rows, 0).getCurrentTextColor() == a.getResources().getColor(R.color.red));
		rows.getChildAt(0).findViewById(R.id.order_food_2).performClick();
		waitForToast("该菜式已经沽清！！");
		// Choosing the same state again is answered with 已经是你要的了. Entry 1 undoes the sold-out
		// mark.
		sellMenu(rows, 0);
		waitForToast("已经是你要的了！");
		sellMenu(rows, 1);
		waitForToast("操作成功！");
		assertFalse(Store.food(1).sellout);
		waitFor(() -> name(rows, 0).getCurrentTextColor() != a.getResources().getColor(R.color.red));

		// As WAITER the long press opens no dialog, so dialog() still returns the one from before
		// and dish 2 is unchanged.
		staff(WAITER);
		Dialog before = dialog();
		rows.getChildAt(1).findViewById(R.id.order_food_2).performLongClick();
		assertSame(before, dialog());
		assertFalse(Store.food(2).sellout);
	}

	@Test
	public void buttonsAndFoodTapsOpenTheirScreens() throws Exception {
		AppContext app = staff(BOSS);
		// Dish 2 is marked sold out on the server before the screen loads.
		HttpUtil.getRequest(URLs.SET_SELLOUT + "/fid/2/sell/1");
		MenuList a = menu(app, false);
		GridView pics = loaded(a);
		assertScreen(a, R.id.go_back, Main.class);
		assertScreen(a, R.id.go_index, IndexActivity.class);
		assertScreen(a, R.id.my_order_list, MyOrderList.class);
		click(a, R.id.hand_write);
		// A tap on hand-write offers a type menu whose entry 0 opens HandWriteFood. A long press
		// opens HandWriteFood2 directly.
		ListView types = dialog().findViewById(R.id.order_item_menu);
		types.performItemClick(null, 0, 0);
		assertEquals(HandWriteFood.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.hand_write).performLongClick();
		assertEquals(HandWriteFood2.class.getName(), next(a).getComponent().getClassName());

		pics.getChildAt(0).performClick();
		android.content.Intent i = next(a);
		assertEquals(FoodDetail.class.getName(), i.getComponent().getClassName());
		// The detail screen gets the dish's id as the foodID extra.
		assertEquals(1, i.getIntExtra("foodID", 0));
		pics.getChildAt(1).performClick();
		waitForToast("该菜式已经沽清！！");
		assertNull(next(a));
		// Status "2" blocks ordering, and the message names the table.
		app.setTableStatus("2");
		pics.getChildAt(0).performClick();
		waitForToast("A01已暂结，无法点菜！");
		assertNull(next(a));
	}

	/** Table A01 opened with 红烧肉 ordered, then the menu as Main opens it. */
	static MenuList menu(AppContext app, boolean text) throws Exception {
		// One map serves both requests, so table_id and people_num are also sent with the order.
		Map<String, String> m = new HashMap<>();
		m.put("table_id", "1");
		m.put("people_num", "4");
		HttpUtil.postRequest(URLs.OPEN_TABLE, m);
		m.put("food_info_id", "2");
		m.put("num", "1");
		m.put("food_method_id", "1");
		m.put("food_spe_method", "0");
		m.put("add_money", "0");
		HttpUtil.postRequest(URLs.FOOD_ORDER, m);
		// The current table is set to match the table opened above before the screen starts.
		app.setCurrentTab(1);
		app.setTableName("A01");
		app.setTableStatus("1");
		app.setShowListTpye(text);
		return start(MenuList.class, null);
	}

	static GridView loaded(MenuList a) {
		GridView pics = view(a, R.id.food_list_listview);
		waitFor(() -> pics.getChildCount() == 2);
		// Without settle, a check could run against rows that are about to be replaced.
		settle(); // the screen loads its foods twice (creation and onResume)
		return pics;
	}

	static Dialog search(MenuList a, String q) {
		click(a, R.id.search_food);
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.search_food_edit_text)).setText(q);
		d.findViewById(R.id.dialog_ok).performClick();
		return d;
	}

	/** Holds the first row's button down past the long-press time, then lets go. */
	static void sellMenu(ListView rows, int item) {
		// Always presses the first row; item picks the entry of the menu that opens.
		View bt = rows.getChildAt(0).findViewById(R.id.order_food_2);
		touch(bt, MotionEvent.ACTION_DOWN);
		// Idling the main looper for one second passes the long-press timeout before the finger
		// lifts.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		touch(bt, MotionEvent.ACTION_UP);
		waitFor(() -> true);
		ListView menu = dialog().findViewById(R.id.order_item_menu);
		menu.performItemClick(null, item, item);
	}

	static TextView name(ListView rows, int i) {
		return rows.getChildAt(i).findViewById(R.id.food_name_2);
	}

	static void touch(View v, int action) {
		// Down and event time are equal, the touch point is (10,10), and there is no meta state.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	static void assertScreen(MenuList a, int button, Class<?> screen) {
		click(a, button);
		assertEquals(screen.getName(), next(a).getComponent().getClassName());
	}

	static void click(MenuList a, int id) {
		a.findViewById(id).performClick();
	}

	static String names(AbsListView v, int id) {
		StringBuilder b = new StringBuilder();
		// Reads only laid-out children, so rows scrolled out of view are left out. The texts are
		// joined with commas and no trailing one.
		for (int i = 0; i < v.getChildCount(); i++) {
			b.append(i > 0 ? "," : "").append(((TextView) v.getChildAt(i).findViewById(id)).getText());
		}
		return b.toString();
	}

	@Test
	public void micLetGoAfterAnotherClassOpened() throws Exception {
		MenuList a = menu(staff(BOSS), false);
		loaded(a);
		View speech = a.findViewById(R.id.speech);
		// The mic is still held when the class changes, and letting go afterwards must not finish
		// the screen.
		touch(speech, MotionEvent.ACTION_DOWN);
		// while the mic is held, another class's page opens and takes the mic
		ListView cls = a.findViewById(R.id.menu_cls_listview);
		cls.performItemClick(cls.getChildAt(1), 1, 1);
		waitFor(() -> a.findViewById(R.id.food_list_listview) != null
				&& names(a.findViewById(R.id.food_list_listview), R.id.food_name_left).equals("拍黄瓜"));
		touch(speech, MotionEvent.ACTION_UP);
		assertFalse(a.isFinishing());
	}

	@Test
	public void searchWithOnlySpacesAsksForText() throws Exception {
		MenuList a = menu(staff(BOSS), false);
		loaded(a);
		// A query of spaces only is refused like an empty one, and the dialog stays open.
		Dialog d = search(a, "   ");
		settle();
		assertEquals("请输入查询内容！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
	}

	@Test
	public void searchTextWithASlashReachesTheServerWhole() throws Exception {
		// Renames dish 1 so that its name holds a slash. The search for part of it must still find
		// that row.
		Store.food(1).name = "红烧肉/例";
		MenuList a = menu(staff(BOSS), true);
		ListView rows = view(a, R.id.food_list_listview2);
		waitFor(() -> rows.getChildCount() == 2);
		settle();
		search(a, "肉/例");
		waitFor(() -> names(rows, R.id.food_name_2).equals("红烧肉/例"));
		assertEquals("已点", names(rows, R.id.order_food_2));
	}
}
