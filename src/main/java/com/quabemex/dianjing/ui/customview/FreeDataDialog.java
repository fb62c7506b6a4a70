/*
 * Shows a dialog with a title, an optional HTML message and one button that dismisses it; the
 * constructor only stores the strings, and onCreate inflates the layout before bindViews fills it
 * in.
 */
package com.quabemex.dianjing.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quabemex.dianjing.R;

public class FreeDataDialog extends Dialog {
	private String title;
	private String message;
	private String buttonText;

	public FreeDataDialog(Context context, String title,
			String message, String buttonText) {
		super(context, R.style.LoadingDialogStyle);
		this.title = title;
		this.message = message;
		this.buttonText = buttonText;
	}

	private void bindViews() {
		((TextView) findViewById(R.id.title)).setText(this.title);
		// An empty or null message keeps the layout's own text rather than being parsed as HTML.
		if (!TextUtils.isEmpty(message)) {
			((TextView) findViewById(R.id.message)).setText(Html
					.fromHtml(message));
		}
		TextView buttonView = (TextView) findViewById(R.id.button);
		buttonView.setText(buttonText);
		View.OnClickListener dismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FreeDataDialog.this.dismiss();
			}
		};
		buttonView.setOnClickListener(dismissListener);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_data_dialog);
		setCancelable(true);
		// Back can cancel it, but touches outside are ignored.
		setCanceledOnTouchOutside(false);
		// Runs after setContentView so the ids resolve.
		bindViews();
	}
}
