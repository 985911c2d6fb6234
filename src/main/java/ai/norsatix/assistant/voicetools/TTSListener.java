/*
 * Callback for the start and end of speech playback.
 */
package ai.norsatix.assistant.voicetools;

public interface TTSListener {
    void onTTSStart();
    void onTTSEnd();
}
