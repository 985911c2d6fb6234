/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's SynthesizerListener, which no registry serves.
 * The project only passes it along, so it declares none of the SDK's callbacks.
 */
package com.iflytek.cloud;

/** Receives the events of one synthesis session. */
public interface SynthesizerListener {
}
