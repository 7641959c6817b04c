/*
 * Serves notice items across a site. It pages them from the local NoticeInfoData table and
 * requests fresh ones from the server through getInfolistByFlag. Each request uses the site's
 * stored key, the notice category ids and the third-party value. An anonymous listener parses
 * replies with ParserNoticeInfo, or turns failures into Handler messages. Nothing about a request
 * is stored on the instance; the callback reads the site from the call's own parameter.
 */
package com.eldero.model.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dao.NoticeInfoData;
import com.eldero.model.dao.SiteData;
import com.eldero.model.dataparser.ParserNoticeInfo;
import com.eldero.model.entity.InfoEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.util.Constant;
import com.eldero.util.Constants;
import com.eldero.util.GetRequestUrl;
import com.eldero.util.httpRequest.NetRequestListener;
import com.eldero.util.httpRequest.NetRequestOnThread;

import java.util.ArrayList;

public class  NoticeInfoService {
	private Handler mHandler;
	private NoticeInfoData noticeInfoData;
	private SiteData siteData;
	private Context mContext;
	
	
	/**
	 * The no-argument form leaves the data objects null, so only the Context constructors give a
	 * usable service.
	 */
	public NoticeInfoService() {
		super();
	}

	public NoticeInfoService(Context context) {
		super();
		mContext = context;
		noticeInfoData = new NoticeInfoData(mContext);
		siteData = new SiteData(mContext);
	}
	public NoticeInfoService(Context context , Handler handler) {
		super();
		mContext = context;
		mHandler = handler;
		noticeInfoData = new NoticeInfoData(mContext);
		siteData = new SiteData(context);
	}
	
	public ArrayList<InfoEntity> getNoticeInfo(int nowpage,int important) {
		// Pages are ten rows long, filtered by the important flag passed through to the table.
		int count = 10;
		return noticeInfoData.getNoticeInfo(count, nowpage,important);
	}
	public void updateInfo(String infoid , String suuid){
		noticeInfoData.updateInfo(infoid, suuid);
	}
	public void deleteNoticeInfo(String suuid){
		noticeInfoData.deleteNotice(suuid);
	}

	/**
	 * Unlike the list request in InfoService, the caller's timestamp is always sent as given, and
	 * the key is always the site-wide key.
	 */
	public void requestNoticeInfo(SiteEntity siteEntity ,int flag ,int together,String timestamp,int infoFlag) {
		int count = 10;
		String categotyids = noticeInfoData.getCategoryIds(siteEntity.getSuuid());
		String third = noticeInfoData.getThird(siteEntity.getSuuid());
		String keyInDb = siteData.getSiteKey(siteEntity.getSuuid());
		
		String requestUrl = GetRequestUrl.getInstance().getInfolistByFlag(siteEntity, categotyids, count, together, keyInDb, timestamp, flag,third,infoFlag);
		NetRequestOnThread.getRequestOnThread(requestUrl, Constants.TYPE_NOTICE, new NetRequestListener() {
			
			@Override
			public void onSuccess(Bundle values, int requestCode) {
				String jsonDate = values.getString(Constant.JSON_BACK);
				// A null, empty or error-carrying reply sends Constants.FAIL. Only replies tagged
				// Constants.TYPE_NOTICE are parsed.
				if (jsonDate == null || jsonDate.contains("errorCode")||"".equals(jsonDate)) {
					Message msg = new Message();
					msg.what = Constants.FAIL;
					if (mHandler != null) {
						mHandler.sendMessage(msg);
					}
				} else {
					if (requestCode == Constants.TYPE_NOTICE) {
						ParserNoticeInfo parserNoticeInfo = new ParserNoticeInfo(mContext,mHandler);
						parserNoticeInfo.parserNoticeInfo(jsonDate,siteEntity.getSuuid());
					}
				}
			}
			
			@Override
			public void onFail(Bundle values, int requestCode) {
				Message msg = new Message();
				msg.what = Constants.BADNET;
				// The failure text is chosen in the same order as for information lists; an
				// unmatched case sends BADNET with a null obj.
				if (Constant.BAD_NetWork.equals(values.getString(Constant.BAD_NetWork))) {
					msg.obj =  mContext.getString(R.string.bad_net_warning);
				} else if ("".equals(values.getString(Constant.SERVER_ERROR))) {
					msg.obj =  mContext.getString(R.string.no_data);
				}else if ( values.getString(Constant.SERVER_ERROR) == null) {
					msg.obj =  mContext.getString(R.string.request_outtime);
				} 
				if(mHandler != null){
					mHandler.sendMessage(msg);
				}
			}
		});
	}

}
