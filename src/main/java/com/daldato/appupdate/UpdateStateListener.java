/*
 * Declares four no-argument callbacks: start, complete, error and cancel.
 */
package com.daldato.appupdate;

public interface UpdateStateListener {
	public void onStart();
	public void onComplete();
	public void onError();
	public void onCancel();
}
