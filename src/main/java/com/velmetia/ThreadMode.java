/*
 * Names four thread modes; no behavior is attached to them here.
 */
package com.velmetia;

public enum ThreadMode {
    PostThread,
    MainThread,
    BackgroundThread,
    Async
}
