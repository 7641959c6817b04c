/*
 * Serves information lists per site and category, from the local database for paging and from the
 * server for refreshes. Before a list request, requestInfo gathers the category ids, stored keys,
 * per-category timestamps and third-party value, then requests on a background thread with this
 * object as listener. The category and site of the latest request are kept in fields that
 * onSuccess reads when handing the JSON to ParserInfo. Failures become Handler messages.
 */
package com.eldero.model.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dao.InfoData;
import com.eldero.model.dao.SiteData;
import com.eldero.model.dataparser.ParserInfo;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.entity.InfoEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.util.Constant;
import com.eldero.util.Constants;
import com.eldero.util.GetRequestUrl;
import com.eldero.util.httpRequest.NetRequestListener;
import com.eldero.util.httpRequest.NetRequestOnThread;

import java.util.ArrayList;

public class InfoService implements NetRequestListener {
	private Handler mHandler;
	private InfoData infoData;
	private SiteData siteData;
	private Context mContext;
	/**
	 * These fields are overwritten by each requestInfo call, so a reply is parsed against the most
	 * recent request's category and site.
	 */
	private String mCategoryid;
	private SiteEntity mSiteEntity;
	
	/**
	 * This constructor leaves infoData and siteData null, so the data methods need one of the
	 * Context constructors.
	 */
	public InfoService() {
		super();
	}

	/**
	 * Without a Handler, request outcomes are not reported to any caller.
	 */
	public InfoService(Context context) {
		super();
		mContext = context;
		infoData = new InfoData(context);
		siteData = new SiteData(context);
	}
	public InfoService(Context context , Handler handler) {
		super();
		mContext = context;
		mHandler = handler;
		siteData = new SiteData(context);
		infoData = new InfoData(context);
	}
	
	public ArrayList<InfoEntity> getInfoList(String suuid, String categoryid, int nowpage) {
		// Pages are ten rows long.
		int count = 10;
		return infoData.searchInfo(suuid, categoryid, count, nowpage) ;
	}
	
	//已删除的信息放到表中
	public void insertInfoDelete(InfoEntity info_delete){
		// An item is stored in the deleted table only if it is not already present there.
		if(!infoData.isInfoExist(info_delete.getInfoid(),info_delete.getSuuid())){
			infoData.insertInfoDelete(info_delete);
		}
	}
	
	//点击更新readflag
	public void updateInfo(String infoid , String suuid){
		infoData.updateInfo(infoid, suuid);
	}
	
	//删除后点击更新readflag
	public void updateInfo_delete(String infoid , String suuid){
		infoData.updateInfoDelete(infoid, suuid);
	}
	
	//回收站列表
	public ArrayList<InfoEntity> getRecycleInfoList( int nowpage) {
		int count = 10;
		return infoData.searchRecycleInfo(count, nowpage) ;
	}
	//回收站
	public String getInfoids(String suuid){
		return infoData.getInfoids(suuid);
	}
	//清空回收站后删除数据库中记录
	public void deleteInfo(String suuid){
		infoData.deleteInfo(suuid);
	}
	
	public void requestInfo(SiteEntity siteEntity , CategoryEntity categoryEntity ,int flag, int together ,String timestamp) {	
		
		mSiteEntity = siteEntity ;
		mCategoryid = categoryEntity.getCategoryid();
		int count = 10;
		String categotyids ="";
		String ckeys = "";
		categotyids = infoData.getCategoryIds(mCategoryid,siteEntity.getSuuid());
		
		//拿到之前存的key
		if(!"0".equals(mCategoryid)){
			ckeys = infoData.getKeys(categotyids,siteEntity.getSuuid());
		}else{
			ckeys = siteData.getSiteKey(siteEntity.getSuuid());
		}
		System.out.println("******请求列表的key=====>"+ckeys);
		
		String timestamps = "";
		// When together is 1, the caller's timestamp is sent unchanged. Otherwise, one timestamp
		// per category id is looked up, with flag 1 passing true to getTimes.
		if(together==1){
			timestamps = timestamp;
		}else{
			//根据栏目id存放相对应的时间戳
			String[] str = categotyids.split(",");
			if(flag ==1){
				// For ids "3,7", this builds "t3,t7". A single id is looked up directly without
				// splitting.
				if(str.length>1){
					for(int i=0;i<str.length;i++){
						timestamps += infoData.getTimes(siteEntity.getSuuid(), str[i], true)+",";
					}
					if(!timestamps.equals("")){
						timestamps = timestamps.substring(0, timestamps.length()-1);
					}
				}else{
					timestamps = infoData.getTimes(siteEntity.getSuuid(), categotyids, true);
				}
			}else {
				if(str.length>1){
					for(int i=0;i<str.length;i++){
						timestamps += infoData.getTimes(siteEntity.getSuuid(), str[i], false)+",";
					}
					if(!timestamps.equals("")){
						timestamps = timestamps.substring(0, timestamps.length()-1);
					}
				}else{
					timestamps = infoData.getTimes(siteEntity.getSuuid(), categotyids, false);
				}
			}
		}
		
		String third = infoData.getThird(categoryEntity, categotyids,siteEntity.getSuuid());
		
		String requestUrl = GetRequestUrl.getInstance().getInfolist(siteEntity, categotyids, count, together, ckeys, timestamps, flag,third);
		System.out.println("信息列表url==========>"+requestUrl);
		// requestCode 参数，根据该值确定是哪个请求返回的结果
		NetRequestOnThread.getRequestOnThread(requestUrl, Constants.TYPE_INFO, this);	

	}

	
	@Override
	public void onSuccess(Bundle values, int requestCode) {
		String jsonDate = values.getString(Constant.JSON_BACK);
		
		// A null, empty or error-carrying reply sends Constants.FAIL with no text.
		if (jsonDate == null || jsonDate.contains("errorCode")||"".equals(jsonDate)) {
			Message msg = new Message();
			msg.what = Constants.FAIL;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		} else {
			if (requestCode == Constants.TYPE_INFO) {
				ParserInfo parserInfo = new ParserInfo(mContext,mHandler);
				parserInfo.parserInfo(jsonDate,mCategoryid,mSiteEntity.getSuuid());
			}
		}
	}


	@Override
	public void onFail(Bundle values, int requestCode) {
		Message msg = new Message();
		msg.what = Constants.BADNET;
		// The message text is chosen in order: bad network, then an empty server error meaning no
		// data, then a missing server error meaning timeout. Any other case sends BADNET with a
		// null obj.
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
	
}
