/*
 * A SelectActivity that shows a grid of thumbnails, sized from the width passed to createAdapter,
 * and hands grid item clicks to AyceSelectItemClickListener.
 */
package com.galvevel.unclewormlite;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListAdapter;

public class AyceSelectActivity extends SelectActivity {
	@Override
	protected final int getLayoutId() {
		return R.layout.select_ayce;
	}

	@Override
	protected final ListAdapter createAdapter(int width) {
		return new ThumbnailAdapter(this, width);
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setOnItemClickListener(new AyceSelectItemClickListener(this));
	}
}
