/*
 * Holds one static instance with public maps, a DispatchHandler and state.
 */
package app.dispatch;

import java.util.HashMap;

public final class ConfigHolder
{
    public static ConfigHolder instance;
    public HashMap model;
    public HashMap extras;
    public DispatchHandler handler;
    public Object state;
}
