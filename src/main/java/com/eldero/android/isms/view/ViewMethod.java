/*
 * Keeps a gesture password in the private "ToolsGroup" preferences and reports check results as
 * status strings. The FIRST and LOGIN modes compare the input with the current key. MODIFY follows
 * a change sequence. changePwd moves the current password to the old key and empties the current
 * key, savefirstPwd stores the new entry, checkPwd compares input with that entry, and updatePwd
 * copies it back into the current key. An empty string marks an unset value throughout.
 */
package com.eldero.android.isms.view;

import android.content.Context;
import android.content.SharedPreferences;

public class ViewMethod{

	private SharedPreferences preferencesPWD;  //手势密码
	private String GESTURE_PWD = "gesture_psw";  //在sp中保存时的key值
	private String OLD_GESTURE_PWD = "old_gesture_psw";
	private String password_Local;
	
	public ViewMethod(Context context){
		preferencesPWD = context.getSharedPreferences("ToolsGroup",Context.MODE_PRIVATE);
	}
	public void savefirstPwd(String password_Input,String flag){
		preferencesPWD.edit().putString("first_psw", password_Input).commit();
	}
	public void savePwd(String password_Input,String flag){
		preferencesPWD.edit().putString(GESTURE_PWD, password_Input).commit();
	}
	
	public void clearPwd(){
		preferencesPWD.edit().clear().commit();
	}
	
	public void clearOldPwd(){
		preferencesPWD.edit().putString(OLD_GESTURE_PWD, "").commit();
	}
	
	/**
	 * Returns "" when flag matches none of the three modes or no MODIFY branch applies. A null
	 * input or flag throws.
	 */
	public String checkPwd(String password_Input,String flag){
		String res = "";
		password_Local = preferencesPWD.getString(GESTURE_PWD, "");
		if(flag.equals("FIRST")){
			if(password_Input.equals(password_Local)){//输入密码正确
				res = "success";
			}else if("".equals(password_Local)){//先保存密码
				res = "need2save";
			}else if(!"".equals(password_Local)){//密码错误
				res = "pwdIswrong";
			}
		}else if(flag.equals("LOGIN")){
			if(password_Input.equals(password_Local)){//输入密码正确
				res = "success";
			}else if("".equals(password_Local)){//先保存密码
				res = "need2save";
			}else if(!"".equals(password_Local)){//密码错误
				res = "pwdIswrong";
			}
		}else if(flag.equals("MODIFY")){
			// While the old key is empty, the first two branches cover every input, so the later
			// ones run only after changePwd has filled the old key.
			if(password_Input.equals(password_Local)&&"".equals(preferencesPWD.getString(OLD_GESTURE_PWD, ""))){
				res = "modify_check_success";
			}else if(!password_Input.equals(password_Local)&&"".equals(preferencesPWD.getString(OLD_GESTURE_PWD, ""))){
				res = "modify_check_fail";
			}else if("".equals(password_Local)&&"".equals(preferencesPWD.getString("first_psw", ""))){
				res = "modify_need2save";
			}else if(password_Input.equals(preferencesPWD.getString("first_psw", ""))&&!"".equals(preferencesPWD.getString(OLD_GESTURE_PWD, ""))){
				res = "modify_success";
			}else if(!password_Input.equals(preferencesPWD.getString("first_psw", ""))&&!"".equals(preferencesPWD.getString(OLD_GESTURE_PWD, ""))){
				res = "modify_wrong";
			}
			
		}
		
		return res;
	}
	
	
	public void changePwd(){
		// These are two separate commits, so in between, the old and current keys hold the same
		// value.
		preferencesPWD.edit().putString(OLD_GESTURE_PWD, preferencesPWD.getString(GESTURE_PWD, "")).commit();
		preferencesPWD.edit().putString(GESTURE_PWD, "").commit();
	}
	public void clearfirstPwd(){
		preferencesPWD.edit().putString("first_psw", "").commit();
	}
	
	public void updatePwd(){
		preferencesPWD.edit().putString(GESTURE_PWD, preferencesPWD.getString("first_psw","")).commit();
	}
	
}
