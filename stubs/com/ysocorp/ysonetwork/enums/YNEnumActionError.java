// Stand-in for the YsoNetwork SDK's load result (com.ysocorp.ysonetwork, not served by any registry).
package com.ysocorp.ysonetwork.enums;

public enum YNEnumActionError {
    None,
    InvalidConfig,
    Timeout,
    Server,
    SdkNotInitialized,
    InvalidRequest
}
