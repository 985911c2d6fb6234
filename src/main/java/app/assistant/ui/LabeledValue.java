/*
 * Immutable pairing of an int value with its display label.
 */
package app.assistant.ui;

public final class LabeledValue {
    public final int value;
    public final String label;

    public LabeledValue(int value, String label) {
        this.value = value;
        this.label = label;
    }
}
