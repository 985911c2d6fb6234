package floatwindow;

/**
 * Implemented by the owner of the float window (FloatWindowService) to receive its events.
 */
public interface FloatWindowListener {
}
