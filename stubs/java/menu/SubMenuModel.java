/*
 * Stand-in (stubs/java) for appcompat's internal SubMenuBuilder, which no registry serves as a
 * public class; only the merged library code in app.adapter.TaggedAdapter uses it, and no feature
 * runs through it.
 */
package menu;

/** A submenu: its parent menu and the item that opens it. */
public class SubMenuModel extends MenuModel {
    /**
     * getRoot ignores parent here and reads the inherited root; SubMenuBuilder gives its parent's
     * root menu.
     */
    public MenuModel parent;
    public Item item;

    /** The item that opens a submenu. */
    public static final class Item {
        public int id;
    }
}
