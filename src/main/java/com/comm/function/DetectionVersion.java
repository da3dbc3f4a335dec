/*
 * Checks for app updates and downloads them. A lazily created singleton holds the Context used to
 * read the installed version name and to call the server for update metadata, which is parsed into
 * UpdateInfo. isUpdateVersion compares dotted version strings, and getFileFromServer streams the
 * APK to local storage while driving a ProgressDialog. isUpdate reports whether today is on or
 * after a date stored under VERSION_DATE in the "manager" preferences.
 */
package com.comm.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.comm.file.FileUtil;
import com.comm.file.HttpUtil;
import com.comm.file.SharedTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetectionVersion {
	
	/**
	 * Created on the first getInstance call; later calls ignore their Context argument and keep
	 * using the first one.
	 */
	private static DetectionVersion instance = null;
	public static final String VERSION_DATE = "VERSIONDATE";
	private Context context;
	
	public static DetectionVersion getInstance(Context context) {
		if (instance == null) {
			instance = new DetectionVersion(context);
		}
		return instance;
	}

	private DetectionVersion(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取应用版本名
	 * @return
	 * @throws Exception
	 */
	public String getVersionName() throws Exception {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		return packInfo.versionName;
	}
	
	/**
	 * 联网获取更新信息；如果服务器返回为空则返回null
	 * @return
	 * @throws Exception
	 */
	public UpdateInfo getUpdataInfo() throws Exception{ 
		UpdateInfo updateInfo=null;
		//请求的URL地址
		String url = "http://wap.bookapp.example/admin/MutualServlet1_4";
		// The SOFT value is URL-encoded so it stays intact inside the query string.
		String params = "dotype=version&soft="+URLEncoder.encode(MessageCenter.SOFT);
		//向服务器发送请求，并获取返回的JSON字符串
		String jString = HttpUtil.request(context, url, params);
		if(jString!=null && !"".equals(jString)){
			updateInfo = new UpdateInfo();
			JSONArray jArray = new JSONArray(jString);
			// Every element writes into the same UpdateInfo, so the last array entry's fields are
			// the ones returned; an empty array returns an UpdateInfo with no fields set.
			for (int i = 0; i<jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				updateInfo.setVersion(jObject.getString("version"));
				updateInfo.setUrl(jObject.getString("url"));
				updateInfo.setRemark(jObject.getString("remark"));
				updateInfo.setAdate(jObject.getString("adate"));
			}
		}
		return updateInfo;
	}
	
	/** 
	 * 从服务器中下载APK 
	 * @param url : 服务器获取URL 
	 * @throws Exception 
	 */  
	public File getFileFromServer(String url,ProgressDialog pd) throws Exception{  
		File file =null;
		// When FileUtil reports storage unavailable, nothing is downloaded and null is returned.
		if(FileUtil.getInstance().checkSdcardState()){
			URL url_path = new URL(url);  
			HttpURLConnection conn =  (HttpURLConnection) url_path.openConnection();  
			conn.setConnectTimeout(3000);  
			conn.setRequestMethod("GET");  
			// The dialog maximum is the Content-Length in bytes, and the loop below reports bytes
			// written, so both use the same unit.
			pd.setMax(conn.getContentLength());//用于设置进度条的最大值
			InputStream is = conn.getInputStream();  
			//创建目录
			File basePath= new File(FileUtil.getInstance().getBasePath());
			if (!basePath.isDirectory()){
				basePath.mkdirs();
			}
			// The download always goes to update.apk in the base path; FileOutputStream truncates
			// it, so an earlier download is overwritten.
			file = new File(FileUtil.getInstance().getBasePath()+"update.apk");  
			if(!file.exists()){
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);  
			try {
				byte[] buffer = new byte[1024];  
				int len ;  
				int total=0;  
				while((len =bis.read(buffer))!=-1){  
					fos.write(buffer, 0, len);  
					total+= len;  
					pd.setProgress(total);  
				}  
			} finally {
				fos.close();  
				bis.close();  
				is.close();  
			}
		}
		return file;
	}
	
	/**
	 * 通过本地已经安装版本号和服务器存的版本号做对比
	 */
	public boolean isUpdateVersion(String cv,String sv){
		// Parts are compared as integers and the shorter version is padded with zeros: "1.2" vs
		// "1.10" returns true because 2 < 10, and "1.0" vs "1" are equal and return false.
		// Non-numeric parts count as 0 through Util.toInt.
		String[] currentVesion = cv.split("\\.");
		String[] serverVesion = sv.split("\\.");
		for (int i = 0; i < Math.max(currentVesion.length, serverVesion.length); i++) {
			int c = i < currentVesion.length ? Util.toInt(currentVesion[i]) : 0;
			int s = i < serverVesion.length ? Util.toInt(serverVesion[i]) : 0;
			if (s != c) {
				return s > c;
			}
		}
		return false;
	}
	
	/**
	 * 通过本地已经更新日期和现在日期做对比
	 */
	public boolean isUpdate(){
		String nowDate = Util.getDate("yyyyMMdd");
		String verDate = SharedTools.getString(context, "manager", VERSION_DATE);
		// Util.compareTo returns 1 when either date fails to parse, for example when no date is
		// stored yet, so the result is then true; a stored date equal to today also returns true.
		int result = Util.compareTo(nowDate, verDate, "yyyyMMdd");
		return result>=0;
	}
}
