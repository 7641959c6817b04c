/*
 * Parses an article-list reply, a JSON array whose objects may carry a category id, a key, a
 * havemore flag and an infos list. A changed key first wipes cached articles and files, for the
 * whole site when categoryid is "0" or for one category otherwise. New articles are then inserted
 * if their id is not yet stored. The havemore flags set the static Constants.havemore, and SUCCESS
 * goes to the handler. A reply that is not an array is passed to parserError, which reports a
 * server error or malformed text as FAIL.
 */
package com.eldero.model.dataparser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.model.dao.CategoryUnsubData;
import com.eldero.model.dao.InfoData;
import com.eldero.model.dao.NoticeInfoData;
import com.eldero.model.dao.SiteData;
import com.eldero.model.entity.CategoryUnsubEntity;
import com.eldero.model.entity.InfoEntity;
import com.eldero.util.Constants;
import com.eldero.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析文章列表JSON
 */
public class ParserInfo {

	private InfoData infoData;
	private Handler mHandler;
	/**
	 * Reset at the start of each call, so Constants.havemore follows the latest reply only.
	 */
	boolean flag = false;
	private SiteData siteData;
	private NoticeInfoData noticeInfoData;
	private CategoryUnsubData categoryUnsubData;
	
	public ParserInfo(Context context, Handler handler) {
		infoData = new InfoData(context);
		siteData = new SiteData(context);
		noticeInfoData = new NoticeInfoData(context);
		categoryUnsubData = new CategoryUnsubData(context);
		this.mHandler = handler;
	}

	/**
	 * 解析文章列表json数据
	 * 
	 * @param jsonString
	 * @param suuid：站点id
	 */
	public void parserInfo(String jsonString, String categoryid, String suuid) {
		flag = false;
		try {
			// Kept across elements, so an element without cid uses the last cid seen before it, or
			// the empty string if none came yet.
			String myCid = "";
			JSONArray infoArray = new JSONArray(jsonString);
			for (int j = 0; j < infoArray.length(); j++) {
				JSONObject infoObject = new JSONObject(infoArray.get(j)
						.toString());
				if(!infoObject.isNull("cid")){
					myCid = infoObject.getString("cid");
				}
				// 新key
				if (!infoObject.isNull("key")) {
					System.out.println("******服务端返回的key=====>" + infoObject.getString("key"));
					String newkey = infoObject.getString("key");
					// A categoryid of "0" compares the site-wide key held by SiteData. Any other
					// value compares the per-category key from InfoData for the reply's cid.
					if("0".equals(categoryid)){
						//站点key对比
						String oldkey = siteData.getSiteKey(suuid);
						if (!oldkey.equals(newkey)) {
							siteData.updateSiteKey(newkey, suuid);
							//删除该站点信息和咨询
							infoData.deleteInfoBySuuid(suuid);
							FileUtils f = new FileUtils();
							// Site-wide reset: stored articles, the site's article directory and
							// its notice rows all go, so items inserted from infos below start a
							// fresh cache.
							f.delFile(Constants.SYSTEM_ARTICLEPATH + "/" + suuid);
							noticeInfoData.deleteNotice(suuid);
						}
					}else{
						//栏目key对比
						String oldkey = infoData.getKeys(myCid, suuid);
						if (!oldkey.equals(newkey)) {
							CategoryUnsubEntity categoryUnsubEntity = new CategoryUnsubEntity();
							categoryUnsubEntity.setCategoryid(myCid);
							categoryUnsubEntity.setSuuid(suuid);
							categoryUnsubEntity.setCkey(newkey);
							categoryUnsubData.updateKey(categoryUnsubEntity);
							//删除该栏目的信息即可
							infoData.deleteInfo(myCid, suuid);
							FileUtils f = new FileUtils();
							// Only this category's rows and its res<cid> folder under the site
							// directory are cleared, and other categories of the site keep their
							// cache.
							f.delFile(Constants.SYSTEM_ARTICLEPATH + "/" + suuid + "/res" + myCid);
						}
					}
				}

				// 是否有更多
				if (!infoObject.isNull("havemore")) {
					int havemore = infoObject.getInt("havemore");
					if (havemore == 1) {
						// The flag is only ever raised, so one element with havemore 1 makes the
						// whole reply count as having more, whatever the others say.
						flag = true;
					}
				}

				// 信息列表
				if (!infoObject.isNull("infos")) {
					JSONArray dataArray = infoObject.getJSONArray("infos");
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject dataObject = new JSONObject(dataArray.get(i)
								.toString());
						InfoEntity infoEntity = new InfoEntity();
						if (!dataObject.isNull("id")) {
							infoEntity.setInfoid(dataObject.getString("id"));
						}
						if (!dataObject.isNull("clasid")) {
							infoEntity.setCategoryid(dataObject.getString("clasid"));
						}
						// 站点id
						infoEntity.setSuuid(suuid);
						if (!dataObject.isNull("title")) {
							infoEntity.setTitle(dataObject.getString("title"));
						}
						if (!dataObject.isNull("sendtime")) {
							infoEntity.setSendtime(dataObject.getString("sendtime"));
						}
						if (!dataObject.isNull("createtime")) {
							infoEntity.setCreatetime(dataObject.getString("createtime"));
						}
						if (!dataObject.isNull("source")) {
							infoEntity.setSource(dataObject.getString("source"));
						}

						if (!dataObject.isNull("yurl")) {
							infoEntity.setYurl(dataObject.getString("yurl"));
						}
						if (!dataObject.isNull("lv1")) {
							infoEntity.setLv1(dataObject.getString("lv1"));
						}
						if (!dataObject.isNull("lv2")) {
							infoEntity.setLv2(dataObject.getString("lv2"));
						}
						if (!dataObject.isNull("shurl")) {
							infoEntity.setShareUrl(dataObject.getString("shurl"));
						}
						// 存储信息
						if (!infoData.isExist(infoEntity.getInfoid(), suuid)) {
							// Articles already stored are skipped, not updated. Changed fields for
							// a known id reach the database only after a key change has cleared
							// it.
							infoData.insertInfo(infoEntity);
						} 
					}
				}
			}
			
			if (flag) {
				// Written only after the loop completes. On a JSONException the previous value of
				// Constants.havemore is left in place.
				Constants.havemore = true;
			}else{
				Constants.havemore = false;
			}
			
			Message msg = new Message();
			msg.what = Constants.SUCCESS;
			if(mHandler!=null){
				mHandler.sendMessage(msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Covers any JSONException, including an error object that is not an array. Rows
			// written before the exception stay; a reply that is neither sends FAIL from parserError.
			parserError(jsonString);
		}

	}
	
	/**
	 * 解析错误信息json数据
	 * 
	 * @param jsonString
	 */
	public void parserError(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// If the text is an object whose result is not "false", no message is sent at all.
			if (!jsonObject.isNull("result") 
							&& "false".equals(jsonObject.getString("result"))) {
				Message msg = new Message();
				msg.what = Constants.FAIL;
				if (!jsonObject.isNull("error")) {
					msg.obj = jsonObject.getString("error");
				}
				if(mHandler!=null){
					mHandler.sendMessage(msg);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = Constants.FAIL;
			if(mHandler!=null){
				mHandler.sendMessage(msg);
			}
		}
	}
}
