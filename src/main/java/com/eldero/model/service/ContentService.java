/*
 * Builds and caches the HTML body of an information item and reports read receipts for items back
 * to the server. Receipt posts run on a background thread through NetRequestOnThread. The batch
 * variant keeps a local record of the ids whose receipt did not get through, and clears those
 * records once the server confirms. Content is read from a local file first. Only when that file
 * is empty is it fetched over HTTP, parsed into a ContentEntity, wrapped in an HTML page and saved
 * to disk.
 */
package com.eldero.model.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.eldero.model.dao.InfoData;
import com.eldero.model.dataparser.ParserContent;
import com.eldero.model.entity.ContentEntity;
import com.eldero.model.entity.InfoEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.util.Constant;
import com.eldero.util.Constants;
import com.eldero.util.FileUtils;
import com.eldero.util.GetRequestUrl;
import com.eldero.util.TimeConvertUtil;
import com.eldero.util.httpRequest.HttpUtil;
import com.eldero.util.httpRequest.NetRequestListener;
import com.eldero.util.httpRequest.NetRequestOnThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentService{
	/**
	 * Both collaborators are set only by the Context constructor; after the no-argument
	 * constructor infoData is null and every method here would fail on it.
	 */
	private Context mContext;
	private InfoData infoData;
	
	FileUtils fileUtils = new FileUtils();
	
	public ContentService() {
		super();
	}
	
	public  ContentService(Context context){
		super();
		mContext = context;
		infoData = new InfoData(mContext);
	}

	//新增回执状态
	public void requestReceipt(final SiteEntity siteEntity,InfoEntity infoEntity,int state){
		// The item's category id and site suuid select the third-party name that travels with the
		// receipt.
		String suuid = infoEntity.getSuuid();
		String categoryid = infoEntity.getCategoryid();
		String infoid = String.valueOf(infoEntity.getInfoid());
		
		String thirdname = infoData.getThirdname(categoryid, suuid);
		
		// The state is sent with an empty content field and a single item id; the server's reply
		// is only printed, and no failure record is kept.
		Map<String,String> rawParams = new HashMap<String,String>();
		rawParams.put("security_code", siteEntity.getSecuritycode());
		rawParams.put("client_type", "1");
		rawParams.put("uuid", Constants.UUID);
		rawParams.put("uname", siteEntity.getName());
		rawParams.put("infoid", infoid);
		rawParams.put("state", state+"");
		rawParams.put("content","");
		rawParams.put("third",thirdname);
		
		String strUrl = GetRequestUrl.getInstance().getReceipt(siteEntity);
		
		// Only the callback's Bundle carries the reply; onFail leaves this single-item receipt
		// unrecorded.
		NetRequestOnThread.postRequestOnThread(strUrl, rawParams, Constants.TYPE_RECEIPT, new NetRequestListener() {
			
			@Override
			public void onSuccess(Bundle values, int requestCode) {
				String jsonDate = values.getString(Constant.JSON_BACK);//得到返回数据的json对象
				System.out.println("回执jsonDate=====>"+jsonDate);
			}
			
			@Override
			public void onFail(Bundle values, int requestCode) {
			}
		});
	}
	
	//新增回执状态  infoid以","分割
	public void requestReceipt(final SiteEntity siteEntity,String ids,int state,String content,String from){
		// Each id is mapped to its third-party name in the table matching the screen it came from.
		// For example, ids "12,15" from "info" give "a,b," before trimming. An unrecognised from
		// value leaves thirdname empty.
		String[] idstr = ids.split(",");
		String thirdname ="";
		if("info".equals(from)){
			for(int i=0;i<idstr.length;i++){
				thirdname += infoData.getThirdnameFrom(idstr[i], siteEntity.getSuuid(), "info")+",";
			}
		}else if("noticeinfo".equals(from)){
			for(int i=0;i<idstr.length;i++){
				thirdname += infoData.getThirdnameFrom(idstr[i], siteEntity.getSuuid(), "notice")+",";
			}
		}else if("recycleinfo".equals(from)){
			for(int i=0;i<idstr.length;i++){
				thirdname += infoData.getThirdnameFrom(idstr[i], siteEntity.getSuuid(), "info_delete")+",";
			}
		}
		
		// On an empty string, substring(0, -1) would throw StringIndexOutOfBoundsException, so the
		// trailing comma is only cut when at least one name was added.
		if(!"".equals(thirdname)){
			thirdname = thirdname.substring(0, thirdname.length()-1);
		}
		
		Map<String,String> rawParams = new HashMap<String,String>();
		rawParams.put("security_code", siteEntity.getSecuritycode());
		rawParams.put("client_type", "1");
		rawParams.put("uuid", Constants.UUID);
		rawParams.put("uname", siteEntity.getName());
		rawParams.put("infoid", ids);
		rawParams.put("state", state+"");
		rawParams.put("content",content);
		rawParams.put("third",thirdname);
		
		String strUrl = GetRequestUrl.getInstance().getReceipt(siteEntity);
		// This is the id array captured by the callback below, which runs later on another thread.
		final String[] id = ids.split(",");
		NetRequestOnThread.postRequestOnThread(strUrl, rawParams, Constants.TYPE_RECEIPT, new NetRequestListener() {
			
			@Override
			public void onSuccess(Bundle values, int requestCode) {
				String jsonDate = values.getString(Constant.JSON_BACK);//得到返回数据的json对象
				// A null, empty or error-carrying reply counts as a failed receipt. isreceiptExist
				// guards each insert, so an id is recorded at most once however often it fails.
				if(jsonDate==null || jsonDate.contains("errorCode")||"".equals(jsonDate)){
					for(int i=0;i<id.length;i++){
						if(!infoData.isreceiptExist(id[i],siteEntity.getSuuid())){
							infoData.insertReceiptFail(id[i],siteEntity.getSuuid());
						}
					}
				}else{
					if(requestCode == Constants.TYPE_RECEIPT){
						try {
							JSONObject jsonObject = new JSONObject(jsonDate);
							// A reply without "result", or with a value other than "true" or
							// "false", changes no records.
							if(!jsonObject.isNull("result")){
								String result = jsonObject.getString("result");
								// The server accepted every id in the batch, so any stored failure
								// records for them are removed.
								if("true".equals(result)){
									for(int i=0;i<id.length;i++){
										infoData.deleteReceiptFail(id[i],siteEntity.getSuuid());
									}
								}else if("false".equals(result)){
									for(int i=0;i<id.length;i++){
										if(!infoData.isreceiptExist(id[i],siteEntity.getSuuid())){
											infoData.insertReceiptFail(id[i],siteEntity.getSuuid());
										}
									}
								}
							}
						} catch (JSONException e) {
							// Malformed JSON is treated the same as a refused receipt.
							e.printStackTrace();
							for(int i=0;i<id.length;i++){
								if(!infoData.isreceiptExist(id[i],siteEntity.getSuuid())){
									infoData.insertReceiptFail(id[i],siteEntity.getSuuid());
								}
							}
						}
					}
				
				}
			}
			
			@Override
			public void onFail(Bundle values, int requestCode) {
				// A network failure records every id of the batch as failed.
				for(int i=0;i<id.length;i++){
					if(!infoData.isreceiptExist(id[i],siteEntity.getSuuid())){
						infoData.insertReceiptFail(id[i],siteEntity.getSuuid());
					}
				}
			}
		});
	}
	
	//请求网络数据解析  返回正文数据
		public  String requestContent(SiteEntity siteEntity ,InfoEntity infoEntity){
			String suuid = infoEntity.getSuuid();
			String categoryid = infoEntity.getCategoryid();
			String infoid = String.valueOf(infoEntity.getInfoid());
			
			String thirdname = infoData.getThirdname(categoryid, suuid);

			String requestUrl = GetRequestUrl.getInstance().getContent(siteEntity,infoid,thirdname);
			System.out.println("信息正文url==========>"+requestUrl);
			// The cache path is built from the same suuid, category and info id used for the
			// request.
			String path = fileUtils.getArticle(suuid, categoryid, infoid);
			
			//如果文件存在  读取本地文件
			String content = fileUtils.readTxtFile(path);
			//如果本地不存在  读取网络文件
			if((content ==null || "".equals(content))&&(!"".equals(requestUrl))){
				// The request is made inline, so this method waits for the response on the calling
				// thread.
				String jsonDate = HttpUtil.getRequest(requestUrl);
				Log.i("ckk","------jsonDate------>"+jsonDate);
				
				// An error reply yields an empty string, and nothing is written to disk.
				if (jsonDate == null || jsonDate.contains("errorCode")||"".equals(jsonDate)) {
					content = "";
				} else {
					ParserContent parserContent = new ParserContent();
					System.out.println("解析");
					ContentEntity contentEntity = parserContent.parserContent(jsonDate);
					// If parsing gives no entity, content keeps whatever the file read returned.
					if(contentEntity != null){
						System.out.println("拼正文");
						content = getContent(contentEntity);
						if(!"".equals(content)){
							// The page is saved only when it is non-empty. The next call then
							// finds it through readTxtFile and skips the network.
							String dir = Constants.SYSTEM_ARTICLEPATH+"/"+suuid+"/res"+categoryid+"/info"+infoid;
							fileUtils.saveTxtFile(content, dir, infoid+".html");
						}

					}
				}
			}
			return content;
		}
		
		/**
		 * The page's script gathers every img src joined by ";" (for example "a.png;b.png;") for
		 * window.methods.getUrl. It also reports the tag under a point to window.methods.isImg, so
		 * the hosting view must expose that object.
		 */
		private String getContent(ContentEntity entity) {
			// Long.parseLong throws NumberFormatException if createtime is null or not a plain
			// number.
			String time = TimeConvertUtil.formatDate1(Long.parseLong(entity.getCreatetime()));
			
			// Title, source and author are HTML-escaped, while the body from getContent is
			// inserted unescaped as markup. A null escaped field is concatenated as the text
			// "null".
			String contentRst = "<html><head><meta name='viewport' content="
					+ "'width=device-width, minimum-scale=0, maximum-scale=1, user-scalable=no??target-densitydpi= device-width'>"
					+ "<script language=\"javascript\" src=\"./jquery.js\"></script>"
					+ "<script type=\"text/javascript\">"
					+ "function geturls() {"
					+ "var images = document.getElementsByTagName('img');"
					+ "var list = '';"
					+ "for ( var i = 0; i < images.length; i++) {"
					+ "list += images[i].src + \";\";"
					+ "}"
					+ "window.methods.getUrl(list);"
					+ "}"
					+ "function fun(x, y) {"
					+ "str = document.elementFromPoint(x, y).tagName;"
					+ "window.methods.isImg(str, document.elementFromPoint(x, y).src);"
					+ "}"
					+ "</script>"
					+ "<style type=\"text/css\">"
					+ "body {"
					+ "margin: 0px;"
					+ "line-height: 30px;"
					+ "word-wrap: break-word;"
					+ "overflow: auto;"
					+ "background-color: transparent; "
					+ "}"
					+ "img {"
					+ "padding: 0px;"
					+ "border: 0px solid #eee;"
					+ "-moz-box-shadow: 3px 3px 4px #eee;"
					+ "-webkit-box-shadow: 3px 3px 4px #eee;"
					+ "box-shadow: 3px 3px 4px #bbb;"
					+ "background: #fff;"
					+ "filter: progid : DXImageTransform.Microsoft.Shadow ( Strength = 4,"
					+ "Direction = 135, Color = '#eee' );"
					+ "max-width: 300px;"
					+ "}"
					+ "a {"
					+ "text-decoration: none;"
					+ "}"
					+ "*{-webkit-tap-highlight-color: rgba(0,0,0,0);}"
					+ "</style>"
					+ "</head>"
					+ "<body>"
					+ "<div align='left' style='font-size: 22px ;margin-top: 15px;padding-right: 15px; padding-left: 15px; position: relative;  width: inherit;'>"
					+ "<p style='color: #333333;'>"
					+ htmlText(entity.getTitle())
					+ "</P></div>"
					+ "<div align='left' style='font-size: 15px ;color: #9c9c9c;margin-top: -20px;padding-right: 15px; padding-left: 15px; position: relative;  width: inherit;'>"
					+ time
					+ "&nbsp&nbsp&nbsp"
					+ htmlText(entity.getSource())
					+ "</div>"
					+ "<div style='font-size: 17px; color: #222222;margin-top: 30px;padding-right: 15px; padding-left: 15px; position: relative;  width: inherit;'>"
					+ entity.getContent()
					+ "</div>"
					+ "<div align='right' style='font-size: 15px ;color: #9c9c9c;margin-top: 10px;padding-right: 15px; padding-left: 15px; position: relative;  width: inherit;'>"
					+ htmlText(entity.getAuthor()) + "</div>" + "</body></html>";
			return contentRst;
		}
		
		/**
		 * Returns null for null input rather than an empty string.
		 */
		private static String htmlText(String text) {
			return text == null ? null : TextUtils.htmlEncode(text);
		}
}
