/*
 * Stand-in (stubs/java) for a library's value-transformer callback; the library is not identified
 * and nothing served carries it. Only the merged library code in TaskFunction (default case) uses
 * it, and no job runs through it.
 */
package transform;

/** Transforms one value into another. */
public interface Transformer {
    /** Returns the transformed value. */
    Object transform(Object value);
}
