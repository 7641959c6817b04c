/*
 * Measures and clears the app's on-disk cache off the UI thread and reports to the caller's
 * Handler. Both tasks are inner classes that read the outer instance's Handler and FileUtils, so
 * they are created through a SettingService instance and started with execute(). The size task
 * posts the summed size of the picture, article and download folders. The clear task posts an
 * empty message after passing the three folders to delFile.
 */
package com.eldero.model.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.eldero.util.Constants;
import com.eldero.util.FileUtils;

import java.io.File;

public class SettingService
{
	FileUtils fileUtil =new FileUtils();

	private Handler mHandler;
	public SettingService(Handler mHandler)
	{
		this.mHandler = mHandler;
	}

	public class GetCacheSize extends AsyncTask<String, Integer, String>
	{
		private double cacheSize;

		@Override
		protected String doInBackground(String... params)
		{
			// A missing folder is created before it is measured. The article and download folders
			// below follow the same pattern.
			File headdir = new File(Constants.SYSTEM_INFOPICPATH);
			if (!headdir.exists())
			{
				headdir.mkdirs();
			}
			
			
			double headsize = FileUtils.getDirSize(headdir);

			File articledir = new File(Constants.SYSTEM_ARTICLEPATH);
			if (!articledir.exists())
			{
				articledir.mkdirs();
			}
		
			double articlesize = FileUtils.getDirSize(articledir);
			
			File downloaddir = new File(Constants.SYSTEM_DOWNLOADPATH);
			if (!downloaddir.exists())
			{
				downloaddir.mkdirs();
			}
			
			double rmipsize = FileUtils.getDirSize(downloaddir);
			

			cacheSize = headsize +  articlesize +rmipsize ;

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// This runs on the UI thread after doInBackground. The total travels in obj under the
			// FAIL code, and nothing is sent when no Handler was given.
			Message mes = new Message();
			mes.what = Constants.FAIL;
			mes.obj = cacheSize;
			if(mHandler!=null){
			   mHandler.sendMessage(mes);
			}
		}
	}

	public class ClearCache extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{

			fileUtil.delFile(
					Constants.SYSTEM_INFOPICPATH);
			fileUtil.delFile(Constants.SYSTEM_ARTICLEPATH);
			fileUtil.delFile(Constants.SYSTEM_DOWNLOADPATH);
			// The result is fixed, so onPostExecute sends the OTHER message whenever a Handler
			// exists.
			return "success";
		}

		@Override
		protected void onPostExecute(String result)
		{
			if ("success".equals(result))
			{
				Message mes = new Message();
				mes.what = Constants.OTHER;
				if(mHandler!=null){
					mHandler.sendMessage(mes);
				}
			}
			super.onPostExecute(result);
		}
	}

}
