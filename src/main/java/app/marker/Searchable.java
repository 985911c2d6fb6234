/*
 * Empty Marker subinterface that declares no methods of its own.
 */
package app.marker;

import base.Marker;

public interface Searchable extends Marker {
}
