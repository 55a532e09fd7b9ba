// Stand-in for the restaurant server's hand-written dishes: print points, mix-project names, a single
// hand-written dish (MenuList/handWriteFood) and a mixed one with its Base64 rows
// (PadFoodUtils/handWriteFood, advanceHandWriteData, handWriteFoodModi).
package stub;

import static stub.PadServer.doc;
import static stub.PadServer.el;

import java.util.Map;

final class HandWriteApi {
	static void routes(Map<String, PadServer.Api> r) {
		r.put("MenuList/getHandPrinter", p -> PadServer.rows("point", "food_class", "id", "name"));
		r.put("PadFoodUtils/getMixProject", p -> PadServer.rows("mix", "item", "name"));
		// one dish with a typed name, price and unit
		r.put("MenuList/handWriteFood", p -> {
			Store.Table t = Store.table(p.s("table_id"));
			if (t == null || t.status != 1 || p.s("foodName").isEmpty() || !price(p) || p.d("num") <= 0) {
				return "fail";
			}
			Store.Line l = Store.newLine(t, p.s("foodName"), PadServer.qty(p.d("foodPrice")), p.s("foodUnit"), p.d("num"), p.s("order_staff"));
			l.points = p.s("clsID");
			return "success";
		});
		// a mixed dish, one line (quantity 1, price = the rows' total) keeping the rows
		r.put("PadFoodUtils/handWriteFood", p -> {
			Store.Table t = Store.table(p.s("table_id"));
			if (t == null || t.status != 1 || !valid(p)) {
				return "fail";
			}
			Store.Line l = Store.newLine(t, "", "0", "", 1, p.s("order_staff"));
			l.isMerge = 1;
			l.foodInfo = l.id;
			set(l, p);
			return "success";
		});
		r.put("PadFoodUtils/advanceHandWriteData", p -> {
			Store.Line l = Store.line(p.s("order_id"));
			boolean ok = l != null && l.isMerge == 1;
			return doc(FoodApi.leafs("order_id", ok ? l.id : "", "food_info_id", ok ? l.foodInfo : "",
					"base_food_id", ok ? l.baseFood : "", "class_id", "0", "print_point", ok ? l.points : "",
					"food_name", ok ? l.name : "", "merge_info", ok ? l.merge : "", "order_markup", ok ? l.spe : "",
					"add_money", ok ? l.add : ""));
		});
		r.put("PadFoodUtils/handWriteFoodModi", p -> {
			Store.Line l = Store.line(p.s("order_id"));
			if (l == null || l.isMerge != 1 || l.foodInfo != p.i("food_info_id")) {
				return "该菜品不存在";
			}
			if (!valid(p)) {
				return "数据不完整";
			}
			set(l, p);
			return "success";
		});
	}

	static boolean valid(PadServer.P p) {
		return !p.s("foodName").isEmpty() && price(p) && !OrderApi.mergeText(p.s("merge")).isEmpty();
	}

	static boolean price(PadServer.P p) {
		return p.s("foodPrice").matches("\\d+(\\.\\d+)?");
	}

	static void set(Store.Line l, PadServer.P p) {
		l.name = p.s("foodName");
		l.price = PadServer.qty(p.d("foodPrice"));
		l.unit = p.s("foodUnit");
		l.points = p.s("clsID");
		l.merge = p.s("merge");
		Store.setMethod(l, "0", p.s("food_spe_method"), p.s("add_money"));
	}
}
