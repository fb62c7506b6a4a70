/*
 * Spins the circular track image and a light overlay together as a turning disc, started, stopped
 * and reset by app broadcasts, and swaps the track image when a text-change broadcast says so.
 * onCreateView must run before init, because init looks up the views in the inflated rootView and
 * then builds the animators on them. stopRotation cancels both animators and rebuilds them from
 * the last angle, so the next start carries on from where the disc stopped.
 */
package com.quabemex.dianjing.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.quabemex.dianjing.MusicService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.base.BaseFragment;
import com.quabemex.dianjing.ui.customview.CircleImageView;

public class DiskFragment extends BaseFragment {
	public CircleImageView musicHeader;
	private ObjectAnimator rotateAnimator;
	private ObjectAnimator lightAnimator;
	private ImageView lightDiskView;
	private View rootView;
	private DiskReceiver diskReceiver;

	/**
	 * Holds the last angle reported by the header animator and is the end point of each newly
	 * built animator's range.
	 */
	public float rotationAngle = 0;

	/**
	 * Runs on the main thread, so it can touch views and animators directly; actions it does not
	 * list are ignored.
	 */
	class DiskReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "com.dianjing.disk.start":
				startRotation();
				break;
			case "com.dianjing.disk.stop":
				stopRotation();
				break;
			case "com.dianjing.disk.init":
				// Only changes the stored value; the running animators keep their range until
				// createAnimators next runs from stopRotation.
				rotationAngle = 0;
				break;

			case "com.dianjing.music.textchange":
				int intentIndex = intent.getIntExtra("flag", -1);

				if (intentIndex == -1) {
					return;
				} else {
					switch (intentIndex) {
					// Flag 5 is the only flag that does anything here; -1 (the extra missing)
					// returns early and any other flag falls through.
					case 5:

						String hasBase64 = intent.getStringExtra("sBitmap");

						// Uses the service's current bitmap only when the extra is exactly "yes"
						// and that bitmap exists; otherwise it falls back to the model's
						// background, and if that is missing too the image is left unchanged.
						if (!TextUtils.isEmpty(hasBase64)
								&& hasBase64.equals("yes")
								&& MusicService.currentBitmap != null) {
							musicHeader.setImageBitmap(MusicService.currentBitmap);
						} else {
							if (MusicService.musicModel != null
									&& MusicService.musicModel.getBg() != null)
								musicHeader.setImageBitmap(MusicService.musicModel
										.getBg());
						}
						break;
					}
				}
				break;
			}
		}
	}

	@Override
	public void init() {
		initViewsAndReceiver();
		createAnimators();
	}

	private void initViewsAndReceiver() {
		musicHeader = (CircleImageView) rootView
				.findViewById(R.id.ci_music_header);
		lightDiskView = (ImageView) rootView.findViewById(R.id.light_disk);
		diskReceiver = new DiskReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dianjing.disk.start");
		filter.addAction("com.dianjing.disk.stop");
		filter.addAction("com.dianjing.disk.init");
		filter.addAction("com.dianjing.music.textchange");
		// Registered on the activity, so it must be matched by the unregister in onDestroyView.
		getActivity().registerReceiver(diskReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(diskReceiver);
	}

	@Override
	public View onCreateView() {
		rootView = View.inflate(getActivity(), R.layout.fragment_disk, null);
		return rootView;
	}

	private void createAnimators() {
		// If the disc stopped at 90°, the new range is -270 to 90, and -270 shows the same as 90,
		// so the restart shows no jump; each 360° turn takes 13 seconds at constant speed.
		rotateAnimator = ObjectAnimator.ofFloat(musicHeader, "Rotation",
				new float[] { rotationAngle - 360, rotationAngle });
		rotateAnimator.setDuration(13000);
		rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				rotationAngle = (Float) animation.getAnimatedValue();
			}
		});

		// Same range, duration and interpolator as the header so the two turn in step; it has no
		// update listener, so only the header sets rotationAngle.
		lightAnimator = ObjectAnimator.ofFloat(lightDiskView, "Rotation",
				new float[] { rotationAngle - 360, rotationAngle });
		lightAnimator.setDuration(13000);
		lightAnimator.setInterpolator(new LinearInterpolator());
		lightAnimator.setRepeatCount(ValueAnimator.INFINITE);
	}

	public void startRotation() {
		// Only the header animator is checked, which stops a second start from restarting both
		// mid-turn.
		if (!rotateAnimator.isRunning()) {
			lightAnimator.start();
			rotateAnimator.start();
		}
	}

	public void stopRotation() {
		rotateAnimator.cancel();
		lightAnimator.cancel();
		musicHeader.clearAnimation();
		lightDiskView.clearAnimation();
		// A cancelled animator would restart from its old range, so new ones are built from the
		// current rotationAngle.
		createAnimators();
	}
}
