/*
 * A slider panel for choosing an exposure level from 1 to 13, plus a switch that disables the
 * slider and reports level 0 instead. The host calls setmParam1 first; onResume then turns that
 * level into a slider position, and each release of the slider turns the position back into a
 * level. Every choice goes to the host Activity through selectItem with flag 1, and the close icon
 * calls close. The host must implement the listener interface, or attaching fails.
 */
package com.ixberel.sportcamera.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.ixberel.sportcamera.R;
import com.ixberel.utils.LogUtils;

public class ExposureFragment extends Fragment {
	private static final String ARG_PARAM1 = "param1";
	/**
	 * Exposure level from setmParam1, read only in onResume, so it must be set before the fragment
	 * resumes.
	 */
	private int mParam1;
	private OnFragmentInteractionListener mListener;  //定义fragment 与上层activity相关联的通道，此处即定义好监听器
	private SeekBar seeker;				//定义一个进度条
	private int progress ;
	private int value ;
	/**
	 * Fixed at 1, so the host's selectItem can tell calls from this fragment apart from
	 * WBFragment's flag 0 when one Activity implements both interfaces.
	 */
	private int flag = 1;
	/**
	 * Last slider position, updated by every slider change and by setProgress, and read when a
	 * drag ends.
	 */
	private int stopProgress;
	private ImageView exp_close;
	private Switch select_s;
	
	public static ExposureFragment newInstance() {
		ExposureFragment fragment = new ExposureFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exposure, container, false);
		seeker = (SeekBar)view.findViewById(R.id.seeker);
		exp_close = (ImageView)view.findViewById(R.id.exp_close);
		select_s = (Switch) view.findViewById(R.id.select_s);
		exp_close.setOnClickListener(new View.OnClickListener() {    //设置一个监听器
			@Override
			public void onClick(View v) {
				mListener.close();
			}
		});
		select_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Level 0 is sent only from here; setStopProgress never produces it, since its
				// bands yield 1 to 13.
				if (isChecked == true) {
					seeker.setEnabled(false);
					 mListener.selectItem(flag, 0);	
				}else {
					seeker.setEnabled(true);
					
				}
				
			}
		});
		return view;
	}
	// 将进度条位置换算为曝光档位
	private void setStopProgress() {
		// Bands are 30 wide around multiples of 30, so level = 13 − round(progress / 30). For
		// example, 100 falls in [75,105) and gives 13 − 3 = 10. A position outside 0–360 matches
		// no band and resends the previous value.
		if (stopProgress >= 0 && stopProgress < 15) {
			value = 13;
		} else if (stopProgress >= 15 && stopProgress < 45 ) {
			value = 12;
		} else if (stopProgress >= 45 && stopProgress < 75 ) {
			value = 11;
		} else if (stopProgress >= 75 && stopProgress < 105 ) {
			value = 10;
		} else if (stopProgress >= 105 && stopProgress < 135 ) {
			value = 9;
		} else if (stopProgress >= 135 && stopProgress < 165 ) {
			value = 8;
		} else if (stopProgress >= 165 && stopProgress < 195 ) {
			value = 7;
		} else if (stopProgress >= 195 && stopProgress < 225 ) {
			value = 6;
		} else if (stopProgress >= 225 && stopProgress < 255 ) {
			value = 5;
		} else if (stopProgress >= 255 && stopProgress < 285 ) {
			value = 4;
		} else if (stopProgress >= 285 && stopProgress < 315 ) {
			value = 3;
		} else if (stopProgress >= 315 && stopProgress < 345 ) {
			value = 2;
		} else if (stopProgress >= 345 && stopProgress <= 360 ) {
			value = 1;
		}
		
		 // Sent on every release, even if the level did not change.
		 mListener.selectItem(flag, value);
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		// Passes the field mParam1; the method's parameter shadows it.
		setProgress(mParam1);
		// Attached after setProgress, which sets stopProgress itself, so a release without a drag
		// sends the restored level.
		seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setStopProgress();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Also fires for setProgress calls made after this listener is attached (fromUser
				// is false), so stopProgress follows programmatic moves too.
				stopProgress = progress;
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	// 将曝光档位换算为进度条位置
	public void setProgress(int mParam1) {
		LogUtils.e("ExposureFragment setProgress = " + mParam1);
		// Levels map to (13 − level) × 30. For example, 4 gives 270, which setStopProgress reads
		// back as 4. Level 0 also gives 180, which reads back as 7. A value outside 0–13 keeps the
		// previous progress.
		if (mParam1 == 0 ) {
			progress = 180;
		}else if (mParam1 == 1 ) {
			progress = 360;
		}else if (mParam1 == 2 ) {
			progress = 330;    
		}else if (mParam1 == 3 ) {
			progress = 300;
		}else if (mParam1 == 4 ) {
			progress = 270;
		}else if (mParam1 == 5 ) {
			progress = 240;
		}else if (mParam1 == 6 ) {
			progress = 210;
		}else if (mParam1 == 7 ) {
			progress = 180;
		}else if (mParam1 == 8 ) {
			progress = 150;
		}else if (mParam1 == 9 ) {
			progress = 120;
		}else if (mParam1 == 10 ) {
			progress = 90;
		}else if (mParam1 == 11 ) {
			progress = 60;
		}else if (mParam1 == 12 ) {
			progress = 30;
		}else if (mParam1 == 13 ) {
			progress = 0;
		}
		stopProgress = progress;
		// seeker exists only after onCreateView, so this must not be called earlier.
		seeker.setProgress(progress);
	}
	public void setmParam1(int mParam1) {
		this.mParam1 = mParam1;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws for a host without the interface, so mListener is non-null from attach to detach.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped on detach; listener calls are valid only between onAttach and onDetach.
		mListener = null;
	}
	
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
		void selectItem(int flag, int position);
		void close();
	}
}
