/*
 * All requests share one OkHttpClient and run asynchronously. Every listener callback arrives on
 * OkHttp's worker thread, so callers must post UI changes to the main thread themselves. The query
 * method returns the reply text with its status code. Both download methods go through
 * downloadFile, which streams the reply into a file and reports percentages.
 */
package com.bravinor.store.set.upgrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 描述：固件/APP版本查询与下载（表单POST）
 */
public class DownloadManager {

    private static DownloadManager downloadManager;
    /**
     * One client for every request, so its connection pool and threads are shared instead of being
     * created per call.
     */
    private final OkHttpClient okHttpClient;

    private DownloadManager() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * Synchronized lazy creation, so two threads asking at once still get the same instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }

    /**
     * POSTs one form field; the reply body and HTTP code go to the listener on the network thread.
     */
    public void sendPost(String url, String key, String value, final OnResultListener listener) {
        // A null value is sent as an empty field instead of being passed to the form builder.
        FormBody body = new FormBody.Builder().add(key, value == null ? "" : value).build();
        okHttpClient.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Some IOExceptions carry no message; toString then at least gives the exception
                // class.
                listener.onFailure(e.getMessage() == null ? e.toString() : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // Every response, 4xx and 5xx included, goes to onSuccess with its code, so the
                // listener must check the code. string() reads the whole body into memory and
                // closes it.
                listener.onSuccess(responseBody == null ? null : responseBody.string(), response.code());
            }
        });
    }

    /**
     * 下载飞控固件到 saveDir/fileName
     */
    public void download(String url, String firmwareversion, String saveDir, String fileName, OnDownloadListener listener) {
        downloadFile(url, firmwareversion, saveDir, fileName, listener);
    }

    /**
     * 下载4G模块固件到 saveDir/fileName（FirmwareManager 从该文件发送升级数据）
     */
    public void downloadGprs(String url, String firmwareversion, String saveDir, String fileName, OnDownloadListener listener) {
        downloadFile(url, firmwareversion, saveDir, fileName, listener);
    }

    private void downloadFile(String url, String firmwareversion, final String saveDir, final String fileName,
                              final OnDownloadListener listener) {
        // The only form field sent; null becomes an empty string.
        FormBody body = new FormBody.Builder().add("firmwareversion", firmwareversion == null ? "" : firmwareversion).build();
        okHttpClient.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody = response.body();
                if (!response.isSuccessful() || responseBody == null) {
                    listener.onDownloadFailed(new IOException("HTTP " + response.code()));
                    // Closing releases the connection, because the body isn't read on this path.
                    response.close();
                    return;
                }
                File dir = new File(saveDir);
                // If the directory can't be made, opening the file below throws and the catch
                // reports it through onDownloadFailed; an existing directory is fine.
                dir.mkdirs();
                // An existing file with this name is truncated and overwritten.
                File file = new File(dir, fileName);
                // This is -1 when the server sends no length, and then no progress is reported,
                // only success or failure.
                long total = responseBody.contentLength();
                // Both streams close before onDownloadSuccess runs, so the file is complete when
                // the listener gets it; closing the body stream also frees the connection.
                try (InputStream is = responseBody.byteStream(); OutputStream os = new FileOutputStream(file)) {
                    byte[] buf = new byte[4096];
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // The product is taken in long before the cast: with total 2,000,000,
                            // a sum of 4,096 gives 0 and a sum of 1,000,000 gives 50. It is called
                            // after every read, so the same percentage often repeats.
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                    os.flush();
                } catch (IOException e) {
                    listener.onDownloadFailed(e);
                    return;
                }
                listener.onDownloadSuccess(file);
            }
        });
    }

    public interface OnResultListener {
        void onSuccess(String responseData, int code);

        void onFailure(String message);
    }

    /**
     * onDownloading may come many times, followed by exactly one of success or failure.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
