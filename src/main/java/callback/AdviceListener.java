/*
 * Declares the one callback a suggestion list uses, typed by what it hands back.
 */
package callback;

/**
 * Receives the suggestion a user tapped in a suggestion list: a DialogContext for the health
 * advice list (DialogContextAdapter), a question String for the diet questions (AdviceAdapter).
 */
public interface AdviceListener<T> {
    void onAdviceClick(T advice);
}
