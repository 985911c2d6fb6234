/*
 * Adapts XunfeiAsrV2's final-result step to a Consumer of an IAudioRecord, with the text captured
 * when the consumer is built.
 */
package ai.norsatix.assistant.voicetools;

import ai.norsatix.assistant.voicetools.asr.XunfeiAsrV2;

import java.util.function.Consumer;

/**
 * Hands a recognised text to the IAudioRecord it is given; mode 1 is XunfeiAsrV2's final result.
 */
public final class AudioRecordConsumer implements Consumer {
    public final String text;
    public final int mode;

    public AudioRecordConsumer(String text, int mode) {
        this.text = text;
        this.mode = mode;
    }

    @Override
    public final void accept(Object rec) {
        switch (this.mode) {
            case 1:
                XunfeiAsrV2.handleMessage(this.text, (IAudioRecord) rec);
                return;
            default:
                // Any mode other than 1 ignores the record.
                return;
        }
    }
}
