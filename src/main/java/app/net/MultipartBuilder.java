package app.net;

import okhttp3.RequestBody;

/**
 * Holds the audio of a multipart request: HttpUtil.postMultipartSync sends each value of this type
 * as an "audio_file" part named "audio.pcm".
 */
public final class MultipartBuilder {
    /** The audio bytes with their media type. */
    public RequestBody body;
}
