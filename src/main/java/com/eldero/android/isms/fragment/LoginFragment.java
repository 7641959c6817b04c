/*
 * Shows a login form for one category, checks that both fields are filled, and sends the
 * credentials through CategoryService, which reports back on a Handler built in initView. The
 * category comes from the fragment arguments, and its site is looked up from it before any click
 * can happen. On a SUCCESS message the returned user name is stored on the category, the hosting
 * IsmsHome is asked to show it, and LeftFragment's handler is sent OTHER. The header and login
 * button colours follow the "style" preference and are reapplied on every resume.
 */
package com.eldero.android.isms.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.isms.activity.IsmsHome;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constants;

/**
 * 登录界面
 */
public class LoginFragment extends Fragment{

	private View root;
	private RelativeLayout topRL;
	private Button backBtn;
	private EditText nameEdit;
	private EditText passEdit;
	private TextView loginBtn;
	private SiteEntity siteEntity;
	private CategoryEntity categoryEntity;
	private SiteService siteService;
	private CategoryService categoryService;
	private ProgressDialog pDialog;
	private Handler handler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 	Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.login, null);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up before initView, which attaches listeners to them.
		findViewById();
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//样式
		changeStyle();
	}
	
	/**
	 * 改变样式
	 */
	private void changeStyle(){
		// The "style" preference holds a colour resource id, not a colour value; it is used
		// directly as the header's background resource and then compared against the three known
		// ids. A value matching none of them still colours the header but leaves the login
		// button's background unchanged.
		SharedPreferences sharedPreferences=getActivity().getSharedPreferences("setting",Activity.MODE_PRIVATE);
		int colorBg=sharedPreferences.getInt("style", R.color.style_green_color);
		
		topRL.setBackgroundResource(colorBg);
		if(R.color.style_red_color == colorBg){
			loginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_loginbtn_red_press));
		}else if(R.color.style_green_color == colorBg){
			loginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_loginbtn_green_press));
		}else if(R.color.style_yellow_color == colorBg){
			loginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.style_loginbtn_yellow_press));
		}
	}
	
	/**登录监听**/
	private OnClickListener loginClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each empty combination gets its own message, and a request goes out only when both
			// strings are non-empty; a field holding only spaces counts as filled.
			String nameStr = nameEdit.getText().toString();
			String pwdStr = passEdit.getText().toString();
			//用户名或密码为空
			if("".equals(nameStr) && "".equals(pwdStr)){
				Toast.makeText(getActivity(), "用户名和密码不能为空", Toast.LENGTH_LONG).show();
			}else if("".equals(nameStr) && !"".equals(pwdStr)){
				Toast.makeText(getActivity(), "用户名不能为空", Toast.LENGTH_LONG).show();
			}else if(!"".equals(nameStr) && "".equals(pwdStr)){
				Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_LONG).show();
			}else{
				// The dialog is indeterminate and not cancelable, so it stays up until the handler
				// dismisses it on a SUCCESS, FAIL or BADNET message.
				pDialog = ProgressDialog.show(getActivity(), null, "请稍候...", true, false);
				//获取推送参数
				SharedPreferences sharedPreferences= getActivity().getSharedPreferences("Push", Activity.MODE_PRIVATE);
			    String channleid = sharedPreferences.getString("channelid", "");
				// The "token" value from the "setting" preferences is sent in the userid position;
				// both values fall back to the empty string when unset.
				String userid = getActivity().getSharedPreferences("setting", Activity.MODE_PRIVATE).getString("token", "");
				
				// Nothing is returned here; the outcome arrives later as a Message on handler.
				categoryService.requestLogin(siteEntity, categoryEntity.getCategoryid(), nameStr, pwdStr, channleid, userid);
			}
		}
	};
	
	
	/**
	 * 从xml文件加载
	 */
	private void findViewById(){
		topRL = (RelativeLayout) root.findViewById(R.id.top_rl);
		backBtn = (Button) root.findViewById(R.id.back_btn);
		nameEdit = (EditText) root.findViewById(R.id.login_user);
		passEdit = (EditText) root.findViewById(R.id.login_pwd);
		loginBtn = (TextView) root.findViewById(R.id.login_btn);
	}
	
	private void initView(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A message with any other what code leaves the progress dialog on screen.
				if (msg.what == Constants.SUCCESS) {//请求成功
					
					pDialog.dismiss();
					// msg.obj is cast to String, so the service must put the user name there on
					// success.
					categoryEntity.setUserName((String) msg.obj);
					
					// Only an IsmsHome host is told to switch views; under any other activity the
					// left menu is still notified.
					if(getActivity() instanceof IsmsHome){
						IsmsHome homeActivity = (IsmsHome)getActivity();
						homeActivity.showCenter(categoryEntity);
					}
					
					LeftFragment.handler.sendEmptyMessage(Constants.OTHER);
				
				}else if(msg.what == Constants.FAIL){//解析数据错误
					
					pDialog.dismiss();
					String error = (String) msg.obj;
					// A null or empty error dismisses the dialog without a toast.
					if(error != null && !"".equals(error)){
						Toast.makeText(getActivity(),error, Toast.LENGTH_SHORT).show();
					}
				}else if(msg.what == Constants.BADNET){
					pDialog.dismiss();
					Toast.makeText(getActivity(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Both entities are replaced by prepareParams below. The handler must exist before
		// CategoryService is built because the service is given it, and siteService must exist
		// before prepareParams uses it.
		siteEntity = new SiteEntity();
		categoryEntity = new CategoryEntity();
		siteService = new SiteService(getActivity());
		categoryService = new CategoryService(getActivity(),handler);
		
		prepareParams();
		
		//设置返回按钮
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示侧边栏
				if(getActivity() instanceof IsmsHome){
					IsmsHome homeActivity = (IsmsHome)getActivity();
					homeActivity.showMenu();
				}
			}
		});
		
		//设置登录按钮
		loginBtn.setOnClickListener(loginClickListener);
	}
	
	private void prepareParams(){
		// getArguments() must carry a serializable "categoryEntity"; its suuid selects the site
		// passed with each login request.
		categoryEntity = (CategoryEntity) getArguments().getSerializable("categoryEntity");
		siteEntity = siteService.getSite(categoryEntity.getSuuid());
	}
	
}
