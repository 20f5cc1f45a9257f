/*
 * Stand-in for the app's backend, which can't be had: shop endpoints —
 * storefront, categories, zones, special sales, search, product detail, the like-to-unlock
 * campaign and the cart (which identifies the user by uId, no token). Each public static method is
 * the endpoint /api/<its name>.
 */
package backend;

import backend.BackendServer.Req;
import backend.Store.CartLine;
import backend.Store.LikeCampaign;
import backend.Store.Product;
import backend.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.db;
import static backend.Store.fail;
import static backend.Store.m;
import static backend.Store.ok;

public class Shop {

	static List<Map<String, Object>> snakes(List<String> skus) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String sku : skus) if (db.product(sku) != null) list.add(Store.snake(db.product(sku)));
		return list;
	}

	static Map<String, Object> prodList(List<Map<String, Object>> rows) {
		Map<String, Object> res = ok("");
		res.put("infos", m("prodList", rows));
		return res;
	}

	public static Object getBarMainPageUrl(Req r) {
		List<Map<String, Object>> bList = new ArrayList<Map<String, Object>>(), gList = new ArrayList<Map<String, Object>>();
		for (Store.Sale s : db.sales) bList.add(m("b_id", String.valueOf(s.id), "i_url", s.i_url, "s_url", s.s_url));
		for (Store.Poster p : db.posters) gList.add(m("b_id", p.b_id, "i_url", p.i_url, "s_url", p.s_url, "prodList", snakes(p.skus)));
		Map<String, Object> res = ok("");
		res.put("resultCode", "200");
		res.put("infos", m("banList", db.banners, "bList", bList, "gList", gList, "nProdList", snakes(db.newZone),
				"sProdList", snakes(db.hotZone)));
		return res;
	}

	// ---- like-to-unlock campaign ----

	/** The campaign shown in the shop: the first one not yet ended. */
	static LikeCampaign current() {
		long now = System.currentTimeMillis();
		for (LikeCampaign c : db.likeCampaigns) if (c.reached == 0 || now < c.dTime) return c;
		return null;
	}

	/** The sale window is open for this user: target reached, user liked, in time, stock left. */
	static boolean open(LikeCampaign c, User u) {
		long now = System.currentTimeMillis();
		return c.reached > 0 && u != null && c.likers.contains(u.customerId) && now >= c.preTime && now < c.dTime && c.quantity > 0;
	}

	public static Object getLikeProdInfoUrl(Req r) {
		LikeCampaign c = current();
		User u = db.userById(r.s("uId"));
		Map<String, Object> res = ok("");
		if (c == null) {
			res.put("infos", m());
			return res;
		}
		res.put("infos", m("prod", m("id", c.id, "title", c.title, "url", c.url,
				"sta", u != null && c.likers.contains(u.customerId) ? "1" : "2", "total", c.total, "tot_num", c.likers.size(),
				"quantity", c.quantity, "pre_time", c.preTime > 0 ? Store.date(c.preTime) : "",
				"d_time", c.dTime > 0 ? Store.date(c.dTime) : "", "product", Store.camel(db.product(c.sku), false))));
		return res;
	}

	/** msg "001" liked, "002" target already reached, "003" already liked, "004" not enough credit. */
	public static Object getAddLikeProdUrl(Req r) {
		LikeCampaign c = db.campaign(r.i("id", 0));
		User u = db.userById(r.s("uId"));
		if (u == null) return fail("请先登录");
		if (c == null) return fail("活动不存在");
		if (c.likers.size() >= c.total) return fail("002");
		if (c.likers.contains(u.customerId)) return fail("003");
		if (u.credit < c.cost) return fail("004");
		c.likers.add(u.customerId);
		if (c.cost > 0) db.record(u, -c.cost, 0, "点赞抢购：" + c.title);
		if (c.likers.size() >= c.total) {
			c.reached = System.currentTimeMillis();
			c.preTime = c.reached + c.startDelayMin * 60000L;
			c.dTime = c.preTime + c.durationMin * 60000L;
		}
		Product p = db.product(c.sku);
		Map<String, Object> res = ok("001");
		res.put("infos", m("prod", m("product", m("sku", p.sku, "brandId", String.valueOf(p.brandId), "productName", p.productName,
				"mainImage", p.mainImage, "salesPrice", Store.money(p.salesPrice), "limPrice", Store.money(p.limPrice),
				"refPrice", Store.money(p.refPrice), "imageUrl", p.imageUrl, "status", p.status))));
		return res;
	}

	// ---- catalogue ----

	public static Object getCategProdUrl(Req r) {
		int id = r.i("categoryId", -1);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Product p : db.products) if (p.categoryId == id) rows.add(Store.camel(p, false));
		return prodList(rows);
	}

	public static Object getAllProdUrl(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Product p : db.products) rows.add(Store.camel(p, false));
		return prodList(Store.page(rows, r.i("pageNum", 1), r.i("pageSize", 40)));
	}

	static Object zone(Req r, List<String> skus) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String sku : skus) if (db.product(sku) != null) rows.add(Store.camel(db.product(sku), true));
		return prodList(Store.page(rows, r.i("pageNum", 1), r.i("pageSize", 20)));
	}

	public static Object getNewProdUrl(Req r) {
		return zone(r, db.newZone);
	}

	public static Object getSellProdUrl(Req r) {
		return zone(r, db.hotZone);
	}

	/** SpecialSale.msg is an int, so no text msg here. */
	public static Object getSpecialSale(Req r) {
		int id = r.i("id", 0);
		for (Store.Sale s : db.sales) {
			if (s.id != id) continue;
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (String sku : s.skus) if (db.product(sku) != null) rows.add(Store.camel(db.product(sku), true));
			return m("success", true, "msg", 0, "infos", m("bargain", m("mainImg", s.mainImg, "mobMainImg", s.mobMainImg), "prodList", rows));
		}
		return m("success", false, "msg", 1);
	}

	public static Object getSearProdList(Req r) {
		String q = r.s("str").trim().toLowerCase();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Product p : db.products) {
			Store.Brand b = db.brand(p.brandId);
			String text = (p.productName + " " + p.subtitle + " " + (b == null ? "" : b.name + " " + b.ename)).toLowerCase();
			if (!q.isEmpty() && text.contains(q)) rows.add(Store.camel(p, false));
		}
		return prodList(Store.page(rows, r.i("pageNum", 1), r.i("pageSize", 10)));
	}

	public static Object getProdDetailPage(Req r) {
		Product p = db.product(r.s("sku"));
		if (p == null) return fail("商品不存在");
		Store.Brand b = db.brand(p.brandId);
		Map<String, Object> infos = m("product", m("productName", p.productName, "subtitle", p.subtitle, "mainImage", p.mainImage,
				"imageUrl", p.imageUrl, "salesPrice", p.salesPrice, "refPrice", p.refPrice, "limPrice", p.limPrice,
				"status", p.status, "shopCartAdd", p.shopCartAdd, "limitMin", String.valueOf(p.limitMin),
				"limitNum", String.valueOf(p.limitNum)),
				"brand", b == null ? null : m("brandId", b.id, "brandName", b.name, "brandImage", b.image,
						"supplierId", b.supplierId, "sortOrder", b.sortOrder),
				"warehouse", m("warehouseName", db.warehouseName(p.warehouseId)),
				"count", m("quantity", p.stock));
		LikeCampaign c = r.s("pid").isEmpty() ? null : db.campaign(r.i("pid", 0));
		if (c != null && c.sku.equals(p.sku)) {
			User u = db.userById(r.s("uId"));
			boolean ended = c.reached > 0 && System.currentTimeMillis() >= c.dTime;
			infos.put("likePro", m("state", ended ? "off" : "on", "sta", u != null && c.likers.contains(u.customerId) ? "1" : "2",
					"total", c.total, "tot_num", c.likers.size(), "pre_time", c.preTime, "d_time", c.dTime, "quantity", c.quantity));
		}
		Map<String, Object> res = ok("");
		res.put("infos", infos);
		return res;
	}

	// ---- cart (user by uId) ----

	static CartLine line(User u, String sku) {
		for (CartLine l : db.cart) if (l.customerId == u.customerId && l.sku.equals(sku)) return l;
		return null;
	}

	public static Object addCart(Req r) {
		User u = db.userById(r.s("uId"));
		if (u == null) return fail("请先登录");
		Product p = db.product(r.s("sku"));
		if (p == null || p.status.equals("N") || p.shopCartAdd.equals("0")) return fail("该商品不能加入购物车");
		CartLine l = line(u, p.sku);
		int count = (l == null ? 0 : l.count) + r.i("count", 1);
		if (r.i("count", 1) < 1) return fail("数量有误");
		if (count > p.stock) return fail("库存不足");
		if (p.limitNum >= 1 && count > p.limitNum) return fail("超过限购数量");
		if (l == null) {
			l = new CartLine();
			l.customerId = u.customerId;
			l.sku = p.sku;
			db.cart.add(l);
		}
		l.count = count;
		return ok("已加入购物车");
	}

	public static Object getCartCount(Req r) {
		User u = db.userById(r.s("uId"));
		int n = 0;
		for (CartLine l : db.cart) if (u != null && l.customerId == u.customerId) n += l.count;
		Map<String, Object> res = ok("");
		res.put("infos", m("count", n));
		return res;
	}

	public static Object getShopCartInfo(Req r) {
		User u = db.userById(r.s("uId"));
		if (u == null) return fail("请先登录");
		Map<Integer, List<Map<String, Object>>> groups = new LinkedHashMap<Integer, List<Map<String, Object>>>();
		for (CartLine l : db.cart) {
			Product p = db.product(l.sku);
			if (l.customerId != u.customerId || p == null) continue;
			if (!groups.containsKey(p.warehouseId)) groups.put(p.warehouseId, new ArrayList<Map<String, Object>>());
			groups.get(p.warehouseId).add(m("barId", "0", "count", l.count, "product", m("sku", p.sku, "productName", p.productName,
					"mainImage", p.mainImage, "salesPrice", p.salesPrice, "limitMin", String.valueOf(p.limitMin),
					"limitNum", String.valueOf(p.limitNum))));
		}
		List<Map<String, Object>> wareProd = new ArrayList<Map<String, Object>>();
		for (Map.Entry<Integer, List<Map<String, Object>>> e : groups.entrySet())
			wareProd.add(m("warehouse", m("warehouseName", db.warehouseName(e.getKey())), "prodList", e.getValue()));
		Map<String, Object> res = ok("");
		res.put("infos", m("wareProd", wareProd));
		return res;
	}

	/** count is the new absolute quantity. msg "002" log in, "003" stock, "004" limit, "005" failed. */
	public static Object updateCart(Req r) {
		User u = db.userById(r.s("uId"));
		if (u == null) return fail("002");
		Product p = db.product(r.s("sku"));
		CartLine l = p == null ? null : line(u, p.sku);
		int count = r.i("count", 0);
		if (l == null || count < 1 || count < p.limitMin) return fail("005");
		if (count > l.count && count > p.stock) return fail("003");
		if (count > l.count && p.limitNum >= 1 && count > p.limitNum) return fail("004");
		l.count = count;
		return ok("修改成功");
	}

	public static Object delCart(Req r) {
		User u = db.userById(r.s("uId"));
		if (u == null) return fail("请先登录");
		List<String> skus = new ArrayList<String>();
		for (String k : new String[] { "skus[]", "skus" }) if (r.params.containsKey(k)) skus.addAll(r.params.get(k));
		boolean removed = false;
		for (String sku : skus) {
			CartLine l = line(u, sku);
			if (l != null) removed = db.cart.remove(l);
		}
		return removed ? ok("删除成功") : fail("删除失败");
	}
}
