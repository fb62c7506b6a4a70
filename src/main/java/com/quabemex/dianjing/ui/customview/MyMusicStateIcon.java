/*
 * Four-bar equalizer animation. initAttributes reads the color, margin, maximum height and bar
 * width from styled attributes, then adds four ImageViews with fixed widths and staggered heights.
 * startAnimation starts a Timer that sends message 1 every 100 ms to a main-thread Handler. The
 * Handler moves each bar by step, turns it around at 0 and at maxHeight, and applies the new
 * layout params. stopAnimation cancels the timer, drops queued ticks and restores the starting
 * heights, and the running flag makes repeated start or stop calls do nothing.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabemex.dianjing.AttrRes;

import java.util.Timer;
import java.util.TimerTask;

public class MyMusicStateIcon extends LinearLayout {
	private int barColor;//音频条的颜色
	private float barWidth;//音频条的宽度
	private float barMargin;//音频条之间的距离
	private float maxHeight;//音频条的最大高度

	/**
	 * Heights are kept as floats in pixels and cast to int only when applied.
	 */
	private float height1;//1~4   4条音频条的高度
	private float height2;
	private float height3;
	private float height4;
	/**
	 * Example: a maxHeight of 25 gives a step of 2.5, so a bar crosses its full range in 10 ticks,
	 * or 1 s.
	 */
	private float step;//音频条每次变化的高度的步长

	private boolean up1 = true;//音频条的高度变化是向上还是向下，以此来刷新音频条的高度

	/**
	 * The Handler reads up2 through up5 for bars 1 through 4: height1 follows up2, height2 follows
	 * up3, and so on.
	 */
	private boolean up2 = false;//音频条的高度变化是向上还是向下，以此来刷新音频条的高度
	private boolean up3 = true;
	private boolean up4 = false;
	private boolean up5 = true;
	private boolean running;
	
	private ImageView bar1;
	private ImageView bar2;
	private ImageView bar3;
	private ImageView bar4;

	private LinearLayout.LayoutParams params1;//设置音频条的长和宽的一组变量
	private LinearLayout.LayoutParams params2;
	private LinearLayout.LayoutParams params3;
	private LinearLayout.LayoutParams params4;

	private Timer timer;

	private TimerTask timerTask;

	/**
	 * Created without an explicit Looper, so it uses the thread that builds the view; layout
	 * changes therefore run on that thread, not on the Timer thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (up2) {
					height1 +=step;
					// The height is clamped, then the direction flips. Example with maxHeight 25:
					// height1 starts at 21.875 with up2 false, so it drops to 19.375 on the first
					// tick.
					if (height1 >= maxHeight) {
						height1 = maxHeight;
						up2 = !up2;
					}
				} else {
					height1 -= step;
					if (height1<= 0) {
						height1 = 0;
						up2 = !up2;
					}
				}
				if (up3) {
					height2 +=step;
					if (height2 >= maxHeight) {
						height2 = maxHeight;
						up3 = !up3;
					}
				} else {
					height2 -=step;
					if (height2<= 0) {
						height2 = 0;
						up3 = !up3;
					}
				}
				if (up4) {
					height3 +=step;
					if (height3 >= maxHeight) {
						height3 = maxHeight;
						up4 = !up4;
					}
				} else {
				     height3 -= step;
					if (height3 <= 0) {
						height3 = 0;
						up4 = !up4;
					}
				}
				if (up5) {
					height4 +=step;
					if (height4 >= maxHeight) {
						height4 = maxHeight;
						up5 = !up5;
					}
				} else {
					height4-=step;
					if (height4<= 0) {
						height4 = 0;
						up5 = !up5;
					}
				}
				// The int cast truncates, so 21.875 becomes 21 px.
				params1.height = (int) height1;
				params2.height = (int) height2;
				params3.height = (int) height3;
				params4.height = (int) height4;
				Log.i("aaa", "height========"+height1+"__"+height2+"__"+height3+"__"+height4);
				bar1.setLayoutParams(params1);
				bar2.setLayoutParams(params2);
				bar3.setLayoutParams(params3);
				bar4.setLayoutParams(params4);
			}
			super.handleMessage(msg);
		}
	};
	private Context context;

	/**
	 * This constructor builds the bars and params through initAttributes with no attribute set,
	 * so the defaults apply.
	 */
	public MyMusicStateIcon(Context context) {
		super(context);
		initAttributes(context,null);
	}

	public MyMusicStateIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context,attrs);
	}

	public MyMusicStateIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		initAttributes(context,attrs);
	}

	private void initAttributes(Context context,AttributeSet attrs){
		this.context = context;
		// Attribute indexes 0 to 3 are read in the order of the MUSIC_STATE_ICON array;
		// getDimension returns its defaults as raw pixels.
		TypedArray typedArray=context.obtainStyledAttributes(attrs, AttrRes.Styleable.MUSIC_STATE_ICON);
		barColor=typedArray.getColor(0, Color.BLACK);
		barMargin=typedArray.getDimension(1, 3f);
		maxHeight=typedArray.getDimension(2, 25f);
		barWidth=typedArray.getDimension(3, 2f);
		typedArray.recycle();//回收资源
		// The staggered starting heights are 7/8, 4/8, 8/8 and 2/8 of maxHeight; stopAnimation
		// restores these same values.
		height1=maxHeight*7/8;
		height2=maxHeight*4/8;
		height3=maxHeight;
		height4=maxHeight*2/8;
		step=(float) maxHeight/10;//每次音频条的高度变化的步长定为最大高度的10分之一
		Log.i("参数", "itemMargin"+barMargin);
		Log.i("参数", "maxHeight"+maxHeight);
		Log.i("参数", "itemWidth"+barWidth);
		bar1=new ImageView(context);
		bar2=new ImageView(context);
		bar3=new ImageView(context);
		bar4=new ImageView(context);
		bar1.setBackgroundColor(barColor);
		bar2.setBackgroundColor(barColor);
		bar3.setBackgroundColor(barColor);
		bar4.setBackgroundColor(barColor);
		Log.i("空指针", "子view====="+bar1+bar2+bar3+bar4);
		params1=new LinearLayout.LayoutParams(0, 0);
		params2=new LinearLayout.LayoutParams(0, 0);
		params3=new LinearLayout.LayoutParams(0, 0);
		params4=new LinearLayout.LayoutParams(0, 0);
		params1.height=(int) height1;
		params1.width=(int) barWidth;
		params1.leftMargin=(int) barMargin;
		params1.rightMargin=(int)barMargin;
		params2.height=(int) height2;
		params2.width=(int) barWidth;
		params2.leftMargin=(int) barMargin;
		params2.rightMargin=(int)barMargin;
		params3.height=(int) height3;
		params3.width=(int) barWidth;
		params3.leftMargin=(int) barMargin;
		params3.rightMargin=(int)barMargin;
		params4.height=(int) height4;
		params4.width=(int) barWidth;
		params4.leftMargin=(int) barMargin;
		params4.rightMargin=(int)barMargin;
		bar1.setLayoutParams(params1);
		bar2.setLayoutParams(params2);
		bar3.setLayoutParams(params3);
		bar4.setLayoutParams(params4);
		// With LinearLayout's default horizontal orientation, bar1 through bar4 sit left to right,
		// each with barMargin on both sides.
		addView(bar1);
		addView(bar2);
		addView(bar3);
		addView(bar4);
	}

	public void startAnimation(){
		if (!running) {
			running=true;
			// A new Timer is made on each start because a cancelled Timer cannot schedule tasks
			// again.
			timer = new Timer();
			timerTask=new TimerTask() {
				@Override
				public void run() {
					Message message=Message.obtain();
					message.what=1;
					handler.sendMessage(message);
				}
			};
			// The first tick comes after 100 ms, then one every 100 ms.
			timer.schedule(timerTask, 100, 100);
		}
	}
	
	public void stopAnimation(){
		if (running) {
			running=false;
			// Ticks already queued are dropped so none can move the bars after they are reset.
			handler.removeMessages(1);
			timer.cancel();
			// The direction flags keep their last values, so the next start continues from these
			// heights in the directions the bars were last moving.
			height1=maxHeight*7/8;
			height2=maxHeight*4/8;
			height3=maxHeight;
			height4=maxHeight*2/8;
			params4.height=(int) height4;
			params3.height=(int) height3;
			params2.height=(int) height2;
			params1.height=(int) height1;
			bar1.setLayoutParams(params1);
			bar2.setLayoutParams(params2);
			bar3.setLayoutParams(params3);
			bar4.setLayoutParams(params4);
		}
	}

}
