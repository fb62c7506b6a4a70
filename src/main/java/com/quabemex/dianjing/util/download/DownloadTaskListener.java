/*
 * Callbacks a DownloadTask invokes: preDownload first, updateProcess on percent gains, then
 * finishDownload or errorDownload.
 */
package com.quabemex.dianjing.util.download;

import java.io.Serializable;

public interface DownloadTaskListener extends Serializable {

    void updateProcess(DownloadTask downloadTask);

    void finishDownload(DownloadTask downloadTask);

    void errorDownload(DownloadTask downloadTask, Throwable error);

    void preDownload(DownloadTask downloadTask);
}
