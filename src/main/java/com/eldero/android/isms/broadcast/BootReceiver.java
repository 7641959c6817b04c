/*
 * When a broadcast arrives, loads the stored sites and, at the first site whose name is neither
 * null nor empty, sets the shared Constants.isHeartbeat flag and starts HeartbeatService; with no
 * such site nothing starts and the flag is left as it was.
 */
package com.eldero.android.isms.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.HeartbeatService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constants;

import java.util.ArrayList;

/**
 * 收到广播后，若存在已命名的站点则启动心跳服务
 */
public class BootReceiver extends BroadcastReceiver {

	private ArrayList<SiteEntity> siteInfo;
    private SiteService siteService;

	@Override
	public void onReceive(Context context, Intent intent) {
	    siteService = new SiteService(context);
	    siteInfo = siteService.getSiteInfo();
		Intent mBootIntent = new Intent(context, HeartbeatService.class);
		mBootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		for(int i =0;i<siteInfo.size();i++){
            if(siteInfo.get(i).getName()!=null&&!"".equals(siteInfo.get(i).getName())){
                Constants.isHeartbeat = true;
                context.startService(mBootIntent);
                // Stopping at the first named site means the service is started at most once per
                // broadcast, however many sites have names.
                break;
            }
        }

	}

}
