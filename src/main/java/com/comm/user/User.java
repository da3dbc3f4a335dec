/*
 * Talks to one account endpoint through HttpUtil and keeps the account in the "user" preferences
 * file. Every call posts a dotype form parameter, parses the reply as a JSON array and usually
 * reads the first object's code, with values URL-encoded by enc. Two identities share this
 * storage: a member logged in by mobile and password, and a device account whose key is jhKey.
 * userKey holds whichever is active, and SysApplication's login state, LOGINON or LOGINJHON,
 * decides whether saveJhUser may overwrite it.
 */
package com.comm.user;

import android.content.Context;

import com.comm.file.HttpUtil;
import com.comm.file.SharedTools;
import com.comm.function.DeviceInfo;
import com.comm.function.SysApplication;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户业务：登录、注册、本机激活账户、资料修改。
 * 资料保存在 SharedPreferences "user" 中；本机激活账户的key存于 user/jhKey。
 */
public class User {
	private static final String URL = "http://wap.tales.example/admin/MutualServlet1_4";
	private static final String FILE = "user";
	/**
	 * Used for preferences, the application object and device info. getApplicationContext must
	 * return a SysApplication, or the casts below throw.
	 */
	Context context;

	public User(Context context) {
		this.context = context;
	}

	/**
	 * 读取本地保存的用户资料
	 * @return 没有会员资料也没有激活账户时返回null
	 */
	public UserObj getUserInfo() {
		String userID = SharedTools.getString(context, FILE, "userID");
		String userKey = SharedTools.getString(context, FILE, "userKey");
		// Returns null only when both ids are empty; either one being set is enough to build the
		// object.
		if ("".equals(userID) && "".equals(userKey)) {
			return null;
		}
		UserObj obj = new UserObj();
		obj.userID = userID;
		obj.userKey = userKey;
		obj.mobile = SharedTools.getString(context, FILE, "mobile");
		obj.pwd = SharedTools.getString(context, FILE, "pwd");
		obj.nickName = SharedTools.getString(context, FILE, "nickName");
		obj.sex = SharedTools.getString(context, FILE, "sex");
		obj.city = SharedTools.getString(context, FILE, "city");
		obj.address = SharedTools.getString(context, FILE, "address");
		obj.birthday = SharedTools.getString(context, FILE, "birthday");
		obj.education = SharedTools.getString(context, FILE, "education");
		obj.qq = SharedTools.getString(context, FILE, "qq");
		obj.email = SharedTools.getString(context, FILE, "email");
		obj.money = SharedTools.getInt(context, FILE, "money");
		obj.jmoney = SharedTools.getInt(context, FILE, "jmoney");
		obj.vipstate = SharedTools.getInt(context, FILE, "vipstate");
		obj.days = SharedTools.getInt(context, FILE, "days");
		return obj;
	}

	/**
	 * 保存用户资料到本地
	 */
	public void saveUser(UserObj obj) {
		SharedTools.save(context, FILE, "userID", obj.userID);
		SharedTools.save(context, FILE, "userKey", obj.userKey);
		SharedTools.save(context, FILE, "mobile", obj.mobile);
		SharedTools.save(context, FILE, "pwd", obj.pwd);
		SharedTools.save(context, FILE, "nickName", obj.nickName);
		SharedTools.save(context, FILE, "sex", obj.sex);
		SharedTools.save(context, FILE, "city", obj.city);
		SharedTools.save(context, FILE, "address", obj.address);
		SharedTools.save(context, FILE, "birthday", obj.birthday);
		SharedTools.save(context, FILE, "education", obj.education);
		SharedTools.save(context, FILE, "qq", obj.qq);
		SharedTools.save(context, FILE, "email", obj.email);
		SharedTools.save(context, FILE, "money", obj.money);
		SharedTools.save(context, FILE, "jmoney", obj.jmoney);
		SharedTools.save(context, FILE, "vipstate", obj.vipstate);
		SharedTools.save(context, FILE, "days", obj.days);
	}

	/**
	 * 会员登录，成功后保存资料并置登录状态LOGINON
	 * @return 0 成功，-1 手机号或密码错误
	 */
	public int login(String mobile, String pwd) throws Exception {
		// The device key is sent along with the credentials. An empty array reply makes
		// getJSONObject(0) throw, so the caller sees an exception rather than a code.
		JSONObject item = request("dotype=login&mobile=" + enc(mobile) + "&pwd=" + enc(pwd)
				+ "&userKey=" + enc(SharedTools.getString(context, FILE, "jhKey"))).getJSONObject(0);
		int code = item.getInt("code");
		// Only code 0 changes local state; any other code is returned untouched.
		if (code == 0) {
			UserObj obj = new UserObj();
			// optString defaults save missing fields as empty strings, and optInt turns missing
			// numbers into 0, so a partial reply still saves.
			obj.userID = item.optString("userID", "");
			obj.userKey = item.optString("userKey", "");
			obj.mobile = item.optString("mobile", "");
			obj.pwd = item.optString("pwd", "");
			obj.nickName = item.optString("nickName", "");
			obj.sex = item.optString("sex", "");
			obj.city = item.optString("city", "");
			obj.address = item.optString("address", "");
			obj.birthday = item.optString("birthday", "");
			obj.education = item.optString("education", "");
			obj.qq = item.optString("qq", "");
			obj.email = item.optString("email", "");
			obj.money = item.optInt("money");
			obj.jmoney = item.optInt("jmoney");
			obj.vipstate = item.optInt("vipstate");
			obj.days = item.optInt("days");
			saveUser(obj);
			// islogin is stored as the string "true", the counterpart of the "false" written by
			// activateLogin.
			SharedTools.save(context, FILE, "islogin", "true");
			((SysApplication) context.getApplicationContext()).setLoginState("LOGINON");
		}
		return code;
	}

	/**
	 * 获取注册验证码
	 * @return 1 已发送，2 已注册，3 条数限制，4 失败，5 无手机号，6 手机号格式有误
	 */
	public int regSendCode(String mobile) throws Exception {
		// The first object's code is returned as is; an empty reply throws instead.
		return request("dotype=regsendcode&mobile=" + enc(mobile)).getJSONObject(0).getInt("code");
	}

	/**
	 * 注册，密码为手机号后四位
	 * @return 11 成功，8 验证码有误，9 昵称含敏感字符，2/5/6 同regSendCode
	 */
	public int register(String mobile, String nickname, String code) throws Exception {
		return request("dotype=register&mobile=" + enc(mobile) + "&nickName=" + enc(nickname)
				+ "&code=" + enc(code)).getJSONObject(0).getInt("code");
	}

	/**
	 * 本机是否已有激活账户（有则保存到本地）
	 */
	public boolean checkIsActivate() throws Exception {
		// The IMEI alone identifies the device account, and a non-empty reply means one already
		// exists.
		JSONArray array = request("dotype=checkactivate&imei=" + enc(new DeviceInfo(context).getIMEI()));
		if (array.length() > 0) {
			saveJhUser(array.getJSONObject(0));
			return true;
		}
		return false;
	}

	/**
	 * 在服务器上为本机创建激活账户并保存；未登录会员时进入激活账户状态
	 */
	public void registerActivate() throws Exception {
		DeviceInfo info = new DeviceInfo(context);
		JSONArray array = request("dotype=activate&imei=" + enc(info.getIMEI()) + "&mac="
				+ enc(info.getMac()) + "&model=" + enc(info.getModel()));
		if (array.length() > 0) {
			saveJhUser(array.getJSONObject(0));
			SysApplication app = (SysApplication) context.getApplicationContext();
			// A logged-in member keeps LOGINON; only when no member is logged in does the device
			// account become active.
			if (!"LOGINON".equals(app.getLoginState())) {
				app.setLoginState("LOGINJHON");
			}
		}
	}

	/**
	 * 切换到本机激活账户（注销会员），只改本地数据
	 */
	public void activateLogin() {
		// Clears every member field but keeps the device key as userKey and the device balance.
		// money, vipstate and days stay at the new object's default of 0.
		UserObj obj = new UserObj();
		obj.userID = "";
		obj.userKey = SharedTools.getString(context, FILE, "jhKey");
		obj.mobile = "";
		obj.pwd = "";
		obj.nickName = "";
		obj.sex = "";
		obj.city = "";
		obj.address = "";
		obj.birthday = "";
		obj.education = "";
		obj.qq = "";
		obj.email = "";
		obj.jmoney = SharedTools.getInt(context, FILE, "jmoney");
		saveUser(obj);
		SharedTools.save(context, FILE, "islogin", "false");
		((SysApplication) context.getApplicationContext()).setLoginState("LOGINJHON");
	}

	/**
	 * 从服务器刷新激活账户（余额）
	 */
	public void resfeshJhUser() throws Exception {
		// Refreshes the stored device balance; an empty reply leaves local data unchanged.
		JSONArray array = request("dotype=jhuser&userKey="
				+ enc(SharedTools.getString(context, FILE, "jhKey")));
		if (array.length() > 0) {
			saveJhUser(array.getJSONObject(0));
		}
	}

	/**
	 * 修改个人资料
	 * @return 0 成功，1001 昵称，1002 城市，1003 地址，1004 学历，1005 qq，1006 email，-1 用户不存在
	 */
	public int updPerson(UserObj obj) throws Exception {
		return request("dotype=updperson&userID=" + enc(obj.userID) + "&nickName=" + enc(obj.nickName)
				+ "&sex=" + enc(obj.sex) + "&city=" + enc(obj.city) + "&address=" + enc(obj.address)
				+ "&birthday=" + enc(obj.birthday) + "&education=" + enc(obj.education)
				+ "&qq=" + enc(obj.qq) + "&email=" + enc(obj.email)).getJSONObject(0).getInt("code");
	}

	/**
	 * 修改密码
	 * @return 0 成功，-1 失败，-2 用户不存在，-3 旧密码错误，-4 新密码不一致
	 */
	public int updPwd(String oldpwd, String newpwd1, String newpwd2) throws Exception {
		return request("dotype=updpwd&userID=" + enc(SharedTools.getString(context, FILE, "userID"))
				+ "&oldpwd=" + enc(oldpwd) + "&newpwd1=" + enc(newpwd1) + "&newpwd2=" + enc(newpwd2))
				.getJSONObject(0).getInt("code");
	}

	/**
	 * 保存激活账户的key和余额；未登录会员时userKey即激活key
	 */
	private void saveJhUser(JSONObject item) throws Exception {
		// getString throws when userKey is absent, so a reply without it saves nothing.
		String key = item.getString("userKey");
		SharedTools.save(context, FILE, "jhKey", key);
		SharedTools.save(context, FILE, "jmoney", item.optInt("jmoney"));
		// While a member is logged in, userKey holds the member key and is left alone. jhKey and
		// jmoney are updated either way.
		if (!"LOGINON".equals(((SysApplication) context.getApplicationContext()).getLoginState())) {
			SharedTools.save(context, FILE, "userKey", key);
		}
	}

	private JSONArray request(String param) throws Exception {
		// The HttpUtil reply is parsed as a JSON array; anything else throws JSONException to the
		// caller.
		return new JSONArray(HttpUtil.request(context, URL, param));
	}

	private static String enc(String value) throws Exception {
		// Null becomes an empty value instead of throwing. For example, "a b&c" encodes as
		// "a+b%26c".
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
