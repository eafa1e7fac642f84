/*
 * Shows full-size images in a swipeable pager, built from a JSON list passed in the launching
 * intent. initView reads the intent to fill beanList, position and flag. onResume then builds the
 * adapter and jumps to position, and page changes keep position current so the share button acts
 * on the visible image. With flag 1, a long press offers to save the image; with flag 2, the share
 * button starts a background thread that loads share entries from the database, attaches icons
 * from installed apps that accept image sends, and posts message 31 so the handler shows the
 * dialog on the main thread.
 */
package com.ixberel.sportcamera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.ixberel.ShareSettingActivity;
import com.ixberel.base.BaseActivity;
import com.ixberel.bean.FileBean;
import com.ixberel.bean.FileBeanAll;
import com.ixberel.bean.ShareBean;
import com.ixberel.sqlite.SqliteMediaOperation;
import com.ixberel.sqlite.SqliteShareOperate;
import com.ixberel.utils.LogUtils;
import com.ixberel.utils.MyMethod;
import com.ixberel.utils.ShareUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 *大图预览
 */
public class BigImageActivity extends BaseActivity{
    private Context context;
    private ViewPager viewPager;
    private MyPagerAdapter myPagerAdapter;
    private int position;
    private ArrayList<FileBean> beanList;
    private TextView share_btn;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * message 31 is sent only after getShareList has filled shareList and fileUri was set by the
     * click.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==31){
                MyMethod.ShowShareDialog(context,shareList,fileUri);
            }
        }
    };
    /**
     * If the intent lacks json or position, flag stays 0, neither branch in initView runs and the
     * share button keeps the visibility set in its layout.
     */
    private int flag; //1：隐藏分享按钮，长按可下载；2：显示分享按钮
    List<ShareBean> shareList;
    private Uri fileUri;
    PackageManager pm ;
    List<ResolveInfo> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);

        context=this;

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter on every resume rebuilds the pages, for example after returning from share
        // settings, and restores the last selected page.
        myPagerAdapter=new MyPagerAdapter();
        viewPager.setAdapter(myPagerAdapter);
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                // Kept current so the share click reads the index of the page on screen.
                position=page;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initView(){
        viewPager=(ViewPager)findViewById(R.id.viewPager);
        share_btn= (TextView) findViewById(R.id.share_btn);


        String json=getIntent().getStringExtra("json");
        // -1 marks a missing extra; parsing is then skipped, beanList stays null and getCount
        // returns 0.
        position=getIntent().getIntExtra("position",-1);
        LogUtils.i(json);
        if (json!=null && position!=-1){
            Gson gson=new Gson();
            FileBeanAll beanAll=gson.fromJson(json,FileBeanAll.class);
            beanList=beanAll.getBeanList();
            flag=beanAll.getFlag();
        }
        if (flag==1){
            share_btn.setVisibility(View.GONE);
        }else if (flag==2){
            share_btn.setVisibility(View.VISIBLE);
            share_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileUri=ShareUtil.getUri(context,beanList.get(position).getCachePath());
                    getShareList();
                }
            });
        }

    }

    private void getShareList(){
        pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Queried on the main thread before the worker starts; the worker reads both list and pm.
        list = pm.queryIntentActivities(intent, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                shareList = SqliteShareOperate.getInstence(context).SelectAll(1);
                if (null != shareList) {
                    // Each share entry is matched against installed apps by display label, and the
                    // first match supplies its icon; entries without a match keep whatever icon
                    // they already had.
                    for (int i = 0; i < shareList.size(); i++) {
                        for (int j = 0; j < list.size(); j++) {
                            if (shareList.get(i).getName().equals(list.get(j).loadLabel(pm).toString())) {
                                shareList.get(i).setIcon(list.get(j).loadIcon(pm));
                                break;
                            }
                        }
                    }
                    // The dialog must be shown on the main thread, so the worker hands off through
                    // the handler instead of calling it directly.
                    handler.sendEmptyMessage(31);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs when the database returns null, sending the user to share
                            // settings; starting an activity is posted back to the UI thread.
                            MyMethod.toActivity(context, ShareSettingActivity.class);
                        }
                    });

                }
            }
        }).start(); //分享列表(显示开关的)
    }


    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return beanList==null?0:beanList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            PhotoView imageView = new PhotoView(context);
            imageView.setAdjustViewBounds(true);
            // Caps pinch zoom at twice the fitted size.
            imageView.setMaxScale(2.0f);
            imageView.enable();
            RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(p);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(context).load(beanList.get(position).getCachePath()).into(imageView);
            if (flag==1) {
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog dialog = new AlertDialog.Builder(context, R.style.loading_dialog).
                                setNegativeButton(R.string.download, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        //保存至本地
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs off the main thread because it writes to the
                                                // media database, keyed by file name.
                                                SqliteMediaOperation.getInstence(context).UpdataItemLocal(1, beanList.get(position).getFileName());
                                            }
                                        }).start();
                                    }
                                }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.show();
                        // Returning false reports the long press as not consumed.
                        return false;
                    }
                });
            }
                container.addView(imageView);
            return imageView;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the PhotoView added in instantiateItem; the cast holds because PhotoView is
            // an ImageView.
            container.removeView((ImageView)object);
        }
    }
}
