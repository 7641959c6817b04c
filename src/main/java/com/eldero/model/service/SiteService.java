/*
 * Wraps local site storage and two server calls for one site: global parameters and user
 * activation. A request method stores the site, and for activation the state, in fields. It builds
 * the URL through GetRequestUrl and starts a background request, passing a TYPE_ code and this
 * object as listener. onSuccess or onFail later gets that code back and either hands the JSON to
 * ParserSite or posts a FAIL or BADNET message. Replies are paired with whatever was requested
 * last on this instance.
 */
package com.eldero.model.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.isms.activity.CategoryManage;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dao.SiteData;
import com.eldero.model.dataparser.ParserSite;
import com.eldero.model.entity.SiteEntity;
import com.eldero.util.Constant;
import com.eldero.util.Constants;
import com.eldero.util.GetRequestUrl;
import com.eldero.util.httpRequest.NetRequestListener;
import com.eldero.util.httpRequest.NetRequestOnThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SiteService implements NetRequestListener{
	SiteData siteData;
    private SiteEntity mSiteEntity = new SiteEntity();
    private Context mContext;
    private Handler mHandler;
    /**
     * Holds the state passed to the last activation request. Activation replies are reported only
     * when it is 1.
     */
    private int mState;
    /**
     * Leaves siteData and mContext null, so the lookup methods and reply handling need one of the
     * Context constructors.
     */
    public SiteService() {
		
	}
    public SiteService(Context context){
        this.mContext = context;
        siteData = new SiteData(mContext);
    }
    public SiteService(Context context,Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
        siteData = new SiteData(mContext);
    }

    //全局参数
    public  void requestServerPar(SiteEntity siteEntity){
    	 // Kept for onSuccess, which passes it to ParserSite.parserServer. GetRequestUrl returns
    	 // an empty string when the site has no URL.
    	 mSiteEntity = siteEntity;
        String url = GetRequestUrl.getInstance().getServerPar(siteEntity);
        System.out.println("全局参数url=============>"+url );
        NetRequestOnThread.getRequestOnThread(url, Constants.TYPE_SERVERPAR, this);
    }
    //app用户激活
    public   void requestUserActivate(SiteEntity siteEntity, int state,String appid,String userid,String channelid){
    	mSiteEntity = siteEntity;
    	  mState = state;
        String url = GetRequestUrl.getInstance().getUserActivate(siteEntity);
        // Activation is a POST: the URL carries only the path. Every field goes in the form map,
        // including the device UUID and the flag Constants.first, with state sent as decimal text
        // (1 becomes "1").
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("security_code", siteEntity.getSecuritycode());
        paramsMap.put("client_type", "1");
        paramsMap.put("uuid", Constants.UUID);
        paramsMap.put("uname", siteEntity.getName());
        paramsMap.put("state", state+"");
        paramsMap.put("appid", appid);
        paramsMap.put("channelid", channelid);
        paramsMap.put("userid", userid);
        paramsMap.put("first",  Constants.first);
        NetRequestOnThread.postRequestOnThread(url, paramsMap, Constants.TYPE_USERACTIVATE, this );
    }


   //读取所有站点信息
    public ArrayList<SiteEntity> getSiteInfo()
    {
        return siteData.searchSiteInfo();
    }
    //根据suuid查找站点
    public SiteEntity getSite(String suuid){
        return siteData.searchSite(suuid);
    }
    //删除站点
    public void deleteSite(String suuid){
    	siteData.deleteSite(suuid);    
    }
    //判断url是否存在
    public boolean isExist(String url){
    	return siteData.isExist(url);
    }


    @Override
    public void onSuccess(Bundle values, int requestCode) {

        String json = values.getString(Constant.JSON_BACK);
        System.out.println("json======>"+json);
        // A null, empty or errorCode-bearing body counts as failure. The null test comes first, so
        // contains is never called on null.
        if(json == null ||json.contains("errorCode") ||"".equals(json)){
            if(requestCode == Constants.TYPE_SERVERPAR){
                Message msg =new Message();
                msg.what = Constants.FAIL;
                msg.obj = mContext.getString(R.string.QR_error);
                if(mHandler!= null){
                    mHandler.sendMessage(msg);
                }
            }else if(requestCode == Constants.TYPE_USERACTIVATE){
                // Activation failures are reported only for state 1, and through CategoryManage's
                // static handler rather than mHandler, so that handler has to be set by then.
                if(mState == 1)
                {
                	Message msg =new Message();
                	msg.what = Constants.FAIL;
                	CategoryManage.handler.sendMessage(msg);
                }

            }
        }else{
            // ParserSite gets the same Context and Handler, so parsed results reach the same
            // receiver as the errors above.
            ParserSite parserSite = new ParserSite(mContext,mHandler);

            if(requestCode == Constants.TYPE_SERVERPAR){ //全局参数
                parserSite.parserServer(json,mSiteEntity);
            }else if(requestCode == Constants.TYPE_USERACTIVATE){				//激活


                parserSite.parserUserActivate(json,mSiteEntity,mState);

            }
        }
    }

    @Override
    public void onFail(Bundle values, int requestCode) {
        if(requestCode == Constants.TYPE_SERVERPAR){
            Message msg =new Message();
            msg.what = Constants.BADNET;
            // The text is taken from the bundle in this order. The bad-network flag wins, an empty
            // server error means no data, and an absent one means timeout. Any other server error
            // leaves obj null.
            if(Constant.BAD_NetWork.equals(values.getString(Constant.BAD_NetWork))){
                msg.obj = mContext.getString(R.string.bad_net_warning);
            }else if("".equals(values.getString(Constant.SERVER_ERROR))){
                msg.obj = mContext.getString(R.string.no_data);
            }else if(values.getString(Constant.SERVER_ERROR)==null){
                msg.obj = mContext.getString(R.string.request_outtime);
            }
            if(mHandler!=null){
                mHandler.sendMessage(msg);
            }
        }else if (requestCode == Constants.TYPE_USERACTIVATE){
            if(mState == 1){
                Message msg =new Message();
                msg.what = Constants.BADNET;
                if(Constant.BAD_NetWork.equals(values.getString(Constant.BAD_NetWork))){
                    msg.obj = mContext.getString(R.string.bad_net_warning);
                }else if("".equals(values.getString(Constant.SERVER_ERROR))){
                    msg.obj = mContext.getString(R.string.no_data);
                }else if(values.getString(Constant.SERVER_ERROR)==null){
                    msg.obj = mContext.getString(R.string.request_outtime);
                }
                CategoryManage.handler.sendMessage(msg);
            }

        }
    }
}
