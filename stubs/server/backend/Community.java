/*
 * Stand-in for the app's backend, which can't be had: community endpoints —
 * topics, likes, replies, follows and labels. Each public static method is the endpoint
 * /api/<its name>.
 */
package backend;

import backend.BackendServer.HttpError;
import backend.BackendServer.Req;
import backend.Store.Follow;
import backend.Store.Like;
import backend.Store.Product;
import backend.Store.Reply;
import backend.Store.Topic;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.db;
import static backend.Store.fail;
import static backend.Store.m;
import static backend.Store.ok;

public class Community {

	// ---- topics ----

	static List<Topic> newest() {
		List<Topic> list = new ArrayList<Topic>(db.topics);
		list.sort(Comparator.comparingLong((Topic t) -> t.time).reversed());
		return list;
	}

	static String detailUrl(Topic t) {
		return db.base + (t.type == 0 ? "/topic/sysTopic?topicId=" : "/topic/userTopic?topicId=") + t.id;
	}

	/** TopicList.Topic; customer fields are the author's, isAttention relative to the viewer. */
	static Map<String, Object> topicRow(Topic t, User viewer) {
		User a = db.userById(t.customerId);
		return m("id", String.valueOf(t.id), "topic_id", String.valueOf(t.id), "type", t.type, "time", t.time,
				"customer_id", String.valueOf(t.customerId), "customer_name", a.displayName, "username", a.displayName,
				"face", a.face, "isAttention", db.follows(viewer, t.customerId) ? 1 : 0, "main_image", Store.first(Store.join(t.images)),
				"message", t.message, "labelnames", t.labelnames, "star", t.star, "likes", db.likeCount(t.id),
				"clicks", t.clicks, "revertNum", db.replyCount(t.id), "title", t.title,
				"face_image", t.type == 0 ? t.faceImage : Store.first(Store.join(t.images)), "label_type", t.labelType,
				"detail", detailUrl(t), "topic", t.type == 0 ? t.title : t.message, "recommend", t.recommend);
	}

	static boolean hasLabel(Topic t, String name) {
		return Arrays.asList(t.labelnames.split(",")).contains(name) || t.message.contains("#" + name + "#")
				|| (t.type == 0 && t.title.contains(name));
	}

	static Map<String, Object> topicPage(List<Map<String, Object>> rows, int pageNum, int pageSize) {
		Map<String, Object> res = ok("");
		res.put("totalPage", Store.totalPage(rows.size(), pageSize));
		res.put("pageNumber", pageNum);
		res.put("totalRow", rows.size());
		res.put("pageSize", pageSize);
		res.put("list", Store.page(rows, pageNum, pageSize));
		return res;
	}

	public static Object getTopicList(Req r) {
		User v = BackendServer.viewer(r);
		int type = r.i("type", -1);
		String userId = r.s("userId").trim(), label = r.s("labelName").trim(), sku = r.s("sku").trim();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Topic t : newest()) {
			if (type != -1 && t.type != type) continue;
			if (r.i("isAttention", 0) == 1 && !db.follows(v, t.customerId)) continue;
			if (!userId.isEmpty() && !userId.equals(String.valueOf(t.customerId))) continue;
			if (!label.isEmpty() && !hasLabel(t, label)) continue;
			if (!sku.isEmpty() && !t.skus.contains(sku)) continue;
			rows.add(topicRow(t, v));
		}
		if (v != null && userId.equals(String.valueOf(v.customerId))) v.n106 = 0;
		return topicPage(rows, r.i("pageNum", 1), r.i("pageSize", 10));
	}

	/** The selection tab: user topics marked recommend=1. */
	public static Object getTopicSelected(Req r) {
		User v = BackendServer.viewer(r);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Topic t : newest()) if (t.type == 1 && t.recommend == 1) rows.add(topicRow(t, v));
		return topicPage(rows, r.i("pageNum", 1), r.i("pageSize", 10));
	}

	static Map<String, Object> revertRow(Reply x) {
		User a = db.userById(x.customerId);
		Reply parent = reply(x.pId);
		return m("id", String.valueOf(x.id), "topic_id", String.valueOf(x.topicId), "customer_id", String.valueOf(x.customerId),
				"customer_name", a.displayName, "face", a.face, "message", x.message, "time", x.time,
				"p_id", parent == null ? "" : String.valueOf(parent.id),
				"p_name", parent == null ? "" : db.userById(parent.customerId).displayName);
	}

	static Reply reply(int id) {
		for (Reply x : db.replies) if (x.id == id) return x;
		return null;
	}

	/** Flat TopicDetail; any unknown token reads as anonymous (the screen has no re-login path). */
	public static Object getTopicDetail(Req r) {
		User v = db.userByToken(r.token());
		Topic t = db.topic(r.i("topicId", 0));
		if (t == null) throw new HttpError(404, "话题不存在");
		t.clicks++;
		User a = db.userById(t.customerId);
		List<Map<String, Object>> faces = new ArrayList<Map<String, Object>>();
		for (int i = db.likes.size() - 1; i >= 0 && faces.size() < r.i("faceNum", 8); i--) {
			Like l = db.likes.get(i);
			if (l.topicId == t.id) faces.add(m("customer_id", String.valueOf(l.customerId), "face", db.userById(l.customerId).face));
		}
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		for (String url : t.images) images.add(m("url", url));
		List<Map<String, Object>> reverts = new ArrayList<Map<String, Object>>();
		for (Reply x : db.replies) if (x.topicId == t.id) reverts.add(revertRow(x));
		Product p = t.skus.isEmpty() ? null : db.product(t.skus.get(0));
		// official: its linked products; user post: others of the linked product's category
		List<Map<String, Object>> recommend = new ArrayList<Map<String, Object>>();
		for (Product q : db.products) {
			boolean show = t.type == 0 ? t.skus.contains(q.sku) : p != null && q != p && q.categoryId == p.categoryId;
			if (show && recommend.size() < 4)
				recommend.add(m("sku", q.sku, "mainImage", q.mainImage, "productName", q.productName,
						"refPrice", Store.money(q.refPrice), "salesPrice", Store.money(q.salesPrice)));
		}
		Map<String, Object> res = m("success", true, "recommend", t.recommend, "customer_id", String.valueOf(t.customerId),
				"customer_name", a.displayName, "face", a.face, "time", t.time,
				"isAttention", db.follows(v, t.customerId) ? 1 : 0, "isLikes", db.liked(v, t.id) ? 1 : 0,
				"message", t.type == 0 ? t.title : t.message, "labelnames", t.labelnames, "likes", db.likeCount(t.id),
				"clicks", t.clicks, "imageList", images, "faceList", faces, "revertList", reverts, "productList", recommend,
				"sku", p == null ? "" : p.sku);
		if (p != null) {
			res.put("main_image", p.mainImage);
			res.put("product_name", p.productName);
			res.put("subtitle", p.subtitle);
			res.put("sales_price", Store.money(p.salesPrice));
			res.put("ref_price", Store.money(p.refPrice));
		}
		return res;
	}

	public static Object getSaveTopicUrl(Req r) {
		User u = BackendServer.user(r);
		String message = r.s("message");
		if (message.trim().isEmpty() || message.length() > 4000) return fail("内容应为1到4000字");
		Topic t = new Topic();
		for (Topic x : db.topics) t.id = Math.max(t.id, x.id);
		t.id++;
		t.type = 1;
		t.customerId = u.customerId;
		t.time = System.currentTimeMillis();
		t.message = message;
		t.labelids = r.s("labelids");
		t.labelnames = r.s("labelnames");
		t.star = r.s("star").matches("\\d.*") ? r.s("star").charAt(0) - '0' : 0;
		for (String url : r.s("image").split(",")) if (!url.trim().isEmpty()) t.images.add(url.trim());
		if (db.product(r.s("sku")) != null) t.skus.add(r.s("sku"));
		db.topics.add(t);
		u.n106++;
		db.record(u, 5, 10, "发布话题");
		return ok("发布成功");
	}

	public static Object deleteTopic(Req r) {
		User u = BackendServer.user(r);
		final Topic t = db.topic(r.i("topicId", 0));
		if (t == null || t.customerId != u.customerId) return fail("只能删除自己的话题");
		db.topics.remove(t);
		db.likes.removeIf(l -> l.topicId == t.id);
		db.replies.removeIf(x -> x.topicId == t.id);
		return ok("删除成功");
	}

	public static Object getFhPict(Req r) {
		Map<String, Object> res = ok("");
		res.put("infos", m("fhPict", db.fhPict));
		return res;
	}

	// ---- likes ----

	public static Object addLikes(Req r) {
		User u = BackendServer.user(r);
		Topic t = db.topic(r.i("topicId", 0));
		if (t == null) return fail("话题不存在");
		for (Like l : db.likes) {
			if (l.topicId == t.id && l.customerId == u.customerId) {
				db.likes.remove(l);
				Map<String, Object> res = ok("取消赞成功");
				res.put("resultCode", "5402");
				return res;
			}
		}
		Like l = new Like();
		l.topicId = t.id;
		l.customerId = u.customerId;
		l.time = System.currentTimeMillis();
		db.likes.add(l);
		if (t.customerId != u.customerId) db.userById(t.customerId).n107++;
		u.n108++;
		Map<String, Object> res = ok("点赞成功");
		res.put("resultCode", "5401");
		return res;
	}

	public static Object getTopicLiked(Req r) {
		User v = BackendServer.viewer(r);
		int topicId = r.i("topicId", 0);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = db.likes.size() - 1; i >= 0; i--) {
			Like l = db.likes.get(i);
			if (l.topicId != topicId) continue;
			User a = db.userById(l.customerId);
			rows.add(m("customer_id", String.valueOf(a.customerId), "face", a.face, "username", a.displayName,
					"isAttention", db.follows(v, a.customerId) ? 1 : 0));
		}
		int pageNum = r.i("pageNum", 1), size = r.i("pageSize", 20);
		return m("status", 200, "tradeSatus", true, "result",
				m("pageNumber", pageNum, "totalPage", Store.totalPage(rows.size(), size), "list", Store.page(rows, pageNum, size)));
	}

	/** CenterLiked.UserLiked; customer fields are `person`'s. */
	static Map<String, Object> likedRow(Like l, Topic t, User person, User viewer) {
		return m("id", String.valueOf(t.id), "topic_id", String.valueOf(t.id), "type", t.type,
				"topic", t.type == 0 ? t.title : t.message,
				"face_image", t.type == 0 ? t.faceImage : Store.first(Store.join(t.images)), "created", t.time,
				"likes", (long) db.likeCount(t.id), "time", l.time, "customer_id", String.valueOf(person.customerId),
				"username", person.displayName, "face", person.face, "isAttention", db.follows(viewer, person.customerId) ? 1 : 0);
	}

	static Object centerPage(List<Map<String, Object>> rows, Req r) {
		int pageNum = r.i("pageNum", 1), size = r.i("pageSize", 10);
		return m("status", 200, "tradeSatus", true, "errorInfo", "", "reverts", m("pageNumber", pageNum,
				"totalPage", Store.totalPage(rows.size(), size), "pageSize", size, "totalRow", rows.size(),
				"list", Store.page(rows, pageNum, size)));
	}

	/** Topics I liked (author's fields). */
	public static Object getLikeTopic(Req r) {
		User u = BackendServer.user(r);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = db.likes.size() - 1; i >= 0; i--) {
			Like l = db.likes.get(i);
			Topic t = db.topic(l.topicId);
			if (l.customerId == u.customerId && t != null) rows.add(likedRow(l, t, db.userById(t.customerId), u));
		}
		u.n108 = 0;
		return centerPage(rows, r);
	}

	/** Others' likes on my topics (liker's fields). */
	public static Object getLiked(Req r) {
		User u = BackendServer.user(r);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = db.likes.size() - 1; i >= 0; i--) {
			Like l = db.likes.get(i);
			Topic t = db.topic(l.topicId);
			if (t != null && t.customerId == u.customerId && l.customerId != u.customerId)
				rows.add(likedRow(l, t, db.userById(l.customerId), u));
		}
		u.n107 = 0;
		return centerPage(rows, r);
	}

	public static Object getUserLikeTopicUrl(Req r) {
		User v = BackendServer.viewer(r);
		String id = r.s("customerId").trim();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = db.likes.size() - 1; i >= 0; i--) {
			Like l = db.likes.get(i);
			Topic t = db.topic(l.topicId);
			if (t != null && String.valueOf(l.customerId).equals(id)) rows.add(topicRow(t, v));
		}
		return topicPage(rows, r.i("pageNum", 1), r.i("pageSize", 10));
	}

	// ---- replies ----

	/** Every failure is a non-2xx status: TopicDetailUserActivity reads infos.revert unchecked. */
	public static Object addRevert(Req r) {
		User u = db.userByToken(r.token());
		if (u == null) throw new HttpError(401, "请先登录");
		Topic t = db.topic(r.i("topicId", 0));
		if (t == null) throw new HttpError(404, "话题不存在");
		String message = r.s("message").trim();
		if (message.isEmpty() || message.length() > 140) throw new HttpError(400, "回复应为1到140字");
		Reply parent = reply(r.i("revertId", 0));
		if (parent != null && parent.topicId != t.id) throw new HttpError(400, "回复的评论不属于该话题");
		Reply x = new Reply();
		for (Reply y : db.replies) x.id = Math.max(x.id, y.id);
		x.id++;
		x.topicId = t.id;
		x.customerId = u.customerId;
		x.pId = parent == null ? 0 : parent.id;
		x.message = message;
		x.time = System.currentTimeMillis();
		db.replies.add(x);
		User topicAuthor = db.userById(t.customerId);
		if (topicAuthor != u) topicAuthor.n109++;
		User parentAuthor = parent == null ? null : db.userById(parent.customerId);
		if (parentAuthor != null && parentAuthor != u && parentAuthor != topicAuthor) parentAuthor.n109++;
		Map<String, Object> res = ok("回复成功");
		res.put("infos", m("face", u.face, "revert", m("id", String.valueOf(x.id), "topicId", String.valueOf(t.id),
				"customerId", String.valueOf(u.customerId), "customerName", u.displayName,
				"pId", parent == null ? "" : String.valueOf(parent.id),
				"pName", parentAuthor == null ? "" : parentAuthor.displayName,
				"pCustomerId", parentAuthor == null ? "" : String.valueOf(parentAuthor.customerId), "time", x.time)));
		return res;
	}

	public static Object delRevert(Req r) {
		User u = BackendServer.user(r);
		Reply x = reply(r.i("revertId", 0));
		if (x == null || x.customerId != u.customerId) return fail("只能删除自己的回复");
		db.replies.remove(x);
		return ok("删除成功");
	}

	/** Replies by others on my topics or to my replies. */
	public static Object userReverts(Req r) {
		User u = BackendServer.user(r);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = db.replies.size() - 1; i >= 0; i--) {
			Reply x = db.replies.get(i);
			Topic t = db.topic(x.topicId);
			Reply parent = reply(x.pId);
			boolean toMe = t.customerId == u.customerId || (parent != null && parent.customerId == u.customerId);
			if (x.customerId == u.customerId || !toMe) continue;
			Map<String, Object> row = revertRow(x);
			row.put("type", t.type);
			row.put("topic", t.type == 0 ? t.title : t.message);
			row.put("face_image", t.type == 0 ? t.faceImage : Store.first(Store.join(t.images)));
			row.put("created", t.time);
			row.put("likes", (long) db.likeCount(t.id));
			row.put("p_customer_id", parent == null ? "" : String.valueOf(parent.customerId));
			rows.add(row);
		}
		u.n109 = 0;
		return centerPage(rows, r);
	}

	// ---- follows ----

	public static Object getAttentionUrl(Req r) {
		User u = BackendServer.user(r);
		User target = db.userById(r.s("customerId"));
		if (target == null) return fail("用户不存在");
		if (target == u) return fail("不能关注自己");
		for (Follow f : db.follows) {
			if (f.from == u.customerId && f.to == target.customerId) {
				db.follows.remove(f);
				Map<String, Object> res = ok("已取消关注");
				res.put("infos", m("isAttention", 0));
				return res;
			}
		}
		Follow f = new Follow();
		f.from = u.customerId;
		f.to = target.customerId;
		f.time = System.currentTimeMillis();
		db.follows.add(f);
		Map<String, Object> res = ok("关注成功");
		res.put("infos", m("isAttention", 1));
		return res;
	}

	static int following(int id) {
		int n = 0;
		for (Follow f : db.follows) if (f.from == id) n++;
		return n;
	}

	static int fans(int id) {
		int n = 0;
		for (Follow f : db.follows) if (f.to == id) n++;
		return n;
	}

	public static Object getAttentionTotalUrl(Req r) {
		User v = BackendServer.viewer(r);
		User u = r.s("customerId").trim().isEmpty() ? v : db.userById(r.s("customerId"));
		if (u == null) return fail("用户不存在");
		Map<String, Object> res = ok("");
		res.put("infos", m("customer_id", u.customerId, "username", u.displayName, "face", u.face, "background", u.background,
				"credit", u.credit, "num", following(u.customerId), "anum", fans(u.customerId),
				"isAttention", db.follows(v, u.customerId) ? 1 : 0));
		return res;
	}

	static Object followList(Req r, boolean fansOf) {
		User v = BackendServer.viewer(r);
		User u = r.s("customerId").trim().isEmpty() ? v : db.userById(r.s("customerId"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = db.follows.size() - 1; u != null && i >= 0; i--) {
			Follow f = db.follows.get(i);
			if ((fansOf ? f.to : f.from) != u.customerId) continue;
			User x = db.userById(fansOf ? f.from : f.to);
			int tnum = 0;
			for (Topic t : db.topics) if (t.customerId == x.customerId && t.type == 1) tnum++;
			rows.add(m("customer_id", x.customerId, "username", x.displayName, "face", x.face, "tnum", tnum,
					"anum", fans(x.customerId), "num", following(x.customerId), "isAttention", db.follows(v, x.customerId) ? 1 : 0));
		}
		int pageNum = r.i("pageNum", 1), size = r.i("pageSize", 10);
		return m("totalPage", Store.totalPage(rows.size(), size), "pageNumber", pageNum, "totalRow", rows.size(),
				"pageSize", size, "list", Store.page(rows, pageNum, size));
	}

	/** Fans of customerId. */
	public static Object getAttentionDetailUrl(Req r) {
		return followList(r, true);
	}

	/** Users customerId follows. */
	public static Object getmyAttentionDetailUrl(Req r) {
		return followList(r, false);
	}

	// ---- labels ----

	public static Object getSysLabelsUrl(Req r) {
		return m("sysLabels", db.sysLabels);
	}

	/** Hot labels: the names used most in topics. */
	public static Object getLabels(Req r) {
		final Map<String, Integer> count = new HashMap<String, Integer>();
		for (Topic t : db.topics)
			for (String name : new LinkedHashSet<String>(Arrays.asList(t.labelnames.split(","))))
				if (!name.trim().isEmpty() && !name.trim().matches("\\d+")) count.merge(name.trim(), 1, Integer::sum);
		List<String> names = new ArrayList<String>(count.keySet());
		Collections.sort(names);
		names.sort(Comparator.comparingInt((String s) -> count.get(s)).reversed());
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String name : Store.page(names, r.i("pageNum", 1), r.i("pageSize", 15))) rows.add(m("id", labelId(name), "name", name));
		return m("success", true, "list", rows);
	}

	static int labelId(String name) {
		for (Store.Label l : db.sysLabels) if (l.name.equals(name)) return l.id;
		for (Store.Named l : db.customLabels) if (l.name.equals(name)) return l.id;
		return 0;
	}

	/** Finds or creates a custom label (brand or product name used as a tag). */
	public static Object getAddLabelUrl(Req r) {
		BackendServer.user(r);
		String name = r.s("labelName").trim();
		if (name.isEmpty()) return fail("标签名为空");
		Store.Named label = null;
		for (Store.Named l : db.customLabels) if (l.name.equals(name)) label = l;
		if (label == null) {
			label = new Store.Named();
			label.id = 1000;
			for (Store.Named l : db.customLabels) label.id = Math.max(label.id, l.id);
			label.id++;
			label.name = name;
			db.customLabels.add(label);
		}
		return m("success", true, "infos", m("label", m("id", label.id, "name", label.name)));
	}

	public static Object getLabelBrandUrl(Req r) {
		BackendServer.viewer(r);
		String q = r.s("brandName").trim().toLowerCase();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Store.Brand b : db.brands)
			if (b.name.toLowerCase().contains(q) || b.ename.toLowerCase().contains(q))
				rows.add(m("id", b.id, "name", b.name, "ename", b.ename));
		return topicPage(rows, r.i("pageNum", 1), r.i("pageSize", 20));
	}

	public static Object getLabelProductUrl(Req r) {
		BackendServer.viewer(r);
		int brandId = r.i("brandId", -1);
		String q = r.s("productName").trim().toLowerCase();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Store.Named l : db.productLabels) {
			if ((brandId != -1 && l.brandId != brandId) || !l.name.toLowerCase().contains(q)) continue;
			Store.Brand b = db.brand(l.brandId);
			rows.add(m("id", l.id, "name", l.name, "ename", b == null ? "" : b.ename));
		}
		return topicPage(rows, r.i("pageNum", 1), r.i("pageSize", 20));
	}

	/** Products from my paid orders, to tag a post with. */
	public static Object getProductsUrl(Req r) {
		User u = db.userByToken(r.token());
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<String> seen = new ArrayList<String>();
		for (int i = db.orders.size() - 1; u != null && i >= 0; i--) {
			Store.Order o = db.orders.get(i);
			if (o.customerId != u.customerId || o.status < 20 || o.status == 90) continue;
			for (Store.OrderLine l : o.products) {
				Product p = db.product(l.sku);
				if (p == null || seen.contains(l.sku)) continue;
				seen.add(l.sku);
				Store.Brand b = db.brand(p.brandId);
				rows.add(m("sku", p.sku, "product_name", p.productName, "brand_name", b == null ? "" : b.name,
						"subtitle", p.subtitle, "main_image", p.mainImage, "sales_price", Store.money(p.salesPrice), "created", o.created));
			}
		}
		int pageNum = r.i("pageNum", 1), size = r.i("pageSize", 10);
		return m("totalPage", Store.totalPage(rows.size(), size), "pageNumber", pageNum, "pageSize", size,
				"list", Store.page(rows, pageNum, size));
	}
}
