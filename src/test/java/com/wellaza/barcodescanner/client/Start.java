/*
 * Finds the activity that the manifest declares as the launcher for this package, starts it with
 * the launch intent, and prints its title and class name. It then prints each row of its tree as
 * an indented line with a tick mark and the title. It assumes the launcher's layout holds the
 * mainTreeView and that each row has the decode-type check box and title.
 */
package com.wellaza.barcodescanner.client;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.polidea.treeview.widget.TreeViewList;

/**
 * The app's start under Robolectric (no test: it asserts nothing): launches the
 * manifest's launcher activity and prints the rows that its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		final ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		final Class<? extends android.app.Activity> activityClass = Class.forName(launcher.activityInfo.name)
				.asSubclass(android.app.Activity.class);
		// setup runs create through resume, so the adapter already has its rows.
		final android.app.Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
		final TreeViewList tree = activity.findViewById(R.id.mainTreeView);
		final ListAdapter adapter = tree.getAdapter();
		System.out.println(activity.getTitle() + ": " + launcher.activityInfo.name);
		for (int position = 0; position < adapter.getCount(); position++) {
			// A null convertView makes a fresh row for each position.
			final View row = adapter.getView(position, null, tree);
			final boolean ticked = ((CheckBox) row.findViewById(R.id.preferences_decode_type_row_checkbox)).isChecked();
			final CharSequence title = ((TextView) row.findViewById(R.id.preferences_decode_type_row_title)).getText();
			// The left padding grows with the node's level; one space per 8 pixels makes deeper
			// rows print further right.
			System.out.println(" ".repeat(row.getPaddingLeft() / 8) + (ticked ? "[x] " : "[ ] ") + title);
		}
	}
}
