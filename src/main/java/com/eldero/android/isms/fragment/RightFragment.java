/*
 * Builds the site's category list screen. onCreateView inflates the layout. onActivityCreated then
 * runs findViewById to bind views and create services, and initView to read the arguments, load
 * and nest categories, and hand the result to RightListAdapter. initView relies on every field
 * findViewById sets, so the two calls must stay in that order.
 */
package com.eldero.android.isms.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.isms.adapter.RightListAdapter;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.model.service.SiteService;

import java.util.ArrayList;

/**
 * Shows all stored categories, of every site, as a single flat list where each top-level
 * category is followed directly by its children; the title and adapter use the argument's site.
 */
public class RightFragment extends Fragment {

	private CategoryEntity categoryEntity;
	private SiteEntity siteEntity;
	private ArrayList<CategoryEntity> categoryInfoList;
	/**
	 * Becomes the display order, not just the top-level entries: initView inserts each parent's
	 * children right after it.
	 */
	private ArrayList<CategoryEntity> categoryParent;
	private ArrayList<CategoryEntity> categorySon;
	private CategoryService categoryService;
	private SiteService siteService;
	private RightListAdapter rightListAdapter;
	private ListView listView;
	private TextView toptitleTxt;
	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.rightfragment, null);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViewById();

		initView();
	}

	private void findViewById() {
		// Placeholders only; prepareParams replaces both with the argued category and its site.
		siteEntity = new SiteEntity();
		categoryEntity = new CategoryEntity();
		categoryInfoList = new ArrayList<CategoryEntity>();
		categoryParent = new ArrayList<CategoryEntity>();
		categorySon = new ArrayList<CategoryEntity>();
		categoryService = new CategoryService(getActivity());
		siteService = new SiteService(getActivity());
		listView = (ListView) root.findViewById(R.id.list);
		toptitleTxt = (TextView) root.findViewById(R.id.top_title);

	}

	private void initView() {
		prepareParams();
		// 栏目信息
		categoryInfoList = categoryService.getAllCategoryInfo();
		for (CategoryEntity category : categoryInfoList) {
			String lv = category.getLv();
			// Anything whose lv is not exactly "1", a null lv included, is treated as a child.
			if ("1".equals(lv)) {
				categoryParent.add(category);
			} else {
				categorySon.add(category);
			}
		}
		// The size is re-read on each pass, so inserted children are visited too, and a child with
		// haveson 1 gets its own children placed after it. Example: parents [A, B] where A has
		// children a1 and a2 gives [A, a1, a2, B], with B now at index 3.
		for (int i = 0; i < categoryParent.size(); i++) {
			int haveson = categoryParent.get(i).getHaveson();
			if (haveson == 1) {
				int j = 1;
				for (CategoryEntity category : categorySon) {
					if (categoryParent.get(i).getCategoryid()
							.equals(category.getParid())) {
						// Offset i + j keeps the children directly below their parent, in the
						// order they appear in categorySon.
						categoryParent.add(i + j, category);
						j++;
					}
				}
			}
		}

		rightListAdapter = new RightListAdapter(categoryParent, getActivity(),
				siteEntity);
		listView.setAdapter(rightListAdapter);

	}

	private void prepareParams() {
		// Needs arguments holding a serializable CategoryEntity under "categoryEntity". Missing
		// arguments or a missing key throw a NullPointerException here or at getSuuid.
		categoryEntity = (CategoryEntity) getArguments().getSerializable(
				"categoryEntity");
		siteEntity = siteService.getSite(categoryEntity.getSuuid());
		toptitleTxt.setText(siteEntity.getSname());
	}

}
