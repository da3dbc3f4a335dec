/*
 * Stand-in for the zxing camera scanner screen (outside code and a device: there is no camera in
 * this build). Instead of decoding a picture it returns the code a test put in nextCode.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 二维码扫描替身。
 * 启动后立即结束：nextCode 非空时以 RESULT_OK 返回，Intent 附带 "result" = 该码（nextCode 随即清空，
 * 一次扫描用一次）；nextCode 为空时以 RESULT_CANCELED 返回。
 */
public class CaptureActivity extends Activity {

	/** 扫描提示中显示的杂志名（由 EbookTodayService 读写） */
	public static String maganame;

	/** 测试用：下一次“扫描”得到的码；null 表示取消扫描 */
	public static volatile String nextCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = nextCode;
		nextCode = null;
		if (code != null && !"".equals(code)) {
			Intent data = new Intent();
			data.putExtra("result", code);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
