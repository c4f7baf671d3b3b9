/*
 * Supplies the rows of the decode-type tree. getNewChildView inflates an empty row and updateView
 * fills it for one node, taking the title from names and the tick from selected. Both collections
 * are kept by reference and not copied, so a tick made in a row changes the caller's own set.
 */
package com.wellaza.barcodescanner.client;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Map;
import java.util.Set;

import pl.polidea.treeview.widget.AbstractTreeViewAdapter;
import pl.polidea.treeview.widget.TreeNodeInfo;
import pl.polidea.treeview.widget.TreeStateManager;

/**
 * The decode-type tree's adapter: a row shows the node's title and a check box
 * that is ticked while the node id is in the selected set.
 */
public class SimpleStandardAdapter extends AbstractTreeViewAdapter<Long> {

	/**
	 * Maps a node id to its row title. An id with no entry gives null, which a TextView shows as
	 * empty text.
	 */
	private final Map<Long, String> names;
	/**
	 * Holds the ids of ticked nodes. updateView reads it to set each box, and the box listener
	 * adds and removes ids in it.
	 */
	private final Set<Long> selected;

	public SimpleStandardAdapter(final Activity activity, final Map<Long, String> names,
			final Set<Long> selected, final TreeStateManager<Long> treeStateManager) {
		super(activity, treeStateManager);
		this.names = names;
		this.selected = selected;
	}

	@Override
	public View getNewChildView(final TreeNodeInfo<Long> treeNodeInfo) {
		return getActivity().getLayoutInflater().inflate(R.layout.preferences_decode_type_row, null);
	}

	@Override
	public View updateView(final View view, final TreeNodeInfo<Long> treeNodeInfo) {
		final Long id = treeNodeInfo.id;
		((TextView) view.findViewById(R.id.preferences_decode_type_row_title)).setText(names.get(id));
		final CheckBox box = view.findViewById(R.id.preferences_decode_type_row_checkbox);
		// A reused row still carries the listener of the node it last showed. Without this line,
		// setChecked would fire that listener and add or remove the older node's id.
		box.setOnCheckedChangeListener(null);
		box.setChecked(selected.contains(id));
		// The lambda captures this call's id, so ticks go to the node the row shows now.
		box.setOnCheckedChangeListener((button, isChecked) -> {
			if (isChecked) {
				selected.add(id);
			} else {
				selected.remove(id);
			}
		});
		return view;
	}
}
