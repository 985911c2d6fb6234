/*
 * Stand-in (stubs/java) for appcompat's internal ActionMenuPresenter, which no registry serves as a
 * public class; only the merged library code in app.adapter.TaggedAdapter uses it, and no feature
 * runs through it.
 */
package widget;

import menu.MenuModel;
import menu.PresenterCallback;

/** Presents a menu and reports to its callback. */
public class MenuPresenter {
    public PresenterCallback callback;
    public MenuModel menu;
    public int openSubMenuId;
    public boolean overflowShowing;

    public boolean isOverflowShowing() {
        // Reads the field as set; ActionMenuPresenter asks its overflow popup whether it is
        // showing.
        return overflowShowing;
    }
}
