/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's InitListener, which no registry serves.
 */
package com.iflytek.cloud;

/** Told when an engine has been created; code 0 means success. */
public interface InitListener {
    /** Reports the result of creating an engine. */
    void onInit(int code);
}
