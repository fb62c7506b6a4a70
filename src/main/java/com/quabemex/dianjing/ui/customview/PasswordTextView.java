/*
 * Shows a newly set value briefly; after a background thread sleeps 150 ms, the whole text is
 * replaced with a single "*" on the handler's thread and the full value is passed to the listener.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 密码显示！
 * 当文字改变时，显示显示真实的值，并替换为*
 */

public class PasswordTextView extends TextView{
	private final String mask = "*";
	private String password = "";
	private OnTextChangedListener listener;

	public PasswordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTextChangedListener(OnTextChangedListener listener){
		this.listener = listener;
	}

	public void setPassword(String password){
		this.password = password;
		// An empty or null value clears the text at once, starts no thread and does not notify the
		// listener.
		if(!TextUtils.isEmpty(password)){
			setText(password);
			Thread thread = new Thread(new DelayedResetTask());
			thread.start();
		}else{
			setText("");
		}
	}

	public String getPassword(){
		return this.password;
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs the view, so the
	 * masking setText runs there and not on the sleeping thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Cleared while the value was showing: it stays empty
			if (TextUtils.isEmpty(password)) {
				return;
			}
			setText(mask);
			if(PasswordTextView.this.listener != null){
				PasswordTextView.this.listener.onTextChanged(password);
			}
		};
	};

	/**
	 * 延迟重置任务
	 */
	private class DelayedResetTask implements Runnable{
		@Override
		public void run() {
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 文本改变之后的回调事件
	 */
	public interface OnTextChangedListener{
		/**
		 * 文本真正改变之后的回调事件
		 * @param text 改变后的内容
		 */
		public void onTextChanged(String text);
	}
}
