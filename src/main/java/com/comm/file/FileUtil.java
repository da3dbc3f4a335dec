/*
 * Manages the app's folder on external storage: it builds the base, cache, image-cache and
 * download paths, creates files and folders, writes streams or strings to files and reads files
 * back. It also measures, formats and clears the cache folder. Every method that touches the disk
 * first checks that external storage is mounted and returns null, false, 0 or an empty string
 * otherwise. The images folder lies inside the cache folder, so getCacheSize counts it and
 * clearCache empties it, while download/img lies outside and is left alone.
 */
package com.comm.file;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtil {

	/**
	 * 50 MiB, that is 52,428,800 bytes, the limit isOutOfCacheSize compares against.
	 */
	public static final long CACHESIZE = 1024 * 1024 * 50;

	/**
	 * Created on the first getInstance call; the constructor is public too, so other instances
	 * with the same paths can exist.
	 */
	private static FileUtil instance = null;

	private String sdPath = "";

	public FileUtil() {
		// Read once at construction and ended with a slash, so the path getters below append
		// folder names directly.
		sdPath = Environment.getExternalStorageDirectory() + "/";
	}

	public static FileUtil getInstance() {
		if (instance == null) {
			instance = new FileUtil();
		}
		return instance;
	}

	public String getSDPATH() {
		return sdPath;
	}

	public boolean checkSdcardState() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public String getBasePath() {
		return sdPath + "zinereader/";
	}

	public String getPathCache() {
		return getBasePath() + "cache/";
	}

	public String getPathImage() {
		return getPathCache() + "images/";
	}

	public String getPathDownImg() {
		return getBasePath() + "download/img/";
	}

	public File createSDFile(String file) throws IOException {
		File retFile = null;
		if (!checkSdcardState()) {
			return null;
		}
		retFile = new File(file);
		File parent = retFile.getParentFile();
		// Missing parent folders are created first so createNewFile can succeed; an existing file
		// is returned untouched.
		if (!parent.isDirectory()) {
			parent.mkdirs();
		}
		if (!retFile.exists()) {
			retFile.createNewFile();
		}
		return retFile;
	}

	public File createSDDir(String dir) {
		File retFile = null;
		if (!checkSdcardState()) {
			return retFile;
		}
		retFile = new File(dir);
		if (!retFile.isDirectory()) {
			retFile.mkdirs();
		}
		return retFile;
	}

	public boolean isFileExist(String fileName) {
		boolean flag = false;
		if (!checkSdcardState()) {
			return flag;
		}
		File file = new File(fileName);
		flag = file.exists();
		return flag;
	}

	public File write2SDFromInput(String path, InputStream input)
			throws IOException {
		File file = null;
		if (!checkSdcardState()) {
			return null;
		}

		file = new File(path);
		File f = file.getParentFile();
		if (!f.exists()) {
			f.mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}

		// FileOutputStream truncates an existing file, so the stream replaces the old content;
		// input is not closed here and stays with the caller.
		OutputStream output = new FileOutputStream(file);
		try {
			byte buffer[] = new byte[1024];

			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} finally {
			output.close();
		}
		return file;
	}

	public File write2SDFromString(String path, String str) throws IOException {
		File file = null;
		// A null or empty string writes nothing and returns null, the same result as an unmounted
		// card.
		if ("".equals(str) || str == null) {
			return file;
		}
		if (!checkSdcardState()) {
			return file;
		}
		file = new File(path);
		File f = file.getParentFile();
		if (!f.exists()) {
			f.mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}

		OutputStream output = new FileOutputStream(file);
		try {
			// getBytes here and the String constructor in readFromSdCard both use the platform
			// default charset, so text reads back unchanged only under the same default.
			output.write(str.getBytes());
			output.flush();
		} finally {
			output.close();
		}
		return file;
	}

	public String readFromSdCard(String path) throws IOException {
		if ("".equals(path) || path == null) {
			return "";
		}
		if (!checkSdcardState()) {
			return "";
		}
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		InputStream is = new FileInputStream(file);
		// readInputStream closes is once it has read to the end.
		byte[] bytestr = readInputStream(is);
		return new String(bytestr);
	}

	/**
	 * Returns null for a null stream; otherwise copies 1 KB chunks until end of stream, then
	 * closes the stream.
	 */
	public byte[] readInputStream(InputStream inStream) throws IOException {
		byte[] result = null;
		if (inStream != null) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			inStream.close();
			result = outStream.toByteArray();
		}
		return result;
	}

	/**
	 * Picks the largest unit whose threshold the size reaches and keeps two decimals: 1536 gives
	 * 1.50KB, 52428800 gives 50.00MB, 512 gives 512.00B, and exactly 0 gives 0.
	 */
	public String formatFileSize(long filesize) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (filesize == 0) {
			fileSizeString = "0";
		} else if (filesize < 1024) {
			fileSizeString = df.format((double) filesize) + "B";
		} else if (filesize < 1048576) {
			fileSizeString = df.format((double) filesize / 1024) + "KB";
		} else if (filesize < 1073741824) {
			fileSizeString = df.format((double) filesize / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) filesize / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	public String cacheSizeFormat() throws IOException {
		long cacheSize = getCacheSize();
		return formatFileSize(cacheSize);
	}
	public long getCacheSize() {
		long size = 0;
		if (!checkSdcardState()) {
			return size;
		}
		File cache = new File(getPathCache());
		if (cache.isDirectory()) {
			size = getFileSize(cache);
		}
		return size;
	}
	/**
	 * Sums file lengths recursively through subfolders; folder entries themselves add nothing.
	 */
	public long getFileSize(File dir) {
		long size = 0;
		File files[] = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				size = size + getFileSize(files[i]);
			} else {
				size = size + files[i].length();
			}
		}
		return size;
	}

	/**
	 * Only non-directory entries are deleted, so a folder tree is emptied of files but the
	 * folders, including the one passed in, remain.
	 */
	public void deleteFile(File f) {
		if (f.isDirectory()) {
			File[] fs = f.listFiles();
			for (File file : fs)
				deleteFile(file);
		} else
			f.delete();
	}
	public boolean clearCache() {
		boolean flag = false;
		if (!checkSdcardState()) {
			return flag;
		}
		File cache = new File(getPathCache());
		deleteFile(cache);
		// true means storage was mounted, not that every delete succeeded.
		flag = true;
		return flag;
	}
	public boolean isOutOfCacheSize() throws IOException {
		return getCacheSize() >= CACHESIZE;
	}
}
