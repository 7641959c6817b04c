/*
 * Lists a site's categories with controls for subscribing to each one locally and for switching
 * whether it is received. A subscription tap changes its label at once, stores the choice through
 * CategoryUnsubData and sends Constants.OTHER to LeftFragment's static handler. A receive tap
 * calls CategoryService.requestClassifySwitch and leaves the label alone; the Handler built in the
 * constructor, which the service is given, swaps the label on SUCCESS. The labels double as state:
 * each click handler decides what to do by comparing its TextView's current text with the string
 * resources.
 */
package com.eldero.android.isms.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.android.isms.fragment.LeftFragment;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dao.CategoryUnsubData;
import com.eldero.model.entity.CategoryEntity;
import com.eldero.model.entity.CategoryUnsubEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.CategoryService;
import com.eldero.util.Constants;

import java.util.ArrayList;

/**
 * 栏目订阅与接收设置列表Adapter
 */
public class RightListAdapter extends BaseAdapter {
    private Activity mActivity;
    private ArrayList<CategoryEntity> categoryList;
    private SiteEntity mSiteEntity;
    private CategoryService categoryService;
    private Handler handler;
    private CategoryUnsubData caUnsubData;

    public RightListAdapter(ArrayList<CategoryEntity> list, Activity activity, SiteEntity siteEntity) {
        categoryList = list;
        mActivity = activity;
        mSiteEntity = siteEntity;
        // Created on the thread that builds the adapter, so its messages are handled there. On
        // SUCCESS, msg.obj must be a TextView; its label swaps between category_receive and
        // category_prohibit, and any other text is left unchanged.
        handler = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == Constants.SUCCESS) {
                    TextView categoryTv = (TextView) msg.obj;
                    if (mActivity.getString(R.string.category_receive).equals(categoryTv.getText())) {
                        categoryTv.setText(mActivity.getString(R.string.category_prohibit));
                    } else if (mActivity.getString(R.string.category_prohibit).equals(categoryTv.getText())) {
                        categoryTv.setText(mActivity.getString(R.string.category_receive));
                    }
                } else if (msg.what == Constants.FAIL) {
                    String message = (String) msg.obj;
                    // A FAIL message with null or empty text shows nothing, while BADNET always
                    // shows msg.obj's string form.
                    if (message != null && !"".equals(message)) {
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == Constants.BADNET) {
                    Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                }
            }
        };
        caUnsubData = new CategoryUnsubData(mActivity);
        // The service is given this handler, which is the path by which results of the receive
        // switch reach the list.
        categoryService = new CategoryService(mActivity, handler);
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.right_categorylist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.categoryTv = (TextView) convertView.findViewById(R.id.category_txt);
            viewHolder.subCategoryTv = (TextView) convertView.findViewById(R.id.sub_category);
            viewHolder.receiveCategoryTv = (TextView) convertView.findViewById(R.id.receive_category);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CategoryEntity categoryEntity = categoryList.get(position);
        viewHolder.categoryTv.setText(categoryEntity.getName());
        int level = Integer.parseInt(categoryEntity.getLv());
        // Deeper levels get smaller titles: level 0 is 18, level 1 is 16 and level 2 is 14.
        viewHolder.categoryTv.setTextSize(18 - 2 * level);
        
        // Controls appear only for public categories without children; every other row hides both
        // with GONE so they take no space.
        if (categoryEntity.getIspublic() == 1 && categoryEntity.getHaveson() != 1) {
            viewHolder.subCategoryTv.setVisibility(View.VISIBLE);
            viewHolder.receiveCategoryTv.setVisibility(View.VISIBLE);
            // isSub null, empty or "0" reads as unsubscribed and "1" as subscribed; isReceive
            // follows the same rule for prohibit and receive.
            if (categoryEntity.getIsSub() == null || "".equals(categoryEntity.getIsSub()) || "0".equals(categoryEntity.getIsSub())) {
                viewHolder.subCategoryTv.setText(mActivity.getString(R.string.category_unsub));
            } else if ("1".equals(categoryEntity.getIsSub())){
                viewHolder.subCategoryTv.setText(mActivity.getString(R.string.category_sub));
            } 
            if (categoryEntity.getIsReceive() == null || "".equals(categoryEntity.getIsReceive()) || "0".equals(categoryEntity.getIsReceive())) {
                viewHolder.receiveCategoryTv.setText(mActivity.getString(R.string.category_prohibit));
            } else if ("1".equals(categoryEntity.getIsReceive())) {
                viewHolder.receiveCategoryTv.setText(mActivity.getString(R.string.category_receive));
            }
            
        } else {
            viewHolder.subCategoryTv.setVisibility(View.GONE);
            viewHolder.receiveCategoryTv.setVisibility(View.GONE);
        }
        
        final TextView sub = viewHolder.subCategoryTv;
        final TextView receive = viewHolder.receiveCategoryTv;
        // Listeners are set again on every bind, so a recycled row always acts on its current
        // position.
        sub.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CategoryUnsubEntity caUnsubEntity = new CategoryUnsubEntity();
                caUnsubEntity.setCategoryid(categoryList.get(position).getCategoryid());
                if (mActivity.getString(R.string.category_sub).equals(sub.getText())) {
                    //未订阅
                    sub.setText(mActivity.getString(R.string.category_unsub));
                    caUnsubEntity.setIsSub("0");
                    
                    // An existing record for this category and site is updated; otherwise a new
                    // one is inserted.
                    if (caUnsubData.isExist(categoryList.get(position).getCategoryid(), mSiteEntity.getSuuid())) {
                        caUnsubData.updateCategoryUnsub(caUnsubEntity, mSiteEntity.getSuuid());
                    } else {
                        caUnsubData.insertCategoryUnsub(caUnsubEntity);
                    }
                    
                } else if (mActivity.getString(R.string.category_unsub).equals(sub.getText())) {
                    //订阅
                    sub.setText(mActivity.getString(R.string.category_sub));
                    caUnsubEntity.setIsSub("1");
                    
                    if (caUnsubData.isExist(categoryList.get(position).getCategoryid(), mSiteEntity.getSuuid())) {
                        caUnsubData.updateCategoryUnsub(caUnsubEntity, mSiteEntity.getSuuid());
                    } else {
                        caUnsubData.insertCategoryUnsub(caUnsubEntity);
                    }
                }
                Message msg = new Message();
                msg.what = Constants.OTHER;
                // Tells LeftFragment through its static handler that subscriptions changed; this
                // is sent even when neither label matched.
                LeftFragment.handler.sendMessage(msg);
            }
        });
        
        receive.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                CategoryUnsubEntity caUnsubEntity = new CategoryUnsubEntity();
                caUnsubEntity.setCategoryid(categoryList.get(position).getCategoryid());
                // Turning receiving off sets isReceive to "0" but passes "1" to
                // requestClassifySwitch, and turning it on passes "0". The label is not changed
                // here and waits for the handler's SUCCESS branch.
                if (mActivity.getString(R.string.category_receive).equals(receive.getText())) {
                    //栏目不接收
                    caUnsubEntity.setIsReceive("0");
                    categoryService.requestClassifySwitch(mSiteEntity,caUnsubEntity, categoryList.get(position).getCategoryid(),
                            "1", null);
                } else if (mActivity.getString(R.string.category_prohibit).equals(receive.getText())) {
                    //栏目接收
                    caUnsubEntity.setIsReceive("1");
                    categoryService.requestClassifySwitch(mSiteEntity,caUnsubEntity,categoryList.get(position).getCategoryid(),
                            "0", null);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView categoryTv;
        private TextView subCategoryTv;
        private TextView receiveCategoryTv;
    }
}
