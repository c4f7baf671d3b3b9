// Stand-in for the tree-view library's TreeNodeInfo (pl.polidea.treeview), which no
// registry serves: written from this project's callers, with only what they use.
package pl.polidea.treeview.widget;

/** What the tree knows of one node at the time it was asked. */
public class TreeNodeInfo<T> {
	public final T id;
	public final int level;
	public final boolean withChildren;
	public final boolean expanded;

	public TreeNodeInfo(final T id, final int level, final boolean withChildren, final boolean expanded) {
		this.id = id;
		this.level = level;
		this.withChildren = withChildren;
		this.expanded = expanded;
	}
}
