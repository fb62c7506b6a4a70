/*
 * Maps download URLs to files in one directory on external storage, with the file names given by
 * FileNameUtil. It also checks, deletes and opens those files and reports free space, handing a
 * finished file to the installer through ApkProvider. rootDir and downloadDir are fixed when the
 * class loads, so every method works on the same directory.
 */
package com.quabemex.dianjing.util.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.FileNameUtil;
import com.quabemex.dianjing.util.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 下载文件的存放位置。每个地址对应下载目录中的一个文件，文件名由 FileNameUtil 给出。
 */
public class DownloadPaths
{

	/** 存储卡根目录，以 "/" 结尾 */
	public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

	/** 下载目录（壁纸、广告图、天气动画和安装包都存在这里） */
	public static final String downloadDir = rootDir + AppConfig.SAVE_DIR;

	public static void ensureDownloadDir() throws IOException
	{
		File dir = new File(downloadDir);
		// Passes if the directory already exists or can be created together with its parents, and
		// throws only when both fail.
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			throw new IOException("cannot create " + downloadDir);
		}
	}

	/** 地址对应的本地文件路径 */
	public static String getFilePath(String url)
	{
		// rootDir ends with a separator but downloadDir does not, so one is added before the file
		// name.
		return downloadDir + File.separator + FileNameUtil.getFileName(url);
	}

	/** 地址对应的文件是否已下载完成 */
	public static boolean fileExists(String url)
	{
		return new File(getFilePath(url)).isFile();
	}

	public static void deleteFile(String url)
	{
		new File(getFilePath(url)).delete();
	}

	/** 下载目录所在存储的可用字节数 */
	public static long getAvailableStorage()
	{
		// Per java.io.File, this is 0 when the directory does not exist.
		return new File(downloadDir).getUsableSpace();
	}

	/** 打开下载好的文件：安装包交给系统安装器 */
	public static void openDownloadedFile(Context context, String url)
	{
		File file = new File(getFilePath(url));
		if (!file.isFile())
		{
			LogUtil.warn("DownloadPaths", "openDownloadedFile", "no file for " + url);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file does not sit directly in the cache directory, so getUri labels it "download".
		// The MIME type is the APK type whatever the file holds.
		intent.setDataAndType(ApkProvider.getUri(context, file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try
		{
			context.startActivity(intent);
		} catch (ActivityNotFoundException e)
		{
			LogUtil.logException("DownloadPaths", e);
		}
	}
}
