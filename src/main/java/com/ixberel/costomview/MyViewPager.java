/*
 * An image-and-text carousel: each ViewPagerItem becomes a MyViewPagerItem page in a ViewPager,
 * with a row of dot images below marking the selected page. setList or UpData copies the data,
 * rebuilds pages and dots, and sets a fresh adapter so the ViewPager reloads; page changes and
 * taps go to a MyViewPagerCall. start posts a Handler runnable that moves one page forward every
 * Time milliseconds and reposts itself while isStart holds.
 */
package com.ixberel.costomview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixberel.base.R;
import com.ixberel.bean.ViewPagerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义ViewPager
 */
public class MyViewPager extends RelativeLayout{
    private Context context;
    private View view;
    private ViewPager vp_banner;                  //显示图片的ViewPager
    private List<ViewPagerItem> list;              //数据
    /**
     * Page views kept parallel to list: list_iv.get(i) shows list.get(i), and the adapter hands
     * out these same objects rather than creating views.
     */
    private List<MyViewPagerItem> list_iv;         //显示图文的list
    private LinearLayout banner_points;
    private ImagePagerAdapter imagePagerAdapter;
    private int Time=5000;                          //轮播时间间隔
    private MyViewPagerCall myViewPagerCall;        //接口
    private boolean isStart;
    /**
     * Index of the selected page, shared by the page listener and the autoplay runnable, so
     * autoplay continues from a page the user swiped to.
     */
    private int index;
    public MyViewPager(Context context) {
        super(context);
        this.context=context;
        view=LayoutInflater.from(context).inflate(R.layout.myviewpager,this,true);
        init();
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        view=LayoutInflater.from(context).inflate(R.layout.myviewpager,this,true);
        init();
    }

    //初始化
    public void init(){
        vp_banner=(ViewPager)view.findViewById(R.id.vp_banner);
        banner_points = (LinearLayout) view.findViewById(R.id.banner_points);
        // A new, empty page list and a new adapter; AddContent fills the pages later.
        list_iv=new ArrayList<>();
        imagePagerAdapter=new ImagePagerAdapter();
        vp_banner.setAdapter(imagePagerAdapter);
        // setList runs init again: the listener of the earlier run is dropped, so each page change
        // is reported once.
        vp_banner.clearOnPageChangeListeners();
        vp_banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(myViewPagerCall!=null){
                    myViewPagerCall.SelectItem(position);
                }
                index = position;
                // Every dot is reset to point_h, then the selected one is set to point_s; with
                // three pages and position 2, dots 0 and 1 show point_h and dot 2 shows point_s.
                for(int i = 0;i<list.size();i++){
                    ImageView imageView = (ImageView) banner_points.getChildAt(i);
                    imageView.setImageResource(R.mipmap.point_h);
                }
                if (position==0){
                    ImageView imageView = (ImageView) banner_points.getChildAt(position);
                    imageView.setImageResource(R.mipmap.point_s);
                }else{
                    ImageView imageView = (ImageView) banner_points.getChildAt(position);
                    imageView.setImageResource(R.mipmap.point_s);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    //设置接口
    public void setMyViewPagerCall(MyViewPagerCall myViewPagerCall){
        this.myViewPagerCall=myViewPagerCall;
    }
    public void setList(List<ViewPagerItem> list){
        if(this.list!=null){
            this.list.clear();
        }else{
            this.list = new ArrayList<>();
        }
        this.list.addAll(list);
        // init swaps in an empty list_iv before AddContent fills it, and the fresh adapter
        // afterwards makes the ViewPager reload pages from the new views.
        init();
        AddContent();
        imagePagerAdapter = null;
        imagePagerAdapter = new ImagePagerAdapter();
        vp_banner.setAdapter(imagePagerAdapter);
    }
    /**
     * Autoplay begins one interval after this call, not at once.
     */
    public void start(){
        isStart = true;
        handler.postDelayed(runnable,Time);
    }
    public void stop(){
        isStart = false;
    }
    public int getItem(){
        return vp_banner.getCurrentItem();
    }
    public void setItem(int i){
        vp_banner.setCurrentItem(i);
    }
    /**
     * 重新加载数据,重新加载数据刷新加载控件时
     */
    public void UpData(List<ViewPagerItem> list,int index){
        if(this.list!=null){
            this.list.clear();
        }else{
            this.list = new ArrayList<>();
        }
        this.list.addAll(list);
        AddContent();
        imagePagerAdapter = null;
        imagePagerAdapter = new ImagePagerAdapter();
        vp_banner.setAdapter(imagePagerAdapter);
        vp_banner.setCurrentItem(index);
    }
    private void AddContent(){
        // An empty list only clears the dots; list_iv keeps its old pages, but the adapter's count
        // of 0 keeps them from being shown.
        if(list.size()!=0){
            list_iv.clear();
            for(int i = 0;i<list.size();i++){
                MyViewPagerItem myViewPagerItem = new MyViewPagerItem(context);
                myViewPagerItem.setData(list.get(i));
                list_iv.add(myViewPagerItem);
            }
            banner_points.removeAllViews();
            for(int i = 0;i<list.size();i++){
                // The dot is added before its layout params are read, since the LinearLayout
                // assigns LinearLayout.LayoutParams only on addView; sizes are raw pixels, 15 by
                // 15 with a 10 pixel right margin.
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                banner_points.addView(imageView);
                if (i==0){
                    imageView.setImageResource(R.mipmap.point_s);
                }else {
                    imageView.setImageResource(R.mipmap.point_h);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.rightMargin= 10;
                layoutParams.width = 15;
                layoutParams.height =15;
                imageView.setLayoutParams(layoutParams);
            }
        }else{
            banner_points.removeAllViews();
        }
    }

    //设置适配器
    class ImagePagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            // The count follows list, not list_iv; the two match after AddContent.
            return list==null? 0 : list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if(list==null||list.size()==0){
                return null;
            }
            if(list_iv==null||list_iv.size()==0){
                return null;
            }
            // A view can have only one parent, so a page still attached elsewhere, such as to the
            // container under an earlier adapter, is detached before being added.
            ViewParent vp = list_iv.get(position).getParent();
            if (vp != null){
                ViewGroup parent = (ViewGroup)vp;
                parent.removeView(list_iv.get(position));
            }
            container.addView(list_iv.get(position));
            list_iv.get(position).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is replaced each time the page is instantiated, carrying that
                    // page's position.
                    myViewPagerCall.onClick(view, position);
                }
            });
            return list_iv.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(list==null||list.size()==0){
                return;
            }
            if(list_iv==null||list_iv.size()==0){
                return;
            }
            // A position beyond list_iv, as after a shorter list was set, is skipped.
            if(position>=list_iv.size()){
                return;
            }
            container.removeView(list_iv.get(position));
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }
    }
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // With three pages and index 2, index becomes 3, wraps to 0, and page 0 is shown.
            index ++;
            // After the last page the carousel starts again at the first.
            if (index >= imagePagerAdapter.getCount()) {
                index = 0;
            }
            vp_banner.setCurrentItem(index);
            // Once stop has cleared isStart, a tick already queued still moves the page but posts
            // no further tick.
            if (isStart){
                handler.postDelayed(runnable,Time);
            }
        }
    };
}
