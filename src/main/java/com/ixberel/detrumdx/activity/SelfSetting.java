/*
 * Shows a settings screen whose choices are saved the moment they change and read back every time
 * the screen resumes. Six StateShow switches are stored as named booleans through
 * MyMethod.saveSelectItem and getSelectItem. Six RadioGroups are stored as small integers under
 * the "DCAM_SET" group through saveSingleValue and getNum. Header taps expand or collapse
 * sections, and each section's state is kept in a boolean flag next to its view. Opening the video
 * section closes the dcam section and the reverse, and inside dcam at most one radio panel is open
 * at a time.
 */
package com.ixberel.detrumdx.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixberel.ShareSettingActivity;
import com.ixberel.base.BaseActivity;
import com.ixberel.costomview.StateShow;
import com.ixberel.costomview.StateShowCall;
import com.ixberel.detrumdx.R;
import com.ixberel.utils.MyMethod;

import java.util.HashMap;

/**
 * A single instance is the callback for all three kinds of input: Select for the switches, onClick
 * for the header rows, and onCheckedChanged for the radio groups.
 */
public class SelfSetting extends BaseActivity implements StateShowCall,View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	
	/**
	 * Holds this activity once onCreate has run, and serves as the Context for resources and
	 * storage calls, so nothing may use it before onCreate.
	 */
	private Context context;
	private TextView video_setting = null,person_setting_show = null,share_setting_show = null,dcam_setting = null,qxd_setting = null,
			wb_setting = null,exposure_setting=null,ratio_setting=null,cutDown_setting=null,std_setting=null;
	private StateShow state_batter = null,state_channel = null,state_video = null,state_capture = null,loop_video = null,osd = null;
	private LinearLayout video_setting_ll = null,dcam_second_ll = null;
	private RadioGroup qxd_rg = null,wb_rg = null,exposure_rg = null,ratios_rg = null,cutDown_rg = null,std_rg = null;
	/**
	 * Each flag mirrors whether its section is expanded, and onClick branches on the flag rather
	 * than on the view's visibility. They start false, so the first tap on any header takes the
	 * show path, and every show or hide helper must set its own flag to keep the two in step.
	 */
	private boolean videoShow = false,personShow = false,dcamShow = false,qxdShow = false,wbShow = false,ratiosShow = false,cutDownShow = false,exposureShow = false,stdShow = false;
	
	// stored value -> RadioButton id
	private HashMap<Integer, Integer> qxdMap = new HashMap<Integer, Integer>(),
									  wbMap = new HashMap<Integer, Integer>(),
									  exposureMap = new HashMap<Integer, Integer>(),
									  ratiosMap = new HashMap<Integer, Integer>(),
									  cutDownMap = new HashMap<Integer, Integer>(),
									  stdMap = new HashMap<Integer, Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be inflated before initView, because every findViewById there would
		// otherwise return null.
		setContentView(R.layout.activity_self_setting);
		context = this;
		initView();
	}
	
	private void initView(){

		video_setting = (TextView) findViewById(R.id.video_setting);
		person_setting_show = (TextView) findViewById(R.id.person_setting_show);
		share_setting_show = (TextView) findViewById(R.id.share_setting_show);
		
		state_batter = (StateShow) findViewById(R.id.state_batter);
		state_channel = (StateShow) findViewById(R.id.state_channel);
		state_video = (StateShow) findViewById(R.id.state_video);
		state_capture = (StateShow) findViewById(R.id.state_capture);
		loop_video = (StateShow) findViewById(R.id.loop_video);
		osd = (StateShow) findViewById(R.id.osd);
		
		video_setting_ll = (LinearLayout) findViewById(R.id.video_setting_ll);
		dcam_second_ll = (LinearLayout) findViewById(R.id.dcam_second_ll);
		cutDown_setting = (TextView) findViewById(R.id.cutDown_setting);
		std_setting = (TextView) findViewById(R.id.std_setting);
		
		// The switches report their taps through Select, which saves each change right away.
		state_batter.setStateShowCall(SelfSetting.this);
		state_channel.setStateShowCall(SelfSetting.this);
		state_video.setStateShowCall(SelfSetting.this);
		state_capture.setStateShowCall(SelfSetting.this);
		loop_video.setStateShowCall(SelfSetting.this);
		osd.setStateShowCall(SelfSetting.this);
		
		video_setting.setOnClickListener(this);
		person_setting_show.setOnClickListener(this);
		share_setting_show.setOnClickListener(this);
		cutDown_setting.setOnClickListener(this);
		std_setting.setOnClickListener(this);
		
		dcam_setting = (TextView) findViewById(R.id.dcam_setting);
		dcam_setting.setOnClickListener(this);
		qxd_setting = (TextView) findViewById(R.id.qxd_setting);
		wb_setting = (TextView) findViewById(R.id.wb_setting);
		exposure_setting = (TextView) findViewById(R.id.exposure_setting);
		ratio_setting = (TextView) findViewById(R.id.ratio_setting);
		qxd_setting.setOnClickListener(this);
		wb_setting.setOnClickListener(this);
		exposure_setting.setOnClickListener(this);
		ratio_setting.setOnClickListener(this);
		
		// Listeners are attached before the maps below are filled, but no check() is called until
		// onResume, so no save can run against an empty map.
		qxd_rg = (RadioGroup) findViewById(R.id.qxd_rg);
		qxd_rg.setOnCheckedChangeListener(this);
		wb_rg = (RadioGroup) findViewById(R.id.wb_rg);
		wb_rg.setOnCheckedChangeListener(this);
		exposure_rg = (RadioGroup) findViewById(R.id.exposure_rg);
		exposure_rg.setOnCheckedChangeListener(this);
		ratios_rg = (RadioGroup) findViewById(R.id.ratios_rg);
		ratios_rg.setOnCheckedChangeListener(this);
		cutDown_rg = (RadioGroup) findViewById(R.id.cutDown_rg);
		cutDown_rg.setOnCheckedChangeListener(this);
		std_rg = (RadioGroup) findViewById(R.id.std_rg);
		std_rg.setOnCheckedChangeListener(this);

		// Each key here is the value written by the matching branch of onCheckedChanged, so the
		// two tables are inverses and must be changed together, for example qxd_good is saved as 1
		// and key 1 maps back to qxd_good.
		qxdMap.put(0, R.id.qxd_exquisite);
		qxdMap.put(1, R.id.qxd_good);
		qxdMap.put(2, R.id.qxd_normal);

		wbMap.put(0, R.id.wb_auto);
		wbMap.put(1, R.id.wb_sun);
		wbMap.put(2, R.id.wb_cloudy);
		wbMap.put(3, R.id.wb_lamp);
		wbMap.put(4, R.id.wb_neon);

		exposureMap.put(0, R.id.exposure_0);
		exposureMap.put(1, R.id.exposure_1);
		exposureMap.put(2, R.id.exposure_2);
		exposureMap.put(3, R.id.exposure_3);
		exposureMap.put(4, R.id.exposure_4);
		exposureMap.put(5, R.id.exposure_5);
		exposureMap.put(6, R.id.exposure_6);
		exposureMap.put(7, R.id.exposure_7);
		exposureMap.put(8, R.id.exposure_8);
		exposureMap.put(9, R.id.exposure_9);
		exposureMap.put(10, R.id.exposure_10);
		exposureMap.put(11, R.id.exposure_11);
		exposureMap.put(12, R.id.exposure_12);
		exposureMap.put(13, R.id.exposure_13);

		// The ratio keys start at 1, unlike the other tables, which start at 0.
		ratiosMap.put(1, R.id.ratios_1);
		ratiosMap.put(2, R.id.ratios_2);
		ratiosMap.put(3, R.id.ratios_3);
		ratiosMap.put(4, R.id.ratios_4);
		ratiosMap.put(5, R.id.ratios_5);
		ratiosMap.put(6, R.id.ratios_6);

		// The ids are spelled curDown, and the values run 0 to 3 against buttons numbered 1 to 4.
		cutDownMap.put(0, R.id.curDown_1);
		cutDownMap.put(1, R.id.curDown_2);
		cutDownMap.put(2, R.id.curDown_3);
		cutDownMap.put(3, R.id.curDown_4);

		stdMap.put(0, R.id.std_1);
		stdMap.put(1, R.id.std_2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The key order fixes the index in data, so data[4] is the "recordPolicy" value that
		// drives loop_video, and this order must match the calls below.
		boolean[] data = MyMethod.getSelectItem(context, new String[] {"battery", "channel", "video", "capture", "recordPolicy", "osd" });
		state_batter.setSwitch(data[0]);
		state_channel.setSwitch(data[1]);
		state_video.setSwitch(data[2]);
		state_capture.setSwitch(data[3]);
		loop_video.setSwitch(data[4]);
		osd.setSwitch(data[5]);
		
		// Runs on every resume, after returning from ShareSettingActivity for example, so the
		// groups always show what is stored.
		setRG();
	}

	// check the radio buttons matching the stored camera settings
	private void setRG(){
		// These six keys are the same ones that onCheckedChanged writes, so whatever is saved
		// there comes back here.
		int qxd = MyMethod.getNum(context, "DCAM_SET", "qxd");
		int wb = MyMethod.getNum(context, "DCAM_SET", "wb");
		int exposure = MyMethod.getNum(context, "DCAM_SET", "exposure");
		int ratios = MyMethod.getNum(context, "DCAM_SET", "ratios");
		int cutDown = MyMethod.getNum(context, "DCAM_SET", "cutDown");
		int std = MyMethod.getNum(context, "DCAM_SET", "tvMode");
		// ratiosMap has no key 0, so a stored 0 shows as the first ratio button instead.
		if (0 == ratios) ratios = 1;
		// Each stored value must be a key of its map, qxd 0 to 2, wb 0 to 4, exposure 0 to 13,
		// ratios 1 to 6, cutDown 0 to 3, tvMode 0 or 1. Outside those ranges get returns null, and
		// that null cannot be unboxed into check's int.
		qxd_rg.check(qxdMap.get(qxd));
		wb_rg.check(wbMap.get(wb));
		exposure_rg.check(exposureMap.get(exposure));
		ratios_rg.check(ratiosMap.get(ratios));
		cutDown_rg.check(cutDownMap.get(cutDown));
		std_rg.check(stdMap.get(std));
	}
	
	@Override
	protected void onPause() {
		// Nothing needs saving here, because Select and onCheckedChanged each store their value
		// the moment it changes.
		super.onPause();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
		
	@Override
	public void Select(View view, boolean isSelect) {
		// Each switch's view id picks the one storage key to save, always as a one-element array.
		// Ids not listed fall to default and are ignored.
		switch (view.getId()) {
		case R.id.state_batter:
			MyMethod.saveSelectItem(context, new String[]{"battery"}, new boolean[]{isSelect});
			break;
		case R.id.state_channel:
			MyMethod.saveSelectItem(context, new String[]{"channel"}, new boolean[]{isSelect});
			break;
		case R.id.state_video:
			MyMethod.saveSelectItem(context, new String[]{"video"}, new boolean[]{isSelect});
			break;
		case R.id.state_capture:
			MyMethod.saveSelectItem(context, new String[]{"capture"}, new boolean[]{isSelect});
			break;
		// The loop_video switch is stored under "recordPolicy", the same key onResume reads into
		// data[4].
		case R.id.loop_video:
			MyMethod.saveSelectItem(context, new String[]{"recordPolicy"}, new boolean[]{isSelect});
			break;
		case R.id.osd:
			MyMethod.saveSelectItem(context, new String[]{"osd"}, new boolean[]{isSelect});
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by reference to the fields, so only the header rows set up in initView
		// reach a branch here.
		if(v == video_setting){
			if(videoShow){
				videoHide();
			}else{
				videoShow();
				// Opening video also collapses dcam through dcamHide, which resets the dcam flag
				// and arrow as well as its panel.
				dcamHide();
			}
		}else if(v == person_setting_show){
			// Both branches install the same two icons, self_set on the left and the
			// right-pointing arrow, so a tap only flips personShow.
			if(personShow){//正在展示个人设置
				Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow_right);//收缩
				Drawable left = context.getResources().getDrawable(R.mipmap.self_set);//图标
				right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
				left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
				person_setting_show.setCompoundDrawables(left,null,right,null);
				personShow = false;
			}else{
				Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow_right);//收缩
				Drawable left = context.getResources().getDrawable(R.mipmap.self_set);//图标
				right.setBounds( 0, 0, right.getMinimumWidth(), right.getMinimumHeight());
				left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
				person_setting_show.setCompoundDrawables(left,null,right,null);
				personShow = true;
			}
		}else if(v == share_setting_show){//设置共享设置
			MyMethod.toActivity(SelfSetting.this, ShareSettingActivity.class);
		}else if(v == dcam_setting){//伸缩dcam 设置
			if(dcamShow){
				dcamHide();
			}else{
				// The reverse of the video case: video is collapsed first, then dcam opens.
				videoHide();
				dcamShow();
			}
		}else if(v == qxd_setting){//伸缩画质点
			// The same toggle pattern repeats for each of the six radio panels. A tap on an open
			// panel closes it, and otherwise the other five are hidden first. Any new panel must
			// be added to every one of these hide lists.
			if(qxdShow){
				qxdHide();
			}else{
				wbHide();//确保是一次只展开一项
				exposureHide();
				ratiosHide();
				cutDownHide();
				stdHide();
				qxdShow();
			}
		}else if(v == wb_setting){//伸缩白平衡
			if(wbShow){
				wbHide();
			}else{
				qxdHide();
				exposureHide();
				ratiosHide();
				cutDownHide();
				stdHide();
				wbShow();
			}
		}else if(v == exposure_setting){//伸缩曝光值
			if(exposureShow){
				exposureHide();
			}else{
				qxdHide();
				wbHide();
				ratiosHide();
				cutDownHide();
				stdHide();
				exposureShow();
			}
		}else if(v == ratio_setting){//伸缩比率
			if(ratiosShow){
				ratiosHide();
			}else{
				qxdHide();
				wbHide();
				exposureHide();
				cutDownHide();
				stdHide();
				ratiosShow();
			}
		}else if(v == cutDown_setting){//伸缩倒计时
			if(cutDownShow){
				cutDownHide();
			}else{
				qxdHide();
				wbHide();
				exposureHide();
				ratiosHide();
				stdHide();
				cutDownShow();
			}
		}else if(v == std_setting){
			if (stdShow) {
				stdHide();
			} else {
				qxdHide();
				wbHide();
				exposureHide();
				ratiosHide();
				cutDownHide();
				stdShow();
			}
		}
	}
	
	private void videoHide(){
		// Every helper loads two drawables: the section icon on the left, and on the right
		// setting_allow when the section is expanded or setting_allow_right when it is collapsed.
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow_right);//收缩
		Drawable left = context.getResources().getDrawable(R.mipmap.mslogo3);//图标
		// setCompoundDrawables draws each drawable only within its own bounds, so the bounds are
		// set to the minimum size first, or the icons would not appear at their natural size.
		right.setBounds( 0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		video_setting.setCompoundDrawables(left,null,right,null);
		// The video and dcam panels are white when collapsed and gray_b when open.
		video_setting_ll.setBackgroundColor(getResources().getColor(R.color.white));
		video_setting_ll.setVisibility(View.GONE);
		videoShow = false;
	}
	
	private void videoShow(){
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow);//展开
		Drawable left = context.getResources().getDrawable(R.mipmap.mslogo3);//图标
		right.setBounds( 0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		video_setting.setCompoundDrawables(left,null,right,null);
		video_setting_ll.setBackgroundColor(getResources().getColor(R.color.gray_b));
		video_setting_ll.setVisibility(View.VISIBLE);
		videoShow = true;
		// Hides the dcam panel directly without touching dcamShow. In onClick, dcamHide follows
		// right away and brings the flag and arrow into line.
		dcam_second_ll.setVisibility(View.GONE);
	}
	
	private void dcamHide(){
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow_right);//收缩
		Drawable left = context.getResources().getDrawable(R.mipmap.sport2);//图标
		right.setBounds( 0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		dcam_setting.setCompoundDrawables(left,null,right,null);
		dcam_second_ll.setBackgroundColor(getResources().getColor(R.color.white));
		dcam_second_ll.setVisibility(View.GONE);
		dcamShow = false;
	}
	
	private void dcamShow(){
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow);//展开
		Drawable left = context.getResources().getDrawable(R.mipmap.sport2);//图标
		right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		dcam_setting.setCompoundDrawables(left,null,right,null);
		dcam_second_ll.setBackgroundColor(getResources().getColor(R.color.gray_b));
		dcam_second_ll.setVisibility(View.VISIBLE);
		// dcamShow only opens the outer dcam panel, so whichever radio panels were open before it
		// collapsed stay open inside it.
		dcamShow = true;
	}
	
	private void qxdHide(){
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow_right);//收缩
		Drawable left = context.getResources().getDrawable(R.mipmap.qingxidu_3);//图标
		right.setBounds( 0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		qxd_setting.setCompoundDrawables(left,null,right,null);
		// The panel is GONE, so this color is never seen. The next qxdShow sets gray_9 before the
		// panel is drawn again.
		qxd_rg.setBackgroundColor(getResources().getColor(R.color.gray_b));
		qxd_rg.setVisibility(View.GONE);
		qxdShow = false;
	}
	
	private void qxdShow(){
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow);//展开
		Drawable left = context.getResources().getDrawable(R.mipmap.qingxidu_3);//图标
		right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		qxd_setting.setCompoundDrawables(left,null,right,null);
		qxd_rg.setVisibility(View.VISIBLE);
		// The open radio panels share the gray_9 background, which is darker than the gray_b used
		// for the open outer panels.
		qxd_rg.setBackgroundColor(getResources().getColor(R.color.gray_9));
		qxdShow = true;
	}
	
	private void wbHide(){
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow_right);//收缩
		Drawable left = context.getResources().getDrawable(R.mipmap.wb_3);//图标
		right.setBounds( 0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		wb_setting.setCompoundDrawables(left,null,right,null);
		wb_rg.setVisibility(View.GONE);
		wb_rg.setBackgroundColor(getResources().getColor(R.color.gray_b));
		wbShow = false;
	}
	
	private void wbShow(){
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow);//展开
		Drawable left = context.getResources().getDrawable(R.mipmap.wb_3);//图标
		right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		wb_setting.setCompoundDrawables(left,null,right,null);
		wb_rg.setBackgroundColor(getResources().getColor(R.color.gray_9));
		wb_rg.setVisibility(View.VISIBLE);
		wbShow = true;
	}
	
	private void exposureHide(){
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow_right);//收缩
		Drawable left = context.getResources().getDrawable(R.mipmap.exposure_3);//图标
		right.setBounds( 0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		exposure_setting.setCompoundDrawables(left,null,right,null);
		exposure_rg.setVisibility(View.GONE);
		exposure_rg.setBackgroundColor(getResources().getColor(R.color.gray_b));
		exposureShow = false;
	}
	
	private void exposureShow(){
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow);//展开
		Drawable left = context.getResources().getDrawable(R.mipmap.exposure_3);//图标
		right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		exposure_setting.setCompoundDrawables(left,null,right,null);
		exposure_rg.setBackgroundColor(getResources().getColor(R.color.gray_9));
		exposure_rg.setVisibility(View.VISIBLE);
		exposureShow = true;
	}
	
	private void ratiosHide(){
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow_right);//收缩
		Drawable left = context.getResources().getDrawable(R.mipmap.ratio_3);//图标
		right.setBounds( 0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		ratio_setting.setCompoundDrawables(left,null,right,null);
		ratios_rg.setVisibility(View.GONE);
		// The ratio, countdown and std panels keep gray_9 while hidden, while qxd, wb and exposure
		// switch to gray_b. Both are covered by the gray_9 set on show.
		ratios_rg.setBackgroundColor(getResources().getColor(R.color.gray_9));
		ratiosShow = false;
	}
	
	private void ratiosShow(){
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow);//展开
		Drawable left = context.getResources().getDrawable(R.mipmap.ratio_3);//图标
		right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		ratio_setting.setCompoundDrawables(left,null,right,null);
		ratios_rg.setBackgroundColor(getResources().getColor(R.color.gray_9));
		ratios_rg.setVisibility(View.VISIBLE);
		ratiosShow = true;
	}
	
	private void cutDownHide(){
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow_right);//收缩
		Drawable left = context.getResources().getDrawable(R.mipmap.djs_3);//图标
		right.setBounds( 0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		cutDown_setting.setCompoundDrawables(left,null,right,null);
		cutDown_rg.setVisibility(View.GONE);
		cutDown_rg.setBackgroundColor(getResources().getColor(R.color.gray_9));
		cutDownShow = false;
	}
	
	private void cutDownShow(){
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow);//展开
		Drawable left = context.getResources().getDrawable(R.mipmap.djs_3);//图标
		right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		cutDown_setting.setCompoundDrawables(left,null,right,null);
		cutDown_rg.setVisibility(View.VISIBLE);
		cutDown_rg.setBackgroundColor(getResources().getColor(R.color.gray_9));
		cutDownShow = true;
	}
	
	private void stdHide() {
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow_right);// 收缩
		Drawable left = context.getResources().getDrawable(R.drawable.video_std_3);// 图标
		right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		std_setting.setCompoundDrawables(left, null, right, null);
		std_rg.setVisibility(View.GONE);
		std_rg.setBackgroundColor(getResources().getColor(R.color.gray_9));
		stdShow = false;
	}

	private void stdShow() {
		Drawable right = context.getResources().getDrawable(R.mipmap.setting_allow);// 展开
		Drawable left = context.getResources().getDrawable(R.drawable.video_std_3);// 图标
		right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		std_setting.setCompoundDrawables(left, null, right, null);
		std_rg.setVisibility(View.VISIBLE);
		// The std icon comes from R.drawable, while the other headers take their icons from
		// R.mipmap.
		std_rg.setBackgroundColor(getResources().getColor(R.color.gray_9));
		stdShow = true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Turns the checked button id back into the stored number, the reverse of the maps in
		// initView. An id not listed, such as -1 when a group is cleared, saves nothing.
		if (group == qxd_rg) {
			if (checkedId == R.id.qxd_exquisite) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "qxd", 0);
			} else if (checkedId == R.id.qxd_good) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "qxd", 1);
			} else if (checkedId == R.id.qxd_normal) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "qxd", 2);
			}
		} else if (group == wb_rg) {
			// The branches are not in value order, but the numbers still match wbMap: auto 0, sun
			// 1, cloudy 2, lamp 3, neon 4.
			if (checkedId == R.id.wb_auto) {// 自动
				MyMethod.saveSingleValue(context, "DCAM_SET", "wb", 0);
			} else if (checkedId == R.id.wb_cloudy) {// 阴天
				MyMethod.saveSingleValue(context, "DCAM_SET", "wb", 2);
			} else if (checkedId == R.id.wb_sun) {// 太阳
				MyMethod.saveSingleValue(context, "DCAM_SET", "wb", 1);
			} else if (checkedId == R.id.wb_lamp) {// 灯光
				MyMethod.saveSingleValue(context, "DCAM_SET", "wb", 3);
			} else if (checkedId == R.id.wb_neon) {// 霓虹灯
				MyMethod.saveSingleValue(context, "DCAM_SET", "wb", 4);
			}
		} else if (group == exposure_rg) {
			// exposure_0 is tested last, yet it still saves 0, the same key exposureMap gives it,
			// so the branch order does not change the result.
			if (checkedId == R.id.exposure_1) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", 1);
			} else if (checkedId == R.id.exposure_2) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", 2);
			} else if (checkedId == R.id.exposure_3) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", 3);
			} else if (checkedId == R.id.exposure_4) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", 4);
			} else if (checkedId == R.id.exposure_5) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", 5);
			} else if (checkedId == R.id.exposure_6) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", 6);
			} else if (checkedId == R.id.exposure_7) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", 7);
			} else if (checkedId == R.id.exposure_8) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", 8);
			} else if (checkedId == R.id.exposure_9) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", 9);
			} else if (checkedId == R.id.exposure_10) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", 10);
			} else if (checkedId == R.id.exposure_11) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", 11);
			} else if (checkedId == R.id.exposure_12) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", 12);
			} else if (checkedId == R.id.exposure_13) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", 13);
			} else if (checkedId == R.id.exposure_0) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "exposure", 0);
			}
		} else if (group == ratios_rg) {
			// The ratios are saved as 1 to 6 with no 0, which is why setRG maps a stored 0 to 1.
			if (checkedId == R.id.ratios_1) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "ratios", 1);
			} else if (checkedId == R.id.ratios_2) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "ratios", 2);
			} else if (checkedId == R.id.ratios_3) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "ratios", 3);
			} else if (checkedId == R.id.ratios_4) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "ratios", 4);
			} else if (checkedId == R.id.ratios_5) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "ratios", 5);
			} else if (checkedId == R.id.ratios_6) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "ratios", 6);
			}
		} else if (group == cutDown_rg) {
			// curDown_1 to curDown_4 are saved as 0 to 3, so the saved number is always one less
			// than the button's suffix.
			if (checkedId == R.id.curDown_1) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "cutDown", 0);
			} else if (checkedId == R.id.curDown_2) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "cutDown", 1);
			} else if (checkedId == R.id.curDown_3) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "cutDown", 2);
			} else if (checkedId == R.id.curDown_4) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "cutDown", 3);
			}
		} else if (group == std_rg) {
			// The std group is stored under "tvMode" rather than a key named after the group, and
			// setRG reads that same key.
			if (checkedId == R.id.std_1) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "tvMode", 0);
			} else if (checkedId == R.id.std_2) {
				MyMethod.saveSingleValue(context, "DCAM_SET", "tvMode", 1);
			}
		}
	}
}
