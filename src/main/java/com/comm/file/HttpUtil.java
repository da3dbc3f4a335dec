/*
 * Sends HTTP requests for the app and turns the replies into strings. request and request_uppay
 * first make sure the device is registered with the server for the installed version, then POST
 * the form body through httpPost and read the reply. httpGet and httpGetByhp fetch a URL by GET
 * and hand back the raw response stream. Registration state lives in the manager preferences under
 * activate and is shared by both request methods.
 */
package com.comm.file;

import android.content.Context;

import com.comm.function.DetectionVersion;
import com.comm.function.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {

	public static String request(Context context, String urlString,String param)
			throws Exception {
		// Register the device once for each new app version
		String activate = SharedTools.getString(context, "manager","activate");
		// On first run the stored value is empty, so it differs from the version name and
		// registration runs; after the save below, later calls skip it until the version name
		// changes.
		String version = DetectionVersion.getInstance(context).getVersionName();
		if (!version.equals(activate)) {
			DeviceInfo deviceInfo = new DeviceInfo(context);
			// If this post throws, the version is not saved and the exception escapes before the
			// main request, so registration is tried again on the next call.
			httpPost("http://wap.zine-site.example/admin/MutualServlet1_4","dotype=ins_device&" + deviceInfo.getDeviceInfo()).close();
			SharedTools.save(context, "manager", "activate", version);
		}
		InputStream is = httpPost(urlString, param);
		String s = "";
		if (is == null) {
			return s;
		} else {
			byte[] data = FileUtil.getInstance().readInputStream(is);
			// Replies to request are decoded as GBK.
			s = new String(data, "gbk");
			is.close();
		}
		return s;
	}

	public static InputStream httpPost(String urlStr, String param)
			throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
		urlCon.setDoOutput(true);
		urlCon.setDoInput(true);
		urlCon.setRequestMethod("POST");
		urlCon.setUseCaches(false);
		urlCon.setInstanceFollowRedirects(true);
		urlCon.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		// Only the read timeout is set; connecting uses the default timeout.
		urlCon.setReadTimeout(15000);
		urlCon.connect();
		DataOutputStream out = new DataOutputStream(urlCon.getOutputStream());
		try {
			// writeBytes sends only the low byte of each char, so param must already be ASCII, for
			// example URL-encoded.
			out.writeBytes(param);
			out.flush();
		} finally {
			out.close();
		}
		// The caller must close the returned stream; the connection is never disconnected here.
		return urlCon.getInputStream();
	}

	public static InputStream httpGet(String urlStr) throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
		urlCon.setReadTimeout(5000);
		urlCon.setRequestMethod("GET");
		urlCon.connect();
		return urlCon.getInputStream();
	}

	public static InputStream httpGetByhp(String urlStr) throws IOException,
			URISyntaxException {
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet();
		request.setURI(new URI(urlStr));
		HttpResponse response = client.execute(request);
		// No status check: the entity content is returned whatever the response code.
		return response.getEntity().getContent();
	}

	public static String request_uppay(Context context, String urlString,
			String param) throws Exception {
		String activate = SharedTools.getString(context, "manager", "activate");
		String version = DetectionVersion.getInstance(context)
				.getVersionName();
		if (!version.equals(activate)) {
			DeviceInfo deviceInfo = new DeviceInfo(context);
			httpPost("http://wap.zine-site.example/admin/MutualServlet1_4",
					"dotype=ins_device&" + deviceInfo.getDeviceInfo()).close();
			SharedTools.save(context, "manager", "activate", version);
		}
		InputStream is = HttpUtil.httpPost(urlString, param);
		if (is != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int i = -1;
			while ((i = is.read()) != -1) {
				baos.write(i);
			}
			// Unlike request, the body is read one byte at a time and decoded with the platform
			// default charset.
			String tn = baos.toString();
			is.close();
			baos.close();
			return tn;
		}
		return "";
	}
}
