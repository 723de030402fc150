// Stand-in for the coolerfall download manager's request (not served by any registry): what to
// fetch, where to save it, how often to retry and to report progress.
package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

public final class DownloadRequest {
    final String url;
    final String destinationFilePath;
    final DownloadCallback downloadCallback;
    final int retryTime;
    final long retryIntervalMillis;
    final long progressIntervalMillis;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        destinationFilePath = builder.destinationFilePath;
        downloadCallback = builder.downloadCallback;
        retryTime = builder.retryTime;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
    }

    public static class Builder {
        private String url;
        private String destinationFilePath;
        private DownloadCallback downloadCallback = new DownloadCallback() {
        };
        private int retryTime;
        private long retryIntervalMillis;
        private long progressIntervalMillis = 1000;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder downloadCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
            return this;
        }

        /** How many times a failed download is tried again (so retryTime + 1 attempts at most). */
        public Builder retryTime(int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            this.retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            this.progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        /** Accepted; requests start in the order they are queued. */
        public Builder priority(Priority priority) {
            return this;
        }

        /** Accepted but not enforced: the stand-in downloads over whatever network is up. */
        public Builder allowedNetworkTypes(int types) {
            return this;
        }

        public Builder destinationFilePath(String destinationFilePath) {
            this.destinationFilePath = destinationFilePath;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
