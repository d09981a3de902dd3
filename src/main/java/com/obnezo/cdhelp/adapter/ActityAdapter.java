/*
 * Fills a grid with one cell per ActityBean plus one trailing blank cell, inflating a fresh layout
 * for every position without reusing convertView. Each data cell shows a lock icon from is_open, a
 * status worked out from start_at (epoch seconds) against the current time, the bonus with a unit
 * suffix, and a background picked by matching the type name.
 */
package com.obnezo.cdhelp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnezo.cdhelp.R;
import com.obnezo.cdhelp.bean.ActityBean;
import com.obnezo.cdhelp.util.PublicUtls;

import java.util.ArrayList;

public class ActityAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ActityBean> beans;

	public ActityAdapter(Context context , ArrayList<ActityBean> beans){
		this.context = context;
		this.beans = beans;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// The extra count is the blank cell that getView renders at position beans.size().
		return beans.size()+1;
	}
	
	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item_view;
		// The last position has no bean behind it, so it gets the empty layout and nothing is
		// bound.
		if(position== beans.size()){
			item_view = inflater.inflate(R.layout.item_empty_home_actity_gv, null);
		}else{
			item_view = inflater.inflate(R.layout.item_home_actity_gv, null);
			FrameLayout fl_bg = item_view.findViewById(R.id.fl_bg);
			TextView tv_type = item_view.findViewById(R.id.tv_type);
			TextView tv_money = item_view.findViewById(R.id.tv_money);
			TextView tv_status = item_view.findViewById(R.id.tv_status);
			ImageView iv_type = item_view.findViewById(R.id.iv_type);

			ActityBean bean = beans.get(position);

			if(bean.getIs_open()==1){
				iv_type.setImageResource(R.drawable.ic_suo_kai);
			}else{
				iv_type.setImageResource(R.drawable.ic_suo_guan);
			}

			// More than 15 minutes (900 s) ahead shows the start clock time, with start_at
			// multiplied by 1000 into milliseconds for getMinSecTime. From 1 to 900 s ahead shows
			// a mm:ss countdown, e.g. 125 s left gives 02:05. Zero or less shows the in-progress
			// label.
			if(bean.getStart_at()-System.currentTimeMillis()/1000>(15*60)){
				tv_status.setText(PublicUtls.getMinSecTime(bean.getStart_at()*1000L));
				tv_status.setTextColor(Color.parseColor("#FF4200"));
			}else if(bean.getStart_at()-System.currentTimeMillis()/1000>0){
				tv_status.setText(PublicUtls.getDaojishiTime(bean.getStart_at()-System.currentTimeMillis()/1000));
			}else{
				tv_status.setText("进行中");
			}

			tv_money.setText(bean.getBonus()+"万元");
			tv_type.setText(bean.getType_name());
			// Three known type names map to fixed backgrounds and any other name falls back to
			// green; getType_name must be non-null here.
			if(bean.getType_name().equals("百万英雄")){
				fl_bg.setBackgroundResource(R.drawable.shape_room_black_small_corner);
			}else if(bean.getType_name().equals("百万赢家")){
				fl_bg.setBackgroundResource(R.drawable.shape_room_yellow_small_corner);
			}else if(bean.getType_name().equals("芝士超人")){
				fl_bg.setBackgroundResource(R.drawable.shape_room_blue_small_corner);
			}else{
				fl_bg.setBackgroundResource(R.drawable.shape_room_green_small_corner);
			}
		}

		return item_view;
	}
}
