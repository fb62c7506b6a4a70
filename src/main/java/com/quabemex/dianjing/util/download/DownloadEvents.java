/*
 * Defines the two Binder interfaces that DownloadService and its callers use: DownListener for
 * progress callbacks and DownTaskRegistry for attaching a listener to a url. Each nested Stub is
 * the receiving side: it decodes Parcels in onTransact and calls the abstract methods. Each Proxy
 * is the sending side, writing the same fields in the same order and waiting on transact.
 * asInterface joins the two, so callers in the same process skip Parcels entirely.
 */
package com.quabemex.dianjing.util.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 下载服务的 Binder 接口，写法同 AIDL 生成的代码（Stub 收发 Parcel，Proxy 代理远端对象）。
 */
public class DownloadEvents
{

	/**
	 * 一个下载地址的监听。按 DownloadService 的用法：onStart 在文件下载完成（或已存在）时调用，
	 * onProgress 传百分比，onComplete 在下载出错时调用。
	 */
	public interface DownListener extends IInterface
	{
		void onStart(String url) throws RemoteException;

		void onProgress(long percent) throws RemoteException;

		void onComplete(String msg) throws RemoteException;

		abstract class DownListenerStub extends Binder implements DownListener
		{
			/**
			 * Proxy writes this descriptor as the interface token and enforceInterface checks it,
			 * so both sides must use the same string or every call fails.
			 */
			private static final String DESCRIPTOR = "com.quabemex.dianjing.util.download.DownListener";
			/**
			 * Transaction codes pair each Proxy method with its Stub case; renumbering one side
			 * without the other routes calls to the wrong method.
			 */
			static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION;
			static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
			static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION + 2;

			public DownListenerStub()
			{
				// Registers this object under DESCRIPTOR so queryLocalInterface can find it within
				// its own process.
				attachInterface(this, DESCRIPTOR);
			}

			public static DownListener asInterface(IBinder obj)
			{
				if (obj == null)
				{
					return null;
				}
				// In the same process the real object is returned and calls are direct; across
				// processes a Proxy forwards them. A null binder gives null.
				IInterface local = obj.queryLocalInterface(DESCRIPTOR);
				if (local instanceof DownListener)
				{
					return (DownListener) local;
				}
				return new Proxy(obj);
			}

			@Override
			public IBinder asBinder()
			{
				return this;
			}

			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
			{
				switch (code)
				{
				// INTERFACE_TRANSACTION lets the framework ask which interface this binder
				// implements.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_onStart:
					// Each case reads the token first, then the arguments in the order Proxy wrote
					// them, and ends with writeNoException so Proxy's readException sees success.
					data.enforceInterface(DESCRIPTOR);
					onStart(data.readString());
					reply.writeNoException();
					return true;
				case TRANSACTION_onProgress:
					data.enforceInterface(DESCRIPTOR);
					onProgress(data.readLong());
					reply.writeNoException();
					return true;
				case TRANSACTION_onComplete:
					data.enforceInterface(DESCRIPTOR);
					onComplete(data.readString());
					reply.writeNoException();
					return true;
				}
				// Unknown codes go to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}

			private static class Proxy implements DownListener
			{
				private final IBinder remote;

				Proxy(IBinder remote)
				{
					this.remote = remote;
				}

				@Override
				public IBinder asBinder()
				{
					return remote;
				}

				@Override
				public void onStart(String url) throws RemoteException
				{
					// Parcels come from a pool, and call returns them there afterwards.
					Parcel data = Parcel.obtain();
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(url);
					call(TRANSACTION_onStart, data);
				}

				@Override
				public void onProgress(long percent) throws RemoteException
				{
					Parcel data = Parcel.obtain();
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(percent);
					call(TRANSACTION_onProgress, data);
				}

				@Override
				public void onComplete(String msg) throws RemoteException
				{
					Parcel data = Parcel.obtain();
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(msg);
					call(TRANSACTION_onComplete, data);
				}

				/**
				 * Flag 0 makes the call synchronous, so the sender waits until the listener method
				 * returns. readException rethrows an exception the other side reported, and both
				 * parcels go back to the pool either way.
				 */
				private void call(int code, Parcel data) throws RemoteException
				{
					Parcel reply = Parcel.obtain();
					try
					{
						remote.transact(code, data, reply, 0);
						reply.readException();
					} finally
					{
						reply.recycle();
						data.recycle();
					}
				}
			}
		}
	}

	/**
	 * 下载服务保存的“地址 -> 监听”表，由 DownloadService.onBind 返回。
	 */
	public interface DownTaskRegistry extends IInterface
	{
		void setListener(String url, DownListener listener) throws RemoteException;

		DownListener getListener(String url) throws RemoteException;

		abstract class Stub extends Binder implements DownTaskRegistry
		{
			private static final String DESCRIPTOR = "com.quabemex.dianjing.util.download.DownTaskRegistry";
			static final int TRANSACTION_setListener = IBinder.FIRST_CALL_TRANSACTION;
			static final int TRANSACTION_getListener = IBinder.FIRST_CALL_TRANSACTION + 1;

			public Stub()
			{
				attachInterface(this, DESCRIPTOR);
			}

			public static DownTaskRegistry asInterface(IBinder obj)
			{
				if (obj == null)
				{
					return null;
				}
				IInterface local = obj.queryLocalInterface(DESCRIPTOR);
				if (local instanceof DownTaskRegistry)
				{
					return (DownTaskRegistry) local;
				}
				return new Proxy(obj);
			}

			@Override
			public IBinder asBinder()
			{
				return this;
			}

			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
			{
				switch (code)
				{
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_setListener:
					data.enforceInterface(DESCRIPTOR);
					String url = data.readString();
					// The listener arrives as a binder and is rebuilt with
					// DownListenerStub.asInterface. The service therefore holds the caller's own
					// object in the same process, a proxy across processes, or null for a null
					// binder.
					setListener(url, DownListener.DownListenerStub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					return true;
				case TRANSACTION_getListener:
					data.enforceInterface(DESCRIPTOR);
					DownListener listener = getListener(data.readString());
					reply.writeNoException();
					// The exception status is written before the binder, matching the order in
					// which Proxy reads them.
					reply.writeStrongBinder(listener != null ? listener.asBinder() : null);
					return true;
				}
				return super.onTransact(code, data, reply, flags);
			}

			private static class Proxy implements DownTaskRegistry
			{
				private final IBinder remote;

				Proxy(IBinder remote)
				{
					this.remote = remote;
				}

				@Override
				public IBinder asBinder()
				{
					return remote;
				}

				@Override
				public void setListener(String url, DownListener listener) throws RemoteException
				{
					Parcel data = Parcel.obtain();
					Parcel reply = Parcel.obtain();
					try
					{
						data.writeInterfaceToken(DESCRIPTOR);
						data.writeString(url);
						// The listener's binder is sent rather than the object, so the service can
						// call back across processes; null is sent as a null binder.
						data.writeStrongBinder(listener != null ? listener.asBinder() : null);
						remote.transact(TRANSACTION_setListener, data, reply, 0);
						reply.readException();
					} finally
					{
						// Recycled in finally so the parcels return to the pool even when transact
						// throws.
						reply.recycle();
						data.recycle();
					}
				}

				@Override
				public DownListener getListener(String url) throws RemoteException
				{
					Parcel data = Parcel.obtain();
					Parcel reply = Parcel.obtain();
					try
					{
						data.writeInterfaceToken(DESCRIPTOR);
						data.writeString(url);
						remote.transact(TRANSACTION_getListener, data, reply, 0);
						reply.readException();
						// The returned binder is wrapped the same way, giving a local object, a
						// proxy, or null when the service wrote none.
						return DownListener.DownListenerStub.asInterface(reply.readStrongBinder());
					} finally
					{
						reply.recycle();
						data.recycle();
					}
				}
			}
		}
	}
}
