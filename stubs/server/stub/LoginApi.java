// Stand-in for the merchant sign-in (www.vendor-portal.example/Company/), the pad registration
// (Admin/.../PadDevManager/addDevInterface), the update file (www.vendor.example), the crash-log
// upload (crash-log.example) and the server's Login controller and admin password check.
package stub;

import static stub.PadServer.el;

import java.util.Map;

final class LoginApi {
	static void routes(Map<String, PadServer.Api> r) {
		// A1: a known account gets cid, taken and the restaurant server's domain.
		r.put("Portal/Company", p -> {
			String[] v = Store.one("vendor");
			boolean ok = p.s("acount").equals(v[0]) && p.s("pwd").equals(v[1]);
			return result(ok ? 1 : 0, ok ? "" : "帐号或密码错误", ok ? v[2] : "", ok ? v[3] : "", ok ? v[4] : "");
		});
		// A2: registers the pad; a name already used by another pad answers 5.
		r.put("Admin/addDevInterface", p -> {
			String uuid = p.s("uuid"), name = p.s("dev_name");
			if (uuid.isEmpty() || name.isEmpty()) {
				return result(0, "缺少设备信息", "", "", "");
			}
			for (Map.Entry<String, String> e : Store.PADS.entrySet()) {
				if (e.getValue().equals(name) && !e.getKey().equals(uuid)) {
					return result(5, "设备名称已存在", "", "", "");
				}
			}
			Store.PADS.put(uuid, name);
			return result(1, "", "", "", "");
		});
		r.put("Login/checkPAD", p -> Store.PADS.containsKey(p.s("dev_no")) ? "SUCCESS" : "FAIL");
		// uid###name###discount###delete###modinum###sellout###changeprice
		r.put("Login/padLogin", p -> {
			String[] s = Store.find("staff", 1, p.s("username"));
			if (s == null) {
				return "error_usr";
			}
			if (!s[2].equals(p.s("password"))) {
				return "error_pwd";
			}
			return String.join("###", s[0], s[3], s[4], s[5], s[6], s[7], s[8]);
		});
		// the admin password guards the printer-IP and card-number settings.
		r.put("PadFoodUtils/setIPOnPc", p -> p.s("pwd").equals(Store.one("admin")[0])
				? el("think", "code", 1, "msg", "密码正确") : el("think", "code", 0, "msg", "管理员密码错误"));
		r.put("Vendor/pad_version", p -> {
			String[] u = Store.one("update");
			return el("update", "versionCode", Store.versionCode, "versionName", Store.versionName,
					"downloadUrl", u[2], "updateLog", u[3]);
		});
		r.put("Crash/uploadLog", p -> {
			Store.CRASH_LOGS.add(p.getOrDefault("log", ""));
			return "success";
		});
	}

	static String result(int code, String msg, String cid, String taken, String domain) {
		return el("think", "errorCode", code, "errorMessage", msg, "cid", cid, "taken", taken, "domain", domain);
	}
}
