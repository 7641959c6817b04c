/*
 * Handles XG push callbacks but acts only on notification clicks; every other callback is an empty
 * override. When a clicked notification has action type 0, its custom content is parsed as a JSON
 * object and each key that is present and not null is copied onto a new InfoEntity. The Content
 * activity is then started with that entity and the source tag "pushContent".
 */
package com.eldero.android.isms.broadcast;

import android.content.Context;
import android.content.Intent;

import com.eldero.android.isms.activity.Content;
import com.eldero.model.entity.InfoEntity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends XGPushBaseReceiver {

    @Override
    public void onRegisterResult(Context context, int errorCode,
	    XGPushRegisterResult message) {
		
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
	
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String taName) {
	
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode,
	    String taName) {
	
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
	
    }

    @Override
    public void onNotifactionShowedResult(Context context,
	    XGPushShowedResult message) {
	
    }

    @Override
    public void onNotifactionClickedResult(Context context,
	    XGPushClickedResult message) {
		// If this text does not parse as JSON, the JSONException is caught below, its trace
		// printed, and no activity is started.
		String customContent = message.getCustomContent();
		// 获取自定义key-value
		if (message.getActionType() == 0L) {
				InfoEntity infoEntity = new InfoEntity();
				try{
					JSONObject customJson = new JSONObject(customContent);
					// isNull is true both for a missing key and for an explicit JSON null, so
					// absent fields keep the entity's defaults; the key "clasid" fills the
					// category id.
					if(!customJson.isNull("id")){infoEntity.setInfoid(customJson.getString("id"));}
					if(!customJson.isNull("yurl")){infoEntity.setYurl(customJson.getString("yurl"));}
					// rstate is read as an int; a value that cannot be turned into a number throws
					// JSONException and cancels the whole navigation, even though earlier fields
					// were already set.
					if(!customJson.isNull("rstate")){infoEntity.setRstate(customJson.getInt("rstate"));}
					if(!customJson.isNull("clasid")){infoEntity.setCategoryid(customJson.getString("clasid"));}
					if(!customJson.isNull("claskind")){infoEntity.setClaskind(customJson.getString("claskind"));}
					if(!customJson.isNull("suuid")){infoEntity.setSuuid(customJson.getString("suuid"));}
                    if(!customJson.isNull("shurl")){infoEntity.setShareUrl(customJson.getString("shurl"));}// 分享地址
                    if(!customJson.isNull("isimportant")){
                    	infoEntity.setImportant(customJson.getString("isimportant"));// 是否重要
					}
					Intent intent = new Intent();
					intent.setClass(context, Content.class);
					// A receiver's context is not an activity, so a new task is required;
					// CLEAR_TOP closes activities stacked above an existing Content in that task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            intent.putExtra("infoEntity", infoEntity);
		            // Lets Content tell a push launch from a list launch, which Infolist tags
		            // "info".
		            intent.putExtra("from", "pushContent");
					context.startActivity(intent);
				}catch(JSONException jose){
					jose.printStackTrace();
				}
				
		}
    }

}
