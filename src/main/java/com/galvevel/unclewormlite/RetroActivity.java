/*
 * Game screen for retro mode, supplying only its layout.
 */
package com.galvevel.unclewormlite;

public class RetroActivity extends GameActivity {
	
	@Override
	protected final int getLayoutId() {
		return R.layout.game_retro;
	}
}
