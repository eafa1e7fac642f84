/*
 * Shows a popup where the user either starts a channel search or picks a two-digit channel on two
 * cyclic wheels, both filled from strs. setStrs and setChannel must be called before init, because
 * init turns the tens and units digits into wheel positions and reads strs at those positions.
 * Clicking search hides the picker and passes current_channel to the callback's Search. Clicking
 * custom shows the wheels and OK/cancel, and OK passes the two selected strings to Select and
 * dismisses. popupWindow is static, so all instances share it and each init replaces it.
 */
package com.ixberel.usbdevice.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixberel.base.BaseStatic;
import com.ixberel.usbdevice.R;
import com.ixberel.wheel.ArrayWheelAdapter;
import com.ixberel.wheel.OnWheelChangedListener;
import com.ixberel.wheel.WheelView;

/**
 * desc   :选择通道popup
 */

public class ChannelSelectPopup implements View.OnClickListener, OnWheelChangedListener {

    private static PopupWindow popupWindow;
    private Context context;
    private TextView custom_channel;
    private TextView search_channel;
    private LinearLayout select_channel;
    private LinearLayout select_ok_or_cancel;
    /**
     * Labels shown on both wheels; a wheel's item index is also the index into this array.
     */
    private String[] strs;
    /**
     * Units digit of the starting channel, set by setChannel.
     */
    private int ge;
    /**
     * Tens digit of the starting channel, set by setChannel.
     */
    private int shi;

    private WheelView dialog_first;
    private WheelView dialog_second;
    private TextView dialog_quxiao;
    private TextView dialog_queding;
    private ChannelPopupCall call;
    /**
     * Currently selected string on the first (tens) wheel, kept in step by init and onChanged.
     */
    private String first;
    private String second;
    private TextView current_channel;

    public ChannelSelectPopup(ChannelPopupCall call) {
        this.call = call;
    }

    public void setStrs(String[] strs) {
        this.strs = strs;
    }

    /**
     * Splits the channel into digits, for example 23 gives shi 2 and ge 3; init needs each digit
     * to lie from 1 to strs.length.
     */
    public void setChannel(int currentchannel) {
        ge = currentchannel % 10;
        shi = currentchannel / 10;

    }

    /**
     * The context must be an Activity, since the popup is shown on that Activity's window decor
     * view.
     */
    public void init(Context context) {

        View view = View.inflate(context, R.layout.channel_select_popup, null);
        this.context = context;

        custom_channel = (TextView) view.findViewById(R.id.custom_channel);
        search_channel = (TextView) view.findViewById(R.id.search_channel);
        current_channel = (TextView) view.findViewById(R.id.current_channel);
        select_channel = (LinearLayout) view.findViewById(R.id.select_channel);
        select_ok_or_cancel = (LinearLayout) view.findViewById(R.id.select_ok_or_cancel);
        dialog_quxiao = (TextView) view.findViewById(R.id.dialog_quxiao);
        dialog_queding = (TextView) view.findViewById(R.id.dialog_queding);
        dialog_first = (WheelView) view.findViewById(R.id.dialog_first);
        dialog_second = (WheelView) view.findViewById(R.id.dialog_second);

        custom_channel.setOnClickListener(this);
        search_channel.setOnClickListener(this);
        dialog_first.addChangingListener(this);
        dialog_second.addChangingListener(this);
        dialog_quxiao.setOnClickListener(this);
        dialog_queding.setOnClickListener(this);

        ArrayWheelAdapter<String> adapter_1 = new ArrayWheelAdapter<String>(context, strs);
        dialog_first.setViewAdapter(adapter_1);
        dialog_first.setCyclic(true);
        // Wheel position is the digit minus one, so digit 1 maps to strs[0]; channel 23 starts the
        // wheels on strs[1] and strs[2].
        dialog_first.setCurrentItem(shi - 1);
        // Seeded here because onChanged fires only when a wheel moves; without this, OK on
        // untouched wheels would pass null to Select.
        first = strs[shi - 1];
        ArrayWheelAdapter<String> adapter_2 = new ArrayWheelAdapter<String>(context, strs);
        dialog_second.setViewAdapter(adapter_2);
        dialog_second.setCyclic(true);
        dialog_second.setCurrentItem(ge - 1);
        second = strs[ge - 1];

        //初始化popupwindow
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(view);
        // The popup is a third of the screen width wide and a quarter of the screen height tall.
        popupWindow.setWidth(BaseStatic.SCREEN_WIDTH / 3);
        popupWindow.setHeight(BaseStatic.SCREEN_HEIGHT / 4);
        // ARGB colour: mostly opaque black behind the popup's content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        // Placed on the screen's window at x = H/2 - W/6 and y = W/2 - H/8, centred on the landscape
        // screen. On a 1080x1920 screen that is a 360x480 popup at 780 and 300.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, BaseStatic.SCREEN_HEIGHT / 2 - BaseStatic.SCREEN_WIDTH / 6, BaseStatic.SCREEN_WIDTH / 2 - BaseStatic.SCREEN_HEIGHT / 8);
    }

    /**
     * Views are matched by identity against the fields set in init. Neither the search branch nor
     * the custom branch restores the views the other one hides, so each opening of the popup
     * follows one of the two modes.
     */
    @Override
    public void onClick(View view) {
        if (view == dialog_quxiao) {
            popupWindow.dismiss();
        } else if (view == dialog_queding) {
            call.Select(first, second);
            popupWindow.dismiss();
        } else if (view == search_channel) {
            custom_channel.setVisibility(View.GONE);
            select_channel.setVisibility(View.GONE);
            select_ok_or_cancel.setVisibility(View.GONE);
            current_channel.setVisibility(View.VISIBLE);
            // The callback receives the visible text view so it can write the search result into
            // it.
            call.Search(current_channel);
        } else if (view == custom_channel) {
            search_channel.setVisibility(View.GONE);
            current_channel.setVisibility(View.GONE);
            select_channel.setVisibility(View.VISIBLE);
            select_ok_or_cancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * newValue is a wheel item index and maps straight onto strs, with no digit offset as in init.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == dialog_first) {
            first = strs[newValue];
        } else if (wheel == dialog_second) {
            second = strs[newValue];
        }
    }
}
