/*
 * Stand-in (stubs/java) for sherpa-onnx's KeywordSpotter, which no registry serves. It runs no
 * model: it spots its keyword when the waveform holds enough speech by energy. A stream's audio
 * is cut into 10 ms frames; a frame is speech when its RMS level reaches the level that
 * keywordsThreshold (0–1) maps to, −60 dBFS at 0 up to −20 dBFS at 1. Speech frames add up, a
 * pause over 0.3 s starts the count again, and at 0.5 s of speech the stream reports its keyword:
 * the first of the keywords given to createStream, or else the first of the keywords file.
 */
package com.k2fsa.sherpa.onnx;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Spots a keyword in streams of audio. */
public final class KeywordSpotter {
    private static final double MIN_SPEECH_SECONDS = 0.5;
    private static final double MAX_PAUSE_SECONDS = 0.3;

    /** The first keyword of the keywords file, or "" without one. */
    private final String keyword;
    private final double minRms;

    /**
     * Reads the keywords file from the assets (or from the file system when assetManager is
     * null); throws IllegalStateException when it cannot be read.
     */
    public KeywordSpotter(AssetManager assetManager, KeywordSpotterConfig config) {
        // Only keywordsFile and keywordsThreshold are read; sherpa-onnx also builds its search
        // from the model, the features, keywordsScore, maxActivePaths and numTrailingBlanks.
        String file = config.keywordsFile;
        keyword = file.isEmpty() ? "" : firstKeyword(read(assetManager, file));
        float threshold = Math.max(0f, Math.min(1f, config.keywordsThreshold));
        minRms = Math.pow(10, (-60 + 40 * threshold) / 20.0);
    }

    /**
     * Returns a new stream for the first of the given keywords ('/' between them), or for the
     * file's first keyword when none is given; throws IllegalArgumentException when neither has one.
     */
    public OnlineStream createStream(String keywords) {
        // Only the first keyword is kept, so the stream can spot just that one, whereas a
        // sherpa-onnx stream spots any of the keywords it was given.
        String own = keywords == null ? "" : firstKeyword(keywords.replace('/', '\n'));
        if (own.isEmpty()) {
            own = keyword;
        }
        if (own.isEmpty()) {
            throw new IllegalArgumentException("No keyword: none given and none in the keywords file");
        }
        return new OnlineStream(own);
    }

    /** Whether the stream holds a whole frame not yet decoded. */
    public boolean isReady(OnlineStream stream) {
        synchronized (stream) {
            return stream.pending.length >= frameLength(stream);
        }
    }

    /** Decodes the stream's whole frames, spotting its keyword once enough speech is heard. */
    public void decode(OnlineStream stream) {
        synchronized (stream) {
            int frame = frameLength(stream);
            double frameSeconds = frame / (double) stream.sampleRate;
            int start = 0;
            for (; start + frame <= stream.pending.length; start += frame) {
                double sum = 0;
                for (int i = start; i < start + frame; i++) {
                    sum += stream.pending[i] * stream.pending[i];
                }
                if (Math.sqrt(sum / frame) >= minRms) {
                    stream.speechSeconds += frameSeconds;
                    stream.pauseSeconds = 0;
                } else {
                    stream.pauseSeconds += frameSeconds;
                    if (stream.pauseSeconds > MAX_PAUSE_SECONDS) {
                        stream.speechSeconds = 0;
                    }
                }
                if (stream.speechSeconds >= MIN_SPEECH_SECONDS) {
                    stream.spotted = stream.keyword;
                }
            }
            stream.pending = Arrays.copyOfRange(stream.pending, start, stream.pending.length);
        }
    }

    /** Returns what the stream has spotted since its last reset. */
    public KeywordSpotterResult getResult(OnlineStream stream) {
        synchronized (stream) {
            return new KeywordSpotterResult(stream.spotted);
        }
    }

    /** Forgets what the stream has spotted and heard, so that the keyword must be heard anew. */
    public void reset(OnlineStream stream) {
        synchronized (stream) {
            stream.spotted = "";
            stream.speechSeconds = 0;
            stream.pauseSeconds = 0;
        }
    }

    /** Releases the spotter; it holds nothing native. */
    public void release() {
    }

    private static int frameLength(OnlineStream stream) {
        return Math.max(1, stream.sampleRate / 100);
    }

    /**
     * Returns the first keyword of keywords-file text: a line's phrase after '@', or else its
     * tokens without the ":boost" and "#threshold" ones; "" when there is none.
     */
    private static String firstKeyword(String text) {
        for (String line : text.split("\n")) {
            int at = line.indexOf('@');
            if (at >= 0) {
                String phrase = line.substring(at + 1).trim();
                if (!phrase.isEmpty()) {
                    return phrase;
                }
                line = line.substring(0, at);
            }
            StringBuilder tokens = new StringBuilder();
            for (String token : line.trim().split("\\s+")) {
                if (!token.isEmpty() && !token.startsWith(":") && !token.startsWith("#")) {
                    tokens.append(tokens.length() == 0 ? "" : " ").append(token);
                }
            }
            if (tokens.length() > 0) {
                return tokens.toString();
            }
        }
        return "";
    }

    private static String read(AssetManager assetManager, String file) {
        try (InputStream in = assetManager != null ? assetManager.open(file) : new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read keywords file " + file, e);
        }
    }
}
