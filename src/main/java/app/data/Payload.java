/*
 * A concrete BaseData subtype that adds no fields or behavior of its own.
 */
package app.data;

import model.BaseData;

public class Payload extends BaseData {
}
