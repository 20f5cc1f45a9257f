/*
 * Stand-in for the app's backend, which can't be had: the plain HTML pages the app opens in its
 * WebView from server data — official/user topic pages (Topic.detail), product and like-campaign
 * pages, and the fixed pages of seed.json under /page/<name> (campaign rules, banners, pop-up...).
 */
package backend;

import backend.BackendServer.Req;
import backend.Store.Product;
import backend.Store.Topic;

import static backend.BackendServer.db;

class Pages {

	/** The page at this path, or null. */
	static String page(String path, Req r) {
		if (path.equals("/topic/sysTopic") || path.equals("/topic/userTopic")) {
			Topic t = db.topic(r.i("topicId", 0));
			if (t == null) return null;
			StringBuilder body = new StringBuilder();
			body.append("<p>").append(esc(db.userById(t.customerId).displayName)).append(" · ")
					.append(Store.date(t.time)).append("</p>");
			if (t.type == 0) {
				if (!t.faceImage.isEmpty()) body.append(img(t.faceImage));
				body.append(t.content);
			} else {
				body.append("<p>").append(esc(t.message)).append("</p>");
				for (String url : t.images) body.append(img(url));
			}
			for (String sku : t.skus) {
				Product p = db.product(sku);
				if (p != null) body.append("<p>相关商品：").append(esc(p.productName)).append(" ¥").append(Store.money(p.salesPrice)).append("</p>");
			}
			return html(t.type == 0 ? t.title : "话题", body.toString());
		}
		if (path.equals("/prodDetail/getProdDetail.html")) {
			Product p = db.product(r.s("sku"));
			return p == null ? null : html(p.productName, productBody(p));
		}
		if (path.equals("/bargainPage/getLikeProdPage")) {
			Store.LikeCampaign c = db.campaign(r.i("id", 0));
			if (c == null) return null;
			Product p = db.product(c.sku);
			return html(c.title, "<p>点赞 " + c.likers.size() + " / " + c.total + "，达成后限时 ¥" + Store.money(p.limPrice)
					+ " 抢购 " + c.quantity + " 件</p>" + productBody(p));
		}
		if (path.startsWith("/page/")) {
			Store.Page pg = db.pages.get(path.substring(6));
			return pg == null ? null : html(pg.title, pg.body);
		}
		return null;
	}

	static String productBody(Product p) {
		StringBuilder sb = new StringBuilder("<p>").append(esc(p.subtitle)).append("</p><p>¥").append(Store.money(p.salesPrice))
				.append("</p>");
		for (String url : (p.mainImage + "," + p.imageUrl).split(",")) if (!url.isEmpty()) sb.append(img(url));
		return sb.toString();
	}

	static String img(String url) {
		return "<p><img src=\"" + esc(url) + "\" style=\"max-width:100%\"></p>";
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
