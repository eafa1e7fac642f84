/*
 * Fills a ListView of devices from VersionBean entries, showing each name, an icon picked from the
 * name, the device version and an update marker. getView reuses rows through a DeviceHolder kept
 * in the view tag. It shows the update marker when the number in the net version is larger than
 * the one in the device version.
 */
package com.ixberel.detrumdx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberel.bean.VersionBean;
import com.ixberel.detrumdx.R;
import com.ixberel.utils.LogUtils;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    private int size;
    private Context context;
    private List<VersionBean> beanList;

    private LayoutInflater layoutInflater;

    public DeviceAdapter(Context context, List<VersionBean> beanList,int size) {
        this.context = context;
        this.beanList = beanList;
        this.size = size;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Whenever the list is non-null, the row count is the size given to the constructor, not
        // the list's own size, and getView reads that many positions from the list.
        return beanList==null?0:size;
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

        DeviceHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.info_show, parent, false);
            holder = new DeviceHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.info_image);
            holder.name = (TextView) convertView.findViewById(R.id.info_name);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            holder.update = (ImageView) convertView.findViewById(R.id.update);

            convertView.setTag(holder);
        } else {
            holder = (DeviceHolder) convertView.getTag();
        }


        holder.name.setText(beanList.get(position).getName());
        String deviceVersion = beanList.get(position).getDeviceVersion();
        // Rows without a device version stop here with only the name set.
        if (deviceVersion==null||deviceVersion.length()==0){
            return convertView;
        }
        // A name containing IWT anywhere gets one logo; only the exact name DCAM-H gets the other.
        if(beanList.get(position).getName().contains("IWT")){
            holder.image.setImageResource(R.mipmap.mslogo2);
        }else if (beanList.get(position).getName().equals("DCAM-H")){
            holder.image.setImageResource(R.mipmap.sport2);
        }
        holder.info.setText(beanList.get(position).getDeviceVersion());

        String deviceNetVersion = beanList.get(position).getNetVersion();
        if (deviceVersion!=null&&deviceVersion.length()>10&&
                deviceNetVersion!=null&&deviceNetVersion.length()>10){
            // Both strings must be over 10 characters, and from index 6 on they must be digits for
            // parseLong. For example, a device version xxxxxx00123 gives 123 and a net version
            // xxxxxx00130 gives 130, so 123 < 130 shows the update marker.
            long code = Long.parseLong(deviceVersion.substring(6));
            long netCode = Long.parseLong(deviceNetVersion.substring(6));
            LogUtils.i(code+"========"+netCode);
            if (deviceVersion!=null&&deviceNetVersion!=null&& code< netCode) {
                holder.update.setVisibility(View.VISIBLE);
            }else{
                holder.update.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    class DeviceHolder {
        ImageView image;
        ImageView update;
        TextView name;
        TextView info;
    }
}
