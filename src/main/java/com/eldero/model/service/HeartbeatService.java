/*
 * Runs as an Android Service that, every 30 minutes, posts a heartbeat for each stored site to
 * that site's receipt URL. The heartbeat is an ordinary receipt form with state "2" and empty item
 * fields. Creation starts a worker thread that loops until interrupted. Destruction interrupts
 * that thread and clears Constants.isHeartbeat.
 */
package com.eldero.model.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.eldero.model.entity.SiteEntity;
import com.eldero.util.Constants;
import com.eldero.util.GetRequestUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HeartbeatService extends Service implements Runnable {
	private Thread mThread;
	// 发射服务器的路径
	private String mReceiptUrl;
	private ArrayList<SiteEntity> siteInfo;
	private SiteService siteService;

	@Override
	public void onCreate() {
		super.onCreate();

		siteService = new SiteService(this);

		mThread = new Thread(this);
		mThread.start();
	}

	public void run() {
		// The site list is reloaded on each pass, so sites added or removed are picked up at the
		// next heartbeat.
		while (true) {
			try {
				siteInfo = siteService.getSiteInfo();
				for(int i=0;i<siteInfo.size();i++){
					// Sites with a null or empty name are skipped.
					if(siteInfo.get(i).getName() != null && !"".equals(siteInfo.get(i).getName())){
						mReceiptUrl = GetRequestUrl.getInstance().getReceipt(siteInfo.get(i));
						
						Map<String,String> rawParams = new HashMap<String,String>();
						rawParams.put("security_code", siteInfo.get(i).getSecuritycode());
						rawParams.put("client_type", "1");
						rawParams.put("uuid", Constants.UUID);
						rawParams.put("uname", siteInfo.get(i).getName());
						rawParams.put("infoid", "");
						rawParams.put("state", "2");
						rawParams.put("content","");
						rawParams.put("third","");

						sendHeartbeatPackage(mReceiptUrl,rawParams);
					}
				}
				// Only this sleep ends the loop. If the interrupt arrives during a post, the
				// interrupted flag stays set and the next sleep throws at once.
				Thread.sleep(1000 * 60 * 30); // 每30分钟发送一次心跳包
			} catch (InterruptedException e) {
				e.printStackTrace();
				return; // 服务已销毁
			}
		}
	}

	@Override
	public void onDestroy() {
		mThread.interrupt();
		Constants.isHeartbeat = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 发送心跳包
	 */
	private void sendHeartbeatPackage(String url,Map<String,String> rawParams) {
		HttpPost httpPost = new HttpPost(url);
		DefaultHttpClient httpClient = new DefaultHttpClient ();
		HttpResponse httpResponse = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair> ();
			for(String key : rawParams.keySet()){  
				params.add(new BasicNameValuePair(key,rawParams.get(key)));
			}  
			httpPost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));  
			httpResponse = httpClient.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (httpResponse != null) {
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			
			if (responseCode == HttpStatus.SC_OK) {
				System.out.println("请求成功");
			} else {
				Log.i("@qi", "responseCode " + responseCode);
			}
			
		}
		// The connection manager is shut down on every path, including after an exception.
		httpClient.getConnectionManager().shutdown();
		
	}
}
