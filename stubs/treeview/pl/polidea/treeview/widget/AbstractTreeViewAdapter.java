// Stand-in for the tree-view library's AbstractTreeViewAdapter (pl.polidea.treeview),
// which no registry serves: written from this project's callers, with only what they use.
package pl.polidea.treeview.widget;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** Lists the visible nodes of a tree, each row indented by its level; its item id is the node id. */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
	private final Activity activity;
	private final TreeStateManager<T> manager;
	private List<T> visible;

	public AbstractTreeViewAdapter(final Activity activity, final TreeStateManager<T> manager) {
		this.activity = activity;
		this.manager = manager;
		visible = manager.getVisibleList();
		manager.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				visible = manager.getVisibleList();
				notifyDataSetChanged();
			}
		});
	}

	public Activity getActivity() {
		return activity;
	}

	/** A new row for a node; updateView then fills it. */
	public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

	@Override
	public int getCount() {
		return visible.size();
	}

	@Override
	public Object getItem(final int position) {
		return visible.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return ((Number) visible.get(position)).longValue();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final TreeNodeInfo<T> info = manager.getNodeInfo(visible.get(position));
		final View view = updateView(convertView == null ? getNewChildView(info) : convertView, info);
		final int indent = (int) (24 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(indent * info.level, 0, 0, 0);
		return view;
	}

	/** Expands a collapsed group row, collapses an expanded one; a leaf stays as it is. */
	void toggle(final int position) {
		final TreeNodeInfo<T> info = manager.getNodeInfo(visible.get(position));
		if (info.withChildren) {
			if (info.expanded) {
				manager.collapseChildren(info.id);
			} else {
				manager.expandDirectChildren(info.id);
			}
		}
	}
}
