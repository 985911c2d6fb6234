/*
 * Stand-in (stubs/java) for fastjson2's JSONException under the name the merged fastjson2 code in
 * ai.norsatix.assistant.ui.RecyclerView (ValueValidator, ObjectConverter, TaskFunction) uses; it is
 * the served com.alibaba.fastjson2.JSONException. No job runs through those cases.
 */
package errors;

import com.alibaba.fastjson2.JSONException;

/** A JSON conversion failed. */
public class ConversionException extends JSONException {
    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
