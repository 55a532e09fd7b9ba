// Stand-in for the rest of the restaurant server and the partner host: people and seat counts, moving,
// linking and unlinking tables, members and whole-bill discounts, card payment, temporary settlement,
// online payments (stay unpaid until a test calls Store.markPaid), QR prints, pre-orders and the
// guest self-order list (Where7Api; confirm and delete on https m.orderhost.example /API/Chefqq/).
package stub;

import static stub.PadServer.doc;
import static stub.PadServer.el;
import static stub.PadServer.money;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class MoreApi {
	static void routes(Map<String, PadServer.Api> r) {
		r.put("TabCls/modiPeopleNum", p -> {
			Store.Trade tr = Store.tradeOf(Store.table(p.s("tabID")));
			if (tr == null || p.i("num") <= 0) {
				return "0";
			}
			tr.people = p.i("num");
			return "1";
		});
		r.put("PadFoodUtils/modiSeats", p -> {
			Store.Trade tr = Store.tradeOf(Store.table(p.s("tabID")));
			if (tr == null || p.i("num") <= 0) {
				return "fail";
			}
			tr.seats = p.i("num");
			return "success";
		});
		// 0 no such table, 1 the same table, 2 target busy, 4 nothing to move; else id###name
		r.put("TabCls/changeTable", p -> {
			Store.Table from = Store.table(p.s("tabID")), to = Store.tableByName(p.s("tabName"));
			if (to == null) {
				return "0";
			}
			if (from == to) {
				return "1";
			}
			if (to.status != 0) {
				return "2";
			}
			Store.Trade tr = Store.tradeOf(from);
			if (tr == null) {
				return "4";
			}
			to.trade = from.trade;
			to.status = from.status;
			to.linkedTo = from.linkedTo;
			if (tr.tid == from.id) {
				tr.tid = to.id;
			}
			for (Store.Table t : Store.TABLES.values()) {
				t.linkedTo = t.linkedTo == from.id ? to.id : t.linkedTo;
			}
			for (Store.Line l : Store.LINES) {
				l.tid = l.tid == from.id ? to.id : l.tid;
			}
			Store.free(from);
			tr.info += "转台 " + from.name + "->" + to.name + " uid:" + p.s("uid") + "\n";
			return to.id + "###" + to.name;
		});
		r.put("PadFoodUtils/getTableCls", p -> PadServer.rows("area", "cls", "id", "name"));
		r.put("PadFoodUtils/getTablesByArea", p -> {
			StringBuilder b = new StringBuilder();
			for (Store.Table t : Store.TABLES.values()) {
				if (t.area == p.i("aid") && t.status == 0 && t.isBuffet == 0) {
					b.append(el("table", "id", t.id, "table_name", t.name));
				}
			}
			return doc(b);
		});
		// free tables join the opening of tid
		r.put("PadFoodUtils/addTables", p -> {
			Store.Table main = Store.table(p.s("tid"));
			List<Store.Table> add = tables(p.s("tabs"));
			if (main == null || main.trade == null || add == null || add.stream().anyMatch(t -> t.status != 0 || t.isBuffet != 0)) {
				return "fail";
			}
			for (Store.Table t : add) {
				t.trade = main.trade;
				t.status = main.status;
				t.linkedTo = main.id;
			}
			return "success";
		});
		r.put("PadFoodUtils/listOtherTables", p -> {
			StringBuilder b = new StringBuilder();
			for (Store.Table t : Store.TABLES.values()) {
				if (t.linkedTo == p.i("tid")) {
					b.append(el("table", "id", t.id, "table_name", t.name));
				}
			}
			return doc(b);
		});
		r.put("PadFoodUtils/handlerTabs", p -> {
			List<Store.Table> off = tables(p.s("tabs"));
			if (off == null || off.stream().anyMatch(t -> t.linkedTo != p.i("tid"))) {
				return "fail";
			}
			off.forEach(Store::free);
			return "success";
		});
		// discount###text, or fail
		r.put("PadFoodUtils/getUserInfo", p -> {
			String[] m = member(p.s("userCard"));
			return m == null ? "fail" : m[3] + "###" + m[2] + " 卡号:" + m[0] + " 折扣:" + OrderApi.rate(Store.toI(m[3]))
					+ " 余额:" + money(PadServer.toD(m[4]));
		});
		r.put("PadFoodUtils/discountByUserCar", p -> {
			Store.Trade tr = Store.tradeOf(Store.table(p.s("tabID")));
			String err = tr == null ? "桌台未开台" : OrderApi.discountError(p);
			if (err != null) {
				return err;
			}
			tr.discount = p.i("discount");
			tr.discountReason = p.i("reason");
			tr.discountUid = p.i("uid");
			return "success";
		});
		r.put("PadFoodUtils/getDiscount", p -> {
			String[] s = Store.staff(p.s("uid"));
			return s == null ? "100" : s[9];
		});
		// the buffet charge is taken from the member card's balance
		r.put("PadFoodUtils/postCard", p -> {
			String[] m = Store.find("member", 0, p.s("card"));
			double fee = p.d("money"), left = m == null ? 0 : PadServer.toD(m[4]);
			if (m == null) {
				return el("think", "code", 0, "msg", "会员不存在");
			}
			if (fee <= 0 || fee > left) {
				return el("think", "code", 0, "msg", "余额不足,余额" + money(left));
			}
			m[4] = money(left - fee);
			Store.print(Store.printer(p.s("ip")), "刷卡消费", null, "卡号:" + m[0] + " " + m[2] + " 消费:" + money(fee) + " 余额:" + m[4]);
			return el("think", "code", 1, "msg", "刷卡成功,余额" + m[4]);
		});
		r.put("TabCls/waitPay", p -> {
			Store.Table t = Store.table(p.s("tabID"));
			Store.Trade tr = Store.tradeOf(t);
			if (tr == null) {
				return "fail";
			}
			Store.tablesOf(tr.no).forEach(x -> x.status = 2);
			Store.print(Store.printer(p.s("ip")), "暂结", t, OrderApi.bill(tr));
			return "success";
		});
		r.put("TabCls/cancelWaitPay", p -> {
			Store.Table t = Store.table(p.s("tid"));
			if (t == null || t.status != 2) {
				return "fail";
			}
			Store.tablesOf(t.trade).forEach(x -> x.status = 1);
			return "success";
		});
		r.put("PadFoodUtils/getTableTotalFee", p -> {
			Store.Trade tr = Store.tradeOf(Store.table(p.s("tid")));
			return tr == null ? "0" : String.valueOf(Math.round(due(tr)));
		});
		r.put("WXPay/padWXPay", p -> pay(p, "微信支付"));
		r.put("Alipay/padAliPay", p -> pay(p, "支付宝"));
		r.put("PadFoodUtils/scanOnlinePayDetail", p -> {
			Store.Trade tr = Store.tradeOf(Store.table(p.s("tid")));
			StringBuilder b = new StringBuilder();
			for (Store.Payment pay : tr == null ? new ArrayList<Store.Payment>() : tr.payments) {
				b.append(pay.kind).append(' ').append(pay.fee).append("元 ").append(pay.paid ? "已支付" : "未支付").append('\n');
			}
			return b.length() == 0 ? "没有移动支付记录" : b.toString().trim();
		});
		r.put("Where7Api/printOrderQR", p -> {
			Store.Table t = Store.table(p.s("tid"));
			if (t == null) {
				return "fail";
			}
			Store.print(Store.printer(p.s("ip")), "自点二维码", t, "扫码自助点菜 " + Store.one("vendor")[4] + "Pay/index.php/Where7Api/order/tid/" + t.id);
			return "success";
		});
		r.put("PadFoodUtils/createQRonPad", p -> qr(p.s("tid") + "|" + Store.one("vendor")[3]));
		r.put("PadFoodUtils/getBookFoodDetail", p -> {
			String[] b = Store.find("book", 0, p.s("code"));
			if (b == null) {
				return "fail";
			}
			StringBuilder s = new StringBuilder(b[1]);
			for (String it : b[2].split(",")) {
				String[] pr = Store.find("price", 0, it.split(":")[0]);
				s.append('\n').append(Store.FOODS.get(Store.toI(pr[1])).name).append(' ').append(it.split(":")[1]).append(pr[3]);
			}
			return s.toString();
		});
		// the pre-ordered dishes become unsent lines; a code is used once
		r.put("PadFoodUtils/getBookFoodList", p -> {
			Store.Table t = Store.table(p.s("table_id"));
			String[] b = Store.find("book", 0, p.s("code"));
			if (t == null || t.status != 1) {
				return "ERROR";
			}
			if (b == null) {
				return "fail";
			}
			for (String it : b[2].split(",")) {
				String[] q = it.split(":");
				Store.addLine(t, Store.find("price", 0, q[0]), Store.one("method")[0], "预点:" + p.s("code"), "0", PadServer.toD(q[1]), "0");
			}
			Store.rows("book").remove(b);
			return "success";
		});
		r.put("Where7Api/getUncheckFood", p -> {
			StringBuilder b = new StringBuilder();
			for (String[] g : Store.rows("guest")) {
				if (g[1].equals(p.s("tableId"))) {
					String[] pr = Store.find("price", 0, g[2]);
					b.append(el("order", "id", g[0], "name", Store.FOODS.get(Store.toI(pr[1])).name, "num", g[3], "price", pr[2]));
				}
			}
			return doc(b);
		});
		r.put("Chefqq/apiDeleteUnCheckFood", p -> Store.rows("guest").remove(Store.find("guest", 0, p.s("id"))) ? "success" : "fail");
		// the confirmed guest dishes become unsent lines of their table's opening
		r.put("Chefqq/apiSendCheckFood", p -> {
			List<String[]> gs = new ArrayList<>();
			for (String id : p.s("ids").split(",")) {
				String[] g = Store.find("guest", 0, id.trim());
				Store.Table t = g == null ? null : Store.table(g[1]);
				if (t == null || t.status != 1) {
					return "fail";
				}
				gs.add(g);
			}
			for (String[] g : gs) {
				Store.addLine(Store.table(g[1]), Store.find("price", 0, g[2]), Store.one("method")[0], "客人自点", "0", PadServer.toD(g[3]), "0");
				Store.rows("guest").remove(g);
			}
			return "success";
		});
	}

	/** Tables named by "id-id-..."; null when one is unknown. */
	static List<Store.Table> tables(String ids) {
		List<Store.Table> l = new ArrayList<>();
		for (String id : ids.split("-")) {
			Store.Table t = Store.table(id);
			if (t == null) {
				return null;
			}
			l.add(t);
		}
		return l;
	}

	static String[] member(String cardOrPhone) {
		String[] m = Store.find("member", 0, cardOrPhone);
		return m != null ? m : Store.find("member", 1, cardOrPhone);
	}

	/** What is still to pay: the total less the paid online payments. */
	static double due(Store.Trade tr) {
		double d = Store.total(tr);
		for (Store.Payment p : tr.payments) {
			d -= p.paid ? p.fee : 0;
		}
		return Math.max(d, 0);
	}

	/** An unpaid online payment and its QR printed at the chosen printer. */
	static String pay(PadServer.P p, String kind) {
		Store.Table t = Store.table(p.s("tid"));
		Store.Trade tr = Store.tradeOf(t);
		if (tr == null || p.i("fee") <= 0) {
			return "fail";
		}
		Store.Payment pay = new Store.Payment();
		pay.kind = kind;
		pay.fee = p.i("fee");
		tr.payments.add(pay);
		Store.print(Store.printer(p.s("ip")), kind + "二维码", t, "请扫码支付 " + pay.fee + "元 单号:" + tr.no);
		return "success";
	}

	/** A plain square picture with a pattern from the text (not a real QR code). */
	static byte[] qr(String text) {
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		long h = text.hashCode() * 0x9E3779B97F4A7C15L;
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				boolean in = x >= 10 && x < 90 && y >= 10 && y < 90;
				int bit = in ? (y - 10) / 10 * 8 + (x - 10) / 10 : 0;
				img.setRGB(x, y, in && (h >>> bit & 1) == 1 ? 0 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
