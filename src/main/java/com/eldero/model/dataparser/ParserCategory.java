/*
 * Parses a site's category-list reply and brings the local category tables into line with it. A
 * reply whose result is "false" yields a FAIL message carrying any error text. Otherwise the
 * server key is saved in the default SharedPreferences under the site id, the site's category rows
 * are replaced by the array, each listed category gets an unsubscribed-table row if it lacks one,
 * and SUCCESS is sent. A JSONException clears that saved key and sends FAIL, and rows written
 * before it stay.
 */
package com.eldero.model.dataparser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.eldero.model.dao.CategoryData;
import com.eldero.model.dao.CategoryUnsubData;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.entity.CategoryUnsubEntity;
import com.eldero.util.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析栏目JSON
 */
public class ParserCategory {

	private Context mContext;
	private Handler mHandler;
	
	/**
	 * Category DAO built once from the constructor's context and reused for every parse.
	 */
	private CategoryData categoryData;
	
	public ParserCategory(Context context, Handler handler){
		this.mContext = context;
		this.mHandler = handler;
		categoryData = new CategoryData(mContext);
	}

	/**
	 * 解析栏目json数据
	 * @param jsonString
	 * @param suuid：站点id
	 */
	public void parserClassify(String jsonString, String suuid) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// Only the string "false" counts as failure. org.json's getString turns a boolean
			// false into "false", so both forms match, and a reply without result is treated as
			// success.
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
			} else {
				/** 保存服务端key值 **/
				if (!jsonObject.isNull("ckey")) {
					SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(mContext);
					SharedPreferences.Editor edit = perferences.edit();
					// commit writes before parsing continues. The catch block below removes this
					// same entry, so a reply that fails midway leaves no key stored for the site.
					edit.putInt(suuid, jsonObject.getInt("ckey")).commit();
				}
				if (!jsonObject.isNull("classfications")) {
					JSONArray classifyArray = jsonObject .getJSONArray("classfications");
					// An empty or absent array leaves stored categories as they were, and SUCCESS is
					// still sent.
					if (classifyArray != null && classifyArray.length() > 0) {
						//在删除之前先获取之前的栏目id
						ArrayList<String> oldids = categoryData.getCategoryIds(suuid);
						// Clearing first means categories missing from the new array disappear for
						// this site. The id list read just above is only checked for being empty
						// below.
						categoryData.deleteCategory(suuid);
						for (int i = 0; i < classifyArray.length(); i++) {
							// Each element is re-parsed from its text, so an element that is not
							// an object throws and sends control to the catch block.
							JSONObject itemObject = new JSONObject(classifyArray.get(i).toString());
							CategoryEntity categoryEntity = new CategoryEntity();
							
							if (!itemObject.isNull("id")) {
								categoryEntity.setCategoryid(itemObject.getString("id"));
							}
							
							categoryEntity.setSuuid(suuid);
							
							if (!itemObject.isNull("name")) {
								categoryEntity.setName(itemObject.getString("name"));
							}
							if (!itemObject.isNull("parid")) {
								categoryEntity.setParid(itemObject.getString("parid"));
							}
							if (!itemObject.isNull("haveson")) {
								// getInt throws on a non-numeric value, which aborts the whole
								// loop through the catch block.
								categoryEntity.setHaveson(itemObject.getInt("haveson"));
							}
							if (!itemObject.isNull("ispublic")) {
								categoryEntity.setIspublic(itemObject.getInt("ispublic"));
							}
							if (!itemObject.isNull("lv1")) {
								categoryEntity.setLv1(itemObject.getString("lv1"));
							}
							if (!itemObject.isNull("lv2")) {
								categoryEntity.setLv2(itemObject.getString("lv2"));
							}
							if (!itemObject.isNull("lv")) {
								categoryEntity.setLv(itemObject.getString("lv"));
							}
							if (!itemObject.isNull("orderid")) {
								categoryEntity.setOrderid(itemObject.getString("orderid"));
							}
							
							// 存储时，先判断该栏目是否存在，不存在再存，存在则更新
							if (!categoryData.isExist(categoryEntity.getCategoryid(), suuid)) {
								categoryData.insertCategory(categoryEntity);
							} else {
								categoryData.updateCategory(categoryEntity);
							}
							// 存储未订阅的栏目表
							CategoryUnsubData categoryUnsubData = new CategoryUnsubData(mContext);
							//有老栏目时,未订阅表中不存在则按是否公开存储
							if(oldids != null && oldids.size()>0){
								// Existing unsubscribed rows are never rewritten here, so earlier
								// subscription and receive settings survive a category refresh.
								if(!categoryUnsubData.isExist(categoryEntity.getCategoryid(), suuid)){
									CategoryUnsubEntity categoryUnsubEntity = new CategoryUnsubEntity();
									categoryUnsubEntity.setCategoryid(categoryEntity.getCategoryid());
									categoryUnsubEntity.setSuuid(suuid);
									// When the site already had categories, a newly seen one is
									// received by default only if ispublic is 1. For example,
									// ispublic 1 stores isReceive "1", while 0 or absent stores
									// "0". On a site's first load every new row gets isReceive
									// "0".
									if(categoryEntity.getIspublic() == 1){
										categoryUnsubEntity.setIsReceive("1");
									}else{
										categoryUnsubEntity.setIsReceive("0");
									}
									categoryUnsubEntity.setIsSub("0");
									categoryUnsubEntity.setCkey("-1");
									categoryUnsubData.insertCategoryUnsub(categoryUnsubEntity);
								}
							}else if(!categoryUnsubData.isExist(categoryEntity.getCategoryid(), suuid)){
								CategoryUnsubEntity categoryUnsubEntity = new CategoryUnsubEntity();
								categoryUnsubEntity.setCategoryid(categoryEntity.getCategoryid());
								categoryUnsubEntity.setSuuid(suuid);
								categoryUnsubEntity.setIsReceive("0");
								categoryUnsubEntity.setIsSub("0");
								categoryUnsubEntity.setCkey("-1");
								categoryUnsubData.insertCategoryUnsub(categoryUnsubEntity);
							}
						}
					}
				}
				Message msg = new Message();
				msg.what = Constants.SUCCESS;
				if(mHandler!=null){
					mHandler.sendMessage(msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 保存的key已不符,下次重新请求全部栏目
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(suuid).commit();
			Message msg = new Message();
			msg.what = Constants.FAIL;
			if(mHandler!=null){
				mHandler.sendMessage(msg);
			}
		}
	}
}
