// Stand-in for the tree-view library's InMemoryTreeStateManager (pl.polidea.treeview),
// which no registry serves: written from this project's callers, with only what they use.
package pl.polidea.treeview.widget;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A tree kept in memory; a node shows its children once added, until it is collapsed. */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {
	private static final long serialVersionUID = 1L;

	private final Map<T, List<T>> children = new HashMap<T, List<T>>();
	private final Map<T, Integer> levels = new HashMap<T, Integer>();
	private final Set<T> collapsed = new HashSet<T>();
	private transient List<DataSetObserver> observers;

	public InMemoryTreeStateManager() {
		children.put(null, new ArrayList<T>());
	}

	@Override
	public void addChild(final T parent, final T child) {
		children.get(parent).add(child);
		children.put(child, new ArrayList<T>());
		levels.put(child, parent == null ? 0 : levels.get(parent) + 1);
		changed();
	}

	@Override
	public TreeNodeInfo<T> getNodeInfo(final T id) {
		return new TreeNodeInfo<T>(id, levels.get(id), !children.get(id).isEmpty(), !collapsed.contains(id));
	}

	@Override
	public List<T> getVisibleList() {
		final List<T> visible = new ArrayList<T>();
		addVisible(null, visible);
		return visible;
	}

	private void addVisible(final T id, final List<T> visible) {
		if (!collapsed.contains(id)) {
			for (final T child : children.get(id)) {
				visible.add(child);
				addVisible(child, visible);
			}
		}
	}

	@Override
	public void expandDirectChildren(final T id) {
		collapsed.remove(id);
		changed();
	}

	@Override
	public void expandEverythingBelow(final T id) {
		setCollapsed(id, false);
		changed();
	}

	@Override
	public void collapseChildren(final T id) {
		if (id == null) {
			for (final T child : children.get(null)) {
				setCollapsed(child, true);
			}
		} else {
			setCollapsed(id, true);
		}
		changed();
	}

	private void setCollapsed(final T id, final boolean collapse) {
		if (collapse) {
			collapsed.add(id);
		} else {
			collapsed.remove(id);
		}
		for (final T child : children.get(id)) {
			setCollapsed(child, collapse);
		}
	}

	@Override
	public void registerDataSetObserver(final DataSetObserver observer) {
		if (observers == null) {
			observers = new ArrayList<DataSetObserver>();
		}
		observers.add(observer);
	}

	private void changed() {
		if (observers != null) {
			for (final DataSetObserver observer : observers) {
				observer.onChanged();
			}
		}
	}
}
