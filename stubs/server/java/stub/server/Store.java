/*
 * A stand-in for the app's backend, written for this project: the in-memory store behind
 * BackendServer. Items are kept as JSON objects in the shapes the app's item classes read.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	static class Account {
		int id, regProgress = 1, logins;
		String mobile, passwd, vipPasswd;
		JSONObject info = new JSONObject(); // SellerInfo keys, plus memberType
		JSONObject papers = new JSONObject(); // licence and ID card pictures
		JSONArray cards = new JSONArray();
	}

	/** Demands or logistics plans, with the offers made on them (an offer keeps its item's id as itemId). */
	static class Market {
		final Map<Integer, JSONObject> items = new LinkedHashMap<>(), offers = new LinkedHashMap<>();
		final String name, infoKey;

		Market(String name, String infoKey) {
			this.name = name;
			this.infoKey = infoKey;
		}
	}

	int nextId = 1;
	final Map<Integer, Account> accounts = new LinkedHashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, Integer> sessions = new HashMap<>();
	final Map<Integer, JSONObject> products = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
	final List<int[]> favorites = new ArrayList<>(); // {id, owner, member}
	final Market demands = new Market("求购", "buyInfo"), logistics = new Market("物流计划", "logisticsInfo");
	final JSONArray catalogue;
	final Map<Integer, JSONObject> categories = new HashMap<>();
	final Map<Integer, Integer> parents = new HashMap<>();

	Store(JSONArray catalogue) throws JSONException {
		this.catalogue = catalogue;
		for (int i = 0; i < catalogue.length(); i++) {
			JSONObject top = catalogue.getJSONObject(i);
			JSONArray kids = top.optJSONArray("childrens");
			categories.put(top.getInt("id"), top);
			for (int j = 0; kids != null && j < kids.length(); j++) {
				categories.put(kids.getJSONObject(j).getInt("id"), kids.getJSONObject(j));
				parents.put(kids.getJSONObject(j).getInt("id"), top.getInt("id"));
			}
		}
	}

	Account account(int id) {
		Account a = accounts.get(id);
		if (a == null) throw new Fail("会员不存在");
		return a;
	}

	Account byMobile(String mobile) {
		for (Account a : accounts.values()) if (a.mobile.equals(mobile)) return a;
		return null;
	}

	/** The member as SellerInfo, with its order count. */
	JSONObject member(int id) throws JSONException {
		JSONObject m = new JSONObject(account(id).info.toString());
		int n = 0;
		for (JSONObject o : orders.values()) if (o.getInt("sellerId") == id) n++;
		return m.put("orderNum", n);
	}

	/** A category without its children, as productCategoryData. */
	JSONObject categoryData(int id) throws JSONException {
		JSONObject c = new JSONObject(categories.get(id).toString());
		c.remove("childrens");
		return c;
	}

	/** Whether an item's productCategoryId is the category or one of its children. */
	boolean inCategory(JSONObject item, int category) {
		int id = item.optInt("productCategoryId");
		return category == 0 || id == category || Integer.valueOf(category).equals(parents.get(id));
	}

	static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}
}
