/*
 * Stand-in (stubs/java) for appcompat's internal Toolbar menu callback, which no registry serves as
 * a public class; only the merged library code in app.adapter.TaggedAdapter uses it, and no feature
 * runs through it.
 */
package widget;

import android.view.MenuItem;

import menu.MenuModel;

/** Hears a toolbar menu's item clicks. */
public interface ToolbarCallback {
    boolean onMenuItemClick(MenuModel menu, MenuItem menuItem);
}
