/*
 * Shows the barcode types the scanner can decode as a three-group tree of check boxes and stores
 * each tick as a boolean in a private SharedPreferences file. onCreate first maps each preference
 * key to its localized title and back. It then builds tree nodes with ids 0 to 33 through addNode,
 * which records each node's title in preferenceNames and adds its id to selected when the stored
 * value, or the default from PreferenceDefaultValue, is true. The adapter receives those two
 * static collections and the tree state manager, and onPause writes every id's tick back under the
 * key found by looking up its title. Only the tree manager and the collapsible flag go into the
 * saved-instance Bundle, so on recreation the titles and ticks are rebuilt from the stored
 * preferences in the same id order.
 */
package com.wellaza.barcodescanner.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.polidea.treeview.widget.InMemoryTreeStateManager;
import pl.polidea.treeview.widget.TreeBuilder;
import pl.polidea.treeview.widget.TreeNodeInfo;
import pl.polidea.treeview.widget.TreeStateManager;
import pl.polidea.treeview.widget.TreeViewList;

/**
 * Activity hosting the decode-type tree. All of its mapping and selection state is static, so it
 * is shared by every instance of this activity and lasts as long as the process does.
 */
public class PreferencesDecodeTypeActivity extends Activity {

	/**
	 * Name of the SharedPreferences file holding one boolean per preference key; onCreate opens it
	 * in MODE_PRIVATE.
	 */
	public final static String DECODE_PREFS_NAME = "decodingtypes";
	/**
	 * Maps a tree node id to the localized title shown for it. Only addNode fills it, and its
	 * entries are what onPause walks when saving.
	 */
	private static final Map<Long, String> preferenceNames = new HashMap<Long, String>();
	/**
	 * Ids of the ticked nodes. addNode only ever adds to it, and onPause saves true for an id
	 * exactly when the id is in this set at that moment.
	 */
	private static final Set<Long> selected = new HashSet<Long>();
	/**
	 * Maps a localized title back to its preference key. onPause relies on it to turn a node's
	 * title into its key, so two keys whose titles read the same would share one entry, and the
	 * later put would decide which key both nodes are saved under.
	 */
	private static final Map<String, String> DescriptionToPreference = new HashMap<String, String>();
	/**
	 * Maps a preference key to its localized title and is read by addNode. It is rebuilt from the
	 * current string resources on each onCreate, so titles follow the active language.
	 */
	private static final Map<String, String> PreferenceToDescription = new HashMap<String, String>();
	/**
	 * Default tick for each of the 34 keys, used when the preferences file has no value for a key.
	 * addNode unboxes the looked-up value, so every key passed to addNode needs an entry here.
	 */
	public static final Map<String, Boolean> PreferenceDefaultValue = new HashMap<String, Boolean>();
	static{
		// The 1D and Postal group keys default to false and the 2D group key to true; the children
		// each carry their own default.
		PreferenceDefaultValue.put("preferences_decode_1D_title", false);
		PreferenceDefaultValue.put("preferences_decode_ADD2_title", false);
		PreferenceDefaultValue.put("preferences_decode_ADD5_title", false);
		PreferenceDefaultValue.put("preferences_decode_BCDMatrix_title", true);
		PreferenceDefaultValue.put("preferences_decode_Codabar_title", false);
		PreferenceDefaultValue.put("preferences_decode_Code_128_title", true);
		PreferenceDefaultValue.put("preferences_decode_Code_32_title", true);
		PreferenceDefaultValue.put("preferences_decode_Code_39_title", true);
		PreferenceDefaultValue.put("preferences_decode_Code_39_Extended_title", true);
		PreferenceDefaultValue.put("preferences_decode_Code_93_title", true);
		PreferenceDefaultValue.put("preferences_decode_Code_93_Extended_title", true);
		PreferenceDefaultValue.put("preferences_decode_Datalogic2of5_title", false);
		PreferenceDefaultValue.put("preferences_decode_EAN_128_title", true);
		PreferenceDefaultValue.put("preferences_decode_EAN_13_title", true);
		PreferenceDefaultValue.put("preferences_decode_EAN_8_title", true);
		PreferenceDefaultValue.put("preferences_decode_IATA2of5_title", false);
		PreferenceDefaultValue.put("preferences_decode_Industry2of5_title", false);
		PreferenceDefaultValue.put("preferences_decode_ITF_title", false);
		PreferenceDefaultValue.put("preferences_decode_Inverted2of5_title", false);
		PreferenceDefaultValue.put("preferences_decode_Matrix2of5_title", false);
		PreferenceDefaultValue.put("preferences_decode_Patch_Code_title", false);
		PreferenceDefaultValue.put("preferences_decode_UPC_A_title", true);
		PreferenceDefaultValue.put("preferences_decode_UPC_E_title", true);
		PreferenceDefaultValue.put("preferences_decode_2D_title", true);
		PreferenceDefaultValue.put("preferences_decode_Aztec_title", true);
		PreferenceDefaultValue.put("preferences_decode_Data_Matrix_title", true);
		PreferenceDefaultValue.put("preferences_decode_PDF417_title", true);
		PreferenceDefaultValue.put("preferences_decode_QR_title", true);
		PreferenceDefaultValue.put("preferences_decode_GS1_title", true);
		PreferenceDefaultValue.put("preferences_decode_Postal_title", false);
		PreferenceDefaultValue.put("preferences_decode_Australian_Post_title", false);
		PreferenceDefaultValue.put("preferences_decode_Intelligent_Mail_title", false);
		PreferenceDefaultValue.put("preferences_decode_Post_Net_title", false);
		PreferenceDefaultValue.put("preferences_decode_Royal_Post_title", false);
	}
	

	/**
	 * Looked up in the inflated layout in onCreate; setCollapsible needs it to be set.
	 */
	private TreeViewList treeView;

	/**
	 * Created once per onCreate over the shared static map and set together with the current
	 * manager.
	 */
	private SimpleStandardAdapter simpleAdapter;
	/**
	 * Holds the tree's structure and expand/collapse state. It is either built fresh in onCreate
	 * or taken back from the saved Bundle, and it is shared with the adapter and the menu
	 * handlers.
	 */
	private TreeStateManager<Long> manager = null;
	/**
	 * Whether the tree lets nodes collapse: true for a fresh tree, restored from the Bundle
	 * otherwise, and saved in onSaveInstanceState.
	 */
	private boolean collapsible;
	/**
	 * Opened in onCreate. addNode, onPause and savePreferences all use it, so none of them may run
	 * before onCreate assigns it.
	 */
	private SharedPreferences sharedPrefs = null;
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both maps are cleared and refilled on every create, so titles from an earlier language
		// do not stay behind as extra keys next to the new ones.
		DescriptionToPreference.clear();
		PreferenceToDescription.clear();
		// Each of the 34 string resources is read once per map. The two blocks must list the same
		// keys so that a title found through PreferenceToDescription maps back to its own key in
		// DescriptionToPreference.
		DescriptionToPreference.put(getString(R.string.preferences_decode_1D_title),"preferences_decode_1D_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_ADD2_title),"preferences_decode_ADD2_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_ADD5_title),"preferences_decode_ADD5_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_BCDMatrix_title),"preferences_decode_BCDMatrix_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Codabar_title),"preferences_decode_Codabar_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Code_128_title),"preferences_decode_Code_128_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Code_32_title),"preferences_decode_Code_32_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Code_39_title),"preferences_decode_Code_39_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Code_39_Extended_title),"preferences_decode_Code_39_Extended_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Code_93_title),"preferences_decode_Code_93_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Code_93_Extended_title),"preferences_decode_Code_93_Extended_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Datalogic2of5_title),"preferences_decode_Datalogic2of5_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_EAN_128_title),"preferences_decode_EAN_128_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_EAN_13_title),"preferences_decode_EAN_13_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_EAN_8_title),"preferences_decode_EAN_8_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_GS1_title),"preferences_decode_GS1_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_IATA2of5_title),"preferences_decode_IATA2of5_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Industry2of5_title),"preferences_decode_Industry2of5_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_ITF_title),"preferences_decode_ITF_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Inverted2of5_title),"preferences_decode_Inverted2of5_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Matrix2of5_title),"preferences_decode_Matrix2of5_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Patch_Code_title),"preferences_decode_Patch_Code_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_UPC_A_title),"preferences_decode_UPC_A_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_UPC_E_title),"preferences_decode_UPC_E_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_2D_title),"preferences_decode_2D_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_QR_title),"preferences_decode_QR_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Data_Matrix_title),"preferences_decode_Data_Matrix_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Aztec_title),"preferences_decode_Aztec_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_PDF417_title),"preferences_decode_PDF417_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Postal_title),"preferences_decode_Postal_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Australian_Post_title),"preferences_decode_Australian_Post_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Intelligent_Mail_title),"preferences_decode_Intelligent_Mail_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Post_Net_title),"preferences_decode_Post_Net_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Royal_Post_title),"preferences_decode_Royal_Post_title");
		// Reverse direction of the block above; addNode reads this map to pick each node's title.
		PreferenceToDescription.put("preferences_decode_1D_title",getString(R.string.preferences_decode_1D_title));
		PreferenceToDescription.put("preferences_decode_ADD2_title",getString(R.string.preferences_decode_ADD2_title));
		PreferenceToDescription.put("preferences_decode_ADD5_title",getString(R.string.preferences_decode_ADD5_title));
		PreferenceToDescription.put("preferences_decode_BCDMatrix_title",getString(R.string.preferences_decode_BCDMatrix_title));
		PreferenceToDescription.put("preferences_decode_Codabar_title",getString(R.string.preferences_decode_Codabar_title));
		PreferenceToDescription.put("preferences_decode_Code_128_title",getString(R.string.preferences_decode_Code_128_title));
		PreferenceToDescription.put("preferences_decode_Code_32_title",getString(R.string.preferences_decode_Code_32_title));
		PreferenceToDescription.put("preferences_decode_Code_39_title",getString(R.string.preferences_decode_Code_39_title));
		PreferenceToDescription.put("preferences_decode_Code_39_Extended_title",getString(R.string.preferences_decode_Code_39_Extended_title));
		PreferenceToDescription.put("preferences_decode_Code_93_title",getString(R.string.preferences_decode_Code_93_title));
		PreferenceToDescription.put("preferences_decode_Code_93_Extended_title",getString(R.string.preferences_decode_Code_93_Extended_title));
		PreferenceToDescription.put("preferences_decode_Datalogic2of5_title",getString(R.string.preferences_decode_Datalogic2of5_title));
		PreferenceToDescription.put("preferences_decode_EAN_128_title",getString(R.string.preferences_decode_EAN_128_title));
		PreferenceToDescription.put("preferences_decode_EAN_13_title",getString(R.string.preferences_decode_EAN_13_title));
		PreferenceToDescription.put("preferences_decode_EAN_8_title",getString(R.string.preferences_decode_EAN_8_title));
		PreferenceToDescription.put("preferences_decode_GS1_title",getString(R.string.preferences_decode_GS1_title));
		PreferenceToDescription.put("preferences_decode_IATA2of5_title",getString(R.string.preferences_decode_IATA2of5_title));
		PreferenceToDescription.put("preferences_decode_Industry2of5_title",getString(R.string.preferences_decode_Industry2of5_title));
		PreferenceToDescription.put("preferences_decode_ITF_title",getString(R.string.preferences_decode_ITF_title));
		PreferenceToDescription.put("preferences_decode_Inverted2of5_title",getString(R.string.preferences_decode_Inverted2of5_title));
		PreferenceToDescription.put("preferences_decode_Matrix2of5_title",getString(R.string.preferences_decode_Matrix2of5_title));
		PreferenceToDescription.put("preferences_decode_Patch_Code_title",getString(R.string.preferences_decode_Patch_Code_title));
		PreferenceToDescription.put("preferences_decode_UPC_A_title",getString(R.string.preferences_decode_UPC_A_title));
		PreferenceToDescription.put("preferences_decode_UPC_E_title",getString(R.string.preferences_decode_UPC_E_title));
		PreferenceToDescription.put("preferences_decode_2D_title",getString(R.string.preferences_decode_2D_title));
		PreferenceToDescription.put("preferences_decode_QR_title",getString(R.string.preferences_decode_QR_title));
		PreferenceToDescription.put("preferences_decode_Data_Matrix_title",getString(R.string.preferences_decode_Data_Matrix_title));
		PreferenceToDescription.put("preferences_decode_Aztec_title",getString(R.string.preferences_decode_Aztec_title));
		PreferenceToDescription.put("preferences_decode_PDF417_title",getString(R.string.preferences_decode_PDF417_title));
		PreferenceToDescription.put("preferences_decode_Postal_title",getString(R.string.preferences_decode_Postal_title));
		PreferenceToDescription.put("preferences_decode_Australian_Post_title",getString(R.string.preferences_decode_Australian_Post_title));
		PreferenceToDescription.put("preferences_decode_Intelligent_Mail_title",getString(R.string.preferences_decode_Intelligent_Mail_title));
		PreferenceToDescription.put("preferences_decode_Post_Net_title",getString(R.string.preferences_decode_Post_Net_title));
		PreferenceToDescription.put("preferences_decode_Royal_Post_title",getString(R.string.preferences_decode_Royal_Post_title));
		
		// Must be opened before any addNode call, because addNode reads the stored ticks from it.
		sharedPrefs = getSharedPreferences(DECODE_PREFS_NAME, Context.MODE_PRIVATE);
		
		// A null Bundle means a first start, so the tree is built from scratch. Otherwise the
		// framework is recreating the activity, and the earlier tree state is reused.
		if (savedInstanceState == null) {
			// The builder below adds its nodes into this manager, which then becomes the adapter's
			// model.
			manager = new InMemoryTreeStateManager<Long>();
			final TreeBuilder<Long> treeBuilder = new TreeBuilder<Long>(manager);
			collapsible = true;
			// Ids are handed out in call order, so the 1D group gets 0 to 22, 2D gets 23 to 28 and
			// Postal gets 29 to 33. buildPreferenceTree repeats the same order, so its ids match
			// those of a restored tree.
			Long ID = 0L;
			{
				// Level 0 makes a group root. sequentiallyAddNextNode places each node by its
				// level relative to the nodes added before it, so a level-1 node becomes a child
				// of the last level-0 node. For example, Code_128 gets id 5 under the 1D root with
				// id 0.
				addNode(treeBuilder, ID++, 0,"preferences_decode_1D_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_ADD2_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_ADD5_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_BCDMatrix_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Codabar_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Code_128_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Code_32_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Code_39_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Code_39_Extended_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Code_93_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Code_93_Extended_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Datalogic2of5_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_EAN_128_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_EAN_13_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_EAN_8_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_IATA2of5_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Industry2of5_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_ITF_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Inverted2of5_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Matrix2of5_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Patch_Code_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_UPC_A_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_UPC_E_title");
			}
			{
				// Second group root, id 23; its five children take ids 24 to 28.
				addNode(treeBuilder, ID++, 0,"preferences_decode_2D_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Aztec_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Data_Matrix_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_PDF417_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_QR_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_GS1_title");
			}
			{
				// Third group root, id 29, with children 30 to 33. Id 33 is the last one, which
				// matches the 34 entries in PreferenceDefaultValue.
				addNode(treeBuilder, ID++, 0,"preferences_decode_Postal_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Australian_Post_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Intelligent_Mail_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Post_Net_title");
				addNode(treeBuilder, ID++, 1,"preferences_decode_Royal_Post_title");
			}
		} else {
			// The manager comes back as the Serializable stored by onSaveInstanceState under the
			// same key; the cast to TreeStateManager<Long> is unchecked.
			manager = (TreeStateManager<Long>) savedInstanceState
					.getSerializable("treeManager");
			// getBoolean gives false if the Bundle lacks this key.
			collapsible = savedInstanceState.getBoolean("collapsible");
			// The static names and ticks may be lost (killed process) or in an old language: refill them
			buildPreferenceTree(new TreeBuilder<Long>(new InMemoryTreeStateManager<Long>()));
		}
		// The layout must be set before findViewById, which looks up the tree view inside it.
		setContentView(R.layout.preferences_decode_type);

		treeView = findViewById(R.id.mainTreeView);
		// The adapter gets the same static map and set objects along with the manager, so onPause
		// later reads exactly the set the adapter was given.
		simpleAdapter = new SimpleStandardAdapter(this, preferenceNames,selected,
				manager);
		treeView.setAdapter(simpleAdapter);
		// The flag reaches the view here because only the field carries it across recreation.
		treeView.setCollapsible(collapsible);
		// Registering the list means a long press on a row calls onCreateContextMenu with that
		// row's AdapterContextMenuInfo.
		registerForContextMenu(treeView);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Only these two values are saved. preferenceNames and selected are static and are rebuilt
		// from the preferences file on recreation instead. putSerializable requires the manager to
		// be Serializable.
		outState.putSerializable("treeManager", manager);
		outState.putBoolean("collapsible", collapsible);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Keeps the field and the view in step, so the value saved in onSaveInstanceState matches what
	 * the view shows. It uses treeView, so it can only be called after onCreate has set it.
	 */
	protected final void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
		treeView.setCollapsible(collapsible);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main_menu, menu);
		return true;
	}
	
	@Override
	public void onPause(){
		
		// Because this write happens on every pause, the file matches the current ticks each time
		// the activity leaves the foreground.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// clear() drops every stored key first, so afterwards the file holds exactly one entry per
		// node in preferenceNames. Any key with no node would fall back to its default the next
		// time addNode reads it.
		editor.clear();
		for (Map.Entry<Long, String> entry : preferenceNames.entrySet()) {
			// The key is found through the node's title. For example, id 5 has the Code_128 title,
			// which maps back to preferences_decode_Code_128_title, and that key is stored as true
			// if 5 is in selected. A title that is missing from DescriptionToPreference gives a
			// null key.
			editor.putBoolean(DescriptionToPreference.get(entry.getValue()), selected.contains(entry.getKey()));
		}
		// commit() writes synchronously before the pause continues.
		editor.commit();
		super.onPause();
		
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Adds nothing; the menu from onCreateOptionsMenu is shown unchanged.
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Both whole-tree actions pass null instead of a node id, so they act on the tree from its
		// top rather than on one node. The adapter shows whatever the manager then holds.
		if (item.getItemId() == R.id.expand_all_menu_item) {
			manager.expandEverythingBelow(null);
		} else if (item.getItemId() == R.id.collapse_all_menu_item) {
			manager.collapseChildren(null);
		} else {
			// Unhandled items return false so the framework can pass them on.
			return false;
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		// The cast holds because the menu was registered on the tree list, which is an
		// AdapterView. The row's id is used directly as the tree node id, so the adapter's item
		// ids must be the node ids.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final long id = info.id;
		final TreeNodeInfo<Long> treeInfo = manager.getNodeInfo(id);
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.context_menu, menu);
		// Items are only hidden, never added. An expanded group keeps only collapse, a collapsed
		// group keeps expand and expand-all, and a leaf shows none of the three. For instance, the
		// open 1D root with id 0 offers only collapse.
		if (treeInfo.withChildren) {
			if (treeInfo.expanded) {
				menu.findItem(R.id.context_menu_expand_item).setVisible(false);
				menu.findItem(R.id.context_menu_expand_all).setVisible(false);
			} else {
				menu.findItem(R.id.context_menu_collapse).setVisible(false);
			}
		} else {
			menu.findItem(R.id.context_menu_expand_item).setVisible(false);
			menu.findItem(R.id.context_menu_expand_all).setVisible(false);
			menu.findItem(R.id.context_menu_collapse).setVisible(false);
		}
		// Called after the inflate and the visibility changes, so the menu passed on already holds
		// the three entries with their visibility set.
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final long id = info.id;
		// Each action targets the long-pressed node: collapse folds its children, expand-all opens
		// everything beneath it, and expand opens only its direct children.
		if (item.getItemId() == R.id.context_menu_collapse) {
			manager.collapseChildren(id);
			return true;
		}
		if (item.getItemId() == R.id.context_menu_expand_all) {
			manager.expandEverythingBelow(id);
			return true;
		}
		if (item.getItemId() == R.id.context_menu_expand_item) {
			manager.expandDirectChildren(id);
			return true;
		}
		// Other items go to the default handling, which returns false for them.
		return super.onContextItemSelected(item);
	}

	// Adds a tree node and marks it selected if its stored preference (or default) is on
	private void addNode(final TreeBuilder<Long> treeBuilder, final Long ID,
			final int level, String preference) {
		// A key missing from PreferenceToDescription gives a null title, which is stored in
		// preferenceNames as it is.
		String description = PreferenceToDescription.get(preference);
		// Unboxing means a key absent from PreferenceDefaultValue throws a NullPointerException
		// here.
		boolean defValue = PreferenceDefaultValue.get(preference);
		// Adding an id again overwrites its title, so a rebuild in a new language replaces the
		// titles rather than duplicating them.
		preferenceNames.put(ID, description);
		// A node's place comes only from call order and level, so callers must add each group root
		// before its children.
		treeBuilder.sequentiallyAddNextNode(ID, level);

		// The stored value wins when present. defValue applies only when the key was never written
		// or was removed by clear(). An id is only ever added to selected here, never removed.
		if (sharedPrefs.getBoolean(preference, defValue)) {
			selected.add(ID);
		}
	}

	/**
	 * Repeats onCreate's 34 addNode calls in the same order, so each key gets the same id as in a
	 * tree restored from the Bundle. onCreate passes a builder on a new, otherwise unused manager,
	 * so only preferenceNames and selected keep the result.
	 */
	private void buildPreferenceTree(final TreeBuilder<Long> treeBuilder){
		// Starts at 0 like onCreate's counter; starting anywhere else would shift every title and
		// tick away from the restored tree's ids.
		Long ID = 0L;
		addNode(treeBuilder, ID++, 0,"preferences_decode_1D_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_ADD2_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_ADD5_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_BCDMatrix_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Codabar_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Code_128_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Code_32_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Code_39_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Code_39_Extended_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Code_93_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Code_93_Extended_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Datalogic2of5_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_EAN_128_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_EAN_13_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_EAN_8_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_IATA2of5_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Industry2of5_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_ITF_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Inverted2of5_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Matrix2of5_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Patch_Code_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_UPC_A_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_UPC_E_title");
		addNode(treeBuilder, ID++, 0,"preferences_decode_2D_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Aztec_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Data_Matrix_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_PDF417_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_QR_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_GS1_title");
		addNode(treeBuilder, ID++, 0,"preferences_decode_Postal_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Australian_Post_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Intelligent_Mail_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Post_Net_title");
		addNode(treeBuilder, ID++, 1,"preferences_decode_Royal_Post_title");
	}

	
	/**
	 * Performs the same write as onPause: it clears the file, then stores each node's tick under
	 * the key found from its title.
	 */
	private void savePreferences(){
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.clear();
		String preference;
		// HashMap iteration order does not matter here, because each entry writes only its own
		// key.
		for (Map.Entry<Long, String> entry : preferenceNames.entrySet()) {
			preference = DescriptionToPreference.get(entry.getValue());
			edit.putBoolean(preference, selected.contains(entry.getKey()));
		}
		// commit() writes synchronously; sharedPrefs must already be open from onCreate.
		edit.commit();
	}
	
	/**
	 * Refills both title/key maps from the current string resources, the same steps onCreate takes
	 * before building the tree. The maps must be filled before addNode or a save looks titles up
	 * in them, so that those lookups use the current language's titles.
	 */
	private void initPreferences(){
		
		// Clearing first removes titles left over from an earlier language before the current ones
		// are put in.
		DescriptionToPreference.clear();
		PreferenceToDescription.clear();
		DescriptionToPreference.put(getString(R.string.preferences_decode_1D_title),"preferences_decode_1D_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_ADD2_title),"preferences_decode_ADD2_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_ADD5_title),"preferences_decode_ADD5_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_BCDMatrix_title),"preferences_decode_BCDMatrix_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Codabar_title),"preferences_decode_Codabar_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Code_128_title),"preferences_decode_Code_128_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Code_32_title),"preferences_decode_Code_32_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Code_39_title),"preferences_decode_Code_39_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Code_39_Extended_title),"preferences_decode_Code_39_Extended_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Code_93_title),"preferences_decode_Code_93_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Code_93_Extended_title),"preferences_decode_Code_93_Extended_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Datalogic2of5_title),"preferences_decode_Datalogic2of5_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_EAN_128_title),"preferences_decode_EAN_128_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_EAN_13_title),"preferences_decode_EAN_13_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_EAN_8_title),"preferences_decode_EAN_8_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_GS1_title),"preferences_decode_GS1_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_IATA2of5_title),"preferences_decode_IATA2of5_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Industry2of5_title),"preferences_decode_Industry2of5_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_ITF_title),"preferences_decode_ITF_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Inverted2of5_title),"preferences_decode_Inverted2of5_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Matrix2of5_title),"preferences_decode_Matrix2of5_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Patch_Code_title),"preferences_decode_Patch_Code_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_UPC_A_title),"preferences_decode_UPC_A_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_UPC_E_title),"preferences_decode_UPC_E_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_2D_title),"preferences_decode_2D_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_QR_title),"preferences_decode_QR_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Data_Matrix_title),"preferences_decode_Data_Matrix_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Aztec_title),"preferences_decode_Aztec_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_PDF417_title),"preferences_decode_PDF417_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Postal_title),"preferences_decode_Postal_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Australian_Post_title),"preferences_decode_Australian_Post_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Intelligent_Mail_title),"preferences_decode_Intelligent_Mail_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Post_Net_title),"preferences_decode_Post_Net_title");
		DescriptionToPreference.put(getString(R.string.preferences_decode_Royal_Post_title),"preferences_decode_Royal_Post_title");
		PreferenceToDescription.put("preferences_decode_1D_title",getString(R.string.preferences_decode_1D_title));
		PreferenceToDescription.put("preferences_decode_ADD2_title",getString(R.string.preferences_decode_ADD2_title));
		PreferenceToDescription.put("preferences_decode_ADD5_title",getString(R.string.preferences_decode_ADD5_title));
		PreferenceToDescription.put("preferences_decode_BCDMatrix_title",getString(R.string.preferences_decode_BCDMatrix_title));
		PreferenceToDescription.put("preferences_decode_Codabar_title",getString(R.string.preferences_decode_Codabar_title));
		PreferenceToDescription.put("preferences_decode_Code_128_title",getString(R.string.preferences_decode_Code_128_title));
		PreferenceToDescription.put("preferences_decode_Code_32_title",getString(R.string.preferences_decode_Code_32_title));
		PreferenceToDescription.put("preferences_decode_Code_39_title",getString(R.string.preferences_decode_Code_39_title));
		PreferenceToDescription.put("preferences_decode_Code_39_Extended_title",getString(R.string.preferences_decode_Code_39_Extended_title));
		PreferenceToDescription.put("preferences_decode_Code_93_title",getString(R.string.preferences_decode_Code_93_title));
		PreferenceToDescription.put("preferences_decode_Code_93_Extended_title",getString(R.string.preferences_decode_Code_93_Extended_title));
		PreferenceToDescription.put("preferences_decode_Datalogic2of5_title",getString(R.string.preferences_decode_Datalogic2of5_title));
		PreferenceToDescription.put("preferences_decode_EAN_128_title",getString(R.string.preferences_decode_EAN_128_title));
		PreferenceToDescription.put("preferences_decode_EAN_13_title",getString(R.string.preferences_decode_EAN_13_title));
		PreferenceToDescription.put("preferences_decode_EAN_8_title",getString(R.string.preferences_decode_EAN_8_title));
		PreferenceToDescription.put("preferences_decode_GS1_title",getString(R.string.preferences_decode_GS1_title));
		PreferenceToDescription.put("preferences_decode_IATA2of5_title",getString(R.string.preferences_decode_IATA2of5_title));
		PreferenceToDescription.put("preferences_decode_Industry2of5_title",getString(R.string.preferences_decode_Industry2of5_title));
		PreferenceToDescription.put("preferences_decode_ITF_title",getString(R.string.preferences_decode_ITF_title));
		PreferenceToDescription.put("preferences_decode_Inverted2of5_title",getString(R.string.preferences_decode_Inverted2of5_title));
		PreferenceToDescription.put("preferences_decode_Matrix2of5_title",getString(R.string.preferences_decode_Matrix2of5_title));
		PreferenceToDescription.put("preferences_decode_Patch_Code_title",getString(R.string.preferences_decode_Patch_Code_title));
		PreferenceToDescription.put("preferences_decode_UPC_A_title",getString(R.string.preferences_decode_UPC_A_title));
		PreferenceToDescription.put("preferences_decode_UPC_E_title",getString(R.string.preferences_decode_UPC_E_title));
		PreferenceToDescription.put("preferences_decode_2D_title",getString(R.string.preferences_decode_2D_title));
		PreferenceToDescription.put("preferences_decode_QR_title",getString(R.string.preferences_decode_QR_title));
		PreferenceToDescription.put("preferences_decode_Data_Matrix_title",getString(R.string.preferences_decode_Data_Matrix_title));
		PreferenceToDescription.put("preferences_decode_Aztec_title",getString(R.string.preferences_decode_Aztec_title));
		PreferenceToDescription.put("preferences_decode_PDF417_title",getString(R.string.preferences_decode_PDF417_title));
		PreferenceToDescription.put("preferences_decode_Postal_title",getString(R.string.preferences_decode_Postal_title));
		PreferenceToDescription.put("preferences_decode_Australian_Post_title",getString(R.string.preferences_decode_Australian_Post_title));
		PreferenceToDescription.put("preferences_decode_Intelligent_Mail_title",getString(R.string.preferences_decode_Intelligent_Mail_title));
		PreferenceToDescription.put("preferences_decode_Post_Net_title",getString(R.string.preferences_decode_Post_Net_title));
		PreferenceToDescription.put("preferences_decode_Royal_Post_title",getString(R.string.preferences_decode_Royal_Post_title));

	}
	
}
