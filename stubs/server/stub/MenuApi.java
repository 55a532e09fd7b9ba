// Stand-in for the restaurant server's menu lists (MenuList and PadFoodUtils controllers): classes,
// child and second classes, foods by class or search, and the sold-out switch.
package stub;

import static stub.PadServer.doc;
import static stub.PadServer.el;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class MenuApi {
	static void routes(Map<String, PadServer.Api> r) {
		r.put("MenuList/getMenuClass", p -> PadServer.rows("class", "food_class", "id", "name"));
		r.put("MenuList/getMenuChildClass", p -> {
			StringBuilder b = new StringBuilder();
			for (String[] c : Store.rows("child")) {
				if (c[1].equals(p.s("pid"))) {
					b.append(el("food_class", "id", c[0], "name", c[2]));
				}
			}
			return doc(b);
		});
		r.put("MenuList/getMenuList", p -> foods(inClass(p), p.s("tid")));
		r.put("MenuList/searchFood", p -> foods(matching(p.s("con")), p.s("tid")));
		// speech results come with punctuation and spaces
		r.put("MenuList/searchFoodByVoice", p -> foods(matching(p.s("con").replaceAll("[\\p{P}\\s]", "")), p.s("tid")));
		r.put("MenuList/getSecondCls", p -> PadServer.rows("second", "class", "id", "name"));
		r.put("MenuList/getFoodBySecondCls", p -> foods(f -> f.second == p.i("classID"), ""));
		r.put("PadFoodUtils/getMenuList", p -> prices(inClass(p)));
		r.put("PadFoodUtils/getMenuListBySearch", p -> prices(matching(p.s("query"))));
		r.put("PadFoodUtils/switchFoodSell", p -> {
			Store.Food f = Store.FOODS.get(p.i("fid"));
			boolean sell = p.s("sell").equals("1");
			if (f == null || f.sellout == sell) {
				return "fail";
			}
			f.sellout = sell;
			return "success";
		});
	}

	static Predicate<Store.Food> inClass(PadServer.P p) {
		return f -> f.cls == p.i("foodClsID") && (!p.containsKey("cid") || f.child == p.i("cid"));
	}

	/** Name contains the text, or the search code starts with it. */
	static Predicate<Store.Food> matching(String q) {
		return f -> !q.isEmpty() && (f.name.contains(q) || f.code.toLowerCase().startsWith(q.toLowerCase()));
	}

	/** Foods with their lowest price; is_order tells whether the table's opening already has it. */
	static String foods(Predicate<Store.Food> which, String tid) {
		StringBuilder b = new StringBuilder();
		Store.Table t = Store.table(tid);
		List<Store.Line> ordered = t == null || t.trade == null ? new ArrayList<>() : Store.linesOf(t.trade);
		for (Store.Food f : Store.FOODS.values()) {
			if (which.test(f)) {
				String[] min = prices(f).get(0);
				boolean has = ordered.stream().anyMatch(l -> l.baseFood == f.id);
				b.append(el("food", "id", f.id, "name", f.name, "image", image(f), "price", min[2], "unit", min[3],
						"is_sellout", f.sellout ? 1 : 0, "is_order", has ? 1 : 0));
			}
		}
		return doc(b);
	}

	/** One item for each price entry (its id becomes a mixed dish row's food id). */
	static String prices(Predicate<Store.Food> which) {
		StringBuilder b = new StringBuilder();
		for (Store.Food f : Store.FOODS.values()) {
			if (which.test(f)) {
				for (String[] pr : prices(f)) {
					b.append(el("food", "id", pr[0], "name", f.name, "image", image(f), "price", pr[2], "unit", pr[3],
							"is_sellout", f.sellout ? 1 : 0, "is_order", 0));
				}
			}
		}
		return doc(b);
	}

	/** The food's price entries, cheapest first. */
	static List<String[]> prices(Store.Food f) {
		List<String[]> l = new ArrayList<>();
		for (String[] pr : Store.rows("price")) {
			if (pr[1].equals(String.valueOf(f.id))) {
				l.add(pr);
			}
		}
		l.sort((a, c) -> Double.compare(PadServer.toD(a[2]), PadServer.toD(c[2])));
		return l;
	}

	static String image(Store.Food f) {
		return Store.one("vendor")[4] + "Admin/Public/Uploads/" + f.image;
	}
}
