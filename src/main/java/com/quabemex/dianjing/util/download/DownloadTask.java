/*
 * Runs one resumable HTTP download as an AsyncTask. The constructor picks a proxy, derives the
 * target file and a ".download" temp file in saveDir, and creates the temp file. The background
 * step reads the content length, requests the rest of the temp file with a Range header, checks
 * free storage and streams the body onto the end of the temp file. Each write publishes a byte
 * count, and on the UI thread that count becomes a percent, a speed and listener updates. On
 * success onPostExecute renames the temp file to the target; otherwise it reports errorDownload.
 * The cancelled flag, speed and counters are shared between the background loop and the UI-thread
 * callbacks.
 */
package com.quabemex.dianjing.util.download;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.FileNameUtil;
import com.quabemex.dianjing.util.download.error.FileAlreadyExistException;
import com.quabemex.dianjing.util.download.error.NoMemoryException;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.freedatasdk.FreeDataStoreImpl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class DownloadTask extends AsyncTask<Void, Integer, Long> {
    private String downloadTag;
    private String contentLengthTag;
    private Response response;

    private static final String TEMP_SUFFIX = ".download";
    private RandomAccessFile outputFile;
    private static final int BUFFER_SIZE = 8192;
    public static final int CONNECT_TIMEOUT = 30 * 1000;
    private String url;
    private OkHttpClient httpClient;

    private DownloadTaskListener listener;

    private Context context;

    private File targetFile;
    private File tempFile;

    private String logTag = DownloadTask.class.getSimpleName();

    private Throwable error = null;

    private boolean cancelled = false;
    
    private boolean paused = false;

    private long lastReportedPercent = 0;
    private long percentDone;
    private long elapsedTime;
    private long totalBytes;
    private long bytesDownloaded;
    private long resumedBytes;
    private long speed;
    private URL fileUrl;
    private long startTime;

    @Override
    protected Long doInBackground(Void... p) {
        return downloadInBackground();
    }

    protected void onPostExecute(Long result) {
        onDownloadFinished(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgress(values);
    }

    public DownloadTask(Context context, String url, OkHttpClient httpclient,
                        String saveDir) throws MalformedURLException {
        this(context, url, httpclient, saveDir, null);
    }

    public DownloadTask(Context context, String url, OkHttpClient httpclient,
                        String saveDir, DownloadTaskListener listener) throws MalformedURLException {
        this.url = url;
        this.downloadTag = "download: " + url;
        this.contentLengthTag = "getContentLength: " + url;
        this.httpClient = httpclient;
        
        FreeDataStoreImpl freeDataStore = new FreeDataStoreImpl();
        /** 通过免流量SDK获取代理 */
        Proxy proxy;
        // The static skipProxy switch bypasses the proxy lookup entirely. The chosen proxy is set
        // on the shared client passed in, not on this task alone.
        if (AppContext.skipProxy) {
            proxy = Proxy.NO_PROXY;
        } else {
            proxy = freeDataStore.getProxy(context, url, "http");
        }
        httpclient.setProxy(proxy);
        this.fileUrl = new URL(url);//初始化地址
        this.listener = listener;
        String tmpFileName = FileNameUtil.getFileName(url);
        // 最终目标文件
        this.targetFile = new File(saveDir, tmpFileName);
        // 临时文件
        this.tempFile = new File(saveDir, tmpFileName + TEMP_SUFFIX);
        // An existing temp file means a previous partial download. Otherwise the directory is
        // ensured and an empty temp file is created, so the resume branch in downloadFile runs for
        // fresh downloads too, sending "bytes=0-".
        if (tempFile.exists()) {
            this.paused   = true;
        }else{
	        try {
	            DownloadPaths.ensureDownloadDir();
	            tempFile.createNewFile();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
        }
        this.context = context;
    }

    public String getUrl(){
        return this.url;
    }

    public boolean isTaskCancelled() {
        return this.cancelled;
    }

    public long getPercent() {
        return this.percentDone;
    }

    /**
     * Includes bytes that were already in the temp file before this run.
     */
    public long getDownloadedBytes() {
        return this.bytesDownloaded + this.resumedBytes;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public long getSpeed() {
        return this.speed;
    }

    public long getElapsedTime() {
        return this.elapsedTime;
    }

    public void pause(){
        this.paused = true;
    }
    
    public DownloadTaskListener getListener() {
		return listener;
	}

    /**
     * Sets the flag that copyStream's loop and onDownloadFinished both check.
     */
    protected void onCancelled() {
        this.cancelled = true;
        super.onCancelled();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // Elapsed time, and so speed, is measured from here, so connection setup counts against
        // the speed.
        this.startTime = System.currentTimeMillis();

        if (this.listener != null) {
            listener.preDownload(this);
        }
    }

    /**
     * Returns -1 on any failure, recording the cause in error. An already-complete file returns 1
     * with no error, so onDownloadFinished takes the success path. The finally block cancels calls
     * under both tags so that neither request is left open.
     */
    protected Long downloadInBackground(Void... p) {
        long result = -1;
        try {
            result = downloadFile();
        }catch (NetworkErrorException e){
            LogUtil.info(logTag, "" + e);
            this.error = e;
        }catch (IOException e) {
            LogUtil.info(logTag, "" + e);
            this.error = e;
        }catch (FileAlreadyExistException e){
            result = 1;//文件存在，直接结束
            // Deleting the temp file keeps the rename in onDownloadFinished from replacing the
            // finished target.
            tempFile.delete();//不能让临时文件覆盖已完整的文件
            LogUtil.logException(logTag, e);
        }catch (NoMemoryException noMemoryException){
            this.error = noMemoryException;
            LogUtil.logException(logTag, noMemoryException);
        }finally{
        	httpClient.cancel(downloadTag);
        	httpClient.cancel(contentLengthTag);
        }
        return result;
    }

    protected void onProgress(Integer... p) {

        // A two-value call carries the total length and arrives once before streaming. It passes
        // through an int, so it is exact only below 2^31 bytes.
        if (p.length > 1) {
            this.totalBytes = p[1];
            if(totalBytes == -1){
                LogUtil.warn(logTag,"出现下载错误的地方1");
            }

        } else {
            this.elapsedTime = System.currentTimeMillis() - this.startTime;
            this.bytesDownloaded = p[0];
            if (this.totalBytes > 0) {
                // Example: total 1000, resumed 400 and 100 new bytes give (100 + 400) * 100 / 1000
                // = 50 percent.
                this.percentDone = (this.bytesDownloaded + this.resumedBytes) * 100 / this.totalBytes;
            }
            // This is integer bytes per millisecond, roughly KB per second. Fifty thousand bytes
            // in 1000 ms gives 50, and any rate under about 1000 bytes per second gives 0.
            this.speed = bytesDownloaded / Math.max(1, this.elapsedTime);

            // The listener is called only when the percent rises, so it sees at most about 100
            // updates.
            if (listener != null && lastReportedPercent < this.percentDone) {
                lastReportedPercent = this.percentDone;
                listener.updateProcess(this);
            }
        }
    }

    protected void onDownloadFinished(Long result) {
        // A cancelled task reaches errorDownload with a null error.
        if (result == -1 || this.cancelled || this.error != null) {
            LogUtil.warn(logTag,"result:"+result+"interrupt:"+this.cancelled+" onPostExecute error "+" ; "+"url:"+this.url);
            if (listener != null) {
                listener.errorDownload(this, this.error);
            }

        } else {
            // The rename happens before finishDownload, so the listener sees the final file name.
            tempFile.renameTo(targetFile);
            if (listener != null) {
                listener.finishDownload(this);
            }
        }
    }


    private long downloadFile() throws NetworkErrorException, IOException, FileAlreadyExistException,NoMemoryException {
        // A missing network fails at once, before any request is made.
        if(!NetworkUtil.isNetworkAvailable(context)){
            throw new NetworkErrorException("Network blocked.");
        }
        Request request = new Request.Builder()
                .url(this.url)
                .tag(contentLengthTag)
                .build();
        this.response = httpClient.newCall(request).execute();
        //获取请求码
        int code = response.code();
        LogUtil.verbose(logTag,"response_code:"+code);
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected response code: " + code);
        }
        this.totalBytes = response.body().contentLength();
        LogUtil.verbose(logTag, "totalSize_____:"+this.totalBytes);
        // A target whose length equals the advertised length counts as already downloaded.
        if (this.targetFile.exists() && this.totalBytes == this.targetFile.length()) {
            //文件已存在对原来到文件就不替换
            throw new FileAlreadyExistException("Output file already exists. Skipping download.");
        }else if(this.tempFile.exists()){
            httpClient.cancel(contentLengthTag);
            Request rangeRequest = request
                    .newBuilder()
                    .addHeader("Range", "bytes="+this.tempFile.length()+"-")
                    .tag(downloadTag)
                    .build();
            // totalBytes still holds the full length from the first response, so resumedBytes plus
            // the streamed bytes must add up to it.
            this.resumedBytes = this.tempFile.length();
            this.response = httpClient.newCall(rangeRequest).execute();
            if (!this.response.isSuccessful()) {
                throw new IOException("Unexpected response code: " + this.response.code());
            }
            LogUtil.debug(logTag, "File is not complete, download now.");
            LogUtil.debug(logTag, "File length:" + this.tempFile.length() + " totalSize:" + this.totalBytes);
        }
        long storage = DownloadPaths.getAvailableStorage();
        LogUtil.verbose(null, "storage:"+storage+" totalSize:"+this.totalBytes);
        /**判断空间大小**/
        if(this.totalBytes-tempFile.length()>storage){
            throw new NoMemoryException("SD card no memory.");
        }
        this.outputFile = new ProgressRandomAccessFile(this.tempFile);
        publishProgress(0, (int) this.totalBytes);
        InputStream input = this.response.body().byteStream();
        int count = copyStream(input, this.outputFile);
        
        // Example: resumed 400 plus 500 streamed against a total of 1000 fails here, is recorded
        // as an IOException and is reported through errorDownload. The check is skipped for an
        // unknown length or a cancelled task.
        if ((this.resumedBytes + count != this.totalBytes) && this.totalBytes != -1 && !this.cancelled) {
        	if(this.resumedBytes + count != this.totalBytes){
        		//如果当前错误长度与服务器识别的长度不统一，在重新下载的时候不能从本地文件长度开始
        		//否则会下载的文件会多 ，这个时候最好重新下载
        		this.tempFile.delete();
        	}
            throw new IOException("Download incomplete: " + count + " != " + this.totalBytes);
        }
        LogUtil.debug(logTag, "Download completed successfully."+this.url);

        return count;
    }

    /**
     * Appends to the end of out and returns the number of bytes written, or -1 for a null stream.
     * It stops when the stream ends, the task is cancelled, the network drops, or speed stays at 0
     * for more than CONNECT_TIMEOUT.
     */
    public  int copyStream(InputStream in, RandomAccessFile out) throws IOException,NetworkErrorException {
        if (in == null || out == null) {
            return -1;
        }

        int totalSize = 0;
        byte[] b = new byte[BUFFER_SIZE];
        // 缓冲
        BufferedInputStream bis = new BufferedInputStream(in, BUFFER_SIZE);
        try {
            long errorBlockTimePreviousTime = -1;
            // 从本地文件末尾继续写入
            out.seek(out.length());
            while (!cancelled) {
                // 将字节全部读取到缓存 b 中，size是从输入流中读的有效字节数
                int size = bis.read(b, 0, BUFFER_SIZE);
                if (size == -1) {
                    break;
                }
                // out写入b的size个字符（至多）
                out.write(b, 0, size);
                totalSize += size;
                //每次读取后都要检查网络状态是否正常
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    throw new NetworkErrorException("Network blocked.");
                }
                // speed is updated on the UI thread. The first zero reading starts a clock, and
                // each later chunk still at zero compares against that clock. The continue
                // statements skip the reset below, so the clock only restarts once speed becomes
                // nonzero.
                if(this.speed ==0){//速度为0时开始计时，超过 CONNECT_TIMEOUT 视为连接超时
					if(errorBlockTimePreviousTime > 0){
						if(System.currentTimeMillis() - errorBlockTimePreviousTime > CONNECT_TIMEOUT){
							 // ConnectTimeoutException is an IOException, so downloadInBackground
							 // records it as an ordinary I/O error.
							 throw new  ConnectTimeoutException("connection time out.");	
						}else{
							continue;
						}
					}else{
						errorBlockTimePreviousTime = System.currentTimeMillis();
						continue;
					}
				}
                errorBlockTimePreviousTime = -1;
            }
        } finally {
        	// Closing in finally releases the file and the stream even when a network or timeout
        	// exception is thrown.
        	out.close();
        	bis.close();
        	in.close();
        }
        return totalSize;
    }

    /**
     * progressCount counts only the bytes written through this object in this run. onProgress adds
     * resumedBytes to get the full position.
     */
    private final class ProgressRandomAccessFile extends RandomAccessFile {
        private int progressCount = 0;

        public ProgressRandomAccessFile(File file) throws FileNotFoundException {
            super(file, "rw");
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            progressCount += count;
            // Publishes once per write, which is once per chunk of up to BUFFER_SIZE bytes.
            publishProgress(progressCount);
        }
    }

}
