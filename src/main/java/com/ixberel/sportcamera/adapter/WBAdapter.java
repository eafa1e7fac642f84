/*
 * Lists ParamsItem options, each with an icon and name, in an AdapterView. Only the row whose
 * index equals flag gets the selected mark. Rows reuse recycled views through a holder stored in
 * the view tag.
 */
package com.ixberel.sportcamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberel.bean.ParamsItem;
import com.ixberel.sportcamera.R;

import java.util.List;

public class WBAdapter extends BaseAdapter {
	private Context context;

	private List<ParamsItem> list_s;
	private LayoutInflater layoutInflater;
	/**
	 * Index of the selected row. A value outside 0..count-1 leaves every row unselected.
	 */
	private int flag;

	public WBAdapter(Context context, List<ParamsItem> s, int flag) {
		this.context = context;
		list_s = s;
		this.flag=flag;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Moves the selected mark and redraws every row.
	 */
	public void setPosition(int flag){
		this.flag=flag;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list_s == null ? 0 : list_s.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ParamsHolder statusHolder = null;
		// A new row is inflated and its holder saved in the tag once. Recycled rows read the
		// holder back, skipping repeat view lookups.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.params_item, parent, false);
			statusHolder = new ParamsHolder();

			statusHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			statusHolder.name = (TextView) convertView.findViewById(R.id.name);
			statusHolder.select = (ImageView) convertView.findViewById(R.id.select);
			convertView.setTag(statusHolder);
		} else {
			statusHolder = (ParamsHolder) convertView.getTag();
		}

		statusHolder.icon.setImageResource(list_s.get(position).getIcon());
		statusHolder.name.setText(list_s.get(position).getName());

		if (position==flag)
			statusHolder.select.setImageResource(R.mipmap.select_2);
		else
			statusHolder.select.setImageResource(R.mipmap.select_1);
		return convertView;
	}

	class ParamsHolder {
		ImageView icon;
		TextView name;
		ImageView select;
	}
}
