/*
 * Supplies one square image cell per entry in ModernView.THUMB_RES. Positions below the unlock
 * count for the current worldDifficulty show their thumbnail; all others show a translucent white
 * fill. Cells are reused when the list passes one back.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class LevelThumbnailAdapter extends BaseAdapter
{
    private Context context;

    private int cellSize;

    public LevelThumbnailAdapter(Context context, int displayWidth)
    {
        this.context = context;
        // For example, displayWidth 1080 gives 1080 / 5.4545455 ≈ 198, so each cell is 198 pixels
        // square.
        cellSize = Math.round(displayWidth / 5.4545455f);
    }

    @Override
    public final int getCount()
    {
        return ModernView.THUMB_RES.length;
    }

    @Override
    public final Object getItem(int position)
    {
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView imageView;

        if (convertView == null)
        {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else
        {
            imageView = (ImageView)convertView;
        }

        // worldDifficulty must be 0 to 3 to index worldUnlocked; the second bound keeps the
        // resource index in range.
        if (position < GameSettings.worldUnlocked[GameSettings.worldDifficulty] &&
            position < ModernView.THUMB_RES.length)
        {
            imageView.setImageResource(ModernView.THUMB_RES[position]);
        }
        else
        {
            imageView.setImageDrawable(new ColorDrawable(0x4dffffff));
        }

        return imageView;
    }
}
