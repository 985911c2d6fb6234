/*
 * Stand-in (stubs/java) for the value type of a library merged into the app (not identified;
 * nothing served carries it). Only the unused app.data.IntValue implements it, and no feature runs
 * through it.
 */
package values;

/** A held value; declares no members. */
public interface DataValue {
}
