/*
 * Groups stateless helpers around a Context. There are intent builders that start activities or
 * services, AlertDialog builders sharing the loading_dialog style, a share picker backed by a
 * small ArrayAdapter, SharedPreferences readers and writers, and SimpleDateFormat wrappers.
 * Nothing is cached between calls: each preference access opens the named file again and each time
 * call builds a new formatter. The two download dialogs go through ShowDownload, and the two share
 * dialogs go through ShowShare, which adds the read grant and sets the chosen component.
 */
package com.ixberel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberel.base.R;
import com.ixberel.base.ServiceStatic;
import com.ixberel.bean.ShareBean;
import com.ixberel.service.DownloadDeviceService;
import com.ixberel.service.DownloadService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers: screen starts, dialogs (call them on the UI thread), saved settings, network
 * state and time formatting.
 */
public class MyMethod {
    // SharedPreferences file of the on/off switches (saveSelectItem / getSelectItem)
    private static final String SELECT_ITEM = "SELECT_ITEM";

    /**
     * Pass an Activity: starting an activity from another kind of Context needs
     * FLAG_ACTIVITY_NEW_TASK, which is not added here.
     */
    public static void toActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    // String extras: keys[i] = values[i]
    public static void toActivity(Context context, Class<?> cls, String[] keys, String[] values) {
        Intent intent = new Intent(context, cls);
        // values must be at least as long as keys or the loop throws
        // ArrayIndexOutOfBoundsException; extra values are ignored and a repeated key keeps its
        // last value.
        for (int i = 0; i < keys.length; i++) {
            intent.putExtra(keys[i], values[i]);
        }
        context.startActivity(intent);
    }

    public static void toActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        // The result comes back to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void ShowDialog(Context context, int msg) {
        // The confirm button has no listener; AlertDialog dismisses itself on any button click.
        new AlertDialog.Builder(context, R.style.loading_dialog)
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, null)
                .create().show();
    }

    // The activity finishes once the message is confirmed
    public static void ShowDiaLogFinish(final Activity activity, int msg) {
        // Not cancelable, so back and outside taps cannot close it; confirm is the only way out,
        // and it ends the activity.
        new AlertDialog.Builder(activity, R.style.loading_dialog)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .create().show();
    }

    /**
     * New app version: "update" starts DownloadService, which downloads BaseStatic.appNetPath and
     * reports through the "download" broadcast.
     */
    public static void ShowDiaLogDownload(Context context, String message) {
        ShowDownload(context, R.string.app_new_version, message, DownloadService.class);
    }

    /**
     * New firmware for BaseStatic.deviceName: "update" starts DownloadDeviceService, which
     * downloads BaseStatic.deviceNetPath and reports through the "downloadDevice" broadcast.
     */
    public static void ShowDialogDownloadDevice(Context context, String message) {
        ShowDownload(context, R.string.device_new_version, message, DownloadDeviceService.class);
    }

    /**
     * R.string.updata is on the negative button and starts the service; R.string.cancel on the
     * positive button only dismisses. Tapping updata again while the service runs gives it another
     * onStartCommand rather than a new instance.
     */
    private static void ShowDownload(final Context context, int title, String message, final Class<?> service) {
        new AlertDialog.Builder(context, R.style.loading_dialog)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.updata, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        context.startService(new Intent(context, service));
                    }
                })
                .setPositiveButton(R.string.cancel, null)
                .create().show();
    }

    // A loading dialog with the message; built, not shown
    public static Dialog GetDialog(Context context, int msg) {
        // Inflated without a parent, so the layout_ attributes of the layout's root are ignored
        // and the dialog window sizes the view.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.loading_msg)).setText(msg);
        // The caller shows and dismisses it; msg is a string resource id.
        Dialog dialog = new AppCompatDialog(context, R.style.loading_dialog);
        dialog.setContentView(view);
        return dialog;
    }

    // Lists the share targets; the picked one gets the image
    public static void ShowShareDialog(Context context, List<ShareBean> list, Uri uri) {
        // A single image Uri goes in EXTRA_STREAM; ShowShare adds the read grant for the picked
        // app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        ShowShare(context, list, intent);
    }

    public static void ShowShareDialog2(Context context, List<ShareBean> list, ArrayList<Uri> uris) {
        // ACTION_SEND_MULTIPLE takes its Uris as a parcelable ArrayList, hence the concrete
        // ArrayList parameter.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        ShowShare(context, list, intent);
    }

    private static void ShowShare(final Context context, final List<ShareBean> list, final Intent intent) {
        // The grant lets the picked app open content Uris it otherwise has no permission for.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        new AlertDialog.Builder(context, R.style.loading_dialog)
                .setTitle(R.string.share_to)
                .setAdapter(new ShareAdapter(context, list), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // setClassName targets one activity directly, with no system chooser;
                        // which indexes the list in the adapter's order, so the list must not
                        // change while the dialog is open.
                        intent.setClassName(list.get(which).getPackageName(), list.get(which).getActivityName());
                        context.startActivity(intent);
                    }
                })
                .setPositiveButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * Reuses convertView when one is passed, so only rows without a recycled view are inflated;
     * each row shows the bean's icon and name.
     */
    private static class ShareAdapter extends ArrayAdapter<ShareBean> {
        ShareAdapter(Context context, List<ShareBean> list) {
            super(context, R.layout.dialog_share_item, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_item, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.share_icon)).setImageDrawable(getItem(position).getIcon());
            ((TextView) convertView.findViewById(R.id.share_name)).setText(getItem(position).getName());
            return convertView;
        }
    }

    public static void saveSingleValue(Context context, String name, String key, int value) {
        // apply writes to disk in the background but updates the in-memory copy at once, so a
        // getNum right after sees the new value.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    // 0 when never saved
    public static int getNum(Context context, String name, String key) {
        // A stored 0 and a missing key read the same.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void saveSelectItem(Context context, String[] keys, boolean[] values) {
        // All keys go through one editor and are applied together; values must be at least
        // keys.length long.
        SharedPreferences.Editor editor = context.getSharedPreferences(SELECT_ITEM, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keys.length; i++) {
            editor.putBoolean(keys[i], values[i]);
        }
        editor.apply();
    }

    // One value per key, in the same order; false when never saved
    public static boolean[] getSelectItem(Context context, String[] keys) {
        // Same SELECT_ITEM file saveSelectItem writes; e.g. keys {"battery", "video"} with only
        // battery stored as true give {true, false}.
        SharedPreferences sp = context.getSharedPreferences(SELECT_ITEM, Context.MODE_PRIVATE);
        boolean[] values = new boolean[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = sp.getBoolean(keys[i], false);
        }
        return values;
    }

    public static boolean isNetworkConnected(Context context) {
        // getActiveNetworkInfo is null with no active network, which reads as not connected.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // The phone is on a camera's Wi-Fi, which has no Internet
    public static boolean isDevcieConnected(Context context) {
        // Reads a flag kept in ServiceStatic; context is not used.
        return ServiceStatic.isWifiDeviceConnect;
    }

    // e.g. (64000, "mm:ss") gives "01:04"
    public static String getDateTimeByMillisecond(long millisecond, String pattern) {
        // A new formatter each call, so no SimpleDateFormat instance is shared between threads; it
        // uses the default locale and time zone, and an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date(millisecond));
    }

    // Milliseconds of the text read with the pattern; 0 when it does not parse
    public static long getTimeStamp(String time, String pattern) {
        try {
            // parse may stop before the end of the text, so trailing characters after a valid time
            // are ignored; text that parses to the epoch also gives 0, so 0 alone does not prove a
            // failure.
            return new SimpleDateFormat(pattern).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
