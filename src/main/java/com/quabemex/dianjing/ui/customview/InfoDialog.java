/*
 * Shows a dialog with a title image, title text and body text, closed by tapping an image button;
 * the values given to the constructor are held until onCreate inflates the layout and bindViews
 * pushes them into the views.
 */
package com.quabemex.dianjing.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.dianjing.R;

public class InfoDialog extends Dialog {
	private ImageView dismissButton;
	private ImageView titleImage;
	private TextView titleView;
	private TextView contentView;
	private String titleText;
	private String contentText;
	private Drawable titleDrawable;

	public InfoDialog(Context context, String titleText, Drawable titleImg,
			String text) {
		super(context, R.style.LoadingDialogStyle);
		this.titleText = titleText;
		this.contentText = text;
		this.titleDrawable = titleImg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		// Must come after setContentView so the four findViewById lookups find the layout's views.
		bindViews();
	}

	private void bindViews() {
		dismissButton = (ImageView) findViewById(R.id.iv_dialog_dismiss);
		titleImage = (ImageView) findViewById(R.id.iv_dialog_title_img);
		titleView = (TextView) findViewById(R.id.tv_dialog_title_text);
		contentView = (TextView) findViewById(R.id.tv_dialog_text);

		// The drawable becomes the view's background, not its image source.
		titleImage.setBackgroundDrawable(titleDrawable);
		contentView.setText(contentText);
		titleView.setText(titleText);

		// Only this icon dismisses explicitly; cancel behaviour otherwise follows the Dialog
		// defaults.
		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoDialog.this.dismiss();
			}
		});
	}

}
