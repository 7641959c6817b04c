/*
 * Builds request URLs for a site's server from a SiteEntity. Each site method returns an empty
 * string when the site URL is null or empty, and otherwise returns the base URL plus an interface
 * path. GET endpoints append security_code, client_type=1, the device UUID and the site name as
 * query text. POST endpoints (activation, receipt, classification switch) return the bare path and
 * leave parameters to the caller. getLogin takes its base URL directly and hashes the password
 * with md5 first.
 */
package com.eldero.util;

import com.eldero.model.entity.SiteEntity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GetRequestUrl {
	
	private static GetRequestUrl mRequest;
	
	public GetRequestUrl(String url) {
	}
	
	public GetRequestUrl() {
		
	}
	
	/**
	 * Created on the first call and reused afterwards. The class holds no state, so sharing one
	 * instance only saves allocations.
	 */
	public static GetRequestUrl getInstance(){
 		if(mRequest == null){
 			mRequest = new GetRequestUrl();
 		}
		return mRequest;
	}
	
	/**
	 * 更新版本
	 * 
	 * @param siteEntity
	 * @return
	 */
	public String getVersionUrl(SiteEntity siteEntity) {
		String url = "";
		// The site URL only decides whether a result is built. The address itself starts from
		// Constants.updataUrl, which already ends in a question mark.
		if (siteEntity.getUrl() != null && !"".equals(siteEntity.getUrl())) {
			url = Constants.updataUrl
				+	"security_code=" + siteEntity.getSecuritycode() + "&client_type=1"
				+ "&uuid=" + Constants.UUID + "&uname=" + siteEntity.getName()
				+ "&suuid=" + siteEntity.getSuuid();
		}
		return url;
	}
	
	/**
	 * 获取app全局参数
	 * 
	 * @param siteEntity
	 * @return
	 */
	public String getServerPar(SiteEntity siteEntity) {
		String url = "";
		if (siteEntity.getUrl() != null && !"".equals(siteEntity.getUrl())) {
			url = siteEntity.getUrl()
				+	"/interfaces/all/server_par.do?" +
				  "security_code=" + siteEntity.getSecuritycode() +"&client_type=1"
				+ "&uuid=" + Constants.UUID + "&uname=" + siteEntity.getName();
		}
		return url;
	}



	/**
	 * app用户激活
	 * 
	 * @param siteEntity
	 * @return
	 */
	public String getUserActivate(SiteEntity siteEntity) {
		String url = "";
		if (siteEntity.getUrl() != null && !"".equals(siteEntity.getUrl())) {
			url = siteEntity.getUrl()
				+	"/interfaces/user/user_activate.do";
		}
		return url;
	}

	/**
	 * 获取模块
	 * 
	 * @param siteEntity
	 * @param ckey
	 * @return
	 */
	public String getClassfications(SiteEntity siteEntity,int ckey) {
		String url = "";
		if (siteEntity.getUrl() != null && !"".equals(siteEntity.getUrl())) {
			url = siteEntity.getUrl()
				+	"/interfaces/clas/classfication_list.do?" +
				  "security_code=" + siteEntity.getSecuritycode() +"&client_type=1"
				+ "&uuid=" + Constants.UUID + "&uname=" + siteEntity.getName()
				+ "&parid=0&ckey="+ckey;
		}
		return url;
	}

	/**
	 * 获取列表
	 * 
	 * @param siteEntity
	 * @return
	 */
	public String getInfolist(SiteEntity siteEntity, String mIds,
			int len, int together,String key,String stamp,int flag,String referid) {
		String url = "";
		if (siteEntity.getUrl() != null && !"".equals(siteEntity.getUrl())) {
			url = siteEntity.getUrl()
				+	"/interfaces/info/classfication_infolist.do?" +
				  "security_code=" + siteEntity.getSecuritycode() +"&client_type=1"
				+ "&uuid=" + Constants.UUID + "&uname=" + siteEntity.getName()
				+ "&cids=" + mIds+ "&linage="+ len +"&together="+together+"&key="+key+"&timestamp="+stamp
				+ "&flag="+flag+"&third="+referid;
		}
		return url;
	}
	public String getInfolistByFlag(SiteEntity siteEntity, String mIds,
			int len, int together,String key,String stamp,int flag,String referid,int isimportant) {
		String url = "";
		if (siteEntity.getUrl() != null && !"".equals(siteEntity.getUrl())) {
			url = siteEntity.getUrl()
				+	"/interfaces/info/classfication_infolist.do?" +
				  "security_code=" + siteEntity.getSecuritycode() +"&client_type=1"
				+ "&uuid=" + Constants.UUID + "&uname=" + siteEntity.getName()
				+ "&cids=" + mIds+ "&linage="+ len +"&together="+together+"&key="+key+"&timestamp="+stamp
				+ "&flag="+flag+"&third="+referid+"&isimportant="+isimportant;
		}
		return url;
	}
	/**
	 * 获取正文
	 * 
	 * @return
	 */
	public String getContent(SiteEntity siteEntity, String infoId,String mReferid) {
		String url = "";
		if (siteEntity.getUrl() != null && !"".equals(siteEntity.getUrl())) {

			 url = siteEntity.getUrl()
				+ "/interfaces/info/info.do?"+
				"security_code=" + siteEntity.getSecuritycode() +"&client_type=1"
				 + "&uuid=" + Constants.UUID + "&uname=" + siteEntity.getName()
				 + "&infoid=" + infoId +"&third="+mReferid;
			
		}
		return url;
	}
	
	/**
	 * 点击量接口
	 * 
	 * @param siteEntity
	 * @return
	 */
	public String getReceipt(SiteEntity siteEntity) {
		String url = "";
		if (siteEntity.getUrl() != null && !"".equals(siteEntity.getUrl())) {
			url = siteEntity.getUrl()
				+	"/interfaces/info/receipt.do";
		}
		return url;
	}
	
	/**
	 * 获取点阅表信息
	 * 
	 * @param siteEntity
	 * @return
	 */
	public String getClassifySwitch(SiteEntity siteEntity) {
		String url = "";
		if (siteEntity.getUrl() != null && !"".equals(siteEntity.getUrl())) {
			url = siteEntity.getUrl()
				+"/interfaces/clas/classfication_switch.do";
		
		}
		return url;
	}
	/**
	 * 登录
	 * @param Url
	 * @param categoryid
	 * @param name
	 * @param pwd
	 * @param channleid
	 * @param userid
	 * @return
	 */
	public String getLogin(String Url,String categoryid,String name,String pwd ,String channleid,String userid) {
		String url = "";
		// The password is replaced by its lowercase hex MD5 before it goes into the query. A null
		// password makes md5 throw.
		pwd =	md5(pwd);
		url = Url+"/interfaces/thirdapp/login.do?"
			+"uname="+name+"&"+"pwd="+pwd+"&"+"channelid="+channleid+"&"+"userid="+userid+"&"+"classficationid"+"="+categoryid;
		return url;
	}
	public String md5(String string) {
	    byte[] hash;
	    try {
	        hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
	    } catch (NoSuchAlgorithmException e) {
	        // Both checked exceptions are rethrown as unchecked ones, so callers need no try
	        // block.
	        throw new RuntimeException("Huh, MD5 should be supported?", e);
	    } catch (UnsupportedEncodingException e) {
	        throw new RuntimeException("Huh, UTF-8 should be supported?", e);
	    }

	    StringBuilder hex = new StringBuilder(hash.length * 2);
	    for (byte b : hash) {
	        // Pads small bytes so each byte yields two characters: 0x0A gives 0a, not a. A 16-byte
	        // digest therefore always yields 32 characters.
	        if ((b & 0xFF) < 0x10) {
				hex.append("0");
			}
	        hex.append(Integer.toHexString(b & 0xFF));
	    }
	    return hex.toString();
	}

}
