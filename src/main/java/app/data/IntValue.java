/*
 * Holds a single immutable int so it can travel as a DataValue.
 */
package app.data;

import values.DataValue;

public final class IntValue implements DataValue {

    public final int value;

    public IntValue(int value) {
        this.value = value;
    }

}
