/*
 * Stand-in for the app's backend, which can't be had: account endpoints —
 * login/logout, SMS codes, register/reset, profile, member records, uploads, version, notify.
 * Each public static method is the endpoint /api/<its name>.
 */
package backend;

import backend.BackendServer.Req;
import backend.Store.Record;
import backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.db;
import static backend.Store.fail;
import static backend.Store.m;
import static backend.Store.ok;

public class Account {

	public static Object login(Req r) {
		User u = db.userByPhone(r.s("username").trim());
		if (u == null || !u.pwd.equals(Store.hash(u.salt, r.s("password").trim()))) {
			Map<String, Object> f = fail("用户名或密码错误");
			f.put("infos", m());
			return f;
		}
		String token = Store.hex(Store.bytes(16));
		db.tokens.put(token, u.customerId);
		Map<String, Object> res = ok("登录成功");
		res.put("infos", m("freetoken", token, "customer", Store.customerJson(u), "member", Store.memberJson(u)));
		return res;
	}

	public static Object logout(Req r) {
		BackendServer.user(r);
		db.tokens.remove(r.token());
		return ok("已退出登录");
	}

	public static Object sendMSM(Req r) {
		return sendCode(r.s("telephone").trim(), "register");
	}

	public static Object sendSMSForPsw(Req r) {
		return sendCode(r.s("telephone").trim(), "reset");
	}

	private static Object sendCode(String phone, String purpose) {
		if (!phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
		boolean registered = db.userByPhone(phone) != null;
		if (purpose.equals("register") && registered) return fail("该手机号已注册");
		if (purpose.equals("reset") && !registered) return fail("该手机号未注册");
		Store.Sms s = new Store.Sms();
		s.code = Store.smsCode();
		s.purpose = purpose;
		s.expires = System.currentTimeMillis() + 10 * 60 * 1000;
		db.sms.put(phone, s);
		System.out.println("SMS code for " + phone + ": " + s.code);
		return ok("验证码已发送");
	}

	/** Checks and consumes the code; null when it is right. */
	private static String checkCode(String phone, String code, String purpose) {
		Store.Sms s = db.sms.get(phone);
		if (s == null || !s.purpose.equals(purpose) || !s.code.equals(code.trim())) return "验证码错误";
		if (s.expires < System.currentTimeMillis()) return "验证码已过期";
		db.sms.remove(phone);
		return null;
	}

	public static Object registerByCell(Req r) {
		String phone = r.s("telephone").trim(), password = r.s("password");
		if (db.userByPhone(phone) != null) return fail("该手机号已注册");
		if (password.length() < 6) return fail("密码至少6位");
		String err = checkCode(phone, r.s("cellCode"), "register");
		if (err != null) return fail(err);
		User u = new User();
		int max = 10000;
		for (User x : db.users) max = Math.max(max, x.customerId);
		u.customerId = max + 1;
		u.telephone = phone;
		u.displayName = phone;
		u.salt = Store.hex(Store.bytes(8));
		u.pwd = Store.hash(u.salt, password);
		db.users.add(u);
		db.record(u, 100, 100, "注册奖励");
		return ok("注册成功");
	}

	public static Object resetPswByCell(Req r) {
		String phone = r.s("telephone").trim(), password = r.s("password");
		User u = db.userByPhone(phone);
		if (u == null) return fail("该手机号未注册");
		if (password.length() < 6) return fail("密码至少6位");
		String err = checkCode(phone, r.s("cellCode"), "reset");
		if (err != null) return fail(err);
		u.salt = Store.hex(Store.bytes(8));
		u.pwd = Store.hash(u.salt, password);
		db.tokens.values().removeIf(id -> id == u.customerId);
		return ok("密码已重置");
	}

	public static Object getPerson(Req r) {
		User u = BackendServer.user(r);
		Map<String, Object> res = ok("");
		res.put("isSuccess", true);
		res.put("customer", Store.customerJson(u));
		res.put("member", Store.memberJson(u));
		return res;
	}

	public static Object savePerson(Req r) {
		User u = BackendServer.user(r);
		String name = r.s("username").trim();
		if (name.isEmpty()) return fail("昵称不能为空");
		u.displayName = name;
		u.sex = r.i("sex", u.sex);
		if (r.has("birthday")) u.birthday = Long.parseLong(r.s("birthday").trim());
		if (!r.s("face").isEmpty()) u.face = r.s("face");
		return ok("保存成功");
	}

	public static Object getUpdateBackGroundUrl(Req r) {
		User u = BackendServer.user(r);
		if (r.s("url").isEmpty()) return fail("图片地址为空");
		u.background = r.s("url");
		return ok("背景已更新");
	}

	public static Object toMember(Req r) {
		User u = BackendServer.user(r);
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (int i = db.records.size() - 1; i >= 0; i--) {
			Record x = db.records.get(i);
			if (x.customerId == u.customerId)
				all.add(m("time", x.time, "creditInterval", x.credit, "expInterval", x.exp, "description", x.description));
		}
		int size = r.i("pageSize", 10);
		return m("tradeSatus", true, "errorInfo", "", "status", 200, "record",
				m("totalPage", Store.totalPage(all.size(), size), "list", Store.page(all, r.i("pageNumber", 1), size)));
	}

	/** Avatar, background and topic pictures: every file part, in order. */
	public static Object getuploadPicUrl(Req r) {
		BackendServer.user(r);
		if (r.files.isEmpty()) return fail("没有收到图片");
		List<String> urls = new ArrayList<String>();
		for (BackendServer.Part p : r.files) urls.add(BackendServer.storePicture(p));
		Map<String, Object> res = ok("上传成功");
		res.put("infos", m("pictUrl", urls));
		return res;
	}

	public static Object getVersion(Req r) {
		Store.Version v = db.version;
		return m("versionCode", v.versionCode, "versionName", v.versionName, "url", v.url, "exps", v.exps, "time", v.time);
	}

	/** 101-105 derived from orders and after-sales; 106-109 event counters. */
	public static Object getNotify(Req r) {
		User u = BackendServer.user(r);
		int[] n = new int[10];
		for (Store.Order o : db.orders) {
			if (o.customerId != u.customerId) continue;
			if (o.status == 10) n[1]++;
			if (o.status == 20) n[2]++;
			if (o.status == 30) n[3]++;
			if (o.status == 40) {
				for (Store.OrderLine l : o.products) if (!l.reviewed) { n[4]++; break; }
			}
		}
		for (Store.AfterSale a : db.afterSales) if (a.customerId == u.customerId && a.status.equals("0")) n[5]++;
		Map<String, Object> res = ok("");
		res.put("infos", m("101", n[1], "102", n[2], "103", n[3], "104", n[4], "105", n[5],
				"106", u.n106, "107", u.n107, "108", u.n108, "109", u.n109));
		return res;
	}
}
