/*
 * Stand-in for the app's backend, which can't be had: checkout, orders, reviews, addresses,
 * coupons and after-sale. Order status: 10 created -> 20 paid (paymentNotice, the gateway's
 * notice, which only a test's cashier sends) -> 30 shipped (seed only) -> 40 confirmed -> 50
 * after-sale applied (51 handled, seed only); 10 -> 90 cancelled. Each public static method is
 * the endpoint /api/<its name>.
 */
package backend;

import backend.BackendServer.HttpError;
import backend.BackendServer.Req;
import backend.Store.Address;
import backend.Store.Coupon;
import backend.Store.LikeCampaign;
import backend.Store.Order;
import backend.Store.OrderLine;
import backend.Store.Product;
import backend.Store.User;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.db;
import static backend.Store.fail;
import static backend.Store.m;
import static backend.Store.money;
import static backend.Store.ok;

public class Orders {

	static final String[] REASONS = { "", "商品质量问题", "商品与描述不符", "发错货或漏发", "其他原因" };

	// ---- pricing ----

	/** A priced basket; `sign` covers user, lines, prices, coupon and sum. */
	static class Basket {
		List<OrderLine> lines = new ArrayList<OrderLine>();
		double prosum, postage, tariff, coupons, sum;
		Coupon coupon;
		String error, sign;
	}

	static boolean isNew(User u) {
		for (Order o : db.orders) if (o.customerId == u.customerId && o.status != 90) return false;
		return true;
	}

	static boolean usable(Coupon c, User u, double prosum) {
		long now = System.currentTimeMillis();
		return c.customerId == u.customerId && c.usedBy.isEmpty() && c.begin <= now && now < c.end && c.require <= prosum;
	}

	/** items: {sku, quantity} pairs. */
	static Basket price(User u, List<String[]> items, String couponId) {
		Basket b = new Basket();
		StringBuilder canonical = new StringBuilder(u.customerId + "|");
		for (String[] item : items) {
			Product p = db.product(item[0]);
			int qty = (int) Double.parseDouble(item[1]);
			if (p == null || p.status.equals("N")) { b.error = "商品已下架"; return b; }
			if (qty < 1) { b.error = "数量有误"; return b; }
			OrderLine l = new OrderLine();
			l.sku = p.sku;
			l.quantity = qty;
			l.price = p.salesPrice;
			for (LikeCampaign c : db.likeCampaigns) {
				if (c.sku.equals(p.sku) && Shop.open(c, u)) {
					if (qty > c.quantity) { b.error = p.productName + " 活动库存不足"; return b; }
					l.price = p.limPrice;
					l.likeId = c.id;
				}
			}
			if (l.likeId == 0) {
				if (qty > p.stock) { b.error = p.productName + " 库存不足"; return b; }
				if (qty < p.limitMin) { b.error = p.productName + " 最少购买" + p.limitMin + "件"; return b; }
				if (p.limitNum >= 1 && qty > p.limitNum) { b.error = p.productName + " 限购" + p.limitNum + "件"; return b; }
			}
			b.lines.add(l);
			b.prosum += l.price * qty;
			canonical.append(l.sku).append(':').append(qty).append(':').append(money(l.price)).append(';');
		}
		if (b.lines.isEmpty()) { b.error = "没有要结算的商品"; return b; }
		b.prosum = Store.round(b.prosum);
		b.postage = isNew(u) || b.prosum >= Store.FREE_POSTAGE ? 0 : Store.POSTAGE;
		if (couponId != null && !couponId.trim().isEmpty()) {
			b.coupon = db.coupon(Integer.parseInt(couponId.trim()));
			if (b.coupon == null || !usable(b.coupon, u, b.prosum)) { b.error = "优惠券不可用"; return b; }
			b.coupons = Math.min(b.coupon.value, b.prosum);
		}
		b.sum = Store.round(Math.max(0, b.prosum + b.postage + b.tariff - b.coupons));
		canonical.append('|').append(b.coupon == null ? "" : b.coupon.id).append('|').append(money(b.sum));
		b.sign = Store.sign(canonical.toString());
		return b;
	}

	static List<String[]> itemsFromJson(String json) {
		List<String[]> items = new ArrayList<String[]>();
		for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			items.add(new String[] { o.get("sku").getAsString(), o.get("quantity").getAsString() });
		}
		return items;
	}

	static String couponText(Coupon c) {
		return c.description != null && !c.description.isEmpty() ? c.description
				: c.require > 0 ? "满" + c.require + "减" + c.value : "无门槛" + c.value + "元";
	}

	static Object accAnswer(User u, Basket b) {
		if (b.error != null) return fail(b.error);
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		for (OrderLine l : b.lines) {
			Product p = db.product(l.sku);
			lines.add(m("sku", l.sku, "quantity", l.quantity, "actStock", 0, "product", m("product_name", p.productName,
					"main_image", p.mainImage, "sales_price", money(l.price), "ref_price", money(p.refPrice),
					"warehouse_id", p.warehouseId)));
		}
		List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
		for (Coupon c : db.coupons)
			if (usable(c, u, b.prosum)) coupons.add(m("id", String.valueOf(c.id), "description", couponText(c), "value", String.valueOf(c.value)));
		List<Address> addresses = new ArrayList<Address>();
		for (Address a : db.addresses) if (a.customerId.equals(String.valueOf(u.customerId))) addresses.add(a);
		Product first = db.product(b.lines.get(0).sku);
		Map<String, Object> res = ok("");
		res.put("infos", m("sign", b.sign, "isNew", isNew(u), "houseName", db.warehouseName(first.warehouseId),
				"prosum", b.prosum, "postage", b.postage, "reachPostage", (int) Store.FREE_POSTAGE, "tariff", b.tariff,
				"coupons", b.coupons, "sum", b.sum, "orderProducts", lines, "couponsList", coupons, "addressList", addresses));
		return res;
	}

	public static Object accApp(Req r) {
		User u = BackendServer.user(r);
		return accAnswer(u, price(u, itemsFromJson(r.s("productsJson")), null));
	}

	public static Object useCouponApp(Req r) {
		User u = BackendServer.user(r);
		return accAnswer(u, price(u, itemsFromJson(r.s("productsJson")), r.s("couponsId")));
	}

	static Object orderFail(String msg) {
		return m("tradeSatus", false, "errorInfo", msg);
	}

	public static Object addOrderJSON(Req r) {
		User u = BackendServer.user(r);
		List<String[]> items = new ArrayList<String[]>();
		for (int i = 0; r.has("products[" + i + "].sku"); i++)
			items.add(new String[] { r.s("products[" + i + "].sku"), r.s("products[" + i + "].quantity") });
		Basket b = price(u, items, r.s("couponsId"));
		if (b.error != null) return orderFail(b.error);
		if (!b.sign.equals(r.s("sign"))) return orderFail("订单信息已变化，请重新确认");
		Address a = db.address(r.s("addressId"));
		if (a == null || !a.customerId.equals(String.valueOf(u.customerId))) return orderFail("请选择收货地址");
		Order o = new Order();
		o.orderId = db.nextId();
		o.orderNum = String.valueOf(2000000000L + o.orderId);
		o.customerId = u.customerId;
		o.status = 10;
		o.created = System.currentTimeMillis();
		o.paymentMethod = r.s("paymentMethod").isEmpty() ? "alipay" : r.s("paymentMethod");
		o.addressId = a.addressId;
		o.address = new Gson().fromJson(new Gson().toJson(a), Address.class);
		o.products = b.lines;
		o.productsTotal = b.prosum;
		o.freight = b.postage;
		o.tariff = b.tariff;
		o.discount = b.coupons;
		o.grandTotal = b.sum;
		o.warehouseId = db.product(b.lines.get(0).sku).warehouseId;
		for (OrderLine l : b.lines) {
			Product p = db.product(l.sku);
			if (l.likeId > 0) db.campaign(l.likeId).quantity -= l.quantity;
			else p.stock -= l.quantity;
			p.sold += l.quantity;
			Store.CartLine c = Shop.line(u, l.sku);
			if (c != null) db.cart.remove(c);
		}
		if (b.coupon != null) {
			o.couponId = b.coupon.id;
			b.coupon.usedBy = o.orderNum;
		}
		db.orders.add(o);
		return m("tradeSatus", true, "errorInfo", "", "order", m("orderNum", o.orderNum, "grandTotal", money(o.grandTotal)));
	}

	/**
	 * Was the order paid? Reads the paid flag and changes nothing: the app asks whenever its pay
	 * screen returned 1, which it also sets before the WeChat call, so asking must not pay.
	 */
	public static Object orderPayStatus(Req r) {
		Order o = db.order(r.s("orderNum"));
		if (o == null) return fail("订单不存在");
		if (o.status == 90) return fail("订单已取消");
		if (o.status == 10) return fail("订单未支付");
		return ok("订单已支付");
	}

	/**
	 * The payment gateway's notice that an order was paid (no endpoint: the pay stand-ins never pay,
	 * only a test's cashier sends it).
	 */
	public static void paymentNotice(String orderNum) {
		synchronized (BackendServer.class) {
			Order o = db.order(orderNum);
			if (o != null && o.status == 10) {
				o.status = 20;
				o.paid = System.currentTimeMillis();
				o.payAmount = o.grandTotal;
			}
		}
	}

	// ---- orders ----

	static Order own(User u, String orderNum) {
		Order o = db.order(orderNum);
		return o != null && u != null && o.customerId == u.customerId ? o : null;
	}

	/** "YES" inside the after-sale window with no request yet, "EXPIRED" after it, else "NO". */
	static String afterSaleState(Order o) {
		if (o.status != 40) return "NO";
		for (Store.AfterSale a : db.afterSales) if (a.orderNum.equals(o.orderNum)) return "NO";
		return System.currentTimeMillis() < o.confirmed + Store.AFTER_SALE_WINDOW ? "YES" : "EXPIRED";
	}

	public static Object getOrderUrl(Req r) {
		User u = db.userByToken(r.token());
		List<Order> list = new ArrayList<Order>();
		for (Order o : db.orders)
			if (u != null && o.customerId == u.customerId && (r.s("orderStatus").isEmpty() || o.status == r.i("orderStatus", 0)))
				list.add(o);
		list.sort(Comparator.comparingLong((Order o) -> o.created).reversed());
		int pageNum = r.i("pageNum", 1), size = r.i("pageSize", 10);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Order o : Store.page(list, pageNum, size)) {
			String wh = db.warehouseName(o.warehouseId);
			List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
			for (OrderLine l : o.products) {
				Product p = db.product(l.sku);
				products.add(m("sku", l.sku, "product_name", p.productName, "image_url", Store.first(p.mainImage),
						"quantity", String.valueOf(l.quantity), "sales_price", money(l.price), "product_price", money(l.price * l.quantity),
						"tariff", "0.00", "order_num", o.orderNum, "order_status", String.valueOf(o.status), "warehouse_name", wh));
			}
			rows.add(m("order_num", o.orderNum, "grand_total", money(o.grandTotal), "order_status", o.status,
					"whetherAfterSale", afterSaleState(o).equals("YES") ? 1 : 0, "warehouse_name", wh, "products", products));
		}
		return m("info", m("resultCode", u == null ? "4000" : "200", "total", String.valueOf(list.size()),
				"totalPage", Store.totalPage(list.size(), size), "pageNum", String.valueOf(pageNum), "pageSize", String.valueOf(size)),
				"orderProductList", rows);
	}

	/** Flat OrderDetail: `status` is the order status, or 4000 for an unknown token. */
	public static Object getOrderDetailUrl(Req r) {
		if (r.token().isEmpty()) throw new HttpError(401, "请先登录");
		User u = db.userByToken(r.token());
		if (u == null) return m("status", 4000);
		Order o = own(u, r.s("orderNum"));
		if (o == null) throw new HttpError(404, "订单不存在");
		List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
		for (OrderLine l : o.products) {
			Product p = db.product(l.sku);
			products.add(m("sku", l.sku, "product_id", String.valueOf(p.id), "product_name", p.productName, "subtitle", p.subtitle,
					"main_image", p.mainImage, "image_url", Store.first(p.mainImage), "sales_price", money(l.price),
					"ref_price", money(p.refPrice), "product_price", money(l.price * l.quantity),
					"quantity", String.valueOf(l.quantity), "status", l.reviewed ? "1" : "0"));
		}
		Address a = o.address == null ? new Address() : o.address;
		boolean paid = o.status >= 20 && o.status != 90;
		// An unpaid order's payAmount is what is due: the app shows it and hands it to the pay screen.
		return m("status", o.status, "orderNum", o.orderNum, "orderId", String.valueOf(o.orderId), "created", String.valueOf(o.created),
				"paymentMethod", o.paymentMethod, "payAmount", money(o.status == 10 ? o.grandTotal : o.payAmount), "totalAmount", money(o.grandTotal + o.discount),
				"productsTotalPrice", money(o.productsTotal), "discountAmount", money(o.discount), "costFreight", money(o.freight),
				"tariff", money(o.tariff), "orderPayId", paid ? "P" + o.orderNum : "", "tradeNum", paid ? "T" + o.orderNum : "",
				"addressee", a.addressee, "telephone", a.telephone, "province", a.province, "city", a.city, "district", a.district,
				"detail", a.detail, "provider", o.provider, "trackingNo", o.trackingNo,
				"routes", o.routes.isEmpty() ? "" : o.routes.get(o.routes.size() - 1).context, "routesList", o.routes,
				"info", m("whetherAfterSale", afterSaleState(o), "expired", o.confirmed > 0 ? Store.date(o.confirmed + Store.AFTER_SALE_WINDOW) : "",
						"currentDate", Store.date(System.currentTimeMillis())),
				"products", products);
	}

	public static Object getCancelOrderUrl(Req r) {
		User u = BackendServer.user(r);
		Order o = own(u, r.s("orderNum"));
		if (o == null || o.status != 10) return fail("订单无法取消");
		for (OrderLine l : o.products) {
			Product p = db.product(l.sku);
			if (l.likeId > 0) db.campaign(l.likeId).quantity += l.quantity;
			else p.stock += l.quantity;
			p.sold -= l.quantity;
		}
		if (o.couponId > 0) db.coupon(o.couponId).usedBy = "";
		o.status = 90;
		return ok("订单已取消");
	}

	public static Object getConfirmOrderUrl(Req r) {
		User u = BackendServer.user(r);
		Order o = own(u, r.s("orderNum"));
		if (o == null || o.status != 30) return fail("订单无法确认收货");
		o.status = 40;
		o.confirmed = System.currentTimeMillis();
		db.record(u, (int) o.grandTotal, (int) o.grandTotal, "确认收货：订单" + o.orderNum);
		return ok("已确认收货");
	}

	/** An order of this user, confirmed, holding `sku` not yet reviewed. */
	static OrderLine reviewable(User u, Order only, String sku) {
		for (Order o : db.orders) {
			if (o.customerId != u.customerId || o.status != 40 || (only != null && o != only)) continue;
			for (OrderLine l : o.products) if (l.sku.equals(sku) && !l.reviewed) return l;
		}
		return null;
	}

	/** Review photo upload; refused when the product was already reviewed. */
	public static Object getUploadPictUrl(Req r) {
		User u = BackendServer.user(r);
		if (reviewable(u, null, r.s("sku")) == null) return fail("已经评价过了");
		if (r.files.isEmpty()) return fail("没有收到图片");
		List<String> urls = new ArrayList<String>();
		for (BackendServer.Part p : r.files) urls.add(BackendServer.storePicture(p));
		Map<String, Object> res = ok("上传成功");
		res.put("infos", m("pictUrl", urls));
		return res;
	}

	public static Object getOrderCommentUrl(Req r) {
		User u = BackendServer.user(r);
		Order o = own(u, r.s("orderNum"));
		OrderLine l = o == null ? null : reviewable(u, o, r.s("sku"));
		if (l == null) return fail("该商品不能评价");
		if (r.s("remarkContent").trim().isEmpty()) return fail("评价内容不能为空");
		l.reviewed = true;
		Store.Review v = new Store.Review();
		v.orderNum = o.orderNum;
		v.sku = l.sku;
		v.customerId = u.customerId;
		v.content = r.s("remarkContent").trim();
		for (String url : r.s("imageUrl").split(",")) if (!url.trim().isEmpty()) v.images.add(url.trim());
		v.time = System.currentTimeMillis();
		db.reviews.add(v);
		db.record(u, 10, 10, "评价商品：" + db.product(l.sku).productName);
		return ok("评价成功");
	}

	// ---- addresses ----

	static List<Address> addresses(User u) {
		List<Address> list = new ArrayList<Address>();
		for (Address a : db.addresses) if (a.customerId.equals(String.valueOf(u.customerId))) list.add(a);
		return list;
	}

	static Address ownAddress(User u, String id) {
		Address a = db.address(id);
		return a != null && a.customerId.equals(String.valueOf(u.customerId)) ? a : null;
	}

	static void makeDefault(User u, Address a) {
		for (Address x : addresses(u)) x.isDefault = x == a;
	}

	public static Object getQueryAddressUrl(Req r) {
		User u = BackendServer.user(r);
		Map<String, Object> res = ok("");
		res.put("addressList", addresses(u));
		return res;
	}

	static String fill(Address a, Req r) {
		for (String k : new String[] { "addressee", "telephone", "province", "city", "district", "detail" })
			if (r.s(k).trim().isEmpty()) return "请填写完整的收货信息";
		a.addressee = r.s("addressee").trim();
		a.telephone = r.s("telephone").trim();
		a.province = r.s("province");
		a.city = r.s("city");
		a.district = r.s("district");
		a.detail = r.s("detail").trim();
		a.zip = r.s("zip").trim();
		a.certNo = r.s("certNo").trim();
		return null;
	}

	public static Object getAddAddressUrl(Req r) {
		User u = BackendServer.user(r);
		Address a = new Address();
		String err = fill(a, r);
		if (err != null) return fail(err);
		a.addressId = String.valueOf(db.nextId());
		a.customerId = String.valueOf(u.customerId);
		boolean first = addresses(u).isEmpty();
		db.addresses.add(a);
		if (first || r.s("isDefault").equals("1") || r.s("isDefault").equals("true")) makeDefault(u, a);
		Map<String, Object> res = ok("添加成功");
		res.put("infos", m("addressId", a.addressId));
		return res;
	}

	/** The app always sends isDefault="true" here, so it is ignored. */
	public static Object getModifyAddressUrl(Req r) {
		User u = BackendServer.user(r);
		Address a = ownAddress(u, r.s("addressId"));
		if (a == null) return fail("地址不存在");
		String err = fill(a, r);
		if (err != null) return fail(err);
		Map<String, Object> res = ok("修改成功");
		res.put("infos", m("addressId", a.addressId));
		return res;
	}

	public static Object getDeleteAddressUrl(Req r) {
		User u = BackendServer.user(r);
		Address a = ownAddress(u, r.s("id"));
		if (a == null) return fail("地址不存在");
		db.addresses.remove(a);
		List<Address> rest = addresses(u);
		if (a.isDefault && !rest.isEmpty()) makeDefault(u, rest.get(0));
		return ok("删除成功");
	}

	public static Object setDefaultAddressUrl(Req r) {
		User u = BackendServer.user(r);
		Address a = ownAddress(u, r.s("id"));
		if (a == null) return fail("地址不存在");
		makeDefault(u, a);
		return ok("设置成功");
	}

	// ---- coupons ----

	/** status 0 usable, 1 used, 3 expired. HTTP 500 means "log in" to the app. */
	public static Object getDiscountUrl(Req r) {
		User u = db.userByToken(r.token());
		if (u == null) throw new HttpError(500, "请先登录");
		int status = r.i("status", 0);
		long now = System.currentTimeMillis();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Coupon c : db.coupons) {
			if (c.customerId != u.customerId) continue;
			boolean used = !c.usedBy.isEmpty(), expired = !used && now >= c.end;
			int s = used ? 1 : expired ? 3 : 0;
			if (s != status) continue;
			rows.add(m("value", String.valueOf(c.value), "require", String.valueOf(c.require), "begin", String.valueOf(c.begin),
					"end", String.valueOf(c.end), "type", c.type, "gstatus", now < c.end ? "1" : "0", "cstatus", used ? "1" : "0"));
		}
		return m("tradeSatus", "true", "page", m("totalRow", String.valueOf(rows.size()), "totalPage", rows.isEmpty() ? "0" : "1", "list", rows));
	}

	// ---- after-sale ----

	public static Object customerOrdersProApp(Req r) {
		Order o = own(db.userByToken(r.token()), r.s("orderNum"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (OrderLine l : o == null ? new ArrayList<OrderLine>() : o.products) {
			Product p = db.product(l.sku);
			rows.add(m("productName", p.productName, "mainImage", p.mainImage,
					"orderProducts", m("productId", String.valueOf(p.id), "quantity", String.valueOf(l.quantity))));
		}
		return m("productList", rows);
	}

	public static Object saveAfterSale(Req r) {
		User u = BackendServer.user(r);
		Order o = own(u, r.s("orderNum"));
		if (o == null || !afterSaleState(o).equals("YES")) return fail("该订单不能申请售后");
		Product p = db.productById(r.i("productId", 0));
		boolean inOrder = false;
		for (OrderLine l : o.products) if (p != null && l.sku.equals(p.sku)) inOrder = true;
		if (!inOrder) return fail("订单中没有该商品");
		Store.AfterSale a = new Store.AfterSale();
		a.id = db.nextId();
		a.customerId = u.customerId;
		a.orderNum = o.orderNum;
		a.productId = p.id;
		a.quantity = r.i("quantity", 1);
		a.reason = r.i("reason", 1);
		a.created = a.updated = System.currentTimeMillis();
		db.afterSales.add(a);
		o.status = 50;
		return ok("申请成功");
	}

	public static Object getAfterSaleUrl(Req r) {
		User u = db.userByToken(r.token());
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = db.afterSales.size() - 1; u != null && i >= 0; i--) {
			Store.AfterSale a = db.afterSales.get(i);
			if (a.customerId != u.customerId) continue;
			Order o = db.order(a.orderNum);
			Product p = db.productById(a.productId);
			rows.add(m("statusStr", a.status.equals("0") ? "处理中" : "已处理",
					"reasonStr", a.reason > 0 && a.reason < REASONS.length ? REASONS[a.reason] : REASONS[4],
					"warehouseName", db.warehouseName(o.warehouseId),
					"afterSale", m("quantity", String.valueOf(a.quantity), "reason", String.valueOf(a.reason), "status", a.status,
							"productId", String.valueOf(a.productId), "orderNum", a.orderNum, "orderId", String.valueOf(o.orderId),
							"customerId", String.valueOf(a.customerId), "created", Store.date(a.created), "updated", Store.date(a.updated)),
					"product", m("productName", p.productName, "mainImage", p.mainImage, "salesPrice", money(p.salesPrice),
							"refPrice", money(p.refPrice))));
		}
		return m("afterSaleList", rows);
	}
}
