// Stand-in for the restaurant server's TabCls controller: areas, tables, opening and splitting tables.
package stub;

import static stub.PadServer.doc;
import static stub.PadServer.el;

import java.util.Map;

final class TablesApi {
	static void routes(Map<String, PadServer.Api> r) {
		r.put("TabCls/getTabCls", p -> PadServer.rows("area", "cls", "id", "name"));
		r.put("TabCls/getTableInfo", p -> {
			StringBuilder b = new StringBuilder();
			for (Store.Table t : Store.TABLES.values()) {
				if (t.area == p.i("id")) {
					Store.Trade tr = Store.tradeOf(t);
					b.append(el("table", "id", t.id, "name", t.name, "status", t.status,
							"open_time", tr == null ? "" : tr.openTime,
							"total_money", PadServer.money(tr == null ? 0 : Store.total(tr)),
							"people_num", tr == null ? "" : tr.people, "trade_no", tr == null ? "" : tr.no,
							"crad_money", t.cardMoney, "is_buffet", t.isBuffet));
				}
			}
			return doc(b);
		});
		// "0" on failure, else people###trade
		r.put("TabCls/openTable", p -> {
			Store.Table t = Store.table(p.s("table_id"));
			int n = p.i("people_num");
			if (t == null || t.status != 0 || n <= 0) {
				return "0";
			}
			return n + "###" + Store.open(t, n).no;
		});
		// 1 no such table, 2 busy, 3 error; else id###name###people###trade
		r.put("TabCls/quickOpenTable", p -> {
			Store.Table t = Store.tableByName(p.s("table_name"));
			int n = p.i("people_num");
			if (t == null) {
				return "1";
			}
			if (t.status != 0) {
				return "2";
			}
			if (n <= 0) {
				return "3";
			}
			return t.id + "###" + t.name + "###" + n + "###" + Store.open(t, n).no;
		});
		r.put("TabCls/splitTable", p -> {
			Store.Table t = Store.table(p.s("tid"));
			return t == null ? "桌台不存在" : "确定从" + t.name + "分出新台" + splitName(t) + "吗?";
		});
		r.put("TabCls/splitTableHandler", p -> {
			Store.Table t = Store.table(p.s("tid"));
			if (t == null) {
				return "fail";
			}
			Store.Table n = new Store.Table();
			n.name = splitName(t);
			for (int id : Store.TABLES.keySet()) {
				n.id = Math.max(n.id, id + 1);
			}
			n.area = t.area;
			n.cardMoney = "0";
			n.splitFrom = t.id;
			Store.TABLES.put(n.id, n);
			return "success";
		});
	}

	/** The first free name "A01-1", "A01-2"... for a table split from t. */
	static String splitName(Store.Table t) {
		int i = 1;
		while (Store.tableByName(t.name + "-" + i) != null) {
			i++;
		}
		return t.name + "-" + i;
	}
}
