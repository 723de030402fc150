// Stand-in for the coolerfall download manager's callback (not served by any registry): every
// method is called on the main thread; subclasses override the ones they need.
package com.coolerfall.download;

public abstract class DownloadCallback {
    /** The server answered; totalBytes is -1 when it did not say the length. */
    public void onStart(int downloadId, long totalBytes) {
    }

    /** A failed attempt is about to be repeated. */
    public void onRetry(int downloadId) {
    }

    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
    }

    public void onSuccess(int downloadId, String filePath) {
    }

    /** statusCode is the last HTTP status received, or 0 when no answer came. */
    public void onFailure(int downloadId, int statusCode, String errMsg) {
    }
}
