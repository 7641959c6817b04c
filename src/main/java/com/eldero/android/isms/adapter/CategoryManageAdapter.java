/*
 * Shows a site's category tree as a flat, expandable list and opens detail screens from it.
 * categoryList holds the visible rows in display order and is edited in place: expanding a row
 * inserts its children from the categorySon pool right after it, collapsing removes the deeper
 * rows that follow, and notifyDataSetChanged redraws. getView sets each row's indentation, expand
 * icon and subscribe/receive labels, and fills a per-row CategoryUnsubEntity that the click
 * handlers pass to ManageDetails or CategoryManageDetails. The handler turns status messages into
 * label changes or toasts.
 */
package com.eldero.android.isms.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.isms.activity.CategoryManageDetails;
import com.eldero.android.isms.activity.ManageDetails;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dao.CategoryUnsubData;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.entity.CategoryUnsubEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.SiteService;
import com.eldero.util.Constants;

import java.util.ArrayList;

public class CategoryManageAdapter extends ArrayAdapter {

	private LayoutInflater mInflater;
	/**
	 * This is the same list object given to the constructor and to ArrayAdapter, so expanding and
	 * collapsing rows also changes the caller's list.
	 */
	private ArrayList<CategoryEntity> categoryList;
	/**
	 * Pool searched when a row expands; only the expanded flag of each matching entry is changed.
	 */
	private ArrayList<CategoryEntity> categorySon;
	private Context mContext;
	private Handler handler;// 信息接收
	private ProgressDialog pDialog; // 提示对话框
	private CategoryUnsubData caUnsubData;
	private CategoryService categoryService;
	public CategoryManageAdapter(Context context, int resource,
			ArrayList<CategoryEntity> catego, ArrayList<CategoryEntity> categoryson,
			ProgressDialog pd) {
		super(context, resource, catego);
		this.pDialog=pd;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		categoryList = catego;
		categorySon = categoryson;
		// Messages from CategoryService. SUCCESS flips a row's TextView between the receive and
		// prohibit labels and colours. FAIL toasts a non-empty string. BADNET toasts msg.obj as text, so
		// a null shows "null".
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Constants.SUCCESS) {
					TextView receiveCategoryTV = (TextView) msg.obj;
					String category = mContext.getString(R.string.category_receive);
					if (category.equals(receiveCategoryTV.getText())) {
						receiveCategoryTV
								.setText(mContext.getString(R.string.category_prohibit));
						receiveCategoryTV.setTextColor(Color.parseColor("#B2B2B2"));
					} else if (mContext.getString(R.string.category_prohibit)
							.equals(receiveCategoryTV.getText())) {
						receiveCategoryTV
								.setText(mContext.getString(R.string.category_receive));
						receiveCategoryTV.setTextColor(Color.parseColor("#BB5250"));
					}
				} else if (msg.what == Constants.FAIL) {
					String categoryMessage = (String) msg.obj;
					if ((categoryMessage != null) && (!"".equals(categoryMessage))) {   
						Toast.makeText(mContext, categoryMessage, Toast.LENGTH_SHORT).show();
					}
				}
				if(msg.what == Constants.BADNET){
					Toast.makeText(mContext, String.valueOf(msg.obj),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		caUnsubData = new CategoryUnsubData(mContext);
		categoryService=new CategoryService(mContext, handler);
	}

	public int getCount() {
		return categoryList.size();
	}

	/**
	 * Returns the position itself, not the CategoryEntity; read categoryList to get the entity.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		
		final CategoryEntity ca = categoryList.get(position);
		final CategoryUnsubEntity caUnsubEntity = new CategoryUnsubEntity();
		
		// Each call inflates a new row instead of using convertView, so the listeners and
		// caUnsubEntity belong to this position only.
		View v = mInflater.inflate(R.layout.categorymanage_item, null);
		ViewHolder holder = new ViewHolder();
		holder.categoryTv = (TextView) v.findViewById(R.id.category_txt);// 栏目标题
		holder.subCategoryTv = (TextView) v.findViewById(R.id.sub_category);// 订阅管理
		holder.receiveCategoryImg = (ImageView) v.findViewById(R.id.receive_category);// 接收管理
		holder.itemRl = (RelativeLayout)v.findViewById(R.id.item_rl);
		holder.icon=(ImageView) v.findViewById(R.id.icon);
		v.setTag(holder);
		holder.categoryTv.setText(ca.getName());
		// getLv must hold an integer string, or parseInt throws NumberFormatException here.
		int lv=Integer.parseInt(ca.getLv());
		holder.itemRl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.style_managelist_press));
			// Level 0 is indented like level 1, and level -1 gets no padding: lv 0 or 1 gives 45
			// px, lv 2 gives 90 px.
			if(lv==0){
				lv=1;
			}
			if(lv!=-1){
				int px= lv*45;
				holder.itemRl.setPadding(px, 0, 0, 0);
			}
			// Rows with children show collapse or expand according to their flag. Leaves show
			// category_son_x when isReceive is anything but null, empty or "0", and category_son
			// otherwise.
			if(ca.getHaveson()==1 && !ca.isExpanded()){
				holder.icon.setBackgroundResource(R.drawable.collapse);
			}else if(ca.getHaveson()==1 && ca.isExpanded()){
				holder.icon.setBackgroundResource(R.drawable.expand);
			}else if(ca.getHaveson()==0){
				if(ca.getIsReceive()!=null && !"".equals(ca.getIsReceive()) && !"0".equals(ca.getIsReceive())){
					holder.icon.setBackgroundResource(R.drawable.category_son_x);
				}else{
					holder.icon.setBackgroundResource(R.drawable.category_son);
				}
			}
		// A categoryid of "0" marks the pinned row: both controls become visible, and the label
		// reads 置顶 only when isTop is "true"; otherwise the label is hidden.
		if("0".equals(ca.getCategoryid())){//置顶
			holder.subCategoryTv.setVisibility(View.VISIBLE);// 显示订阅管理
			holder.receiveCategoryImg.setVisibility(View.VISIBLE);// 显示接收管理
			if("true".equals(ca.getIsTop())){
				holder.subCategoryTv.setText("置顶");
			}else{
				holder.subCategoryTv.setVisibility(View.GONE);
			}
		}else if( ca.getIspublic() == 1 && ca.getHaveson() != 1){//订阅、接收
			holder.receiveCategoryImg.setVisibility(View.VISIBLE);// 显示接收管理
			// A null, empty or "0" value means subscribed: the label reads 已订阅 and isSub is set to
			// "0". A value of "1" gives 未订阅 and isSub "1". Any other value leaves both the label
			// and the entity untouched.
			if (ca.getIsSub() != null && !"".equals(ca.getIsSub()) && !"0".equals(ca.getIsSub())) {// 是否订阅栏目
				if ("1".equals(ca.getIsSub())) {
					holder.subCategoryTv.setText("未订阅");
					caUnsubEntity.setIsSub("1");
				}
			} else {
				holder.subCategoryTv.setText("已订阅");
				caUnsubEntity.setIsSub("0");
			}
			// Receiving follows the same rule: null, empty or "0" stores "0", "1" stores "1", and
			// any other value stores nothing.
			if (ca.getIsReceive() != null && !"".equals(ca.getIsReceive()) && !"0".equals(ca.getIsReceive())) {// 客户是否接收栏目产品
				if ("1".equals(ca.getIsReceive())) {// 客户接收订阅栏目产品
					caUnsubEntity.setIsReceive("1");
				}
			} else {
				caUnsubEntity.setIsReceive("0");
			}
		}else{
			holder.subCategoryTv.setVisibility(View.GONE);// 隐藏订阅管理
			holder.receiveCategoryImg.setVisibility(View.GONE);// 隐藏接收管理
		}
		// The icon toggles any row that has children, including level -1 rows, which the whole-row
		// click below does not expand.
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(categoryList.get(position).getHaveson()==1){
					if(categoryList.get(position).isExpanded() ){
						categoryList.get(position).setExpanded(false);
						CategoryEntity e = categoryList.get(position);
						ArrayList<CategoryEntity> temp = new ArrayList<CategoryEntity>();
						// Collapsing collects every following row deeper than this one and stops
						// at the first row of equal or shallower level. Example: a lv 1 row at
						// position 2 followed by lv 2, lv 3 and lv 1 rows collects positions 3 and
						// 4, so grandchildren are removed along with the children.
						for (int i = position + 1; (i < categoryList.size()); i++) {
							if (Integer.parseInt(e.getLv()) < Integer
									.parseInt(categoryList.get(i).getLv())) {
								temp.add(categoryList.get(i));
							} else {
								break;
							}
						}// 找到指定层级下的所有子节点，并暂存到temp里
						categoryList.removeAll(temp);// 通过移除临时列表来隐藏节点
						notifyDataSetChanged();
						return;
					}else{
						categoryList.get(position).setExpanded(true);
						int index = 1;
						// Expanding inserts, directly after the row and in categorySon order, each
						// category of the same site whose parid equals this row's categoryid;
						// index keeps that order. Each inserted category is marked collapsed, so
						// its own children stay hidden until it is opened.
						for(CategoryEntity cateEntity : categorySon){
							if(cateEntity.getParid().equals(categoryList.get(position).getCategoryid()) && cateEntity.getSuuid().equals(categoryList.get(position).getSuuid())){
								cateEntity.setExpanded(false);
								categoryList.add(position + index, cateEntity);
								index ++;
							}
						}						
						notifyDataSetChanged();
						return ;
					}
				}
			}
		});
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Level -1 rows never expand here. They fall through to the separate check below,
				// which opens CategoryManageDetails when they have children.
				if(!"-1".equals(categoryList.get(position).getLv()) && categoryList.get(position).getHaveson()==1){
					if(categoryList.get(position).isExpanded() ){
						categoryList.get(position).setExpanded(false);
						CategoryEntity e = categoryList.get(position);
						ArrayList<CategoryEntity> temp = new ArrayList<CategoryEntity>();
						for (int i = position + 1; (i < categoryList.size()); i++) {
							if (Integer.parseInt(e.getLv()) < Integer
									.parseInt(categoryList.get(i).getLv())) {
								temp.add(categoryList.get(i));
							} else {
								break;
							}
						}// 找到指定层级下的所有子节点，并暂存到temp里
						categoryList.removeAll(temp);// 通过移除临时列表来隐藏节点
						notifyDataSetChanged();
					}else{
						categoryList.get(position).setExpanded(true);
						int index = 1;
						for(CategoryEntity cateEntity : categorySon){
							if(cateEntity.getParid().equals(categoryList.get(position).getCategoryid()) && cateEntity.getSuuid().equals(categoryList.get(position).getSuuid())){
								cateEntity.setExpanded(false);
								categoryList.add(position + index, cateEntity);
								index ++;
							}
						}						
						notifyDataSetChanged();								
					}
				}else if( ca.getIspublic() == 1 && ca.getHaveson() != 1){//订阅、接收
					SiteService siteService =new SiteService(mContext);
					SiteEntity siteEntity = siteService.getSite(categoryList.get(position).getSuuid());
					String categoryId =categoryList.get(position).getCategoryid();
					caUnsubEntity.setCategoryid(categoryList.get(position).getCategoryid());// 栏目ID
					caUnsubEntity.setSuuid(categoryList.get(position).getSuuid());// 站点ID
					caUnsubEntity.setCategoryName(categoryList.get(position).getName());// 栏目名称
					Intent intent = new Intent(mContext, ManageDetails.class);
					intent.putExtra("caUnsubEntity", caUnsubEntity);
					intent.putExtra("siteEntity", siteEntity);
					intent.putExtra("id", categoryId);
					mContext.startActivity(intent);
				}
				// This check runs after the if/else above, not instead of it. It opens
				// CategoryManageDetails with the same entity fields but without the separate id
				// extra.
				if("-1".equals(categoryList.get(position).getLv())){
					if(1==categoryList.get(position).getHaveson()){
						SiteService siteService =new SiteService(mContext);
						SiteEntity siteEntity = siteService.getSite(categoryList.get(position).getSuuid());
						Intent intent = new Intent(mContext, CategoryManageDetails.class);
						caUnsubEntity.setCategoryid(categoryList.get(position).getCategoryid());// 栏目ID
						caUnsubEntity.setSuuid(categoryList.get(position).getSuuid());// 站点ID
						caUnsubEntity.setCategoryName(categoryList.get(position).getName());// 栏目名称
						intent.putExtra("caUnsubEntity", caUnsubEntity);
						intent.putExtra("siteEntity", siteEntity);
						mContext.startActivity(intent);
					}
				}
			}
		});

		return v;
	}


	class ViewHolder {
		TextView categoryTv;
		TextView subCategoryTv;
		ImageView receiveCategoryImg;
		RelativeLayout itemRl;
		ImageView icon;
	}
}
