/*
 * Turns an article-detail reply into a ContentEntity with title, author, source, creation time and
 * body. A result of "false" or any JSON error gives null instead, and fields absent from the reply
 * are left unset.
 */
package com.eldero.model.dataparser;

import com.eldero.model.entity.ContentEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析信息内容json
 */
public class ParserContent {

	public ParserContent(){
	}
	
	/**
	 * 解析文章详细信息
	 * @param jsonString
	 * @return 解析失败时返回null
	 */
	public ContentEntity parserContent(String jsonString){
		ContentEntity contentEntity = new ContentEntity();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (!jsonObject.isNull("result") && "false".equals(jsonObject.getString("result"))) {
				if (!jsonObject.isNull("error")) {
					System.out.println("error========>"+jsonObject.getString("error"));
				}
				// The error text is only printed, so callers see null for a server-reported
				// failure just as for malformed JSON.
				contentEntity = null;
			}else{
				if (!jsonObject.isNull("title")) {
					contentEntity.setTitle(jsonObject.getString("title"));
				}
				if (!jsonObject.isNull("author")) {
					contentEntity.setAuthor(jsonObject.getString("author"));
				}
				if (!jsonObject.isNull("source")) {
					contentEntity.setSource(jsonObject.getString("source"));
				}
				if (!jsonObject.isNull("createtime")) {
					contentEntity.setCreatetime(jsonObject.getString("createtime"));
				}
				if (!jsonObject.isNull("content")) {
					contentEntity.setContent(jsonObject.getString("content"));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			contentEntity = null;
		}
		return contentEntity;
	}
}
