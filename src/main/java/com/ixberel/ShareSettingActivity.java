package com.ixberel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.ixberel.adapter.ShareListAdatper;
import com.ixberel.base.BaseActivity;
import com.ixberel.base.R;
import com.ixberel.bean.ShareBean;
import com.ixberel.costomview.BaseTitle;
import com.ixberel.sqlite.SqliteShareOperate;
import com.ixberel.utils.LogUtils;

import java.util.List;

public class ShareSettingActivity extends BaseActivity {
    private BaseTitle share_title;
    private List<ResolveInfo> list;
    private PackageManager pm;
    private ShareListAdatper shareListAdatper;
    private ListView shareList;
    private List<ShareBean> beanList;
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_setting);
        flag = getIntent().getStringExtra("flag");
        // Set now, as finish hands the result back before onDestroy runs.
        if (flag != null) {
            if (flag.equals("main")) {
                setResult(111);
            }
        }
        initView();
        pm = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        // 查询符合的程序
        list = pm.queryIntentActivities(intent, 0);
        LogUtils.i("ShareSettingActivity list size = " + list.size());
        // Database work runs off the main thread; the ListView is touched only after the handler
        // brings control back to it.
        new Thread(new Runnable() {
            public void run() {
                LogUtils.i("ShareSettingActivity Thread is start ");
                getShareList();
            }
        }).start();
    }

    private void initView() {
        share_title = (BaseTitle) findViewById(R.id.share_title);
        shareList = (ListView) findViewById(R.id.shareList);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getShareList() {
        for (int i = 0; i < list.size(); i++) {
            ShareBean shareBean = new ShareBean();
            String name = list.get(i).loadLabel(pm).toString();
            shareBean.setName(name);

            ActivityInfo activity = list.get(i).activityInfo;
            String activityName = activity.name;
            String packageName = activity.applicationInfo.packageName;
            shareBean.setActivityName(activityName);
            shareBean.setPackageName(packageName);
            // Every handler is inserted with select 1; the returned value l is only logged.
            shareBean.setSelect(1);
            long l = SqliteShareOperate.getInstence(ShareSettingActivity.this)
                    .Insert(shareBean);
            LogUtils.i("share insert = " + l);
        }
        beanList = SqliteShareOperate.getInstence(ShareSettingActivity.this).SelectAll();
        // Icons are not stored in the database, so each stored row is matched to a current handler
        // by its label, and the inner loop stops at the first match. Rows for apps that are no
        // longer installed get no icon set here.
        for (int i = 0; i < beanList.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (beanList.get(i).getName()
                        .equals(list.get(j).loadLabel(pm).toString())) {
                    beanList.get(i).setIcon(list.get(j).loadIcon(pm));
                    break;
                }
            }
        }

        LogUtils.i("share beanList = " + beanList.size());

        // 21 is the only what value that handleMessage acts on.
        handler.sendEmptyMessage(21);
    }

    private void initializeShare() {
        shareListAdatper = new ShareListAdatper(this, beanList);
        shareList.setAdapter(shareListAdatper);
        shareListAdatper.setShareAdapterCall(new ShareListAdatper.ShareAdapterCall() {

            @Override
            public void isClick(int position, boolean click) {
                // Rows are updated by name, so two handlers with the same label share one setting.
                String name = beanList.get(position).getName();
                int l = 0;
                if (click) {
                    l = SqliteShareOperate.getInstence(ShareSettingActivity.this)
                            .UpdateSelect(name, 1);
                } else {
                    l = SqliteShareOperate.getInstence(ShareSettingActivity.this)
                            .UpdateSelect(name, 2);
                }
                LogUtils.e("ShareSettingActivity updateSelect = " + name + "===" + click + "===" + l);
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there,
     * where views may be changed.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 21) {
                initializeShare();
            }
        }

        ;
    };
}
