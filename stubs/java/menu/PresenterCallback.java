/*
 * Stand-in (stubs/java) for appcompat's internal MenuPresenter.Callback, which no registry serves
 * as a public class; only the merged library code in app.adapter.TaggedAdapter uses it, and no
 * feature runs through it.
 */
package menu;

/** Hears a menu presenter's menus close and submenus open. */
public interface PresenterCallback {
    void dispatchMenuVisibility(MenuModel menu, boolean visible);

    boolean onMenuChanged(MenuModel subMenu);
}
