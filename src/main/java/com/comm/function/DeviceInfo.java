/*
 * Captures device and app attributes once, at construction, and serializes them into a URL query
 * string. The constructor reads the telephony, display, build, Wi-Fi and app-version values.
 * getDeviceInfo joins those fields with further Build constants into key=value pairs, URL-encodes
 * only the free-text ones, and logs the result through Util.log.
 */
package com.comm.function;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.net.URLEncoder;

public class DeviceInfo {
	
	//手机号
	private String mobile;
	//IMEI设备号
	private String IMEI;
	//手机屏幕分辨率
	private String screen;
	//手机品牌
	private String brand;
	//型号
	private String model;
	//软件包
	private String soft;
	//手机连接mac号
	private String mac;
	//Android系统版本号
	private String sdk;
	//app版本
	private String version;
	
	/**
	 * 构造函数
	 * 初始化手机属性
	 * @param context
	 */
	public DeviceInfo(Context context){
		TelephonyManager tm =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		mobile = tm.getLine1Number();
		IMEI = tm.getDeviceId();
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Stored as width x height in pixels, for example "720x1280".
		screen = mWindowManager.getDefaultDisplay().getWidth()+"x"+mWindowManager.getDefaultDisplay().getHeight();
		brand = android.os.Build.BRAND;
		model = android.os.Build.MODEL;
		soft = MessageCenter.SOFT;
		// If the version lookup fails, the exception is only printed and version stays null; it
		// then appears as "null" in getDeviceInfo.
		try {
			version = DetectionVersion.getInstance(context).getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sdk = android.os.Build.VERSION.RELEASE;
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);    
		WifiInfo info = wifi.getConnectionInfo();  
		mac = info.getMacAddress();
	}

	public String getMobile() {
		return mobile;
	}

	public String getIMEI() {
		return IMEI;
	}

	public String getScreen() {
		return screen;
	}

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

	public String getSoft() {
		return soft;
	}

	public String getVersion() {
		return version;
	}

	public String getSdk() {
		return sdk;
	}

	public String getMac() {
		return mac;
	}

	/**
	 * 生产字符串格式输出手机各种属性
	 * @return
	 */
	public String getDeviceInfo() {
		// Only brand, model, soft, DISPLAY and FINGERPRINT are URL-encoded; every other value is
		// appended as is.
		String result = "mobile="+mobile+"&IMEI="+IMEI+
				"&screen="+screen+"&brand="+URLEncoder.encode(brand)+
				"&model="+URLEncoder.encode(model)+"&soft="+URLEncoder.encode(soft)+
				"&version="+version+"&sdk="+sdk+"&mac="+mac;
		
		result += "&ID="+Build.ID+"&DISPLAY="+URLEncoder.encode(Build.DISPLAY)+"&PRODUCT="+Build.PRODUCT+"&CPU_ABI="+Build.CPU_ABI+
				"&FINGERPRINT="+URLEncoder.encode(Build.FINGERPRINT)+"&HARDWARE="+Build.HARDWARE+"&BOARD="+Build.BOARD+
				"&DEVICE="+Build.DEVICE+"&MANUFACTURER="+Build.MANUFACTURER;
		Util.log(result);
		return result;
	}
	
	
}
