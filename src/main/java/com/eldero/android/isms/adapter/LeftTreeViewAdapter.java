/*
 * Shows a category tree as a flat list whose rows are indented by level and are expanded or
 * collapsed in place by tapping the row icon. categoryList holds only the rows currently visible,
 * and categorySon is the pool of child categories that expanding copies in. Expanding inserts a
 * category's direct children just after it, and collapsing removes the run of deeper rows beneath
 * it; each change ends with notifyDataSetChanged. Every bound row is passed to
 * LeftFragment.changeItemBackgroud with its category name.
 */
package com.eldero.android.isms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldero.android.isms.fragment.LeftFragment;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.entity.CategoryEntity;

import java.util.ArrayList;

public class LeftTreeViewAdapter extends ArrayAdapter {
    private ArrayList<CategoryEntity> categoryList ;
    private LayoutInflater mInflater;
    private LeftFragment leftFragment;
    private ArrayList<CategoryEntity> categorySon;

    public LeftTreeViewAdapter(Context context, LeftFragment leftFragment, int textViewResourceId, ArrayList<CategoryEntity> objects, ArrayList<CategoryEntity> categoryson) {
        super(context, textViewResourceId, objects);
        mInflater = LayoutInflater.from(context);
        categoryList = objects;
        categorySon = categoryson;
        this.leftFragment = leftFragment;
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the CategoryEntity, so callers must look the entity up
        // in the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, so each row gets fresh
        // listeners bound to its current position.
        View view = mInflater.inflate(R.layout.category_list_item, null);
        
        ViewHolder holder = new ViewHolder();
        holder.itemRl = (RelativeLayout) view.findViewById(R.id.item_rl);
        holder.text = (TextView) view.findViewById(R.id.text);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        view.setTag(holder);
        
        final CategoryEntity categoryEntity = categoryList.get(position);
        holder.text.setText(categoryEntity.getName());
        //0级栏目按1级缩进
        int leveltemp = Integer.parseInt(categoryEntity.getLv());
        if (leveltemp == 0) {
            leveltemp= 1;
        }
        if (leveltemp != -1 ) {
            holder.itemRl.setPadding(leveltemp * 45, 0, 0, 0);
        }
        //若有子栏目 并且未展开的
        if (categoryEntity.getHaveson() == 1 && !categoryEntity.isExpanded()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setBackgroundResource(R.drawable.collapse);
        }
        //若有子栏目 并且展开的
        else if (categoryEntity.getHaveson() == 1 && categoryEntity.isExpanded()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setBackgroundResource(R.drawable.expand);
            
        }
        //若没有子栏目
        else if (categoryEntity.getHaveson() == 0) {
            if ("最新消息".equals(categoryEntity.getName())) {
                //最新消息图片
                holder.icon.setBackgroundResource(R.drawable.notice);
            } else if (categoryEntity.getIsReceive() == null || "".equals(categoryEntity.getIsReceive()) || "0".equals(categoryEntity.getIsReceive())){
                //区分两种栏目的图标
                holder.icon.setBackgroundResource(R.drawable.category_son);
            } else {
                holder.icon.setBackgroundResource(R.drawable.category_son_x);
            }
        }
        
        holder.icon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Taps on leaves do nothing; only categories with children toggle.
                if (categoryList.get(position).getHaveson() == 1) {
                    //展开状态则关闭 否则展开
                    if (categoryList.get(position).isExpanded()) {
                        categoryList.get(position).setExpanded(false);
                        CategoryEntity temp = categoryList.get(position);
                        ArrayList<CategoryEntity> tempcategoryList = new ArrayList<CategoryEntity>();
                        // Rows after the tapped one are collected while their level is greater
                        // than its own, and the first row at the same or a lower level ends the
                        // run. For example, tapping a level-1 row followed by levels 2, 3, 2, 1
                        // removes the three deeper rows, including expanded grandchildren.
                        for (int i = position+1; i < categoryList.size(); i++) {
                            //position之后、等级大于temp的连续栏目都添加到临时列表中
                            if (Integer.parseInt(temp.getLv())<Integer.parseInt(categoryList.get(i).getLv())) {
                                tempcategoryList.add(categoryList.get(i));
                            } else {
                                break;
                            }
                        }
                        categoryList.removeAll(tempcategoryList);
                        notifyDataSetChanged();
                    } else {
                        categoryList.get(position).setExpanded(true);
                        int n = 1; 
                        //子栏目依次插入到被点开的栏目后面
                        for (CategoryEntity son : categorySon) {
                            if (son.getParid().equals(categoryList.get(position).getCategoryid()) && son.getSuuid().equals(categoryList.get(position).getSuuid())) { 
                                son.setExpanded(false);
                                categoryList.add(position + n, son);
                                n++;
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            }
        });
        leftFragment.changeItemBackgroud(view,categoryList.get(position).getName());
        return view;
    }
    
    class ViewHolder {
        RelativeLayout itemRl;
        ImageView icon;
        TextView text;
    }
}
