// Stand-in for the coolerfall download manager's priority (not served by any registry): queued
// HIGH requests start before NORMAL ones.
package com.coolerfall.download;

public enum Priority {
    NORMAL,
    HIGH
}
