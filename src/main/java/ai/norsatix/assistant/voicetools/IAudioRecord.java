/*
 * Callbacks that a recording session reports to; every method has an empty default body, so a
 * listener overrides only the events it needs.
 */
package ai.norsatix.assistant.voicetools;

public interface IAudioRecord {
    default void onError(String errorMessage) {}
    default void onResult(String result, boolean isFinal) {};
    default void onBeginOfSpeech() {};
    default void onEndOfSpeech() {};
    default void onRecordBuffer(byte[] buffer) {};
    default void onVolumeChanged(int volume, byte[] buffer) {};
    default void onDetectedSpeaking() {};

}
