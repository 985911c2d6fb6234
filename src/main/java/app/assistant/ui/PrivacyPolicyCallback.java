/*
 * Receives the user's choice from the privacy policy dialog's buttons.
 */
package app.assistant.ui;

public interface PrivacyPolicyCallback {
    void onAgree();

    void onDisagree();
}
