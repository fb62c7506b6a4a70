/*
 * Empty defaults for the progress and pre-download callbacks, so subclasses need to implement only
 * finish and error handling.
 */
package com.quabemex.dianjing.util.download;

public abstract class BaseDownloadTaskListener implements DownloadTaskListener
{
    @Override
	public void updateProcess(DownloadTask downloadTask)
    {

    }

    @Override
	public void preDownload(DownloadTask downloadTask)
    {

    }
}
