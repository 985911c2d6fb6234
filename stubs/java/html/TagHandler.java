/*
 * Stand-in (stubs/java) for Markwon's HTML tag handler (io.noties.markwon.html.TagHandler, from the
 * markwon html module, which is not served); only the merged Markwon code in
 * app.listeners.WrappedListener (putIfAbsentAll) uses it, and no feature runs through it.
 */
package html;

import java.util.Collection;

/** Handles the HTML tags it names. */
public interface TagHandler {
    /** Tag names this handler handles. */
    Collection<String> supportedTags();
}
