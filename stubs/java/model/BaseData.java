/*
 * Stand-in (stubs/java) for the data base class of a library merged into the app (not identified;
 * nothing served carries it). Only the unused app.data.Payload extends it, and no feature runs
 * through it.
 */
package model;

/** Base of data holders; declares no members. */
public class BaseData {
}
