/*
 * Requests are served by parsing the query and the body into one multimap of values, then routing
 * on the path ending or file extension while holding the Store lock. Dotype requests go to mutual,
 * key requests go to zine, and the rest go to an XML story list, generated media or an HTML page.
 * Any exception is printed and answered with an empty body.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1:80 answering the app's requests (those its
 * code makes; README lists the ones of the classes written for it) from the in-memory {@link Store}. Dispatch is on the path
 * plus dotype/key; the host is ignored. Answers 200 (404 for a GETDIR of a missing issue); JSON answers are pure ASCII (\\uXXXX).
 * Zine GETMASTERINFO backcode: "0" full text (VIP, zine reading days left, or issue bought), "1" no rights
 * (content ""), "2" no such article.
 */
public class BackendServer implements HttpHandler {
	private static HttpServer server;
	private static Store store;
	private static final String[] ART = { "bid", "title", "smemo", "author", "btype", "pic", "adate", "magaId",
			"viewcount", "good", "bad", "fee", "shareurl" };
	private static final String[] PROFILE = { "userID", "mobile", "pwd", "nickName", "sex", "city", "address",
			"birthday", "education", "qq", "email" };

	/** Starts the server (idempotent); a new start after stop() begins from the seed again. */
	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
		store = new Store(new String(readAll(in != null ? in : new FileInputStream("stubs/seed.json")), "UTF-8"));
		HttpServer s = HttpServer.create(new InetSocketAddress(System.getProperty("backend.ip", "127.0.0.1"), 80), 0);
		s.createContext("/", new BackendServer());
		s.start();
		server = s;
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** Test hook: the state. */
	public static Store store() {
		return store;
	}

	/** Test hook: the pending registration code of a mobile (null if none). */
	public static String lastSmsCode(String mobile) {
		synchronized (store) {
			return store.smsCodes.get(mobile);
		}
	}

	/** Test hook: a pay page or billing confirmed the order; credits its money or VIP days. */
	public static boolean markPaid(String orderNo) throws Exception {
		synchronized (store) {
			return store.markPaid(orderNo);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend listening on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json";
		int status = 200;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, List<String>> p = new HashMap<String, List<String>>();
			parse(p, ex.getRequestURI().getRawQuery());
			parse(p, new String(readAll(ex.getRequestBody()), "ISO-8859-1"));
			String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
			synchronized (store) {
				if (path.endsWith("/MutualServlet1_4") || path.endsWith("/AppMessage")) {
					out = ascii(mutual(p));
				} else if (path.endsWith("/Zine")) {
					String z = zine(p);
					status = z == null ? 404 : 200;
					out = ascii(z == null ? "" : z);
				} else if (path.endsWith("/listeningStorysXml.aspx")) {
					type = "text/xml; charset=UTF-8";
					StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stories>\n");
					for (JSONObject s : store.listen)
						b.append("<story><name>").append(esc(s.optString("name"))).append("</name><url>")
								.append(esc(s.optString("url"))).append("</url><totalTime>").append(s.optString("totalTime"))
								.append("</totalTime></story>\n");
					out = b.append("</stories>\n").toString().getBytes("UTF-8");
				} else if (Arrays.asList("png", "jpg", "jpeg", "gif").contains(ext)) {
					type = "image/png";
					out = png(path.hashCode());
				} else if ("wav".equals(ext) || "mp3".equals(ext)) {
					type = "audio/wav";
					out = new byte[0];
					for (JSONObject s : store.listen)
						if (s.optString("url").endsWith(path))
							out = wav();
				} else if ("apk".equals(ext)) {
					type = "application/vnd.android.package-archive";
					out = apk();
				} else {
					type = "text/html; charset=UTF-8";
					out = page(path, p).getBytes("UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = new byte[0];
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** MutualServlet1_4 (all hosts) and AppMessage: the dotype requests. */
	private String mutual(Map<String, List<String>> p) throws Exception {
		String uid = q(p, "userID"), key = q(p, "userKey"), bid = q(p, "bid"), mobile = q(p, "mobile");
		JSONObject u = store.userById(uid), d = store.device(key), art = Store.find(store.articles, "bid", bid);
		Set<String> ids = ids(q(p, "ids"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		switch (q(p, "dotype")) {
		case "ins_device":
		case "activate": {
			String imei = q(p, "ins_device".equals(q(p, "dotype")) ? "IMEI" : "imei");
			JSONObject dev = Store.find(store.devices, "imei", imei);
			if (dev == null)
				store.devices.add(dev = new JSONObject().put("imei", imei).put("userKey", "").put("jmoney", 0));
			for (String k : p.keySet())
				if (!"dotype".equals(k) && !"imei".equalsIgnoreCase(k))
					dev.put(k.toLowerCase(), q(p, k));
			if ("ins_device".equals(q(p, "dotype")))
				return "";
			if ("".equals(dev.optString("userKey"))) {
				int n = 1001;
				for (JSONObject o : store.devices)
					n += "".equals(o.optString("userKey")) ? 0 : 1;
				dev.put("userKey", "JH" + n);
			}
			return arr(pick(dev, "userKey", "jmoney"));
		}
		case "checkactivate": {
			JSONObject dev = Store.find(store.devices, "imei", q(p, "imei"));
			return dev == null || "".equals(dev.optString("userKey")) ? "[]" : arr(pick(dev, "userKey", "jmoney"));
		}
		case "jhuser":
			return d == null ? "[]" : arr(pick(d, "userKey", "jmoney"));
		case "login": {
			u = store.user(mobile);
			if (u == null || !u.optString("pwd").equals(q(p, "pwd")))
				return code(-1);
			if (!"".equals(key))
				u.put("userKey", key);
			JSONObject dev = store.device(u.optString("userKey"));
			return arr(pick(u, PROFILE).put("code", 0).put("userKey", u.optString("userKey")).put("money", u.optInt("money"))
					.put("jmoney", dev == null ? 0 : dev.optInt("jmoney")).put("vipstate", Store.vipState(u))
					.put("days", Store.daysLeft(u, "vipUntil")));
		}
		case "regsendcode": {
			int c = mobileCheck(mobile);
			String day = mobile + "|" + Store.today();
			Integer sent = store.smsSends.get(day);
			if (c != 0)
				return code(c);
			if (sent != null && sent >= 5)
				return code(3);
			String sms = String.format("%04d", new Random().nextInt(10000));
			store.smsCodes.put(mobile, sms);
			store.smsSends.put(day, sent == null ? 1 : sent + 1);
			System.out.println("[backend] SMS code for " + mobile + ": " + sms);
			return code(1);
		}
		case "register": {
			int c = mobileCheck(mobile);
			String nick = q(p, "nickName");
			if (c != 0)
				return code(c);
			if (!q(p, "code").equals(store.smsCodes.get(mobile)))
				return code(8);
			JSONArray banned = store.seed.optJSONArray("banned");
			for (int i = 0; i < banned.length(); i++)
				if (nick.toLowerCase().contains(banned.optString(i).toLowerCase()))
					return code(9);
			store.smsCodes.remove(mobile);
			u = new JSONObject().put("userID", "" + Store.nextId(store.users, "userID", 1001)).put("mobile", mobile)
					.put("pwd", mobile.substring(7)).put("nickName", nick).put("money", 0).put("userKey", "")
					.put("vipUntil", 0).put("zineUntil", 0);
			for (String k : PROFILE)
				if (!u.has(k))
					u.put(k, "");
			store.users.add(u);
			return code(11);
		}
		case "updperson": {
			String qq = q(p, "qq"), email = q(p, "email");
			int c = u == null ? -1 : q(p, "nickName").length() > 20 ? 1001 : q(p, "city").length() > 30 ? 1002
					: q(p, "address").length() > 100 ? 1003 : q(p, "education").length() > 20 ? 1004
					: !qq.isEmpty() && !qq.matches("\\d{5,11}") ? 1005
					: !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? 1006 : 0;
			for (int i = 3; c == 0 && i < PROFILE.length; i++)
				u.put(PROFILE[i], q(p, PROFILE[i]));
			return code(c);
		}
		case "updpwd": {
			String n1 = q(p, "newpwd1");
			int c = u == null ? -2 : !u.optString("pwd").equals(q(p, "oldpwd")) ? -3 : n1.isEmpty() ? -1
					: !n1.equals(q(p, "newpwd2")) ? -4 : 0;
			if (c == 0)
				u.put("pwd", n1);
			return code(c);
		}
		case "addorder": {
			String no = q(p, "orderNo");
			if (store.order(no) != null)
				return code(1);
			if (u == null || no.isEmpty() || num(q(p, "RMB")) <= 0 || (num(q(p, "money")) <= 0 && num(q(p, "days")) <= 0))
				return code(2);
			JSONObject o = new JSONObject().put("status", "registered").put("adate", Store.now());
			for (String k : new String[] { "channel", "userID", "orderNo", "RMB", "subject", "body", "soft", "payType" })
				o.put(k, q(p, k));
			store.orders.add(o.put("money", (int) num(q(p, "money"))).put("days", (int) num(q(p, "days"))));
			return code(0);
		}
		case "mmresult": {
			String no = q(p, "orderNo");
			JSONObject o = store.order(no);
			if (o != null && "paid".equals(o.optString("status")))
				return code(1);
			if (u == null)
				return code(2);
			if (o == null) {
				boolean cz = "cz".equals(q(p, "kind"));
				store.orders.add(new JSONObject().put("channel", "mm").put("userID", uid).put("orderNo", no)
						.put("RMB", q(p, "RMB")).put("money", cz ? (int) num(q(p, "money")) : 0)
						.put("days", cz ? 0 : (int) num(q(p, "days"))).put("subject", q(p, "subject"))
						.put("body", q(p, "body")).put("status", "registered").put("adate", Store.now()));
			}
			store.markPaid(no);
			return code(0);
		}
		case "smsway":
			for (JSONObject w : store.smsways)
				if (w.optString("kind").equals(q(p, "kind")) && w.optString("yys").equals(q(p, "yys"))
						&& (w.optInt("area") < 0 || w.optString("area").equals(q(p, "area"))))
					return arr(pick(w, "RMB", "receivePhone", "content", "kfPhone", "remark"));
			return "[]";
		case "queryArt":
		case "updateArt": {
			int cat = (int) num(q(p, "categoryId"));
			boolean upd = "updateArt".equals(q(p, "dotype"));
			String maga = upd ? q(p, "id", 1) : q(p, "id");
			for (JSONObject a : store.articles)
				if (cat >= 1 && cat <= 20 && a.optString("btype").charAt(cat - 1) == '1' && !a.optString("magaId").equals(maga)
						&& (upd ? a.optInt("bid") > num(q(p, "id")) : !ids.contains(a.optString("bid"))))
					rows.add(a);
			return out(rows, "adate", ART);
		}
		case "dymaga":
			for (JSONObject a : store.articles)
				if (a.optString("magaId").equals(q(p, "magaId")) && !ids.contains(a.optString("bid")))
					rows.add(a);
			return out(rows, "bid", plus(ART, "magafront"));
		case "daytj": {
			JSONArray days = store.seed.optJSONArray("daily");
			JSONArray picks = days.optJSONArray((int) (Store.today() % days.length()));
			for (int i = 0; i < picks.length(); i++)
				rows.add(Store.find(store.articles, "bid", picks.optInt(i)));
			return out(rows, null, ART);
		}
		case "queryAYId": {
			JSONObject m = store.currentMagazine();
			return m == null ? "[]" : arr(pick(m, "magaId", "maganame", "picversion"));
		}
		case "queryArtById":
			if (art == null)
				return "";
			art.put("viewcount", art.optInt("viewcount") + 1);
			return arr(new JSONObject().put("content", store.canRead(art, uid, key) ? art.optString("content") : ""));
		case "getbmemo":
			return art == null ? "[]" : arr(pick(art, "bmemo"));
		case "GETSTORYCONTENT":
			return art == null ? "" : arr(pick(art, "bmemo", "content"));
		case "vote":
			if (art != null) {
				String t = q(p, "ticket"), f = "1".equals(t) ? "good" : "2".equals(t) ? "bad" : "viewcount";
				art.put(f, art.optInt(f) + 1);
			}
			return "[]";
		case "buy":
		case "jhbuy": {
			boolean jh = "jhbuy".equals(q(p, "dotype"));
			JSONObject dev = d != null || jh || u == null ? d : store.device(u.optString("userKey"));
			String r = art == null || (jh ? d == null : u == null) ? "2" : store.hasBought(jh ? "" : uid, key, bid) ? "3"
					: !store.debit(jh ? null : u, dev, art.optInt("fee")) ? "1" : "0";
			if ("0".equals(r))
				store.bought.add((jh ? key : uid) + "|" + bid);
			return arr(new JSONObject().put("payreturn", r));
		}
		case "storyIsBuy":
			return arr(new JSONObject().put("isBuy", art != null && store.canRead(art, uid, key) ? "true" : "false"));
		case "collection":
			if (u != null && art != null && collected(uid, bid).isEmpty())
				store.collections.add(new JSONObject().put("userID", uid).put("bid", art.optInt("bid")).put("adate", Store.now()));
			return "[]";
		case "collection_del":
			store.collections.removeAll(collected(uid, bid));
			return "[]";
		case "getshoucang": {
			JSONArray a = new JSONArray();
			for (JSONObject c : collected(uid, null))
				a.put(new JSONObject().put("storyID", c.optInt("bid")));
			return a.toString();
		}
		case "book_list":
			for (JSONObject b : store.books)
				if (!ids.contains(b.optString("bid")))
					rows.add(b);
			return out(rows, "bid", "bid", "bookname", "author", "bpic", "viewcount", "flower", "egg", "bmemo");
		case "book_chap":
			for (JSONObject c : store.chapters)
				if (c.optString("bid").equals(bid) && !ids.contains(c.optString("contentId")))
					rows.add(c);
			return out(rows, "-contentId", "bid", "contentId", "title");
		case "book_content": {
			JSONObject c = Store.find(store.chapters, "contentId", q(p, "contentId"));
			return c == null ? "[]" : arr(pick(c, "content"));
		}
		case "book_vote": {
			JSONObject b = Store.find(store.books, "bid", bid);
			String f = "1".equals(q(p, "vtype")) ? "flower" : "egg";
			if (b != null)
				b.put(f, b.optInt(f) + 1);
			return "[]";
		}
		case "comiclist":
			for (JSONObject c : store.comics)
				if (!ids.contains(c.optString("dmID")))
					rows.add(c);
			return out(rows, "recommend", "dmID", "dmName", "cover", "pic", "recommend", "flower", "egg");
		case "lw_list": {
			JSONArray a = new JSONArray();
			for (JSONObject w : sorted(store.feedback, "leaveId"))
				if (w.optString("userID").equals(uid))
					a.put(pick(w, "leaveId", "word", "adate", "reply", "isread").put("userid", uid));
			return a.toString();
		}
		case "leaveword":
			u = store.user(mobile);
			leave(u == null ? null : u.optString("userID"), q(p, "content"));
			return "[]";
		case "lw_setread": {
			JSONObject w = Store.find(store.feedback, "leaveId", q(p, "leaveId"));
			if (w != null)
				w.put("isread", 1);
			return "[]";
		}
		case "getappmessage":
			return arr(store.seed.getJSONObject("appmessage"));
		case "getsysmsg":
			for (JSONObject m : store.sysmsgs)
				if (m.optInt("id") > num(q(p, "maxid")))
					rows.add(m);
			return out(rows, "-id", "id", "msgcontent", "adate", "ldate");
		case "version": {
			JSONObject v = store.seed.getJSONObject("versions").optJSONObject(q(p, "soft"));
			return v == null ? "" : arr(pick(v, "version", "url", "remark", "adate"));
		}
		case "zineisopen":
			return arr(store.seed.getJSONObject("zineopen"));
		case "getactive":
			return store.seed.getJSONObject("active").toString();
		default:
			return "";
		}
	}

	/** Zine servlet (all hosts): the key requests. */
	private String zine(Map<String, List<String>> p) throws Exception {
		String uid = q(p, "userID"), key = q(p, "userKey"), kqno = q(p, "kqno").replaceAll("\\D", "");
		JSONObject u = store.userById(uid), d = store.device(key);
		JSONObject owner = u != null ? u : d;
		int cid = (int) num(q(p, "cid"));
		JSONObject issue = store.issueOf(cid), za = issue == null ? null : Store.zineArt(issue, cid);
		switch (q(p, "key")) {
		case "COMMENT": {
			String text = q(p, "discontent");
			String c = uid.isEmpty() ? "1" : q(p, "cid").isEmpty() ? "2" : text.isEmpty() ? "3" : "0";
			if ("0".equals(c))
				store.comments.add(new JSONObject().put("id", Store.nextId(store.comments, "id", 1)).put("cid", cid)
						.put("userID", uid).put("nickName", u == null ? "" : u.optString("nickName"))
						.put("discontent", text).put("adate", Store.now()).put("support", 0));
			return backcode(c);
		}
		case "TUIJIAN":
		case "PAIZHUAN": {
			String f = "TUIJIAN".equals(q(p, "key")) ? "good" : "bad";
			if (za != null)
				za.put(f, za.optInt(f) + 1);
			return backcode(za == null ? "1" : "0");
		}
		case "GETCOMMENTLIST":
		case "COMMENTLISTMORE": {
			JSONArray a = new JSONArray();
			for (JSONObject c : sorted(store.comments, "id"))
				if (c.optInt("cid") == cid && ("COMMENTLISTMORE".equals(q(p, "key")) || a.length() < 3))
					a.put(pick(c, "id", "adate", "cid", "discontent", "userID", "nickName", "support"));
			return a.toString();
		}
		case "COMMENTSUPPORT": {
			JSONObject c = Store.find(store.comments, "id", q(p, "did"));
			if (c != null)
				c.put("support", c.optInt("support") + 1);
			return backcode(c == null ? "1" : "0");
		}
		case "ZINE_GETREADPOWER":
			if (owner != null && store.readPower.add(u != null ? uid : key))
				Store.addDays(owner, "zineUntil", store.seed.optInt("trialDays"));
			return backcode(owner == null ? "1" : "0");
		case "LEAVE":
			return backcode(leave(u != null || uid.isEmpty() ? uid : null, q(p, "content")) ? "0" : "1");
		case "GETHISTORYKQ": {
			JSONArray a = new JSONArray();
			for (JSONObject k : sorted(store.issues, "kqno"))
				if (k.optString("kqno").startsWith(q(p, "date")))
					a.put(new JSONObject().put("kqno", k.optString("kqno"))
							.put("isbuy", store.hasBought(uid, key, "kq" + k.optString("kqno")) ? "1" : "0"));
			return a.toString();
		}
		case "GETDIR": {
			JSONObject k = kqno.isEmpty() ? sorted(store.issues, "kqno").get(0) : Store.find(store.issues, "kqno", kqno);
			if (k == null)
				return null;
			JSONArray cat = new JSONArray(), cols = k.getJSONArray("columns");
			for (int i = 0; i < cols.length(); i++) {
				JSONArray arts = new JSONArray(), src = cols.getJSONObject(i).getJSONArray("arts");
				for (int j = 0; j < src.length(); j++)
					arts.put(pick(src.getJSONObject(j), "cid", "ml_title", "ml_intro", "ml_pic", "viewcount", "good", "bad", "discount"));
				cat.put(new JSONObject().put("columname", cols.getJSONObject(i).optString("columname")).put("columart", arts));
			}
			return arr(pick(k, "kqno", "dirshareurl").put("catalog", cat));
		}
		case "GETMASTERINFO": {
			String[] keys = { "readurl", "cshareurl", "good", "bad", "btitle", "author", "content", "picurl", "picurlsl", "adate" };
			if (za == null) {
				JSONObject o = new JSONObject().put("backcode", "2");
				for (String k : keys)
					o.put(k, "");
				return arr(o);
			}
			boolean ok = store.canReadZine(issue, uid, key);
			if (ok)
				za.put("viewcount", za.optInt("viewcount") + 1);
			return arr(pick(za, keys).put("backcode", ok ? "0" : "1").put("content", ok ? za.optString("content") : ""));
		}
		case "USERREADDAYS":
			return arr(new JSONObject().put("days", Store.daysLeft(owner, "zineUntil")));
		case "GETDAYSCONFIG":
			return out(new ArrayList<JSONObject>(store.dayPackages), null, "day", "fee");
		case "BUYDAYS": {
			JSONObject pk = Store.find(store.dayPackages, "day", q(p, "days"));
			JSONObject dev = d != null || u == null ? d : store.device(u.optString("userKey"));
			String c = owner == null ? "3" : pk == null ? "2" : !store.debit(u, dev, pk.optInt("fee")) ? "1" : "0";
			if ("0".equals(c))
				Store.addDays(owner, "zineUntil", pk.optInt("day"));
			return backcode(c);
		}
		case "BUYKQBYMONEY": {
			JSONObject k = Store.find(store.issues, "kqno", kqno);
			String c = u == null ? "3" : k == null ? "2" : store.hasBought(uid, "", "kq" + kqno) ? "4"
					: !store.debit(u, store.device(u.optString("userKey")), k.optInt("fee")) ? "1" : "0";
			if ("0".equals(c))
				store.bought.add(uid + "|kq" + kqno);
			return backcode(c);
		}
		case "GETTWOCODEINFO":
			return arr(pick(store.seed.getJSONObject("scan"), "maganame", "codeInfo"));
		case "SCANCODE": {
			// an issued code grants what the codeInfo entry of its prefix (verkey) says, until its codedate
			JSONObject sc = Store.find(store.scancodes, "code", q(p, "code")), grant = null;
			JSONArray info = store.seed.getJSONObject("scan").getJSONArray("codeInfo");
			String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
			for (int i = 0; sc != null && i < info.length(); i++)
				if (sc.getString("code").startsWith(info.getJSONObject(i).getString("verkey"))
						&& today.compareTo(info.getJSONObject(i).getString("codedate")) <= 0)
					grant = info.getJSONObject(i);
			String c = grant == null ? "1" : sc.has("usedBy") ? "2" : owner == null ? "3" : "0";
			if ("0".equals(c)) {
				Store.addDays(owner, "zineUntil", grant.optInt("day"));
				sc.put("usedBy", u != null ? uid : key);
			}
			return backcode(c);
		}
		default:
			return "";
		}
	}

	/** Pay pages (plain HTML naming the order; they never mark it paid) and any other page. */
	private String page(String path, Map<String, List<String>> p) {
		String no = path.endsWith("alipayapi.jsp") ? q(p, "WIDout_trade_no") : q(p, "orderNo");
		String back = path.endsWith("alipayapi.jsp") ? "BackPayView.back()" : path.endsWith("order.jsp") ? "BackPayView.goBack()"
				: path.endsWith("pay.html") ? "GET_CLIENT_DATA.toClose()" : null;
		if (back == null)
			return "<html><body><p>" + esc(path) + "</p></body></html>";
		JSONObject o = store.order(no);
		String body = path.endsWith("pay.html") ? "<p id=\"o\"></p><script>document.getElementById('o').innerText=GET_CLIENT_DATA.fetch();</script>"
				: o == null ? "<p>订单不存在：" + esc(no) + "</p>"
				: "<p>订单号：" + esc(no) + "</p><p>" + esc(o.optString("body")) + "（" + esc(o.optString("RMB")) + "元）</p><p>状态："
						+ o.optString("status") + "</p>";
		return "<html><head><meta charset=\"UTF-8\"><title>支付</title></head><body>" + body
				+ "<button onclick=\"" + back + "\">返回</button></body></html>";
	}

	/** Stores a feedback of userID ("" for a visitor); false for no user (null) or no text. */
	private boolean leave(String userID, String text) throws Exception {
		if (userID == null || text.isEmpty())
			return false;
		store.feedback.add(new JSONObject().put("leaveId", Store.nextId(store.feedback, "leaveId", 1))
				.put("userID", userID).put("word", text).put("adate", Store.now()).put("reply", "").put("isread", 0));
		return true;
	}

	private List<JSONObject> collected(String uid, String bid) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : store.collections)
			if (c.optString("userID").equals(uid) && (bid == null || c.optString("bid").equals(bid)))
				l.add(c);
		return l;
	}

	/** 0 = mobile fine, 5 missing, 6 bad format, 2 already registered */
	private int mobileCheck(String m) {
		return m.isEmpty() ? 5 : !m.matches("1\\d{10}") ? 6 : store.user(m) != null ? 2 : 0;
	}

	// ---- small helpers ----

	/** Rows sorted by a key, descending ("-key" = ascending; numbers compare as numbers). */
	private static List<JSONObject> sorted(List<JSONObject> rows, final String key) {
		List<JSONObject> l = new ArrayList<JSONObject>(rows);
		final String k = key.replace("-", "");
		Comparator<JSONObject> c = new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				Object x = a.opt(k), y = b.opt(k);
				return x instanceof Number ? Double.compare(((Number) y).doubleValue(), ((Number) x).doubleValue())
						: b.optString(k).compareTo(a.optString(k));
			}
		};
		l.sort(key.startsWith("-") ? c.reversed() : c);
		return l;
	}

	private static String out(List<JSONObject> rows, String sortKey, String... keys) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject r : sortKey == null ? rows : sorted(rows, sortKey))
			if (r != null)
				a.put(pick(r, keys));
		return a.toString();
	}

	private static JSONObject pick(JSONObject src, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys)
			o.put(k, src.opt(k));
		return o;
	}

	private static String[] plus(String[] a, String k) {
		String[] b = Arrays.copyOf(a, a.length + 1);
		b[a.length] = k;
		return b;
	}

	private static String arr(JSONObject o) {
		return new JSONArray().put(o).toString();
	}

	private static String code(int c) throws Exception {
		return arr(new JSONObject().put("code", c));
	}

	private static String backcode(String c) throws Exception {
		return arr(new JSONObject().put("backcode", c));
	}

	private static String q(Map<String, List<String>> p, String k) {
		return q(p, k, 0);
	}

	private static String q(Map<String, List<String>> p, String k, int i) {
		List<String> l = p.get(k);
		return l == null || l.size() <= i ? "" : l.get(i);
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static Set<String> ids(String s) {
		return new HashSet<String>(Arrays.asList(s.split("\\D+")));
	}

	/** Form or query text, already read as ISO-8859-1, percent-decoded as UTF-8. */
	private static void parse(Map<String, List<String>> p, String s) {
		for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			String k = dec(i < 0 ? kv : kv.substring(0, i));
			if (!p.containsKey(k))
				p.put(k, new ArrayList<String>());
			p.get(k).add(i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** JSON text as pure ASCII: every non-ASCII char becomes \\uXXXX. */
	private static byte[] ascii(String s) throws IOException {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
			b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return b.toString().getBytes("US-ASCII");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		in.close();
		return b.toByteArray();
	}

	/** Placeholder picture: a 64x64 PNG of one colour picked from the path. */
	private static byte[] png(int seed) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				img.setRGB(x, y, 0x808080 | (seed & 0x7f7f7f));
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	/** One second of silence: 8 kHz 8-bit mono WAV. */
	private static byte[] wav() {
		int n = 8000;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		while (b.hasRemaining())
			b.put((byte) 128);
		return b.array();
	}

	/** The update package: a small zip. */
	private static byte[] apk() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(b);
		z.putNextEntry(new ZipEntry("readme.txt"));
		z.write("update placeholder".getBytes("UTF-8"));
		z.close();
		return b.toByteArray();
	}
}
