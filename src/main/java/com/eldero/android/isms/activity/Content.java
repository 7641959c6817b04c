/*
 * Shows a list of InfoEntity articles as ViewPager pages through ContentAdapter. The intent extra
 * "from" (pushContent, info, noticeinfo or recycleinfo) picks where the list comes from and how
 * more pages are fetched. prepareParams reads the intent, marks the shown article read and may
 * send a read receipt; onPageSelected repeats this for each newly selected page. Reaching the last
 * page calls getMoreInfolist, which advances nowpage and starts a request; the shared handler then
 * reads that page, appends it to infolist and re-enables fetching through successRequest. Leaving
 * either opens IsmsHome (push) or returns infolist, nowpage and position to the caller with result
 * code 33.
 */
package com.eldero.android.isms.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.eldero.android.base.platform.activity.BaseActivity;
import com.eldero.android.isms.activity.method.VoicePlayer;
import com.eldero.android.isms.activity.method.WebViewInterfaceMethods;
import com.eldero.android.isms.adapter.ContentAdapter;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dao.SiteData;
import com.eldero.model.dao.StateData;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.entity.InfoEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.ContentService;
import com.eldero.model.service.InfoService;
import com.eldero.model.service.NoticeInfoService;
import com.eldero.util.Constants;
import com.eldero.util.ShowDialog;
import com.eldero.util.onekeyshare.OnekeyShare;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Touch events given to onTouch go to the gesture detector, whose single taps are passed to
 * webViewInterfaceMethods.
 */
public class Content extends BaseActivity implements View.OnTouchListener ,View.OnClickListener{
	private RelativeLayout topRL;
	private StateData stateData;
	private CategoryService categoryService;
	private Button backBtn, setfontBtn, shareBtn,gobackBtn,fowordBtn;
	private NoticeInfoService noticeInfoService;
	private ContentService contentService;
	private InfoService infoService;

	private CategoryEntity categoryEntity;
	private SiteEntity siteEntity ;
	private ProgressDialog progressDialog;
	private String categoryid;
	private String from;
	/**
	 * nowpage starts from the intent (default 1) and is raised by getMoreInfolist before each
	 * request; position is the index in infolist of the page on screen.
	 */
	private int nowpage, position; // 记录当前的位置
	/**
	 * Kept equal to infolist.size() after every append, so the last-page test in onPageSelected
	 * follows the list's real end.
	 */
	private int listSize;// 新闻列表的大小
	/**
	 * Read from the intent (default 0) and passed unchanged to the notice-list request and read.
	 */
	private int infoFlag ;
	/**
	 * 1 for the notice list and for the info list of category "0", otherwise 0; only requestInfo
	 * uses it.
	 */
	private int together; //推送信息接口中的参数
	private Handler handler;


	private boolean havaInfo = true;//判断是否还有下页内容
	private boolean successRequest = true;//翻到最后一页时刚好到了请求更多的时间间隔时，看是否请求成功
	private int replies;//最新消息翻页时已回复的站点数
	private GestureDetector detector;// 滑动的manager
	private ViewPager contentViewPager;
	private WebViewInterfaceMethods webViewInterfaceMethods;
	
	/**
	 * Holds only the most recently fetched page; each handler pass replaces it.
	 */
	private ArrayList<InfoEntity> moreinfolist=new ArrayList<InfoEntity>();
	private ArrayList<InfoEntity> infolist; // webview加载的对象的集合
	private ArrayList<SiteEntity> sitelist = new ArrayList<SiteEntity>();
	private ArrayList<Boolean> load = new ArrayList<Boolean>(); // 记录是否需要重新加载页面
	private ContentAdapter contentAdapter;
	private ImageView default_img;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		IsmsApplication.activities.add(this);
		// Views must be bound before initView, since prepareParams sets button visibility and the
		// adapter needs contentViewPager and default_img.
		findViewById();
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setContentView(R.layout.content);
		// The new intent is stored first so prepareParams, reading getIntent(), sees the new
		// extras.
		setIntent(intent);
		findViewById();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only while the shared isActive flag is false: it is set true, and ImageLockActivity is
		// started when the "shoushima" preference is the string "true"; later resumes skip this
		// while the flag stays true.
		if (!Constants.isActive) {
			Constants.isActive = true;
			SharedPreferences sp = getSharedPreferences("setting",
					Context.MODE_PRIVATE);
			if ("true".equals(sp.getString("shoushima", "false"))) {
				Intent intent = new Intent();
				intent.setClass(Content.this, ImageLockActivity.class);
				startActivity(intent);
			}
		}
		// Runs on every resume, so a style or font size saved while away is applied on return.
		changeStyle();
	}
	
	private void findViewById(){
		// The same dialog is given to ContentAdapter and dismissed by the handler after a page is
		// read.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		detector = new GestureDetector(listener);
		topRL=(RelativeLayout)findViewById(R.id.top_rl);
		backBtn = (Button) findViewById(R.id.back_btn);
		setfontBtn = (Button) findViewById(R.id.font_set);
		shareBtn = (Button) findViewById(R.id.content_share);
		gobackBtn=(Button) findViewById(R.id.goback_btn);
		fowordBtn=(Button) findViewById(R.id.forword_btn);
		contentViewPager = (ViewPager) findViewById(R.id.viewpager);
		default_img = (ImageView) findViewById(R.id.default_img);
		
	}
	
	/**
	 * Top bar background comes from the stored "style" resource id (default green); font_pos 0, 1,
	 * 2 map to 19px, 17px, 15px, default 1 giving 17px, and other values leave Constants.font_size
	 * as it was.
	 */
	private void changeStyle() {
		SharedPreferences sharedPreferences = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		int selectStyle = sharedPreferences.getInt("style",
				R.color.style_green_color);
		topRL.setBackgroundResource(selectStyle);
		switch (sharedPreferences.getInt("font_pos", 1)) {
		case 0:
			Constants.font_size="19px";
			break;
		case 1:
			Constants.font_size="17px";
			break;
		case 2:
			Constants.font_size="15px";
			break;
		}
	}

	/**
	 * 初始化View控件
	 */
	public void initView() {
		// Built before the services below because they receive it; each initView call makes a new
		// one.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// SUCCESS and BADNET both mean another page may be ready. SUCCESS is posted by
				// getMoreInfolist for the recycle list, and the same handler is passed to
				// infoService and noticeInfoService. The page number read back is nowpage, which
				// getMoreInfolist has already advanced.
				if(msg.what == Constants.SUCCESS || msg.what == Constants.BADNET || msg.what == Constants.FAIL && "noticeinfo".equals(from)){
					// The notice list asks every site in sitelist; its page is read once, when the
					// last site has replied (an error reply, FAIL, counts too).
					if ("noticeinfo".equals(from) && ++replies < sitelist.size()) {
						return;
					}
					// With three sites, the first two replies raise replies to 1 and 2 and return;
					// the third makes 3, passes, and the count resets here for the next round.
					replies = 0;
					if ("info".equals(from)) {
						moreinfolist = infoService.getInfoList(siteEntity.getSuuid(), categoryid, nowpage);
					}
					else if ("noticeinfo".equals(from)) {
						moreinfolist = noticeInfoService.getNoticeInfo(nowpage, infoFlag);
					}
					else if("recycleinfo".equals(from)){
						moreinfolist = infoService.getRecycleInfoList(nowpage);
					}
					// An empty or null page sets havaInfo false, which lets the idle-scroll check
					// show the last-page toast.
					if(moreinfolist !=null && moreinfolist.size()>0){
						infolist.addAll(moreinfolist);
						// The adapter holds this same infolist object, so appending and notifying
						// is enough to add the new pages.
						contentAdapter.notifyDataSetChanged();
						listSize = infolist.size();
						havaInfo = true;
					}else{
						havaInfo=false;
					}
					progressDialog.dismiss();
					successRequest=true;
				}
			}
		};

		categoryService = new CategoryService(this);
		infoService=new InfoService(Content.this, handler);
		noticeInfoService = new NoticeInfoService(this, handler);
		contentService = new ContentService(this);
		siteEntity = new SiteEntity();
		categoryEntity = new CategoryEntity();
		// Push content fills this list; every other source replaces it in prepareParams.
		infolist = new ArrayList<InfoEntity>();

		// Runs before the adapter is built, because the adapter takes the siteEntity, infolist and
		// from that it sets.
		prepareParams();
		webViewInterfaceMethods = new WebViewInterfaceMethods(Content.this,contentViewPager,"content");
		
		for (int i = 0; i < infolist.size(); i++)
			load.add(false);
			
		contentAdapter=new ContentAdapter(siteEntity, infolist, contentViewPager, Content.this, webViewInterfaceMethods,default_img, from, progressDialog);
		contentViewPager.setAdapter(contentAdapter);
		// The page listener is attached only after this, so the first page is not handled by
		// onPageSelected; prepareParams already marked it read.
		contentViewPager.setCurrentItem(position);
		contentViewPager.setOnPageChangeListener(onPageChangeListener);
		backBtn.setOnClickListener(this);
		setfontBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		gobackBtn.setOnClickListener(this);
		fowordBtn.setOnClickListener(this);
	}

	/**
	 * For non-push sources the intent must carry a non-empty infolist with position inside it,
	 * since infolist.get(position) is used throughout.
	 */
	private void prepareParams() {
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		infoFlag = intent.getIntExtra("infoFlag", 0);
		stateData = new StateData(this);

		if ("pushContent".equals(from)) {
			InfoEntity infoEntity = (InfoEntity) intent.getSerializableExtra("infoEntity");
			infolist.add(infoEntity);
			position = 0;
			listSize=infolist.size();
			siteEntity = new SiteData(this).searchSite(infoEntity.getSuuid());
			// A push article gets a receipt only when its rstate is 1; it is also added to the
			// state table when absent.
			if(1==infoEntity.getRstate()){
				contentService.requestReceipt(siteEntity, infoEntity,1);
			}
				//插入状态表
				if(!stateData.isExist(infoEntity.getInfoid()))
					stateData.insertState(infoEntity);
		}else{
			infolist = (ArrayList<InfoEntity>) intent.getSerializableExtra("infolist");
			nowpage = intent.getIntExtra("nowpage", 1);
			position = intent.getIntExtra("position", 0);	
			listSize = infolist.size();
			// A recycle list mixes sites, so the site comes from the shown article's suuid; no
			// more pages are requested here.
			if ("recycleinfo".equals(from)) {
				siteEntity = new SiteData(this).searchSite(infolist.get(position).getSuuid());
			}else{
				if ("info".equals(from)) {
					siteEntity = (SiteEntity) intent.getSerializableExtra("siteEntity");
					categoryEntity = (CategoryEntity) intent.getSerializableExtra("categoryEntity");
					categoryid=categoryEntity.getCategoryid();
					// For example category "0" gives together 1, and any other category gives 0.
					if ("0".equals(categoryid)) {
						together = 1;
					} else {
						together = 0;
					}
				} else if ("noticeinfo".equals(from)) {
					together = 1;
					sitelist = (ArrayList<SiteEntity>) intent.getSerializableExtra("sitelist");
					siteEntity = new SiteData(this).searchSite(infolist.get(position).getSuuid());
				}
				// Opening on the last item starts a fetch at once, e.g. position 19 of 20; handler
				// already exists since initView creates it before calling here.
				if(successRequest && position == listSize - 1)
					getMoreInfolist();
			}
			
			//判断当前阅读的文章是否向信息中心请求回执在请求回条中使用  
			String ispublic=categoryService.getIspublic(infolist.get(position).getCategoryid(), siteEntity.getSuuid());
			// Only an ispublic value of "2" sends a receipt for this article.
			if("2".equals(ispublic)){
				requestReceipt(siteEntity, infolist.get(position).getInfoid());
			}
			// These flags are set after requestReceipt, which reads isIsreceipt to decide whether
			// to add this infoid; setting them first would leave it out.
			infolist.get(position).setIsread(true);
			infolist.get(position).setIsreceipt(true);
			noticeInfoService.updateInfo(infolist.get(position).getInfoid(), siteEntity.getSuuid());
			infoService.updateInfo(infolist.get(position).getInfoid(), siteEntity.getSuuid());
			infoService.updateInfo_delete(infolist.get(position).getInfoid(), siteEntity.getSuuid());
			
			//如果状态表中没有这条消息，则插入；如果有，则不插入
			if(!stateData.isExist(infolist.get(position).getInfoid()))
				stateData.insertState(infolist.get(position));
		}
		// An article with a non-empty yurl gets WebView back/forward buttons in place of share and
		// font; onPageSelected applies the same rule on each page change.
		if(infolist.get(position).getYurl()!=null && !"".equals(infolist.get(position).getYurl())){
			shareBtn.setVisibility(View.GONE);
			setfontBtn.setVisibility(View.GONE);
			gobackBtn.setVisibility(View.VISIBLE);
			fowordBtn.setVisibility(View.VISIBLE);
		}else{
			shareBtn.setVisibility(View.VISIBLE);
			setfontBtn.setVisibility(View.VISIBLE);
			gobackBtn.setVisibility(View.GONE);
			fowordBtn.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Fetched before the switch but used only by the back and forward cases.
		WebView webView = contentAdapter.getCurrentWebview();
		switch (v.getId()) {
		case R.id.back_btn:
			VoicePlayer.getInstance().stop();
			if("pushContent".equals(from)){
				// Push content has no caller to return to, so IsmsHome is started with the
				// pushcontent flag set.
				Constants.pushcontent = true;
				Intent intent=new Intent();
				intent.setClass(Content.this, IsmsHome.class);
				startActivity(intent);
			}else{
				Intent intent=getIntent();
				Constants.content = true;
				// The list sent back includes any pages appended here, with nowpage and position,
				// so the caller can resume from them.
				intent.putExtra("infolist",infolist);
				intent.putExtra("nowpage",nowpage);
				intent.putExtra("position", position);
				setResult(33,intent);
			}
			finish();
			break;
		case R.id.font_set:
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reads the font_pos that the dialog's choice list stored. which is the positive
					// button (-1), so with nothing stored, as with values other than 0, 1 or 2, the
					// size is left unchanged.
					int pos = getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("font_pos", which);
					switch (pos) {
					case 0:
						Constants.font_size="19px";
						break;
					case 1:
						Constants.font_size="17px";
						break;
					case 2:
						Constants.font_size="15px";
						break;
					}
					// Setting the adapter again creates the pages anew so they can pick up the new
					// font size; the current item is then restored to position.
					contentViewPager.setAdapter(contentAdapter);
					contentViewPager.setCurrentItem(position);
				}
			};
			new ShowDialog(this).showFontSizeDialog(this,listener);
			break;
		case R.id.content_share:
			showShare(false, null);
			break;
		case R.id.goback_btn:
			if (webView.canGoBack()){
				webView.goBack();
			}
			break;
		case R.id.forword_btn:
			if (webView.canGoForward()){
				webView.goForward();
			}
			break;
		}
	}
	
	/**
	 * Shares the article at position: its title, share URL as title URL and link, and title plus
	 * URL as text; address and image fields are empty, and a platform is set only when one is
	 * given.
	 */
	public void showShare(boolean silent, String platform) {
		InfoEntity infoEntity=infolist.get(position);
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		oks.setAddress("");
		oks.setTitle(infoEntity.getTitle());
		System.out.println("=======分享链接===========>"+infoEntity.getShareUrl());
		oks.setTitleUrl(infoEntity.getShareUrl());
		oks.setText(infoEntity.getTitle()+infoEntity.getShareUrl());
		oks.setImagePath("");
		oks.setImageUrl("");
		oks.setUrl(infoEntity.getShareUrl());
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.disableSSOWhenAuthorize();
		oks.setCallback(new OneKeyShareCallback());

		oks.show(this);
	}

	/** 快捷分享的实现 **/
	public class OneKeyShareCallback implements PlatformActionListener {
		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			Log.d(getClass().getSimpleName(), res.toString());
			Toast.makeText(Content.this, getString(R.string.share_completed), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
			Toast.makeText(Content.this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(Platform plat, int action) {
			Toast.makeText(Content.this, getString(R.string.share_canceled), Toast.LENGTH_SHORT).show();
		}
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		// First nonzero pixel offset of the current drag; it stays 0 only when the page never
		// moved, as when swiping past the first or last page.
		int max = 0;

		@Override
		public void onPageSelected(int arg0) {//页面选择之后
			// Updated first, since everything below reads position.
			position = arg0;
			if(infolist.get(position).getYurl()!=null && !"".equals(infolist.get(position).getYurl())){
				shareBtn.setVisibility(View.GONE);
				setfontBtn.setVisibility(View.GONE);
				gobackBtn.setVisibility(View.VISIBLE);
				fowordBtn.setVisibility(View.VISIBLE);
			}else{
				shareBtn.setVisibility(View.VISIBLE);
				setfontBtn.setVisibility(View.VISIBLE);
				gobackBtn.setVisibility(View.GONE);
				fowordBtn.setVisibility(View.GONE);
			}
			// These lists can mix sites, so the site is looked up per article; the info list keeps
			// its single site.
			if ("noticeinfo".equals(from) || "recycleinfo".equals(from)) {
				siteEntity = new SiteData(Content.this).searchSite(infolist.get(arg0).getSuuid());
			}
			String ispublic = categoryService.getIspublic(infolist.get(position).getCategoryid(), siteEntity.getSuuid());
			if ("2".equals(ispublic)) {
				requestReceipt(siteEntity, infolist.get(position).getInfoid());
			}	
			infolist.get(position).setIsread(true);
			infolist.get(position).setIsreceipt(true);
			noticeInfoService.updateInfo(infolist.get(position).getInfoid(), siteEntity.getSuuid());
			infoService.updateInfo(infolist.get(position).getInfoid(), siteEntity.getSuuid());
			infoService.updateInfo_delete(infolist.get(position).getInfoid(), siteEntity.getSuuid());
			// Fetches only when no request is outstanding, e.g. selecting index 19 when listSize
			// is 20.
			if(successRequest && arg0==listSize-1)
				getMoreInfolist();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if (max == 0)
				max = Math.max(max, arg2);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			if (arg0 == ViewPager.SCROLL_STATE_IDLE) {// 当图片到达边界时,回到正常位置不再滚动,大小等于0
				if (max == 0) { // 出现上述情况时弹出toast提示
					// A single article shows one message; at index 0 the first-page one; elsewhere
					// the last-page one only once havaInfo is false.
					if(listSize==1){
						Toast.makeText(Content.this, "只有一篇文章", Toast.LENGTH_SHORT).show();
					}else{
						if (contentViewPager.getCurrentItem() == 0) {
							Toast.makeText(Content.this, "已经是第一页",Toast.LENGTH_SHORT).show();
						} else if(!havaInfo){
							Toast.makeText(Content.this, "已经是最后一页",Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Reset at every idle so the next drag is measured from scratch.
				max = 0;
			}
		}

	};

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	private GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// Passes the tap position to the page script bridge; returning false leaves the event
			// unconsumed.
			webViewInterfaceMethods.Callfunction(event.getX(), event.getY());
			return false;
		}
	};

	/**
	 * 到了最后一页,获取更多消息列表
	 */
	private void getMoreInfolist() {
		// Blocks further fetches until the handler sets it true again; nowpage is raised first so
		// the handler reads the new page.
		successRequest=false;
		nowpage ++;
		if ("info".equals(from)) {
			// The last loaded article's send time is passed with the site and category.
			infoService.requestInfo(siteEntity, categoryEntity, 0, together, infolist.get(listSize - 1).getSendtime());
		}else if ("noticeinfo".equals(from)) {
			if(sitelist !=null && sitelist.size()>0){
				for(int i=0;i<sitelist.size();i++){
					// One request goes to each site in sitelist. Each reply reaches the shared
					// handler, which reads the page after the last one.
					noticeInfoService.requestNoticeInfo(sitelist.get(i), 0, 1, infolist.get(listSize-1).getSendtime(), infoFlag);
				}
			}
		}else if("recycleinfo".equals(from)){
			// The recycle list needs no network request, so SUCCESS is posted straight to the
			// handler, which reads the next page from infoService.
			Message msg=new Message();
			msg.what = Constants.SUCCESS;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 滑动 发给信息中心阅读回执
	 * @param siteEntity
	 * @param infoid
	 */
	private void requestReceipt(SiteEntity siteEntity,String infoid ) {
		// ids is a comma-joined id string from infoService; the current article's id is put in
		// front when it is not yet receipted, e.g. "a,b" becomes "c,a,b", and nothing is sent when
		// ids ends up empty.
		String ids = infoService.getInfoids(siteEntity.getSuuid());
		if (!infolist.get(position).isIsreceipt()) {
			ids=infoid+","+ids;
		}
		if(!"".equals(ids)){
			contentService.requestReceipt(siteEntity, ids, 1, "",from);
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key does the same as the back button: stops the voice player, then opens
    	// IsmsHome or returns result 33, and finishes.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		VoicePlayer.getInstance().stop();
    		if("pushContent".equals(from)){
    			Intent intent=new Intent();
    			intent.setClass(Content.this, IsmsHome.class);
    			Constants.pushcontent = true;
				startActivity(intent);
    		}else{
    			Intent intent=getIntent();
    			Constants.content = true;
    			intent.putExtra("infolist",infolist);
    			intent.putExtra("nowpage",nowpage);
    			intent.putExtra("position", position);
    			setResult(33,intent);
    		}
    		finish();
    	}
		// Other keys, such as volume, get their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
