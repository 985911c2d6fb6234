/*
 * Stand-in (stubs/java) for the item type of an unidentified library's item array; only the merged
 * library code in app.codec.util.Payload (its array constructor) names it, and no feature runs
 * through it.
 */
package p1;

/** An item; declares no members. */
public class g_2 {
}
