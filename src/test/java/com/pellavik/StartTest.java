/*
 * Checks the first screen after launch: the main container holds LandingFragment, and the sliding
 * menu has nine groups. The children of group 0, the food group, must include "餐廳推介". Child views
 * are read without knowing their layout: firstText takes the first TextView with text in each one.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start job: LandingActivity opens MainActivity on the home page, with the menu filled from the backend. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensHomeWithTheServersCategoriesInTheMenu() throws Exception {
		MainActivity main = Launch.start(null);
		// Checked right after Launch.start with no waiting, so the landing page is in place by
		// then.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main_fragment_container) instanceof LandingFragment);

		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.expandlistview_menu);
		ExpandableListAdapter adapter = menu.getExpandableListAdapter();
		assertEquals(9, adapter.getGroupCount());
		// Group 0 is food: its children come from the backend's categories (content.json), after the local ones.
		StringBuilder children = new StringBuilder();
		for (int i = 0; i < adapter.getChildrenCount(0); i++) {
			// A child with no text gives an empty entry, so the joined list still has one "|" per
			// child.
			TextView text = firstText(adapter.getChildView(0, i, false, null, menu));
			children.append(text == null ? "" : text.getText()).append('|');
		}
		// Only containment is checked. The full joined list is the failure message.
		assertTrue(children.toString(), children.toString().contains("餐廳推介"));
	}

	/**
	 * Depth-first: returns the view itself if it is a TextView with text, and otherwise the first
	 * such view among its descendants. Empty TextViews are skipped, and null is returned if there
	 * is none.
	 */
	private static TextView firstText(android.view.View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			return (TextView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				TextView found = firstText(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
