/*
 * Lazily created singleton of stateless image helpers: decoding from a file or an HTTP GET, saving
 * as PNG, converting between Drawable and Bitmap, and scaling. readImage and loadImageFromUrl
 * return null when the data decodes to no bitmap, while I/O failures surface as IOException.
 * saveImage instead reports any failure as false.
 */
package com.comm.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：读取、下载、保存、转换与缩放。
 */
public class ImageUtil {

	private static ImageUtil instance = null;

	/**
	 * synchronized so that two threads calling for the first time get a single instance.
	 */
	public static synchronized ImageUtil getInstance() {
		if (instance == null) {
			instance = new ImageUtil();
		}
		return instance;
	}

	/**
	 * 读取本地图片文件；文件不存在或不是图片时返回 null。
	 */
	public Drawable readImage(String path) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap == null ? null : bitmapToDrawable(bitmap);
	}

	/**
	 * 用 GET 下载图片；返回内容不是图片时返回 null，连接失败或非 2xx 抛 IOException。
	 */
	public Drawable loadImageFromUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The 15-second connect and read timeouts keep a stalled server from holding a loader
		// thread indefinitely.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod("GET");
		InputStream is = null;
		try {
			is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			return bitmap == null ? null : bitmapToDrawable(bitmap);
		} finally {
			if (is != null) {
				is.close();
			}
			conn.disconnect();
		}
	}

	/**
	 * 以 PNG 保存图片，目录不存在时创建；失败（含 drawable 为 null）返回 false。
	 */
	public boolean saveImage(Drawable drawable, String path) throws IOException {
		if (drawable == null || path == null) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			// Creates missing directories so the first save into a cache folder works. If that
			// fails, the FileOutputStream below throws and the method returns false.
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect. flag is compress's own
			// success result.
			boolean flag = drawableToBitmap(drawable).compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			return flag;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 以 PNG 写入调用方打开的文件流（如 openFileOutput(name, ...)），写完关闭流。
	 */
	public void saveImageLocal(Drawable drawable, String name, FileOutputStream fos) throws IOException {
		try {
			drawableToBitmap(drawable).compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			// The caller's stream is always closed here, even if compress throws, so the caller
			// must not reuse it.
			fos.close();
		}
	}

	public Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Drawable 转 Bitmap；BitmapDrawable 直接取其位图，其他按固有尺寸画出。
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// Returns the drawable's own bitmap, not a copy, so changes to it show in the drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without a size report -1. Clamping to 1 keeps createBitmap from rejecting a
		// zero or negative size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 按屏幕密度等比放大（或缩小）图片。
	 */
	public Bitmap zoomImage(Bitmap bitmap, float density) {
		if (bitmap == null || density <= 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		// Scales both axes by the same factor; for example, a 100x50 bitmap with density 1.5
		// becomes 150x75.
		matrix.postScale(density, density);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 缩放到 w x h；宽或高不大于 0 时原图返回。
	 */
	public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return bitmap;
		}
		// Width and height are set independently, so the aspect ratio is not kept.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
