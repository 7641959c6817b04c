/*
 * Binds InfoEntity articles to ListView rows, reusing row views through a ViewHolder kept in the
 * view tag. Each bind fills the time, importance badge, title colour, title and source from the
 * entity at that position. It also asks StateData whether the article's id has a stored record,
 * which counts as read alongside the entity's own flag.
 */
package com.eldero.android.isms.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dao.StateData;
import com.eldero.model.entity.InfoEntity;
import com.eldero.util.TimeConvertUtil;

import java.util.ArrayList;

/**
 * 文章列表Adapter
 */
public class InfoListAdapter extends BaseAdapter {
    private Activity mActivity;
    private ArrayList<InfoEntity> infoList;
    private StateData stateData;

    public InfoListAdapter(ArrayList<InfoEntity> list, Activity activity) {
        infoList = list;
        mActivity = activity;
        stateData = new StateData(mActivity);
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an article when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when the ListView has none to recycle; otherwise the holder saved
        // in the tag avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.infolist_item_nopic, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.infolist_item_title);
            viewHolder.sourceTv = (TextView) convertView.findViewById(R.id.infolist_item_source);
            viewHolder.pubtimeTv = (TextView) convertView.findViewById(R.id.infolist_item_time);
            viewHolder.importantImg = (ImageView) convertView.findViewById(R.id.important_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // sendtime is a numeric string parsed to long for TimeConvertUtil; null or empty clears
        // the text so that a recycled row does not keep the previous article's time.
        if (infoList.get(position).getSendtime() != null && !"".equals(infoList.get(position).getSendtime())) {
            String time = TimeConvertUtil.formatDate1(Long.parseLong(infoList.get(position).getSendtime()));
            viewHolder.pubtimeTv.setText(time);
        } else {
            viewHolder.pubtimeTv.setText("");
        }
        // Importance "2" and "3" pick two different badges; any other value hides the badge with
        // INVISIBLE, which keeps its space in the layout.
        if ("2".equals(infoList.get(position).getImportant())) {
            viewHolder.importantImg.setVisibility(View.VISIBLE);
            viewHolder.importantImg.setImageResource(R.drawable.important_zy);
        } else if ("3".equals(infoList.get(position).getImportant())) {
            viewHolder.importantImg.setVisibility(View.VISIBLE);
            viewHolder.importantImg.setImageResource(R.drawable.important_jinji);
        } else {
            viewHolder.importantImg.setVisibility(View.INVISIBLE);
        }
        boolean isReaded = infoList.get(position).isIsread();
        boolean isesit = stateData.isExist(infoList.get(position).getInfoid());
        // Either the entity's read flag or a StateData record for its infoid gives the title the
        // muted colour; both must be absent for the normal title colour.
        if (isReaded || isesit) {
            viewHolder.titleTv.setTextColor(mActivity.getResources().getColor(R.color.all_source_color));
        } else {
            viewHolder.titleTv.setTextColor(mActivity.getResources().getColor(R.color.all_title_color));
        }
        viewHolder.titleTv.setText(infoList.get(position).getTitle());
        viewHolder.sourceTv.setText(infoList.get(position).getSource());
        return convertView;
    }

    private class ViewHolder {
        private ImageView importantImg;
        private TextView pubtimeTv;
        private TextView sourceTv;
        private TextView titleTv;
    }
}
