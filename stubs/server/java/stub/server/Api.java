/*
 * A stand-in for the app's backend, written for this project: the JSON API, one case per path,
 * each doing its work over the in-memory Store. Every reply has code (1 = ok, 2 = failed) and msg.
 * There is no operator here: a member's review counts as passed (authenticationStatus 1) once
 * registration is complete, that is when bind_card is done, unless that call carries review 0 (the
 * app never sends it; tests use it for a member still under review). Payments only create a
 * Ping++-shaped charge; nothing marks an order, demand or logistics plan as paid.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import stub.server.Store.Account;
import stub.server.Store.Fail;
import stub.server.Store.Market;

class Api {
	private static final String[] CHANNELS = {"wx", "alipay", "upacp"};
	private final BackendServer server;
	private final SecureRandom random = new SecureRandom();
	private final JSONArray banners;
	private final JSONObject version;
	final Store store;

	Api(BackendServer server) throws Exception {
		this.server = server;
		store = new Store(BackendServer.data("catalogue.json").getJSONArray("productCategoryList"));
		banners = BackendServer.data("banners.json").getJSONArray("bannerAdvList");
		version = BackendServer.data("version.json");
		for (int i = 0; i < banners.length(); i++) {
			JSONObject b = banners.getJSONObject(i);
			server.files.put(b.getString("image"), BackendServer.png(640, 240, Integer.parseInt(b.getString("color").substring(1), 16)));
			server.files.put(b.getString("page"), ("<html><head><meta charset=\"utf-8\"><title>" + b.getString("title") + "</title></head><body><h1>"
					+ b.getString("title") + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
		}
		server.files.put(version.getString("apk"), "stand-in apk".getBytes(StandardCharsets.UTF_8));
	}

	synchronized String call(String path, String body) throws JSONException {
		JSONObject out;
		try {
			out = handle(path, new JSONObject(body.isEmpty() ? "{}" : body)).put("code", 1).put("msg", "成功");
		} catch (Fail e) {
			out = new JSONObject().put("code", 2).put("msg", e.getMessage());
		} catch (JSONException e) {
			out = new JSONObject().put("code", 2).put("msg", "参数错误");
		}
		return out.toString();
	}

	private JSONObject handle(String path, JSONObject in) throws JSONException {
		Store s = store;
		JSONObject out = new JSONObject();
		switch (path) {
		case "common/get_validate_code" -> {
			String mobile = in.optString("mobile"), code = String.format("%06d", random.nextInt(1000000));
			if (mobile.isEmpty()) throw new Fail("请输入手机号");
			s.codes.put(mobile, code);
			System.out.println("验证码 " + mobile + ": " + code);
		}
		case "common/check_validate_code" -> checkCode(in.optString("mobile"), in);
		case "account/register_by_mobile" -> {
			String mobile = in.optString("mobile");
			if (s.byMobile(mobile) != null) throw new Fail("该手机号已注册");
			checkCode(mobile, in);
			Account a = new Account();
			a.id = s.nextId++;
			a.mobile = mobile;
			a.passwd = in.optString("passwd");
			a.info.put("id", a.id).put("category", 0).put("phone", mobile).put("memberType", 1).put("score", 5)
					.put("authenticationStatus", 0).put("supportPayType", 0);
			s.accounts.put(a.id, a);
			session(a, out);
		}
		case "account/login_by_mobile" -> {
			Account a = s.byMobile(in.optString("mobile"));
			if (a == null) throw new Fail("账号不存在");
			if (!a.passwd.equals(in.optString("passwd"))) throw new Fail("密码错误");
			a.logins++;
			session(a, out);
		}
		case "account/reset_passwd" -> {
			Account a = s.byMobile(in.optString("mobile"));
			if (a == null) throw new Fail("账号不存在");
			checkCode(a.mobile, in);
			a.passwd = in.optString("passwd");
		}
		case "account/logout" -> s.sessions.remove(in.optString("sessionId"));
		case "account/has_vip_password" -> out.put("hasVipPassword", me(in).vipPasswd != null ? 1 : 0);
		case "account/check_vip_password" -> {
			Account a = me(in);
			if (a.vipPasswd == null) throw new Fail("请先设置会员密码");
			if (!a.vipPasswd.equals(in.optString("vipPasswd"))) throw new Fail("密码错误");
		}
		case "account/reset_vip_password" -> {
			Account a = me(in);
			checkCode(a.mobile, in);
			a.vipPasswd = in.optString("vipPasswd");
		}
		case "member/save_member_info" -> {
			Account a = me(in);
			a.info.put("category", in.optInt("businessType")).put("name", in.optString("businessName"))
					.put("address", in.optString("businessAddress")).put("phone", in.optString("businessPhone"))
					.put("businessScope", in.optString("businessScope")).put("businessHour", in.optString("businessHour"))
					.put("corporateName", in.optString("corporateName")).put("logoUrl", in.optString("businessLogo"));
			for (String k : new String[] {"businessLicensePositive", "corporateIdCard", "corporateIdCardPositive", "corporateIdCardBack"}) {
				a.papers.put(k, in.optString(k));
			}
			a.regProgress = Math.max(a.regProgress, 2);
		}
		case "member/bind_card" -> {
			Account a = me(in);
			a.cards = array(in, "cards");
			int payTypes = 0;
			for (int i = 0; i < a.cards.length(); i++) payTypes |= a.cards.getJSONObject(i).optInt("type");
			a.info.put("supportPayType", payTypes).put("authenticationStatus", in.optInt("review", 1));
			a.regProgress = 3;
		}
		case "member/get_member_info" -> out.put("memberInfo", s.member(in.optInt("memberId")));
		case "member/get_member_list" -> {
			int category = in.optInt("memberCategory"), type = in.optInt("memberType");
			List<JSONObject> list = new ArrayList<>();
			for (Account a : s.accounts.values()) {
				JSONObject m = s.member(a.id);
				if (m.optInt("authenticationStatus") == 1 && (category == 0 || m.optInt("category") == category)
						&& (type == 0 || m.optInt("memberType") == type)) list.add(m);
			}
			String key = in.optInt("sortType") == 2 ? "score" : "orderNum";
			list.sort(Comparator.comparingInt((JSONObject m) -> m.optInt(key)).reversed());
			out.put("memberList", page(list, in));
		}
		case "product/list_product_category" -> {
			int memberId = in.optInt("memberId");
			if (memberId == 0) {
				out.put("productCategoryList", s.catalogue);
				break;
			}
			Set<Integer> used = new HashSet<>();
			for (JSONObject p : s.products.values()) if (p.getInt("businessId") == memberId) used.add(p.optInt("productCategoryId"));
			JSONArray tree = new JSONArray();
			for (int i = 0; i < s.catalogue.length(); i++) {
				JSONObject top = s.catalogue.getJSONObject(i);
				JSONArray all = top.optJSONArray("childrens"), kids = new JSONArray();
				for (int j = 0; all != null && j < all.length(); j++) if (used.contains(all.getJSONObject(j).getInt("id"))) kids.put(all.get(j));
				if (kids.length() > 0 || used.contains(top.getInt("id"))) tree.put(s.categoryData(top.getInt("id")).put("childrens", kids));
			}
			out.put("productCategoryList", tree);
		}
		case "product/list_hot_product_category" -> {
			List<Integer> kids = new ArrayList<>(s.parents.keySet());
			Map<Integer, Integer> uses = new LinkedHashMap<>();
			for (JSONObject p : s.products.values()) uses.merge(p.optInt("productCategoryId"), 1, Integer::sum);
			kids.sort(Comparator.comparingInt((Integer id) -> uses.getOrDefault(id, 0)).reversed().thenComparing(id -> id));
			JSONArray hot = new JSONArray();
			for (int id : kids.subList(0, Math.min(6, kids.size()))) hot.put(s.categories.get(id));
			out.put("productCategoryList", hot);
		}
		case "product/add" -> {
			Account a = me(in);
			int id = s.nextId++, categoryId = in.optInt("productCategoryId");
			JSONObject category = s.categories.get(categoryId);
			if (categoryId != 0 && category == null) throw new Fail("商品分类不存在");
			JSONObject p = new JSONObject().put("id", id).put("businessId", a.id).put("type", 0).put("productCategoryId", categoryId)
					.put("category", a.info.optInt("category") == 2 ? 3 : category != null ? category.optInt("type", 1) : 1);
			if (category != null) p.put("productCategoryData", s.categoryData(categoryId));
			s.products.put(id, fillProduct(p, in));
			out.put("productId", id);
		}
		case "product/modify" -> fillProduct(myProduct(in), in);
		case "product/delete" -> s.products.remove(myProduct(in).getInt("id"));
		case "product/get_product_info" -> out.put("productInfo", product(in.optInt("productId")));
		case "product/list_product" -> {
			int memberId = in.optInt("memberId"), category = in.optInt("productCategory");
			out.put("productList", page(newest(s.products.values(),
					p -> (memberId == 0 || p.optInt("businessId") == memberId) && s.inCategory(p, category)), in));
		}
		case "product/search_list_product" -> {
			String key = in.optString("key").trim();
			int category = in.optInt("memberCategory");
			out.put("productList", page(newest(s.products.values(), p -> (p.optString("name").contains(key) || p.optString("description").contains(key))
					&& (category == 0 || s.accounts.get(p.optInt("businessId")).info.optInt("category") == category)), in));
		}
		case "favorite/add" -> {
			Account a = me(in);
			int memberId = s.account(in.optInt("memberId")).id, id = 0;
			for (int[] f : s.favorites) if (f[1] == a.id && f[2] == memberId) id = f[0];
			if (id == 0) s.favorites.add(new int[] {id = s.nextId++, a.id, memberId});
			out.put("favoriteId", id);
		}
		case "favorite/delete" -> {
			Account a = me(in);
			if (!s.favorites.removeIf(f -> f[1] == a.id && f[2] == in.optInt("memberId"))) throw new Fail("收藏不存在");
		}
		case "favorite/list_my_favorite" -> {
			Account a = me(in);
			List<JSONObject> list = new ArrayList<>();
			for (int[] f : s.favorites) if (f[1] == a.id) list.add(new JSONObject().put("id", f[0]).put("memberInfo", s.member(f[2])));
			Collections.reverse(list);
			out.put("favoriteList", page(list, in));
		}
		case "demand/add" -> {
			Account a = me(in);
			int id = s.nextId++, categoryId = in.optInt("productCategoryId");
			if (!s.categories.containsKey(categoryId)) throw new Fail("商品分类不存在");
			s.demands.items.put(id, new JSONObject().put("id", id).put("businessId", a.id).put("type", 0).put("status", 1)
					.put("createTime", System.currentTimeMillis()).put("productCategoryId", categoryId)
					.put("productCategoryData", s.categoryData(categoryId)).put("imageUrls", array(in, "imageUrls"))
					.put("sizeReq", in.optString("sizeReq")).put("numReq", in.optInt("numReq")).put("time", in.optString("deliveryTime"))
					.put("address", in.optString("deliveryPlace")).put("watedPrice", in.optInt("expectedPrice"))
					.put("description", in.optString("memo")));
			out.put("demandId", id);
		}
		case "demand/list_demand" -> out.put("demandList", page(open(s.demands, d -> s.inCategory(d, in.optInt("productCategoryId")),
				in.optInt("sort"), d -> d.optInt("numReq"), d -> d.optLong("watedPrice") * d.optInt("numReq")), in));
		case "demand/get_demand_info" -> {
			out = itemOut(item(s.demands, in.optInt("demandId"), null));
			out.put("demandInfo", Store.copy(out));
		}
		case "demand/list_my_demand" -> out.put("demandList", page(mine(s.demands, me(in), in.optInt("status")), in));
		case "demand/offer_demand" -> out.put("demandOfferId", offer(s.demands, me(in), in.optInt("demandId"), in.optInt("amount")));
		case "demand/list_offer_of_demand" -> out.put("demandOfferList", page(offersOf(s.demands, me(in), in.optInt("demandId")), in));
		case "demand/list_my_demand_offer" -> out.put("demandOfferList", page(myOffers(s.demands, me(in), in.optInt("status")), in));
		case "demand/adopt_demand_offer" -> out.put("pingCharge",
				adopt(s.demands, me(in), in.optInt("demandId"), in.optInt("demandOfferId"), CHANNELS[Math.floorMod(in.optInt("paymentType"), 3)]));
		case "logistics/add" -> {
			Account a = me(in);
			int id = s.nextId++;
			s.logistics.items.put(id, new JSONObject().put("id", id).put("businessId", a.id).put("status", 1)
					.put("createTime", System.currentTimeMillis()).put("logisticsScope", in.optInt("logisticsScope"))
					.put("goodName", in.optString("goodName")).put("goodNum", in.optInt("goodNum"))
					.put("totalWeight", in.optInt("totalWeight")).put("totalCapacity", in.optInt("totalCapacity"))
					.put("description", in.optString("description")).put("expectedAmount", in.optInt("expectedAmount"))
					.put("senderInfo", address(in, "sender")).put("recvInfo", address(in, "recver")));
			out.put("logisticsId", id);
		}
		case "logistics/list_logistics" -> {
			int scope = in.optInt("logisticsScope");
			out.put("logisticsList", page(open(s.logistics, l -> scope == 0 || l.optInt("logisticsScope") == scope,
					in.optInt("sort"), l -> l.optInt("goodNum"), l -> l.optInt("expectedAmount")), in));
		}
		case "logistics/get_logistics_info" -> out.put("logisticsInfo", itemOut(item(s.logistics, in.optInt("logisticsId"), null)));
		case "logistics/list_my_logistics" -> out.put("logisticsList", page(mine(s.logistics, me(in), in.optInt("status")), in));
		case "logistics/offer_logistics" -> out.put("logisticsOfferId", offer(s.logistics, me(in), in.optInt("logisticsId"), in.optInt("amount")));
		case "logistics/list_offer_of_logistics" -> out.put("logisticsOfferList", page(offersOf(s.logistics, me(in), in.optInt("logisticsId")), in));
		case "logistics/list_my_logistics_offer" -> out.put("logisticsOfferList", page(myOffers(s.logistics, me(in), in.optInt("status")), in));
		case "logistics/adopt_logistics_offer" -> out.put("pingCharge",
				adopt(s.logistics, me(in), in.optInt("logisticsId"), in.optInt("logisticsOfferId"), CHANNELS[Math.floorMod(in.optInt("paymentType"), 3)]));
		case "order/submit_order" -> {
			Account a = me(in);
			JSONArray items = array(in, "subItems");
			if (items.length() == 0) throw new Fail("购物车是空的");
			Map<Integer, JSONObject> bySeller = new LinkedHashMap<>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i), p = product(item.optInt("productId"));
				JSONObject o = bySeller.get(p.getInt("businessId"));
				if (o == null) {
					bySeller.put(p.getInt("businessId"), o = new JSONObject().put("id", s.nextId++).put("buyerId", a.id)
							.put("sellerId", p.getInt("businessId")).put("status", 1).put("totalAmount", 0)
							.put("createTime", System.currentTimeMillis()).put("subOrders", new JSONArray()));
				}
				o.getJSONArray("subOrders").put(new JSONObject().put("id", s.nextId++).put("productId", p.getInt("id"))
						.put("num", item.optInt("num")).put("size", item.optString("size")).put("color", item.optString("color"))
						.put("product", Store.copy(p)));
				o.put("totalAmount", o.getInt("totalAmount") + Math.max(p.optInt("price"), 0) * item.optInt("num"));
			}
			for (JSONObject o : bySeller.values()) s.orders.put(o.getInt("id"), o);
		}
		case "order/list_my_customer_order", "order/list_my_seller_order" -> {
			Account a = me(in);
			String side = path.endsWith("customer_order") ? "buyerId" : "sellerId";
			int status = in.optInt("status");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject o : newest(s.orders.values(), o -> o.optInt(side) == a.id && (status == 0 || o.optInt("status") == status))) {
				list.add(orderOut(o, a));
			}
			out.put("orderList", page(list, in));
		}
		case "order/get_order_info" -> {
			Account a = me(in);
			out.put("orderInfo", orderOut(order(in, a, "buyerId", "sellerId"), a));
		}
		case "order/adopt_order" -> {
			JSONObject o = order(in, me(in), "sellerId", null);
			if (o.getInt("status") != 1) throw new Fail("订单已确认");
			o.put("status", 2);
		}
		case "order/pay_order" -> {
			JSONObject o = order(in, me(in), "buyerId", null);
			if (o.getInt("status") != 2) throw new Fail("订单当前不能支付");
			out.put("pingCharge", charge(o.getInt("totalAmount"), CHANNELS[Math.floorMod(in.optInt("paymentType") - 1, 3)], "O" + o.getInt("id"), "订单支付"));
		}
		case "integral/get_my_integral" -> {
			Account a = me(in);
			int trade = 0, register = 100, login = a.logins * 5;
			for (JSONObject o : s.orders.values()) {
				if (o.getInt("status") >= 2 && (o.getInt("buyerId") == a.id || o.getInt("sellerId") == a.id)) trade += o.getInt("totalAmount") / 100;
			}
			out.put("integralInfo", new JSONObject().put("registerIntegral", register).put("tradeIntegral", trade)
					.put("loginIntegral", login).put("recommendIntegral", 0).put("memberIntegral", register + trade + login));
		}
		case "statistics/get_statistics" -> {
			int sellers = 0, logistics = 0, month = 0;
			for (Account a : s.accounts.values()) {
				if (a.info.optInt("category") == 1) sellers++;
				if (a.info.optInt("category") == 2) logistics++;
			}
			for (JSONObject o : s.orders.values()) {
				if (YearMonth.from(Instant.ofEpochMilli(o.getLong("createTime")).atZone(ZoneId.systemDefault())).equals(YearMonth.now())) month++;
			}
			out.put("statisticsInfo", new JSONObject().put("sellerNum", sellers).put("logisticsNum", logistics)
					.put("orderNum", s.orders.size()).put("monthOrderNum", month));
		}
		case "common/get_banner_adv" -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < banners.length(); i++) {
				JSONObject b = banners.getJSONObject(i);
				if (b.optInt("bannerPosition") != in.optInt("bannerPosition")) continue;
				list.put(new JSONObject().put("id", b.getInt("id")).put("type", b.getInt("type"))
						.put("bannerUrl", server.domain() + "files/" + b.getString("image")).put("webUrl", server.domain() + "files/" + b.getString("page")));
			}
			out.put("bannerAdvList", list);
		}
		case "common/check_version" -> {
			out = Store.copy(version);
			out.remove("_comment");
			out.put("hasNew", version.getInt("versionCode") > in.optInt("versionCode") ? 1 : 0)
					.put("apkUrl", server.domain() + "files/" + out.remove("apk"));
		}
		case "common/get_upload_token" -> {
			me(in);
			try {
				out.put("uploadToken", server.uploadToken()).put("fileHost", server.domain() + "files");
			} catch (Exception e) {
				throw new Fail("上传凭证生成失败");
			}
		}
		default -> throw new Fail("接口不存在: " + path);
		}
		return out;
	}

	private Account me(JSONObject in) {
		Integer id = store.sessions.get(in.optString("sessionId"));
		if (id == null) throw new Fail("会话已失效，请重新登录");
		return store.accounts.get(id);
	}

	private void checkCode(String mobile, JSONObject in) {
		String code = store.codes.get(mobile);
		if (code == null || !code.equals(in.optString("validateCode"))) throw new Fail("验证码错误");
	}

	private void session(Account a, JSONObject out) throws JSONException {
		String id = UUID.randomUUID().toString().replace("-", "");
		store.sessions.put(id, a.id);
		out.put("sessionId", id).put("regProgress", a.regProgress).put("memberInfo", store.member(a.id));
	}

	private static JSONArray array(JSONObject in, String key) {
		JSONArray a = in.optJSONArray(key);
		return a != null ? a : new JSONArray();
	}

	private static JSONArray page(List<JSONObject> list, JSONObject in) {
		int size = in.optInt("pageSize") > 0 ? in.optInt("pageSize") : 20, from = (Math.max(in.optInt("pageNo"), 1) - 1) * size;
		JSONArray a = new JSONArray();
		for (int i = from; i < Math.min(list.size(), from + size); i++) a.put(list.get(i));
		return a;
	}

	private static List<JSONObject> newest(Collection<JSONObject> all, Predicate<JSONObject> filter) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : all) if (filter.test(o)) list.add(0, o);
		return list;
	}

	private JSONObject product(int id) {
		JSONObject p = store.products.get(id);
		if (p == null) throw new Fail("商品不存在");
		return p;
	}

	private JSONObject myProduct(JSONObject in) {
		JSONObject p = product(in.optInt("productId"));
		if (p.optInt("businessId") != me(in).id) throw new Fail("商品不存在");
		return p;
	}

	private static JSONObject fillProduct(JSONObject p, JSONObject in) throws JSONException {
		for (String k : new String[] {"name", "description", "specification", "deliveryPlace", "receivingPlace"}) p.put(k, in.optString(k));
		for (String k : new String[] {"size", "color", "imageUrls"}) p.put(k, array(in, k));
		return p.put("price", in.optInt("price")).put("minNum", in.optInt("minNum"));
	}

	private static JSONObject address(JSONObject in, String who) throws JSONException {
		return new JSONObject().put("contact", in.optString(who + "Name")).put("company", in.optString(who + "Company"))
				.put("city", in.optString(who + "City")).put("streetAddress", in.optString(who + "Address")).put("phone", in.optString(who + "Phone"));
	}

	/** The order as the reader sees it: memberInfo is the other side. */
	private JSONObject orderOut(JSONObject o, Account reader) throws JSONException {
		int other = o.getInt("buyerId") == reader.id ? o.getInt("sellerId") : o.getInt("buyerId");
		return Store.copy(o).put("memberInfo", store.member(other));
	}

	private JSONObject order(JSONObject in, Account a, String side, String otherSide) {
		JSONObject o = store.orders.get(in.optInt("orderId"));
		if (o == null || o.optInt(side) != a.id && (otherSide == null || o.optInt(otherSide) != a.id)) throw new Fail("订单不存在");
		return o;
	}

	private JSONObject item(Market m, int id, Account owner) {
		JSONObject it = m.items.get(id);
		if (it == null || owner != null && it.optInt("businessId") != owner.id) throw new Fail(m.name + "不存在");
		return it;
	}

	private JSONObject itemOut(JSONObject it) throws JSONException {
		return Store.copy(it).put("memberInfo", store.member(it.getInt("businessId")));
	}

	private JSONObject offerOut(Market m, JSONObject o) throws JSONException {
		return Store.copy(o).put(m.infoKey, itemOut(m.items.get(o.getInt("itemId")))).put("memberInfo", store.member(o.getInt("businessId")));
	}

	/** Open items (status 1), sorted by sort: 1 newest, 2 by quantity, 3 by amount. */
	private List<JSONObject> open(Market m, Predicate<JSONObject> filter, int sort, ToLongFunction<JSONObject> quantity,
			ToLongFunction<JSONObject> amount) throws JSONException {
		List<JSONObject> list = newest(m.items.values(), it -> it.optInt("status") == 1 && filter.test(it)), out = new ArrayList<>();
		if (sort == 2 || sort == 3) list.sort(Comparator.comparingLong(sort == 2 ? quantity : amount).reversed());
		for (JSONObject it : list) out.add(itemOut(it));
		return out;
	}

	private List<JSONObject> mine(Market m, Account a, int status) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject it : newest(m.items.values(), it -> it.optInt("businessId") == a.id && (status == 0 || it.optInt("status") == status))) {
			out.add(itemOut(it));
		}
		return out;
	}

	private int offer(Market m, Account a, int itemId, int amount) throws JSONException {
		item(m, itemId, null);
		int id = store.nextId++;
		m.offers.put(id, new JSONObject().put("id", id).put("itemId", itemId).put("amount", amount).put("status", 1).put("businessId", a.id));
		return id;
	}

	private List<JSONObject> offersOf(Market m, Account a, int itemId) throws JSONException {
		item(m, itemId, a);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : newest(m.offers.values(), o -> o.optInt("itemId") == itemId)) out.add(offerOut(m, o));
		return out;
	}

	private List<JSONObject> myOffers(Market m, Account a, int status) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : newest(m.offers.values(), o -> o.optInt("businessId") == a.id && (status == 0 || o.optInt("status") == status))) {
			out.add(offerOut(m, o));
		}
		return out;
	}

	/** Adopts one offer (status 2), the others on the item expire (3), the item waits for payment (2). */
	private JSONObject adopt(Market m, Account a, int itemId, int offerId, String channel) throws JSONException {
		JSONObject it = item(m, itemId, a), o = m.offers.get(offerId);
		if (o == null || o.getInt("itemId") != itemId) throw new Fail("报价不存在");
		if (it.getInt("status") != 1 && o.getInt("status") != 2) throw new Fail("该报价已过期");
		for (JSONObject x : m.offers.values()) if (x.getInt("itemId") == itemId) x.put("status", x == o ? 2 : 3);
		it.put("status", 2);
		return charge(o.getInt("amount"), channel, "M" + itemId + "-" + offerId, m.name + "报价支付");
	}

	/** A charge in Ping++'s shape. */
	private JSONObject charge(int amount, String channel, String orderNo, String subject) throws JSONException {
		// The credential here holds only an empty object under the channel key, whereas a charge
		// created by Ping++ carries that channel's payment parameters in it, so a client handed
		// this charge gets nothing it could pay with.
		return new JSONObject().put("id", "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24)).put("object", "charge")
				.put("created", System.currentTimeMillis() / 1000).put("livemode", false).put("paid", false).put("app", "app_standin")
				.put("channel", channel).put("order_no", orderNo).put("amount", amount).put("currency", "cny")
				.put("subject", subject).put("body", subject).put("credential", new JSONObject().put("object", "credential").put(channel, new JSONObject()));
	}
}
