// Stand-in for the restaurant server's database: the in-memory state of the replacement server,
// seeded from stubs/seed.txt (system property stub.seed), plus the few public reads and the calls
// (markPaid, setVersion, reset) that tests use.
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
	public static final class Table {
		public int id, area, isBuffet, status, linkedTo, splitFrom;
		public String name, cardMoney, trade;
	}

	/** One opening of a table (a trade number); linked tables share it. */
	public static final class Trade {
		public String no, openTime, info = "";
		public int tid, people, seats = 1, discount = 100, discountReason, discountUid, printed;
		public final List<Payment> payments = new ArrayList<>();
	}

	public static final class Payment {
		public String kind;
		public int fee;
		public boolean paid;
	}

	public static final class Food {
		public int id, cls, child, second, limit, point;
		public String name, code, image, methods;
		public boolean sellout;
	}

	/** An order line; foodInfo is the chosen price entry (for a mixed hand-written dish its own id). */
	public static final class Line {
		public int id, tid, foodInfo, baseFood, methodId, staff, isMerge, batch, discount = 100, discountReason,
				discountUid, voidReason, voidUid;
		public double num;
		public String trade, name, method = "", spe = "", unit, price, add = "0", status = "未下单", require = "",
				merge = "", points = "", time;
	}

	/** A print job sent to a printer (kitchen, floor printer or the QR printer). */
	public static final class Job {
		public final String printer, kind, table, text;

		Job(String printer, String kind, String table, String text) {
			this.printer = printer;
			this.kind = kind;
			this.table = table;
			this.text = text;
		}

		public String toString() {
			return printer + "|" + kind + "|" + table + "|" + text;
		}
	}

	static final String UNSENT = "未下单", SENT = "已下单";
	private static final Map<String, List<String[]>> ROWS = new HashMap<>();
	static final Map<Integer, Table> TABLES = new LinkedHashMap<>();
	static final Map<Integer, Food> FOODS = new LinkedHashMap<>();
	static final Map<String, Trade> TRADES = new HashMap<>();
	static final Map<String, String> PADS = new LinkedHashMap<>();
	static final List<Line> LINES = new ArrayList<>(), VOIDS = new ArrayList<>();
	static final List<Job> JOBS = new ArrayList<>();
	static final List<String> CRASH_LOGS = new ArrayList<>();
	static int seq, lineSeq, versionCode;
	static String versionName;
	private static boolean loaded;

	static synchronized void load() {
		if (!loaded) {
			reset();
		}
	}

	/** Back to the seed: every opening, line, job and log is dropped. */
	public static synchronized void reset() {
		List<String> file;
		try {
			file = Files.readAllLines(Paths.get(System.getProperty("stub.seed", "stubs/seed.txt")), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("seed not readable", e);
		}
		for (Map<?, ?> m : List.of(ROWS, TABLES, FOODS, TRADES, PADS)) {
			m.clear();
		}
		for (List<?> l : List.of(LINES, VOIDS, JOBS, CRASH_LOGS)) {
			l.clear();
		}
		seq = lineSeq = 0;
		for (String s : file) {
			if (s.isBlank() || s.startsWith("#")) {
				continue;
			}
			String[] a = s.split("\\|", -1);
			String[] r = java.util.Arrays.copyOfRange(a, 1, a.length);
			if (a[0].equals("table")) {
				Table t = new Table();
				t.id = toI(r[0]);
				t.area = toI(r[1]);
				t.name = r[2];
				t.isBuffet = toI(r[3]);
				t.cardMoney = r[4];
				TABLES.put(t.id, t);
			} else if (a[0].equals("food")) {
				Food f = new Food();
				f.id = toI(r[0]);
				f.cls = toI(r[1]);
				f.child = toI(r[2]);
				f.second = toI(r[3]);
				f.name = r[4];
				f.code = r[5];
				f.image = r[6];
				f.limit = toI(r[7]);
				f.point = toI(r[8]);
				f.methods = r[9];
				FOODS.put(f.id, f);
			} else if (a[0].equals("pad")) {
				PADS.put(r[0], r[1]);
			} else {
				ROWS.computeIfAbsent(a[0], k -> new ArrayList<>()).add(r);
			}
		}
		versionCode = toI(one("update")[0]);
		versionName = one("update")[1];
		loaded = true;
	}

	// ---- public reads and test calls ----

	/** The version the update file announces. */
	public static synchronized void setVersion(int code, String name) {
		versionCode = code;
		versionName = name;
	}

	/** The payer has paid: every online payment of the table's current opening is marked paid. */
	public static synchronized boolean markPaid(int tid) {
		Trade tr = tradeOf(table(tid));
		if (tr == null || tr.payments.isEmpty()) {
			return false;
		}
		for (Payment p : tr.payments) {
			p.paid = true;
		}
		return true;
	}

	public static synchronized Table table(int tid) {
		return TABLES.get(tid);
	}

	public static synchronized Table tableByName(String name) {
		for (Table t : TABLES.values()) {
			if (t.name.equals(name)) {
				return t;
			}
		}
		return null;
	}

	public static synchronized Trade trade(String no) {
		return no == null ? null : TRADES.get(no);
	}

	/** Lines of the table's current opening. */
	public static synchronized List<Line> lines(int tid) {
		Table t = table(tid);
		return t == null || t.trade == null ? new ArrayList<>() : linesOf(t.trade);
	}

	/** Sent lines taken back with a reason (delOrderItemHadSend). */
	public static synchronized List<Line> voids() {
		return new ArrayList<>(VOIDS);
	}

	public static synchronized List<Job> jobs() {
		return new ArrayList<>(JOBS);
	}

	public static synchronized List<String> crashLogs() {
		return new ArrayList<>(CRASH_LOGS);
	}

	/** Registered pads: uuid to pad name. */
	public static synchronized Map<String, String> pads() {
		return new LinkedHashMap<>(PADS);
	}

	public static synchronized Food food(int id) {
		return FOODS.get(id);
	}

	// ---- used by the Api classes ----

	static List<String[]> rows(String kind) {
		return ROWS.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	static String[] one(String kind) {
		return rows(kind).get(0);
	}

	/** The row of that kind whose column col equals value, or null. */
	static String[] find(String kind, int col, Object value) {
		for (String[] r : rows(kind)) {
			if (r[col].equals(String.valueOf(value))) {
				return r;
			}
		}
		return null;
	}

	static Table table(String tid) {
		return TABLES.get(toI(tid));
	}

	static Trade tradeOf(Table t) {
		return t == null || t.trade == null ? null : TRADES.get(t.trade);
	}

	static List<Line> linesOf(String trade) {
		List<Line> l = new ArrayList<>();
		for (Line x : LINES) {
			if (x.trade.equals(trade)) {
				l.add(x);
			}
		}
		return l;
	}

	static Line line(String id) {
		for (Line x : LINES) {
			if (x.id == toI(id)) {
				return x;
			}
		}
		return null;
	}

	/** Tables sharing the trade (the table itself and its linked tables). */
	static List<Table> tablesOf(String trade) {
		List<Table> l = new ArrayList<>();
		for (Table t : TABLES.values()) {
			if (trade != null && trade.equals(t.trade)) {
				l.add(t);
			}
		}
		return l;
	}

	static Trade open(Table t, int people) {
		Trade tr = new Trade();
		tr.no = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++seq);
		tr.tid = t.id;
		tr.people = people;
		tr.openTime = now();
		TRADES.put(tr.no, tr);
		t.trade = tr.no;
		t.status = 1;
		return tr;
	}

	static void free(Table t) {
		t.status = 0;
		t.trade = null;
		t.linkedTo = 0;
	}

	/** A new unsent line of a price entry (row of "price": id, food, price, unit). */
	static Line addLine(Table t, String[] price, String methodId, String spe, String add, double num, String staff) {
		Food f = FOODS.get(toI(price[1]));
		Line l = newLine(t, f.name, price[2], price[3], num, staff);
		l.foodInfo = toI(price[0]);
		l.baseFood = f.id;
		l.points = String.valueOf(f.point);
		setMethod(l, methodId, spe, add);
		return l;
	}

	static Line newLine(Table t, String name, String price, String unit, double num, String staff) {
		Line l = new Line();
		l.id = ++lineSeq;
		l.tid = t.id;
		l.trade = t.trade;
		l.name = name;
		l.price = price;
		l.unit = unit;
		l.num = num;
		l.staff = toI(staff);
		l.time = now();
		LINES.add(l);
		return l;
	}

	static void setMethod(Line l, String methodId, String spe, String add) {
		String[] m = find("method", 0, toI(methodId));
		l.methodId = m == null ? 0 : toI(m[0]);
		l.method = m == null ? "" : m[2];
		l.spe = spe.equals("0") ? "" : spe;
		l.add = PadServer.toD(add) == 0 ? "0" : PadServer.qty(PadServer.toD(add));
	}

	/** What the line costs: (price × quantity + surcharge) × its discount. */
	static double amount(Line l) {
		return (PadServer.toD(l.price) * l.num + PadServer.toD(l.add)) * l.discount / 100;
	}

	/** What the opening costs after the whole-bill discount. */
	static double total(Trade tr) {
		double s = 0;
		for (Line l : linesOf(tr.no)) {
			s += amount(l);
		}
		return Math.round(s * tr.discount) / 100.0;
	}

	static String[] staff(Object uid) {
		return find("staff", 0, uid);
	}

	/** The floor printer's name for an ip (or the ip itself when unknown). */
	static String printer(String ip) {
		String[] p = find("printer", 2, ip);
		return p != null ? p[1] : ip.isEmpty() ? one("printer")[1] : ip;
	}

	static void print(String printer, String kind, Table t, String text) {
		JOBS.add(new Job(printer, kind, t == null ? "" : t.name, text));
	}

	/** Kitchen tickets: one job for each print point named by the lines. */
	static void kitchen(String kind, Table t, List<Line> lines, String require) {
		Map<String, StringBuilder> byPoint = new LinkedHashMap<>();
		for (Line l : lines) {
			for (String pt : (l.points.isEmpty() ? one("point")[0] : l.points).split("\\|\\|")) {
				String[] p = find("point", 0, pt);
				byPoint.computeIfAbsent(p == null ? pt : p[1], k -> new StringBuilder())
						.append(l.name).append(' ').append(PadServer.qty(l.num)).append(l.unit)
						.append(l.method.isEmpty() ? "" : " " + l.method).append(l.spe.isEmpty() ? "" : " " + l.spe)
						.append(l.require.isEmpty() ? "" : " [" + l.require + "]").append('\n')
						.append(l.isMerge == 1 ? OrderApi.mergeText(l.merge) : "");
			}
		}
		for (Map.Entry<String, StringBuilder> e : byPoint.entrySet()) {
			print(e.getKey(), kind, t, (require == null || require.isEmpty() ? "" : "要求:" + require + "\n") + e.getValue().toString().trim());
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static int toI(String s) {
		return PadServer.toInt(s, 0);
	}
}
