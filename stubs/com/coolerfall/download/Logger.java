// Stand-in for the coolerfall download manager's logger (not served by any registry): receives
// one line per download event.
package com.coolerfall.download;

public interface Logger {
    void log(String message);
}
