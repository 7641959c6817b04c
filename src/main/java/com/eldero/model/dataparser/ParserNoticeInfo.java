/*
 * Parses a site's notice-list reply, a JSON array whose objects may hold a key, a havemore value
 * and an infos list. A key that differs from the site's stored one resets the site: the key is
 * replaced, notice and article rows are deleted and the site's article folder is removed. The
 * havemore value is stored per site through SiteData. Each unseen notice is then inserted and
 * SUCCESS is sent, while other replies go to parserError.
 */
package com.eldero.model.dataparser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldero.model.dao.InfoData;
import com.eldero.model.dao.NoticeInfoData;
import com.eldero.model.dao.SiteData;
import com.eldero.model.entity.InfoEntity;
import com.eldero.util.Constants;
import com.eldero.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析新着JSON
 */
public class ParserNoticeInfo {

	private NoticeInfoData noticeInfoData;
	private SiteData siteData;
	private InfoData infoData;
	private Handler mHandler;

	public ParserNoticeInfo(Context context, Handler handler) {
		noticeInfoData = new NoticeInfoData(context);
		siteData = new SiteData(context);
		infoData = new InfoData(context);
		this.mHandler = handler;
	}

	/**
	 * 解析新着列表json数据
	 * 
	 * @param jsonString
	 */
	public void parserNoticeInfo(String jsonString, String suuid) {
		try {
			JSONArray noticeInfoArray = new JSONArray(jsonString);
				for (int j = 0; j < noticeInfoArray.length(); j++) {
					JSONObject noticeInfoObject = new JSONObject(noticeInfoArray.get(j).toString());
					if(!noticeInfoObject.isNull("key")){
						String siteKey = siteData.getSiteKey(suuid);
						String key = noticeInfoObject.getString("key");
						// key comes from the reply and is never null here, so a missing stored
						// site key also counts as a change and triggers the reset.
						if (!key.equals(siteKey)) {
							//更新站点key值
							siteData.updateSiteKey(key, suuid);
							//删除数据库该站点的新着信息
							noticeInfoData.deleteNotice(suuid);
							//删除数据库该站点的所有信息
							infoData.deleteInfoBySuuid(suuid);
							//删除该站点对应的文件
							FileUtils f = new FileUtils();
							f.delFile(Constants.SYSTEM_ARTICLEPATH + "/" + suuid);
						}
					}
					
					if (!noticeInfoObject.isNull("havemore")) {
						// Read as a string and stored as given, unlike ParserInfo, which turns it
						// into a static boolean.
						String havemore = noticeInfoObject.getString("havemore");
						siteData.updateHavemore(havemore, suuid);
					}
					if (!noticeInfoObject.isNull("infos")) {
						JSONArray dataArray = noticeInfoObject.getJSONArray("infos");
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject dataObject = new JSONObject(dataArray.get(i).toString());
							InfoEntity noticeEntity = new InfoEntity();
							if (!dataObject.isNull("id")) {
								noticeEntity.setInfoid(dataObject.getString("id"));
							}
							if (!dataObject.isNull("clasid")) {
								noticeEntity.setCategoryid(dataObject.getString("clasid"));
							}
							// The site id comes from the caller, not the reply, so every notice is
							// filed under the site that was requested.
							noticeEntity.setSuuid(suuid);
							if (!dataObject.isNull("title")) {
								noticeEntity.setTitle(dataObject.getString("title"));
							}
							if (!dataObject.isNull("sendtime")) {
								noticeEntity.setSendtime(dataObject.getString("sendtime"));
							}
							
							if (!dataObject.isNull("createtime")) {
								noticeEntity.setCreatetime(dataObject.getString("createtime"));
							}
							if (!dataObject.isNull("source")) {
								noticeEntity.setSource(dataObject.getString("source"));
							}
							
							if (!dataObject.isNull("yurl")) {
								noticeEntity.setYurl(dataObject.getString("yurl"));
							}
							// 是否是重要新闻
							if (!dataObject.isNull("isimportant")) {
								noticeEntity.setImportant(dataObject.getString("isimportant"));
							}
							
							//分享的地址
							if (!dataObject.isNull("shurl")) {
								noticeEntity.setShareUrl(dataObject.getString("shurl"));
							}
							
							// 存储信息
							if (!noticeInfoData.isExist(noticeEntity.getInfoid(), suuid)) {
								// Existing notices are left unchanged. When a key change has just
								// emptied the table, every item in this reply is new and is
								// inserted.
								noticeInfoData.insertInfo(noticeEntity);
							}
						}
					}
				}

			Message msg = new Message();
			msg.what = Constants.SUCCESS;
			if(mHandler!=null){
				mHandler.sendMessage(msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// An error object is not an array, so it lands here and is reported by parserError,
			// as is a reply that is neither.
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
			// Only an object with result "false" produces a message, and any other object makes
			// this method send nothing.
			if (!jsonObject.isNull("result") && "false".equals(jsonObject.getString("result"))) {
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
			// Text that is neither an array nor an object ends here, and FAIL is sent with no
			// error text.
			e.printStackTrace();
			Message msg = new Message();
			msg.what = Constants.FAIL;
			if(mHandler!=null){
				mHandler.sendMessage(msg);
			}
		}
	}
}
