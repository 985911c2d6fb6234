/*
 * Carries one socket failure, the throwable and the optional HTTP response, to the record listener
 * through the matching recognizer's static failure method, so both recognizers can share one
 * Consumer type.
 */
package ai.norsatix.assistant.voicetools;

import ai.norsatix.assistant.voicetools.asr.XunfeiAsr;
import ai.norsatix.assistant.voicetools.asr.XunfeiAsrV2;

import java.util.function.Consumer;

import okhttp3.Response;

/**
 * Hands an ASR socket's failure to the IAudioRecord it is given: mode 1 for XunfeiAsr, mode 2 for
 * XunfeiAsrV2. The asr must have the mode's type, or the cast throws.
 */
public final class FailureNotifier implements Consumer {
    public final Object asr;
    public final Throwable throwable;
    /**
     * Passed through as given, so it may be null when the failure had no HTTP response.
     */
    public final Response response;
    public final int mode;

    public FailureNotifier(Object asr, Throwable throwable, Response response, int mode) {
        this.asr = asr;
        this.throwable = throwable;
        this.response = response;
        this.mode = mode;
    }

    @Override
    public final void accept(Object rec) {
        switch (this.mode) {
            case 1:
                XunfeiAsr.dispatchOnFailure((XunfeiAsr) this.asr, this.throwable, this.response, (IAudioRecord) rec);
                return;
            case 2:
                XunfeiAsrV2.notifyFailure((XunfeiAsrV2) this.asr, this.throwable, this.response, (IAudioRecord) rec);
                return;
            default:
                // Any other mode drops the failure.
                return;
        }
    }
}
