// Stand-in for the tree-view library's TreeStateManager (pl.polidea.treeview), which no
// registry serves: written from this project's callers, with only what they use.
package pl.polidea.treeview.widget;

import android.database.DataSetObserver;

import java.io.Serializable;
import java.util.List;

/** The tree's nodes and which of them are expanded; a null id stands for the whole tree. */
public interface TreeStateManager<T> extends Serializable {
	/** Adds child as the last child of parent, or as a top-level node when parent is null. */
	void addChild(T parent, T child);

	TreeNodeInfo<T> getNodeInfo(T id);

	/** The nodes a list shows, in order: each top-level node and the children of expanded nodes. */
	List<T> getVisibleList();

	void expandDirectChildren(T id);

	void expandEverythingBelow(T id);

	void collapseChildren(T id);

	/** Told whenever the tree or its expanded state changes. */
	void registerDataSetObserver(DataSetObserver observer);
}
