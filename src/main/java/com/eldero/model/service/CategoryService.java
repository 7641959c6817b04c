/*
 * Fetches a site's category list and switches push receiving on or off for its categories through
 * HTTP requests. Results are stored in local tables through CategoryData, CategoryUnsubData and
 * SiteData, and each outcome goes to the caller's Handler as SUCCESS, FAIL or BADNET. The category
 * fetch and the batch switch use anonymous listeners. The single switch and the login pass the
 * service itself, whose onSuccess branches on the request code. That shared callback reads fields
 * the request method stored: the site, the category entity, the category id and the user name. A
 * second such request on the same instance must therefore wait until the first reply has arrived.
 */
package com.eldero.model.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eldero.android.isms.activity.method.DeleteSiteMethod;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dao.CategoryData;
import com.eldero.model.dao.CategoryUnsubData;
import com.eldero.model.dao.SiteData;
import com.eldero.model.dataparser.ParserCategory;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.entity.CategoryUnsubEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.util.Constant;
import com.eldero.util.Constants;
import com.eldero.util.GetRequestUrl;
import com.eldero.util.httpRequest.NetRequestListener;
import com.eldero.util.httpRequest.NetRequestOnThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类Service
 * 
 */
public class CategoryService implements NetRequestListener {

	/**
	 * Receive state for the batch request. The success callback sets it to the inverse of the
	 * state that request sent, so it ends up holding the value stored locally.
	 */
	private String myState = "";
	/**
	 * Dismissed only in the success callbacks of the switch requests; the onFail paths do not
	 * touch it.
	 */
	private ProgressDialog mProgressDialog;
	private Context mContext;
	/**
	 * Null when either of the first two constructors is used; every send is guarded, so results
	 * are then silently dropped.
	 */
	private Handler mHandler;
	private CategoryData categoryData;
	private CategoryUnsubData caUnsubData;
	private SiteData siteData;
	/**
	 * Set by requestClassifySwitch and requestLogin, but read only in the login branch of
	 * onSuccess.
	 */
	private String mCategoryid;
	private SiteEntity mSiteEntity;
	private String userName;
	private CategoryUnsubEntity categoryUnsubEntity;

	/**
	 * Leaves the context and all three data objects null, so any method that reaches them throws
	 * NullPointerException.
	 */
	public CategoryService() {
	}

	public CategoryService(Context context) {
		mContext = context;
		categoryData = new CategoryData(mContext);
		caUnsubData = new CategoryUnsubData(mContext);
		siteData = new SiteData(mContext);
	}

	public CategoryService(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		categoryData = new CategoryData(mContext);
		caUnsubData = new CategoryUnsubData(mContext);
		siteData = new SiteData(mContext);
	}

	/**
	 * 请求站点的分类信息
	 * 
	 * @param siteEntity
	 * 
	 */

	public void requestCategoryInfo(final SiteEntity siteEntity, int lastid,
			final boolean needCover) {
		String url = GetRequestUrl.getInstance().getClassfications(siteEntity,
				lastid);

		System.out.println("分类接口url===========>" + url);
		// An anonymous listener captures siteEntity and needCover per call, so this path does not
		// rely on the shared fields.
		NetRequestOnThread.getRequestOnThread(url,
				Constants.TYPE_CATEGORY, new NetRequestListener() {

					@Override
					public void onSuccess(Bundle values, int requestCode) {
						Log.i("ckk", "-----分类接口url+-=--jsonDate成功------>");
						String jsonDate = values.getString(
								Constant.JSON_BACK);

						Log.i("ckk", "-----分类接口url+-=--jsonDate------>" + jsonDate);
						// A null or empty body, or any body containing the text errorCode, is
						// treated as failure and reported as FAIL.
						if (jsonDate == null
								|| jsonDate.contains("errorCode")
								|| "".equals(jsonDate)) {
							Message msg = new Message();
							msg.what = Constants.FAIL;
							if (mHandler != null) {
								mHandler.sendMessage(msg);
							}

						} else {
							if (requestCode == Constants.TYPE_CATEGORY) {
								// Covering runs only for a non-error reply and before parsing. A
								// failed fetch therefore leaves the site's stored data as it was.
								if (needCover) {
									new DeleteSiteMethod().coverSite(mContext,
											siteEntity.getSuuid());
								}
								// The parser gets the Handler and reports the outcome itself; this
								// branch sends no SUCCESS message.
								ParserCategory parserCategory = new ParserCategory(
										mContext, mHandler);
								parserCategory.parserClassify(jsonDate,siteEntity.getSuuid());
							}
						}
					}

					@Override
					public void onFail(Bundle values, int requestCode) {
						Log.i("ckk", "-----分类接口url+-=--jsonDate失败------>");
						Message msg = new Message();
						msg.what = Constants.BADNET;
						// The reason text is set only for TYPE_CATEGORY. Otherwise the message
						// carries BADNET and no text.
						if (requestCode == Constants.TYPE_CATEGORY) {
							// Checks run in order: no network, then an empty server error meaning
							// no data, then a missing server error meaning timeout. A non-empty
							// server error leaves obj null.
							if (Constant.BAD_NetWork.equals(values
									.getString(Constant.BAD_NetWork))) {
								msg.obj = mContext
										.getString(R.string.bad_net_warning);// 没有网络
							} else if ("".equals(values
									.getString(Constant.SERVER_ERROR))) {
								msg.obj = mContext.getString(R.string.no_data);// 无数据
							} else if (values
									.getString(Constant.SERVER_ERROR) == null) {
								msg.obj = mContext
										.getString(R.string.request_outtime);// 超时
							}
						}

						if (mHandler != null) {
							mHandler.sendMessage(msg);

						}

					}
				});
	}

	/**
	 * 获取分类
	 * 
	 * @return
	 */
	public ArrayList<CategoryEntity> getCategoryInfo() {
		return categoryData.searchCategoryInfo();
	}

	/**
	 * 加载全部分类
	 * 
	 * @return
	 */
	public ArrayList<CategoryEntity> getAllCategoryInfo() {
		return categoryData.searchAllCategoryInfo();
	}

	/*
	 * 根据站点id删除订阅分类
	 */
	public void deleteCategory(String siteId) {
		// Removes the site's subscription-state rows first, then its category rows, both keyed by
		// the same site id.
		caUnsubData.deleteCategory(siteId);
		categoryData.deleteCategory(siteId);
	}

	/**
	 * 根据分类id和站点id获取ispublic
	 * 
	 * @param categoryid
	 */
	public String getIspublic(String categoryid, String suuid) {
		return categoryData.getIspublic(categoryid, suuid);
	}

	/*
	 * 是否有分类
	 */
	public boolean haveCategoryInfo() {
		return categoryData.haveCategoryInfo();
	}

	/**
	 * 批量订阅推荐分类
	 * 
	 * @param siteEntity
	 * @param categoryUnsubEntity
	 * @param isReceive
	 * @param proDialog
	 */
	public void requestClassifySwitchAll(final SiteEntity siteEntity,
			final CategoryUnsubEntity categoryUnsubEntity, final String isReceive,
			final ProgressDialog proDialog) {
		myState = isReceive;
		// The id list is captured as final and reused in the success callback to update exactly
		// the categories that were sent.
		final ArrayList<String> ids = categoryData.getPublicCategoryIds(siteEntity
				.getSuuid());// categoryid集合

		String switchs = "";
		// Example: ids "12" and "15" with isReceive "0" give "12_0,15_0," and the trim below gives
		// "12_0,15_0". With no ids the empty string is kept and still posted.
		for (int i = 0; i < ids.size(); i++) {
			switchs +=ids.get(i) + "_" + myState+",";
		}
		if(!"".equals(switchs)){
			switchs = switchs.substring(0,switchs.length()-1);
		}
		System.out.println("=======批量屏蔽==========>"+switchs);
		mProgressDialog = proDialog;
		this.mSiteEntity = siteEntity;
		this.categoryUnsubEntity = categoryUnsubEntity;
		String url = GetRequestUrl.getInstance().getClassifySwitch(siteEntity);
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("security_code", siteEntity.getSecuritycode());
		postParams.put("client_type", "1");
		postParams.put("uuid", Constants.UUID);
		postParams.put("uname", siteEntity.getName());
		postParams.put("switchs", switchs);
		// The anonymous listener ignores requestCode, so the code passed here has no effect on how
		// the reply is handled.
		NetRequestOnThread.postRequestOnThread(url, postParams,
				999, new NetRequestListener() {

					@Override
					public void onSuccess(Bundle values, int requestCode) {
						// Unlike the shared onSuccess, this path has no errorCode check; the reply
						// goes straight to JSON parsing.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						// Inverts the sent state: isReceive "0" stores "1", and any other value
						// stores "0". This value is written to every row and to the site below.
						if(("0").equals(isReceive)){
							myState ="1";
						}else{
							myState = "0";
						}
						String jsonDate = values.getString(
								Constant.JSON_BACK);
						System.out.println("========批量json======>"+jsonDate);
						try {
							JSONObject jsonObject = new JSONObject(jsonDate);
							// A missing or null result sends no message at all. A body that is
							// not JSON sends FAIL from the catch.
							if (!jsonObject.isNull("result")) {
								String result = jsonObject.getString("result");
								Message msg = new Message();

								if ("true".equals(result)) {

									// Upserts each id: existing rows get the new receive state,
									// and missing ones are inserted with isSub "0" and ckey "-1".
									for (int i = 0; i < ids.size(); i++) {
										if (caUnsubData.isExist(ids.get(i),
												mSiteEntity.getSuuid())) {
										caUnsubData
													.updateCategoryAllReceive(ids.get(i),myState,
															mSiteEntity.getSuuid());
										} else {
											CategoryUnsubEntity entity = new CategoryUnsubEntity();
											entity.setCategoryid(ids.get(i));
											entity.setSuuid(mSiteEntity.getSuuid());
											entity.setIsSub("0");
											entity.setIsReceive(myState);
											entity.setCkey("-1");
											caUnsubData.insertCategoryUnsub(entity);
										}
									}
									// The site-level receiver flag is set to the same state as its
									// categories.
									siteData.updateSiteReciver(myState, mSiteEntity.getSuuid());
									msg.what = Constants.SUCCESS;
								} else {
									msg.what = Constants.FAIL;
									// FAIL carries the server's error text when present, otherwise
									// obj stays null.
									if(!jsonObject.isNull("error")){
										
									msg.obj = jsonObject.getString("error");
									}
								}

								if (mHandler != null) {
									mHandler.sendMessage(msg);
								}

							}
						} catch (Exception e) {

							// Any exception, not only a JSON error, is reported as FAIL.
							e.printStackTrace();
							Message msg = new Message();
							msg.what = Constants.FAIL;
							if (mHandler != null) {
								mHandler.sendMessage(msg);
							}
						}
					}

					@Override
					public void onFail(Bundle values, int requestCode) {

						Message msg = new Message();
						msg.what = Constants.BADNET;

						// Same reason mapping as the category fetch, but applied whatever the
						// request code.
						if (Constant.BAD_NetWork.equals(values
								.getString(Constant.BAD_NetWork))) {
							msg.obj = mContext.getString(R.string.bad_net_warning);// 没有网络
						} else if ("".equals(values
								.getString(Constant.SERVER_ERROR))) {
							msg.obj = mContext.getString(R.string.no_data);// 无数据
						} else if (values.getString(Constant.SERVER_ERROR) == null) {
							msg.obj = mContext.getString(R.string.request_outtime);// 超时
						}

						if (mHandler != null) {
							mHandler.sendMessage(msg);
							
						}
					}

				});
	}

	/**
	 * 订阅分类的推送,id_1(0)
	 * 
	 * @param siteEntity
	 * @param categoryUnsubEntity
	 * @param isReceive
	 * @param proDialog
	 */
	public void requestClassifySwitch(final SiteEntity siteEntity,
			final CategoryUnsubEntity categoryUnsubEntity, final String cetegoryId,
			String isReceive, ProgressDialog proDialog) {
		// These fields are read later by the shared onSuccess, so they must be set before the
		// request starts.
		mProgressDialog = proDialog;
		this.mSiteEntity = siteEntity;
		this.mCategoryid = cetegoryId;
		this.categoryUnsubEntity = categoryUnsubEntity;
		// A single pair in "id_state" form, for example "12_1", with no trimming needed.
		String switchs = cetegoryId + "_" + isReceive;
		String url = GetRequestUrl.getInstance().getClassifySwitch(siteEntity);
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("security_code", siteEntity.getSecuritycode());
		postParams.put("client_type", "1");
		postParams.put("uuid", Constants.UUID);
		postParams.put("uname", siteEntity.getName());
		postParams.put("switchs", switchs);
		NetRequestOnThread.postRequestOnThread(url, postParams,
				Constants.TYPE_CLASSIFYSWITCH, this);
	}

	/**
	 * 登陆解除屏蔽
	 * @param siteEntity
	 * @param cetegoryId
	 * @param uName
	 * @param pwd
	 * @param channelid
	 * @param userid
	 */
	public void requestLogin(final SiteEntity siteEntity, final String cetegoryId, String uName, String pwd, String channelid, String userid) {
		this.mSiteEntity = siteEntity;
		this.mCategoryid = cetegoryId;
		this.userName = uName;
		// The user name and password are placed into the GET URL built by getLogin.
		String url = GetRequestUrl.getInstance().getLogin(siteEntity.getUrl(), cetegoryId, uName, pwd, channelid, userid);
		// TYPE_LOGIN routes the reply to the login branch of onSuccess, where mCategoryid and userName
		// set above are read.
		NetRequestOnThread.getRequestOnThread(url, Constants.TYPE_LOGIN, this);
	}
	
	@Override
	public void onSuccess(Bundle values, int requestCode) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		String jsonDate = values.getString(Constant.JSON_BACK);
		// Same failure test as for the category list: a null, empty or errorCode-containing body
		// yields FAIL for both TYPE_CLASSIFYSWITCH and TYPE_LOGIN.
		if (jsonDate == null || jsonDate.contains("errorCode")
				|| "".equals(jsonDate)) {
			Message msg = new Message();
			msg.what = Constants.FAIL;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}

		} else {
			if (requestCode == Constants.TYPE_CLASSIFYSWITCH) {
				try {
					System.out.println("========请求json=============>"+jsonDate);
					JSONObject jsonObject = new JSONObject(jsonDate);
					if (!jsonObject.isNull("result")) {
						String result = jsonObject.getString("result");

						Message msg = new Message();

						if ("true".equals(result)) {
							// Stores the caller's entity exactly as given, keyed by its own
							// category id rather than mCategoryid. Nothing from the reply is
							// copied into it.
							if (caUnsubData.isExist(
									categoryUnsubEntity.getCategoryid(),
									mSiteEntity.getSuuid())) {
								// 更新
								caUnsubData.updateCategoryReceive(
										categoryUnsubEntity, mSiteEntity.getSuuid());
							} else {
								// 插入
								caUnsubData.insertCategoryUnsub(categoryUnsubEntity);
							}

							msg.what = Constants.SUCCESS;
						} else {
							msg.what = Constants.FAIL;
							if(!jsonObject.isNull("error")){

							msg.obj = jsonObject.getString("error");
							}
						}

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
			} else if (requestCode == Constants.TYPE_LOGIN) {
				try {
					JSONObject jsonObject = new JSONObject(jsonDate);
					if (!jsonObject.isNull("result")) {
						String result = jsonObject.getString("result");
						Message msg = new Message();
						if ("true".equals(result)) {
							// The login entity sets only the category id, site id and user name,
							// so an insert leaves isSub and isReceive null.
							CategoryUnsubEntity entity = new CategoryUnsubEntity();
							entity.setCategoryid(mCategoryid);
							entity.setSuuid(mSiteEntity.getSuuid());
							entity.setUserName(userName);
							// 存在则更新，不存在则插入
							if (caUnsubData.isExist(mCategoryid,
									mSiteEntity.getSuuid())) {
								caUnsubData.updateLogin(entity);
							} else {
								caUnsubData.insertCategoryUnsub(entity);
							}
							
							msg.what = Constants.SUCCESS;
							// On success the handler receives the logged-in user name as obj.
							msg.obj = entity.getUserName();
						}else if("false".equals(result)){
							msg.what = Constants.FAIL;
							if(!jsonObject.isNull("error")){
							msg.obj = jsonObject.getString("error");
							}
						}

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
		}
	}

	@Override
	public void onFail(Bundle values, int requestCode) {
		Message msg = new Message();
		msg.what = Constants.BADNET;
		if (Constant.BAD_NetWork.equals(values
				.getString(Constant.BAD_NetWork))) {
			// The reason text is chosen as in the other fail handlers; an unmatched case sends
			// BADNET with a null obj.
			msg.obj = mContext.getString(R.string.bad_net_warning);// 没有网络
		} else if ("".equals(values.getString(Constant.SERVER_ERROR))) {
			msg.obj = mContext.getString(R.string.no_data);// 无数据
		} else if (values.getString(Constant.SERVER_ERROR) == null) {
			msg.obj = mContext.getString(R.string.request_outtime);// 超时
		}

		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

}
