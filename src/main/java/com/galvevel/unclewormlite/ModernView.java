/*
 * Game surface for the level-based mode that creates a LevelScreen thread except in the layout
 * editor, and holds static resource tables kept parallel by index. THUMB_RES, LEVEL_RES, MAP_RES
 * and LEVEL_SOUND_RES have twenty entries each, so entry i of each belongs to the same world. The
 * four AYCE tables line up the same way per arena.
 */
package com.galvevel.unclewormlite;

import android.content.Context;
import android.util.AttributeSet;

class ModernView extends GameSurfaceView {

	public static final String[] WORLD_STATE_NAMES = new String[] {
		"worldState0", "worldState1", "worldState", "worldState3"
	};

	public static final String[] AYCE_STATE_NAMES = new String[] {
		"ayceState0", "ayceState"
	};

	public static final int[] THUMB_RES = new int[] {
		R.drawable.thumb_tutorial, R.drawable.thumb_lollies, R.drawable.thumb_backgammon, R.drawable.thumb_desk,
		R.drawable.thumb_bones, R.drawable.thumb_painting, R.drawable.thumb_keys, R.drawable.thumb_nails,
		R.drawable.thumb_golf, R.drawable.thumb_pizza, R.drawable.thumb_toothpaste, R.drawable.thumb_spider,
		R.drawable.thumb_beach, R.drawable.thumb_pooltable, R.drawable.thumb_snake, R.drawable.thumb_plate,
		R.drawable.thumb_music, R.drawable.thumb_shoes, R.drawable.thumb_walkingstick, R.drawable.thumb_hose
	};

	public static final int[] LEVEL_RES = new int[] {
		R.drawable.level_tutorial, R.drawable.level_lollies, R.drawable.level_backgammon, R.drawable.level_desk,
		R.drawable.level_bones, R.drawable.level_painting, R.drawable.level_keys, R.drawable.level_nails,
		R.drawable.level_golf, R.drawable.level_pizza, R.drawable.level_toothpaste, R.drawable.level_spider,
		R.drawable.level_beach, R.drawable.level_pooltable, R.drawable.level_snake, R.drawable.level_plate,
		R.drawable.level_music, R.drawable.level_shoes, R.drawable.level_walkingstick, R.drawable.level_hose
	};

	public static final int[] MAP_RES = new int[] {
		R.drawable.map_tutorial, R.drawable.map_lollies, R.drawable.map_backgammon, R.drawable.map_desk,
		R.drawable.map_bones, R.drawable.map_painting, R.drawable.map_keys, R.drawable.map_nails,
		R.drawable.map_golf, R.drawable.map_pizza, R.drawable.map_toothpaste, R.drawable.map_spider,
		R.drawable.map_beach, R.drawable.map_pooltable, R.drawable.map_snake, R.drawable.map_plate,
		R.drawable.map_music, R.drawable.map_shoes, R.drawable.map_walkingstick, R.drawable.map_hose
	};

	/**
	 * Entry 0 shares its sound with arena 0 in AYCE_SOUND_RES.
	 */
	public static final int[] LEVEL_SOUND_RES = new int[] {
		R.raw.ice, R.raw.lollies, R.raw.backgammon, R.raw.desk, R.raw.bones, R.raw.painting, R.raw.keys, R.raw.nails,
		R.raw.golf, R.raw.pizza, R.raw.toothpaste, R.raw.spider, R.raw.beach, R.raw.pooltable, R.raw.snake, R.raw.plate,
		R.raw.music, R.raw.shoes, R.raw.walkingstick, R.raw.hose
	};
	
	/**
	 * Each of the four rows has twenty entries, one per world index as in the tables above.
	 */
	public static final int[][] WORLD_LAYOUTS = new int[][]{
			new int[] { 4, 6, 8, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 },
			new int[] { 6, 8, 10, 12, 13, 13, 13, 13, 14, 14, 14, 14, 15, 15, 15, 15, 16, 16, 16, 16 },
			new int[] { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 },
			new int[] { 12, 12, 12, 12, 13, 13, 13, 13, 14, 14, 14, 14, 15, 15, 15, 15, 16, 16, 16, 16 },
	};

	/**
	 * Maps a world index to an arena index in the AYCE tables, or -1 when there is none; worlds 3,
	 * 7, 11 and 15 map to arenas 0 to 3.
	 */
	public static final int[] AYCE_ARENA_INDEX = new int[] { -1, -1, -1, 0, -1, -1, -1, 1, -1, -1, -1, 2, -1, -1, -1, 3, -1, -1, -1, -1 };

	public static final int[] AYCE_THUMB_RES = new int[] {
		R.drawable.thumb_ayce_ice, R.drawable.thumb_ayce_wood, R.drawable.thumb_ayce_grass, R.drawable.thumb_ayce_paper
	};

	public static final int[] AYCE_LEVEL_RES = new int[] {
		R.drawable.level_ayce_ice, R.drawable.level_ayce_wood, R.drawable.level_ayce_grass, R.drawable.level_ayce_paper
	};

	/**
	 * All four arenas use the same map drawable.
	 */
	public static final int[] AYCE_MAP_RES = new int[] {
		R.drawable.map_allyoucaneat, R.drawable.map_allyoucaneat, R.drawable.map_allyoucaneat, R.drawable.map_allyoucaneat
	};

	public static final int[] AYCE_SOUND_RES = new int[] {
		R.raw.ice, R.raw.wood, R.raw.grass, R.raw.paper
	};

    public ModernView(Context context, AttributeSet attrs) {
    	super(context, attrs);
		// In the layout editor no game thread is made, so the view can be previewed without a
		// GameActivity context.
		if (!isInEditMode())
			thread = new LevelScreen(this, getHolder(), (GameActivity) context);
	}
}
