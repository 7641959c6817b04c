/*
 * Parses two kinds of site replies. parserServer copies suuid, name and icon from the reply into
 * the caller's SiteEntity, inserts or updates it by URL and sends OTHER, or FAIL on a server error
 * or bad JSON. parserUserActivate handles the result of activating or deactivating a user on a
 * site. It saves the activated site or deletes a deactivated one, and it reports through static
 * handlers of activity classes instead of mHandler.
 */
package com.eldero.model.dataparser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eldero.android.isms.activity.CategoryManage;
import com.eldero.android.isms.activity.CategoryManageDetails;
import com.eldero.android.isms.activity.method.DeleteSiteMethod;
import com.eldero.model.dao.SiteData;
import com.eldero.model.entity.SiteEntity;
import com.eldero.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析站点JSON
 */
public class ParserSite {

	private Context mContext;
	private Handler mHandler;
	SiteData siteData;

	public ParserSite(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		siteData = new SiteData(mContext);
	}

	/**
	 * 解析站点json数据
	 * 
	 * @param jsonString
	 * @param mSiteEntity
	 */
	public void parserServer(String jsonString, SiteEntity mSiteEntity) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (!jsonObject.isNull("result") 
							&& "false".equals(jsonObject.getString("result"))) {
				Message msg = new Message();
				msg.what = Constants.FAIL;
				if (!jsonObject.isNull("error")) {
					msg.obj = jsonObject.getString("error");
				}
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			} else {
				if (!jsonObject.isNull("suuid")) {
					mSiteEntity.setSuuid(jsonObject.getString("suuid"));
				}
				if (!jsonObject.isNull("sname")) {
					mSiteEntity.setSname(jsonObject.getString("sname"));
				}
				if (!jsonObject.isNull("icon")) {
					mSiteEntity.setIcon(jsonObject.getString("icon"));
				}
				
				// Existence is checked by URL, not suuid, so the caller must have set the entity's
				// URL. An existing row goes through updateServer and a new one through insertSite.
				if (!siteData.isExist(mSiteEntity.getUrl())) {
					siteData.insertSite(mSiteEntity);
				} else {
					siteData.updateServer(mSiteEntity);
				}
				Message msg = new Message();
				msg.what = Constants.OTHER;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = Constants.FAIL;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 用户激活是否成功的结果json数据
	 * @param json
	 * @param stateType：0-激活   1-取消激活
	 */
	public void parserUserActivate(String json, SiteEntity mSiteEntity, int stateType){
		Log.i("ckk", "-----json----->" + json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(!jsonObject.isNull("result")){
				String result = jsonObject.getString("result");
				if("true".equals(result)){  //返回成功
					if(stateType == 0){ //激活操作
						//修改是否激活标志位，并存储到数据库中
						mSiteEntity.setIsActivate(1);
						// The activation flag is set just before this, so the stored row records
						// it. Unlike updateServer above, updateUser is used here, and this path
						// sends no message.
						if (!siteData.isExist(mSiteEntity.getUrl())) {
							siteData.insertSite(mSiteEntity);
						} else {
							siteData.updateUser(mSiteEntity);
						}
					}else{ //取消激活操作
						DeleteSiteMethod deleteSiteMethod = new DeleteSiteMethod();
						// The site is deleted locally first. Only then is CategoryManageDetails
						// told, through its static handler.
						deleteSiteMethod.deleteSite(mContext, mSiteEntity.getSuuid());
						Message msg = new Message();
						msg.what = Constants.OTHER;
						CategoryManageDetails.deleteSiteHandler.sendMessage(msg);
					}
				}else if("false".equals(result)){  //返回失败
					// A failed activation (stateType 0) or a failure without error text sends
					// nothing. Only a failed deactivation with an error reaches CategoryManage.
					if(stateType == 1 && !jsonObject.isNull("error")){
						Message msg = new Message();
						msg.what = Constants.FAIL;
						msg.obj = jsonObject.getString("error");  //弹出用户激活失败的错误信息
						CategoryManage.handler.sendMessage(msg);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON is reported only for deactivation, as FAIL with no error text.
			if(stateType == 1){
				Message msg = new Message();
				msg.what = Constants.FAIL;
				CategoryManage.handler.sendMessage(msg);
			}
		}
		
	}
}
