/*
 * Shows a focusable popup, half the screen width and half the screen height, centered over
 * mainView, that lists choices and reports the tapped one through PopupwindowCall. The title
 * depends on name. With "Wifi" and a non-empty oldJson, it parses a WifiInfoBean and lists its
 * entries. Picking a row calls onItem and then dismisses the popup, which fires dismiss(), so the
 * caller gets onItem first and dismiss second; closing without a pick gives only dismiss().
 */
package com.ixberel.detrumdx.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixberel.base.BaseStatic;
import com.ixberel.detrumdx.R;
import com.ixberel.detrumdx.adapter.WifiInfoAdapter;
import com.ixberel.wifidevice.bean.WifiInfoBean;
import com.google.gson.Gson;

import java.util.List;

public class SelectPopupwindow {
    private TextView select_title;
    private ListView selectList;
    private PopupWindow popupWindow;
    private List<WifiInfoBean.DataBean> beanList;

    /**
     * name must be non-null, because equals is called on it; each call builds and shows a new
     * popup and replaces popupWindow.
     */
    public void init(Context context, String oldJson, String name, View mainView, final PopupwindowCall call) {
        View view = View.inflate(context, R.layout.fragment_select, null);
        select_title = (TextView) view.findViewById(R.id.select_title);
        selectList = (ListView) view.findViewById(R.id.selectList);
        if (name.equals("Bluetooth")) {
            select_title.setText(R.string.select_device_bluetooth);
            Gson gson = new Gson();
            if (oldJson != null && oldJson.length() != 0) {

            }
        } else if (name.equals("Wifi")) {
            select_title.setText(R.string.select_device_wifi);
            Gson gson = new Gson();
            if (oldJson != null && oldJson.length() != 0) {
                WifiInfoBean wifiInfoBean = gson.fromJson(oldJson, WifiInfoBean.class);
                // Empties the list left by an earlier init on this object before taking the new
                // one.
                if (beanList != null) {
                    beanList.clear();
                    beanList = null;
                }
                beanList = wifiInfoBean.getBeanList();
                WifiInfoAdapter adapter = new WifiInfoAdapter(context, beanList);
                selectList.setAdapter(adapter);
                selectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        call.onItem(beanList.get(position));
                        popupWindow.dismiss();
                    }
                });
            }
        }
        int width = BaseStatic.SCREEN_WIDTH / 2;
        int height = BaseStatic.SCREEN_HEIGHT / 2;
        int width1 = BaseStatic.SCREEN_HEIGHT / 4;
        int height1 = BaseStatic.SCREEN_WIDTH / 4;
        popupWindow = new PopupWindow(view, width, height, true);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.bg_color));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                call.dismiss();
            }
        });
    }

    public interface PopupwindowCall {
        void onItem(WifiInfoBean.DataBean data);

        void dismiss();
    }
}
