/*
 * Checks one runtime permission for an activity and, once it is held, runs an action on a
 * PermissionCall chosen by the permission and a numeric param. If the permission is already
 * granted, the action runs at once. Otherwise the param is saved and an explaining dialog is
 * shown, whose positive button asks the system with request code 100 and whose negative button
 * calls Cancel. The activity must then forward the result to onRequestPermissionsResult, which
 * replays the saved param. Below Android M, or for an empty permission, nothing happens at all.
 */
package com.ixberel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ixberel.base.R;

public class PermissionRegister {
    private final String TAG = "PermissionRegister";
    private AppCompatActivity activity;

    public PermissionRegister(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * @param permission  检查的权限
     * @param permit_text 提示语
     * @param param       参数        1:Main         2:USB         4:WIFI
     */
    public void CheckPermission(String permission, int permit_text, int param, PermissionCall permissionCall) {
        // Below Android M this returns without calling any PermissionCall method; a null or empty
        // permission also does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permission != null && permission.length() != 0) {
            int i = activity.checkSelfPermission(permission);
            Log.i(TAG, "check i is " + i);
            // When denied, this only asks; the result goes to the activity's
            // onRequestPermissionsResult with request code 100, which runs the param action through
            // onRequestPermissionsResult below.
            if (i != PackageManager.PERMISSION_GRANTED) {
                // Saved for onRequestPermissionsResult; a later CheckPermission that also has to
                // ask replaces it.
                this.param = param;
                showDialogTipUserRequestPermission(new String[]{permission}, permit_text, permissionCall);
            } else {
                // Already granted, so no dialog appears and the action runs synchronously on this
                // thread.
                onPermissionGranted(permission, param, permissionCall);
            }
        }
    }


    /**
     * Only storage, fine location, coarse location and camera get a dialog; any other single
     * permission shows nothing, and no action or Cancel follows.
     */
    private void showDialogTipUserRequestPermission(final String[] permission, final int msg, final PermissionCall permissionCall) {
        Log.i(TAG, "showDialogTipUserRequestPermission\n" + permission[0]);
        if (permission.length == 1) {
            // Each dialog is non-cancelable, so the user must press a button: the positive one
            // requests the permission and the negative one calls Cancel.
            if (permission[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.sdcard_title)
                        .setMessage(msg)
                        .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startRequestPermission(activity, permission);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                permissionCall.Cancel();
                            }
                        }).setCancelable(false).show();
            } else if (permission[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.i(TAG, "AlertDialog is Create");
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.location_title)
                        .setMessage(msg)
                        .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startRequestPermission(activity, permission);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                permissionCall.Cancel();
                            }
                        }).setCancelable(false).create().show();
            } else if (permission[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.location_title)
                            .setMessage(msg)
                            .setPositiveButton(R.string.premission_open, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startRequestPermission(activity, permission);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    permissionCall.Cancel();
                                }
                            }).setCancelable(false).show();
                }
            } else if (permission[0].equals(Manifest.permission.CAMERA)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.camera_title)
                            .setMessage(msg)
                            .setPositiveButton(R.string.premission_open, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startRequestPermission(activity, permission);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    permissionCall.Cancel();
                                }
                            }).setCancelable(false).show();
                }
            }
        } else if (permission.length >= 2) {
            // For several permissions at once, one shared dialog with a fixed message asks for all
            // of them in a single request.
            new AlertDialog.Builder(activity)
                    .setTitle("权限不可用")
                    .setMessage("拍照需要相机和sd存储权限，蓝牙连接需要位置权限")
                    .setPositiveButton(R.string.premission_open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startRequestPermission(activity, permission);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionCall.Cancel();
                        }
                    }).setCancelable(false).show();
        }
    }

    /**
     * context must really be an Activity, since it is cast before requestPermissions is called.
     */
    private static void startRequestPermission(Context context, String[] permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((Activity) context).requestPermissions(permission, 100);
        }
    }

    /** The param of the last request, whose action runs once the user grants it. */
    private int param;

    /**
     * Does not see the grant result: it runs the action for the given permission with the param
     * saved by the last CheckPermission that showed a dialog, so call it only when the system
     * reports the permission granted.
     */
    public void onRequestPermissionsResult(String permission, PermissionCall permissionCall) {
        onPermissionGranted(permission, param, permissionCall);
    }

    private void onPermissionGranted(String permission, int param, PermissionCall permissionCall) {
        // A null permission throws here, because a switch on a String calls hashCode on it.
        switch (permission) {
            // Camera ignores param and always starts the preview.
            case Manifest.permission.CAMERA: {
                permissionCall.startPreview();
            }
            break;
            case Manifest.permission.ACCESS_FINE_LOCATION: {
                // Only param 4 scans Wi-Fi; there is no break, so control falls into the empty
                // coarse-location case and leaves at its break.
                if (param == 4) {
                    permissionCall.ScanWifi();
                }
            }
            // Coarse location has no action of its own.
            case Manifest.permission.ACCESS_COARSE_LOCATION: {

            }
            break;
            // Storage maps param 1 to the MAIN version check, 2 to the USB preview, 5 to APP, 6 to
            // IWT and 7 to DCAMH; any other value, including 4, does nothing.
            case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                if (param == 1) {
                    permissionCall.getVersion(PermissionCall.VerFlag.MAIN);
                } else if (param == 2) {
                    permissionCall.startUsbPreview();
                } else if (param == 5) {
                    permissionCall.getVersion(PermissionCall.VerFlag.APP);
                } else if (param == 6) {
                    permissionCall.getVersion(PermissionCall.VerFlag.IWT);
                } else if (param == 7) {
                    permissionCall.getVersion(PermissionCall.VerFlag.DCAMH);
                }
            }
            break;
        }
    }


}
