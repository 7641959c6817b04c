/*
 * A thin static front over the shared ImageLoader, using one fixed set of display options, with
 * helpers to drop the memory cache and to write a Bitmap to a file. The display calls depend on
 * the loader having been configured by Constant.initImageLoader.
 */
package com.eldero.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoadUtil {

	private static ImageLoader imageLoader =  ImageLoader.getInstance();
	/**
	 * Shared by all display calls: images are cached in memory, oriented by EXIF data, scaled
	 * exactly to the view, and drawn with a corner radius of 0.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
	
	public static void loadNetImage(String url,ImageView imageView,SimpleImageLoadingListener listener){
		imageLoader.displayImage(url, imageView, options, listener);
		
	}

	public static void loadNetImage(String uri,ImageView imageView){
		imageLoader.displayImage(uri, imageView, options);
	}
	
	public static void loadNetImage(String uri,ImageView imageView,SimpleImageLoadingListener listener,ImageLoadingProgressListener progressListener){
		imageLoader.displayImage(uri, imageView, options, listener,progressListener);
	}
	
	public static void clearImageCache(){
		imageLoader.clearMemoryCache();
	}

	
	public static void saveImage(Bitmap bitmap, String localPath) throws IOException {
		File f = new File(localPath);
		// Returns false without error when the file already exists, and the stream below then
		// overwrites it. A missing parent folder makes this throw IOException.
		f.createNewFile();
		
		FileOutputStream fOut = new FileOutputStream(f);
		
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		// Flush and close sit in separate try blocks, so a failed flush still lets close run.
		try {
			fOut.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
