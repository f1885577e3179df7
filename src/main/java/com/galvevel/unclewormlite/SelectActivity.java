/*
 * Base for grid selection screens. Subclasses build the adapter once a width is known, and the
 * heading text scales with that width. Clearing images also drops the adapter, so the next
 * onWidthChanged builds a new one.
 */
package com.galvevel.unclewormlite;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public abstract class SelectActivity extends MenuActivity {
	
	protected abstract ListAdapter createAdapter(int width);

	/**
	 * Set on each resume, so a later pause finishes the activity unless the flag has been cleared
	 * in between.
	 */
	protected boolean finishOnPause;

	/**
	 * The adapter is built once, the first time a size is known; spacing is width / 32, e.g. 320
	 * gives 10.
	 */
	@Override
	protected final void onWidthChanged(int width) {
		// Heading size is width / 15; for example, 300 gives 20.
		setTextSizeById(R.id.text, width / 15.0f);
		final GridView grid = (GridView) findViewById(R.id.grid);
		if (grid.getAdapter() == null) {
			grid.setHorizontalSpacing(width / 32);
			grid.setVerticalSpacing(width / 32);
			grid.setAdapter(createAdapter(width));
		}
	}

	@Override
	protected final void restoreImages() {
		super.restoreImages();
		findViewById(R.id.text).setVisibility(View.VISIBLE);
	}

	@Override
	protected final void clearImages() {
		super.clearImages();
		findViewById(R.id.text).setVisibility(View.GONE);
		((GridView) findViewById(R.id.grid)).setAdapter(null);
	}
 	
	@Override
	protected void onPause() {
		if (finishOnPause)
			finish();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		finishOnPause = true;
	}
}
