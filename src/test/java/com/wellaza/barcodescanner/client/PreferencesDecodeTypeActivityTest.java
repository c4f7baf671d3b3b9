/*
 * Drives PreferencesDecodeTypeActivity through Robolectric's ActivityController and reads its tree
 * of decode types through the TreeViewList adapter. Row views, clicks and context menus are built
 * by hand from adapter positions. The tests check titles, indents, ticks, collapsing and
 * expanding, what is stored in SharedPreferences on pause, and what survives recreation and lost
 * static state. Each test first empties the activity's static selection through reflection, then
 * calls open.
 */
package com.wellaza.barcodescanner.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.polidea.treeview.widget.TreeViewList;

@RunWith(RobolectricTestRunner.class)
public class PreferencesDecodeTypeActivityTest {
	// Row positions in the fully expanded tree
	private static final int ONE_D = 0, ADD2 = 1, CODE_128 = 5, CODE_39 = 7, TWO_D = 23, POSTAL = 29;

	private ActivityController<PreferencesDecodeTypeActivity> controller;
	private PreferencesDecodeTypeActivity activity;

	private static Object staticField(final String name) throws Exception {
		final Field field = PreferencesDecodeTypeActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		// The field is static, so get takes null as its receiver.
		return field.get(null);
	}

	@Before
	public void clearStaticSelection() throws Exception {
		// The activity keeps its selection in a static set, which outlives each test in Robolectric's sandbox
		((Set<?>) staticField("selected")).clear();
	}

	private void open() {
		// setup runs create, start, post-create, resume and visible, so the tree is filled before
		// any row is read.
		controller = Robolectric.buildActivity(PreferencesDecodeTypeActivity.class).setup();
		activity = controller.get();
	}

	private SharedPreferences stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				PreferencesDecodeTypeActivity.DECODE_PREFS_NAME, Context.MODE_PRIVATE);
	}

	private TreeViewList tree() {
		return activity.findViewById(R.id.mainTreeView);
	}

	private int rows() {
		return tree().getAdapter().getCount();
	}

	/**
	 * With a null convertView each call inflates a fresh row. A check after a click therefore
	 * reads the state kept behind the adapter, not a box that the click changed.
	 */
	private View row(final int position) {
		return tree().getAdapter().getView(position, null, tree());
	}

	private String title(final int position) {
		return ((TextView) row(position).findViewById(R.id.preferences_decode_type_row_title)).getText().toString();
	}

	private CheckBox box(final int position) {
		return row(position).findViewById(R.id.preferences_decode_type_row_checkbox);
	}

	private void click(final int position) {
		// Dispatches the click the way a touch on the row would, with the node id as the item id.
		tree().performItemClick(row(position), position, tree().getAdapter().getItemId(position));
	}

	private Menu contextMenu(final int position) {
		final ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
				row(position), position, tree().getAdapter().getItemId(position));
		// The info must be set before the menu is filled, since MenuBuilder attaches the current
		// menu info to each item it adds. onContextItemSelected then reads the row from the item.
		menu.setCurrentMenuInfo(info);
		activity.onCreateContextMenu(menu, tree(), info);
		return menu;
	}

	/**
	 * Gives the visibility of expand item, expand all and collapse, in that order.
	 */
	private static boolean[] shown(final Menu menu) {
		return new boolean[] { menu.findItem(R.id.context_menu_expand_item).isVisible(),
				menu.findItem(R.id.context_menu_expand_all).isVisible(),
				menu.findItem(R.id.context_menu_collapse).isVisible() };
	}

	@Test
	public void opensTreeTitledAndTickedFromStoredPreferencesElseDefaults() {
		// Only two keys are stored, so the other rows show their defaults.
		stored().edit().putBoolean("preferences_decode_ADD2_title", true)
				.putBoolean("preferences_decode_Code_128_title", false).commit();
		open();
		assertEquals(34, rows());
		assertEquals("1D barcodes", title(ONE_D));
		assertEquals("2D barcodes", title(TWO_D));
		assertEquals("Postal barcodes", title(POSTAL));
		assertEquals("Royal Mail 4-State", title(33));
		assertEquals(0, row(ONE_D).getPaddingLeft());
		// Group rows have no indent, and child rows are indented by their level.
		assertTrue(row(ADD2).getPaddingLeft() > 0);
		// Tick checks on three kinds of row: a group row with none stored is unticked, ADD2 and
		// Code 128 follow what was stored, and Code 39 and 2D are ticked by default.
		assertFalse(box(ONE_D).isChecked());
		assertTrue(box(ADD2).isChecked());
		assertFalse(box(CODE_128).isChecked());
		assertTrue(box(CODE_39).isChecked());
		assertTrue(box(TWO_D).isChecked());
	}

	@Test
	public void tickingIsStoredOnPauseAndShownOnNextOpen() throws Exception {
		open();
		box(ADD2).performClick();
		box(CODE_39).performClick();
		assertTrue(box(ADD2).isChecked());
		assertFalse(box(CODE_39).isChecked());
		controller.pause();
		// Pausing stores one boolean per row, group rows included. Defaults are stored too, so QR
		// is saved as true although it was never touched.
		assertEquals(34, stored().getAll().size());
		assertTrue(stored().getBoolean("preferences_decode_ADD2_title", false));
		assertFalse(stored().getBoolean("preferences_decode_Code_39_title", true));
		assertTrue(stored().getBoolean("preferences_decode_QR_title", false));

		// Empties the static set again so that the next open must take its ticks from what pause
		// stored.
		clearStaticSelection();
		open();
		assertTrue(box(ADD2).isChecked());
		assertFalse(box(CODE_39).isChecked());
	}

	@Test
	public void optionsMenuCollapsesAndExpandsAll() {
		open();
		final Menu menu = new PopupMenu(activity, tree()).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.collapse_all_menu_item)));
		// Only the three group rows remain; Postal is the third.
		assertEquals(3, rows());
		assertEquals("Postal barcodes", title(2));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.expand_all_menu_item)));
		assertEquals(34, rows());
	}

	@Test
	public void contextMenuShowsWhatTheRowAllowsAndActsOnItsNode() {
		open();
		assertArrayEquals(new boolean[] { false, false, false }, shown(contextMenu(ADD2)));

		Menu menu = contextMenu(TWO_D);
		assertArrayEquals(new boolean[] { false, false, true }, shown(menu));
		assertTrue(activity.onContextItemSelected(menu.findItem(R.id.context_menu_collapse)));
		// Collapsing 2D hides its 5 children: 34 − 5 = 29.
		assertEquals(29, rows());

		menu = contextMenu(TWO_D);
		assertArrayEquals(new boolean[] { true, true, false }, shown(menu));
		assertTrue(activity.onContextItemSelected(menu.findItem(R.id.context_menu_expand_item)));
		assertEquals(34, rows());

		activity.onOptionsItemSelected(new PopupMenu(activity, tree()).getMenu()
				.add(0, R.id.collapse_all_menu_item, 0, "collapse"));
		assertTrue(activity.onContextItemSelected(contextMenu(ONE_D).findItem(R.id.context_menu_expand_all)));
		// Expanding all of 1D from a fully collapsed tree adds its 22 children to the 3 groups,
		// making 25 rows, and puts 2D at row 23.
		assertEquals(25, rows());
		assertEquals("2D barcodes", title(23));
	}

	@Test
	public void recreateRestoresTreeStateAndCollapsible() {
		open();
		// Collapses 2D, leaving 29 rows.
		click(TWO_D);
		activity.setCollapsible(false);
		controller.recreate();
		// recreate replaces the activity, so the new instance is fetched.
		activity = controller.get();
		assertEquals(29, rows());
		click(ONE_D);
		// The restored activity keeps the collapse of 2D and refuses to collapse 1D, so both the
		// tree state and the collapsible flag came back.
		assertEquals(29, rows());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void restoreWithLostOrStaleStaticNamesShowsAndStoresEveryRow() throws Exception {
		open();
		box(ADD2).performClick();
		Bundle state = new Bundle();
		controller.pause().saveInstanceState(state).stop().destroy();
		// The process is killed: the static names and ticks are gone
		((Map<Long, String>) staticField("preferenceNames")).clear();
		clearStaticSelection();
		controller = Robolectric.buildActivity(PreferencesDecodeTypeActivity.class).setup(state);
		activity = controller.get();
		assertEquals("1D barcodes", title(ONE_D));
		assertTrue(box(ADD2).isChecked());

		state = new Bundle();
		controller.pause().saveInstanceState(state).stop().destroy();
		// The language changes: the static names keep the old language's titles
		((Map<Long, String>) staticField("preferenceNames")).replaceAll((id, name) -> "old " + name);
		controller = Robolectric.buildActivity(PreferencesDecodeTypeActivity.class).setup(state);
		activity = controller.get();
		assertEquals("1D barcodes", title(ONE_D));
		controller.pause();
		assertEquals(34, stored().getAll().size());
		assertTrue(stored().getBoolean("preferences_decode_ADD2_title", false));
	}

	@Test
	public void clickOnGroupRowCollapsesAndExpandsIt() {
		open();
		click(ONE_D);
		// Collapsing 1D hides its 22 children: 34 − 22 = 12, and 2D moves up to row 1.
		assertEquals(12, rows());
		assertEquals("2D barcodes", title(1));
		click(ONE_D);
		assertEquals(34, rows());
		click(ADD2);
		// ADD2 is a leaf, so clicking it changes nothing.
		assertEquals(34, rows());
	}
}
