/*
 * Passes the stored asr and each record to XunfeiAsr.dispatchOnMessage when mode is 0 and to
 * XunfeiAsr.dispatchOnClosed for any other mode, casting the argument to IAudioRecord.
 */
package ai.norsatix.assistant.voicetools.asr;

import ai.norsatix.assistant.voicetools.IAudioRecord;

import java.util.function.Consumer;

public final class AsrRecordNotifier implements Consumer {

	public final XunfeiAsr asr;
	public final int mode;

	public AsrRecordNotifier(XunfeiAsr asr, int mode) {
		this.mode = mode;
		this.asr = asr;
	}

	@Override
	public final void accept(Object rec) {
		switch(mode) {
			default:
				XunfeiAsr.dispatchOnClosed(asr, (IAudioRecord)rec);
				break;
			case 0:
				XunfeiAsr.dispatchOnMessage(asr, (IAudioRecord)rec);
				break;
		}
	}
}
