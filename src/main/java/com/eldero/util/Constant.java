/*
 * Holds process-wide settings in static fields and sets up shared libraries once at start-up.
 * initBasePlatform must run first: it stores the package name and Context that initImageLoader,
 * initCachePath and Constants.UUID read, then builds the cache folder tree and starts ShareSDK.
 * computeDeviceResolution fills in the screen size separately, from an Activity.
 */
package com.eldero.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

@SuppressLint("SdCardPath") public class Constant
{
	public static boolean isActive = true;
	public static String SYSTEM_SDCARDPATH;
	public static String SYSTEM_SPLASHPATH;
	public static String SYSTEM_INFOPICPATH;
	public static String SYSTEM_DOWNLOADPATH;
	public static String SYSTEM_ARTICLEPATH;

	public static int PHONE_WIDTH;
	public static int PHONE_HEIGHT;

	/**
	 * Bundle keys the network callbacks use for the reply body, the bad-network flag and the
	 * server error text.
	 */
	public static String JSON_BACK = "jsonBack";
	public static String BAD_NetWork = "badNetWork";
	public static String SERVER_ERROR = "serverError";

	public static String PACKAGENAME ;
	public static Context context;

	/**
	 * 初始化ShareSDK，图片imageloader 缓存
	 * @param packageName 项目包名
	 * @param context     实例
	 */
	public static void initBasePlatform(String packageName,Context context)
	{
		PACKAGENAME = packageName;
		Constant.context = context;
		// Context and PACKAGENAME are assigned before the two init calls below because those calls
		// read them.
		initImageLoader();
		initCachePath();
		ShareSDK.initSDK(context);
		
	}

	public static void initCachePath()
	{
		// With package a.b the root is /mnt/sdcard/Android/data/a.b/cache/eldero/, and the splash
		// folder is that root plus picture/splash/.
		SYSTEM_SDCARDPATH = "/mnt/sdcard/Android/data/"+ PACKAGENAME + "/cache/eldero/";
		SYSTEM_SPLASHPATH = SYSTEM_SDCARDPATH + "picture/splash/";
		SYSTEM_INFOPICPATH = SYSTEM_SDCARDPATH + "picture/infopic/";
		SYSTEM_DOWNLOADPATH = SYSTEM_SDCARDPATH +"download/";
		SYSTEM_ARTICLEPATH = SYSTEM_SDCARDPATH + "article/";

		File sdcardFile = new File(SYSTEM_SDCARDPATH);
		if (!sdcardFile.exists())
		{
			sdcardFile.mkdirs();
		}
		
		File splashFile = new File(SYSTEM_SPLASHPATH);
		if (!splashFile.exists())
		{
			splashFile.mkdirs();
		}
		
		File infoPicFile = new File(SYSTEM_INFOPICPATH);
		if (!infoPicFile.exists())
		{
			infoPicFile.mkdirs();
		}
		
		File downloadFile = new File(SYSTEM_DOWNLOADPATH);
		if (!downloadFile.exists())
		{
			downloadFile.mkdirs();
		}
		
		File articleFile = new File(SYSTEM_ARTICLEPATH);
		if (!articleFile.exists())
		{
			articleFile.mkdirs();
		}
	}

	public static void initImageLoader()
	{
		// Four loader threads take tasks first-in first-out, and each image is kept in memory at
		// one size only.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(4)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	public static void computeDeviceResolution(Activity activity)
	{

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These hold the pixel size of the default display. Both stay 0 until this method is
		// called.
		PHONE_WIDTH = dm.widthPixels;
		PHONE_HEIGHT = dm.heightPixels;
	}

}
