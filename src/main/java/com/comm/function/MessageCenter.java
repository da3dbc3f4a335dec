/*
 * Fetches system messages newer than the highest locally stored id, stores each through MessageDao
 * and raises one status-bar notice. SOFT is a shared channel constant read by other classes. A
 * reply that is not a JSON array throws to the caller.
 */
package com.comm.function;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.comm.file.HttpUtil;
import com.milavan.R;
import com.milavan.activity.MessageActivity;
import com.milavan.dao.MessageDao;
import com.milavan.entity.MessageObj;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心：SOFT 是本包的发布渠道（Util.getSoftSign、版本检查、设备登记用）；
 * doMessageFromHttp 在启动时取回新的系统消息存入 sys_msg，并发出通知。
 */
public class MessageCenter {

	/** 渠道名，PayTypeActivity 按它决定显示哪些支付方式 */
	public static final String SOFT = "360";

	public void doMessageFromHttp(Context context) throws Exception {
		MessageDao dao = new MessageDao(context);
		//请求的URL地址
		String url = "http://wap.bookapp.example/admin/AppMessage";
		//请求参数：只要本地最大id之后的消息
		String params = "dotype=getsysmsg&maxid=" + dao.getMaxId();
		//向服务器发送请求，并获取返回的JSON字符串
		String jString = HttpUtil.request(context, url, params);
		// "".equals(null) is false, so a null reply still reaches the null check and is skipped.
		if(!"".equals(jString) && jString != null) {
			JSONArray jArray = new JSONArray(jString);
			MessageObj msgobj = null;
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				msgobj = new MessageObj();
				// getInt and getString throw if a field is missing, which aborts the loop.
				// Messages added before that stay stored.
				msgobj.id = jObject.getInt("id");
				msgobj.msgcontent = jObject.getString("msgcontent");
				msgobj.adate = jObject.getString("adate");
				msgobj.ldate = jObject.getString("ldate");
				dao.addMessage(msgobj);
			}
			// msgobj holds the last array element, so one fetch gives at most one notification,
			// and an empty array gives none.
			if (msgobj != null) {
				notifyMessage(context, msgobj.msgcontent);
			}
		}
	}

	/** 通知栏提示新消息，点开进入消息列表（返回时回主页） */
	private void notifyMessage(Context context, String msg) {
		Intent intent = new Intent(context, MessageActivity.class);
		intent.putExtra("type", "main");
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes its
		// extras each time.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat).setTicker(msg)
				.setContentTitle("系统公告").setContentText(msg)
				.setContentIntent(pending).setAutoCancel(true).build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed notification id makes each new notice replace the previous one instead of
		// stacking.
		manager.notify(R.id.app_notify_push, notification);
	}
}
