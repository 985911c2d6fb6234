/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's WakeuperListener, which no registry serves.
 * The project only passes it along, so it declares none of the SDK's callbacks.
 */
package com.iflytek.cloud;

/** Receives the events of wake-word listening. */
public interface WakeuperListener {
}
