package app.drawer.menu;

import java.util.ArrayList;
import java.util.List;

public class MenuGroup
{
	public String title = "";
	public int index = 0;
	/**
	 * Insertion order here sets each child's order value.
	 */
	public final List<ShortcutItem> children = new ArrayList<>();
	
	public MenuGroup( final DrawerMenu ownerMenu, final String title )
	{
		this.title = title;
	}
	
	// Links the child back to this group and stores its 1-based position.
	public void addChild( ShortcutItem child )
	{
		children.add( child );
		child.badge = this;
		child.order = children.size();
	}
}
