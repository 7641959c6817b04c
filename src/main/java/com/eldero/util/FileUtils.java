/*
 * File helpers for the article cache: recursive delete and size, the cache path of one article,
 * and whole-file UTF-8 text read and write. I/O errors are printed and turned into an empty result
 * rather than thrown.
 */
package com.eldero.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件缓存操作
 */
public class FileUtils {

	/**
	 * 删除文件或整个目录
	 */
	public void delFile(String path) {
		delete(new File(path));
	}

	private void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are deleted first because File.delete fails on a non-empty directory.
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * 目录大小，单位MB
	 */
	public static double getDirSize(File dir) {
		// For example, 3,145,728 bytes gives 3.0.
		return getBytes(dir) / 1024.0 / 1024.0;
	}

	private static long getBytes(File file) {
		File[] children = file.listFiles();
		// listFiles gives null for a plain file, so its length is counted directly.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getBytes(child);
		}
		return size;
	}

	/**
	 * 文章缓存文件路径，与ContentService保存时的目录一致
	 */
	public String getArticle(String suuid, String categoryid, String infoid) {
		// suuid "s1", categoryid "2" and infoid "7" yield SYSTEM_ARTICLEPATH/s1/res2/info7/7.html.
		return Constants.SYSTEM_ARTICLEPATH + "/" + suuid + "/res" + categoryid + "/info" + infoid + "/" + infoid + ".html";
	}

	/**
	 * 读取文本文件，文件不存在时返回""
	 */
	public String readTxtFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				int n;
				// read may return fewer bytes than asked, so this loops until the buffer is full
				// or the stream ends.
				while (read < data.length && (n = in.read(data, read, data.length - read)) > 0) {
					read += n;
				}
				return new String(data, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 保存文本到 dir/fileName
	 */
	public void saveTxtFile(String content, String dir, String fileName) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		try {
			// An existing file of the same name is overwritten.
			OutputStream out = new FileOutputStream(new File(folder, fileName));
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
