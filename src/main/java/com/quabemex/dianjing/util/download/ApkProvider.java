/*
 * Lets the system installer read downloaded APKs through content URIs instead of file paths.
 * getUri names a file by a folder segment ("cache" or "download") plus the file name, and openFile
 * maps that segment back to a directory and opens the file read-only whatever mode is asked for;
 * the other provider methods are empty stubs.
 */
package com.quabemex.dianjing.util.download;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 把下载好的安装包以 content:// 地址只读地交给系统安装器：
 * content://包名.apk/cache/文件名（应用缓存目录）或 content://包名.apk/download/文件名（下载目录）
 */
public class ApkProvider extends ContentProvider
{

	public static Uri getUri(Context context, File file)
	{
		// Only a file whose parent is exactly the cache directory gets "cache"; every other
		// location is labelled "download", which openFile resolves to DownloadPaths.downloadDir.
		String folder = context.getCacheDir().equals(file.getParentFile()) ? "cache" : "download";
		return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(context.getPackageName() + ".apk")
				.appendPath(folder).appendPath(file.getName()).build();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		List<String> path = uri.getPathSegments();
		// 只给两个目录里的文件，文件名不能带目录
		if (path.size() != 2 || path.get(1).contains(File.separator) || path.get(1).startsWith("."))
		{
			throw new FileNotFoundException(uri.toString());
		}
		File dir = "cache".equals(path.get(0)) ? getContext().getCacheDir() : new File(DownloadPaths.downloadDir);
		return ParcelFileDescriptor.open(new File(dir, path.get(1)), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri)
	{
		return "application/vnd.android.package-archive";
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
