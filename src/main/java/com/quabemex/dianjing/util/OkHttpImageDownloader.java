/*
 * Supplies image bytes to Universal Image Loader by fetching each URI with OkHttp, sending the
 * request either directly or through a proxy obtained from FreeDataStoreImpl. Redirects are
 * followed in a manual loop. The final response body is returned buffered and wrapped with its
 * declared length, so the loader can track download progress.
 */
package com.quabemex.dianjing.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.quabemex.dianjing.AppContext;
import com.quabemex.freedatasdk.FreeDataStoreImpl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

public class OkHttpImageDownloader extends BaseImageDownloader {

    public OkHttpImageDownloader(Context context) {
        super(context);
    }

    public OkHttpImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        LogUtil.log("imageUri");
        // A new client is built for every image. The 30-second timeouts set here are overwritten
        // below by the connectTimeout and readTimeout inherited from BaseImageDownloader, which
        // are in milliseconds.
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        httpClient.setReadTimeout(30, TimeUnit.SECONDS);

        final Proxy p;
        // When AppContext.skipProxy is set the connection is direct; otherwise FreeDataStoreImpl
        // picks the proxy for this exact URI and the "http" scheme.
        if (AppContext.skipProxy) {
            p = Proxy.NO_PROXY;
        } else {
            p = new FreeDataStoreImpl().getProxy(AppContext.appContext, imageUri, "http");
        }

        httpClient.setProxy(p);
        httpClient.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);

        Request.Builder builder = new Request.Builder().url(imageUri);
        Request request = builder.build();
        Response response = httpClient.newCall(request).execute();
        // Counts redirect hops. The loop below re-requests the Location header for any 3xx status
        // (code / 100 == 3), reusing the builder so only the URL changes. After five hops the last
        // response is used whatever its status.
        int redirectCount = 0;
        // Follow up to 5 redirects by hand
        while (response.code() / 100 == 3 && redirectCount < 5) {
            String redirectUrl = response.header("Location");
            httpClient.cancel(request);
            request = builder.url(redirectUrl).build();
            response = httpClient.newCall(request).execute();
            redirectCount++;
        }
        ResponseBody responseBody = response.body();
        InputStream imageStream;
        try {
            imageStream = responseBody.byteStream();
        } catch (IOException e) {
            httpClient.cancel(request);
            throw e;
        }
        // OkHttp reports contentLength() as -1 when the length is unknown, and the int cast passes
        // that value through. The stream is read through a 32 KB buffer.
        return new ContentLengthInputStream(new BufferedInputStream(imageStream, 32 * 1024), (int) responseBody.contentLength());
    }
}
