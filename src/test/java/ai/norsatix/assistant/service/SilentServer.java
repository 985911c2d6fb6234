/*
 * Helper that opens a speech WebSocket against a local server socket that never replies, then
 * waits until the listener reacts with a toast. It temporarily swaps the shared HTTP client for
 * one with a 300 ms read timeout, so the failure surfaces quickly, and always restores the
 * original.
 */
package ai.norsatix.assistant.service;

import static ai.norsatix.assistant.Await.until;

import android.content.ContextWrapper;

import app.listeners.SpeechSocketListener;
import app.net.HttpUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;

import org.robolectric.shadows.ShadowToast;

/** A server that takes the connection and never answers the upgrade, so the socket's read times out. */
final class SilentServer {
    /**
     * Never instantiated; only the static method is used.
     */
    private SilentServer() {
    }

    /**
     * Opens a socket with a SpeechSocketListener of mode for service, which store keeps as the
     * service's socket under its lock, and waits for a toast.
     */
    static void connectAndAwaitToast(ContextWrapper service, int mode, Consumer<WebSocket> store) throws IOException {
        HttpUtil.getInstance();
        // The shared client is kept so the finally block can restore it for every later test.
        OkHttpClient shared = HttpUtil.client;
        // Port 0 picks any free port on loopback; the socket is never accepted, but the OS still
        // completes the TCP connect into the backlog of 1, so the client connects and then hears
        // nothing.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // newBuilder keeps the shared client's other settings and changes only the read
            // timeout, so the silent upgrade fails after 300 ms.
            HttpUtil.client = shared.newBuilder().readTimeout(300, TimeUnit.MILLISECONDS).build();
            // The socket is stored while holding the service's monitor, which is the lock the
            // method's contract says guards the service's socket.
            synchronized (service) {
                store.accept(HttpUtil.openWebSocket("ws://127.0.0.1:" + silent.getLocalPort() + "/", new SpeechSocketListener(service, "你好", mode)));
            }
            // Any toast counts; the caller checks its text.
            until(() -> ShadowToast.shownToastCount() > 0);
        } finally {
            // Restored even when the wait fails, so a short timeout never leaks into other tests.
            HttpUtil.client = shared;
        }
    }
}
