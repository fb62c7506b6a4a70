/*
 * Written by hand in the form the aidl tool gives for:
 *   interface ILockScreenService { void unlock(); boolean isLocked(); void setLocked(boolean locked); void stopLockScreen(); }
 */
package com.quabemex.dianjing.lockScreen;

/**
 * Binder interface for controlling lock-screen state across processes: unlock, query or set the
 * locked flag, and stop the lock screen. The serving side extends Stub, and clients get an
 * instance through Stub.asInterface.
 */
public interface ILockScreenService extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements ILockScreenService {
		/**
		 * Written as the interface token on every call and checked by enforceInterface, so both
		 * sides must use the same text.
		 */
		private static final java.lang.String DESCRIPTOR = "com.quabemex.dianjing.lockScreen.ILockScreenService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ILockScreenService interface, generating a proxy if
		 * needed.
		 */
		public static ILockScreenService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Inside the same process the binder is the Stub itself, so calls go straight to it
			// without parcels; otherwise a Proxy wraps the remote binder.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ILockScreenService))) {
				return ((ILockScreenService) iin);
			}
			return new ILockScreenService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			// Each transaction code maps to one method, and arguments are read and the reply
			// written in the same order the Proxy writes and reads them.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_unlock: {
				data.enforceInterface(DESCRIPTOR);
				this.unlock();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isLocked: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isLocked();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_setLocked: {
				data.enforceInterface(DESCRIPTOR);
				// Booleans travel as ints, with any nonzero value meaning true.
				boolean _arg0 = (0 != data.readInt());
				this.setLocked(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopLockScreen: {
				data.enforceInterface(DESCRIPTOR);
				this.stopLockScreen();
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ILockScreenService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void unlock() throws android.os.RemoteException {
				transact(TRANSACTION_unlock, null);
			}

			@Override
			public boolean isLocked() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isLocked, _data, _reply, 0);
					// readException rethrows an exception the service reported in the reply,
					// before the result int is read.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setLocked(boolean locked) throws android.os.RemoteException {
				transact(TRANSACTION_setLocked, Boolean.valueOf(locked));
			}

			@Override
			public void stopLockScreen() throws android.os.RemoteException {
				transact(TRANSACTION_stopLockScreen, null);
			}

			/**
			 * Shared path for calls without a result: a null arg writes no argument, and a Boolean
			 * writes 1 or 0, matching what onTransact reads for that code.
			 */
			private void transact(int code, Boolean arg) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (arg != null) {
						_data.writeInt(((arg) ? (1) : (0)));
					}
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION in method order; both ends must agree, so
		 * reordering or inserting methods changes the protocol.
		 */
		static final int TRANSACTION_unlock = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_isLocked = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_setLocked = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_stopLockScreen = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
	}

	public void unlock() throws android.os.RemoteException;

	public boolean isLocked() throws android.os.RemoteException;

	public void setLocked(boolean locked) throws android.os.RemoteException;

	public void stopLockScreen() throws android.os.RemoteException;
}
