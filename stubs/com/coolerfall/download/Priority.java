// Stand-in for the coolerfall download manager's priority (not served by any registry): accepted,
// not acted on (the app queues one request at a time).
package com.coolerfall.download;

public enum Priority {
    HIGH
}
