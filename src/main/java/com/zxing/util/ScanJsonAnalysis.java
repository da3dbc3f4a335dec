/*
 * Parses scan response text: each method drops the input's first and last characters, parses the
 * rest as a JSON object and reads named fields as strings. codeInfo yields a "maganame" string
 * plus a "codeInfo" list of per-entry maps, or null on failure; codeResult yields "backcode", or
 * an empty string on failure.
 */
package com.zxing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码扫描返回数据解析类
 */
public class ScanJsonAnalysis
{

    public ScanJsonAnalysis()
    {
        super();
    }

    public static Map<String, Object> codeInfo(String str)
    {
        Map<String, Object> allmap = new HashMap<String, Object>();
        List<Map<String, Object>> codeinfolist = new ArrayList<Map<String, Object>>();
        try
        {
            // Strips one character at each end, so "[{...}]" becomes "{...}"; null or input
            // shorter than two characters throws and makes the method return null.
            String s = str.substring(1, str.length() - 1);
            System.out.println("cod info str : " + s);
            JSONObject codeinfoobj = new JSONObject(s);
            allmap.put("maganame", codeinfoobj.get("maganame").toString());
            JSONArray codeinfoarr = codeinfoobj.getJSONArray("codeInfo");
            // An entry missing any of the four keys throws, discarding the whole result rather
            // than skipping that entry.
            for (int j = 0; j < codeinfoarr.length(); j++)
            {
                JSONObject codeInfoobj = codeinfoarr.getJSONObject(j);
                Map<String, Object> codeInfomap = new HashMap<String, Object>();
                codeInfomap.put("apkurl", codeInfoobj.get("apkurl").toString());
                codeInfomap.put("verkey", codeInfoobj.get("verkey").toString());
                codeInfomap.put("codedate", codeInfoobj.get("codedate").toString());
                codeInfomap.put("day", codeInfoobj.get("day").toString());

                codeinfolist.add(codeInfomap);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        // Reached only when every entry parsed, so the list is never partial.
        allmap.put("codeInfo", codeinfolist);
        return allmap;
    }

    public static String codeResult(String str)
    {
        String result = "";
        try
        {
            // Same unwrapping as codeInfo, but a failure leaves result as the empty string rather
            // than null.
            String s = str.substring(1, str.length() - 1);
            System.out.println("code str : " + s);
            JSONObject codeinfoobj = new JSONObject(s);
            result = codeinfoobj.get("backcode").toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
