package binder;

import android.os.Binder;

/**
 * The binder VoiceAssistantService hands to clients that bind to it.
 */
public class LocalBinder extends Binder {
}
