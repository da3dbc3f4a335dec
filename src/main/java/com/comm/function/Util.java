/*
 * Static helpers shared across the package: network and login checks, date formatting, parsing and
 * comparison, sliced MD5 hex digests, number parsing, pixel and duration conversion, a channel
 * suffix lookup, and console logging gated by DEBUG_LOG. The date helpers fall back to "yyyy-MM-dd
 * HH:mm:ss" when given a null or empty format. The parsing helpers catch their failures and return
 * neutral values instead: 0, the current date, or 1 from compareTo.
 */
package com.comm.function;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.comm.file.SharedTools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class Util {
	
	public static final boolean DEBUG_LOG=true;
	/**
	 * 检查网络连接
	 * @return
	 */
	public static boolean checkNetwork(Context context) {
		 ConnectivityManager con=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo networkinfo = con.getActiveNetworkInfo();
   	     // With no active network getActiveNetworkInfo returns null, which gives false.
   	     return networkinfo != null && networkinfo.isAvailable();
	}
	
	/**
	 * 是否登陆
	 * @return
	 */
	public static boolean islogin(Context context) {
		boolean result = false;
		String islogin=SharedTools.getString(context,"user","islogin");
		// Only the exact string "true" counts as logged in; any other value, including a missing
		// one, returns false.
		if("true".equals(islogin)){
			result = true;
		}else if("false".equals(islogin)){
			result = false;
		}
		return result;
	}
	
	/**
	 * 获取当前时间
	 */
	public static String getDate(String dateFormat) {
		String df = "yyyy-MM-dd HH:mm:ss";
		if (dateFormat != null && !"".equals(dateFormat)) {
			df = dateFormat;
		}
		
		SimpleDateFormat sf = new SimpleDateFormat(df);
		Date now = new Date();
		return sf.format(now);
	}
	
	/**
	 * 返回MD5加密后的字符串
	 * @param src:需要加密的源字符串
	 * @param st：0~32 起始位置(包含)
	 * @param end：0~32 结束位置(不包含)
	 * @param isSplit：是否加入分割符-
	 * @param letterCase：L:小写 U:大写 
	 * @return String 类型
	 */
	public static String getMD5Str(String src, int st, int end, boolean isSplit, String letterCase){
		//返回值字符串
		String sReturn 	= "";

		try {
			//参数验证
			if (st < 0){
				st = 0;
			}

			if (end > 32){
				end = 32;
			}

			if (isSplit){
				// With separators each byte takes three characters ("xx-"), so hex positions are
				// remapped: st 4 becomes 6, and end 4 becomes 4 + 2 - 1 + 0 = 5, which drops the
				// trailing dash. With end 32 the result ends at 47, just before the final dash.
				st = st + st / 2;
				end = end + end / 2 - 1 + (end % 2);
			}

			//加密字符串
			MessageDigest md = MessageDigest.getInstance("MD5");  
			try {
				md.update(src.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			byte b[] = md.digest();  
			int i;  

			//构建字符串  
			StringBuffer buf = new StringBuffer("");  
			for (int offset = 0; offset < b.length; offset++){    
				i = b[offset];    
				// Bytes are signed, so adding 256 maps -1 to 255; values below 16 get a leading
				// zero so every byte produces exactly two hex digits.
				if (i < 0) i += 256;    
				if (i < 16) buf.append("0");  
				//字母大小写
				if ("U".equals(letterCase))	
					buf.append(Integer.toHexString(i).toUpperCase());
				else 
					buf.append(Integer.toHexString(i).toLowerCase());

				if (isSplit)
					buf.append("-");
			}  

			//字符串截取
			sReturn = buf.toString().substring(st, end);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return sReturn;
	}
	
	//返回任意两个数的区间随机数（包括随机上下限）  
	public static final int randomData(int min, int max) {  
	    Random random = new Random();  
	    if (max - min + 1 > 0) {  
	        // The remainder can be negative, and abs folds it into 0 to range - 1: min 3 and max 5
	        // give 3, 4 or 5. When max is below min, or the range overflows to zero or less, min
	        // is returned.
	        return min + Math.abs(random.nextInt() % (max - min + 1));  
	    }  
	    return min;  
	}
	
	/**
	 * 将字符串转换为数字
	 * @param obj
	 * @return
	 */
	public static int toInt(String obj) {
		int i=0;
		try{
			// A null or non-numeric string returns 0.
			i = Integer.parseInt(obj);
		}catch(Exception e){}
		return i;
	}
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dip
	 */
	public static int convertPX2DIP(Context context,int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero: 100 px at density 1.5 gives 66.67 + 0.5, which truncates to
		// 67.
		return (int) (px / scale + ((px >= 0) ? (0.5f) : (-0.5f)));
	}
	
	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static int convertDIP2PX(Context context,int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + ((dip >= 0) ? (0.5f) : (-0.5f)));
	}
	
	/**
	 * 把毫秒格式化为  分:秒
	 * @param durction example 72000
	 * @return example 01:12
	 */
	public static String convertTime(String durction) {
		String s = null;
		try{
			int durctions = Integer.parseInt(durction);
			int mintue = (durctions / 1000) / 60;//分
			// Seconds are what remains after the whole minutes: 72000 gives minute 1 and second
			// 12, shown as "01:12". Minutes of 100 or more print all their digits; a non-numeric
			// string returns "00:00".
			int second = (durctions - mintue * 60 * 1000) / 1000;//秒
			if(second < 10) {
				s = (mintue < 10 ? "0" : "") + mintue + ":0" + second;
			}else {
				s = (mintue < 10 ? "0" : "") + mintue + ":" + second;
			}
		}catch (NumberFormatException e) {
			e.printStackTrace();
			s = "00:00";
		}
		
		return s;
	}
	
	/**
	 * 把毫秒格式化为  分:秒
	 * @param durction example 72000
	 * @return example 01:12
	 */
	public static String convertTime(int durction) {
		String s = null;
		// Zero or negative durations are shown as "00:00".
		if(durction <= 0) {
			s = "00:00";
		}else {
			int mintue = (durction / 1000) / 60;//分
			int second = (durction - mintue * 60 * 1000) / 1000;//秒
			if(second < 10) {
				s = (mintue < 10 ? "0" : "") + mintue + ":0" + second;
			}else {
				s = (mintue < 10 ? "0" : "") + mintue + ":" + second;
			}
		}
		
		return s;
	}
	
	public static String  getymddate(String datestr,int ymd,String act,String dateFormat){
		Date date  = stringToDate(datestr,dateFormat);
		String df = "yyyy-MM-dd HH:mm:ss";
		if (dateFormat != null && !"".equals(dateFormat)) {
			df = dateFormat;
		}
		SimpleDateFormat sf = new SimpleDateFormat(df);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// act matches at most one of these checks; an unrecognised act returns the input date
		// unchanged and formatted with df. If parsing failed, stringToDate has already substituted
		// the current time.
		if("d".equals(act)){
			c.add(Calendar.DATE, ymd);
		}if("m".equals(act)){
			c.add(Calendar.MONTH, ymd);
		}if("y".equals(act)){
			c.add(Calendar.YEAR, ymd);
		}if("h".equals(act)){
			c.add(Calendar.HOUR_OF_DAY, ymd);
		}
		Date dd = c.getTime();
		return sf.format(dd);
	}
	/**
	 * 将指定格式的时间字符转向成对于格式时间
	 * @param datestr
	 * @param dateFormat
	 * @return
	 */
	public static Date stringToDate(String datestr,String dateFormat){
		Date date=null;
		String df = "yyyy-MM-dd HH:mm:ss";
		if (dateFormat != null && !"".equals(dateFormat)) {
			df = dateFormat;
		}
		try {
			SimpleDateFormat sdf=new SimpleDateFormat(df);
			date=sdf.parse(datestr);
		} catch (ParseException e) {
			// Unparseable input returns the current time instead of null.
			date=new Date();
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * 比较两个时间
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int compareTo(String date1,String date2,String dateFormat){
		// Starting at 1 means a parse failure reports date1 as later; otherwise the result is
		// Date.compareTo's -1, 0 or 1.
		int result = 1;
		String df = "yyyy-MM-dd HH:mm:ss";
		if (dateFormat != null && !"".equals(dateFormat)) {
			df = dateFormat;
		}
		try {
			SimpleDateFormat sf = new SimpleDateFormat(df);
			Date date_1 = sf.parse(date1);
			Date date_2 = sf.parse(date2);
			result =  date_1.compareTo(date_2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 将String转成Float类型
	 * @param value
	 * @return
	 */
	public static float toFloat(String value){
		float f = 0;
		// A null, empty or unparseable value returns 0.
		if(!"".equals(value) && value!=null){
			try{
				f=Float.parseFloat(value);
			}catch (Exception e) {}
		}
		return f;
	}
	
	//特殊记号，渠道统计用
	public static String getSoftSign(){
		String sign = "";
		
		// Maps MessageCenter.SOFT to a fixed suffix; any unlisted value returns "".
		if("移动MM".equals(MessageCenter.SOFT)){//移动MM
			sign = "@mm";
		}else if("91".equals(MessageCenter.SOFT)){//91
			sign = "@91";
		}else if("新浪".equals(MessageCenter.SOFT)){//新浪
			sign = "@sina";
		}else if("联想".equals(MessageCenter.SOFT)){//联想
			sign = "@lenovo";
		}else if("豌豆荚".equals(MessageCenter.SOFT)){//豌豆荚
			sign = "@wandoujia";
		}else if("小米".equals(MessageCenter.SOFT)){//小米
			sign = "@xiaomi";
		}else if("QQ".equals(MessageCenter.SOFT)){
			sign = "@QQ";
		}else if("360".equals(MessageCenter.SOFT)){
			sign = "@360";
		}else if("应用汇".equals(MessageCenter.SOFT)){
			sign = "@AppChina";
		}else if("安智".equals(MessageCenter.SOFT)){
			sign = "@anzhi";
		}else if("机锋市场".equals(MessageCenter.SOFT)){
			sign = "@gfan";
		}else if("wap".equals(MessageCenter.SOFT)){
			sign = "@wap";
		}else if("冒泡".equals(MessageCenter.SOFT)){
			sign = "@maopao";
		}else if("百度".equals(MessageCenter.SOFT)){
			sign = "@baidu";
		}else if("十字猫".equals(MessageCenter.SOFT)){
			sign = "@shizimao";
		}else if("三星".equals(MessageCenter.SOFT)){
			sign = "@samsung";
		}else if("亚马逊".equals(MessageCenter.SOFT)){
			sign = "@amazon";
		}else if("网易".equals(MessageCenter.SOFT)){
			sign = "@wangyi";
		}else if("优亿".equals(MessageCenter.SOFT)){
			sign = "@youyi";
		}else if("N多".equals(MessageCenter.SOFT)){
			sign = "@nduo";
		}else if("木蚂蚁".equals(MessageCenter.SOFT)){
			sign = "@mumayi";
		}else if("智汇云".equals(MessageCenter.SOFT)){
			sign = "@zhihuiyun";
		}else if("搜狐".equals(MessageCenter.SOFT)){
			sign = "@sohu";
		}
		
		return sign;
	}
	
	public static void log(String tag, String msg) {
		// DEBUG_LOG is a compile-time constant, so when it is false these calls print nothing;
		// output goes to standard out.
		if(DEBUG_LOG) {
			System.out.println("##"+tag+"##"+"-->"+msg);
		}
	}
	
	public static void log(String msg) {
		if(DEBUG_LOG) {
			System.out.println(msg);
		}
	}
}
