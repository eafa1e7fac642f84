/*
 * Lists Wi-Fi networks from WifiInfoBean data, showing each SSID with either a status text or a
 * signal icon. getView reuses rows through a WifiHolder in the view tag, and getItem returns the
 * SSID string rather than the bean.
 */
package com.ixberel.detrumdx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberel.detrumdx.R;
import com.ixberel.wifidevice.bean.WifiInfoBean;

import java.util.List;

public class WifiInfoAdapter extends BaseAdapter {
    private Context context;
    private List<WifiInfoBean.DataBean> beanList;

    private LayoutInflater layoutInflater;

    public WifiInfoAdapter(Context context, List<WifiInfoBean.DataBean> beanList) {
        this.context = context;
        this.beanList = beanList;


        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of failing.
        return beanList==null?0:beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList.get(position).getSSID();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WifiHolder holder = null;
        // New rows look up their views once and store them in the tag; reused rows read them back.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.wifi_item, parent, false);
            holder = new WifiHolder();

            holder.SSID = (TextView) convertView.findViewById(R.id.wifi_name);
            holder.isConnect = (TextView) convertView.findViewById(R.id.connect);
            holder.RSSI = (ImageView) convertView.findViewById(R.id.wifi_rssi);

            convertView.setTag(holder);
        } else {
            holder = (WifiHolder) convertView.getTag();
        }


        holder.SSID.setText(beanList.get(position).getSSID());
        //复用的视图可能已被隐藏,先恢复可见
        holder.isConnect.setVisibility(View.VISIBLE);
        holder.RSSI.setVisibility(View.VISIBLE);

        // A connected network shows the connected text and no signal icon, whatever its rssi.
        if (beanList.get(position).isConnect()){
            holder.isConnect.setText(R.string.connected);
            holder.RSSI.setVisibility(View.GONE);
        }else{
            int rssi = beanList.get(position).getRssi();
            // An rssi of 0 shows the no-signal text. From 1 to 30 it shows the first icon, from 31
            // to 70 the second, and anything else, including negatives and values above 70, the
            // full icon. For example, 45 hides the text and shows the second icon.
            if (rssi==0){
                holder.isConnect.setText(R.string.no_sign);
                holder.RSSI.setVisibility(View.GONE);
            }else if (rssi>0&&rssi<=30){
                holder.isConnect.setVisibility(View.GONE);
                holder.RSSI.setImageResource(R.mipmap.ic_rssi_1);
            }else if(rssi>30&&rssi<=70){
                holder.isConnect.setVisibility(View.GONE);
                holder.RSSI.setImageResource(R.mipmap.ic_rssi_2);
            }else{
                holder.isConnect.setVisibility(View.GONE);
                holder.RSSI.setImageResource(R.mipmap.ic_rssi);
            }
        }


        return convertView;
    }

    class WifiHolder {
        TextView SSID;
        TextView isConnect;
        ImageView RSSI;
    }
}
