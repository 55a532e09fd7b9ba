// Stand-in for the restaurant server's dish details (PadFoodUtils controller: full food data, methods,
// markups, price change) and the ordering of one dish (MenuList orderFood / myFoodItem / updateMyFoodItem).
package stub;

import static stub.PadServer.doc;
import static stub.PadServer.el;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class FoodApi {
	static void routes(Map<String, PadServer.Api> r) {
		r.put("PadFoodUtils/getFoodItemAllInfo", p -> {
			Store.Food f = Store.FOODS.get(p.i("foodID"));
			Store.Line l = Store.line(p.s("itemID"));
			List<String[]> prices;
			List<String> methods = new ArrayList<>();
			StringBuilder b = new StringBuilder("<base_data>");
			if (f != null) {
				prices = MenuApi.prices(f);
				methods.addAll(Arrays.asList(f.methods.split(",")));
				b.append(leafs("name", f.name,
						"image", MenuApi.image(f), "price", prices.get(0)[2], "unit", prices.get(0)[3], "limit_num", f.limit));
			} else if (l != null) { // a hand-written dish: its own price, the plain method
				prices = List.<String[]>of(new String[] {String.valueOf(l.foodInfo), "0", l.price, l.unit});
				b.append(leafs("name", l.name, "image", "", "price", l.price, "unit", l.unit, "limit_num", ""));
			} else {
				return doc("");
			}
			// the line's method stays choosable even when it came from another method class
			if (l != null && l.methodId != 0 && !methods.contains(String.valueOf(l.methodId))) {
				methods.add(String.valueOf(l.methodId));
			}
			if (methods.isEmpty()) {
				methods.add(Store.one("method")[0]);
			}
			b.append("</base_data><price_data>");
			for (String[] pr : prices) {
				b.append(el("data", "id", pr[0], "price", pr[2], "unit", pr[3], "if_min", pr == prices.get(0) ? 1 : 0));
			}
			b.append("</price_data><methods>");
			for (String id : methods) {
				String[] m = Store.find("method", 0, id);
				b.append(el("method", "id", m[0], "name", m[2], "price", m[3], "model", m[4]));
			}
			return doc(b.append("</methods>"));
		});
		r.put("PadFoodUtils/getMethodClass", p -> PadServer.rows("mclass", "method_class", "id", "name"));
		r.put("PadFoodUtils/getFoodMethodItems", p -> {
			StringBuilder b = new StringBuilder();
			for (String[] m : Store.rows("method")) {
				if (m[1].equals(p.s("mcs"))) {
					b.append(el("method", "id", m[0], "name", m[2], "price", m[3], "model", m[4], "adv_open", m[5],
							"adv_add", m[6], "adv_relative_num", m[7], "adv_tips", m[8], "adv_plus_text", m[9]));
				}
			}
			return doc(b);
		});
		r.put("PadFoodUtils/getFoodMarkupClass", p -> PadServer.rows("mkclass", "item", "id", "class_name"));
		r.put("PadFoodUtils/getFoodMarkup", p -> {
			StringBuilder b = new StringBuilder();
			for (String[] m : Store.rows("markup")) {
				if (m[1].equals(p.s("class_id"))) {
					b.append(el("item", "id", m[0], "name", m[2], "if_add", m[3], "add_money", m[4], "add_model", m[5],
							"dialog_tips", m[6], "name_format", m[7]));
				}
			}
			return doc(b);
		});
		// fid is the price entry's id
		r.put("PadFoodUtils/modiPrice", p -> {
			String[] pr = Store.find("price", 0, p.i("fid"));
			if (pr == null || p.d("price") <= 0) {
				return "fail";
			}
			pr[2] = PadServer.qty(p.d("price"));
			return "success";
		});
		// 1 = ordered; 0 = the table is not open for ordering or the dish can't be had
		r.put("MenuList/orderFood", p -> {
			Store.Table t = Store.table(p.s("table_id"));
			String[] pr = Store.find("price", 0, p.i("food_info_id"));
			if (t == null || t.status != 1 || pr == null || Store.FOODS.get(Store.toI(pr[1])).sellout || p.d("num") <= 0) {
				return "0";
			}
			Store.addLine(t, pr, p.s("food_method_id"), p.s("food_spe_method"), p.s("add_money"), p.d("num"), p.s("order_staff"));
			return "1";
		});
		r.put("MenuList/myFoodItem", p -> {
			Store.Line l = Store.line(p.s("itemID"));
			return doc(l == null ? "" : el("food", "id", l.id, "food_info_id", l.foodInfo, "method_id", l.methodId,
					"spe_method", l.spe, "num", PadServer.qty(l.num), "add_money", l.add));
		});
		r.put("MenuList/updateMyFoodItem", p -> {
			Store.Line l = Store.line(p.s("itemID"));
			if (l == null || l.isMerge == 1 || p.d("num") <= 0) {
				return "0";
			}
			String[] pr = Store.find("price", 0, p.i("food_info_id"));
			if (pr != null) {
				Store.Food f = Store.FOODS.get(Store.toI(pr[1]));
				l.foodInfo = Store.toI(pr[0]);
				l.baseFood = f.id;
				l.name = f.name;
				l.price = pr[2];
				l.unit = pr[3];
			}
			l.num = p.d("num");
			Store.setMethod(l, p.s("food_method_id"), p.s("food_spe_method"), p.s("add_money"));
			return "1";
		});
	}

	/** Leaf elements without a wrapper. */
	static String leafs(Object... kv) {
		return el("x", kv).replaceAll("^<x>|</x>$", "");
	}
}
