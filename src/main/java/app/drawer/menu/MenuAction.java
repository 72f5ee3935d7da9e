package app.drawer.menu;

/**
 * Marks the host of the drawer menu (MainActivity). DrawerMenu keeps it as its callbacks; no
 * method is called on it.
 */
public interface MenuAction {
}
