/*
 * Loads network images in three tiers: a process-wide map of soft references, then a file named by
 * the MD5 of the URL, then the network. A hit in the map returns a copy at once on the calling
 * thread. A miss goes to a pool of three daemon threads, and the result is added to the map and
 * posted to the main thread. loadImageSdCard builds on loadDrawableInSdCard to bind the result to
 * an ImageView.
 */
package com.comm.image;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.comm.file.FileUtil;
import com.comm.function.Util;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载网络图片：内存缓存（全进程共用）→ 文件缓存（FileUtil.getPathImage()，文件名为地址的 MD5）→ 网络。
 * 回调在界面线程执行。
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the system reclaim bitmaps under memory pressure, and a cleared entry
	 * reads as a miss. All access synchronizes on the map itself.
	 */
	private static final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * Three worker threads bound concurrent loads. Daemon threads do not keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread created the
	 * loader.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable);
	}

	/**
	 * 内存里已有时直接返回；否则返回 null，并在后台加载，加载到后在界面线程调用 callback（可为 null）。
	 */
	public Drawable loadDrawableInSdCard(final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null || "".equals(imageUrl)) {
			return null;
		}
		Drawable cached = getCached(imageUrl);
		if (cached != null) {
			return cached;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Drawable drawable = loadImage(imageUrl);
				// A failed load posts nothing, so on failure the caller gets no callback at all.
				if (drawable != null && callback != null) {
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoaded(drawable);
						}
					});
				}
			}
		});
		return null;
	}

	/**
	 * 把图片设到 imageView 上（已缓存时立即设，否则加载后设）；可在工作线程调用。
	 */
	public Drawable loadImageSdCard(String imageUrl, final ImageView imageView) {
		final Drawable cached = loadDrawableInSdCard(imageUrl, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setImageDrawable(imageDrawable);
			}
		});
		if (cached != null) {
			// On the main thread the view is set at once; from any other thread it is touched only
			// through the handler.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				imageView.setImageDrawable(cached);
			} else {
				handler.post(new Runnable() {
					public void run() {
						imageView.setImageDrawable(cached);
					}
				});
			}
		}
		return cached;
	}

	/**
	 * 缓存里的图片；每次给一个新的 Drawable（共用位图），以免几个 View 共用同一个 Drawable。
	 */
	private static Drawable getCached(String imageUrl) {
		Drawable drawable = null;
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			drawable = ref == null ? null : ref.get();
		}
		// newDrawable shares the bitmap but gives each view its own bounds and state.
		if (drawable != null && drawable.getConstantState() != null) {
			drawable = drawable.getConstantState().newDrawable();
		}
		return drawable;
	}

	/**
	 * 先读文件缓存，没有再下载并写入文件缓存；失败返回 null。
	 */
	private static Drawable loadImage(String imageUrl) {
		Drawable drawable = null;
		String path = FileUtil.getInstance().getPathImage() + Util.getMD5Str(imageUrl, 0, 32, false, "L");
		try {
			if (new File(path).isFile()) {
				drawable = ImageUtil.getInstance().readImage(path);
			}
			if (drawable == null) {
				drawable = ImageUtil.getInstance().loadImageFromUrl(imageUrl);
				if (drawable != null) {
					ImageUtil.getInstance().saveImage(drawable, path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (drawable != null) {
			synchronized (imageCache) {
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
			}
		}
		return drawable;
	}
}
