// Stand-in for the restaurant server's order handling (MenuList and PadFoodUtils controllers): sending
// to the kitchen with the stock check, the order list and its sums, deleting and voiding lines, dish
// discounts, floor printers and the open-card and whole-order prints.
package stub;

import static stub.PadServer.doc;
import static stub.PadServer.el;
import static stub.PadServer.money;
import static stub.PadServer.qty;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OrderApi {
	static void routes(Map<String, PadServer.Api> r) {
		r.put("MenuList/getSendRequire", p -> PadServer.rows("sendreq", "data", "id", "name"));
		r.put("MenuList/getSingleRequire", p -> PadServer.rows("singlereq", "data", "id", "name"));
		// marks every unsent line sent as one batch, unless the stock is short (is_call 1)
		r.put("MenuList/updateOrder", p -> {
			Store.Table t = Store.table(p.s("tabID"));
			Store.Trade tr = Store.tradeOf(t);
			List<Store.Line> unsent = new ArrayList<>();
			for (Store.Line l : tr == null ? new ArrayList<Store.Line>() : Store.linesOf(tr.no)) {
				if (l.status.equals(Store.UNSENT)) {
					unsent.add(l);
				}
			}
			if (unsent.isEmpty()) {
				return sendResult(0, tr == null ? "桌台未开台" : "没有未下单的菜品", 0, "");
			}
			String shortage = shortage(unsent);
			if (!shortage.isEmpty()) {
				return sendResult(1, "", 1, shortage);
			}
			tr.printed++;
			for (Store.Line l : unsent) {
				send(l);
				l.batch = tr.printed;
			}
			return sendResult(1, "", 0, "");
		});
		// kitchen tickets of the batch just sent, with the send requirement
		r.put("MenuList/sendOrder", p -> {
			Store.Table t = Store.table(p.s("tabID"));
			Store.Trade tr = Store.tradeOf(t);
			if (tr == null || tr.printed == 0) {
				return "fail";
			}
			List<Store.Line> batch = new ArrayList<>();
			for (Store.Line l : Store.linesOf(tr.no)) {
				if (l.batch == tr.printed) {
					batch.add(l);
				}
			}
			Store.kitchen("下单", t, batch, p.s("require"));
			return "success";
		});
		r.put("MenuList/sendSingleFood", p -> {
			Store.Line l = Store.line(p.s("itemID"));
			if (l == null || !l.status.equals(Store.UNSENT)) {
				return sendResult(0, "菜品不存在或已下单", 0, "");
			}
			String shortage = shortage(List.of(l));
			if (!shortage.isEmpty()) {
				return sendResult(1, "", 1, shortage);
			}
			send(l);
			Store.kitchen("单独下单", Store.TABLES.get(l.tid), List.of(l), "");
			return sendResult(1, "", 0, "");
		});
		r.put("MenuList/setSingleFoodRequire", p -> {
			Store.Line l = Store.line(p.s("foodID"));
			if (l == null) {
				return "fail";
			}
			l.require = p.s("data");
			return "success";
		});
		r.put("MenuList/myOrderList", p -> {
			Store.Trade tr = Store.tradeOf(Store.table(p.s("tabID")));
			StringBuilder b = new StringBuilder();
			for (Store.Line l : tr == null ? new ArrayList<Store.Line>() : Store.linesOf(tr.no)) {
				String plus = (l.add.equals("0") ? "" : "+" + l.add) + (l.discount == 100 ? "" : "(" + rate(l.discount) + ")");
				b.append(el("order", "id", l.id, "name", l.name,
						"method", l.method + (l.method.isEmpty() || l.spe.isEmpty() ? "" : ",") + l.spe, "num", qty(l.num),
						"unit", l.unit, "price", l.price, "plus", plus, "food_id", l.foodInfo, "base_food_id", l.baseFood,
						"status", l.status, "single_require", l.require, "is_merge", l.isMerge));
			}
			return doc(b);
		});
		// trade###total###(N台)###count###per person###pay info
		r.put("MenuList/myOrderSum", p -> {
			Store.Trade tr = Store.tradeOf(Store.table(p.s("tabID")));
			if (tr == null) {
				return "-###0.00######0###0.00###未开台";
			}
			double count = 0, paid = 0, total = Store.total(tr);
			for (Store.Line l : Store.linesOf(tr.no)) {
				count += l.num;
			}
			for (Store.Payment pay : tr.payments) {
				paid += pay.paid ? pay.fee : 0;
			}
			int n = Store.tablesOf(tr.no).size();
			return String.join("###", tr.no, money(total), n > 1 ? "(" + n + "台)" : "", qty(count),
					money(tr.people > 0 ? total / tr.people : total),
					(tr.discount == 100 ? "" : "整单" + rate(tr.discount) + " ") + "已付" + money(paid));
		});
		r.put("MenuList/delOrderItem", p -> {
			Store.Line l = Store.line(p.s("itemID"));
			return l != null && l.status.equals(Store.UNSENT) && Store.LINES.remove(l) ? "success" : "fail";
		});
		r.put("MenuList/getDelFoodReason", p -> PadServer.rows("delreason", "data", "id", "reason"));
		// a sent line is taken back with a reason, by staff allowed to; the kitchen is told
		r.put("MenuList/delOrderItemHadSend", p -> {
			Store.Line l = Store.line(p.s("itemID"));
			String[] s = Store.staff(p.s("uid"));
			String[] why = Store.find("delreason", 0, p.i("reasonID"));
			if (l == null || !l.status.equals(Store.SENT) || s == null || !s[5].equals("1") || why == null) {
				return "fail";
			}
			Store.LINES.remove(l);
			l.voidReason = p.i("reasonID");
			l.voidUid = p.i("uid");
			Store.VOIDS.add(l);
			Store.Food f = Store.FOODS.get(l.baseFood);
			if (f != null) {
				f.limit += l.num;
			}
			Store.kitchen("退菜:" + why[1], Store.TABLES.get(l.tid), List.of(l), "");
			return "success";
		});
		// counted as sent without a kitchen ticket
		r.put("MenuList/addItem", p -> {
			Store.Line l = Store.line(p.s("itemID"));
			if (l == null || !l.status.equals(Store.UNSENT)) {
				return "fail";
			}
			send(l);
			return "success";
		});
		r.put("PadFoodUtils/scanMergeInfo", p -> {
			for (Store.Line l : Store.LINES) {
				if (l.isMerge == 1 && l.foodInfo == p.i("food_info_id")) {
					return l.name + "\n" + mergeText(l.merge) + (l.spe.isEmpty() ? "" : "说明:" + l.spe + "\n")
							+ (l.add.equals("0") ? "" : "加收:" + l.add + "\n") + "合计:" + money(Store.amount(l));
				}
			}
			return "没有合并菜品信息";
		});
		r.put("PadFoodUtils/getOrderDetail", p -> {
			Store.Trade tr = Store.tradeOf(Store.table(p.s("tid")));
			if (tr == null) {
				return "桌台未开台";
			}
			StringBuilder b = new StringBuilder("单号:" + tr.no + " 开台:" + tr.openTime + " " + tr.people + "位 " + tr.seats + "席\n");
			for (Store.Line l : Store.linesOf(tr.no)) {
				String[] s = Store.staff(l.staff);
				b.append(l.time).append(' ').append(l.name).append(' ').append(qty(l.num)).append(l.unit).append(' ')
						.append(l.status).append(' ').append(s == null ? "" : s[3]).append('\n');
			}
			return b.append("合计:").append(money(Store.total(tr))).toString();
		});
		r.put("MenuList/getFloorPrinter", p -> PadServer.rows("printer", "printer", "id", "name", "ip"));
		r.put("MenuList/printOpenCard", p -> {
			Store.Table t = Store.table(p.s("tabID"));
			Store.Trade tr = Store.tradeOf(t);
			if (tr == null) {
				return "fail";
			}
			Store.print(Store.printer(p.s("ip")), "开台", t, "台号:" + t.name + " 人数:" + tr.people + " 单号:" + tr.no
					+ " 开台时间:" + tr.openTime + " 服务员:" + p.s("who"));
			return "success";
		});
		r.put("MenuList/printSumOrders", p -> {
			Store.Table t = Store.table(p.s("tabID"));
			Store.Trade tr = Store.tradeOf(t);
			if (tr == null) {
				return "fail";
			}
			Store.print(Store.printer(""), "总单", t, bill(tr));
			return "success";
		});
		r.put("PadFoodUtils/getDiscountReason", p -> PadServer.rows("discreason", "data", "id", "name"));
		// a dish discount (0 = free, 100 = none) within the staff's rights
		r.put("PadFoodUtils/discount", p -> {
			Store.Line l = Store.line(p.s("itemID"));
			String err = l == null ? "菜品不存在" : discountError(p);
			if (err != null) {
				return err;
			}
			l.discount = p.i("discount");
			l.discountReason = p.i("reason");
			l.discountUid = p.i("uid");
			return "success";
		});
	}

	/** Why the discount in p (discount, reason, uid) may not be given, or null. Reason 4 is a member's discount. */
	static String discountError(PadServer.P p) {
		int d = PadServer.toInt(p.s("discount"), -1);
		String[] s = Store.staff(p.s("uid"));
		if (d < 0 || d > 100) {
			return "折扣必须是0到100的整数";
		}
		if (Store.find("discreason", 0, p.i("reason")) == null) {
			return "请选择打折原因";
		}
		if (p.i("reason") == 4) {
			return null;
		}
		if (s == null || !s[4].equals("1")) {
			return "没有打折权限";
		}
		return d < Store.toI(s[9]) ? "折扣不能低于" + s[9] : null;
	}

	/** Lines of one food ordered beyond its stock, as text; empty when enough. */
	static String shortage(List<Store.Line> lines) {
		Map<Store.Food, Double> want = new LinkedHashMap<>();
		for (Store.Line l : lines) {
			Store.Food f = Store.FOODS.get(l.baseFood);
			if (f != null && l.isMerge == 0) {
				want.merge(f, l.num, Double::sum);
			}
		}
		StringBuilder b = new StringBuilder();
		for (Map.Entry<Store.Food, Double> e : want.entrySet()) {
			if (e.getValue() > e.getKey().limit) {
				b.append(e.getKey().name).append(" 剩余").append(e.getKey().limit).append(",需要").append(qty(e.getValue())).append('\n');
			}
		}
		return b.toString().trim();
	}

	static void send(Store.Line l) {
		l.status = Store.SENT;
		Store.Food f = Store.FOODS.get(l.baseFood);
		if (f != null && l.isMerge == 0) {
			f.limit -= (int) Math.ceil(l.num);
		}
	}

	static String sendResult(int code, String msg, int call, String info) {
		return el("think", "errorCode", code, "errorMessage", msg, "is_call", call, "info", info);
	}

	/** 90 -> 9折, 85 -> 8.5折, 0 -> 赠送 */
	static String rate(int d) {
		return d == 0 ? "赠送" : qty(d / 10.0) + "折";
	}

	/** The whole bill as text (sum order, pre-bill). */
	static String bill(Store.Trade tr) {
		StringBuilder b = new StringBuilder("单号:" + tr.no + " 人数:" + tr.people + "\n");
		for (Store.Line l : Store.linesOf(tr.no)) {
			b.append(l.name).append(' ').append(qty(l.num)).append(l.unit).append(' ').append(money(Store.amount(l))).append('\n');
		}
		return b.append(tr.discount == 100 ? "" : "整单" + rate(tr.discount) + "\n").append("合计:").append(money(Store.total(tr))).toString();
	}

	/** The rows of a mixed hand-written dish: Base64 records joined by ###, fields joined by __. */
	static String mergeText(String merge) {
		StringBuilder b = new StringBuilder();
		for (String rec : merge.split("###")) {
			if (rec.isBlank()) {
				continue;
			}
			String[] f = new String(Base64.getMimeDecoder().decode(rec.trim()), StandardCharsets.UTF_8).split("__", -1);
			if (f.length >= 7) {
				b.append("  ").append(f[1]).append(' ').append(f[3]).append(" x").append(f[4])
						.append(f[5].isEmpty() ? "" : " " + f[5]).append(PadServer.toD(f[6]) == 0 ? "" : " +" + f[6]).append('\n');
			}
		}
		return b.toString();
	}
}
