/*
 * Keeps a queue of download tasks, and each task fetches one address into the download directory
 * on the shared AsyncTask thread pool. Tasks added before start() wait in pendingTasks and are
 * launched together when start() runs; tasks added after that launch at once. Every added task
 * also stays in tasks until completeTask removes it, and hasTask and close() read that list. All
 * methods that change the lists are synchronized on the manager, so completeTask calls from task
 * callbacks are serialized with additions and close().
 */
package com.quabemex.dianjing.util.download;

import android.content.Context;
import android.os.AsyncTask;

import com.quabemex.dianjing.util.LogUtil;
import com.squareup.okhttp.OkHttpClient;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 下载任务队列。任务在 start() 之后并行执行，结束后由 completeTask 移出队列。
 */
public class DownloadManager
{

	private final String logTag = DownloadManager.class.getSimpleName();

	private final Context context;

	/**
	 * Template client: each task gets a clone of it, so the timeouts set in the constructor carry
	 * into every task's copy.
	 */
	private final OkHttpClient httpClient = new OkHttpClient();

	/** 已加入、尚未结束的任务 */
	private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

	/** 已加入、等待 start() 的任务 */
	private final List<DownloadTask> pendingTasks = new ArrayList<DownloadTask>();

	/**
	 * Set by start() and cleared by close(); it decides whether addTaskWithListener runs a new
	 * task now or parks it.
	 */
	private boolean running = false;

	public DownloadManager(Context context)
	{
		this.context = context;
		httpClient.setConnectTimeout(DownloadTask.CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
		httpClient.setReadTimeout(DownloadTask.CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
	}

	public boolean isRunning()
	{
		return running;
	}

	public synchronized void start()
	{
		running = true;
		for (DownloadTask task : pendingTasks)
		{
			execute(task);
		}
		// Cleared after the loop because the launched tasks are already held in tasks, so a second
		// start() will not run them again.
		pendingTasks.clear();
	}

	public synchronized boolean hasTask(String url)
	{
		for (DownloadTask task : tasks)
		{
			if (task.getUrl().equals(url))
			{
				return true;
			}
		}
		return false;
	}

	/** 加入没有外部监听的任务，结束时自行出队 */
	public void addTask(String url)
	{
		addTaskWithListener(url, new BaseDownloadTaskListener()
		{
			@Override
			public void finishDownload(DownloadTask downloadTask)
			{
				completeTask(downloadTask);
			}

			@Override
			public void errorDownload(DownloadTask downloadTask, Throwable error)
			{
				completeTask(downloadTask);
			}
		});
	}

	public synchronized void addTaskWithListener(String url, DownloadTaskListener listener)
	{
		DownloadTask task;
		try
		{
			// 每个任务用自己的客户端副本，DownloadTask 会给它设置代理
			task = new DownloadTask(context, url, httpClient.clone(), DownloadPaths.downloadDir, listener);
		} catch (MalformedURLException e)
		{
			LogUtil.logException(logTag, e);
			// A bad address creates no task. A non-null listener is told with a null task, and
			// nothing is queued.
			if (listener != null)
			{
				listener.errorDownload(null, e);
			}
			return;
		}
		tasks.add(task);
		if (running)
		{
			execute(task);
		} else
		{
			pendingTasks.add(task);
		}
	}

	public synchronized void completeTask(DownloadTask task)
	{
		tasks.remove(task);
	}

	/** 取消所有任务，已下载的部分留作续传 */
	public synchronized void close()
	{
		running = false;
		for (DownloadTask task : tasks)
		{
			task.cancel(true);
		}
		tasks.clear();
		pendingTasks.clear();
	}

	private void execute(DownloadTask task)
	{
		LogUtil.debug(logTag, "execute " + task.getUrl());
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
