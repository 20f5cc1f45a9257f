/*
 * Stand-in for the app's backend, which can't be had: the server's state (users, shop, orders,
 * community) as plain objects, loaded fresh from seed.json on each start, plus the helpers the
 * endpoint classes share. The contract is the one the app's Config and its callers imply.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {

	// ---- entities (field names as in seed.json) ----

	static class User {
		int customerId;
		String telephone, displayName, salt, pwd, face = "", background = "";
		int sex;
		long birthday, credit, exp;
		/** notify counters 106..109 (events; reset when the matching list is read) */
		int n106, n107, n108, n109;
	}

	static class Product {
		int id, brandId, warehouseId, categoryId;
		String sku, productName, subtitle = "", mainImage, imageUrl, status = "Y", shopCartAdd = "1";
		double salesPrice, refPrice, limPrice;
		int stock, limitMin = 1, limitNum = -1, sold;
	}

	static class Brand { int id, supplierId, sortOrder; String name, ename, image; }
	static class Warehouse { int id; String name; }
	static class Category { int id; String name; }
	/** system label (category/name/p_name) */
	static class Label { int id, type, index; String name, category, p_name = ""; }
	/** custom label or product label (brandId only for product labels) */
	static class Named { int id, brandId; String name; }
	static class Banner { int id; String main_url, p_url, mobile_url, url; }
	/** special sale; also a shop-front tile (i_url/s_url) */
	static class Sale { int id; String mainImg, mobMainImg, i_url, s_url; List<String> skus = new ArrayList<String>(); }
	static class Poster { int b_id; String i_url, s_url; List<String> skus = new ArrayList<String>(); }
	static class FhPict { boolean state; String s_url, i_url; }
	static class Version { int versionCode; String versionName, url, time; List<String> exps = new ArrayList<String>(); }
	static class Page { String title, body; }

	/** like-to-unlock campaign: `total` likes open a sale window of `quantity` pieces at the product's limPrice */
	static class LikeCampaign {
		int id, total, quantity, cost, startDelayMin, durationMin;
		String sku, title, url;
		List<Integer> likers = new ArrayList<Integer>();
		long reached, preTime, dTime;
	}

	static class CartLine { int customerId, count; String sku; }

	static class Coupon {
		int id, customerId, value, require;
		long begin, end;
		String type = "1", description = "";
		String usedBy = "";
	}

	static class Address {
		String addressId, customerId, addressee, telephone, province, city, district, detail, zip, certNo;
		@SerializedName("default") boolean isDefault;
	}

	static class Route { String context, ftime; }

	static class OrderLine { String sku; int quantity, likeId; double price; boolean reviewed; }

	static class Order {
		String orderNum, paymentMethod = "alipay", provider = "", trackingNo = "", addressId;
		int orderId, customerId, status, couponId, warehouseId;
		long created, paid, confirmed;
		double productsTotal, discount, freight, tariff, grandTotal, payAmount;
		Address address;
		List<OrderLine> products = new ArrayList<OrderLine>();
		List<Route> routes = new ArrayList<Route>();
	}

	static class Review { String orderNum, sku, content; int customerId; List<String> images = new ArrayList<String>(); long time; }

	static class AfterSale { int id, customerId, productId, quantity, reason; String orderNum, status = "0"; long created, updated; }

	static class Topic {
		int id, type, customerId, star, labelType, recommend;
		long time, clicks;
		String title = "", faceImage = "", content = "", message = "", labelids = "", labelnames = "";
		List<String> images = new ArrayList<String>();
		List<String> skus = new ArrayList<String>();
	}

	static class Like { int topicId, customerId; long time; }
	static class Reply { int id, topicId, customerId, pId; String message; long time; }
	static class Follow { int from, to; long time; }
	static class Record { int customerId, credit, exp; long time; String description; }
	static class Sms { String code, purpose; long expires; }

	// ---- state, as in seed.json ----

	List<User> users = new ArrayList<User>();
	List<Product> products = new ArrayList<Product>();
	List<Brand> brands = new ArrayList<Brand>();
	List<Warehouse> warehouses = new ArrayList<Warehouse>();
	List<Category> categories = new ArrayList<Category>();
	List<Label> sysLabels = new ArrayList<Label>();
	List<Named> customLabels = new ArrayList<Named>();
	List<Named> productLabels = new ArrayList<Named>();
	List<Banner> banners = new ArrayList<Banner>();
	List<Sale> sales = new ArrayList<Sale>();
	List<Poster> posters = new ArrayList<Poster>();
	List<String> newZone = new ArrayList<String>();
	List<String> hotZone = new ArrayList<String>();
	FhPict fhPict = new FhPict();
	Version version = new Version();
	List<LikeCampaign> likeCampaigns = new ArrayList<LikeCampaign>();
	List<CartLine> cart = new ArrayList<CartLine>();
	List<Coupon> coupons = new ArrayList<Coupon>();
	List<Address> addresses = new ArrayList<Address>();
	List<Order> orders = new ArrayList<Order>();
	List<Review> reviews = new ArrayList<Review>();
	List<AfterSale> afterSales = new ArrayList<AfterSale>();
	List<Topic> topics = new ArrayList<Topic>();
	List<Like> likes = new ArrayList<Like>();
	List<Reply> replies = new ArrayList<Reply>();
	List<Follow> follows = new ArrayList<Follow>();
	List<Record> records = new ArrayList<Record>();
	/** picture name -> colour "#RRGGBB" of a generated square */
	Map<String, String> pictures = new HashMap<String, String>();
	/** path under /page/ -> plain HTML page */
	Map<String, Page> pages = new HashMap<String, Page>();

	// runtime only
	transient Map<String, Integer> tokens = new HashMap<String, Integer>();
	transient Map<String, Sms> sms = new HashMap<String, Sms>();
	transient Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	transient String base;
	transient int seq = 1000;

	static final long DAY = 24L * 3600 * 1000;
	static final long AFTER_SALE_WINDOW = 7 * DAY;
	static final double FREE_POSTAGE = 99, POSTAGE = 10;
	private static final SecureRandom RND = new SecureRandom();
	private static final String SECRET = hex(bytes(16));

	/** Reads seed.json, replacing ${srv}, ${pic} and ${now[+-]N[dhm]} before parsing. */
	static Store load(String base) throws Exception {
		InputStream in = BackendServer.class.getResourceAsStream("seed.json");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		String text = new String(out.toByteArray(), StandardCharsets.UTF_8)
				.replace("${srv}", base).replace("${pic}", base + "/pic/");
		long now = System.currentTimeMillis();
		Matcher m = Pattern.compile("\\$\\{now(?:([+-]\\d+)([dhm]))?\\}").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			long t = now;
			if (m.group(1) != null) {
				long unit = m.group(2).equals("d") ? DAY : m.group(2).equals("h") ? 3600000L : 60000L;
				t += Long.parseLong(m.group(1)) * unit;
			}
			m.appendReplacement(sb, String.valueOf(t));
		}
		m.appendTail(sb);
		Store s = new Gson().fromJson(sb.toString(), Store.class);
		s.base = base;
		s.tokens = new HashMap<String, Integer>();
		s.sms = new HashMap<String, Sms>();
		s.uploads = new HashMap<String, byte[]>();
		s.seq = 1000;
		// seeded orders: snapshot the address and fill in the amounts from the lines
		for (Order o : s.orders) {
			if (o.addressId != null) o.address = s.address(o.addressId);
			o.productsTotal = 0;
			for (OrderLine l : o.products) o.productsTotal += l.price * l.quantity;
			o.grandTotal = round(o.productsTotal + o.freight + o.tariff - o.discount);
			if (o.status >= 20 && o.status != 90) o.payAmount = o.grandTotal;
			if (o.warehouseId == 0) o.warehouseId = s.product(o.products.get(0).sku).warehouseId;
		}
		return s;
	}

	int nextId() { return ++seq; }

	// ---- lookups ----

	User userById(int id) {
		for (User u : users) if (u.customerId == id) return u;
		return null;
	}

	User userById(String id) {
		try { return userById(Integer.parseInt(id.trim())); } catch (Exception e) { return null; }
	}

	User userByPhone(String phone) {
		for (User u : users) if (u.telephone.equals(phone)) return u;
		return null;
	}

	User userByToken(String token) {
		Integer id = tokens.get(token);
		return id == null ? null : userById(id);
	}

	Product product(String sku) {
		for (Product p : products) if (p.sku.equals(sku)) return p;
		return null;
	}

	Product productById(int id) {
		for (Product p : products) if (p.id == id) return p;
		return null;
	}

	Brand brand(int id) {
		for (Brand b : brands) if (b.id == id) return b;
		return null;
	}

	String warehouseName(int id) {
		for (Warehouse w : warehouses) if (w.id == id) return w.name;
		return "";
	}

	Topic topic(int id) {
		for (Topic t : topics) if (t.id == id) return t;
		return null;
	}

	Order order(String orderNum) {
		for (Order o : orders) if (o.orderNum.equals(orderNum)) return o;
		return null;
	}

	Address address(String id) {
		for (Address a : addresses) if (a.addressId.equals(id)) return a;
		return null;
	}

	Coupon coupon(int id) {
		for (Coupon c : coupons) if (c.id == id) return c;
		return null;
	}

	LikeCampaign campaign(int id) {
		for (LikeCampaign c : likeCampaigns) if (c.id == id) return c;
		return null;
	}

	boolean follows(User from, int to) {
		if (from == null) return false;
		for (Follow f : follows) if (f.from == from.customerId && f.to == to) return true;
		return false;
	}

	boolean liked(User u, int topicId) {
		if (u == null) return false;
		for (Like l : likes) if (l.topicId == topicId && l.customerId == u.customerId) return true;
		return false;
	}

	int likeCount(int topicId) {
		int n = 0;
		for (Like l : likes) if (l.topicId == topicId) n++;
		return n;
	}

	int replyCount(int topicId) {
		int n = 0;
		for (Reply r : replies) if (r.topicId == topicId) n++;
		return n;
	}

	/** Adds a points/exp record and applies it to the user. */
	void record(User u, int credit, int exp, String description) {
		Record r = new Record();
		r.customerId = u.customerId;
		r.credit = credit;
		r.exp = exp;
		r.time = System.currentTimeMillis();
		r.description = description;
		records.add(r);
		u.credit += credit;
		u.exp += exp;
	}

	/** Level from exp: 1 below 1000, 2 below 5000, 3 below 10000, else 4. */
	static int level(long exp) {
		return exp < 1000 ? 1 : exp < 5000 ? 2 : exp < 10000 ? 3 : 4;
	}

	static final String[] LEVEL_NAMES = { "", "青铜会员", "白银会员", "黄金会员", "钻石会员" };

	// ---- password, tokens, codes ----

	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		RND.nextBytes(b);
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	static String sha256(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String hash(String salt, String password) { return sha256(salt + password); }

	static String sign(String canonical) { return sha256(SECRET + canonical); }

	static String smsCode() { return String.format("%06d", RND.nextInt(1000000)); }

	// ---- JSON building ----

	/** An ordered JSON object from key, value pairs. */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	static Map<String, Object> ok(String msg) { return m("success", true, "status", 200, "msg", msg); }

	static Map<String, Object> fail(String msg) { return m("success", false, "status", 200, "msg", msg); }

	static double round(double d) { return Math.round(d * 100) / 100.0; }

	static String money(double d) { return String.format(Locale.US, "%.2f", d); }

	static String date(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(t)); }

	static String first(String commaList) {
		if (commaList == null) return "";
		int i = commaList.indexOf(',');
		return i < 0 ? commaList : commaList.substring(0, i);
	}

	static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) sb.append(sb.length() > 0 ? "," : "").append(s);
		return sb.toString();
	}

	/** One page of a list (pageNum 1-based). */
	static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
		if (pageSize <= 0) pageSize = 10;
		int from = Math.max(0, (pageNum - 1) * pageSize);
		if (from >= all.size()) return new ArrayList<T>();
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
	}

	static int totalPage(int total, int pageSize) {
		if (pageSize <= 0) pageSize = 10;
		return (total + pageSize - 1) / pageSize;
	}

	// ---- shared views ----

	/** UserInfo.UserInfoCustomer */
	static Map<String, Object> customerJson(User u) {
		return m("customerId", String.valueOf(u.customerId), "displayName", u.displayName, "telephone", u.telephone);
	}

	/** UserInfo.UserInfoMember */
	static Map<String, Object> memberJson(User u) {
		int level = level(u.exp);
		return m("face", u.face, "sex", u.sex, "birthday", u.birthday, "credit", u.credit, "memberId", u.customerId,
				"exp", u.exp, "level", level, "levelStr", LEVEL_NAMES[level]);
	}

	/** Product with camelCase keys; prices as numbers or as strings. */
	static Map<String, Object> camel(Product p, boolean floatPrices) {
		return m("sku", p.sku, "productName", p.productName, "subtitle", p.subtitle, "mainImage", p.mainImage,
				"imageUrl", p.imageUrl, "salesPrice", floatPrices ? (Object) p.salesPrice : money(p.salesPrice),
				"refPrice", floatPrices ? (Object) p.refPrice : money(p.refPrice), "status", p.status, "brandId", p.brandId);
	}

	/** Product with snake_case keys and string prices. */
	static Map<String, Object> snake(Product p) {
		return m("sku", p.sku, "product_name", p.productName, "subtitle", p.subtitle, "main_image", p.mainImage,
				"image_url", p.imageUrl, "sales_price", money(p.salesPrice), "ref_price", money(p.refPrice),
				"status", p.status, "category_id", p.categoryId, "brand_id", String.valueOf(p.brandId));
	}
}
