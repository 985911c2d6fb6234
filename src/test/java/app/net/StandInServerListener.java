/*
 * Hooks the start of the whole JUnit run and calls StubServer.shared there, so its side effects
 * happen once, ahead of every test class.
 */
package app.net;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubs.server.StubServer;

/**
 * Starts the stand-in server before any test class loads the app, so that ApiEndpoints reads
 * its address from the "assistant.server" setting (registered in the pom's surefire config).
 */
public class StandInServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StubServer.shared();
    }
}
