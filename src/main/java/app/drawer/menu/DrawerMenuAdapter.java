/*
 * Feeds an expandable list with the drawer menu. Each MenuGroup supplies a header row, and its
 * ShortcutItem children supply item rows. Rows are inflated once and reused through convertView,
 * then refilled from the item at the requested position. Positions double as ids, so counts and
 * lookups always reflect the current contents of the shared groups list.
 */
package app.drawer.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import java.util.List;

public class DrawerMenuAdapter extends BaseExpandableListAdapter
{
	public final Context context;
	public final List<MenuGroup> groups;
	
	public DrawerMenuAdapter( Context context, List<MenuGroup> groups )
	{
		this.context = context;
		this.groups = groups;
	}

	@Override
	public Object getChild( int groupPosition, int childPosition )
	{
		// Positions outside either list make List.get throw, so callers must stay within
		// getGroupCount and getChildrenCount.
		return groups
				.get( groupPosition ).children
				.get( childPosition );
	}

	@Override
	public long getChildId( int groupPosition, int childPosition )
	{
		// Ids are positions, not item identities, which is why hasStableIds reports false;
		// reordering children changes their ids.
		return childPosition;
	}
	
	@Override
	public View getChildView( final int groupPosition, 
							  final int childPosition, 
							  final boolean isLastChild, 
							  View convertView, 
							  ViewGroup parent )
	{
		ShortcutItem child = (ShortcutItem) getChild( groupPosition, childPosition );

		// A null child returns the incoming view unchanged, which is itself null when no row is
		// being recycled.
		if(child == null) return convertView;
		
		if( convertView == null )
		{
			LayoutInflater inf = (LayoutInflater) context
					.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			// Inflating with a null parent gives the row no parent layout params; the same path
			// runs for every fresh row.
			convertView = inf.inflate( R.layout.row_menu_drawer_item, null );
		}
		
		ImageView imageView = (ImageView) convertView.findViewById( R.id.img_menu_drawer_item );
		TextView textView = (TextView) convertView.findViewById( R.id.txt_menu_drawer_desc );
		ImageView shortcutView = (ImageView) convertView.findViewById( R.id.txt_menu_drawer_atalho );
		// The listener is reassigned on every bind because recycled rows would otherwise keep the
		// previous child's shortcut action.
		shortcutView.setOnClickListener( child.defaultClickListener );

		imageView.setImageResource( child.iconRes );
		textView.setText( child.label );
		// The tag lets click handlers on the row recover the ShortcutItem it currently shows.
		convertView.setTag( child );
		
		return convertView;
	}

	@Override
	public int getChildrenCount( int groupPosition )
	{
		return groups.get( groupPosition ).children.size();
	}

	@Override
	public Object getGroup( int groupPosition )
	{
		// Returns the header string rather than the MenuGroup, so callers of getGroup cannot reach
		// the children through it.
		return groups.get( groupPosition ).title;
	}

	@Override
	public int getGroupCount()
	{
		return groups.size();
	}

	@Override
	public long getGroupId( int groupPosition )
	{
		return groupPosition;
	}

	@Override
	public View getGroupView( int groupPosition, 
							  boolean isExpanded, 
							  View convertView, 
							  ViewGroup parent )
	{
		String headerTitle = groups.get( groupPosition ).title;
		
		if( convertView == null )
		{
			LayoutInflater inf = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inf.inflate( R.layout.row_menu_drawer_group, null );
		}
		
		// The group layout reuses the same text view id as the item layout.
		TextView txtMenuDrawerHeader = (TextView) convertView.findViewById( R.id.txt_menu_drawer_desc );
		txtMenuDrawerHeader.setText( headerTitle );
		
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable( int groupPosition, int childPosition )
	{
		return true;
	}
}
