/*
 * A process-wide singleton binds KeyGuardService and forwards calls over the ILockScreenService
 * binder. initialize must run first, and every forwarding method does nothing until
 * onServiceConnected sets connected. A RemoteException is printed and dropped. isLocked caches the
 * last value it got, so while disconnected or after a failure it returns the previous result,
 * initially false.
 */
package com.quabemex.dianjing.lockScreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.quabemex.dianjing.AppContext;

public class LockScreenManager {

	private boolean locked;
	private boolean connected = false;
	private boolean bound = false;
	private ILockScreenService service;
	private static LockScreenManager instance;

	public static LockScreenManager getInstance() {
		if(instance == null) {
			instance = new LockScreenManager();
		}
		return instance;
	}

	/** Binds KeyGuardService once; the calls below reach it after onServiceConnected. */
	public void initialize() {
		if (!bound) {
			// bound holds bindService's result, so a bind that fails is tried again on the next
			// initialize.
			bound = AppContext.context.bindService(new Intent(AppContext.context, KeyGuardService.class),
					connection, Context.BIND_AUTO_CREATE);
		}
	}

	public void destroy() {

	}

	public void setLocked(boolean locked) {
		if(connected) {
			try {
				service.setLocked(locked);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void unlock() {
		if(connected) {
			try {
				service.unlock();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopLockScreen() {
		if(connected) {
			try {
				service.stopLockScreen();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isLocked() {
		if(connected) {
			try {
				locked = service.isLocked();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return locked;
	}
	private ServiceConnection connection = new ServiceConnection() { 
	 
		@Override 
		public void onServiceConnected(ComponentName name, IBinder service) { 
			connected = true;
			// asInterface wraps the IBinder in a proxy, or returns the stub itself when the
			// service runs in the same process.
			LockScreenManager.this.service = ILockScreenService.Stub.asInterface(service); 

		} 

		 
		@Override 
		public void onServiceDisconnected(ComponentName name) {

		} 
	};

}
