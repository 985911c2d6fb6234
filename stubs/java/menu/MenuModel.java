/*
 * Stand-in (stubs/java) for appcompat's internal MenuBuilder, which no registry serves as a public
 * class; only the merged library code in app.adapter.TaggedAdapter uses it, and no feature runs
 * through it.
 */
package menu;

/** A menu that belongs to a root menu and can be closed. */
public class MenuModel {
    public MenuModel root;
    public boolean closed;

    /** The outermost menu this one belongs to: itself when it has none. */
    public MenuModel getRoot() {
        return root != null ? root : this;
    }

    /** Closes the menu; allMenusAreClosing is false when only this menu goes. */
    public void close(boolean allMenusAreClosing) {
        // Only marks it closed; MenuBuilder's close also notifies its presenters.
        closed = true;
    }
}
