/*
 * Stand-in (stubs/java) for the member-less marker type of a library merged into the app (not
 * identified; nothing served carries it). Only the unused marker interfaces in app.marker extend
 * it, and no feature runs through them.
 */
package base;

/** Marker type with no members. */
public interface Marker {
}
