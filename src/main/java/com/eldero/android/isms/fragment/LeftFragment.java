/*
 * Builds the side menu: a "最新消息" entry first, then one top entry per stored site, with the first
 * site's top-level categories inserted right after it. Both this row list and the full child list
 * go to LeftTreeViewAdapter. Selecting a row passes its CategoryEntity to IsmsHome.showCenter and
 * records its name, which changeItemBackgroud compares to choose each row's background.
 * refreshHome rebuilds everything on each resume and whenever the static handler receives OTHER;
 * on resume, while Constant.isActive is false, category data is also requested for each site using
 * that site's saved ckey.
 */
package com.eldero.android.isms.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.isms.activity.CategoryManage;
import com.eldero.android.isms.activity.IsmsHome;
import com.eldero.android.isms.activity.Setting;
import com.eldero.android.isms.adapter.LeftTreeViewAdapter;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constant;
import com.eldero.util.Constants;

import java.util.ArrayList;

public class LeftFragment extends Fragment implements View.OnClickListener {
	private View root;
	private ListView listView;
	private Button settingBtn;
	private TextView manageBtn;
	private CategoryService categoryService;
	private SiteService siteService;
	/**
	 * Categories loaded from CategoryService; the child list below is built from them.
	 */
	private ArrayList<CategoryEntity> categoryInfo;
	/**
	 * Rows as the list view shows them, indexed directly by click position.
	 */
	private ArrayList<CategoryEntity> categoryParent;
	/**
	 * All loaded categories except those marked as having children that have none.
	 */
	private ArrayList<CategoryEntity> categorySon;
	private ArrayList<SiteEntity> siteInfo;
	/**
	 * Categories with haveson 1, collected so that those without any children can be found.
	 */
	private ArrayList<CategoryEntity> categoryList;
	private ArrayList<CategoryEntity> categoryRemoveList;
	private LeftTreeViewAdapter adapter;
	/**
	 * Name of the last entry shown in the center; matching is by name, so two entries with the
	 * same name are both highlighted.
	 */
	public String itemName = "";

	/**
	 * Static, so other classes can post OTHER to rebuild the menu; it refers to the latest
	 * instance's refreshHome.
	 */
	public static Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.leftfragment, null);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViewById();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Constant (not Constants) gates a single round of category requests per site until
		// isActive is set false again; siteInfo is already filled because refreshHome ran in
		// onActivityCreated.
		if (!Constant.isActive) {
			Constant.isActive = true;
			for (int i = 0; i < siteInfo.size(); i++) {
				SiteEntity siteEntity = siteInfo.get(i);
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// -1 is used when the site has no saved ckey.
				int ckey = preference.getInt(siteEntity.getSuuid(), -1);// 获取该站点保存的ckey
				 categoryService.requestCategoryInfo(siteEntity, ckey, false);
			}
		}
		// The flag is only reset; the menu is rebuilt on every resume either way.
		if(Constants.refreshHome){
			Constants.refreshHome = false;
		}
		refreshHome();
	}

	private void findViewById() {
		categoryService = new CategoryService(getActivity());
		siteService = new SiteService(getActivity());
		listView = (ListView) root.findViewById(R.id.list);
		manageBtn = (TextView) root.findViewById(R.id.manage_btn);
		settingBtn = (Button) root.findViewById(R.id.setting_btn);
	}

	private void initView() {
		refreshHome();
		// The static handler is replaced by each new instance, so OTHER always rebuilds the latest
		// menu.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// A menu whose screen is gone has no activity to rebuild with.
				if (msg.what == Constants.OTHER && isAdded()) {
					refreshHome();
				}
			}
		};

		// Index 0 is always the "最新消息" entry, so it is opened first even when there are no stored
		// sites.
		showCenter(categoryParent.get(0));

		settingBtn.setOnClickListener(this);
		manageBtn.setOnClickListener(this);
		listView.setOnItemClickListener(infoItemClickListener);
	}

    private void refreshHome() {
        // Fresh lists on every rebuild keep rows from a previous build from piling up.
        categoryInfo = new ArrayList<CategoryEntity>();
        categoryParent = new ArrayList<CategoryEntity>();
        categorySon = new ArrayList<CategoryEntity>();
        siteInfo = new ArrayList<SiteEntity>();
        categoryList = new ArrayList<CategoryEntity>();
        categoryRemoveList = new ArrayList<CategoryEntity>();
        
        categoryInfo = categoryService.getCategoryInfo();
        siteInfo = siteService.getSiteInfo();
        
        for(int i=0;i<siteInfo.size();i++){// 组id,父类id,名字,是否有儿子,是否展开,是否有标志
        	System.out.println("==========刷新首页顺序是否正确===========>"+siteInfo.get(i).getSname()+siteInfo.get(i).getOrderId());
        	CategoryEntity categoryEntity = new CategoryEntity();
            // The first site differs only in being expanded; every site entry uses category id
            // "0", so Infolist treats it as the whole site.
            if(i==0){// 默认站点全部展开
            	categoryEntity.setSuuid(siteInfo.get(i).getSuuid());
            	categoryEntity.setCategoryid("0");
            	categoryEntity.setName(siteInfo.get(i).getSname());
            	categoryEntity.setHaveson(1);
            	categoryEntity.setExpanded(true);
            	categoryEntity.setIspublic(0);
            	categoryEntity.setLv("-1");
            	categoryParent.add(categoryEntity);
            }else{
            	categoryEntity.setSuuid(siteInfo.get(i).getSuuid());
            	categoryEntity.setCategoryid("0");
            	categoryEntity.setName(siteInfo.get(i).getSname());
            	categoryEntity.setHaveson(1);
            	categoryEntity.setExpanded(false);
            	categoryEntity.setIspublic(0);
            	categoryEntity.setLv("-1");
            	categoryParent.add(categoryEntity);
            }
        }
        // The news entry has no suuid or category id and goes to index 0, shifting the sites to
        // indexes 1 to n.
        CategoryEntity categoryEntity = new CategoryEntity();
        categoryEntity.setName("最新消息");
        categoryEntity.setHaveson(0);
        categoryEntity.setExpanded(false);
        categoryEntity.setLv("-1");
        categoryParent.add(0,categoryEntity);
        
        // Every category starts collapsed; those marked haveson 1 are gathered for the
        // empty-parent check below.
        for (CategoryEntity categoryEntity2 : categoryInfo) {
            categoryEntity2.setExpanded(false);
            categorySon.add(categoryEntity2);// 子类
            if(categoryEntity2.getHaveson()==1){
                categoryList.add(categoryEntity2);
            }
        }
        
        // A marked parent with no category whose parid equals its id is dropped; for example,
        // parent 5 with a child whose parid is 5 stays, while parent 6 with none goes.
        for (CategoryEntity categoryEntity2 : categoryList) {
            ArrayList<CategoryEntity> sonList = new ArrayList<CategoryEntity>();
            for (CategoryEntity categoryEntity3 : categorySon) {
                if(categoryEntity3.getParid().equals(categoryEntity2.getCategoryid())){
                    sonList.add(categoryEntity3);
                }
            }
            if(sonList.size()==0){
               categoryRemoveList.add(categoryEntity2);
            }
        }
        categorySon.removeAll(categoryRemoveList);// 子类中分类中无数据的删除
        
		// Only with at least one site, so that index 1 exists. i tracks where the next child goes:
		// the first match lands at 2, the next at 3, keeping their load order.
		int i = 1;
		for (CategoryEntity categoryEntity2 : categorySon) {
			// A match is a category of the first site whose parid is "0", which is that site's
			// entry's category id; size > 1 means at least one site exists.
			if(categoryParent.size() > 1&&categoryEntity2.getParid().equals(categoryParent.get(1).getCategoryid())&&categoryEntity2.getSuuid().equals(categoryParent.get(1).getSuuid())){
				categoryEntity2.setExpanded(false);
				// The children are inserted right after the first site's entry at index 1, in
				// their load order, so the first one lands at 2.
				categoryParent.add(i+1, categoryEntity2);
				i++;
			}
		}
		
		// The adapter receives both the visible rows and the full child list it can draw further
		// rows from.
		adapter = new LeftTreeViewAdapter(getActivity(),this,R.layout.category_list_item,categoryParent,categorySon);
		listView.setAdapter(adapter);
    }

	/**
	 * 显示中间区域
	 */
	private AdapterView.OnItemClickListener infoItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The click position indexes categoryParent directly, with no offset.
			showCenter(categoryParent.get(position));
		}
	};
	
	private void showCenter(CategoryEntity categoryEntity){
		// Outside IsmsHome nothing happens and itemName stays unchanged.
		if(getActivity() instanceof IsmsHome){
			// The redraw this asks for happens after the method returns, so rows already see the
			// itemName set below.
			adapter.notifyDataSetChanged();
			IsmsHome ismsHome = (IsmsHome) getActivity();
			itemName = categoryEntity.getName();
			ismsHome.showCenter(categoryEntity);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_btn:
			Intent manageIntent = new Intent(getActivity(), CategoryManage.class);
			startActivity(manageIntent);
			break;
		case R.id.setting_btn:
			Intent settingIntent = new Intent(getActivity(), Setting.class);
			startActivity(settingIntent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A row whose name equals itemName gets the selected drawable and every other row the plain
	 * selector; itemName starts empty, so at first only a row with an empty name would match.
	 */
	public void changeItemBackgroud(View view,String name) {
		if(!itemName.equals(name)){
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_item_select));// 设置选择器
		}else{
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_item_selected));// 设置选择器
		}
	}
}
