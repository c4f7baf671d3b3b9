// Stand-in for the tree-view library's TreeViewList (pl.polidea.treeview), which no
// registry serves: written from this project's callers, with only what they use.
package pl.polidea.treeview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView of an AbstractTreeViewAdapter; a click on a group row expands or collapses it. */
public class TreeViewList extends ListView {
	private boolean collapsible = true;

	public TreeViewList(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener((parent, view, position, id) -> {
			if (collapsible) {
				((AbstractTreeViewAdapter<?>) getAdapter()).toggle(position);
			}
		});
	}

	public void setCollapsible(final boolean collapsible) {
		this.collapsible = collapsible;
	}
}
