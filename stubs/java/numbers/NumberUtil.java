/*
 * Stand-in (stubs/java) for a digit-accumulating helper that the build tool outlined out of
 * fastjson2's date checks; only the merged fastjson2 code in
 * ai.norsatix.assistant.ui.RecyclerView.ValueValidator uses it, and no job runs through it.
 */
package numbers;

/** Digit arithmetic. */
public final class NumberUtil {
    private NumberUtil() {
    }

    /** Adds the digit character's value, less zero, times the multiplier to the sum. */
    public static int addDigit(char digit, int zero, int multiplier, int sum) {
        return (digit - zero) * multiplier + sum;
    }
}
