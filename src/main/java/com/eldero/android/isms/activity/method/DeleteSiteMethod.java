/*
 * Removes a site's locally stored data at two depths. deleteSite clears the site's articles,
 * notices, site record and categories through their services. It then blanks the url, securitycode
 * and name entries in the private "qrcode" preferences and deletes the site's folder under the
 * article path. coverSite does the same work except for the site record and the preferences, so
 * the site entry and those saved values survive while its content is wiped.
 */
package com.eldero.android.isms.activity.method;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldero.model.service.CategoryService;
import com.eldero.model.service.InfoService;
import com.eldero.model.service.NoticeInfoService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constants;
import com.eldero.util.FileUtils;

/**   
 * @Description: 删除站点相关数据
 */

public class DeleteSiteMethod {
	public void deleteSite(Context context,String suuid){
		SiteService siteservice = new SiteService(context);
		CategoryService categoryservice = new CategoryService(context);
		InfoService infoservice=new InfoService(context);
		NoticeInfoService noticeservice=new NoticeInfoService(context);
		//删除该站点的全部文章
		infoservice.deleteInfo(suuid);
		//删除通告信息
		noticeservice.deleteNoticeInfo(suuid);
		//删除站点
		siteservice.deleteSite(suuid);
		//删除栏目
		categoryservice.deleteCategory(suuid);
		SharedPreferences sharedPrefs = context.getSharedPreferences("qrcode",
				Context.MODE_PRIVATE);
		// Each key goes through its own editor and commit, so the three entries are saved one
		// after another rather than as a single change.
		sharedPrefs.edit().putString("url", "").commit();
		sharedPrefs.edit().putString("securitycode", "").commit();
		sharedPrefs.edit().putString("name", "").commit();
		FileUtils fu=new FileUtils();	
		fu.delFile(Constants.SYSTEM_ARTICLEPATH+"/"+suuid);
	
	}
	public void coverSite(Context context,String suuid){
		CategoryService categoryservice = new CategoryService(context);
		InfoService infoservice=new InfoService(context);
		NoticeInfoService noticeservice=new NoticeInfoService(context);
	
		//删除该站点的全部文章
		infoservice.deleteInfo(suuid);
		//删除通告信息
		noticeservice.deleteNoticeInfo(suuid);
		//删除栏目
		categoryservice.deleteCategory(suuid);
		FileUtils fu=new FileUtils();	
		fu.delFile(Constants.SYSTEM_ARTICLEPATH+"/"+suuid);
	}
}
