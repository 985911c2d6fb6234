/*
 * Applies an operation picked by kind that combines the bound target with the argument: a keyed
 * lookup into a JSON object, a reflective method call, a class-name match, a reflective
 * constructor call, or a Transformer call. The roles differ by kind: for kinds 1 and 3 the target
 * is the reflective member and o is its receiver or argument, while in the default branch o is the
 * Transformer and target is what it transforms.
 */
package ai.norsatix.assistant.ui.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import com.alibaba.fastjson2.JSONException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Function;

import transform.Transformer;

/**
 * Shared function bound to {@link #target}; the operation is selected by {@link #kind}.
 */
public final class TaskFunction implements Function {
    public final int kind;
    public final Object target;

    public TaskFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0:
                // A missing key gives null; a present key must hold a nested object, which is
                // mapped to WeatherItemInfo.
                return ((JSONObject) this.target).containsKey(o) ? ((JSONObject) this.target).getJSONObject((String) o).toJavaObject(WeatherItemInfo.class) : null;
            case 1:
                {
                    Method method = (Method) this.target;
                    try {
                        // Calls a no-argument method on o, where a null argument array counts as
                        // empty. Any failure, including one thrown by the method, becomes
                        // JSONException.
                        return method.invoke(o, (Object[]) null);
                    } catch (Throwable e) {
                        throw new JSONException("create instance error", e);
                    }
                }
            case 2:
                {
                    Class type = (Class) this.target;
                    String name = (String) o;
                    // Matches on the fully qualified name: with String.class as target,
                    // "java.lang.String" returns the class, and "String" returns null.
                    return !type.getName().equals(name) ? null : type;
                }
            case 3:
                {
                    Constructor constructor = (Constructor) this.target;
                    try {
                        // Calls a one-argument constructor with o; the three reflective failures
                        // are rethrown as JSONException.
                        return constructor.newInstance(o);
                    } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                        throw new JSONException("create JSONObject1 error");
                    }
                }
            default:
                {
                    return ((Transformer) o).transform(target);
                }
        }
    }
}
