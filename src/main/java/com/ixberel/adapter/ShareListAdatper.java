/*
 * Shows one row per ShareBean with an icon, a name and an on/off switch, reusing row views through
 * a ShareHolder tag. The switch mirrors the bean's select field: 1 is checked and 2 is unchecked.
 * Flipping the switch updates the bean and then reports the position and new state to the
 * ShareAdapterCall, which must be set before the user can toggle.
 */
package com.ixberel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.ixberel.base.R;
import com.ixberel.bean.ShareBean;
import com.ixberel.utils.LogUtils;

import java.util.List;

public class ShareListAdatper extends BaseAdapter {
    private List<ShareBean> list;
    private LayoutInflater layoutInflater;
    private Context context;
    private ShareAdapterCall shareAdapterCall;

    public void setShareAdapterCall(ShareAdapterCall shareAdapterCall) {
        this.shareAdapterCall = shareAdapterCall;
    }

    public ShareListAdatper(Context context, List<ShareBean> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // No item objects or stable ids are exposed; callers work with the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ShareHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.share_item, parent,
                    false);
            holder = new ShareHolder();
            holder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.app_name = (TextView) convertView.findViewById(R.id.app_name);
            holder.app_select = (Switch) convertView.findViewById(R.id.app_select);
            convertView.setTag(holder);
        } else {
            holder = (ShareHolder) convertView.getTag();
        }
        // The listener is replaced before setChecked below. If a recycled switch's state differs
        // from this row's, the new listener fires for this position, writes the same select value
        // back and calls isClick. The old listener therefore never writes to another row's bean.
        holder.app_select
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            list.get(position).setSelect(1);
                        } else {
                            list.get(position).setSelect(2);
                        }
                        LogUtils.i(list.get(position).getName()
                                + "===========" + isChecked + "========"
                                + list.get(position).getSelect());
                        // The bean is updated first, so the list already holds the new value when
                        // isClick runs.
                        shareAdapterCall.isClick(position, isChecked);
                    }
                });
        holder.app_name.setText(list.get(position).getName());
        holder.app_icon.setImageDrawable(list.get(position).getIcon());

        // Any value other than 1 or 2 leaves the switch in whatever state the recycled view had.
        int select = list.get(position).getSelect();
        if (select == 1) {
            holder.app_select.setChecked(true);
        } else if (select == 2) {
            holder.app_select.setChecked(false);
        }
        LogUtils.i(list.get(position).getName() + "===========" + list.get(position).getSelect());
        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs only when a row is first inflated.
     */
    class ShareHolder {
        ImageView app_icon;
        TextView app_name;
        Switch app_select;
    }

    /**
     * Receives the row position and whether its switch is now on.
     */
    public interface ShareAdapterCall {
        public void isClick(int position, boolean click);
    }
}
