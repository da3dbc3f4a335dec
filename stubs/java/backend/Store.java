package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend data: the in-memory state of the replacement server,
 * seeded from seed.json at start, never written to disk. Rows are JSONObjects keyed as in the answers.
 */
public class Store {
	public final JSONObject seed;
	public final List<JSONObject> articles, magazines, books, chapters, comics, listen, issues, dayPackages,
			scancodes, comments, users, devices, feedback, smsways, sysmsgs;
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** collections: {userID, bid, adate} */
	public final List<JSONObject> collections = new ArrayList<JSONObject>();
	/** purchases "owner|bid" (article) or "owner|kq<kqno>" (zine issue); owner = userID or userKey */
	public final Set<String> bought = new HashSet<String>();
	/** zine read-power grants done (userID or userKey) */
	public final Set<String> readPower = new HashSet<String>();
	/** pending SMS codes per mobile; sends per mobile and day ("mobile|yyyyMMdd") */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	public final Map<String, Integer> smsSends = new HashMap<String, Integer>();

	public Store(String json) throws Exception {
		seed = new JSONObject(json);
		articles = list("articles"); magazines = list("magazines"); books = list("books");
		chapters = list("chapters"); comics = list("comics"); listen = list("listen"); issues = list("issues");
		dayPackages = list("dayPackages"); scancodes = list("scancodes"); comments = list("comments");
		users = list("users"); devices = list("devices"); feedback = list("feedback"); smsways = list("smsways");
		sysmsgs = list("sysmsgs");
		for (JSONObject u : users) {
			u.put("vipUntil", u.optInt("vipDays") > 0 ? today() + u.optInt("vipDays") : 0);
			u.put("zineUntil", u.optInt("zineDays") > 0 ? today() + u.optInt("zineDays") : 0);
		}
		for (JSONObject k : issues)
			k.put("kqno", LocalDate.now().minusDays(k.optInt("daysAgo")).format(DateTimeFormatter.BASIC_ISO_DATE));
	}

	private List<JSONObject> list(String name) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = seed.optJSONArray(name);
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	/** 今天的纪元日 */
	public static long today() {
		return LocalDate.now().toEpochDay();
	}

	public static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** First row whose key (read as text) equals value, or null. */
	public static JSONObject find(List<JSONObject> rows, String key, Object value) {
		for (JSONObject r : rows)
			if (value != null && r.optString(key).equals(value.toString()))
				return r;
		return null;
	}

	public static int nextId(List<JSONObject> rows, String key, int first) {
		int n = first;
		for (JSONObject r : rows)
			n = Math.max(n, r.optInt(key) + 1);
		return n;
	}

	public JSONObject user(String mobile) {
		return find(users, "mobile", mobile);
	}

	public JSONObject userById(String userID) {
		return "".equals(userID) ? null : find(users, "userID", userID);
	}

	/** The activation (device) account of a userKey, or null. */
	public JSONObject device(String userKey) {
		return "".equals(userKey) ? null : find(devices, "userKey", userKey);
	}

	public JSONObject order(String orderNo) {
		return find(orders, "orderNo", orderNo);
	}

	public JSONObject currentMagazine() {
		for (JSONObject m : magazines)
			if (m.optBoolean("current"))
				return m;
		return null;
	}

	/** 1 VIP, -2 expired, 0 never */
	public static int vipState(JSONObject u) {
		long until = u.optLong("vipUntil");
		return until == 0 ? 0 : until > today() ? 1 : -2;
	}

	/** Days left until an epoch-day field of a user or device (0 when none or past). */
	public static int daysLeft(JSONObject row, String field) {
		return row == null ? 0 : (int) Math.max(0, row.optLong(field) - today());
	}

	/** Adds days to an epoch-day field, counting from today when it has run out. */
	public static void addDays(JSONObject row, String field, int days) throws Exception {
		row.put(field, Math.max(today(), row.optLong(field)) + days);
	}

	public boolean hasBought(String userID, String userKey, String item) {
		return (!"".equals(userID) && bought.contains(userID + "|" + item))
				|| (!"".equals(userKey) && bought.contains(userKey + "|" + item));
	}

	/** Full article text for free articles, VIP users and buyers. */
	public boolean canRead(JSONObject art, String userID, String userKey) {
		JSONObject u = userById(userID);
		return art.optInt("fee") == 0 || (u != null && vipState(u) == 1) || hasBought(userID, userKey, art.optString("bid"));
	}

	/** Zine article text for VIP users, users/devices with reading days left, and buyers of the issue. */
	public boolean canReadZine(JSONObject issue, String userID, String userKey) {
		JSONObject u = userById(userID);
		return (u != null && (vipState(u) == 1 || daysLeft(u, "zineUntil") > 0)) || daysLeft(device(userKey), "zineUntil") > 0
				|| hasBought(userID, userKey, "kq" + issue.optString("kqno"));
	}

	/** Debits fee: a user's money first, then the device's jmoney; false when the sum is too low. */
	public boolean debit(JSONObject user, JSONObject device, int fee) throws Exception {
		int money = user == null ? 0 : user.optInt("money"), jmoney = device == null ? 0 : device.optInt("jmoney");
		if (money + jmoney < fee)
			return false;
		int fromMoney = Math.min(money, fee);
		if (user != null)
			user.put("money", money - fromMoney);
		if (device != null)
			device.put("jmoney", jmoney - (fee - fromMoney));
		return true;
	}

	/** Marks an order paid and credits its money (top-up) or VIP days; false if unknown or already paid. */
	public boolean markPaid(String orderNo) throws Exception {
		JSONObject o = order(orderNo);
		JSONObject u = o == null ? null : userById(o.optString("userID"));
		if (u == null || "paid".equals(o.optString("status")))
			return false;
		o.put("status", "paid").put("paidAt", now());
		if (o.optInt("money") > 0)
			u.put("money", u.optInt("money") + o.optInt("money"));
		else
			addDays(u, "vipUntil", o.optInt("days"));
		return true;
	}

	/** The zine issue holding article cid, or null. */
	public JSONObject issueOf(int cid) {
		for (JSONObject k : issues)
			if (zineArt(k, cid) != null)
				return k;
		return null;
	}

	public static JSONObject zineArt(JSONObject issue, int cid) {
		JSONArray cols = issue.optJSONArray("columns");
		for (int i = 0; i < cols.length(); i++) {
			JSONArray arts = cols.optJSONObject(i).optJSONArray("arts");
			for (int j = 0; j < arts.length(); j++)
				if (arts.optJSONObject(j).optInt("cid") == cid)
					return arts.optJSONObject(j);
		}
		return null;
	}
}
