// Stand-in for the tree-view library's TreeBuilder (pl.polidea.treeview), which no
// registry serves: written from this project's callers, with only what they use.
package pl.polidea.treeview.widget;

import java.util.ArrayList;
import java.util.List;

/** Builds a tree from nodes given in display order, each with its level. */
public class TreeBuilder<T> {
	private final TreeStateManager<T> manager;
	/** The last node added at each level: the parent of the next node one level deeper. */
	private final List<T> lastAtLevel = new ArrayList<T>();

	public TreeBuilder(final TreeStateManager<T> manager) {
		this.manager = manager;
	}

	public void sequentiallyAddNextNode(final T id, final int level) {
		manager.addChild(level == 0 ? null : lastAtLevel.get(level - 1), id);
		while (lastAtLevel.size() > level) {
			lastAtLevel.remove(lastAtLevel.size() - 1);
		}
		lastAtLevel.add(id);
	}
}
