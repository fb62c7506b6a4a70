/*
 * A background service that takes download commands as intents with action "com.dianjing.download"
 * and drives one DownloadManager with them: type 2 starts the manager, type 6 queues a URL, and
 * type 7 closes the manager and stops the service. Bound clients get a registry where they attach
 * a DownListener per URL. When an add request asks for a listener and one is registered, the
 * download is wired to a callback that forwards progress, completion and errors to that client and
 * then unregisters it. Otherwise progress goes out as "com.dianjing.download.update" broadcasts.
 * Listeners are held through weak references, so an entry can vanish and fall back to
 * broadcasting.
 */
package com.quabemex.dianjing.util.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.download.DownloadEvents.DownListener;
import com.quabemex.dianjing.util.download.DownloadEvents.DownTaskRegistry;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DownloadService extends Service
{

	/**
	 * 下载任务管理器
	 */
	private DownloadManager downloadManager;

	/**
	 * The tag is DownloadTask's simple name, so this service's log lines share DownloadTask's tag.
	 */
	private final String logTag = DownloadTask.class.getSimpleName();
	
	private ListenerBinder listenerBinder = new ListenerBinder();
	@Override
	public IBinder onBind(Intent intent)
	{
		return listenerBinder;
	}
	@Override
	public void onCreate()
	{

		super.onCreate();
		LogUtil.debug(logTag, "DownloadService onCreate");
		
		downloadManager = new DownloadManager(this);
		try
		{
			// Failing to create the download directory is only printed, and the service keeps
			// running.
			DownloadPaths.ensureDownloadDir();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		// An intent that is null or has no action is ignored.
		if(intent==null||intent.getAction()==null){
			return;
		}
		if(intent.getAction().equals("com.dianjing.download"))
		{
			int type = intent.getIntExtra("type", -1);
			LogUtil.info(logTag,"get action");
			switch (type)
			{
			case 2:
				LogUtil.info(logTag, "START ACTION");
				// Starting only when the manager is not running avoids a second start.
				if (!downloadManager.isRunning())
				{
					downloadManager.start();
				}
				break;
			case 6:
				LogUtil.info(logTag, "ADD ACTION");
				if (!downloadManager.isRunning())
				{
					downloadManager.start();
				}
				// 是否需要设置listener 为ture
				boolean hasListener = intent.getBooleanExtra("Listener", false);
				final String url = intent.getStringExtra("url");	
				final String appName = intent.getStringExtra(DownloadConstants.APP_NAME);
				final int  down_type = intent.getIntExtra("down_type", 1);
				LogUtil.info(logTag,url+"是否已经存在："+downloadManager.hasTask(url)+" fileExits:"+DownloadPaths.fileExists(url));
				// Nothing is queued when the URL is empty, is already a task, or its file is
				// already on disk.
				if (!TextUtils.isEmpty(url) && !downloadManager.hasTask(url)&&!DownloadPaths.fileExists(url))
				{
					try
					{
						// The listener path needs both the "Listener" extra and a live registered
						// listener. It returns from onStart rather than breaking, so the plain
						// addTask below is skipped.
						if (hasListener && listenerBinder.getListener(url) != null)
						{
							startDownload(url, down_type);
							return;
						}
						
						downloadManager.addTask(url);	
						
					} catch (RemoteException e)
					{
						e.printStackTrace();
					}

				} else if(DownloadPaths.fileExists(url)&&hasListener){
					try
					{
						if (listenerBinder.getListener(url) != null)
						{
							listenerBinder.getListener(url).onStart(url);
						}

						break;
					} catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}

				break;
			case 7:
				downloadManager.close();
				this.stopSelf();
				break;
				
			default:
				break;
			}
		}

	}

	/**
	 * Queues url with a callback bound to this url and down_type. Every terminal outcome clears
	 * the registry entry in a finally block, so a later request for the same URL needs a fresh
	 * registration.
	 */
	private void startDownload(final String url,final int  down_type	)
	{
		downloadManager.addTaskWithListener(url, new BaseDownloadTaskListener()
		{
			@Override
			public void finishDownload(DownloadTask downloadTask)
			{
				LogUtil.verbose(logTag, "finishDownload__ifapk:"+(down_type==1));
				try
				{
					// The task is completed in the manager before the client hears of it.
					downloadManager.completeTask(downloadTask);
					listenerBinder.getListener(url).onStart(url);
				} catch (RemoteException e)
				{
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}finally{
					try
					{
						listenerBinder.setListener(url, null);
					} catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void updateProcess(DownloadTask downloadTask)
			{
				LogUtil.verbose(logTag, "updateProcess is running");

				/**
				 * down_type 为 1 或 3 时通过监听回调进度，否则发送广播
				 */
				if(down_type==3||down_type==1){
					try
					{

						DownListener appContext_listener =  listenerBinder.getListener(downloadTask.getUrl());
						LogUtil.verbose(logTag, " setListener listener is null :"+(appContext_listener==null));
						LogUtil.verbose(logTag, "task.getUrl():"+downloadTask.getUrl());
						LogUtil.verbose(logTag, "appContext_listener is null :"+(appContext_listener==null));
						if(appContext_listener!=null){
							LogUtil.verbose(logTag, "listener_______isruning:"+downloadTask.getPercent());
							appContext_listener.onProgress(downloadTask.getPercent());
							return;
						}

					} catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
				Intent updateIntent = new Intent("com.dianjing.download.update");
				updateIntent.putExtra("type", 0);
				// With speed 120, 2048 bytes downloaded and 4096 total, this extra reads "120kbps
				// | 2048 / 4096".
				updateIntent.putExtra("process_speed", downloadTask.getSpeed() + "kbps | " + downloadTask.getDownloadedBytes() + " / " + (downloadTask.getTotalBytes()));
				updateIntent.putExtra("process_progress", downloadTask.getPercent() + "");
				updateIntent.putExtra("url", downloadTask.getUrl());
				updateIntent.putExtra("down_type", down_type);
				sendBroadcast(updateIntent);

			}

			@Override
			public void errorDownload(DownloadTask downloadTask,
					Throwable error)
			{
				try
				{
					downloadManager.completeTask(downloadTask);
					// DownloadTask reports a cancellation with a null error, so a cancelled
					// download gives the client no callback here, only the unregistering below.
					if(error!=null){
						listenerBinder.getListener(url).onComplete(url);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}finally{
					try
					{
						listenerBinder.setListener(url, null);
					} catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}

			}
		});
	}

	
	/**
	 * The registry handed out by onBind maps each URL to a weak reference to its client listener.
	 * An empty URL is ignored, and a null listener removes the entry.
	 */
	private class ListenerBinder extends DownTaskRegistry.Stub{
		
		HashMap<String,WeakReference<DownListener>> listeners = new HashMap<String, WeakReference<DownListener>>();

		@Override
		public void setListener(String url, DownListener downListener)
				throws RemoteException
		{
			if(!TextUtils.isEmpty(url)){
				if(downListener != null){
					listeners.put(url, new WeakReference<DownListener>(downListener));
				}else{
					listeners.remove(url);
				}
			}
		}

		@Override
		public DownListener getListener(String url) throws RemoteException
		{
			// Returns null both when no entry exists and when the referenced listener has been
			// collected.
			return listeners.get(url)==null?null:listeners.get(url).get();
		}
		
		public void clearListeners(){
			listeners.clear();
		}
	}
	
}
