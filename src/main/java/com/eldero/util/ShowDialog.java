/*
 * Builds two dialogs for the given activity: an exit confirmation, and a font size picker that
 * stores the chosen index under font_pos in the private "setting" preferences. Confirming exit
 * finishes this activity and every one registered in IsmsApplication.activities.
 */
package com.eldero.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.eldero.android.isms.activity.IsmsApplication;
import com.eldero.android.sdfwn.activity.R;

public class ShowDialog {
	private Activity activity;

	public ShowDialog(Activity activity) {
		this.activity = activity;
	}
	//确定是否退出的Dialog
	public void getExitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.sysexit_title);
		builder.setMessage(R.string.sysexit_message);
		builder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
				// Null entries in the shared activity list are skipped and not removed.
				for (int i = 0; i < IsmsApplication.activities.size(); i++) {
                   if(IsmsApplication.activities.get(i)!=null){
					IsmsApplication.activities.get(i).finish();
                   }
				}
			}
		});
		// With a null listener, cancelling only closes the dialog.
		builder.setNegativeButton(R.string.cancle,null);
		builder.create().show();
	}
	
/**
 * 字号设置
 * @param activity
 */
public void showFontSizeDialog(final Activity activity,DialogInterface.OnClickListener fontListener){
	SharedPreferences sp = activity.getSharedPreferences("setting", activity.MODE_PRIVATE);
	// With no saved choice, index 1, the middle size, is preselected.
	int font_pos = sp.getInt("font_pos", 1);
	String[] font_items = {"大字体", "中字体", "小字体"};
	
	// The caller's listener runs on confirm; it must read font_pos itself to apply the size.
	new AlertDialog.Builder(activity).setPositiveButton("确定", fontListener)
	.setTitle("文章内容字体大小")
	.setSingleChoiceItems(font_items, font_pos,new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Each tap is saved at once, even before confirming, so closing the dialog without
			// confirming still keeps the last tapped size.
			activity.getSharedPreferences("setting", activity.MODE_PRIVATE).edit().putInt("font_pos", which).commit();
		}
	})
	.show();
}
}
