/*
 * Grid adapter with one thumbnail for each entry of ModernView.AYCE_THUMB_RES, with cell size
 * taken from a maximum size. It builds a new ImageView only when the grid gives no view to reuse,
 * and every call sets the image for the position.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class ThumbnailAdapter extends BaseAdapter {

	private Context context;
	private int cellWidth;
	private int cellHeight;

	public ThumbnailAdapter(Context context, int maxSize) {
		this.context = context;
		// Cells are maxSize/2.5 wide and 1.25 times that tall; for example, maxSize 500 gives 200
		// by 250.
		cellWidth = Math.round((float)maxSize/2.5f);
		cellHeight = Math.round((float)maxSize/2.5f*1.25f);
	}

	public final int getCount() {
		return ModernView.AYCE_THUMB_RES.length;
	}

	/**
	 * Items have no data objects or distinct ids; the grid works from position alone.
	 */
	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = null;

		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}

		imageView.setImageResource(ModernView.AYCE_THUMB_RES[position]);

		return imageView;
	}
}
