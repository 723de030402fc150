// Stand-in for the coolerfall download manager (not served by any registry): downloads each
// request over HTTP on a thread pool and reports to its callback on the main thread.
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Each add() numbers a Download from 1 upward and hands it to a pool of daemon threads, three
 * unless set otherwise. Its run() tries the GET up to retryTime + 1 times, and stops early on a
 * non-success status below 500 or on an interrupt. A successful body is streamed into a ".tmp"
 * file and then renamed into place. Every callback is posted through mainHandler, which checks the
 * executor's shutdown flag, so after release() both queued and later posts are dropped. build()
 * uses a plain OkHttpClient when no downloader was given.
 */
public final class DownloadManager {
    private final OkHttpDownloader downloader;
    private final Logger logger;
    private final ExecutorService executor;
    /** Drops the callbacks of downloads still running after release(). */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message message) {
            if (!executor.isShutdown()) super.dispatchMessage(message);
        }
    };
    private final AtomicInteger lastId = new AtomicInteger();

    private DownloadManager(Builder builder) {
        downloader = builder.downloader;
        logger = builder.logger;
        AtomicInteger threads = new AtomicInteger();
        executor = Executors.newFixedThreadPool(builder.threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "download-" + threads.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Queues the request and returns its id, the one its callback methods receive. */
    public int add(DownloadRequest request) {
        Download download = new Download(lastId.incrementAndGet(), request);
        executor.execute(download);
        return download.id;
    }

    /** Stops the pool: queued downloads are dropped and running ones interrupted, with no more callbacks. */
    public void release() {
        executor.shutdownNow();
    }

    private class Download implements Runnable {
        final int id;
        final DownloadRequest request;
        final DownloadCallback callback;

        Download(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
            this.callback = request.downloadCallback;
        }

        @Override
        public void run() {
            int statusCode = 0;
            String error = null;
            for (int attempt = 0; attempt <= request.retryTime; attempt++) {
                if (attempt > 0) {
                    logger.log("Retry " + attempt + " of download " + id + ": " + request.url);
                    mainHandler.post(() -> callback.onRetry(id));
                    try {
                        Thread.sleep(request.retryIntervalMillis);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                logger.log("Download " + id + " started: " + request.url);
                try (Response response = downloader.get(request.url)) {
                    statusCode = response.code();
                    if (response.isSuccessful()) {
                        save(response.body());
                        logger.log("Download " + id + " saved to " + request.destinationFilePath);
                        mainHandler.post(() -> callback.onSuccess(id, request.destinationFilePath));
                        return;
                    }
                    error = "HTTP " + statusCode + " " + response.message();
                    logger.log("Download " + id + " failed: " + error);
                    if (statusCode < 500) {
                        break; // the server refused the request itself: asking again will not help
                    }
                } catch (IOException e) {
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                    logger.log("Download " + id + " failed: " + error);
                }
            }
            int finalStatus = statusCode;
            String finalError = error;
            mainHandler.post(() -> callback.onFailure(id, finalStatus, finalError));
        }

        /** Writes the body to a temporary file, renamed to the destination once complete. */
        private void save(ResponseBody body) throws IOException {
            long total = body.contentLength();
            mainHandler.post(() -> callback.onStart(id, total));
            File destination = new File(request.destinationFilePath);
            File parent = destination.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            File temp = new File(request.destinationFilePath + ".tmp");
            long written = 0;
            long lastReport = System.nanoTime();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    written += count;
                    long now = System.nanoTime();
                    if (now - lastReport >= TimeUnit.MILLISECONDS.toNanos(request.progressIntervalMillis)) {
                        lastReport = now;
                        long soFar = written;
                        mainHandler.post(() -> callback.onProgress(id, soFar, total));
                    }
                }
            } catch (IOException e) {
                temp.delete();
                throw e;
            }
            if (!temp.renameTo(destination)) {
                temp.delete();
                throw new IOException("Cannot move the download to " + destination);
            }
            long done = written;
            mainHandler.post(() -> callback.onProgress(id, done, total));
        }
    }

    public static class Builder {
        private OkHttpDownloader downloader;
        private int threadPoolSize = 3;
        private Logger logger = message -> {
        };

        /** Accepted; the stand-in needs no context (absolute destination paths, main looper callbacks). */
        public Builder context(Context context) {
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public DownloadManager build() {
            if (downloader == null) {
                downloader = OkHttpDownloader.create(new OkHttpClient());
            }
            return new DownloadManager(this);
        }
    }
}
