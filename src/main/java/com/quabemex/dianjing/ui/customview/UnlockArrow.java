/*
 * An image view that show fades in over 300 ms from fully transparent, while hide makes it GONE at
 * once without animation; ScrollerContainer looks it up only to check that it exists.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public class UnlockArrow extends ImageView
{
	public UnlockArrow(Context context)
	{
		super(context);
	}

	public UnlockArrow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public UnlockArrow(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void hide()
	{
		setVisibility(View.GONE);
	}

	public void show()
	{
		setVisibility(View.VISIBLE);
		AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);

		fadeIn.setDuration(300L);

		setAnimation(fadeIn);
	}
}
